/*
 * Static helpers that build and show AlertDialog prompts and custom-layout Toasts. The dialog
 * helpers that take string-resource ids build their dialogs directly. The String-title overloads
 * call each other in turn, adding defaults at each step, until the eight-argument version builds
 * the dialog. Every dialog helper calls show() before returning the Dialog, so callers get a
 * visible dialog they can dismiss. Every toast helper reuses one shared static Toast and inflates
 * a fresh toast_layout into it on each call.
 */
package com.dorvonia.suishenshang.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonia.suishenshang.R;

public class SimplePromptUtils {

	/**
	 * Created lazily by the first showToast call, using that call's context. Every later call
	 * reconfigures and re-shows this same object.
	 */
	private static Toast toast;
	/**
	 * Shared listener that only cancels the clicked dialog. It is the default confirm action of
	 * the three-argument String showMessage chain, and the cancel action when isNeedCancelButton
	 * is true.
	 */
	private static OnClickListener onCancelClick = new OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			dialog.cancel();
		}
	};

	/**
	 * Shows a single confirm button that cancels the dialog. Unlike the lowercase overloads, it
	 * leaves cancel-on-outside-touch at the platform default.
	 */
	public static Dialog ShowMessage(Context context, String title,
			String message) {

		Dialog dialog = new AlertDialog.Builder(context).setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", new OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				}).create();
		// Shown before returning so the caller receives a live dialog it can dismiss or keep a
		// reference to.
		dialog.show();
		return dialog;
	}

	
	/**
	 * 普通消息提示
	 * 
	 * @param context
	 * @param title
	 * @param message
	 * @param listenerSure
	 *            确定监听
	 * @param listenerCancel
	 *            取消监听
	 * @return
	 */
	public static Dialog showMessage(Context context, int title, int message,
			OnClickListener listenerSure, OnClickListener listenerCancel) {
		// Title and message are string-resource ids; the two buttons always use common_sure and
		// common_cancel. A null listener still lets the button close the dialog, as AlertDialog
		// does for any button.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.common_sure, listenerSure);
		builder.setNegativeButton(R.string.common_cancel, listenerCancel);
		Dialog dialog = builder.create();
		// Touching outside cancels the dialog without calling either button listener.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}
	
	/***
	 * 带选择性取消的弹出框
	 * @param context
	 * @param title
	 * @param message
	 * @param listenerSure
	 * @param listenerCancel
	 * @param dismissListener
	 * @param cancelOutside
	 * @return
	 */
	public static Dialog showMessage(Context context, int title,String message,
			OnClickListener listenerSure, OnClickListener listenerCancel,OnDismissListener dismissListener,
			boolean cancelOutside) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.common_sure, listenerSure);
		builder.setNegativeButton(R.string.common_cancel, listenerCancel);
		Dialog dialog = builder.create();
		// The dismiss listener runs however the dialog closes: by button, back key, or an outside
		// touch when cancelOutside is true.
		dialog.setOnDismissListener(dismissListener);
		dialog.setCanceledOnTouchOutside(cancelOutside);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Takes a Spanned message so styled text (colours, bold spans) is kept in the body.
	 */
	public static Dialog showMessage(Context context, int title,Spanned message,
			OnClickListener listenerSure, OnClickListener listenerCancel) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.common_sure, listenerSure);
		builder.setNegativeButton(R.string.common_cancel, listenerCancel);
		Dialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}

	/***
	 * 普通消息提示,不带按钮,显示指定时间后关闭
	 * 
	 * @param context
	 * @param duration
	 *            显示时长
	 * @param message
	 *            消息
	 */
	public static void showToast(Context context, int duration, int message) {
		// The Toast is created only once. Its first context is kept for the life of the class,
		// even when a later caller passes another context.
		if (toast == null) {
			toast = new Toast(context);
		}
		toast.setDuration(duration);

		// A new view is inflated on every call and replaces the one set on the shared Toast, so
		// the latest message always wins.
		View toastlayout = LayoutInflater.from(context).inflate(
				R.layout.toast_layout, null);
		TextView toastTv = (TextView) toastlayout
				.findViewById(R.id.common_toast_text);
		toastTv.setText(message);
		toast.setView(toastlayout);
		// This int-message variant always centres the toast with zero offsets.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/***
	 * 普通消息提示,不带按钮,显示指定时间后关闭
	 * 
	 * @param context
	 * @param duration
	 *            显示时长
	 * @param message
	 *            消息
	 */
	public static Toast showToast(Context context, int duration, String message) {
		// Same flow as the int version, but it sets no gravity. The toast keeps whatever position
		// an earlier call set on the shared instance, or the system default if none has. The Toast
		// is returned so the caller can cancel it.
		if (toast == null) {
			toast = new Toast(context);
		}
		toast.setDuration(duration);

		View toastlayout = LayoutInflater.from(context).inflate(
				R.layout.toast_layout, null);
		TextView toastTv = (TextView) toastlayout
				.findViewById(R.id.common_toast_text);
		toastTv.setText(message);
		toast.setView(toastlayout);
		toast.show();
		return toast;
	}

	/**
	 * 枚举类
	 * 说明Toast显示位置
	 */
	public enum ToastPosition {

		TOP(0), BOTTOM(1), CENTER(2), LEFT(3), RIGHT(4);
		private ToastPosition(int value) {
			this.value = value;
		}

		private int value;

		public int getValue() {
			return this.value;
		}
	}

	/***
	 * 普通消息提示,不带按钮,显示指定时间后关闭
	 * 
	 * @param context
	 * @param duration
	 *            显示时长
	 * @param message
	 *            消息
	 * @param position
	 *            显示位置
	 */
	public static void showToast(Context context, int duration, int message,
			ToastPosition position) {
		if (toast == null) {
			toast = new Toast(context);
		}
		toast.setDuration(duration);

		View toastlayout = LayoutInflater.from(context).inflate(
				R.layout.toast_layout, null);
		TextView toastTv = (TextView) toastlayout
				.findViewById(R.id.common_toast_text);
		toastTv.setText(message);
		toast.setView(toastlayout);

		// Dispatches on the enum constant itself. Passing a null position throws a
		// NullPointerException here, after the view has already been set.
		switch (position) {
		case TOP:
			toast.setGravity(Gravity.TOP, 0, 0);
			break;
		case BOTTOM:
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			break;
		case CENTER:
			toast.setGravity(Gravity.CENTER, 0, 0);
			break;
		case LEFT:
			toast.setGravity(Gravity.LEFT, 0, 0);
			break;
		case RIGHT:
			toast.setGravity(Gravity.RIGHT, 0, 0);
			break;
		default:
			break;
		}

		toast.show();
	}

	/***
	 * 普通消息提示,不带按钮,显示指定时间后关闭
	 * 
	 * @param context
	 * @param duration
	 *            显示时长
	 * @param message
	 *            消息
	 * @param position
	 *            显示位置
	 */
	public static void showToast(Context context, int duration, String message,
			ToastPosition position) {
		if (toast == null) {
			toast = new Toast(context);
		}
		toast.setDuration(duration);

		View toastlayout = LayoutInflater.from(context).inflate(
				R.layout.toast_layout, null);
		TextView toastTv = (TextView) toastlayout
				.findViewById(R.id.common_toast_text);
		toastTv.setText(message);
		toast.setView(toastlayout);

		// Same mapping as the int-message variant; for example, LEFT places the toast at
		// Gravity.LEFT with zero x and y offsets.
		switch (position) {
		case TOP:
			toast.setGravity(Gravity.TOP, 0, 0);
			break;
		case BOTTOM:
			toast.setGravity(Gravity.BOTTOM, 0, 0);
			break;
		case CENTER:
			toast.setGravity(Gravity.CENTER, 0, 0);
			break;
		case LEFT:
			toast.setGravity(Gravity.LEFT, 0, 0);
			break;
		case RIGHT:
			toast.setGravity(Gravity.RIGHT, 0, 0);
			break;
		default:
			break;
		}
		toast.show();
	}

	/**
	 * 默认值是取消提示框
	 * 
	 * @param context
	 *            activity
	 * @return Dialog
	 */
	public static Dialog showMessage(Context context, String title,
			String message) {
		// Default chain: no extra confirm action beyond cancelling, and no cancel button.
		return showMessage(context, title, message, onCancelClick, false);
	}

	/**
	 * 
	 * @param context
	 *            activity
	 * @param isNeedCancelButton
	 *            是否需要取消按钮
	 * @return Dialog
	 */
	public static Dialog showMessage(Context context, String title,
			String message, OnClickListener positiveListener,
			boolean isNeedCancelButton) {
		// Supplies the fixed confirm label, then hands the cancel-button choice down.
		return showMessage(context, title, message, "确定", positiveListener,
				isNeedCancelButton);
	}

	/**
	 * 
	 * @param context
	 *            activity
	 * @param positiveButton
	 *            确定按钮显示文本
	 * @param isNeedCancelButton
	 *            是否需要取消按钮
	 * @return Dialog
	 */
	public static Dialog showMessage(Context context, String title,
			String message, String positiveButton,
			OnClickListener positiveListener, boolean isNeedCancelButton) {
		// With isNeedCancelButton false, the cancel label is "", so the eight-argument method
		// skips the negative button entirely. With true, a cancel button is added that runs
		// onCancelClick.
		return isNeedCancelButton ? showMessage(context, title, message,
				positiveButton, "取消", positiveListener, onCancelClick)
				: showMessage(context, title, message, positiveButton, "",
						positiveListener, null);
	}

	/**
	 * 
	 * @param context
	 *            activity
	 * @param cancelText
	 *            取消按钮显示文本
	 */
	public static Dialog showMessage(Context context, String title,
			String message, String positiveButton, String cancelText,
			OnClickListener positiveListener,
			DialogInterface.OnClickListener cancelListener) {
		// Passes a null view, so only title, message and buttons are used.
		return showMessage(context, title, message, null, positiveButton,
				cancelText, positiveListener, cancelListener);
	}

	public static Dialog showMessage(Context context, String title,
			String message, View view, String positiveButton,
			String cancelButton, OnClickListener positiveListener,
			DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		// An empty string for message or either button label leaves that part out; for example,
		// cancelButton "" yields a dialog with only the positive button. A null string is not
		// equal to "", so it is still passed to the builder.
		if (!"".equals(message)) {
			builder.setMessage(message);
		}
		if (view != null) {
			builder.setView(view);
		}
		if (!"".equals(positiveButton)) {
			builder.setPositiveButton(positiveButton, positiveListener);
		}
		if (!"".equals(cancelButton)) {
			builder.setNegativeButton(cancelButton, negativeListener);
		}
		Dialog dialog = builder.create();
		// Unlike the three-argument ShowMessage, every dialog from this chain can be cancelled by
		// touching outside it.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}
}
