package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu's location client (the location service and the device behind it can't be
 * had here). A request is answered on the main thread, like the real client's callback, with the
 * city a test has set through setReportedCity, or with no fix (a null city) when none is set.
 */
public class LocationClient {
	private static String reportedCity;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public LocationClient(Context context) {
	}

	/** For tests: the city that the next fixes report; null for no fix. */
	public static void setReportedCity(String city) {
		reportedCity = city;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
	}

	public int requestLocation() {
		final BDLocation location = new BDLocation(reportedCity);
		handler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener listener : listeners) {
					listener.onReceiveLocation(location);
				}
			}
		});
		// Always 0, even when start() was never called or no listener is registered; the real
		// client returns 1 when its service is not started.
		return 0;
	}
}
