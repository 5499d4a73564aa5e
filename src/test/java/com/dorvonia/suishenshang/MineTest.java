/*
 * Exercises the "mine" screens against the fresh shop server that TestShop gives each test. Every
 * test logs in first and seeds data through HttpMethod calls. It then drives
 * ExchangeAndCollectionActivity, its detail screens, MingxiActivity and MainActivity's reminder,
 * checking both what the views show and what the server returns afterwards. Helpers open a tab of
 * the coupon host and wait for its row count, tick and delete a row through the host's button and
 * dialog, and read coupon state from YouhuiActivity's static list. The order of seeding, opening
 * and waiting matters because server data and the app's static state carry over between steps.
 */
package com.dorvonia.suishenshang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorex.lib.PullToRefreshListView;
import com.dorvonia.suishenshang.activity.CollectionActivity;
import com.dorvonia.suishenshang.activity.ExchangeAndCollectionActivity;
import com.dorvonia.suishenshang.activity.Exchange_youhuiDetailActivity;
import com.dorvonia.suishenshang.activity.MainActivity;
import com.dorvonia.suishenshang.activity.MingxiActivity;
import com.dorvonia.suishenshang.activity.SureToBuyYouHuiQuanActivity;
import com.dorvonia.suishenshang.activity.YouHuiDetailActivity;
import com.dorvonia.suishenshang.activity.YouhuiActivity;
import com.dorvonia.suishenshang.http.HttpMethod;
import com.dorvonia.suishenshang.pojo.Preferential;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class MineTest extends TestShop {

	/**
	 * JUnit 4 runs the superclass's startShop before this method, so the login reaches the freshly
	 * started server.
	 */
	@Before
	public void logIn() throws Exception {
		login("zhangsan", "123456");
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * A plain throwaway activity, used only as a Context for HttpMethod, system services and
	 * preferences.
	 */
	private static Activity any() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The given tab of 我的优惠券, once its list holds that many rows. */
	private static ListView myCoupons(int tab, int rows) {
		// Tab 0 is the one shown on start. Clicking rb_co switches to tab 1, after which the tab
		// manager's current activity is the one that tab started.
		ExchangeAndCollectionActivity host = Robolectric.buildActivity(ExchangeAndCollectionActivity.class).setup().get();
		if (tab == 1) {
			host.findViewById(R.id.rb_co).performClick();
		}
		Activity child = host.getLocalActivityManager().getCurrentActivity();
		ListView list = ((PullToRefreshListView) child.findViewById(R.id.list)).getRefreshableView();
		// The adapter count includes header views, so this waits for exactly that many data rows.
		// For example, with one header view and rows 2 the wait ends at a count of 3.
		waitFor(rows + " rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == list.getHeaderViewsCount() + rows);
		return list;
	}

	/**
	 * The list's context is the tab's activity, and its parent is the host that holds btn_del. The
	 * first click makes ck_select show, and the second asks to delete the ticked row. Clicking the
	 * dialog's negative button is what carries the delete on.
	 */
	private static void deleteRow(ListView list, int row) {
		Activity host = (Activity) list.getContext();
		host = host.getParent();
		host.findViewById(R.id.btn_del).performClick();
		// The row is built fresh through the adapter with no convert view, so it does not depend
		// on what the list has laid out. row counts from after the headers.
		View line = list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list);
		assertEquals(View.VISIBLE, line.findViewById(R.id.ck_select).getVisibility());
		((LinearLayout) line.findViewById(R.id.ck_select)).performClick();
		host.findViewById(R.id.btn_del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	/** Coupon 1 as the 优惠 tab holds it. */
	private static Preferential hotpotInCouponsTab() {
		// datas is read by reflection from YouhuiActivity's static field. A null result means the
		// tab has not loaded coupon 1 yet.
		for (Preferential p : ReflectionHelpers.<List<Preferential>>getStaticField(YouhuiActivity.class, "datas")) {
			if (p.getId() == 1) {
				return p;
			}
		}
		return null;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void myExchangedCouponsShowTheirDetailAndCanBeDeleted() throws Exception {
		// Coupon 1 is collected before MainActivity loads, so the coupons tab sees it as
		// collected. The last assertion checks that deleting the exchange leaves that flag alone.
		new HttpMethod(any()).collect(1, "1", "1", 1);
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor("the coupons tab", () -> hotpotInCouponsTab() != null);
		// Exchanging coupons 1 and 4 gives the exchanged tab its two rows.
		new HttpMethod(any()).exchange(1, "1", 1);
		new HttpMethod(any()).exchange(4, "1", 1);
		ListView list = myCoupons(0, 2);
		// dispatchKeyEvent returns false when the tab's activity does not consume the volume key.
		assertFalse("volume left to the system", ((Activity) list.getContext())
				.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("火锅套餐8折券", text(row, R.id.item_title));
		ImageView icon = (ImageView) row.findViewById(R.id.item_icon);
		// The icon loads asynchronously. The wait ends only once a bitmap is set whose height
		// equals the view's layout height.
		waitFor("the icon at its square size", () -> icon.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) icon.getDrawable()).getBitmap().getHeight() == icon.getLayoutParams().height);
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			// each row at the default 320 dp width keeps room for every line of its state
			View line = list.getAdapter().getView(i, null, list);
			// Measured at exactly 320 wide with unbounded height, the state view's height must
			// equal its text layout's height, so no line is clipped. The state text doubles as the
			// failure message.
			line.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			line.layout(0, 0, 320, line.getMeasuredHeight());
			TextView state = (TextView) line.findViewById(R.id.item_time);
			assertEquals(state.getText().toString(), state.getLayout().getHeight(), state.getHeight());
		}
		// started() pops the queue, so this drops earlier starts and the call after the click
		// returns the click's own intent.
		started();
		clickRow(list, list.getHeaderViewsCount());
		Exchange_youhuiDetailActivity detail = open(started());
		assertEquals("火锅套餐8折券", text(detail.getWindow().getDecorView(), R.id.txt_youhuiq_name));
		assertEquals(true, text(detail.getWindow().getDecorView(), R.id.txt_youhui_detail_order_num).contains("1000"));

		Activity host = ((Activity) list.getContext()).getParent();
		// Two clicks with nothing ticked, one entering selection and one trying to delete, give
		// the empty-selection toast instead of a dialog.
		host.findViewById(R.id.btn_del).performClick();
		host.findViewById(R.id.btn_del).performClick();
		assertEquals("请选择要删除的项", toast());
		deleteRow(list, 0);
		waitFor("the delete", () -> "删除成功".equals(toast()));
		// Of the two exchanged coupons, only one remains in the server's type 2 list.
		assertEquals(1, new HttpMethod(any()).getMyPreferential(2, "1", 0, 15).size());
		assertEquals("still collected", 1, hotpotInCouponsTab().getIsCollect());
	}

	@Test
	public void myCollectionsOpenACouponAndUncollectTheChosenOnes() throws Exception {
		new HttpMethod(any()).collect(1, "1", "1", 1);
		new HttpMethod(any()).collect(1, "1", "4", 1);
		// Collecting coupons 1 and 4 gives the collections tab two rows.
		ListView list = myCoupons(1, 2);
		assertFalse("volume left to the system", ((Activity) list.getContext())
				.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		started();
		// Clicking the second data row must start YouHuiDetailActivity with that coupon as the
		// youhui extra.
		clickRow(list, list.getHeaderViewsCount() + 1);
		Intent open = started();
		assertEquals(YouHuiDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("电影票兑换券", ((Preferential) open.getSerializableExtra("youhui")).getName());

		int header = list.getHeaderViewsCount();
		// One row view is bound to the first item and ticked, then reused for the second item as
		// ListView recycling would. The first item's checked flag in CollectionActivity's static
		// datas must survive the rebind.
		View recycled = list.getAdapter().getView(header, null, list);
		recycled.findViewById(R.id.ck_select).performClick();
		list.getAdapter().getView(header + 1, recycled, list);
		assertTrue("the first stays ticked when its row shows the second",
				ReflectionHelpers.<List<Preferential>>getStaticField(CollectionActivity.class, "datas").get(0).isChecked());
		// Binding back to the first item and clicking again unticks it, so that deleteRow's own
		// tick leaves exactly row 0 chosen.
		list.getAdapter().getView(header, recycled, list);
		recycled.findViewById(R.id.ck_select).performClick();

		deleteRow(list, 0);
		waitFor("the un-collect", () -> "取消成功".equals(toast()));
		// Only the second collected coupon remains on the server.
		assertEquals(1, new HttpMethod(any()).getMyPreferential(1, "1", 0, 15).size());
		assertEquals("电影票兑换券", new HttpMethod(any()).getMyPreferential(1, "1", 0, 15).get(0).getName());
	}

	@Test
	public void pointsHistoryAndBuyingPoints() throws Exception {
		// Takes the first search result for the keyword and opens the purchase screen directly,
		// with it as the goods extra.
		Preferential hotpot = new HttpMethod(any()).getPreferential("", 0, "", "", "", "火锅", 0, 15, "1").get(0);
		SureToBuyYouHuiQuanActivity exchange = open(new Intent(any(), SureToBuyYouHuiQuanActivity.class).putExtra("goods", hotpot));
		exchange.findViewById(R.id.btn_buyNow).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor("the exchange", () -> "兑换成功".equals(toast()));

		MingxiActivity points = Robolectric.buildActivity(MingxiActivity.class).setup().get();
		// Before any top-up the balance prints with one decimal place, and after a bought top-up
		// it prints as a whole number. Both formats are asserted exactly.
		assertEquals("我的积分:400.0分", text(points.getWindow().getDecorView(), R.id.tv_jifen));
		ListView list = ((PullToRefreshListView) points.findViewById(R.id.list)).getRefreshableView();
		waitFor("the history", () -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 1);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		// The exchange above shows up as the single history row.
		assertEquals("-100", text(row, R.id.tv_jifen));

		points.findViewById(R.id.btn_buyIntegral).performClick();
		View pop = popup();
		// Confirming with an empty field shows a prompt inside the popup's txt_dic.
		pop.findViewById(R.id.btn_sure).performClick();
		assertEquals("请输入要购买的积分", text(pop, R.id.txt_dic));
		((EditText) pop.findViewById(R.id.ed_card)).setText("30");
		pop.findViewById(R.id.btn_sure).performClick();
		// The payment screen gives its own answer and the server is not told of any payment, so
		// the server balance stays at 400.
		pay(points, null, null);
		assertEquals(400, server.user("zhangsan").get("integral").getAsInt());

		points.findViewById(R.id.btn_buyIntegral).performClick();
		View again = popup();
		((EditText) again.findViewById(R.id.ed_card)).setText("30");
		again.findViewById(R.id.btn_sure).performClick();
		// This time the server is told the payment was made and the answer is success, so the
		// balance goes from 400 up by the 30 typed, to 430.
		pay(points, "success", server);
		waitFor("the points bought", () -> "我的积分:430分".equals(text(points.getWindow().getDecorView(), R.id.tv_jifen)));
		assertEquals(430, server.user("zhangsan").get("integral").getAsInt());

		points.findViewById(R.id.btn_buyIntegral).performClick();
		View noPlugin = popup();
		((EditText) noPlugin.findViewById(R.id.ed_card)).setText("30");
		// With installs refused, confirming runs the app's install-failure path, which noPlugin
		// checks.
		noPlugin(() -> noPlugin.findViewById(R.id.btn_sure).performClick());

		// With the server stopped the request gets no answer. The activity's pd progress dialog,
		// read by reflection, must still close.
		server.stop();
		points.findViewById(R.id.btn_buyIntegral).performClick();
		View offline = popup();
		((EditText) offline.findViewById(R.id.ed_card)).setText("30");
		offline.findViewById(R.id.btn_sure).performClick();
		ProgressDialog busy = ReflectionHelpers.getField(points, "pd");
		waitFor("the busy dialog closed after no answer", () -> !busy.isShowing());
	}

	@Test
	public void aCouponEndingSoonPostsTheReminderWhichOpensMyCoupons() throws Exception {
		new HttpMethod(any()).exchange(4, "1", 1);
		NotificationManager notifications = (NotificationManager) any().getSystemService(Context.NOTIFICATION_SERVICE);
		Robolectric.buildActivity(MainActivity.class).setup();
		// A condition that is always true just idles the main looper once, letting the startup
		// check run.
		waitFor("the check", () -> true);
		// The preference is not set yet, so nothing is posted.
		assertEquals("the reminder is off", 0, shadowOf(notifications).size());

		// The flag is stored as the string "true". The next MainActivity reads it and posts one
		// reminder for the exchanged coupon.
		any().getSharedPreferences("system_settings", Context.MODE_PRIVATE).edit().putString("is_notification", "true").commit();
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor("the reminder", () -> shadowOf(notifications).size() == 1);
		Notification reminder = shadowOf(notifications).getNotification(0);
		// The notification's content intent is unwrapped to the intent it would fire.
		Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
		assertEquals(ExchangeAndCollectionActivity.class.getName(), tap.getComponent().getClassName());
		open(tap);
		// Opening that screen cancels the posted reminder.
		assertEquals(0, shadowOf(notifications).size());
	}
}
