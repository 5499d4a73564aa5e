/*
 * Shows a confirm-order screen for the goods passed in the "goods" intent extra and totals their
 * money and points prices. It lets the user pick a delivery address and apply per-seller coupons,
 * then places the order. onCreate runs findViews, then preparedDatas (totals, buy button, adapter,
 * address load), then preparedViews. On buy, if the stored points cover totalJifen, duiHuan places
 * the order with zhifuType 1; otherwise the shortfall is recharged with zhifuType 0. Either path
 * may start a UPPayAssistEx payment, whose result returns through onActivityResult and is
 * confirmed by getOrderStatus.
 */
package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.unionpay.UPPayAssistEx;
import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.adapter.SureToBuyAdapter;
import com.dorvonia.suishenshang.http.ApacheHttpClient;
import com.dorvonia.suishenshang.http.HttpMethod;
import com.dorvonia.suishenshang.pojo.Address;
import com.dorvonia.suishenshang.pojo.GoodsType;
import com.dorvonia.suishenshang.pojo.Preferential;
import com.dorvonia.suishenshang.pojo.User;
import com.dorvonia.suishenshang.util.Arith;
import com.dorvonia.suishenshang.util.PublicUtil;
import com.dorvonia.suishenshang.util.SharedPreferUtils;
import com.dorvonia.suishenshang.util.VipUtils;

import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SureToBuyActivity extends Activity {

	/**
	 * Created in preparedDatas, which onCreate runs before preparedViews, so it is already
	 * non-null when preparedViews attaches it to the list.
	 */
	SureToBuyAdapter adapter;

	// 底部信息
	View footView;

	// 底部总体信息
	TextView txt_user_yuer, txt_goumaijia, txt_returnjifen;
	// 立即购买按钮
	View btn_buyNow;

	ListView orderlist;

	// 地址输入和显示区域
	View ll_select_address, lay_toaddaddress;
	// --- lay_toaddaddress, 显示提示信息
	TextView txt_waitinfo;
	Button btn_addaddress;

	// --- ll_select_address
	TextView txt_name, txt_tel, txt_address;

	// --- 底部控制器
	TextView txt_total, txt_jifenyue;

	// 订单地址
	Address orderAddr;

	// 订单数据
	ArrayList<GoodsType> goods;

	/**
	 * Supplies each item's money and points unit price, used both for the on-screen totals in
	 * jisuanZz and for the per-item prices sent in duiHuan.
	 */
	VipUtils vipUtils;

	/**
	 * Shown only while the points recharge request runs; dialog, pdialog and pd are all dismissed
	 * in onStop.
	 */
	ProgressDialog pd;

	// 弹出的对话框
	AlertDialog dialog;
	ProgressDialog pdialog;

	/**
	 * Progress view made visible while duiHuan places the order and hidden again in its
	 * onPostExecute.
	 */
	View pro_ing;

	/**
	 * Stored points minus totalJifen, taken when the buy button is tapped. Negative means a
	 * shortfall: with 30 stored and 50 needed it is -20, so 20 points are recharged, and after a
	 * confirmed payment the user's points become 30 - (-20) = 50.
	 */
	float qsjifen;

	// 订单号
	String orderNo = null;

	// 是用积分支付还是现金支付, 0:积分 1：现金
	int zhifuType;

	/**
	 * findViews must run before preparedDatas because jisuanZz writes into the footer text views
	 * it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sure_to_buy);

		findViews();
		preparedDatas();
		preparedViews();
	}

	private void findViews() {
		// The footer is inflated without a parent, so its text views must be found through
		// footView rather than the activity.
		footView = LayoutInflater.from(SureToBuyActivity.this).inflate(R.layout.suretobuy_item_foot, null);

		txt_user_yuer = (TextView) footView.findViewById(R.id.txt_user_yuer);
		txt_goumaijia = ((TextView) footView.findViewById(R.id.txt_goumaijia));
		txt_returnjifen = ((TextView) footView.findViewById(R.id.txt_returnjifen));

		btn_buyNow = findViewById(R.id.btn_buyNow);

		orderlist = (ListView) findViewById(R.id.orderlist);

		ll_select_address = findViewById(R.id.ll_select_address);
		lay_toaddaddress = findViewById(R.id.lay_toaddaddress);

		txt_waitinfo = (TextView) findViewById(R.id.txt_waitinfo);

		btn_addaddress = (Button) findViewById(R.id.btn_addaddress);

		txt_total = (TextView) findViewById(R.id.txt_total);
		txt_jifenyue = (TextView) findViewById(R.id.txt_jifenyue);

		txt_name = (TextView) findViewById(R.id.txt_name);
		txt_tel = (TextView) findViewById(R.id.txt_tel);
		txt_address = (TextView) findViewById(R.id.txt_address);

		pro_ing = findViewById(R.id.pro_ing);
	}

	private void preparedViews() {

		findViewById(R.id.btn_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.text_head_title)).setText(R.string.sure_order);

		orderlist.addFooterView(footView);
		orderlist.setAdapter(adapter);

		// Request code 2 opens the address picker; onActivityResult tells this result apart by the
		// missing "pay_result" extra, not by the request code.
		ll_select_address.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(SureToBuyActivity.this, SelectAddressListActivity.class);
				startActivityForResult(intent, 2);
			}
		});
	}

	/**
	 * Loads the user's saved addresses off the main thread, hiding the button while the request
	 * runs. A null result turns the button into a retry that calls this method again. A non-empty
	 * list fills the address panel and sets orderAddr. An empty list makes the button open
	 * NewAddressActivity with request code 1.
	 */
	private void addAddress() {
		btn_addaddress.setVisibility(View.GONE);

		txt_waitinfo.setText("加载历史地址中...");

		new AsyncTask<Void, Void, ArrayList<Address>>() {

			@Override
			protected ArrayList<Address> doInBackground(Void... arg0) {
				HttpMethod hm = new HttpMethod(SureToBuyActivity.this);
				return hm.getAddress();
			}

			@Override
			protected void onPostExecute(ArrayList<Address> result) {

				if (result == null) {
					btn_addaddress.setVisibility(View.VISIBLE);
					txt_waitinfo.setText("加载失败!");
					btn_addaddress.setText("重试");
					btn_addaddress.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							addAddress();
						}
					});
				} else {

					// Picks the first address whose status is 1, else the first entry: statuses
					// [0,1,0] give index 1, while [0,0] give index 0.
					int selectedItemIndex = -1;

					if (!result.isEmpty()) {
						// 设置默认地址
						for (int i = 0; i < result.size(); i++) {
							Address address = result.get(i);
							if (address.getStatus() == 1) {
								selectedItemIndex = i;
								break;
							}
						}

						lay_toaddaddress.setVisibility(View.GONE);
						ll_select_address.setVisibility(View.VISIBLE);
						if (selectedItemIndex == -1)
							selectedItemIndex = 0;
						txt_name.setText(result.get(selectedItemIndex).getAddressee());
						// Shows "无" when the phone is null or only whitespace.
						txt_tel.setText("电话:"
								+ (result.get(selectedItemIndex).getPhone() != null && result
								.get(selectedItemIndex).getPhone().trim().length() != 0 ? result
								.get(selectedItemIndex).getPhone() : "无"));
						txt_address.setText(result.get(selectedItemIndex).getAddress());

						// default setting
						orderAddr = result.get(selectedItemIndex);

					} else {

						btn_addaddress.setVisibility(View.VISIBLE);
						txt_waitinfo.setText("未发现任何历史地址信息，请添加!");

						btn_addaddress.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(SureToBuyActivity.this,
										NewAddressActivity.class);
								startActivityForResult(intent, 1);
							}
						});
					}
				}
			}
		}.execute();
	}

	/**
	 * Handles both payment and address results. A non-null "pay_result" extra means the payment
	 * screen returned: "success" is checked against the server, while "fail" and "cancel" only
	 * show a message. Without that extra the result is taken as a picked address, applied only on
	 * RESULT_OK with a non-null addressee.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (data != null) {

			String str = data.getExtras().getString("pay_result");
			if (str != null) {
				if (str.equalsIgnoreCase("success")) {
					// 去商户后台查询一下再决定成功失败
					getOrderStatus(orderNo);

				} else if (str.equalsIgnoreCase("fail")) {
					showResultDialog(" 支付失败，请重试 ");
				} else if (str.equalsIgnoreCase("cancel")) {
					showResultDialog(" 你已取消了本次订单的支付 ");
				}
			} else {

				// 如无值，则是调用选择地址activity返回的结果
				if (resultCode == Activity.RESULT_OK) {
					Address Addr = (Address) data.getSerializableExtra("address");
					if (Addr != null && Addr.getAddressee() != null) {

						// default setting
						orderAddr = Addr;

						lay_toaddaddress.setVisibility(View.GONE);
						ll_select_address.setVisibility(View.VISIBLE);
						txt_name.setText(orderAddr.getAddressee());
						txt_tel.setText("电话:" + orderAddr.getPhone());
						txt_address.setText(orderAddr.getAddress());
					}
				}
			}
		}
	}

	/**
	 * Despite the name, shows a short Toast rather than a dialog.
	 */
	private void showResultDialog(String s) {
		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Asks the server for the order's status, passing a type code derived from zhifuType. Status 3
	 * repeats the query, 1 (unpaid) opens MyOrderActivity, 4 reports failure, and 2 is success. A
	 * null result does nothing.
	 */
	private void getOrderStatus(final String orderNo) {
		PublicUtil.init();

		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... arg0) {
				HttpMethod hm = new HttpMethod(SureToBuyActivity.this);
				return hm.getOrderStatus(
						orderNo,
						zhifuType == 0 ? "3" : (zhifuType == 1 ? "1"
								: ""));
			}

			@Override
			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);

				if (result != null) {
					if (result == 3) {
						// Starts a fresh task right away, so the query keeps repeating with no
						// delay for as long as the server answers 3.
						getOrderStatus(orderNo);
					} else if (result == 1) {
						showResultDialog("该订单为未付款订单，请及时付款");
						Intent intent = new Intent(SureToBuyActivity.this, MyOrderActivity.class);
						startActivity(intent);
					} else if (result == 4) {
						showResultDialog("支付失败，请重试");
					} else if (result == 2) {

						showResultDialog("支付成功");

						User user = JisiApp.getApp().getUser_2();

						try {

							// Points-recharge path: subtracting the negative qsjifen adds the
							// recharged shortfall back to the user's points, and the new value is
							// stored in the app and shown.
							if (zhifuType == 0) {
								user.setIntegral(Arith.sub(
										Float.parseFloat(user.getIntegral()), qsjifen)
										+ "");
								JisiApp.getApp().setUserIntegral(user.getIntegral());
								txt_jifenyue.setText(user.getIntegral());
							} else {

								PublicUtil.init();

								// When opened from the cart, a background thread requests
								// deleteCart for the bought product ids and then resets the stored
								// cart count to 0 whether or not the request succeeded.
								if (getIntent().getStringExtra("from") != null
										&& getIntent().getStringExtra("from").equals("cart")) {
									new Thread(new Runnable() {

										@Override
										public void run() {
											try {
												URL url = new URL(ApacheHttpClient.webRoot
														+ "deleteCart?userId="
														+ SharedPreferUtils.getLoadUserId(
																SureToBuyActivity.this).trim()
														+ "&productId="
														+ getIntent().getStringExtra("ids")
																.trim());
												url.getContent();
											} catch (Exception e) {
												e.printStackTrace();
											}
											SharedPreferUtils.putCartNum(
													SureToBuyActivity.this, 0);
										}
									}).start();
								}

								// Closes the earlier screens of the purchase flow through their
								// static references, skipping any that are already finishing, so
								// returning from MyOrderActivity does not land on them.
								if (CartActivity.cartActivity != null
										&& !CartActivity.cartActivity.isFinishing())
									CartActivity.cartActivity.finish();
								if (GoodsDetailActivity.context != null
										&& !GoodsDetailActivity.context.isFinishing())
									GoodsDetailActivity.context.finish();
								if (SureOrderActivity.context != null
										&& !SureOrderActivity.context.isFinishing())
									SureOrderActivity.context.finish();
								if (SureToAddToCartActivity.context != null
										&& !SureToAddToCartActivity.context.isFinishing())
									SureToAddToCartActivity.context.finish();

								finish();
								Toast.makeText(getApplicationContext(), "购买成功",
										Toast.LENGTH_SHORT).show();

								Intent intent = new Intent(SureToBuyActivity.this,
										MyOrderActivity.class);
								intent.putExtra("status", "2");
								startActivity(intent);

								// Deducts the order's points from the user: with 120 points and
								// totalJifen 50 the stored value becomes 70.
								user.setIntegral(Arith.sub(
										Float.parseFloat(user.getIntegral()), totalJifen)
										+ "");
								JisiApp.getApp().setUserIntegral(user.getIntegral());
							}
						} catch (Exception e) {
						}
					}
				}
			}
		}.execute();
	}

	/**
	 * totalJifen, returnIn and totalm are reset and rebuilt by jisuanZz whenever the goods or
	 * their coupons change.
	 */
	float totalJifen = 0f;// 总的积分

	float returnIn = 0f;// 返回消费所得的积分

	float totalm = 0f; // 总的金额

	/**
	 * 计算积分
	 */
	private void jisuanZz() {
		// 计算总积分和返回积分
		totalJifen = 0f;
		// For each item, points are unit points times count minus coupon points, and money
		// likewise. Coupon amounts count only when a coupon id is selected. Example: unit money
		// 10, count 3, coupon money 5 gives 25.
		returnIn = 0f;
		totalm = 0f;

		for (GoodsType goodsType : goods) {
			float m = 0f;
			float i = 0f;
			if (goodsType.getSeletedPreId() != null) {
				m = goodsType.getPlusMoney();
				i = goodsType.getPlusIntegral();
			}
			totalJifen += Arith.sub(Arith.mul(vipUtils.getIntergal(goodsType),
					goodsType.getCartCount()), i);
			returnIn += Arith.mul(goodsType.getReturnIntegral(), goodsType.getCartCount());
			totalm += Arith.sub(Arith.mul(vipUtils.getMoney(goodsType),
					goodsType.getCartCount()), m);
		}

		// Clamping happens after summing, so one item's negative figure can reduce another's
		// before the total is floored at 0.
		totalJifen = totalJifen < 0f ? 0f : totalJifen;
		totalm = totalm < 0f ? 0f : totalm;

		// ---底部控制器

		txt_total.setText(pkey(totalm, totalJifen)); // 总计金额或积分

		DecimalFormat df = new DecimalFormat("#.##");

		// Compares stored points with the points needed. With 30 stored and 50 needed, s is -20,
		// and the footer offers ￥20 for the missing 20 points; otherwise it shows the remaining
		// points with up to two decimals.
		float s = Arith.sub(SharedPreferUtils.getLoadUserIntegal(this), totalJifen);

		// 积分少于需要支付的积分
		if (s < 0f) {
			txt_user_yuer.setText("您目前积分余额只有" + SharedPreferUtils.getLoadUserIntegal(this)
					+ "分,");
			txt_goumaijia.setText("是否愿意花  ￥" + (-1 * s) + " 购买" + (-1 * s) + "积分!");
		} else {
			txt_user_yuer.setText("您目前积分余额" + SharedPreferUtils.getLoadUserIntegal(this) + "分,");
			txt_goumaijia.setText("购买后剩余积分" + df.format(s) + "积分!");
		}
	}

	private void preparedDatas() {

		vipUtils = new VipUtils(this);
		goods = (ArrayList<GoodsType>) getIntent().getSerializableExtra("goods");
		if (goods != null) {
			// datas holds the same GoodsType objects as goods, so coupon changes made through the
			// adapter on datas are seen when jisuanZz iterates goods.
			datas.clear();
			datas.addAll(goods);
		}

		jisuanZz();

		// Set once here; returnIn depends only on return points and counts, which coupon changes
		// do not touch.
		txt_returnjifen.setText("订单支付成功后，可获得" + returnIn + "积分");

		btn_buyNow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Requires an address with non-null text and a non-negative id before anything
				// else is checked.
				if (orderAddr == null || orderAddr.getAddress() == null || orderAddr.getId() < 0) {
					Toast.makeText(getApplicationContext(), "请选择有效的订单地址", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (datas.isEmpty()) {
						Toast.makeText(getApplicationContext(), "您的商品订单信息有误", Toast.LENGTH_SHORT)
								.show();
					} else {

						// 确认剩余积分
						qsjifen = Arith.sub(SharedPreferUtils.getLoadUserIntegal(SureToBuyActivity.this), totalJifen);

						AlertDialog.Builder ab = new AlertDialog.Builder(SureToBuyActivity.this);
						ab.setMessage(qsjifen < 0f ? "您目前积分还少" + -1f * qsjifen
								+ "分，需要购买积分才能完成交易" : "您确认扣除" + totalJifen + "积分和使用￥"
								+ totalm + "兑换此优惠券");
						// The positive button only dismisses; the negative button carries on with
						// payment.
						ab.setPositiveButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

								dialog.dismiss();
							}
						});
						ab.setNegativeButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface arg0, int arg1) {

								// A shortfall goes through a points recharge for -qsjifen followed
								// by payment; otherwise duiHuan places the order directly.
								if (qsjifen < 0f) {

									pd = new ProgressDialog(SureToBuyActivity.this);
									pd.setMessage("处理中，请稍后...");
									pd.show();

									zhifuType = 0;

									new AsyncTask<Void, Void, String[]>() {

										@Override
										protected String[] doInBackground(Void... arg0) {
											orderNo = null;
											HttpMethod hm = new HttpMethod(SureToBuyActivity.this);
											// The returned array holds the payment transaction
											// number in [0], handed to startPay, and the order
											// number in [1].
											return hm.recharge(
													SharedPreferUtils.getLoadUserId(SureToBuyActivity.this),
													-qsjifen + "");
										}

										protected void onPostExecute(String[] result) {
											super.onPostExecute(result);
											pd.dismiss();

											if (result != null) {
												if (result[0].trim().length() > 0) {

													orderNo = result[1];

													String serverMode = "00"; // 00表示生成环境，01测试环境
													// A return of -1 from startPay leads to installing
													// the payment plugin, with a failure Toast if that
													// install call returns false.
													if (UPPayAssistEx.startPay(
															SureToBuyActivity.this, null, null,
															result[0].trim(), serverMode) == -1) {
														Toast.makeText(
																getApplicationContext(),
																"安全控件安装中,该步骤不会耗费您的流量",
																Toast.LENGTH_LONG).show();
														if (!UPPayAssistEx
																.installUPPayPlugin(SureToBuyActivity.this)) {
															Toast.makeText(
																	getApplicationContext(),
																	"安装失败，请重试", Toast.LENGTH_SHORT).show();
														}
													}
												} else {
													Toast.makeText(getApplicationContext(),
															"参数错误，请重试", Toast.LENGTH_SHORT).show();
												}
											}
										};
									}.execute();
								} else
									duiHuan();
							}
						});

						dialog = ab.show();

					}
				}
			}
		});

		txt_jifenyue.setText("" + SharedPreferUtils.getLoadUserIntegal(SureToBuyActivity.this));

		adapter = new SureToBuyAdapter(SureToBuyActivity.this, datas);
		orderlist.setAdapter(adapter);

		// Tapping an item's coupon text toggles its coupon: a selected coupon is released and the
		// totals recomputed, otherwise showYHQ offers one.
		adapter.setOnAdapterClick(new SureToBuyAdapter.OnAdapterClick() {

			@Override
			public void onClick(final SureToBuyAdapter adapter, final TextView tv,
					final TextView showPre, final GoodsType goods) {

				if (goods.getSeletedPreId() != null) {
					tv.setTextColor(getResources().getColor(R.color.blue_1155CC));
					// Clears the taken marker on the matching cached coupon, found by record id,
					// so showYHQ will offer it again for this seller.
					List<Preferential> pList = keyMaps.get(goods.getSellerId());
					for (Preferential preferential : pList) {
						if ((preferential.getRecordId() + "").equals(goods.getSeletedPreId())) {
							preferential.setSeletedPreId(null);
							break;
						}
					}
					goods.setSeletedPreId(null);
					goods.setPlusMoney(0f);
					goods.setPlusIntegral(0f);
					tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
					tv.setText("使用优惠券");
					showPre.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
					Toast.makeText(getApplicationContext(), "取消成功", Toast.LENGTH_SHORT).show();

					jisuanZz();
				} else {
					showYHQ(adapter, tv, showPre, goods);
				}
			}
		});

		addAddress();
	}

	/**
	 * Places the order from the current datas and totals. Each item is sent as JSON with its price
	 * and points after its coupon, its count, image and standard, and its coupon id, or "0" when
	 * none is selected. The order also carries totalm, totalJifen and the address id.
	 */
	private void duiHuan() {

		zhifuType = 1;
		pro_ing.setVisibility(View.VISIBLE);

		PublicUtil.init();
		new AsyncTask<Void, Void, String[]>() {

			@Override
			protected String[] doInBackground(Void... params) {

				orderNo = null;
				HttpMethod hm = new HttpMethod(SureToBuyActivity.this);

				JSONArray array = new JSONArray();
				for (GoodsType goods : datas) {

					JSONObject obj = new JSONObject();
					try {
						obj.put("id", goods.getId());
						obj.put("name", goods.getName());
						obj.put(
								"price",
								Arith.sub(Arith
										.mul(vipUtils.getMoney(goods), goods.getCartCount()),
										goods.getPlusMoney()) + "");
						obj.put(
								"integral",
								Arith.sub(Arith.mul(vipUtils.getIntergal(goods),
										goods.getCartCount()), goods.getPlusIntegral())
										+ "");
						// Cart purchases send the cart's standard; direct purchases send the
						// standard picked on the goods screen.
						obj.put("standard",
								getIntent().getStringExtra("from") != null
										&& getIntent().getStringExtra("from").equals("cart") ? goods
										.getCartStandard() : goods.getSelectStandard());
						obj.put("goodsCount", goods.getCartCount());
						obj.put("image", goods.getImage1());
						obj.put("myPreferential",
								goods.getSeletedPreId() == null ? "0" : goods.getSeletedPreId());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					array.put(obj);
				}

				String[] strings = hm.order(SharedPreferUtils.getLoadUserId(SureToBuyActivity.this),
						array.toString(), totalm, totalJifen, orderAddr.getId() + "");

				return strings;
			}

			protected void onPostExecute(String[] result) {
				super.onPostExecute(result);

				pro_ing.setVisibility(View.GONE);

				if (result != null) {
					// Carries on only when an order number came back in result[1].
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

							// With nothing to pay in money, the order status is queried at once
							// instead of opening payment.
							if (totalm == 0) {

								getOrderStatus(orderNo);
							} else {
								String serverMode = "00"; // 00表示生成环境，01测试环境
								if (UPPayAssistEx.startPay(SureToBuyActivity.this, null, null,
										result[0].trim(), serverMode) == -1) {
									Toast.makeText(getApplicationContext(), "安全控件安装中,该步骤不会耗费您的流量",
											Toast.LENGTH_LONG).show();
									if (!UPPayAssistEx
											.installUPPayPlugin(SureToBuyActivity.this)) {
										Toast.makeText(getApplicationContext(), "安装失败，请重试", 0)
												.show();
									}
								}
							}
						}
					} else {
						Toast.makeText(getApplicationContext(), "参数错误，请重试", Toast.LENGTH_SHORT)
								.show();
					}
				}
			};
		}.execute();
	}

	/**
	 * Formats the total for the bottom bar. (0, 0) gives "免费", (12.5, 30) gives "￥12.5+30.0积分",
	 * and (0, 30) gives "30.0积分". Float concatenation always adds the ".0".
	 */
	private String pkey(float money, float intergral) {

		return money == 0f && intergral == 0f ? "免费" : money > 0f && intergral > 0f ? "￥" + money
				+ "+" + intergral + "积分" : (money > 0f ? "￥" + money : (intergral > 0f ? intergral
				+ "积分" : ""));
	}

	// 储存商家优惠券
	private HashMap<String, List<Preferential>> keyMaps = new HashMap<String, List<Preferential>>();

	/**
	 * Offers a seller's coupons for one item. With a cached list, only coupons without a taken
	 * marker are listed, and index maps each dialog row back to its list position: for [A taken,
	 * B, C], s is [B, C] and index is [1, 2]. Otherwise the list is fetched first.
	 */
	private void showYHQ(final SureToBuyAdapter adapter, final TextView tv,
			final TextView showPre, final GoodsType goods) {

		if (keyMaps.containsKey(goods.getSellerId())) {
			final List<Preferential> plist = keyMaps.get(goods.getSellerId());

			int notSelectedCount = 0;
			for (int i = 0; i < plist.size(); i++) {

				if (plist.get(i).getSeletedPreId() == null)
					notSelectedCount++;
			}

			if (notSelectedCount == 0) {
				Toast.makeText(getApplicationContext(), "没有更多未被选中的优惠券", Toast.LENGTH_SHORT)
						.show();
			} else {
				String[] s = new String[notSelectedCount];
				final int[] index = new int[notSelectedCount];
				int i = 0;
				int in = 0;
				for (Preferential p : plist) {
					if (p.getSeletedPreId() == null) {
						s[i] = p.getName();
						index[i] = in;
						i++;
					}
					in++;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(SureToBuyActivity.this);
				builder.setItems(s, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialogInterface, int which) {

						// Only the marker's nullness is checked elsewhere, so any non-null value
						// marks the coupon as taken for this seller's other items.
						plist.get(index[which]).setSeletedPreId("xxx");
						tv.setTextColor(getResources().getColor(R.color.red_e31310));
						tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
						tv.setText("取消优惠券");

						goods.setSeletedPreId(plist.get(index[which]).getRecordId() + "");

						goods.setPlusIntegral(plist.get(index[which]).getReturnIntegral());
						goods.setPlusMoney(plist.get(index[which]).getReturnMoney());

						showPre.setVisibility(View.VISIBLE);
						showPre.setText("-(￥" + plist.get(index[which]).getReturnMoney() + "+"
								+ plist.get(index[which]).getReturnIntegral() + "积分)");

						jisuanZz();
					}
				});

				dialog = builder.create();
				dialog.show();
			}
		} else {

			pdialog = new ProgressDialog(SureToBuyActivity.this);
			pdialog.setMessage("加载中");
			pdialog.show();

			PublicUtil.init();
			// An empty or null result is not cached, so the next tap fetches the list again.
			new AsyncTask<Void, Void, List<Preferential>>() {

				@Override
				protected List<Preferential> doInBackground(Void... arg0) {
					HttpMethod hm = new HttpMethod(SureToBuyActivity.this);
					return hm.getMySellerPreferential(
							SharedPreferUtils.getLoadUserId(SureToBuyActivity.this),
							goods.getSellerId());
				}

				@Override
				protected void onPostExecute(final List<Preferential> result) {
					super.onPostExecute(result);

					pdialog.dismiss();

					if (result != null) {
						if (result.isEmpty()) {
							Toast.makeText(getApplicationContext(), "没有该商品的优惠券信息",
									Toast.LENGTH_SHORT).show();
						} else {

							// Cached by seller id. This first dialog lists every fetched coupon,
							// without the taken filter used in the cached branch.
							keyMaps.put(goods.getSellerId(), result);

							String[] s = new String[result.size()];
							int i = 0;
							for (Preferential p : result) {
								s[i++] = p.getName();
							}

							AlertDialog.Builder builder = new AlertDialog.Builder(
									SureToBuyActivity.this);
							builder.setItems(s, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialogInterface, int which) {

									result.get(which).setSeletedPreId("xxx");
									tv.setTextColor(getResources().getColor(R.color.red_e31310));
									tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
									tv.setText("取消优惠券");

									goods.setSeletedPreId(result.get(which).getRecordId() + "");

									goods.setPlusIntegral(result.get(which).getReturnIntegral());
									goods.setPlusMoney(result.get(which).getReturnMoney());

									showPre.setVisibility(View.VISIBLE);
									showPre.setText("-(￥" + result.get(which).getReturnMoney() + "+"
											+ result.get(which).getReturnIntegral() + "积分)");

									jisuanZz();
								}
							});

							dialog = builder.create();
							dialog.show();
						}
					}
				}
			}.execute();
		}
	}

	/**
	 * Dismisses any dialog still showing when the screen stops, so none stays attached to it in
	 * the background.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (dialog != null && dialog.isShowing())
			dialog.dismiss();

		if (pdialog != null && pdialog.isShowing())
			pdialog.dismiss();

		if (pd != null && pd.isShowing())
			pd.dismiss();
	}

	/**
	 * Initialized at declaration, so it already exists when preparedDatas fills it and hands it to
	 * the adapter.
	 */
	ArrayList<GoodsType> datas = new ArrayList<GoodsType>();

}
