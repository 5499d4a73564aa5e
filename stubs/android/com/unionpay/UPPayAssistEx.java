package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the UnionPay payment plugin (billing can't be had here). startPay opens
 * PayResultActivity for a result, which answers "cancel": nothing is ever paid through it. Only a
 * test's own call to setNextResult makes the next payment answer something else, and only
 * refuseInstalls makes the plugin missing.
 */
public class UPPayAssistEx {
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_FOUND = -1;
	static final int REQUEST_PAY = 10;

	private static String nextResult;
	private static int refusedInstalls;

	/** For tests: what the next payment answers ("success", "fail" or "cancel"). */
	public static void setNextResult(String result) {
		nextResult = result;
	}

	/** For tests: the plugin is missing until its installer has been refused that many times. */
	public static void refuseInstalls(int times) {
		refusedInstalls = times;
	}

	static String takeResult() {
		String result = nextResult == null ? "cancel" : nextResult;
		nextResult = null;
		return result;
	}

	/**
	 * spId, sysProvider and mode are ignored and nothing is paid; the real plugin uses mode to
	 * choose its test or production service.
	 */
	public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
		if (refusedInstalls > 0) {
			return PLUGIN_NOT_FOUND;
		}
		Intent intent = new Intent(activity, PayResultActivity.class);
		intent.putExtra("tn", tn);
		activity.startActivityForResult(intent, REQUEST_PAY);
		return PLUGIN_VALID;
	}

	public static boolean installUPPayPlugin(Context context) {
		if (refusedInstalls > 0) {
			refusedInstalls--;
			return false;
		}
		return true;
	}
}
