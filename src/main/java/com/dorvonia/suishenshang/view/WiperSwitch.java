/*
 * Draws the on or off image stretched over the view and decides the new state when the finger
 * lifts. A short movement toggles; a drag of more than a quarter of the width sets on if released
 * in the right half and off if released in the left. The listener is called only when the state
 * actually changes, while setChecked alone just redraws without notifying.
 */
package com.dorvonia.suishenshang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dorvonia.suishenshang.R;

/**
 * 滑动开关：点击切换，拖动时以松开的位置决定开或关
 */
public class WiperSwitch extends View {

	public interface OnChangedListener {
		void OnChanged(WiperSwitch wiperSwitch, boolean checkState);
	}

	private final Drawable onImage;
	private final Drawable offImage;
	private boolean checked = false;
	private OnChangedListener listener;
	private float downX;

	public WiperSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
		onImage = context.getResources().getDrawable(R.drawable.btn_on);
		offImage = context.getResources().getDrawable(R.drawable.btn_off);
		setClickable(true);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public void setOnChangedListener(OnChangedListener listener) {
		this.listener = listener;
	}

	/**
	 * 开关图片的宽度
	 */
	public int getWid() {
		return onImage.getIntrinsicWidth();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable image = checked ? onImage : offImage;
		image.setBounds(0, 0, getWidth(), getHeight());
		image.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			return true;
		case MotionEvent.ACTION_UP:
			boolean newState;
			// For example, with width 100, a press at 10 and a release at 80 moves 70, which is
			// more than 25, and ends past 50, so the switch turns on whatever it was.
			if (Math.abs(event.getX() - downX) > getWidth() / 4) {
				newState = event.getX() > getWidth() / 2;
			} else {
				newState = !checked;
			}
			if (newState != checked) {
				setChecked(newState);
				if (listener != null) {
					listener.OnChanged(this, checked);
				}
			}
			// Runs for every release, whether or not the state changed.
			performClick();
			return true;
		}
		return super.onTouchEvent(event);
	}
}
