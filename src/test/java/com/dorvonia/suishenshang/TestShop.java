package com.dorvonia.suishenshang;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.location.LocationClient;
import com.dorvonia.suishenshang.http.ApacheHttpClient;
import com.dorvonia.suishenshang.util.BaiduMapAddressUtils;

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
