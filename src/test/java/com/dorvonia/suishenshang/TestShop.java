package com.dorvonia.suishenshang;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.baidu.location.LocationClient;
import com.dorvonia.suishenshang.activity.LoginActivity;
import com.dorvonia.suishenshang.http.ApacheHttpClient;
import com.dorvonia.suishenshang.util.BaiduMapAddressUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Starts the shop server stand-in and points the app at it, and runs the main looper while the
 * app's background work finishes.
 */
public final class TestShop {

	private TestShop() {
	}

	/**
	 * Starts the stand-in and points the app at it. A device starts each run in a fresh process;
	 * here the location singleton and the location stand-in are reset instead.
	 */
	public static ShopServer start() throws Exception {
		ReflectionHelpers.setStaticField(BaiduMapAddressUtils.class, "instance", null);
		LocationClient.setReportedCity(null);
		ShopServer server = ShopServer.start();
		ApacheHttpClient.webRoot = server.webRoot();
		server.proxyHttp();
		return server;
	}

	/** The activity the app asked to start last (null if none), as Android would hand it over. */
	public static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Starts the activity that intent names, as Android would for the app. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent) throws Exception {
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Logs in through the app's login screen. */
	public static void login(String name, String pass) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_username)).setText(name);
		((EditText) login.findViewById(R.id.et_pw)).setText(pass);
		login.findViewById(R.id.btn_login).performClick();
		waitFor("the login", login::isFinishing);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	public static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
