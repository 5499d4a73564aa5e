/*
 * Shows one order received as the serializable "order" extra: its goods, delivery address, number,
 * time and status. For an unpaid order (status 1), a pay button compares the user's stored points
 * with the points the goods need. A shortfall starts a recharge; otherwise duiHuan requests
 * payment for the order. Either path may pass a payment string to the UnionPay plugin. Its outcome
 * arrives in onActivityResult and leads to getOrderStatus querying the server. The shared fields
 * zhifuType and orderNo tell getOrderStatus which transaction to check and how to update the
 * locally held points.
 */
package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unionpay.UPPayAssistEx;
import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.http.HttpMethod;
import com.dorvonia.suishenshang.pojo.Address;
import com.dorvonia.suishenshang.pojo.Goods;
import com.dorvonia.suishenshang.pojo.Order;
import com.dorvonia.suishenshang.pojo.User;
import com.dorvonia.suishenshang.util.FileUtil;
import com.dorvonia.suishenshang.util.PublicUtil;
import com.dorvonia.suishenshang.util.SharedPreferUtils;

import net.tsz.afinal.FinalBitmap;

/**
 * 我的订单详情
 * 
 */
public class OrderDetailActivity extends Activity {

	TextView tv_title;
	LinearLayout ll_products;
	TextView tv_address;
	TextView tv_addressee;
	TextView tv_phone;

	TextView tv_time;
	TextView tv_order_num;
	TextView tv_status;

	Order order;
	Button btn_pay;
	String[] orderStatus;
	/**
	 * Holds the pay confirmation dialog so that its cancel button and onStop can dismiss it.
	 */
	AlertDialog dialog;

	/**
	 * Stored points minus totalJifen, recomputed on each pay click; a negative value is a
	 * shortfall, e.g. 30 stored and 50 needed gives -20.
	 */
	float qsjifen;// 结算积分
	/**
	 * Summed in initViews, one addition per goods line.
	 */
	float totalJifen;// 要减去的总积分
	/**
	 * Also summed once per goods line: the price is added without multiplying by getGoodsCount, so
	 * lines priced 5 and 8 give 13 whatever their counts.
	 */
	float totalm;// 要减去的总金额
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);

		findViews();
		prepareData();
		initViews();

	}

	private void findViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		ll_products = (LinearLayout) findViewById(R.id.ll_products);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_addressee = (TextView) findViewById(R.id.tv_addressee);
		tv_phone = (TextView) findViewById(R.id.tv_phone);

		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_order_num = (TextView) findViewById(R.id.tv_order_num);
		tv_status = (TextView) findViewById(R.id.tv_status);
		btn_pay = (Button) findViewById(R.id.btn_right);
	}

	private void prepareData() {
		Intent intent = getIntent();
		order = (Order) intent.getSerializableExtra("order");
		// Indexed with status minus 1 in initViews, so status 1 shows the first entry.
		orderStatus = getResources().getStringArray(R.array.order_status);
	}

	private void initViews() {
		tv_title.setText(R.string.order_detail);
		findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
		findViewById(R.id.ib_right).setVisibility(View.INVISIBLE);

		int count = order.getContent().size();
		String sdcardPath = FileUtil.getSDPath();
		FinalBitmap fb = FinalBitmap.create(OrderDetailActivity.this);
		// A disk cache path is configured only when FileUtil.getSDPath returns non-null; otherwise
		// FinalBitmap keeps its default.
		if (sdcardPath != null)
			fb.configDiskCachePath(sdcardPath + getResources().getString(R.string.cacheImage_path) + "/goods/");
		fb.configLoadingImage(R.drawable.icon_load_default);
		LayoutInflater inflater = LayoutInflater.from(this);

		for (int i = 0; i < count; i++) {
			Goods goods = order.getContent().get(i);

			LinearLayout ll_child = (LinearLayout) inflater.inflate(R.layout.product_item, null);
			// The divider is hidden only on the first row, so rows are separated without a line
			// above the first one.
			ll_child.findViewById(R.id.view).setVisibility(i == 0 ? View.GONE : View.VISIBLE);
			ImageView iv_icon = (ImageView) ll_child.findViewById(R.id.item_icon);// 图标
			TextView tv_name = (TextView) ll_child.findViewById(R.id.tv_name);
			TextView tv_standard = (TextView) ll_child.findViewById(R.id.tv_standard);
			TextView tv_count = (TextView) ll_child.findViewById(R.id.tv_count);
			TextView tv_money = (TextView) ll_child.findViewById(R.id.tv_money);

			float price = goods.getPrice();
			String money = "";

			tv_name.setText(goods.getName());
			// Goods with a points cost show "points + price in yuan"; goods without one show the
			// price alone after ￥.
			if (goods.getIntegral() != 0) {
				money = "积分" + goods.getIntegral() + "+" + price + "元";
			} else {
				money = "￥" + price;
			}

			if (goods.getStandard() != null)
				tv_standard.setText(goods.getStandard().replace(";", "  "));
			tv_money.setText(money);
			tv_count.setText(goods.getGoodsCount() + "");
			String image = goods.getImage();
			if (image != null)
				fb.display(iv_icon, image);
			ll_products.addView(ll_child);

			totalJifen += goods.getIntegral();
			// 需要支付的总金额
			totalm = totalm + price;
		}
		findViewById(R.id.cb_select).setVisibility(View.INVISIBLE);
		Address address = order.getDeliveryAddress();
		tv_address.setText(address.getAddress());
		tv_addressee.setText(address.getAddressee());
		tv_phone.setText("电话：" + address.getPhone());
		tv_order_num.setText(order.getNumber() + "");
		tv_time.setText(order.getTime());
		// The status must be between 1 and the array length, or this lookup throws.
		tv_status.setText(orderStatus[order.getStatus() - 1]);

		// 未支付
		if (order.getStatus() == 1) {
			// The pay button is set up only for status 1; for any other status the layout's
			// default state is kept.
			btn_pay.setText("付  款");
			btn_pay.setVisibility(View.VISIBLE);
			btn_pay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Recomputed on every click, so a stored balance that changed since the screen
					// opened is used.
					qsjifen = SharedPreferUtils.getLoadUserIntegal(OrderDetailActivity.this)
							- totalJifen;
					AlertDialog.Builder ab = new AlertDialog.Builder(OrderDetailActivity.this);
					// For a shortfall, the message shows its absolute value, e.g. -20.0 is shown
					// as 20.0; otherwise it shows the points and money about to be spent.
					ab.setMessage(qsjifen < 0 ? ("您目前积分还少" + -(1 * qsjifen) + "分，需要购买积分才能完成交易")
							: ("您确认扣除" + totalJifen + "积分和使用￥" + totalm + "兑换此优惠券"));
					// The positive slot carries the cancel label and the negative slot the confirm
					// label; only the negative button proceeds.
					ab.setPositiveButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							OrderDetailActivity.this.dialog.dismiss();
						}
					});
					ab.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int arg1) {
							if (qsjifen < 0) {// 调用银联刷卡充值,充值金额
								pd = new ProgressDialog(OrderDetailActivity.this);
								pd.setMessage("处理中，请稍后...");
								pd.show();
								// Marks a recharge, so getOrderStatus sends type "3" and, on
								// success, adds points instead of subtracting them.
								zhifuType = 0;// 表示是充值
								new AsyncTask<Void, Void, String[]>() {
									protected String[] doInBackground(Void... params) {
										orderNo = null;
										HttpMethod hm = new HttpMethod(OrderDetailActivity.this);
										// The recharge amount is the shortfall rounded up, e.g.
										// qsjifen -20.4 gives Math.ceil(20.4) = 21.0, sent as
										// "21.0".
										return hm.recharge(
												SharedPreferUtils
														.getLoadUserId(OrderDetailActivity.this),
												Math.ceil(-qsjifen) + "");
									};

									protected void onPostExecute(String[] result) {
										super.onPostExecute(result);
										pd.dismiss();
										if (result != null) {
											// result[0] is the payment string handed to the
											// plugin; result[1] is the order number that
											// getOrderStatus later queries.
											if (result[0].trim().length() > 0) {
												orderNo = result[1];
												String serverMode = "00";
												// A return of -1 leads to a toast and an attempt to
												// install the plugin with installUPPayPlugin.
												if (UPPayAssistEx.startPay(
														OrderDetailActivity.this, null, null,
														result[0].trim(),
														serverMode) == -1) {
													Toast.makeText(
															getApplicationContext(),
															"安全控件安装中,该步骤不会耗费您的流量",
															Toast.LENGTH_LONG).show();
													if (!UPPayAssistEx
															.installUPPayPlugin(OrderDetailActivity.this)) {
														Toast.makeText(
																getApplicationContext(),
																"安装失败，请重试",
																Toast.LENGTH_SHORT).show();
													}
												}
											} else
												Toast.makeText(getApplicationContext(),
														"参数错误，请重试", Toast.LENGTH_SHORT).show();
										}
									};
								}.execute();
							} else {
								// There is no shortfall, so the order is paid from points plus
								// money.
								duiHuan();
							}
						}
					});
					// Keeps the shown dialog, because the cancel handler and onStop dismiss it
					// through this field.
					dialog = ab.show();
				}
			});

		}

	}

	/**
	 * Cleared at the start of each background request and set from result[1]; onActivityResult
	 * reads it when the plugin reports success.
	 */
	String orderNo = null;

	private void duiHuan() {
		// Marks an order payment, so getOrderStatus sends type "1" and subtracts totalJifen on
		// success.
		zhifuType = 1;// 兑换
		PublicUtil.init();
		AsyncTask<Void, Void, String[]> asyncTask = new AsyncTask<Void, Void, String[]>() {

			@Override
			protected String[] doInBackground(Void... params) {
				orderNo = null;
				HttpMethod hm = new HttpMethod(OrderDetailActivity.this);
				return hm.orderOld(SharedPreferUtils.getLoadUserId(OrderDetailActivity.this),
						order.getNumber());
			}

			@Override
			protected void onPostExecute(String[] result) {
				super.onPostExecute(result);
				if (result != null) {
					// Needs a non-empty order number in result[1]. result[0] is then either
					// HttpMethod.ERROR or the payment string.
					if (result[0] != null && result[1].trim().length() > 0) {
						orderNo = result[1];
						if (orderNo.trim().length() == 0) {
							Toast.makeText(getApplicationContext(), "请求出错", Toast.LENGTH_SHORT)
									.show();
						}
						if (result[0].equals(HttpMethod.ERROR)) {
							Toast.makeText(getApplicationContext(), "请确定您的地址信息格式是否正确",
									Toast.LENGTH_SHORT).show();
						} else {
							// When no money is due, the plugin is skipped and the order status is
							// queried directly.
							if (totalm == 0)
								getOrderStatus(orderNo);
							else {
								String serverMode = "00";
								if (UPPayAssistEx.startPay(OrderDetailActivity.this, null, null,
										result[0].trim(), serverMode) == -1) {
									Toast.makeText(getApplicationContext(), "安全控件安装中,该步骤不会耗费您的流量",
											Toast.LENGTH_LONG).show();
									if (!UPPayAssistEx.installUPPayPlugin(OrderDetailActivity.this))
										Toast.makeText(getApplicationContext(), "安装失败，请重试",
												Toast.LENGTH_SHORT).show();
								}
							}
						}
					} else
						Toast.makeText(getApplicationContext(), "参数错误，请重试", Toast.LENGTH_SHORT)
								.show();
				}
			}

		};
		asyncTask.execute();
	}

	/**
	 * Read by getOrderStatus: 0 sends type "3" and 1 sends "1".
	 */
	int zhifuType;// 1表示有订单，0表示充值

	@Override
	protected void onStop() {
		super.onStop();
		// Both dialogs are closed when the activity stops, so neither stays attached to a window
		// that is no longer visible.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}

	/*
	 * 银联支付控件以回调的方式返回银联支付结果,调用方需要在onActivityResult中处理该回调.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The plugin result is read from the "pay_result" extra. success, fail and cancel are
		// matched case-insensitively; any other value, or a null Intent, is ignored.
		if (data != null) {
			// bundle值的定义，必须用pay_result作为key值
			String str = data.getExtras().getString("pay_result");
			if (str != null) {
				if (str.equalsIgnoreCase("success")) {
					getOrderStatus(orderNo);
				} else if (str.equalsIgnoreCase("fail")) {
					showResultDialog(" 支付失败，请重试 ");
				} else if (str.equalsIgnoreCase("cancel")) {
					showResultDialog(" 你已取消了本次订单的支付 ");
				}
			}
		}
	}

	/**
	 * 显示支付结果
	 */
	private void showResultDialog(String msg) {
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Handles the server status: 3 starts another identical query at once, 1 and 4 report failure,
	 * and 2 reports success and updates the user's points.
	 */
	private void getOrderStatus(final String orderNo) {
		PublicUtil.init();
		new AsyncTask<Void, Void, Integer>() {
			protected Integer doInBackground(Void... arg0) {
				HttpMethod hm = new HttpMethod(OrderDetailActivity.this);
				// The type string follows zhifuType: "3" for a recharge, "1" for an order.
				return hm.getOrderStatus(
						orderNo,
						zhifuType == 0 ? "3" : (zhifuType == 1 ? "1" : "")
						);
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);
				if (result != null) {
					if (result == 3) {
						getOrderStatus(orderNo);
					} else if (result == 1) {
						showResultDialog("支付失败，请重试");
					} else if (result == 4) {
						showResultDialog("支付失败，请重试");
					} else if (result == 2) {
						showResultDialog("支付成功");
						User user = JisiApp.getApp().getUser_2();
						// A null user or a non-numeric integral string throws here. The exception
						// is swallowed, leaving the local points unchanged and the screen open.
						try {
							if (zhifuType == 0) {
								// A successful recharge adds the rounded-up shortfall, e.g. a
								// stored "30" plus 21.0 becomes "51.0".
								user.setIntegral((Float.parseFloat(user.getIntegral()) + Math
										.ceil(-qsjifen)) + "");
								JisiApp.getApp().setUserIntegral(user.getIntegral());
							} else {
								PublicUtil.init();
								Toast.makeText(getApplicationContext(), "购买成功", Toast.LENGTH_SHORT)
										.show();
								// A successful purchase subtracts the order's points, then returns
								// RESULT_OK and closes the screen.
								user.setIntegral((Float.parseFloat(user.getIntegral()) - totalJifen)
										+ "");
								JisiApp.getApp().setUserIntegral(user.getIntegral());
								setResult(RESULT_OK);
								finish();
							}
						} catch (Exception e) {

						}
					}
				}
			}
		}.execute();
	}

}
