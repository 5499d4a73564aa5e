/*
 * Shows the signed-in user's points balance and a paged, pull-to-refresh list of point records,
 * and lets the user buy points through a popup that starts a UnionPay payment. onCreate finds the
 * views, attaches the header view and adapter, then registers the refresh listener and starts the
 * first load. The popup's confirm button asks the server for an order, passes the returned token
 * to the payment plugin and keeps the order number in orderNo. onActivityResult reads the plugin's
 * outcome and, on success, polls the order status until it settles. It then adds the typed amount
 * held in edKey to the local balance and reloads the list.
 */
package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alrorex.lib.PullToRefreshBase;
import com.alrorex.lib.PullToRefreshListView;
import com.unionpay.UPPayAssistEx;
import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.adapter.MingxiAdapter;
import com.dorvonia.suishenshang.http.HttpMethod;
import com.dorvonia.suishenshang.pojo.Jifen;
import com.dorvonia.suishenshang.pojo.User;
import com.dorvonia.suishenshang.util.PublicUtil;
import com.dorvonia.suishenshang.util.SharedPreferUtils;
import com.dorvonia.suishenshang.util.ViewUtils;

import java.util.ArrayList;

import net.tsz.afinal.core.AsyncTask;

public class MingxiActivity extends Activity implements View.OnClickListener {
	Button btn_buyIntegral;
	TextView tv_title;
	ImageButton ib_delete;
	// 为积分充值提供数据
	View pd_bar;
	TextView txt_price;
	TextView txt_dic;
	/**
	 * Multiplier applied to the typed point count: with 1, typing 30 gives a totalPrice of 30.0.
	 */
	float eachIntgralPrice = 1;
	/**
	 * Set by the text watcher and sent to the server as text, so 30 points are sent as "30.0".
	 */
	float totalPrice;
	EditText cardEdit;
	TextView txt_pop_dic;
	ProgressDialog pd;

	ListView listView; 
	PullToRefreshListView plist;
	ArrayList<Jifen> datas = new ArrayList<Jifen>();
	MingxiAdapter adapter;

	private LinearLayout pheadView;
	TextView tv_jifen;
	String jifen;
	private User user;
	View exceptionView;

	/**
	 * Last trimmed popup input; it is read again after a confirmed payment to credit the balance.
	 */
	String edKey = "";
	PopupWindow popup;
	/**
	 * Holds the order number from the recharge reply; a reported success while this is null is
	 * shown as a failure.
	 */
	String orderNo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jifen_lay);
		findViews();
		preparedViewsData();
		bindEvent();
		// The order matters: the later steps use fields that findViews fills, and the load started
		// here needs the adapter and header view.
		preparedDatas();
	}

	private void bindEvent() {
		btn_buyIntegral.setOnClickListener(this);
	}

	private void preparedViewsData() {
		adapter = new MingxiAdapter(this, datas);
		pheadView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pheadview, null);
		// The header hosts the empty or error view; it is added before setAdapter, which older
		// ListView versions require.
		listView.addHeaderView(pheadView);
		listView.setAdapter(adapter);
	}

	private void preparedDatas() {
		user = JisiApp.getApp().getUser_2();

		// This local shadows the field; a null or empty balance is shown as 0.
		String jifen = user.getIntegral();
		if (jifen == null || "".equals(jifen)) {
			jifen = "0";
		}

		tv_jifen.setText("我的积分:" + jifen + "分");

		plist.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			public void onRefresh(final View v, final int scrollDirction) {
				PublicUtil.init();
				// Pages hold 15 items, so a pull-up only fetches when the list is empty or holds a
				// full multiple of 15. With 30 items another page may exist; with 37 the last page
				// was partial and the refresh just completes. Any other direction always fetches.
				if (datas.size() == 0 || datas.size() % 15 == 0 || scrollDirction != PullToRefreshBase.DIRECTION_UP) {
					new AsyncTask<Void, Void, ArrayList<Jifen>>() {

						@Override
						protected ArrayList<Jifen> doInBackground(Void... params) {
							String id = "0";
							// A pull-up sends the last item's id so the server continues after it;
							// otherwise "0" fetches from the start.
							if (scrollDirction == PullToRefreshBase.DIRECTION_UP && datas.size() != 0) {
								id = datas.get(datas.size() - 1).getId();
							}
							HttpMethod httpMethod = new HttpMethod(MingxiActivity.this);
							return httpMethod.getMyIntegral(id);
						}

						@Override
						protected void onPostExecute(ArrayList<Jifen> result) {
							// 刷新完数据就把事件终止
							if (result != null && result.size() != 0) {
								// A pull-down replaces the list and a pull-up appends to it; a
								// null or empty result leaves the current items in place.
								if (scrollDirction == PullToRefreshBase.DIRECTION_DOWN) {
									datas.clear();
								}
								datas.addAll(result);
							}
							// With nothing to show, the header gets a network message if the
							// request returned null, otherwise a no-records message.
							if (datas.isEmpty()) {
								pheadView.removeAllViews();
								if (result == null) {
									exceptionView = ViewUtils.getExceptionView(getApplicationContext(), listView, getString(R.string.network_closed));
								} else {
									exceptionView = ViewUtils.getExceptionView(getApplicationContext(), listView, "您没有任何积分消费记录");
								}
								pheadView.addView(exceptionView);
							} else {
								pheadView.removeAllViews();
							}
							// A partial last page, such as 22 items, means nothing remains to
							// load, so the footer is hidden.
							if (datas.size() != 0 && datas.size() % 15 != 0) {
								plist.hideFooter();
							}
							adapter.notifyDataSetChanged();
							// Reached on every fetch path, so the refresh indicator always stops.
							plist.onRefreshComplete();
						}
					}.execute();
				} else {
					plist.onRefreshComplete();
				}
			}
		});
		// Fires the listener above for the first load; it is called again after a confirmed
		// payment.
		plist.startLoad();
	}

	private void findViews() {
		btn_buyIntegral = (Button) findViewById(R.id.btn_buyIntegral);
		ib_delete = (ImageButton) findViewById(R.id.ib_right);
		ib_delete.setVisibility(View.INVISIBLE);
		findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(R.string.mingxi);
		tv_jifen = (TextView) findViewById(R.id.tv_jifen);
		plist = (PullToRefreshListView) findViewById(R.id.list);
		listView = plist.getRefreshableView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_buyIntegral:
			// 充值积分popwindow
			final View iPopView = LayoutInflater.from(this).inflate(R.layout.pop_buyintegral, null);
			cardEdit = (EditText) iPopView.findViewById(R.id.ed_card);
			cardEdit.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					edKey = s.toString().trim();
					// Limiting input to 1–9 digits keeps parseInt within int range: at most
					// 999,999,999.
					if (edKey.matches("[0-9]{1,9}")) {
						// For example, "30" gives 30 × 1 = 30.0, shown as "￥30.0元".
						totalPrice = Integer.parseInt(edKey) * eachIntgralPrice;
						((TextView) iPopView.findViewById(R.id.txt_price)).setText("￥" + totalPrice + "元");
					} else {
						((TextView) iPopView.findViewById(R.id.txt_price)).setText("￥0.0元");
					}
				}
			});
			pd_bar = iPopView.findViewById(R.id.pd_bar);
			txt_price = ((TextView) iPopView.findViewById(R.id.txt_price));
			txt_dic = ((TextView) iPopView.findViewById(R.id.txt_dic));
			// These three controls route back to this activity's onClick.
			iPopView.findViewById(R.id.bg_tran).setOnClickListener(this);
			iPopView.findViewById(R.id.btn_cannel).setOnClickListener(this);
			iPopView.findViewById(R.id.btn_sure).setOnClickListener(this);
			txt_pop_dic = ((TextView) iPopView.findViewById(R.id.txt_pop_dic));
			popup = new PopupWindow(iPopView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			popup.showAsDropDown(findViewById(R.id.lay_head), 0, 0);
			popup.setFocusable(true);
			popup.setBackgroundDrawable(new ColorDrawable());
			// update() applies the focus and background settings made after the popup was already
			// shown.
			popup.update();
			AlphaAnimation alpha = new AlphaAnimation(0.2f, 1.0f);
			alpha.setDuration(500);
			iPopView.findViewById(R.id.bg_tran).startAnimation(alpha);
			break;
		case R.id.bg_tran:
			popup.dismiss();
			break;
		case R.id.btn_cannel:
			popup.dismiss();
			break;
		case R.id.btn_sure:
			// Empty input prompts for an amount; 1–9 digits proceed unless the value is zero;
			// anything else prompts for an integer.
			if (cardEdit.getText().toString().trim().length() == 0) {
				txt_dic.setText("请输入要购买的积分");
			} else if (cardEdit.getText().toString().trim().length() != 0 && cardEdit.getText().toString().trim().matches("[0-9]{1,9}")) {
				if (Integer.parseInt(cardEdit.getText().toString().trim()) == 0) {
					Toast.makeText(getApplicationContext(), "该项必须大于0", Toast.LENGTH_SHORT).show();
				} else {

					pd = new ProgressDialog(MingxiActivity.this);
					pd.setMessage("处理中，请稍后...");
					pd.show();
					txt_dic.setText("");
					pd_bar.setVisibility(View.VISIBLE);
					new AsyncTask<Void, Void, String[]>() {

						@Override
						protected String[] doInBackground(Void... params) {
							orderNo = null;
							HttpMethod hm = new HttpMethod(MingxiActivity.this);
							// Sends the totalPrice computed by the text watcher; the text is not
							// parsed again here.
							return hm.recharge(SharedPreferUtils.getLoadUserId(MingxiActivity.this), totalPrice + "");
						}

						@Override
						protected void onPostExecute(String[] result) {
							super.onPostExecute(result);
							pd_bar.setVisibility(View.GONE);
							pd.dismiss();
							if (result != null) {
								// The reply is read as [payment token, order number]; a blank
								// token counts as a parameter error.
								if (result[0].trim().length() > 0) {
									orderNo = result[1];
									String serverMode = "00";
									int ret = UPPayAssistEx.startPay(MingxiActivity.this, null, null, result[0].trim(), serverMode);
									// -1：支付插件未安装
									if (ret == -1) {
										Toast.makeText(getApplicationContext(), "安全控件安装中,该步骤不会耗费您的流量", Toast.LENGTH_LONG).show();
										if (!UPPayAssistEx.installUPPayPlugin(MingxiActivity.this)) {
											Toast.makeText(getApplicationContext(), "安装失败，请重试", Toast.LENGTH_SHORT).show();
										}
									}
								} else {
									Toast.makeText(getApplicationContext(), "参数错误，请重试", Toast.LENGTH_SHORT).show();
								}
							}
						}
					}.execute();
					// The popup closes at once while the request continues in the background.
					popup.dismiss();
				}
			} else {
				txt_dic.setText("请输入整数");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Only the "pay_result" extra is examined and requestCode is ignored; values other than
	 * success, fail or cancel show nothing.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			Bundle bundle = data.getExtras();
			String str = bundle.getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				if (orderNo == null) {
					showResultDialog(" 支付失败，请重试 ");
				} else {
					Toast.makeText(getApplicationContext(), "获取订单状态中...", Toast.LENGTH_SHORT).show();
					getOrderStatus(orderNo);
				}
			} else if (str.equalsIgnoreCase("fail")) {
				showResultDialog(" 支付失败，请重试 ");
			} else if (str.equalsIgnoreCase("cancel")) {
				showResultDialog(" 你已取消了本次订单的支付 ");
			}
		}
	}

	/**
	 * Polls the order status, calling itself again while the server reports the order as pending.
	 */
	private void getOrderStatus(final String orderNo) {
		PublicUtil.init();
		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				HttpMethod hm = new HttpMethod(MingxiActivity.this);
				return hm.getOrderStatus(orderNo, "3");
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (result != null) {
					// Status 3 queries again at once and repeats until another code arrives; 1 is
					// unpaid, 4 failed and 2 paid. A null result ends polling silently.
					if (result == 3) {
						getOrderStatus(orderNo);
					} else if (result == 1) {
						showResultDialog("该订单为未付款订单，请及时付款");
					} else if (result == 4) {
						showResultDialog("支付失败，请重试");
					} else if (result == 2) {
						showResultDialog("支付成功");
						User user = JisiApp.getApp().getUser_2();
						// If either number fails to parse, the error is swallowed and the stored
						// balance stays unchanged, but the list still reloads.
						try {
							// Adds the last amount typed in the popup to the local balance, e.g.
							// "120" or "120.0" plus "30" gives "150".
							user.setIntegral(Math.round(Float.parseFloat(user.getIntegral())) + Integer.parseInt(edKey) + "");
							JisiApp.getApp().setUserIntegral(user.getIntegral());
						} catch (Exception e) {
						}
						plist.startLoad();
						tv_jifen.setText("我的积分:" + user.getIntegral() + "分");
					}
				}
			}
		}.execute();
	}

	private void showResultDialog(String s) {
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses an open purchase popup when the activity stops.
		if (popup != null) {
			if (popup.isShowing()) {
				popup.dismiss();
			}
		}
	}
}
