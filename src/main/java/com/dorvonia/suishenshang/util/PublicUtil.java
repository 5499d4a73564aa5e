/*
 * Static helpers shared across screens: network checks and a once-per-operation "no network"
 * toast, circular cropping, keyboard hiding, Gson list parsing, string storage in shared
 * preferences, an email check, and external-storage paths for portraits and downloaded images. The
 * toast depends on call order. init runs on the main thread before a request and resets the flag.
 * Background threads then call sendMessage, whose posted runnables show the toast once until the
 * next init.
 */
package com.dorvonia.suishenshang.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dorvonia.suishenshang.R;
import com.dorvonia.suishenshang.activity.JisiApp;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * 公共方法
 */
public class PublicUtil {

	// 主线程的handler，后台线程通过它提示没有网络
	private static Handler handler;
	// 一次操作中是否已经提示过没有网络
	private static boolean netMessageShown = false;

	/**
	 * 发起一次网络请求前调用（主线程），重置没有网络的提示
	 */
	public static void init() {
		handler = new Handler(Looper.getMainLooper());
		netMessageShown = false;
	}

	/**
	 * 从后台线程提示没有网络，一次操作只提示一次
	 */
	public static void sendMessage(final Context ctx, int what) {
		// A lazy init here still binds the handler to the main looper, but it also clears the
		// shown flag.
		if (handler == null) {
			init();
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The flag is read and set only inside runnables on the main thread, so several
				// failures during one operation give a single toast.
				if (!netMessageShown) {
					netMessageShown = true;
					Toast.makeText(ctx, R.string.network_closed, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service and no active network both count as unavailable.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 将图片裁成圆形，图片为null时返回null
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		// For example, a 200x100 bitmap gives size 100, left 50 and top 0, so the centred 100x100
		// square is drawn into the circle.
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps bitmap pixels only where the circle was already drawn and leaves the
		// corners transparent, so the circle must be drawn first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);
		return output;
	}

	/**
	 * 隐藏软键盘
	 */
	public static void hideIM(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) view.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 客户端类型，0为全部
	 */
	public static int getClientType() {
		return 0;
	}

	/**
	 * 将json数组解析成bean集合，json不是数组时返回空集合
	 */
	public static <T> ArrayList<T> parserJsonList(String json, Class<T> cls) {
		ArrayList<T> list = new ArrayList<T>();
		JsonElement element = JsonParser.parseString(json);
		// A JSON object, primitive or null gives an empty list; malformed text makes the parser
		// throw instead.
		if (!element.isJsonArray()) {
			return list;
		}
		Gson gson = new Gson();
		JsonArray array = element.getAsJsonArray();
		for (JsonElement item : array) {
			list.add(gson.fromJson(item, cls));
		}
		return list;
	}

	public static String getSharedValue(Context context, String file, String key, String def) {
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		return sp.getString(key, def);
	}

	public static void putSharedValue(Context context, String file, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		// commit writes synchronously, so the value is on disk when this returns.
		sp.edit().putString(key, value).commit();
	}

	public static boolean checkEmail(String email) {
		// At least one dot is required after the at sign, so a host without a dot fails.
		return email != null
				&& Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
	}

	/**
	 * 头像目录
	 */
	public static String getPortraitPath() {
		return Environment.getExternalStorageDirectory() + PublicVariable.PORTRAIT_PATH;
	}

	/**
	 * 当前用户头像的完整路径
	 */
	public static String getPortraitURI() {
		// The file is named after the current user's id; for example, id 7 gives user_7.jpg in the
		// portrait directory.
		return getPortraitPath() + "user_"
				+ JisiApp.getApp().getUser_2().getId() + ".jpg";
	}

	/**
	 * 下载图片的目录，以分隔符结尾
	 */
	public static String getImagePath() {
		return Environment.getExternalStorageDirectory() + PublicVariable.IMAGE_PATH;
	}
}
