/*
 * Confirms the exchange of a coupon for points, and sometimes money, and lets the user choose a
 * quantity, bind a member card and pay. The coupon arrives as the "goods" intent extra. The
 * quantity field and the two step buttons keep its cart count and the total text in step through
 * pkey. The buy button compares the user's points with the cost: a shortfall starts a points
 * recharge paid through the UnionPay plugin, and otherwise duiHuan places the exchange order.
 * Payment results arrive in onActivityResult, and getOrderStatus then polls the server, using the
 * shared zhifuType and orderNo fields to choose the order kind and the follow-up step.
 */
package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.unionpay.UPPayAssistEx;
import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.http.HttpMethod;
import com.dorvonia.suishenshang.pojo.Preferential;
import com.dorvonia.suishenshang.pojo.User;
import com.dorvonia.suishenshang.pojo.VipCard;
import com.dorvonia.suishenshang.util.Arith;
import com.dorvonia.suishenshang.util.FileUtil;
import com.dorvonia.suishenshang.util.PublicUtil;
import com.dorvonia.suishenshang.util.SharedPreferUtils;
import com.dorvonia.suishenshang.util.VipUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 确定兑换
 */
public class SureToBuyYouHuiQuanActivity extends Activity implements
		View.OnClickListener {

	TextView goods_title;
	TextView txt_kucun;

	TextView txt_total;
	TextView txt_method;
	Button btn_buyNow;
	View btn_plus_kucun;

	EditText et_goods_num;

	View btn_add_kucun;
	View btn_isHuiyuan;

	ImageView goodsIcon;
	Button btn_right;

	Preferential goods = null;
	HashMap<String, HashSet<String>> selectedStandard = new HashMap<String, HashSet<String>>();

	/**
	 * Points the user would have left after this exchange. A negative value is the shortfall. It
	 * is set when buy is pressed and read later by the recharge request and the status handler.
	 */
	float qsjifen;

	public static Activity context = null;

	VipUtils vip;
	View prog_duihuan;

	/**
	 * 0:购买积分。1:兑换
	 */
	int zhifuType;

	/**
	 * Order number from the last recharge or exchange reply. It is cleared at the start of each
	 * request, so a failed request leaves it null and a later "success" result is reported as a
	 * failure instead of being queried.
	 */
	String orderNo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.suretobuyyouhuiquan);
		// The static field holds the most recent instance of this screen until it is destroyed.
		context = this;
		// findViews must run first, because preparedViews and bindEvents use the view fields it
		// fills.
		findViews();
		preparedViews();
		bindEvents();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The field is cleared only if it still points at this instance, so a newer instance that
		// replaced it keeps its reference.
		if (context == this)
			context = null;
	}

	private void findViews() {

		prog_duihuan = findViewById(R.id.prog_duihuan);
		btn_right = (Button) findViewById(R.id.btn_right);
		goodsIcon = (ImageView) findViewById(R.id.goods_icon);

		goods_title = (TextView) findViewById(R.id.goods_title);
		txt_kucun = (TextView) findViewById(R.id.txt_kucun);
		txt_total = (TextView) findViewById(R.id.txt_total);
		txt_method = (TextView) findViewById(R.id.txt_method);
		btn_buyNow = (Button) findViewById(R.id.btn_buyNow);

		btn_plus_kucun = findViewById(R.id.btn_plus_kucun);
		et_goods_num = (EditText) findViewById(R.id.et_goods_num);
		btn_add_kucun = findViewById(R.id.btn_add_kucun);
		btn_isHuiyuan = findViewById(R.id.btn_isHuiyuan);

	}

	private void bindEvents() {
		findViewById(R.id.btn_buyNow).setOnClickListener(this);
		btn_plus_kucun.setOnClickListener(this);
		btn_add_kucun.setOnClickListener(this);
		btn_isHuiyuan.setOnClickListener(this);

	}

	private void preparedViews() {
		vip = new VipUtils(this);

		from = getIntent().getStringExtra("from");

		et_goods_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty field returns early and leaves the cart count at its last value, so the
				// user can clear the field before typing a new number.
				if (s.toString().trim().length() == 0) {
					return;
				}
				// Text that is not all digits is replaced with "1". A digit string too long for an
				// int, such as "99999999999", fails in parseInt and also resets the count to 1.
				// Typing "0" is accepted and gives a count of 0, which the buy button rejects.
				if (!s.toString().matches("[0-9]+")) {
					et_goods_num.setText("1");
				}
				try {

					goods.setCartCount(Integer.parseInt(s.toString()));
				} catch (NumberFormatException e) {
					goods.setCartCount(1);
					et_goods_num.setText("1");

				}
				txt_total.setText(pkey(goods));
			}
		});

		btn_right.setVisibility(View.GONE);
		btn_right.setBackgroundResource(R.drawable.bg_delete);
		btn_right.setText("");

		((TextView) findViewById(R.id.text_head_title)).setText("确认兑换");
		btn_buyNow.setText("确认兑换");

		View lay_addcart = findViewById(R.id.lay_addcart);
		Drawable d = lay_addcart.getBackground();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lay_addcart
				.getLayoutParams();
		// Scales the row so it keeps the background image's aspect ratio at full screen width. For
		// example, a 100x50 drawable on a 720-pixel-wide screen gives a height of 50*720/100 =
		// 360.
		int itemH = d.getMinimumHeight()
				* this.getWindowManager().getDefaultDisplay().getWidth()
				/ d.getMinimumWidth();
		lp.height = itemH;

		lay_addcart.setLayoutParams(lp);

		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) goodsIcon
				.getLayoutParams();
		// The icon is a square 73/105 of the row height. For example, a row height of 210 gives
		// 146.
		lp1.width = (int) (itemH * 73.0 / 105.0);
		lp1.height = lp1.width;
		goodsIcon.setLayoutParams(lp1);

		// The "goods" extra must be present, because its seller, name and image are read at once.
		// The cart count is set to 1 before the first total is shown.
		goods = (Preferential) getIntent().getSerializableExtra("goods");
		txt_method.setText("如果您是" + goods.getSeller() + "会员，购买可享受优惠价");
		goods.setCartCount(1);
		txt_total.setText(pkey(goods));
		goods_title.setText(goods.getName());
		String sdcardPath = FileUtil.getSDPath();
		FinalBitmap fb = FinalBitmap.create(this);

		// The disk cache path is set only when an SD card path is available. Otherwise FinalBitmap
		// keeps its default cache.
		if (sdcardPath != null) {
			fb.configDiskCachePath(sdcardPath
					+ getResources().getString(R.string.cacheImage_path)
					+ "/goods/");
		}
		fb.configLoadingImage(R.drawable.icon_load_default);

		fb.display(goodsIcon, goods.getImage1());
	}

	PopupWindow popup;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// These cases handle views inside the member card popup. cardEdit, pd_bar and txt_dic are
		// assigned only when the btn_isHuiyuan case builds that popup.
		case R.id.bg_tran:
			popup.dismiss();
			break;

		case R.id.btn_cannel:
			popup.dismiss();
			break;
		case R.id.btn_sure:
			if (cardEdit.getText().toString().trim().length() == 0) {
				txt_dic.setText("请输入会员卡号");
				break;
			}
			txt_dic.setText("");
			pd_bar.setVisibility(View.VISIBLE);

			new AsyncTask<Void, Void, String>() {

				protected String doInBackground(Void... params) {

					HttpMethod hm = new HttpMethod(SureToBuyYouHuiQuanActivity.this);
					// Binds the entered card number to the logged-in user for this coupon's
					// seller. An empty reply string means success, any other string is an error
					// message shown in the popup, and null only hides the progress bar.
					return hm
							.bindingVipCard(
									SharedPreferUtils
											.getLoadUserId(SureToBuyYouHuiQuanActivity.this)
											+ "", goods.getSellerId(), cardEdit
											.getText().toString(), "");
				};

				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					pd_bar.setVisibility(View.GONE);
					if (result != null) {
						if (result.equals("")) {
							Toast.makeText(getApplicationContext(), "绑定成功",
									Toast.LENGTH_SHORT).show();

							User loadUser = ((JisiApp) getApplication())
									.getUser_2();
							if (loadUser != null) {

								// On success, the new card is added to the cached user. The full
								// card list is then written out as a JSON array of id, number,
								// sellerId and user, and stored through JisiApp.
								VipCard card = new VipCard();
								card.setNumber(cardEdit.getText().toString());
								card.setSellerId(goods.getSellerId());
								card.setUser(loadUser.getId() + "");

								if (loadUser.getCard() == null) {
									List<VipCard> list = new ArrayList<VipCard>();
									list.add(card);
									loadUser.setCard(list);
								} else {
									loadUser.getCard().add(card);
								}

								if (loadUser.getCard() != null
										&& loadUser.getCard().size() > 0) {
									JSONArray ar = new JSONArray();
									for (VipCard vc : loadUser.getCard()) {
										try {
											JSONObject obj = new JSONObject();
											obj.put("id", vc.getId() + "");
											obj.put("number", vc.getNumber());
											obj.put("sellerId",
													vc.getSellerId());
											obj.put("user", vc.getUser());
											ar.put(obj);
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
									JisiApp.getApp().setUserVipCard(
											ar.toString());
								}

							}

							// VipUtils is rebuilt and the total shown again, so prices can reflect
							// the new membership before the popup closes.
							vip = new VipUtils(
									SureToBuyYouHuiQuanActivity.this);
							txt_total.setText(pkey(goods));
							popup.dismiss();
						} else {
							txt_dic.setText(result);
						}
					}
				}

			}.execute();

			break;

		case R.id.btn_buyNow:

			if (goods.getCartCount() == 0) {
				Toast.makeText(getApplicationContext(), "数量必须大于0",
						Toast.LENGTH_SHORT).show();
				break;
			}

			// Example: with 100 points, a cost of 30 points per coupon and a count of 4, this
			// gives 100 - 120 = -20, so the dialog asks the user to buy 20 more points.
			qsjifen = Arith.sub(SharedPreferUtils.getLoadUserIntegal(this), vip
					.getIntergal(goods) * goods.getCartCount());

			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setMessage(qsjifen < 0 ? "您目前积分还少" + (-1 * qsjifen)
					+ "分，需要购买积分才能完成交易" : "您确认扣除" + vip.getIntergal(goods)
					* goods.getCartCount() + "积分和使用￥"
					+ vip.getMoney(goods) * goods.getCartCount() + "兑换此优惠券");
			// The positive slot carries the cancel action and the negative slot carries the
			// confirm action. The listener dismisses the dialog through the field set by ab.show()
			// below.
			ab.setPositiveButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog1, int which) {

					dialog.dismiss();
				}
			});
			ab.setNegativeButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {

					// On a shortfall, only the missing points are bought (zhifuType 0). The
					// exchange itself is not placed until the user presses buy again.
					if (qsjifen < 0) {
						pd = new ProgressDialog(SureToBuyYouHuiQuanActivity.this);
						pd.setMessage("处理中，请稍后...");
						pd.show();
						zhifuType = 0;
						new AsyncTask<Void, Void, String[]>() {

							protected String[] doInBackground(Void... params) {
								orderNo = null;
								HttpMethod hm = new HttpMethod(SureToBuyYouHuiQuanActivity.this);
								return hm.recharge(SharedPreferUtils
										.getLoadUserId(SureToBuyYouHuiQuanActivity.this),
										-qsjifen + "");
							};

							protected void onPostExecute(String[] result) {
								super.onPostExecute(result);
								pd.dismiss();
								if (result != null) {
									// result[0] is the payment string passed to the UnionPay
									// plugin, and result[1] is the order number kept for the later
									// status query.
									if (result[0].trim().length() > 0) {
										orderNo = result[1];
										String serverMode = "00";
										int ret = UPPayAssistEx.startPay(
												SureToBuyYouHuiQuanActivity.this, null, null,
												result[0].trim(), serverMode);
										// startPay returning -1 triggers a plugin install attempt.
										// If installUPPayPlugin returns false, a retry message is
										// shown.
										if (ret == -1) { // 银联安全支付插件未安装
											Toast.makeText(
													getApplicationContext(),
													"安全控件安装中,该步骤不会耗费您的流量",
													Toast.LENGTH_LONG).show();
											if (!UPPayAssistEx
													.installUPPayPlugin(SureToBuyYouHuiQuanActivity.this)) {
												Toast.makeText(
														getApplicationContext(),
														"安装失败，请重试", 0)
														.show();
											}
										}

									} else {
										Toast.makeText(
												getApplicationContext(),
												"参数错误，请重试",
												Toast.LENGTH_SHORT).show();
									}

								}
							}

						}.execute();

					} else {
						duiHuan();
					}

				}
			});

			dialog = ab.show();

			break;
		case R.id.btn_plus_kucun:
			// This button lowers the count and never goes below 1. A count of 0 or 1 is reset to 1
			// with no change to the total.
			if (goods.getCartCount() < 2) {
				et_goods_num.setText("1");
				goods.setCartCount(1);
				break;
			}
			txt_total.setText(pkey(goods));
			goods.setCartCount(goods.getCartCount() - 1);
			et_goods_num.setText(goods.getCartCount() + "");
			txt_total.setText(pkey(goods));
			break;
		case R.id.btn_add_kucun:

			goods.setCartCount(goods.getCartCount() + 1);
			et_goods_num.setText(goods.getCartCount() + "");
			txt_total.setText(pkey(goods));
			break;

		case R.id.btn_isHuiyuan:
			View iPopView = LayoutInflater.from(this).inflate(
					R.layout.pop_bdhyk, null);
			cardEdit = (EditText) iPopView.findViewById(R.id.ed_card);
			pd_bar = iPopView.findViewById(R.id.pd_bar);
			txt_dic = (TextView) iPopView.findViewById(R.id.txt_dic);

			iPopView.findViewById(R.id.bg_tran).setOnClickListener(this);
			iPopView.findViewById(R.id.btn_cannel).setOnClickListener(this);
			iPopView.findViewById(R.id.btn_sure).setOnClickListener(this);

			// A full-screen popup is shown under the header. Tapping its tinted background or
			// cancel closes it, and the background fades in from 0.2 to full opacity over 500 ms.
			popup = new PopupWindow(iPopView,
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			popup.showAsDropDown(this.findViewById(R.id.lay_head), 0, 0);
			popup.setFocusable(true);
			popup.setBackgroundDrawable(new ColorDrawable());

			popup.update();

			AlphaAnimation alpha = new AlphaAnimation(0.2f, 1f);
			alpha.setDuration(500);
			iPopView.findViewById(R.id.bg_tran).startAnimation(alpha);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The UnionPay plugin reports its outcome in the "pay_result" extra. Only "success" with a
		// known order number leads to a server status check; "fail" and "cancel" just show a
		// toast.
		if (data != null) {
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				if (orderNo == null) {
					showResultDialog(" 支付失败，请重试 ");
				} else {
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
	 * Asks the server for the order's status, with kind "3" for a points purchase and "2" for an
	 * exchange. Status 3 starts another query at once with no delay, so polling repeats until the
	 * server returns another code. A null result ends the polling silently.
	 */
	private void getOrderStatus(final String orderNo) {
		Toast.makeText(getApplicationContext(), "获取订单状态中...", Toast.LENGTH_SHORT).show();
		PublicUtil.init();

		new AsyncTask<Void, Void, Integer>() {

			protected Integer doInBackground(Void... arg0) {
				HttpMethod hm = new HttpMethod(SureToBuyYouHuiQuanActivity.this);
				return hm.getOrderStatus(orderNo,
						zhifuType == 0 ? "3" : (zhifuType == 1 ? "2" : ""));

			}

			protected void onPostExecute(Integer result) {
				super.onPostExecute(result);

				if (result != null) {

					if (result == 3) {// 再次查询
						getOrderStatus(orderNo);
					} else if (result == 1) {
						showResultDialog("该订单为未付款订单，请及时付款");
					} else if (result == 4) {// 4支付失败
						showResultDialog("支付失败，请重试");
					} else if (result == 2) {// 2处理成功
						showResultDialog("支付成功");

						User user = JisiApp.getApp().getUser_2();

						try {
							// After a points purchase, subtracting the negative shortfall adds the
							// bought points. For example, 30 points with qsjifen -20 becomes 30 -
							// (-20) = 50. After an exchange, go() deducts the cost instead.
							if (zhifuType == 0) {
								user.setIntegral(Arith.sub(Float
										.parseFloat(user.getIntegral()), qsjifen)
										+ "");
								JisiApp.getApp().setUserIntegral(
										user.getIntegral());
							} else {
								go();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				}

			}

		}.execute();

	}

	/**
	 * Deducts the exchange cost, points per coupon times count, from the cached user's points.
	 * When opened from "mycollection", it returns result code 100 to the caller. Otherwise it
	 * closes the coupon detail screen if one is open, closes this screen and opens the exchange
	 * list.
	 */
	private void go() {
		User user = JisiApp.getApp().getUser_2();

		user.setIntegral(Arith.sub(Float.parseFloat(user.getIntegral()), vip
				.getIntergal(goods) * goods.getCartCount())
				+ "");
		JisiApp.getApp().setUserIntegral(user.getIntegral());
		Toast.makeText(getApplicationContext(), "兑换成功",
				Toast.LENGTH_SHORT).show();

		if (from != null && from.equals("mycollection")) {
			setResult(100, new Intent());
			finish();
		} else {
			if (YouHuiDetailActivity.context != null) {
				YouHuiDetailActivity.context.finish();
			}
			finish();
			startActivity(new Intent(SureToBuyYouHuiQuanActivity.this,
					ExchangeAndCollectionActivity.class));
		}
	}

	private void showResultDialog(String s) {

		Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Places the exchange order (zhifuType 1). result[0] is the payment string, and result[1] must
	 * be a non-blank order number.
	 */
	private void duiHuan() {
		prog_duihuan.setVisibility(View.VISIBLE);
		zhifuType = 1;
		new AsyncTask<Void, Void, String[]>() {

			protected String[] doInBackground(Void... params) {
				orderNo = null;
				HttpMethod hm = new HttpMethod(SureToBuyYouHuiQuanActivity.this);
				return hm.exchange(goods.getId(),
						SharedPreferUtils
								.getLoadUserId(SureToBuyYouHuiQuanActivity.this),
						goods.getCartCount());
			};

			protected void onPostExecute(String[] result) {
				super.onPostExecute(result);
				prog_duihuan.setVisibility(View.GONE);
				if (result != null) {
					if (result[0] != null) {
						orderNo = result[1];
						if (orderNo.trim().length() == 0) {
							Toast.makeText(getApplicationContext(), "请求出错",
									Toast.LENGTH_SHORT).show();
							return;
						}

						// When the money part is zero, no payment step is needed, so the server is
						// asked directly whether the order went through.
						if (vip.getMoney(goods) == 0) {
							// 0元购买时直接查服务器是否成功，
							getOrderStatus(orderNo);
							return;
						}
						String serverMode = "00";
						int ret = UPPayAssistEx.startPay(SureToBuyYouHuiQuanActivity.this,
								null, null, result[0].trim(), serverMode);
						if (ret == -1) { // 银联安全支付插件未安装
							Toast.makeText(getApplicationContext(), "安全控件安装中,该步骤不会耗费您的流量",
									Toast.LENGTH_LONG).show();
							if (!UPPayAssistEx
									.installUPPayPlugin(SureToBuyYouHuiQuanActivity.this)) {
								Toast.makeText(getApplicationContext(), "安装失败，请重试",
										Toast.LENGTH_SHORT).show();
							}
						}

					} else {

						Toast.makeText(getApplicationContext(), "参数错误，请重试",
								Toast.LENGTH_SHORT).show();
					}

				}
			}

		}.execute();

	}

	EditText cardEdit;
	AlertDialog.Builder d;
	AlertDialog dialog;
	String from;

	View pd_bar;
	TextView txt_dic;

	@Override
	public void finish() {

		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		} else {
			super.finish();
		}

	}

	String numStr;

	private float shaoMoney;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed here. It closes an open popup first, and otherwise goes through
		// the overridden finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (popup != null && popup.isShowing()) {
				popup.dismiss();
			} else {
				finish();
			}

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Builds the total label from the per-coupon money m and points i times the cart count. Both
	 * zero gives "免费", both positive gives money plus points, and a single positive part gives
	 * that part alone. Example: m 5, i 10, count 2 gives ￥10 plus 20 积分. A null coupon gives an
	 * empty string.
	 */
	private String pkey(Preferential p) {
		if (p == null) {
			return "";
		}
		VipUtils vipUtils = new VipUtils(SureToBuyYouHuiQuanActivity.this);
		float m = vipUtils.getMoney(p);
		float i = vipUtils.getIntergal(p);

		return m == 0 && i == 0 ? "免费" : (m > 0 && i > 0 ? "￥" + Arith.mul(m, p.getCartCount())
				+ "+" + Arith.mul(i, p.getCartCount()) + "积分"
				: (m > 0 ? "￥" + Arith.mul(m, p.getCartCount()) : (i > 0 ? Arith.mul(i, p.getCartCount())
						+ "积分" : "")));

	}

	ProgressDialog pd;

	@Override
	protected void onStop() {
		super.onStop();

		// Closes the popup, the progress dialog and the confirm dialog so none of them stays
		// attached once the screen is no longer visible.
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

	}

}
