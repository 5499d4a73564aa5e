/*
 * Checks MainActivity's first tab against the fresh server that TestShop provides. couponsTab
 * builds MainActivity and returns the activity its tab manager shows, and list unwraps that tab's
 * pull-to-refresh list. Each test then waits on the main looper for the loads. One test sets the
 * city the location client reports and checks the coupons, the city label and the ad caption. The
 * other stops the server first and checks the error row and the location-failure label.
 */
package com.dorvonia.suishenshang;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorex.lib.PullToRefreshListView1;
import com.baidu.location.LocationClient;
import com.dorvonia.suishenshang.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class StartTest extends TestShop {

	private Activity couponsTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	private static ListView list(Activity tab) {
		return ((PullToRefreshListView1) tab.findViewById(R.id.list)).getRefreshableView();
	}

	@Test
	public void firstScreenShowsTheCouponsAndAdsOfTheLocatedCity() {
		// This is set before the activity is built, because TestShop.start resets it to null.
		LocationClient.setReportedCity("广州市");
		Activity tab = couponsTab();
		final ListView list = list(tab);
		// A count of 5 is one header view plus the four coupon rows read below, so the loop starts
		// after the header.
		waitFor("the coupons of 广州", () -> list.getCount() == 5);
		List<String> names = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list)
					.findViewById(R.id.item_title)).getText().toString());
		}
		assertEquals(List.of("火锅套餐8折券", "快餐满30减10", "服装店50元代金券", "数码配件9折券"), names);
		assertEquals("广州", ((TextView) tab.findViewById(R.id.btn_left)).getText().toString());
		waitFor("the ads", () -> "新用户注册送积分".equals(
				((TextView) tab.findViewById(R.id.vierpager_label)).getText().toString()));
	}

	@Test
	public void withTheServerDownTheListAsksToCheckTheNetwork() {
		// Stopping the server before the activity starts means every startup request goes
		// unanswered.
		server.stop();
		Activity tab = couponsTab();
		final ListView list = list(tab);
		final String text = tab.getString(R.string.checknetservice);
		waitFor("the network message", () -> {
			TextView message = (TextView) list.findViewById(R.id.txt_exception);
			return message != null && text.equals(message.getText().toString());
		});
		// The list then holds only the single entry that shows the message.
		assertEquals(1, list.getCount());
		assertEquals("定位失败", ((TextView) tab.findViewById(R.id.btn_left)).getText().toString());
	}
}
