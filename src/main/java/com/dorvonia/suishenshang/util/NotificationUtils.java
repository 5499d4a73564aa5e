/*
 * Posts and clears one status-bar notification through the system NotificationManager, using the
 * context given at construction. showNotification builds a Notification with lights and the
 * default sound. Tapping it opens ExchangeAndCollectionActivity whatever jumpToActivity holds, and
 * it is posted under id 0. clearNotification cancels that same id, so both methods must keep using
 * the same number.
 */
package com.dorvonia.suishenshang.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.dorvonia.suishenshang.activity.ExchangeAndCollectionActivity;

/**
 * 类，显示通知信息
 */

public class NotificationUtils {
	// App的上下文
	Context context;

	/**
	 * The context is kept for the object's lifetime and used for every system-service and
	 * PendingIntent call.
	 */
	public NotificationUtils(Context context) {
		this.context = context;
	}

	/**
	 * App通知信息显示主体
	 * 
	 * @param notTitle
	 *            状态栏显示的通知标题
	 * @param notContextTile
	 *            通知内容的标题
	 * @param notContextDetail
	 *            正文内容，需要自己设置内容格式
	 * @param notIconId
	 *            通知图标
	 * @param jumpToActivity
	 *            未使用，点击后总是跳转到ExchangeAndCollectionActivity
	 */

	@SuppressWarnings("deprecation")
	public void showNotification(String notTitle, String notContextTile,
			String notContextDetail, int notIconId, Class jumpToActivity) {
		// 获取管理通知的系统服务
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// notification是一个对象，代表了一个在状态栏的显示的通知，
		// 有三个参数：需要显示的图标，通知显示时的标题，和通知的时间。
		Notification notification = new Notification(notIconId, notTitle,
				System.currentTimeMillis());
		// 显示指示灯
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		// 设置通知的声音
		notification.defaults = Notification.DEFAULT_SOUND;

		Intent notificationIntent = new Intent(context,
				ExchangeAndCollectionActivity.class);// 点击通知后会跳转到的页面
		// Request code 0 with an identical Intent makes the system hand back the same
		// PendingIntent on every call rather than a distinct one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);

		// 填充状态栏的通知信息，此处需要提供一个Content，Title和PendingIntent
		notification.setLatestEventInfo(context, notContextTile,
				notContextDetail, contentIntent);

		// 发布通知，ID固定为0，新的通知会替换旧的通知
		notificationManager.notify(0, notification);
	}

	/**
	 * 清除ID为0的通知信息
	 */
	public void clearNotification() {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// 参数0是上面notify()中设置的notification的ID
		notificationManager.cancel(0);
	}
}
