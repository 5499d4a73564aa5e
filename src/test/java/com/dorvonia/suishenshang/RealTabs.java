/*
 * Groups shadow classes that replace Robolectric's defaults for tab hosting. Four empty shadows
 * let the framework's real code run for TabHost, TabSpec, ActivityGroup and TabActivity.
 * RealParentActivity answers getParent from the platform's own mParent field. The shadows act only
 * once they are registered with Robolectric.
 */
package com.dorvonia.suishenshang;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own shadows of TabHost and TabActivity only record tabs and never start their
 * activities. These empty shadows take their place, so Android's own code hosts each tab's
 * activity, as on a device (see robolectric.properties), and the tab's activity sees its host
 * as its parent.
 */
public class RealTabs {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	/** Robolectric answers getParent() from a field of its own; a tab's activity needs its host. */
	@Implements(Activity.class)
	public static class RealParentActivity extends ShadowActivity {
		@RealObject
		private Activity real;

		@Implementation
		@Override
		protected Activity getParent() {
			// The framework sets mParent when an activity is attached. A tab's activity started
			// through LocalActivityManager therefore gets its host, while a top-level activity
			// gets null.
			return ReflectionHelpers.getField(real, "mParent");
		}
	}
}
