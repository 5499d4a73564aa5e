/*
 * Shows one goods item passed in the intent as "goods", lets the user set a quantity and pick one
 * option in each specification group, then adds it to the cart on the server. onCreate runs
 * findViews, preparedViews and bindEvents in that order. preparedViews reads the goods, builds the
 * option checkboxes and gives selectedStandard one empty set per group. The text field and the two
 * step buttons all write the goods' cart count and refresh the total through pkey. The buy button
 * turns selectedStandard into a standard string and calls addCart on a background task while
 * lay_pro is shown; on success it adds the quantity to the stored cart number.
 */
package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.http.HttpMethod;
import com.dorvonia.suishenshang.pojo.Goods;
import com.dorvonia.suishenshang.util.Arith;
import com.dorvonia.suishenshang.util.FileUtil;
import com.dorvonia.suishenshang.util.PublicUtil;
import com.dorvonia.suishenshang.util.SharedPreferUtils;
import com.dorvonia.suishenshang.util.VipUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import net.tsz.afinal.FinalBitmap;

public class SureToAddToCartActivity extends Activity implements View.OnClickListener {
	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this instance, so
	 * closing an older instance does not wipe a newer one's reference.
	 */
	public static Activity context;
	TextView txt_total, goods_title, txt_jifenyue;
	ImageView goodsIcon;

	Goods goods = null;
	int cartn;
	View lay_pro;
	Button btn_right, btn_buyNow;
	View btn_plus_kucun, btn_add_kucun;
	EditText et_goods_num;
	String numStr;
	/**
	 * Maps each specification group name to the option texts checked in it; at purchase time an
	 * empty set for any group blocks the request.
	 */
	HashMap<String, HashSet<String>> selectedStandard = new HashMap<String, HashSet<String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sureaddtocart);
		context = this;
		findViews();
		preparedViews();
		bindEvents();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (context == this)
			context = null;
	}

	private void findViews() {
		lay_pro = findViewById(R.id.lay_pro);
		btn_right = (Button) findViewById(R.id.btn_right);
		goodsIcon = (ImageView) findViewById(R.id.goods_icon);
		goods_title = (TextView) findViewById(R.id.goods_title);
		txt_total = (TextView) findViewById(R.id.txt_total);
		txt_jifenyue = (TextView) findViewById(R.id.txt_jifenyue);

		btn_buyNow = (Button) findViewById(R.id.btn_buyNow);

		btn_plus_kucun = findViewById(R.id.btn_plus_kucun);
		et_goods_num = (EditText) findViewById(R.id.et_goods_num);

		btn_add_kucun = findViewById(R.id.btn_add_kucun);
	}

	private void bindEvents() {
		findViewById(R.id.btn_buyNow).setOnClickListener(this);
		btn_plus_kucun.setOnClickListener(this);
		btn_add_kucun.setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	private void preparedViews() {
		// 显示会员积分
		txt_jifenyue.setText(((JisiApp) getApplication()).getUser_2().getIntegral() + "积分");
		// A stored count of zero shows the cart label with no number.
		cartn = SharedPreferUtils.getCartNum(this);
		btn_right.setText("购物车" + (cartn == 0 ? "" : cartn));
		// 设置输入框的监听事件
		et_goods_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Empty text is left alone so the user can clear the field and retype. Text that is
			// not one to nine digits is reset to "1", and that setText runs this watcher again
			// with valid text. "0" passes the pattern, so the count can become 0, which the buy
			// button rejects.
			@Override
			public void afterTextChanged(Editable s) {
				// 当内容为空的时候不做操作
				if (s.toString().trim().length() == 0)
					return;

				// 判断数据是否是数字
				if (!s.toString().matches("[0-9]{1,9}")) {
					et_goods_num.setText("1");
					return;
				}

				goods.setCartCount(Integer.parseInt(s.toString()));
				txt_total.setText(pkey(goods));
			}
		});

		((TextView) findViewById(R.id.text_head_title)).setText("加入购物车");

		View lay_addcart = findViewById(R.id.lay_addcart);
		Drawable d = lay_addcart.getBackground();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lay_addcart.getLayoutParams();
		// Scales the background drawable to the screen width and keeps its aspect ratio,
		// multiplying before dividing in int arithmetic: a 720x210 drawable on a 1080-wide screen
		// gives 210*1080/720 = 315.
		int itemH = d.getMinimumHeight() * getWindowManager().getDefaultDisplay().getWidth() / d.getMinimumWidth();
		lp.height = itemH;
		lay_addcart.setLayoutParams(lp);
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) goodsIcon.getLayoutParams();
		// The icon is square and 73/105 of the row height: 315 gives 315*73/105 = 219.
		lp1.width = (int) (itemH * 73. / 105);
		lp1.height = lp1.width;
		goodsIcon.setLayoutParams(lp1);

		goods = (Goods) getIntent().getSerializableExtra("goods");
		// Starts at one so the total first shows the price of a single unit.
		goods.setCartCount(1);
		txt_total.setText(pkey(goods));
		goods_title.setText(goods.getName());

		// 商品图片显示
		final String sdcardPath = FileUtil.getSDPath();
		FinalBitmap fb = FinalBitmap.create(this);
		// A disk cache path is configured only when getSDPath returns a path.
		if (sdcardPath != null) {
			fb.configDiskCachePath(sdcardPath + getResources().getString(R.string.cacheImage_path) + "/goods/");
		}
		fb.configLoadingImage(R.drawable.icon_load_default);
		fb.display(goodsIcon, goods.getImage1());

		LinearLayout lay_guige = (LinearLayout) findViewById(R.id.lay_guige);
		final HashMap<String, ArrayList<CheckBox>> cbmap = new HashMap<String, ArrayList<CheckBox>>();
		CheckBox btn;
		String guige = goods.getStandard();
		// The standard is read as groups separated by ";", each "name:opt1,opt2,...", e.g.
		// "color:red,blue;size:S,M,L,XL". A string with no ":" builds no options and leaves
		// selectedStandard empty, so the purchase goes ahead with an empty standard.
		if (guige.indexOf(":") != -1) {
			// 规格参数的显示
			String[] s = guige.split(";");
			for (int i = 0; i < s.length; i++) {
				String[] gj = s[i].split(":");
				LinearLayout ll = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.goods_guige, null);
				final LinearLayout lay_guigeneirong = (LinearLayout) ll.findViewById(R.id.lay_guigeneirong);
				((TextView) ll.findViewById(R.id.txt_feilei)).setText(gj[0]);

				// 同一类型的选项填入集合中
				cbmap.put(gj[0], new ArrayList<CheckBox>());
				selectedStandard.put(gj[0], new HashSet<String>());
				String[] lx = gj[1].split(",");
				// 每行三个选项
				int lc;
				// Row count is the ceiling of options/3: four options give two rows, three give
				// one.
				if (lx.length % 3 == 0) {
					lc = lx.length / 3;
				} else {
					lc = lx.length / 3 + 1;
				}
				for (int c = 0; c < lc; c++) {
					LinearLayout btnlay = new LinearLayout(this);
					btnlay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					// Row c holds option indices 3c to 3c+2, capped at the option count.
					for (int e = c * 3; e < lx.length && e < c * 3 + 3; e++) {
						View cview = LayoutInflater.from(this).inflate(R.layout.guigenr, null);

						btn = (CheckBox) cview.findViewById(R.id.btn_guige);
						cbmap.get(gj[0]).add(btn);
						// The tag carries the group name so the listener can find that group's set
						// in selectedStandard.
						btn.setTag(gj[0]);
						btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

								if (isChecked) {
									buttonView.setTextColor(Color.WHITE);
									if (selectedStandard.containsKey(buttonView.getTag() + "")) {
										selectedStandard.get(buttonView.getTag() + "").add(buttonView.getText().toString());
									} else {
										HashSet<String> set = new HashSet<String>();
										set.add(buttonView.getText().toString());
										selectedStandard.put(buttonView.getTag() + "", set);
									}

									// Unchecking every other box in the same group makes the group
									// single choice. Each box unchecked here fires this listener
									// with false and removes its text, so the set ends up holding
									// only this option.
									for (CheckBox cb : cbmap.get(gj[0])) {
										if (cb == buttonView) {
											continue;
										}
										cb.setChecked(false);
									}
								} else {
									buttonView.setTextColor(getResources().getColor(R.color.gray_333));
									// The group's set already exists, because it was created when
									// the group was built.
									selectedStandard.get(buttonView.getTag() + "").remove(buttonView.getText().toString());
								}

							}
						});
						btn.setText(lx[e]);
						btnlay.addView(cview);
					}
					lay_guigeneirong.addView(btnlay);
				}
				// Inserting at index i keeps the groups in string order, ahead of any views
				// lay_guige already holds.
				lay_guige.addView(ll, i);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			startActivity(new Intent(this, CartActivity.class));
			break;
		case R.id.btn_buyNow:
			if (goods.getCartCount()==0) {
				Toast.makeText(getApplicationContext(), "数量必须大于0", Toast.LENGTH_SHORT).show();
				break;
			}
			// lay_pro stays visible while a request is running, so repeated taps are ignored until
			// onPostExecute hides it.
			if (lay_pro.getVisibility() == View.VISIBLE)
				return;

			// 检查商品规格参数是否选择完全
			String params = "";

			// Builds "name:opt,...;" for each group and trims the trailing comma. A group with
			// nothing checked stops here with a toast naming it. For example, color {red} and size
			// {M} give "color:red;size:M;", in HashMap order rather than display order.
			Iterator<String> iter = selectedStandard.keySet().iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				if (selectedStandard.get(key).size() > 0) {
					HashSet<String> standards = selectedStandard.get(key);
					params += key + ":";
					Iterator<String> setit = standards.iterator();
					while (setit.hasNext()) {
						params += setit.next() + ",";
					}
					params = params.substring(0, params.length() - 1) + ";";
				} else {
					Toast.makeText(getApplicationContext(), "您还没有选择[" + key + "]的任何一个选项", Toast.LENGTH_SHORT).show();
					return;
				}
			}

			if (params.length() > 0) {
				// Drops the final ";".
				params = params.substring(0, params.length() - 1);
			} else {
				if (!selectedStandard.isEmpty()) {
					Toast.makeText(getApplicationContext(), "您还没有选择商品的规格参数", Toast.LENGTH_SHORT).show();
					return;
				}
			}

			goods.setSelectStandard(params);

			lay_pro.setVisibility(View.VISIBLE);

			PublicUtil.init();
			new AsyncTask<Void, Void, Boolean>() {
				@Override
				protected Boolean doInBackground(Void... params) {
					HttpMethod hm = new HttpMethod(SureToAddToCartActivity.this);
					// The network call runs off the main thread, using the stored user id and the
					// chosen count and standard.
					return hm.addCart(goods.getId() + "", SharedPreferUtils.getLoadUserId(SureToAddToCartActivity.this), goods.getCartCount(),
							goods.getSelectStandard());
				}

				@Override
				protected void onPostExecute(Boolean result) {
					super.onPostExecute(result);
					lay_pro.setVisibility(View.GONE);
					// A null result only hides the progress view; it shows no toast and leaves the
					// count unchanged.
					if (result != null) {
						if (result) {
							// The label and the stored count both grow by the quantity just added:
							// a stored 3 plus a quantity of 2 gives 5.
							btn_right.setText("购物车" + (SharedPreferUtils.getCartNum(SureToAddToCartActivity.this) + goods.getCartCount()));
							SharedPreferUtils.putCartNum(SureToAddToCartActivity.this, SharedPreferUtils.getCartNum(SureToAddToCartActivity.this)
									+ goods.getCartCount());
							Toast.makeText(getApplicationContext(), R.string.addTocartSuccess, Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getApplicationContext(), R.string.addTocartfail, Toast.LENGTH_SHORT).show();
						}
					}
				}
			}.execute();

			break;
		case R.id.btn_plus_kucun:
			// This button never takes the count below one; a count of 0 or 1 is reset to 1.
			if (goods.getCartCount() < 2) {
				et_goods_num.setText("1");
				goods.setCartCount(1);
				txt_total.setText(pkey(goods));
				break;
			}
			goods.setCartCount(goods.getCartCount() - 1);
			et_goods_num.setText(goods.getCartCount() + "");
			txt_total.setText(pkey(goods));
			break;

		case R.id.btn_add_kucun:
			// This button has no upper limit, while typed values are capped at nine digits by the
			// pattern.
			goods.setCartCount(goods.getCartCount() + 1);
			et_goods_num.setText(goods.getCartCount() + "");
			txt_total.setText(pkey(goods));

			break;

		default:
			break;
		}

	}

	/**
	 * Multiplies VipUtils' money and points for the item by its cart count through Arith.mul. Both
	 * zero gives "免费", one or both positive gives the matching parts, and null goods or negative
	 * values give an empty string.
	 */
	private String pkey(Goods p) {
		String s = "";
		if (p == null) {
			return s;
		}
		VipUtils vipUtils = new VipUtils(this);
		float m = vipUtils.getMoney(p);
		float i = vipUtils.getIntergal(p);
		if (m == 0 && i == 0) {
			s = "免费";
		} else if (m > 0 && i > 0) {
			s = "￥" + Arith.mul(m, p.getCartCount()) + "+" + Arith.mul(i, p.getCartCount()) + "积分";
		} else if (m > 0) {
			s = "￥" + Arith.mul(m, p.getCartCount());
		} else if (i > 0) {
			s = Arith.mul(i, p.getCartCount()) + "积分";
		}
		return s;
	}
}
