/*
 * An image view that, when inflated from a layout, finishes its hosting activity on click by
 * casting the context it was built with to Activity.
 */
package com.dorvonia.suishenshang.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 返回按钮控件
 */
public class BackButton extends ImageView {
	Context context;

	public BackButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// 回退按钮
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) context).finish();
			}
		});
	}

	/**
	 * This constructor registers no click listener, so a button built in code this way does
	 * nothing on click.
	 */
	public BackButton(Context context) {
		super(context);
	}
}
