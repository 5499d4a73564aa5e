/*
 * Shows the signed-in user's collected offers in a pull-to-refresh list inside a parent tab
 * activity, and borrows that parent's top-bar back and delete buttons. Pulling down reloads from
 * the start and replaces the list; pulling up asks for 15 more after the last loaded item's id and
 * appends them. The delete button first puts every item into selection mode. A second press with
 * something checked opens a confirmation, and confirming sends the checked ids to the server and
 * removes them locally. Results from started activities can also drop items that are no longer
 * collected.
 */
package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.dorvonia.suishenshang.adapter.MyCollectionAdapter;
import com.dorvonia.suishenshang.http.HttpMethod;
import com.dorvonia.suishenshang.pojo.Preferential;
import com.dorvonia.suishenshang.util.SharedPreferUtils;
import com.dorvonia.suishenshang.util.ViewUtils;

import java.util.ArrayList;

import net.tsz.afinal.core.AsyncTask;

/**
 * 我的收藏
 */
public class CollectionActivity extends Activity implements View.OnClickListener {

	PullToRefreshListView plist;
	ListView listView;
	/**
	 * Static, so one list and adapter are shared by every instance of this class and outlive a
	 * single activity; preparedViewsData wraps this same list in a new adapter on each onCreate.
	 */
	static ArrayList<Preferential> datas = new ArrayList<Preferential>();
	static MyCollectionAdapter collectionAdapter; // 优惠信息adapter
	/**
	 * Holds the confirmation dialog so its button handlers can close it and onStop can dismiss it
	 * if it is still showing.
	 */
	AlertDialog dialog;
	View exceptionView;

	// topbar
	View btn_back;
	Button btn_del;
	View pg_del;
	/**
	 * List header used as a slot for the empty or network-error message; it is emptied once items
	 * arrive.
	 */
	LinearLayout pheadView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection_lay);
		// Order matters: the views must be found before preparedViewsData uses them, and
		// preparedDatas runs last because startLoad triggers a refresh that uses the adapter and
		// header.
		findViews();
		preparedViewsData();
		bindEvents();
		preparedDatas();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 100 drops the returned item if it is no longer collected, switches the parent to
		// tab 0 and passes "exfresh" to the application callback.
		if (resultCode == 100 && data != null && data.getSerializableExtra("deleteP") != null) {
			Preferential dp = (Preferential) data.getSerializableExtra("deleteP");
			if (dp != null && dp.getIsCollect() == 0) {
				for (Preferential p : datas) {
					if (p.getId() == dp.getId()) {
						// Breaking right after remove ends the for-each before its iterator is
						// used again, which would otherwise throw ConcurrentModificationException.
						datas.remove(p);
						collectionAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
			((ExchangeAndCollectionActivity) getParent()).setTagPage(0);
			JisiApp app = (JisiApp) getApplication();
			app.callTheCallBack("exfresh", "needToFresh", -1, -1);
		}
		// Code 99 does the same removal without the tab switch, and shows the empty message when
		// the last item goes.
		if (resultCode == 99) {
			Preferential dp = data != null ? (Preferential) data.getSerializableExtra("deleteP") : null;
			if (dp != null && dp.getIsCollect() == 0) {
				for (Preferential p : datas) {
					if (p.getId() == dp.getId()) {
						datas.remove(p);
						collectionAdapter.notifyDataSetChanged();
						break;
					}
				}
				if (datas.isEmpty()) {
					exceptionView = ViewUtils.getExceptionView(getApplicationContext(), listView, "您的优惠券没有任何收藏记录");
					pheadView.removeAllViews();
					pheadView.addView(exceptionView);
				}
			}
		}

	}

	private void preparedViewsData() {
		pg_del.setVisibility(View.GONE);
		collectionAdapter = new MyCollectionAdapter(this, datas);
		pheadView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pheadview, null);
		// The header is added before setAdapter, which ListView required before API 19.
		listView.addHeaderView(pheadView);
		listView.setAdapter(collectionAdapter);
	}

	private void bindEvents() {
		btn_back.setOnClickListener(this);
		btn_del.setOnClickListener(this);
	}

	private void preparedDatas() {
		plist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh(View view, final int scrollDirction) {
				new AsyncTask<Void, Void, ArrayList<Preferential>>() {

					@Override
					protected ArrayList<Preferential> doInBackground(Void... arg0) {
						// The third argument is 0 for a pull-down or an empty list; for a pull-up
						// it is the last item's id, so with 15 items ending at id 482 the request
						// passes 482.
						HttpMethod hm = new HttpMethod(CollectionActivity.this);
						// pulling up loads the page after the last loaded item
						return hm.getMyPreferential(1, SharedPreferUtils.getLoadUserId(CollectionActivity.this), scrollDirction == PullToRefreshBase.DIRECTION_DOWN ? 0 : scrollDirction == PullToRefreshBase.DIRECTION_UP ? (!datas
								.isEmpty() ? datas.get(datas.size() - 1).getId() : 0) : 0, 15);
					}

					@Override
					protected void onPostExecute(ArrayList<Preferential> result) {
						// Called first so the refresh indicator stops on every outcome, including
						// failure.
						plist.onRefreshComplete();
						// A null result means the request failed; the error shows only when
						// nothing is listed, so items already loaded stay visible.
						if (result == null) {
							// network exception
							if (datas.isEmpty()) {
								exceptionView = ViewUtils.getExceptionView(getApplicationContext(), listView,
										getResources().getString(R.string.checknetservice));
								pheadView.removeAllViews();
								pheadView.addView(exceptionView);
							}
						} else {
							if (result.isEmpty()) {
								if (scrollDirction == PullToRefreshBase.DIRECTION_DOWN) {
									exceptionView = ViewUtils.getExceptionView(getApplicationContext(), listView, "您的优惠券没有任何收藏记录");
									pheadView.removeAllViews();
									pheadView.addView(exceptionView);
								}
								// A pull-down shows the empty-collection text, and a pull-up shows
								// that there is nothing more to load.
								String tipString = scrollDirction == PullToRefreshBase.DIRECTION_DOWN ? "您的优惠券没有任何收藏记录" : "没有更多收藏信息";
								Toast.makeText(getApplicationContext(), tipString, Toast.LENGTH_SHORT).show();
							} else {
								pheadView.removeAllViews();
							}
							// The list is cleared only on a pull-down and only after the new page
							// has arrived, so old items stay on screen while loading and pull-ups
							// append.
							if (scrollDirction == PullToRefreshBase.DIRECTION_DOWN) {
								datas.clear();
							}
							datas.addAll(result);
							collectionAdapter.notifyDataSetChanged();

						}
					}
				}.execute();
			}
		});
		plist.startLoad();
	}

	private void findViews() {
		plist = (PullToRefreshListView) findViewById(R.id.list);
		listView = plist.getRefreshableView();
		// The buttons live in the parent's top bar, so the parent must be an
		// ExchangeAndCollectionActivity or this cast throws ClassCastException.
		btn_back = ((ExchangeAndCollectionActivity) getParent()).findViewById(R.id.btn_back);
		btn_del = (Button) ((ExchangeAndCollectionActivity) getParent()).findViewById(R.id.btn_del);
		pg_del = ((ExchangeAndCollectionActivity) getParent()).findViewById(R.id.pb_del_pro);
	}

	/**
	 * Selection mode is read from the first item alone; returns true if it switched selection off,
	 * so callers finish only when no selection was active.
	 */
	private boolean cannelDelState() {
		if (datas != null && datas.size() > 0 && datas.get(0).isNeedToShow()) {
			for (int i = 0; i < datas.size(); i++) {
				datas.get(i).setNeedToShow(false);
			}
			collectionAdapter.notifyDataSetChanged();
			return true;
		}
		return false;

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed: the first press leaves selection mode, and a press outside it
		// finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!cannelDelState())
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (dialog != null && dialog.isShowing()) dialog.dismiss();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				if (!cannelDelState()) finish();
				break;
			case R.id.btn_del:
				if (datas != null && datas.size() != 0) {
					// The first press turns on selection for all items; a later press needs at
					// least one checked item before it asks for confirmation.
					if (!datas.get(0).isNeedToShow()) {
						for (int i = 0; i < datas.size(); i++) {
							datas.get(i).setNeedToShow(true);
						}
						collectionAdapter.notifyDataSetChanged();
					} else {
						boolean flag = false;
						for (int i = 0; i < datas.size(); i++) {
							if (datas.get(i).isChecked()) {
								flag = true;
								break;
							}
						}
						if (!flag) {
							// 提示选择要删除的项
							Toast.makeText(getApplicationContext(), "请选择要删除的项", Toast.LENGTH_SHORT).show();
						} else {
							AlertDialog.Builder ab = new AlertDialog.Builder(this);
							ab.setTitle("提示!");
							ab.setMessage("确认取消您的选中收藏?");
							// The positive button only closes the dialog; the negative button
							// performs the removal.
							ab.setPositiveButton("取消", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									CollectionActivity.this.dialog.dismiss();
								}
							});
							ab.setNegativeButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (CollectionActivity.this.dialog != null && CollectionActivity.this.dialog.isShowing()) CollectionActivity.this.dialog.dismiss();
									// Checked ids are joined with commas and the trailing comma is
									// cut, so ids 7 and 12 give "7,12," and then "7,12".
									String ids = "";
									for (int i = 0; i < datas.size(); i++) {
										if (datas.get(i).isChecked()) {
											ids += (datas.get(i).getId() + ",");
										}
									}
									if (ids.length() == 0) {
										// 未选择项
										Toast.makeText(getApplicationContext(), "请选择要删除的项", Toast.LENGTH_SHORT).show();
									} else {
										// 删除项
										ids = ids.substring(0, ids.length() - 1);
										final String idz = ids;
										pg_del.setVisibility(View.VISIBLE);
										new AsyncTask<Void, Void, Boolean>() {

											@Override
											protected Boolean doInBackground(Void... arg0) {
												HttpMethod hm = new HttpMethod(CollectionActivity.this);
												return hm.collect(0, SharedPreferUtils.getLoadUserId(CollectionActivity.this), idz, 1);
											}

											@Override
											protected void onPostExecute(Boolean result) {
												pg_del.setVisibility(View.GONE);
												// A null result only hides the progress bar and
												// shows no message.
												if (result == null) {
													return;
												}
												if (result) {
													// Iterating backwards keeps remove(i) from shifting
													// items that are not yet visited; each removed id is
													// first passed to the application callback as a
													// deleted collection.
													for (int i = datas.size() - 1; i >= 0; i--) {
														if (datas.get(i).isChecked()) {
															JisiApp app = (JisiApp) getApplication();
															app.callTheCallBack(Integer.valueOf(datas.get(i).getId()), -1, JisiApp.TYPE_DELETE_COLLECTION);
															datas.remove(i);
														}
													}
													if (datas.isEmpty()) {
														exceptionView = ViewUtils.getExceptionView(getApplicationContext(), listView, "您的优惠券没有任何收藏记录");
														pheadView.removeAllViews();
														pheadView.addView(exceptionView);
													}
													collectionAdapter.notifyDataSetChanged();
													Toast.makeText(getApplicationContext(), "取消成功", Toast.LENGTH_SHORT).show();
												} else {
													Toast.makeText(getApplicationContext(), "操作失败，请重试", Toast.LENGTH_SHORT).show();
												}
											};
										}.execute();
									}
								}
							});
							dialog = ab.show();
						}
					}
				} else {
					Toast.makeText(getApplicationContext(), "请选择要删除的项", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The buttons belong to the parent's top bar, so their listeners and the delete button's
		// visibility are set again each time this tab resumes.
		btn_del.setOnClickListener(this);
		btn_del.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);
	};
}
