/*
 * Shows a pull-to-refresh list of Soft items that HttpMethod.getApp fetches in pages of 15. It
 * also has a search button that opens SearchActivity, and the back key must be pressed twice
 * within two seconds to finish. onCreate sets up the views, adapter and list header, then
 * registers the refresh listener and triggers the first load. Pulling down reloads from 0 and
 * replaces the list. Pulling the other way passes the last loaded item's id and appends the
 * result. The header view pheadView also serves as the slot for an error or empty-state view.
 */
package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alrorex.lib.PullToRefreshBase;
import com.alrorex.lib.PullToRefreshListView;
import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.adapter.GameAdapter;
import com.dorvonia.suishenshang.http.HttpMethod;
import com.dorvonia.suishenshang.pojo.Soft;
import com.dorvonia.suishenshang.util.PublicUtil;
import com.dorvonia.suishenshang.util.SharedPreferUtils;
import com.dorvonia.suishenshang.util.ViewUtils;

import java.util.ArrayList;

public class GameActivity extends Activity {
	Button btn_right;
	PullToRefreshListView plist;
	ListView listView;
	ArrayList<Soft> datas;
	GameAdapter adapter;
	LinearLayout pheadView;
	View exceptionView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);
		PublicUtil.init();
		findViews();
		preparedViews();
		bindEvents();
		// Must run after preparedViews, because the refresh callback uses datas, adapter and
		// pheadView, which are created there.
		preparedDatas();
	}

	private void findViews() {
		btn_right = (Button) findViewById(R.id.btn_right);
		plist = (PullToRefreshListView) findViewById(R.id.game_list);
		listView = plist.getRefreshableView();
	}

	private void preparedViews() {
		findViewById(R.id.btn_left).setVisibility(View.GONE);
		btn_right.setText("");
		btn_right.setBackgroundResource(R.drawable.icon_search);
		datas = new ArrayList<Soft>();
		adapter = new GameAdapter(GameActivity.this, datas);
		pheadView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.pheadview, null);
		// The header is added before setAdapter; older platform versions reject addHeaderView once
		// an adapter is set.
		listView.addHeaderView(pheadView);
		listView.setAdapter(adapter);
	}

	private void bindEvents() {
		btn_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GameActivity.this,
						SearchActivity.class);
				intent.putExtra("from", "game");
				startActivity(intent);
			}
		});
	}

	private void preparedDatas() {
		plist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh(View view, final int scrollDirction) {
				new AsyncTask<Void, Void, ArrayList<Soft>>() {

					@Override
					protected ArrayList<Soft> doInBackground(Void... params) {
						HttpMethod hm = new HttpMethod(GameActivity.this);
						// The third argument is 0 on a pull-down. Otherwise it is the id of the
						// last loaded item: if the list ends with an item of id 42, 42 is sent
						// with a page size of 15. datas is read here on the background thread.
						return hm.getApp(SharedPreferUtils.getProType(), "",
								scrollDirction == PullToRefreshBase.DIRECTION_DOWN ? 0 : (datas.isEmpty() ? 0
										: datas.get(datas.size() - 1).getId()),
										15);
					}

					@Override
					protected void onPostExecute(ArrayList<Soft> result) {
						// The refresh indicator is stopped first, whatever the outcome, so the
						// list never stays stuck in the loading state.
						plist.onRefreshComplete();
						// A null result is treated as a failed request. The error view only
						// replaces the header when nothing has been loaded yet, so an existing
						// list stays visible.
						if (result == null) {
							if (datas.isEmpty()) {
								exceptionView = ViewUtils.getExceptionView(
										getApplicationContext(), listView,
										getResources().getString(
												R.string.checknetservice));
								pheadView.removeAllViews();
								pheadView.addView(exceptionView);
							}
						} else {
							// An empty page shows the empty-state header only on a pull-down. A
							// toast appears in both directions, with different text for an empty
							// reload and for no further items.
							if (result.isEmpty()) {
								if (scrollDirction == PullToRefreshBase.DIRECTION_DOWN) {
									exceptionView = ViewUtils
											.getExceptionView(
													getApplicationContext(),
													listView,
													"暂无游戏信息");
									pheadView.removeAllViews();
									pheadView.addView(exceptionView);
								}
								Toast.makeText(getApplicationContext(),
										scrollDirction == PullToRefreshBase.DIRECTION_DOWN ? "暂无游戏信息"
												: "无更多游戏信息",
												Toast.LENGTH_SHORT).show();
							} else {
								// A non-empty page removes any error or empty-state view left in
								// the header.
								pheadView.removeAllViews();
							}
							// A pull-down replaces the whole list. A load in the other direction
							// appends, keeping the last item as the next cursor.
							if (scrollDirction == PullToRefreshBase.DIRECTION_DOWN) {
								datas.clear();
							}
							datas.addAll(result);
							adapter.notifyDataSetChanged();
						}
					}
				}.execute();
			}
		});
		plist.startLoad();
	}

	public void onSearch(View view) {
	}

	/**
	 * Time of the last back press that showed the exit toast. It starts at 0, so the first press
	 * always shows the toast.
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For example, after a first press at time t, a second press before t+2000 ms finishes
			// the activity. A later press only shows the toast again and resets the timer.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
