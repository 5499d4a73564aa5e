/*
 * Shadows a hidden platform class by its name, since that class is not in the public SDK. Its one
 * static check always returns false, so no intent starting a tab's activity is ever treated as a
 * sandbox activity.
 */
package com.dorvonia.suishenshang;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric's package manager can't answer the SDK-sandbox question that Android asks when
 * LocalActivityManager (TabActivity) starts a tab's activity; no intent of this app is one.
 */
@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {

	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
