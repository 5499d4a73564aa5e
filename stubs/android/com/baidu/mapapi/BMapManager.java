package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for Baidu's map SDK manager (the map engine and its device side can't be had here).
 * It only holds the context; destroy() may be called any number of times.
 */
public class BMapManager {
	private Context context;

	public BMapManager(Context context) {
		this.context = context;
	}

	public void destroy() {
		context = null;
	}
}
