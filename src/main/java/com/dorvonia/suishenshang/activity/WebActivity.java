/*
 * Shows a web page whose url and optional title come from the intent, with buttons to go back, go
 * forward and reload. onCreate finds the views, reads the extras and then configures the WebView
 * and loads the url. Links open inside the same WebView. The chrome client drives the progress bar
 * and shows the page title only when the intent gave none.
 */
package com.dorvonia.suishenshang.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorvonia.suishenshang.R;

public class WebActivity extends Activity implements View.OnClickListener {
	TextView tv_title;
	Button btn_houtui, btn_qianjin, btn_shuaxin;
	WebView mWebView;
	String url;
	ProgressBar pb;
	Activity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_layout);
		findViews();
		prepareData();
		initViews();
	}

	private void findViews() {
		btn_houtui = (Button) findViewById(R.id.btn_houtui);
		btn_qianjin = (Button) findViewById(R.id.btn_qianjin);
		btn_shuaxin = (Button) findViewById(R.id.btn_shuaxin);
		tv_title = (TextView) findViewById(R.id.tv_title);
		findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
		findViewById(R.id.ib_right).setVisibility(View.INVISIBLE);
		mWebView = (WebView) findViewById(R.id.webview);
		pb = (ProgressBar) findViewById(R.id.progressBar);

		findViewById(R.id.btn_right).setVisibility(View.INVISIBLE);
		// The second call wins, so the right button is hidden and takes no space.
		findViewById(R.id.btn_right).setVisibility(View.GONE);

	}

	private void prepareData() {
		activity = this;
		if (getIntent().getStringExtra("title") != null) {
			tv_title.setText(getIntent().getStringExtra("title"));
		}

		url = getIntent().getStringExtra("url");
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	private void initViews() {

		btn_houtui.setOnClickListener(this);
		btn_qianjin.setOnClickListener(this);
		btn_shuaxin.setOnClickListener(this);

		// Enables JavaScript and built-in zoom controls; the wide viewport together with overview
		// mode fits the page width to the screen.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		mWebView.setHorizontalScrollbarOverlay(true);
		mWebView.setWebChromeClient(new chromeClient());
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Load errors are only logged, and the view keeps whatever it shows.
				Log.i("MainActivity", description);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the url here and returning true keeps every link inside this activity.
				view.loadUrl(url);
				return true;
			}

		});

		mWebView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_houtui:
			// The back and forward buttons check history first, so taps at either end of the
			// history do nothing.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			}
			break;
		case R.id.btn_qianjin:
			if (mWebView.canGoForward()) {
				mWebView.goForward();
			}
			break;
		case R.id.btn_shuaxin:
			mWebView.reload();
			break;
		}
	}

	class chromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Hidden at 100 and visible otherwise, so the bar comes back when a new load starts.
			pb.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			pb.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// The intent extra is checked on every page title, so a title passed in the intent
			// always takes priority over page titles.
			if (getIntent().getStringExtra("title") == null) {
				tv_title.setText(title);
			}
			super.onReceivedTitle(view, title);
		}
	}
}
