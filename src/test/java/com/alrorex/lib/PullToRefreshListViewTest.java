/*
 * Robolectric tests for a PullToRefreshListView built with the both-ways pull mode. A listener
 * records each refresh direction: 0 for a load started by startLoad, 1 for one started from the
 * footer. The tests check the refreshing flag around onRefreshComplete, that a second footer click
 * during a running load starts nothing, and that hideFooter and showFooter switch the footer's
 * visibility.
 */
package com.alrorex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dorvonia.suishenshang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {

	/**
	 * JUnit makes a new instance for each test, so every test starts with an empty list.
	 */
	private final List<Integer> directions = new ArrayList<Integer>();

	private PullToRefreshListView list() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullToRefreshListView list = new PullToRefreshListView(activity, Robolectric
				.buildAttributeSet().addAttribute(R.attr.mode_pull, "both").build());
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh(View refreshView, int scrollDirection) {
				directions.add(scrollDirection);
			}
		});
		return list;
	}

	@Test
	public void startLoadReloadsFromTheStartAndCompletes() {
		PullToRefreshListView list = list();
		// Completing first makes sure the list is idle before startLoad is checked.
		list.onRefreshComplete();
		assertFalse(list.isRefreshing());
		list.startLoad();
		assertTrue(list.isRefreshing());
		assertEquals(List.of(0), directions);
		list.onRefreshComplete();
		assertFalse(list.isRefreshing());
	}

	@Test
	public void footerLoadsMoreOnlyWhenNotRefreshing() {
		PullToRefreshListView list = list();
		// The footer is taken to be the list's last child view.
		View footer = list.getChildAt(list.getChildCount() - 1);
		footer.performClick();
		assertEquals(List.of(1), directions);
		footer.performClick();
		assertEquals("no second load while one runs", List.of(1), directions);
		// The load is completed before the footer is hidden, so the visibility checks start from
		// an idle list.
		list.onRefreshComplete();
		list.hideFooter();
		assertEquals(View.GONE, footer.getVisibility());
		list.showFooter();
		assertEquals(View.VISIBLE, footer.getVisibility());
	}
}
