/*
 * Base class for the job tests: each test gets its own server, started before it and stopped after
 * it. Static helpers drive the app the way a user and Android would. The core is waitFor, which
 * idles the main looper and polls a condition so that background requests can post their results.
 * Other helpers read Robolectric's shadows for started activities, results, toasts and pop-ups, or
 * run the payment flow through the app's own screens. start resets static app state before
 * pointing the HTTP client at the new server, so it must run before any activity is built.
 */
package com.dorvonia.suishenshang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.dorvonia.suishenshang.activity.LoginActivity;
import com.unionpay.PayResultActivity;
import com.unionpay.UPPayAssistEx;
import com.dorvonia.suishenshang.http.ApacheHttpClient;
import com.dorvonia.suishenshang.util.BaiduMapAddressUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Starts the shop server stand-in and points the app at it, and runs the main looper while the
 * app's background work finishes; the job tests extend it to get a fresh stand-in each.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestShop {
	/**
	 * Set by startShop before each test and stopped after it. A test may stop it earlier to cut
	 * the app off.
	 */
	protected ShopServer server;

	@Before
	public void startShop() throws Exception {
		server = start();
	}

	@After
	public void stopShop() {
		server.stop();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Starts the stand-in and points the app at it. A device starts each run in a fresh process;
	 * here the location singleton and the location stand-in are reset instead.
	 */
	public static ShopServer start() throws Exception {
		// Clears the cached location helper so the next activity builds a fresh one.
		ReflectionHelpers.setStaticField(BaiduMapAddressUtils.class, "instance", null);
		LocationClient.setReportedCity(null);
		// A count of 0 means installs of the payment plugin are accepted unless a test such as
		// noPlugin raises it.
		UPPayAssistEx.refuseInstalls(0);
		ShopServer server = ShopServer.start();
		// Set before any activity runs, so every request goes to this test's server.
		ApacheHttpClient.webRoot = server.webRoot();
		server.proxyHttp();
		return server;
	}

	/** The activity the app asked to start last (null if none), as Android would hand it over. */
	public static Intent started() {
		// getNextStartedActivity removes the entry it returns, so each started activity is handed
		// out only once.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity that intent names, as Android would for the app. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		// The class comes from the intent's component, so the intent must be explicit. An implicit
		// intent has no component and fails here.
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Logs in through the app's login screen. */
	public static void login(String name, String pass) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(name);
		((EditText) login.findViewById(R.id.et_pw)).setText(pass);
		login.findViewById(R.id.btn_login).performClick();
		// login returns only once LoginActivity is finishing. If the screen stays open, the wait
		// fails after ten seconds.
		waitFor("the login", login::isFinishing);
	}

	/**
	 * The next activity of that class that the app started for a result; the ones before it in
	 * Android's shared queue are passed over.
	 */
	public static Intent startedForResult(Activity any, Class<?> cls) {
		ShadowActivity.IntentForResult next;
		// Each call pops one entry, so entries that don't match are lost to later callers. null
		// ends the search.
		while ((next = shadowOf(any).getNextStartedActivityForResult()) != null) {
			if (next.intent.getComponent() != null
					&& next.intent.getComponent().getClassName().equals(cls.getName())) {
				return next.intent;
			}
		}
		return null;
	}

	/**
	 * Waits for the payment the activity starts (the UnionPay stand-in's screen), runs it and hands
	 * its answer back, as Android would. answer null leaves the stand-in's own answer; a server
	 * given is told first that this payment was made.
	 */
	public static void pay(Activity activity, String answer, ShopServer paidAt) throws Exception {
		// A one-element array lets the lambda store the intent it found, because a local captured
		// by a lambda must be effectively final.
		Intent[] request = new Intent[1];
		waitFor("the payment screen",
				() -> (request[0] = startedForResult(activity, PayResultActivity.class)) != null);
		if (paidAt != null) {
			// The request's tn extra names the payment that the server marks as paid.
			paidAt.pay(request[0].getStringExtra("tn"));
		}
		if (answer != null) {
			UPPayAssistEx.setNextResult(answer);
		}
		Activity payment = open(request[0]);
		// The payment activity has run its lifecycle through setup. Its recorded result code and
		// data are then delivered to the caller's onActivityResult.
		shadowOf(activity).receiveResult(request[0], shadowOf(payment).getResultCode(),
				shadowOf(payment).getResultIntent());
	}

	/**
	 * Takes a payment step with the payment plugin missing and its installer refused twice: the app
	 * tries the installer once and says it failed, leaving the retry to the user.
	 */
	public static void noPlugin(Runnable step) {
		UPPayAssistEx.refuseInstalls(2);
		// Resetting first makes the count below cover only this step's toasts, of which exactly
		// two are expected.
		ShadowToast.reset();
		step.run();
		waitFor("the failed install", () -> "安装失败，请重试".equals(toast()));
		assertEquals(2, ShadowToast.shownToastCount());
		// Installs are accepted again for the rest of the test.
		UPPayAssistEx.refuseInstalls(0);
	}

	/** Drags a finger over the view through those heights: down at the first, up at the last. */
	public static void drag(View view, float... ys) {
		// All events share down time t, 1 ms apart, at x 50. For example, drag(v, 100, 300, 500)
		// sends a down at 100, a move at 300 and an up at 500. A single height sends only a down.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, 50, ys[i], 0));
		}
	}

	/** Lays the activity's window out at 480x800, as Launch draws it. */
	public static View layOut(Activity activity) {
		View root = activity.getWindow().getDecorView();
		// EXACTLY specs force 480x800 whatever the content wants, so drawing and text walks see a
		// fully laid-out tree.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		return root;
	}

	/** The content of the pop-up window shown last. */
	public static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Clicks row i of a list as the user would, whatever the list has laid out. */
	public static void clickRow(ListView list, int i) {
		// The row is built with no convert view, so it works for rows the list never laid out. i
		// counts header views.
		list.getAdapter().getView(i, null, list).performClick();
	}

	/** The first view under root showing exactly that text (a spec chip, a dialog row...). */
	public static TextView withText(View root, String text) {
		// Depth-first, checking a view before its children, and the first match wins. Unlike
		// printTexts, hidden views are searched too.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		// Wall-clock deadline of 10000 ms. The condition is checked after each idle, so one that
		// already holds returns after a single idle.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// idle runs the tasks due on the main looper, where background work posts its results.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				// The short sleep gives background threads time to finish between idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
