/*
 * Keeps one location client for the whole app. The constructor starts the client and registers
 * this object as its listener. refresh marks a request as in progress, and each result clears that
 * mark, stores the city in memory and in shared preferences, then calls every registered CityInfo.
 * getCity turns that state into display text built from the caller's two strings. Listeners are
 * only ever added, never removed, so each one lives as long as the singleton.
 */
package com.dorvonia.suishenshang.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.BMapManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 百度定位：记住最近的城市，并把每次定位的结果通知给所有注册的界面
 */
public class BaiduMapAddressUtils implements BDLocationListener {

	private static final String LAST_CITY = "lastLocationCity";
	private static BaiduMapAddressUtils instance;

	private final Context context;
	private final BMapManager mapManager;
	private final LocationClient locationClient;
	private final List<CityInfo> cityInfos = new ArrayList<CityInfo>();
	// 当前定位到的城市，null表示还没有定位到
	private String city;
	private boolean locating = false;

	public interface CityInfo {
		/**
		 * @param city 城市
		 * @param isSuc 0为定位失败，1为新的定位结果
		 */
		void getAddressCityInfo(String city, int isSuc);
	}

	private BaiduMapAddressUtils(Context context) {
		// The application context is kept because the singleton outlives any screen that first
		// asks for it.
		this.context = context.getApplicationContext();
		mapManager = new BMapManager(this.context);
		locationClient = new LocationClient(this.context);
		locationClient.registerLocationListener(this);
		locationClient.start();
	}

	public static synchronized BaiduMapAddressUtils getInstance(Context context) {
		if (instance == null) {
			// Only the first caller's context is used; later calls return the existing instance
			// and ignore their argument.
			instance = new BaiduMapAddressUtils(context);
		}
		return instance;
	}

	public BMapManager getBMapManager() {
		return mapManager;
	}

	/**
	 * 最近的城市，没有时为空字符串
	 */
	public String getLastLocationCity() {
		return prefs().getString(LAST_CITY, "");
	}

	public void setLastLocationCity(String city) {
		// commit writes synchronously, so the stored city is on disk before the listeners are
		// called.
		prefs().edit().putString(LAST_CITY, city).commit();
	}

	/**
	 * 设置当前城市
	 */
	public void setInfo(String city) {
		this.city = city;
	}

	public void setAddressCityInfo(CityInfo cityInfo) {
		cityInfos.add(cityInfo);
	}

	/**
	 * 重新定位
	 */
	public void refresh() {
		locating = true;
		locationClient.requestLocation();
	}

	/**
	 * 显示用的城市：定位中、定位到的城市或定位失败
	 */
	public String getCity(String locatingText, String failedText) {
		if (locating) {
			return locatingText;
		}
		// city is null only until the first successful fix. A failure does not clear it, so after
		// one success the last located city keeps being shown.
		return city == null ? failedText : city;
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		// Cleared before the checks, so a failed fix also ends the locating state shown by
		// getCity.
		locating = false;
		String located = location == null ? null : location.getCity();
		// A missing location, or one without a city, counts as a failure. Listeners get (null, 0),
		// and neither the in-memory city nor the stored last city changes.
		if (located == null) {
			for (CityInfo info : cityInfos) {
				info.getAddressCityInfo(null, 0);
			}
			return;
		}
		city = located;
		setLastLocationCity(located);
		for (CityInfo info : cityInfos) {
			info.getAddressCityInfo(located, 1);
		}
	}

	private SharedPreferences prefs() {
		return context.getSharedPreferences(PublicVariable.SYSTEM_SETTINGS, Context.MODE_PRIVATE);
	}
}
