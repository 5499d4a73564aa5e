/*
 * Shows the signed-in user's personal center: cart, order, coupon and points counts, nickname,
 * sex, grade and avatar, inside a pull-to-refresh scroll view whose rows open other screens. Each
 * onResume does one of two things. A signed-out user is sent back to the host's first tab.
 * Otherwise the cached user is read from JisiApp, bound through initViews, and GetDataTask is
 * started. GetDataTask fetches fresh data off the main thread, stores it back in JisiApp and
 * rebinds, so prepareData must run before initViews to pick up the latest cached user. Back must
 * be pressed twice within two seconds to finish.
 */
package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alrorex.lib.PullToRefreshBase;
import com.alrorex.lib.PullToRefreshScrollView;
import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.http.HttpMethod;
import com.dorvonia.suishenshang.pojo.User;
import com.dorvonia.suishenshang.util.LoadingTopicImageAsyncTask;
import com.dorvonia.suishenshang.util.PublicUtil;

public class MyCenterActivity extends Activity implements View.OnClickListener {

	private LinearLayout ll_youhuiquan, ll_gouwuche, ll_order, ll_jifen,
			ll_myinfo, ll_qrcode;
	private ImageButton ib_setting;
	private PullToRefreshScrollView mPullRefreshScrollView;
	private ScrollView mScrollView;
	private LayoutInflater inflater;
	private TextView tv_cart_count, tv_order_count, tv_yhq_count,
			tv_jifen_count, tv_nick, tv_sex, tv_grade, tv_jifen;
	private ImageView iv_user;
	/**
	 * Cached profile read by prepareData; it is null until the first onResume with a valid uid,
	 * and initViews dereferences it, so initViews must not run before prepareData.
	 */
	User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycenter);
		findViews();
	}

	private void findViews() {
		ib_setting = (ImageButton) findViewById(R.id.ib_right);
		inflater = LayoutInflater.from(MyCenterActivity.this);
		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		mScrollView = mPullRefreshScrollView.getRefreshableView();
		// The content layout is inflated and added to the refreshable scroll view first because
		// the row and count views looked up below live inside it; findViewById finds them only
		// after addView.
		View view = inflater.inflate(R.layout.center_content, null);
		mScrollView.addView(view);
		ll_youhuiquan = (LinearLayout) findViewById(R.id.ll_youhuiquan);
		ll_gouwuche = (LinearLayout) findViewById(R.id.ll_gouwuche);
		ll_order = (LinearLayout) findViewById(R.id.ll_order);
		ll_jifen = (LinearLayout) findViewById(R.id.ll_jifen);
		ll_myinfo = (LinearLayout) findViewById(R.id.ll_myinfo);
		ll_qrcode = (LinearLayout) findViewById(R.id.ll_qrcode);
		tv_cart_count = (TextView) findViewById(R.id.tv_cart_count);
		tv_order_count = (TextView) findViewById(R.id.tv_order_count);
		tv_yhq_count = (TextView) findViewById(R.id.tv_yhq_count);
		tv_jifen = (TextView) findViewById(R.id.tv_jifen);
		tv_jifen_count = (TextView) findViewById(R.id.tv_jifen_count);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_nick = (TextView) findViewById(R.id.tv_nick);
		iv_user = (ImageView) findViewById(R.id.iv_image);

		ll_youhuiquan.setOnClickListener(this);
		ll_gouwuche.setOnClickListener(this);
		ll_order.setOnClickListener(this);
		ll_jifen.setOnClickListener(this);
		ll_myinfo.setOnClickListener(this);
		ll_qrcode.setOnClickListener(this);
		ib_setting.setOnClickListener(this);
		// The avatar and the settings button share this listener with the rows; onClick tells
		// every source apart by view id.
		iv_user.setOnClickListener(this);
	}

	private void prepareData() {
		user = JisiApp.getApp().getUser_2();
	}

	private void initViews() {
		findViewById(R.id.iv_logo).setVisibility(View.VISIBLE);
		mPullRefreshScrollView.setDisableScrollingWhileRefreshing(false);
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

					@Override
					public void onRefresh(View view, int scrollDirction) {
						// A pull in either direction reloads the whole profile; the direction
						// argument is ignored.
						new GetDataTask().execute();
					}
				});

		tv_cart_count.setText(user.getCartCount());
		tv_order_count.setText(user.getOrderCount());
		tv_yhq_count.setText(user.getPreferentialCount());
		tv_jifen_count.setText(user.getIntegral());
		tv_jifen.setText(user.getIntegral() + "分");
		String nick = user.getNick();
		// A missing or empty nickname is shown as the anonymous label.
		if (nick == null || nick.equals(""))
			nick = "匿名";
		tv_nick.setText(nick);
		String sex = user.getSex();
		// Sex codes: null, "" or "0" hide the field; "2" shows female and any other value shows
		// male, e.g. "1" gives 男.
		if (sex == null || "".equals(sex) || "0".equals(sex)) {
			tv_sex.setVisibility(View.GONE);
		} else {
			tv_sex.setText("2".equals(user.getSex()) ? "女" : "男");
			tv_sex.setVisibility(View.VISIBLE);
		}
		tv_grade.setText(user.getGrade());

		// An empty image URL means no server avatar, so the locally saved portrait file is decoded
		// and rounded; if it can't be decoded the view keeps its current image. Any other value is
		// fetched asynchronously by LoadingTopicImageAsyncTask.
		if ("".equals(user.getImage())) {
			Bitmap bitmap = BitmapFactory.decodeFile(PublicUtil
					.getPortraitURI());
			if (bitmap != null)
				iv_user.setImageBitmap(PublicUtil.toRoundBitmap(bitmap));
		} else {
			new LoadingTopicImageAsyncTask(iv_user, MyCenterActivity.this,
					false, user.getImage(), "user").execute();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A uid of zero or less means no signed-in user: instead of loading, the first radio
		// button in the host activity's tab group is checked to move away from this tab.
		if (JisiApp.getApp().getUid() <= 0) {
			((RadioButton) JisiApp.getApp().getActivity().radioGroup
					.getChildAt(0)).setChecked(true);
		} else {
			prepareData();
			initViews();
			PublicUtil.init();
			// Cached data is bound at once, then refreshed from the server; the task rebinds when
			// it returns.
			new GetDataTask().execute();
		}
	}

	@Override
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.iv_image:
			startActivity(new Intent(MyCenterActivity.this,
					CompleteInfoActivity.class));
			break;
		case R.id.ll_youhuiquan:
			it = new Intent(MyCenterActivity.this,
					ExchangeAndCollectionActivity.class);
			startActivity(it);
			break;
		case R.id.ll_gouwuche:
			startActivity(new Intent(MyCenterActivity.this, CartActivity.class));
			break;
		case R.id.ll_order:
			it = new Intent(MyCenterActivity.this, MyOrderActivity.class);
			startActivity(it);
			break;
		case R.id.ll_jifen:
			Intent intent = new Intent(MyCenterActivity.this,
					MingxiActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_myinfo:
			startActivity(new Intent(MyCenterActivity.this, MyCard.class)); //// 进常客卡
			break;
		case R.id.ll_qrcode:
			startActivity(new Intent(MyCenterActivity.this,
					MyQRcodeActivity.class));
			break;
		case R.id.ib_right:
			startActivity(new Intent(MyCenterActivity.this,
					SettingsActivity.class));
			break;
		}
	}

	/**
	 * Time of the last back press that showed the exit hint; it starts at 0, so the first press
	 * always shows the hint.
	 */
	private long exitTime = 0;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: hint shown at t=10000 ms; a second press at 11500 is within 2000 ms and
			// finishes, while one at 12500 shows the hint again and restarts the window. Other
			// keys get default handling.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Downloads the user's profile on a background thread via HttpMethod.getMyData and applies it
	 * on the main thread.
	 */
	private class GetDataTask extends
			AsyncTask<Void, Void, User> {

		@Override
		protected User doInBackground(Void... params) {
			HttpMethod md = new HttpMethod(MyCenterActivity.this);
			return md.getMyData();
		}

		@Override
		protected void onPostExecute(User result) {
			if (result != null) {
				// An id of 0 is treated as no valid user, so the cached profile and views stay as
				// they were; only a non-zero id replaces the JisiApp user and rebinds.
				if (result.getId() != 0 ) {
			        JisiApp.getApp().setUser(result);
			        prepareData();
					initViews();
				}
				super.onPostExecute(user);
			}
			// Runs on every outcome, including a null result, so the pull indicator always stops.
			mPullRefreshScrollView.onRefreshComplete();
		}

	}

}
