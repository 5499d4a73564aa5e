/*
 * Shows the add-to-cart screen, sets its title and the cart button text, and sizes a background
 * strip and a goods icon to the display width. The strip keeps the aspect ratio of its background
 * drawable, and the icon is a square sized from the strip height.
 */
package com.dorvonia.suishenshang.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonia.suishenshang.R;

public class AddToCartActivity extends Activity implements View.OnClickListener {

	Button btn_right;
	ImageView goodsIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addto_cart);
		findViews();
		preparedViews();
	}

	private void findViews() {
		btn_right = (Button) findViewById(R.id.btn_right);
		goodsIcon = (ImageView) findViewById(R.id.goods_icon);
	}

	private void preparedViews() {
		btn_right.setText("购物车 50");
		((TextView) findViewById(R.id.text_head_title)).setText(R.string.add_to_cart);
		View lay_addcart = findViewById(R.id.lay_addcart);
		Drawable d = lay_addcart.getBackground();
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lay_addcart.getLayoutParams();
		// The width is multiplied before dividing so integer rounding happens only once. Example:
		// a 480x105 drawable on a 720-pixel display gives 105*720/480 = 157.
		int itemH = d.getMinimumHeight() * getWindowManager().getDefaultDisplay().getWidth() / d.getMinimumWidth();
		lp.height = itemH;
		lay_addcart.setLayoutParams(lp);

		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) goodsIcon.getLayoutParams();
		// The icon side is 73/105 of the strip height, so the 157-pixel strip gives
		// (int)(157*73/105.0) = 109.
		lp1.width = (int) (itemH * 73.0 / 105.0);
		lp1.height = lp1.width;
		goodsIcon.setLayoutParams(lp1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_left:

			break;

		default:
			break;
		}

	}

}
