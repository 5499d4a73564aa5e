/*
 * Draws '#' and A to Z in equal-height rows down the view and maps each touch's y position to a
 * row. The listener is called only when the row under the finger changes during a press or drag.
 * choose remembers the last reported row and is reset on release or cancel, so pressing the same
 * letter again reports it again. The background swaps between the pressed and normal drawables.
 */
package com.dorvonia.suishenshang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorvonia.suishenshang.R;

/**
 * 城市列表右侧的字母索引，触摸或拖动时报告手指下的字母
 */
public class AlphaView extends View {

	public interface OnAlphaChangedListener {
		void OnAlphaChanged(String s, int index);
	}

	private static final String[] ALPHAS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private final Paint paint = new Paint();
	private OnAlphaChangedListener listener;
	private int choose = -1;

	public AlphaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setColor(Color.DKGRAY);
		paint.setTextAlign(Paint.Align.CENTER);
		setBackgroundResource(R.drawable.alpha_normal);
	}

	public void setOnAlphaChangedListener(OnAlphaChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float itemHeight = getHeight() / (float) ALPHAS.length;
		// Text size is capped by the width as well as the row height, so letters fit a narrow
		// view.
		paint.setTextSize(Math.min(itemHeight * 0.8f, getWidth() * 0.8f));
		for (int i = 0; i < ALPHAS.length; i++) {
			// Each baseline sits a fifth of a row above the bottom of its row.
			canvas.drawText(ALPHAS[i], getWidth() / 2f, itemHeight * (i + 1) - itemHeight * 0.2f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// For example, height 540 gives 20 px rows, so y 45 maps to index 2, "B". A touch above
		// the top or below the bottom is clamped to "#" or "Z".
		int index = (int) (event.getY() / getHeight() * ALPHAS.length);
		index = Math.max(0, Math.min(ALPHAS.length - 1, index));
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			setBackgroundResource(R.drawable.alpha_pressed);
			if (index != choose) {
				choose = index;
				if (listener != null) {
					listener.OnAlphaChanged(ALPHAS[index], index);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundResource(R.drawable.alpha_normal);
			choose = -1;
			return true;
		}
		return super.onTouchEvent(event);
	}
}
