/*
 * Holds a Dialog in mDialog and offers helpers that find its child views and pass cancel, showing
 * and cancel-behaviour settings through to it. BUTTON_LEFT and BUTTON_RIGHT name two button
 * positions. parseParam turns an Integer string-resource id or a String into text, and gives an
 * empty string for anything else.
 */
package com.dorvonia.suishenshang.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/**
 * 对话框
 * 
 */
public class DialogBuilder {

	public static final int BUTTON_LEFT = 0;
	public static final int BUTTON_RIGHT = 1;
	Context mContext;
	Button mLeftBtn;
	Dialog mDialog;

	/**
	 * 获取对话框
	 */
	public Dialog getDialog() {
		return mDialog;
	}

	/**
	 * 获取对话框中的控件
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T getView(int viewId) {
		// With no dialog this returns null. The unchecked cast means a wrong T only fails with
		// ClassCastException where the caller assigns the result.
		if (mDialog == null) {
			return null;
		}
		return (T) mDialog.findViewById(viewId);
	}

	private String parseParam(Object param) {
		String text;
		if (param instanceof Integer) {
			int id = (Integer) param;
			text = mContext.getString(id);
		} else if (param instanceof String) {
			text = param.toString();
		} else {
			text = "";
		}
		return text;
	}

	/**
	 * 取消并销毁对话框
	 */
	public void cancel() {
		// Without a dialog this does nothing, while the methods below call mDialog directly.
		if (mDialog != null) {
			mDialog.cancel();
		}
	}

	/**
	 * 对话框是否正在显示
	 */
	public boolean isShowing() {
		return mDialog.isShowing();
	}

	/**
	 * 设置是否能手动取消
	 */
	public void setCancelable(boolean cancelable) {
		mDialog.setCancelable(cancelable);
	}

	/**
	 * 设置点击外围时是否取消
	 */
	public void setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
	}

	/**
	 * 对话框销毁事件监听器
	 */
	public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
		mDialog.setOnDismissListener(onDismissListener);
	}

}
