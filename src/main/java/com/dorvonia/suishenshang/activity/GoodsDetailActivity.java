/*
 * Shows one item passed either as a Goods extra under "goods" or a Cart extra under "cart". It
 * offers add-to-cart, buy-now and open-cart actions, each of which first sends the user to
 * LoginActivity when no user id is stored. onCreate picks the layout by whether "goods" is
 * present. The item data is filled in from onResume, so the cart count on the right button and the
 * item fields are refreshed every time the screen returns. The order of the three price labels
 * depends on the VIP level VipUtils.getVip reports for the item's seller, and pkey formats each
 * price.
 */
package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.pojo.Cart;
import com.dorvonia.suishenshang.pojo.Goods;
import com.dorvonia.suishenshang.util.FileUtil;
import com.dorvonia.suishenshang.util.SharedPreferUtils;
import com.dorvonia.suishenshang.util.VipUtils;


import net.tsz.afinal.FinalBitmap;

public class GoodsDetailActivity extends Activity implements View.OnClickListener {
	ImageView img_goods_icon;
	TextView txt_kucun;
	TextView txt_dic;

	TextView txt_goods_name;
	Button btn_right;
	TextView txt_goods_price;
	TextView txt_huiyuanjia;
	TextView txt_youhuijia;
	VipUtils vipUtils;
	Goods good;
	Cart cart;
	/**
	 * Cart count read from preferences in onResume and shown on the right button; 0 shows no
	 * number.
	 */
	int cartn;
	/**
	 * Static reference to the most recently created instance, set in onCreate and cleared when it
	 * is destroyed.
	 */
	public static Activity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getIntent().getSerializableExtra("goods") != null ? R.layout.goods_detail
				: R.layout.goods_detail1);
		// Published before the views are set up, so other code can reach this instance through the
		// static field while it is alive.
		context = this;
		findViews();
		preparedViews();
		bindEvents();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only cleared when it still points to this instance, so destroying an older instance does
		// not wipe the reference held by a newer one.
		if (context == this)
			context = null;
	}

	private void findViews() {
		txt_huiyuanjia = (TextView) findViewById(R.id.txt_huiyuanjia);
		txt_youhuijia = (TextView) findViewById(R.id.txt_youhuijia);
		btn_right = (Button) findViewById(R.id.btn_right);
		img_goods_icon = (ImageView) findViewById(R.id.img_goods_icon);
		txt_goods_name = (TextView) findViewById(R.id.txt_goods_name);
		txt_goods_price = (TextView) findViewById(R.id.txt_goods_price);
		txt_kucun = (TextView) findViewById(R.id.txt_kucun);
		txt_dic = (TextView) findViewById(R.id.txt_dic);
	}

	private void preparedViews() {
		btn_right.setVisibility(View.GONE);
		((TextView) findViewById(R.id.text_head_title))
				.setText(R.string.goods_detail);
		// Both secondary price labels are drawn struck through; the main price stays in
		// txt_goods_price.
		txt_huiyuanjia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线

		txt_youhuijia.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
	}

	private void preparedDatas() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img_goods_icon
				.getLayoutParams();
		// The image is as wide as the screen minus three paddings and half as tall. For example, a
		// 1080-pixel screen with a 20-pixel padding gives 1020 by 510.
		lp.width = (int) (getWindowManager().getDefaultDisplay().getWidth() - getResources()
				.getDimension(R.dimen.common_padding) * 3);
		lp.height = lp.width / 2;
		img_goods_icon.setLayoutParams(lp);
		vipUtils = new VipUtils(this);
		good = (Goods) getIntent().getSerializableExtra("goods");
		if (good != null) {
			String sdcardPath = FileUtil.getSDPath();
			FinalBitmap fb = FinalBitmap.create(this);
			if (sdcardPath != null) {
				fb.configDiskCachePath(sdcardPath
						+ getResources().getString(R.string.cacheImage_path)
						+ "/goodsDetail/");
			}
			fb.configLoadingImage(R.drawable.icon_ad_default);
			// The bitmap is requested at the full screen width by one third of it, while the view
			// is sized separately above.
			fb.display(img_goods_icon, good.getImage2(),
					getWindowManager().getDefaultDisplay().getWidth(),
					getWindowManager().getDefaultDisplay().getWidth() / 3);
			txt_goods_name.setText(good.getName());
			txt_kucun.setText("库存:" + good.getCount());
			txt_dic.setText(good.getDetail());
			String price1 = "";
			String price2 = "";
			String price3 = "";
			// Level 0 shows the original price as the main price, with member and VIP prices
			// struck through. Level 1 shows the member price, and level 2 the VIP price, with the
			// other two struck through. Any other level leaves all three labels empty.
			if (vipUtils.getVip(good.getSellerId()) == 0) {
				price1 = "会员价:" + pkey(good.getMoney(), good.getIntegral());
				price2 = "VIP价:" + pkey(good.getVipMoney(), good.getVipIntegral());
				price3 = "原价:" + pkey(good.getOriginalMoney(), good.getOriginalIntegral());
			} else if (vipUtils.getVip(good.getSellerId()) == 1) {
				price1 = "原价:" + pkey(good.getOriginalMoney(), good.getOriginalIntegral());
				price2 = "VIP价:" + pkey(good.getVipMoney(), good.getVipIntegral());
				price3 = "会员价:" + pkey(good.getMoney(), good.getIntegral());
			} else if (vipUtils.getVip(good.getSellerId()) == 2) {
				price1 = "原价:" + pkey(good.getOriginalMoney(), good.getOriginalIntegral());
				price3 = "VIP价:" + pkey(good.getVipMoney(), good.getVipIntegral());
				price2 = "会员价:" + pkey(good.getMoney(), good.getIntegral());
			}
			txt_huiyuanjia.setText(price1);
			txt_goods_price.setText(price3);
			txt_youhuijia.setText(price2);
		} else if ((cart = (Cart) getIntent().getSerializableExtra("cart")) != null) {
			String sdcardPath = FileUtil.getSDPath();
			FinalBitmap fb = FinalBitmap.create(this);
			if (sdcardPath != null) {
				fb.configDiskCachePath(sdcardPath
						+ getResources().getString(R.string.cacheImage_path)
						+ "/goodsDetail/");
			}
			fb.configLoadingImage(R.drawable.icon_ad_default);
			fb.display(img_goods_icon, cart.getImage2(),
					getWindowManager().getDefaultDisplay().getWidth(),
					getWindowManager().getDefaultDisplay().getWidth() / 3);
			txt_goods_name.setText(cart.getName());
			txt_kucun.setText("库存:" + cart.getCount());
			txt_dic.setText(cart.getDetail());
			String price1 = "";
			String price2 = "";
			String price3 = "";
			if (vipUtils.getVip(cart.getSellerId()) == 0) {
				price1 = "会员价:" + pkey(cart.getMoney(), cart.getIntegral());
				price2 = "VIP价:" + pkey(cart.getVipMoney(), cart.getVipIntegral());
				price3 = "原价:" + pkey(cart.getOriginalMoney(), cart.getOriginalIntegral());
			} else if (vipUtils.getVip(cart.getSellerId()) == 1) {
				price1 = "原价:" + pkey(cart.getOriginalMoney(), cart.getOriginalIntegral());
				price2 = "VIP价:" + pkey(cart.getVipMoney(), cart.getVipIntegral());
				price3 = "会员价:" + pkey(cart.getMoney(), cart.getIntegral());
			} else if (vipUtils.getVip(cart.getSellerId()) == 2) {
				price1 = "原价:" + pkey(cart.getOriginalMoney(), cart.getOriginalIntegral());
				price3 = "VIP价:" + pkey(cart.getVipMoney(), cart.getVipIntegral());
				price2 = "会员价:" + pkey(cart.getMoney(), cart.getIntegral());
			}
			txt_huiyuanjia.setText(price1);
			txt_goods_price.setText(price3);
			txt_youhuijia.setText(price2);
		}
		// good is re-read on every resume, so the operation bar is hidden whenever the screen was
		// opened with a cart item.
		if (good == null) {
			findViewById(R.id.lay_operator).setVisibility(View.GONE);
		}
	}

	/**
	 * Both values 0 gives the free label. Both positive gives, for example, money 5 and points 10
	 * as "￥5.0+10.0积分". Only money positive gives "￥5.0", and only points positive gives "10.0积分".
	 * A negative value with the other at 0 gives an empty string.
	 */
	private String pkey(float money, float intergral) {
		return money == 0 && intergral == 0 ? "免费"
				: (money > 0 && intergral > 0 ? "￥" + money + "+" + intergral
						+ "积分" : (money > 0 ? "￥" + money : (intergral > 0 ? intergral
						+ "积分" : "")));

	}

	private void bindEvents() {
		findViewById(R.id.btn_addtocart).setOnClickListener(this);
		findViewById(R.id.btn_buyByNow).setOnClickListener(this);
		btn_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_addtocart:
			// A stored user id that is empty after trimming counts as not logged in; the same
			// check guards each of the three buttons.
			if (SharedPreferUtils.getLoadUserId(this).trim().length() == 0) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				Intent intent = new Intent(this, SureToAddToCartActivity.class);
				// Whichever of good and cart is non-null is sent under the same "goods" key, so
				// the receiver may get either type.
				intent.putExtra("goods", good != null ? good : cart);
				intent.putExtra("from", "gooddetail");
				startActivity(intent);
			}
			break;
		case R.id.btn_buyByNow:
			if (SharedPreferUtils.getLoadUserId(this).trim().length() == 0) {
				startActivity(new Intent(this, LoginActivity.class));
			} else {
				Intent intent = new Intent(this, SureOrderActivity.class);
				intent.putExtra("goods", good != null ? good : cart);
				startActivity(intent);
			}
			break;
		case R.id.btn_right:
			if (SharedPreferUtils.getLoadUserId(this).trim().length() == 0) {
				startActivity(new Intent(GoodsDetailActivity.this,
						LoginActivity.class));
			} else {
				Intent intent = new Intent(this, CartActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		cartn = SharedPreferUtils.getCartNum(this);
		btn_right.setText("购物车"
				+ (cartn == 0 ? "" : String.valueOf(cartn)));
		// Runs on each resume: the intent extras are re-read and a new FinalBitmap is configured
		// every time.
		preparedDatas();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}
