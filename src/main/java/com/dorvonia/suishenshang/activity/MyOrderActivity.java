/*
 * Lists the user's orders in a paged pull-to-refresh list, filtered by a status tab, with a header
 * slot for an empty or network-error view and a two-step bulk delete. GetDataTask pulls pages of
 * 15 through HttpMethod: a downward pull reloads from the start, an upward pull asks for the page
 * after the last shown order. datas is the list the adapter shows and tempList holds the other
 * tab's orders; a tab switch swaps their contents, and a load that finishes after its tab was left
 * is written into tempList instead. DeleteOrderTask sends the selected ids and removes those rows
 * on success.
 */
package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alrorex.lib.PullToRefreshBase;
import com.alrorex.lib.PullToRefreshListView;
import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.adapter.MyOrderAdapter;
import com.dorvonia.suishenshang.http.HttpMethod;
import com.dorvonia.suishenshang.pojo.Order;
import com.dorvonia.suishenshang.util.PublicUtil;
import com.dorvonia.suishenshang.util.ViewUtils;

import java.util.ArrayList;

public class MyOrderActivity extends Activity {

	PullToRefreshListView plist;
	ListView lv;
	/**
	 * datas is handed to the adapter once, and every later change mutates it in place and then
	 * calls notifyDataSetChanged. tempList is null until the first tab switch; after that it holds
	 * the orders of the tab not shown.
	 */
	private ArrayList<Order> datas, tempList;
	MyOrderAdapter adapter;
	private LinearLayout pheadView;
	ImageButton ib_back;
	Button btn_right;
	View exceptionView;
	private RadioGroup rg_status;
	/**
	 * Status code of the checked tab; it is matched against the radio buttons' tags and sent with
	 * each order request.
	 */
	private String status = "1";
	private GetDataTask getDataTask;
	private ProgressDialog dialog;
	/**
	 * Direction of the latest pull, recorded by the refresh listener.
	 */
	private int scrollDirction;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorder);
		findViews();
		preparedViewDatas();
		initViews();
	}

	private void findViews() {
		plist = (PullToRefreshListView) findViewById(R.id.myorderlist);
		lv = plist.getRefreshableView();
		btn_right = (Button) findViewById(R.id.btn_right);
		rg_status = (RadioGroup) findViewById(R.id.rg_status);

	}

	private void preparedViewDatas() {
		// The caller may preselect a tab with the "status" extra; without it "1" is used, and
		// initViews needs a radio button tagged with that value.
		status = getIntent().getStringExtra("status");
		if (status == null)
			status = "1";
		datas = new ArrayList<Order>();
		adapter = new MyOrderAdapter(MyOrderActivity.this, datas);
		pheadView = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.pheadview, null);
		// The header is added before setAdapter; it holds the empty or error view, so that view
		// scrolls with the list.
		lv.addHeaderView(pheadView);
		lv.setAdapter(adapter);
	}

	private void initViews() {
		btn_right.setText("");
		((RadioButton) rg_status.findViewWithTag(status)).setChecked(true);
		btn_right.setBackgroundResource(R.drawable.icon_button_del);
		btn_right.setOnClickListener(new View.OnClickListener() {
			private String ids;

			@Override
			public void onClick(View v) {
				// The first tap only turns on delete mode so rows can be selected. A tap while in
				// delete mode collects the selected ids as a comma-terminated string, e.g. orders
				// 7 and 9 give "7,9,".
				if (adapter.getDeleteMode()) {
					ids = "";
					int size = datas.size();
					for (int i = 0; i < size; i++) {
						Order order = datas.get(i);
						if (order.isSelected()) {
							ids += order.getId() + ",";
						}
					}
					// With nothing selected, a toast is shown and delete mode stays on.
					if ("".equals(ids)) {
						PublicUtil.showToast(MyOrderActivity.this, "请选择要删除的订单");
						return;
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(
							MyOrderActivity.this);
					builder.setTitle("确认删除")
							.setMessage("确定删除所选的订单吗？")
							.setPositiveButton(R.string.common_sure,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dlg, int which) {
											// The trailing comma is stripped just before sending,
											// so "7,9," becomes "7,9"; the progress dialog is kept
											// in a field so DeleteOrderTask can dismiss it.
											ids = ids.substring(0,
													ids.length() - 1);
											dialog = ProgressDialog.show(
													MyOrderActivity.this, null,
													"正在发送请求，请稍候...");
											new DeleteOrderTask()
													.execute(ids);
										}
									})
							.setNeutralButton(R.string.common_cancel, null);
					builder.create().show();
				} else {
					adapter.setDeleteMode(true);
				}

			}
		});
		findViewById(R.id.ed_search).setVisibility(View.GONE);
		plist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh(View view, int direction) {
				PublicUtil.init();
				scrollDirction = direction;
				// A downward pull reloads from the top, so the footer is shown again in case an
				// earlier partial page hid it.
				if (scrollDirction == PullToRefreshBase.DIRECTION_DOWN) {
					plist.showFooter();
				}
				// Page size is 15: an upward pull loads more only when the list is empty or a
				// whole multiple of 15. For example, 30 orders asks for more, while 37 means the
				// last page was partial and the pull just ends.
				if (datas.size() == 0 || datas.size() % 15 == 0
						|| scrollDirction != PullToRefreshBase.DIRECTION_UP) {
					getDataTask = new GetDataTask();
					getDataTask.execute(scrollDirction);
				} else {
					plist.onRefreshComplete();
				}
			}
		});

		plist.startLoad();

		rg_status
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						status = group.findViewById(checkedId).getTag()
								.toString();
						// A tab switch swaps lists: the current orders are copied into temp, the
						// cached orders of the other tab are shown, and temp becomes the new
						// cache. On the first switch there is no cache, so an empty list is shown
						// and a load starts. Otherwise a running pull is ended, because its result
						// will be filed into tempList.
						ArrayList<Order> temp = (ArrayList<Order>) datas.clone();
						datas.clear();
						if (tempList == null) {
							tempList = new ArrayList<Order>();
							plist.startLoad();
						} else if (plist.isRefreshing()) {
							plist.onRefreshComplete();
						}
						datas.addAll(tempList);
						tempList = temp;
						if (datas.isEmpty()) {
							pheadView.removeAllViews();
							if (exceptionView != null)
								pheadView.addView(exceptionView);
						} else {
							pheadView.removeAllViews();
						}
						adapter.notifyDataSetChanged();
						// The same 15-per-page rule as the refresh listener decides whether the
						// load-more footer appears.
						if (datas.size() == 0 || datas.size() % 15 == 0) {
							plist.showFooter();
						} else {
							plist.hideFooter();
						}

					}
				});
	}

	private class DeleteOrderTask extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... param) {
			HttpMethod md = new HttpMethod(MyOrderActivity.this);
			return md.deleteOrder(param[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			// A result of 1 is taken as success; any other result only closes the progress dialog.
			if (result == 1) {
				// The loop walks backwards so that removing a selected order never skips the one
				// after it.
				for (int i = datas.size() - 1; i >= 0; i--) {
					Order order = datas.get(i);
					if (order.isSelected())
						datas.remove(order);
				}
				if (datas.isEmpty()) {
					pheadView.removeAllViews();
					if (exceptionView != null)
						pheadView.addView(exceptionView);
				} else {
					pheadView.removeAllViews();
				}
				adapter.notifyDataSetChanged();
				dialog.dismiss();
				PublicUtil.showToast(MyOrderActivity.this, "删除成功");
			} else {
				dialog.dismiss();
			}
		}

	}

	private class GetDataTask extends
			AsyncTask<Integer, String, ArrayList<Order>> {

		String state;

		/** The direction at start, since a later pull changes scrollDirction. */
		int direction;

		@Override
		protected ArrayList<Order> doInBackground(Integer... param) {
			// The tab is captured when background work starts. If the user switches tabs before
			// the result arrives, onPostExecute sees state differ from status and files the orders
			// into tempList.
			state = status;
			direction = param[0];
			HttpMethod md = new HttpMethod(MyOrderActivity.this);
			String id = "0";
			// For an upward pull, the id of the last shown order is the paging cursor; "0" asks
			// for the first page.
			if (direction == PullToRefreshBase.DIRECTION_UP && datas.size() != 0)
				id = datas.get(datas.size() - 1).getId();
			return md.getMyOrder(id, state);
		}

		@Override
		protected void onPostExecute(ArrayList<Order> list) {
			// Null means the request failed and an empty list means no more orders; in both cases
			// the lists stay untouched. A downward pull clears the target list first so the page
			// replaces it, while an upward pull appends.
			if (list != null && list.size() != 0) {
				if (direction == PullToRefreshBase.DIRECTION_DOWN) {
					if (state.equals(status))
						datas.clear();
					else if (tempList != null)
						tempList.clear();
				}
				if (state.equals(status))
					datas.addAll(list);
				else if (tempList != null)
					tempList.addAll(list);
			}
			// With nothing to show, the header gets a network-error view after a failed request
			// and a no-orders view otherwise. That view is kept in exceptionView for later tab
			// switches and deletes.
			if (datas.isEmpty()) {
				pheadView.removeAllViews();
				if (list == null)// 联网失败
					exceptionView = ViewUtils.getExceptionView(
							getApplicationContext(), lv,
							getString(R.string.network_closed));
				else
					exceptionView = ViewUtils.getExceptionView(
							getApplicationContext(), lv, "您没有任何订单记录");
				pheadView.addView(exceptionView);
			} else {
				pheadView.removeAllViews();
			}
			// A non-empty count that isn't a multiple of 15 means the last page was partial, so
			// the footer is hidden.
			if (datas.size() != 0 && datas.size() % 15 != 0) {
				plist.hideFooter();
			}
			adapter.notifyDataSetChanged();
			plist.onRefreshComplete();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back first leaves delete mode; only when delete mode is off does it reach the default
		// handling.
		if (KeyEvent.KEYCODE_BACK == keyCode && adapter.getDeleteMode()) {
			adapter.setDeleteMode(false);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful result for request code 1, the second tab is selected. Its change
		// listener runs inside setChecked using the old cache, and clearing tempList afterwards
		// makes the next switch load fresh instead of showing cached orders.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				((RadioButton) rg_status.getChildAt(1)).setChecked(true);
				tempList = null;
				break;
			}
		}
	}

}
