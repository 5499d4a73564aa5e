/*
 * Runs a keyword search for one of three kinds of results: coupons, goods or games, picked once in
 * onCreate from the "from" extra ("goods", "game", or anything else, which means coupons).
 * onCreate must call findViews, then preparedDatas, then preparedViews: the list needs its views,
 * and the search callbacks use the adapter for the current mode, which is the only one created.
 * Typing in the box or tapping a history entry starts a background request. Its result fills the
 * matching list, and the keyword is saved to a two-entry history kept in shared preferences as one
 * string split by "@#@". showView switches between the result list, the history panel and the
 * not-found text.
 */
package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.adapter.GameAdapter;
import com.dorvonia.suishenshang.adapter.GoodAdapter;
import com.dorvonia.suishenshang.adapter.YouHuiAdapter;
import com.dorvonia.suishenshang.http.HttpMethod;
import com.dorvonia.suishenshang.pojo.Goods;
import com.dorvonia.suishenshang.pojo.Preferential;
import com.dorvonia.suishenshang.pojo.Soft;
import com.dorvonia.suishenshang.util.BaiduMapAddressUtils;
import com.dorvonia.suishenshang.util.PublicUtil;
import com.dorvonia.suishenshang.util.SharedPreferUtils;

import java.util.ArrayList;

/**
 * 搜索页面，用于优惠、商品或游戏搜索，取决于 isGoodsPage 和 isGamePage 的值
 */
public class SearchActivity extends Activity {

	EditText search;
	View loadProgress, btn_clear;

	View listLay;
	TextView listLay_recode;

	ListView listView;

	TextView showNotFoundInfoView;

	View showHistoryView, showHistoryView_x;
	TextView txt_history1, txt_history2;

	View btn_clearHistory;

	YouHuiAdapter youhuiAdapter;

	GoodAdapter goodsAdapter;
	GameAdapter gameAdapter;

	ArrayList<Goods> goodsdatas = new ArrayList<Goods>();
	ArrayList<Soft> gamedatas = new ArrayList<Soft>();
	/**
	 * Starts as "!@#" so the first non-empty input always differs from it and starts a search;
	 * later it holds the raw text from the last search started by typing.
	 */
	String key = "!@#";// 上次搜索的关键词

	/**
	 * Backing list for youhuiAdapter. It is cleared and refilled in place so the adapter keeps the
	 * same reference.
	 */
	ArrayList<Preferential> datas = new ArrayList<Preferential>();

	BaiduMapAddressUtils bu;

	boolean isGoodsPage;
	boolean isGamePage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.youhui_search);
		// A missing "from" extra leaves both flags false, which selects the coupon search. The two
		// flags can never both be true.
		isGoodsPage = getIntent().getStringExtra("from") != null && getIntent().getStringExtra("from").equals("goods");// （商品）
		isGamePage = getIntent().getStringExtra("from") != null && getIntent().getStringExtra("from").equals("game");// （游戏）
		bu = BaiduMapAddressUtils.getInstance(this);
		findViews();
		preparedDatas();
		preparedViews();
	}

	private void preparedViews() {
		// 搜索框输入事件，开始搜索（网络访问）
		search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Blank or whitespace-only input starts no request and only hides the spinner.
				if (s.toString().trim().length() < 1) {
					loadProgress.setVisibility(View.GONE);

					btn_clear.setVisibility(View.GONE);
				} else {
					btn_clear.setVisibility(View.GONE);

					loadProgress.setVisibility(View.VISIBLE);

					// Compared against the untrimmed text, so adding a trailing space counts as a
					// new keyword and starts another search with the same trimmed value.
					if (!key.equals(s.toString())) {
						showNotFoundInfoView.setText(R.string.notfoundThisInfo);

						key = s.toString();

						// The mode checks here run in the same order as in preparedDatas, so each
						// search only uses the adapter that was created.
						PublicUtil.init();
						if (isGamePage)
							searchGame(key.trim());
						else if (isGoodsPage)
							searchGoods(key.trim());
						else
							searchYouHui(key.trim());
					} else
						loadProgress.setVisibility(View.GONE);
				}
			}

		});
		// Each mode reads and writes its own history key, so the three kinds of search keep
		// separate histories.
		String searchHistoryKey = "";
		if (isGoodsPage) {// 搜索商品
			searchHistoryKey = SharedPreferUtils.getSearchHistoryGoodsInfo(this);
			txt_history1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// setText also fires afterTextChanged, which may start its own search for the
					// same text. This listener then starts a second one directly.
					search.setText(txt_history1.getText().toString());
					searchGoods(txt_history1.getText().toString());
				}
			});
			txt_history2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					search.setText(txt_history2.getText().toString());
					searchGoods(txt_history2.getText().toString());
				}
			});
		} else if (isGamePage) {// 搜索游戏
			searchHistoryKey = SharedPreferUtils.getSearchHistoryGameInfo(this);
			txt_history1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					search.setText(txt_history1.getText().toString());
					searchGame(txt_history1.getText().toString());
				}
			});
			txt_history2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					search.setText(txt_history2.getText().toString());
					searchGame(txt_history2.getText().toString());
				}
			});
		} else {// 搜索优惠券
			searchHistoryKey = SharedPreferUtils.getSearchHistoryYouHuiInfo(this);
			txt_history1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					search.setText(txt_history1.getText().toString());
					searchYouHui(txt_history1.getText().toString());
				}
			});
			txt_history2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					search.setText(txt_history2.getText().toString());
					searchYouHui(txt_history2.getText().toString());
				}
			});
		}
		// No stored history at all shows the not-found text with "没有搜索记录" in place of the history
		// panel.
		if (searchHistoryKey == null) {
			showNotFoundInfoView.setText("没有搜索记录");
			showView(false, false, true);
		} else {

			showView(false, true, false);

			// The history string holds the newest keyword first. Example: "phone@#@tv" fills
			// txt_history1 with "phone" and txt_history2 with "tv". A single stored keyword hides
			// the second row and its divider.
			String[] s = searchHistoryKey.split("@#@");

			if (s == null || s.length == 0) {
				showView(false, false, true);
			} else {
				txt_history1.setText(s[0]);

				if (s.length == 1) {
					showHistoryView_x.setVisibility(View.GONE);
					txt_history2.setVisibility(View.GONE);
				} else {
					showHistoryView_x.setVisibility(View.VISIBLE);
					txt_history2.setVisibility(View.VISIBLE);
					txt_history2.setText(s[1]);
				}
			}
		}

		// Clearing stores null, which is the same state preparedViews reads as having no history.
		btn_clearHistory.setOnClickListener(new OnClickListener() {// 清空搜索记录

					@Override
					public void onClick(View arg0) {
						if (isGoodsPage)
							SharedPreferUtils.putSearchHistoryGoodsInfo(SearchActivity.this, null);
						else if (isGamePage)
							SharedPreferUtils.putSearchHistoryGameInfo(SearchActivity.this, null);
						else
							SharedPreferUtils.putSearchHistoryYouHuiInfo(SearchActivity.this, null);
						showNotFoundInfoView.setText("没有搜索记录");
						showView(false, false, true);
					}
				});
	}

	/**
	 * 优惠券搜索
	 * 
	 * @param key 搜索关键词
	 */
	private void searchYouHui(final String key) {
		new AsyncTask<Void, Void, ArrayList<Preferential>>() {

			@Override
			protected ArrayList<Preferential> doInBackground(Void... params) {

				HttpMethod hm = new HttpMethod(SearchActivity.this);
				// The last located city is sent with the character "市" removed, together with the
				// client type, the keyword and the stored user id. Only this coupon request sends
				// the user id.
				return hm.getPreferential(bu.getLastLocationCity().replace("市", ""), PublicUtil.getClientType(), "", "", "", key.trim(), 0, Integer.MAX_VALUE, SharedPreferUtils.getLoadUserId(SearchActivity.this));
			}

			@Override
			protected void onPostExecute(ArrayList<Preferential> result) {

				loadProgress.setVisibility(View.GONE);

				// The clear button appears only after a request completes. Typing always hides it.
				if (key.trim().length() > 0)
					btn_clear.setVisibility(View.VISIBLE);

				// A null result only hides the spinner and leaves the views as they were. An empty
				// list shows the not-found text.
				if (result != null)
					if (result.isEmpty()) {
						showView(false, false, true);
					} else {
						showView(true, false, false);
						datas.clear();
						datas.addAll(result);
						youhuiAdapter.notifyDataSetChanged();

						listLay_recode.setText("共搜索到" + datas.size() + "" + "条" + '"' + key.trim() + '"' + "信息");

						// Only searches that returned results are recorded. With stored "a@#@b", a
						// new keyword "c" is saved as "c@#@a" and "b" is dropped. A keyword equal
						// to either stored entry leaves the history unchanged, so its order is not
						// updated.
						String k = SharedPreferUtils.getSearchHistoryYouHuiInfo(SearchActivity.this);
						if (k == null)
							SharedPreferUtils.putSearchHistoryYouHuiInfo(SearchActivity.this, key);
						else {
							String[] keys = k.split("@#@");

							if (!keys[0].trim().equals(key.trim())) {
								if (keys.length > 1) {
									if (!keys[1].trim().equals(key.trim()))
										SharedPreferUtils.putSearchHistoryYouHuiInfo(SearchActivity.this, (key + "@#@" + keys[0]));
								} else
									SharedPreferUtils.putSearchHistoryYouHuiInfo(SearchActivity.this, (key + "@#@" + keys[0]));
							}
						}
					}
			}

		}.execute();
	}

	/**
	 * 商品搜索
	 * 
	 * @param key 搜索关键词
	 */
	private void searchGoods(final String key) {

		new AsyncTask<Void, Void, ArrayList<Goods>>() {

			@Override
			protected ArrayList<Goods> doInBackground(Void... params) {

				HttpMethod hm = new HttpMethod(SearchActivity.this);
				// Same request shape as the coupon search, but without the user id.
				return hm.getProduct(bu.getLastLocationCity().replace("市", ""), PublicUtil.getClientType(), "", "", "", key.trim(), 0, Integer.MAX_VALUE);
			}

			@Override
			protected void onPostExecute(ArrayList<Goods> result) {

				loadProgress.setVisibility(View.GONE);
				if (key.trim().length() > 0)
					btn_clear.setVisibility(View.VISIBLE);

				if (key.trim().length() > 0)
					btn_clear.setVisibility(View.VISIBLE);

				if (result != null)
					if (result.isEmpty()) {
						showView(false, false, true);
					} else {
						showView(true, false, false);
						goodsdatas.clear();
						goodsdatas.addAll(result);
						goodsAdapter.notifyDataSetChanged();

						listLay_recode.setText("共搜索到" + goodsdatas.size() + "" + "条" + '"' + key.trim() + '"' + "信息");

						// Same two-entry history rule as searchYouHui, stored under the goods key.
						String k = SharedPreferUtils.getSearchHistoryGoodsInfo(SearchActivity.this);
						if (k == null)
							SharedPreferUtils.putSearchHistoryGoodsInfo(SearchActivity.this, key);
						else {
							String[] keys = k.split("@#@");

							if (!keys[0].trim().equals(key.trim())) {
								if (keys.length > 1) {
									if (!keys[1].trim().equals(key.trim()))
										SharedPreferUtils.putSearchHistoryGoodsInfo(SearchActivity.this, (key + "@#@" + keys[0]));
								} else
									SharedPreferUtils.putSearchHistoryGoodsInfo(SearchActivity.this, (key + "@#@" + keys[0]));
							}
						}
					}
			}

		}.execute();
	}

	/**
	 * 游戏搜索
	 * 
	 * @param key 搜索关键词
	 */
	private void searchGame(final String key) {
		new AsyncTask<Void, Void, ArrayList<Soft>>() {

			@Override
			protected ArrayList<Soft> doInBackground(Void... params) {

				HttpMethod hm = new HttpMethod(SearchActivity.this);

				// Game search does not use location. It sends the product type from preferences
				// and the trimmed keyword.
				return hm.getApp(SharedPreferUtils.getProType(), key.trim(), 0, Integer.MAX_VALUE);
			}

			@Override
			protected void onPostExecute(ArrayList<Soft> result) {

				loadProgress.setVisibility(View.GONE);

				if (key.trim().length() > 0)
					btn_clear.setVisibility(View.VISIBLE);

				if (result != null)
					if (result.isEmpty()) {
						showView(false, false, true);
					} else {
						showView(true, false, false);
						gamedatas.clear();
						gamedatas.addAll(result);
						gameAdapter.notifyDataSetChanged();

						listLay_recode.setText("共搜索到" + gamedatas.size() + "" + "条" + '"' + key.trim() + '"' + "信息");

						// Same two-entry history rule as searchYouHui, stored under the game key.
						String k = SharedPreferUtils.getSearchHistoryGameInfo(SearchActivity.this);
						if (k == null)
							SharedPreferUtils.putSearchHistoryGameInfo(SearchActivity.this, key);
						else {
							String[] keys = k.split("@#@");

							if (!keys[0].trim().equals(key.trim())) {
								if (keys.length > 1) {
									if (!keys[1].trim().equals(key.trim()))
										SharedPreferUtils.putSearchHistoryGameInfo(SearchActivity.this, (key + "@#@" + keys[0]));
								} else
									SharedPreferUtils.putSearchHistoryGameInfo(SearchActivity.this, (key + "@#@" + keys[0]));
							}
						}
					}
			}

		}.execute();
	}

	/**
	 * Creates only the adapter for the current mode and attaches it to listView. The other two
	 * adapter fields stay null.
	 */
	private void preparedDatas() {
		if (isGamePage) {
			gameAdapter = new GameAdapter(this, gamedatas);
			listView.setAdapter(gameAdapter);
		}else if (isGoodsPage) {
			goodsAdapter = new GoodAdapter(this, goodsdatas,null);
			listView.setAdapter(goodsAdapter);

		} else {
			youhuiAdapter = new YouHuiAdapter(this, datas);
			listView.setAdapter(youhuiAdapter);
		}
	}

	private void findViews() {
		search = (EditText) findViewById(R.id.ed_search);
		loadProgress = findViewById(R.id.progressBar1);
		btn_clear = findViewById(R.id.btn_clear);
		btn_clear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptying the text goes through afterTextChanged, which hides the spinner and the
				// clear button.
				search.setText("");
			}
		});
		listLay = findViewById(R.id.listLay);
		listLay_recode = (TextView) findViewById(R.id.listLay_recode);

		listView = (ListView) findViewById(R.id.searchList);

		showNotFoundInfoView = (TextView) findViewById(R.id.txt_notfoundInfo);

		showHistoryView = findViewById(R.id.historylay);
		txt_history1 = (TextView) findViewById(R.id.txt_history1);
		txt_history2 = (TextView) findViewById(R.id.txt_history2);
		showHistoryView_x = findViewById(R.id.xian);
		btn_clearHistory = findViewById(R.id.btn_clearHistory);
	}

	/**
	 * Each call in this class passes exactly one true, so only one of the list, history and
	 * not-found views is visible at a time.
	 */
	private void showView(boolean showList, boolean showHis, boolean showNotFoundView) {
		listLay.setVisibility(showList ? View.VISIBLE : View.GONE);
		showHistoryView.setVisibility(showHis ? View.VISIBLE : View.GONE);
		showNotFoundInfoView.setVisibility(showNotFoundView ? View.VISIBLE : View.GONE);
	}

}
