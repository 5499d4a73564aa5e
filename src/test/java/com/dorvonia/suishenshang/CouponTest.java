/*
 * Drives the coupon (优惠) tab of the launcher through Robolectric, checking filtering, paging,
 * banner ads, city choice, collecting, exchanging, member cards and search against the test server
 * that TestShop provides. Every test first opens the launcher and waits for the tab's first page
 * of six coupons. It then reads the tab's coupons from a static list shared across screens, so a
 * write-back from a detail or search screen shows up in the tab's data. Screens that are started
 * are taken from started(), opened with open(), and their results are handed back by hand with
 * receiveResult. Point balances are read straight from the server after each step.
 */
package com.dorvonia.suishenshang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorex.lib.PullToRefreshListView;
import com.alrorex.lib.PullToRefreshListView1;
import com.baidu.location.LocationClient;
import com.dorvonia.suishenshang.activity.CityActivity;
import com.dorvonia.suishenshang.activity.MainActivity;
import com.dorvonia.suishenshang.activity.SearchActivity;
import com.dorvonia.suishenshang.activity.SureToBuyYouHuiQuanActivity;
import com.dorvonia.suishenshang.activity.YouHuiDetailActivity;
import com.dorvonia.suishenshang.activity.YouhuiActivity;
import com.dorvonia.suishenshang.pojo.Preferential;
import com.dorvonia.suishenshang.util.BaiduMapAddressUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class CouponTest extends TestShop {

	/** The 优惠 tab as the launcher opens it, once its first page is in. */
	private YouhuiActivity couponsTab(int rows) {
		// Builds the launcher through its whole lifecycle, so the coupon tab inside its
		// LocalActivityManager is created and starts loading without any click.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The cast holds only while the coupon tab is the one the launcher shows first; every test
		// here starts from that tab.
		YouhuiActivity tab = (YouhuiActivity) main.getLocalActivityManager().getCurrentActivity();
		// The wait polls names(), so it passes only once the static list holds exactly this many
		// coupons, not merely some of them.
		waitFor(rows + " coupons", () -> names().size() == rows);
		return tab;
	}

	/** The coupons the 优惠 tab holds (its static list, which the detail screen writes back to). */
	private static List<Preferential> coupons() {
		// The field is read by reflection because it is private; being static, it is also the list
		// that other screens update after a collect or a search.
		return ReflectionHelpers.getStaticField(YouhuiActivity.class, "datas");
	}

	private static List<String> names() {
		List<String> names = new ArrayList<String>();
		// waitFor can poll before the first page has set the field, so a missing list counts as no
		// coupons instead of throwing.
		if (coupons() != null) {
			for (Preferential p : coupons()) {
				names.add(p.getName());
			}
		}
		return names;
	}

	private YouHuiDetailActivity detailOf(YouhuiActivity tab, int row) throws Exception {
		// Rows are found on the inner ListView of the pull-to-refresh wrapper, whose header views
		// come before the coupon rows.
		ListView list = ((PullToRefreshListView1) tab.findViewById(R.id.list)).getRefreshableView();
		// This call reads and discards any intent already started, so the started() after the tap
		// returns the detail screen and not an earlier one.
		started();
		// The coupon index is shifted by the header count, so row 0 is the first coupon and not
		// the pull header.
		clickRow(list, list.getHeaderViewsCount() + row);
		return open(started());
	}

	/**
	 * The filters run in order: price, then industry, then a pull that clears both, then a paging
	 * pull at the end, then the price filter again.
	 */
	@Test
	public void browsingFiltersByPriceAndIndustryAndAPullClearsThem() {
		YouhuiActivity tab = couponsTab(6);
		tab.findViewById(R.id.p_price_lay).performClick();
		ListView prices = (ListView) popup().findViewById(R.id.price_type_list);
		// Position 1 of the price popup is the 积分免费 choice. Its getView row is tapped directly,
		// which narrows six coupons to three.
		prices.getAdapter().getView(1, null, prices).findViewById(R.id.txt_price).performClick();
		waitFor("the points-only coupons", () -> names().equals(List.of("火锅套餐8折券", "电影票兑换券", "数码配件9折券")));
		assertEquals("积分免费", text(tab, R.id.p_price_text));

		tab.findViewById(R.id.p_industry_lay).performClick();
		View industries = popup();
		// Industry row 2 fills a second list with its three sub-types. Sub-type 2 keeps one of the
		// three points-only coupons, because the price filter still holds.
		clickRow((ListView) industries.findViewById(R.id.industry_type_list), 2);
		ListView subTypes = (ListView) industries.findViewById(R.id.industry_type_detail_list);
		assertEquals(3, subTypes.getAdapter().getCount());
		clickRow(subTypes, 2);
		waitFor("购物/数码 points-only coupons", () -> names().equals(List.of("数码配件9折券")));
		assertEquals("数码", text(tab, R.id.p_industry_text));

		View pull = tab.findViewById(R.id.list);
		// A drag on the pull-to-refresh view reloads the whole list, which must bring back all six
		// coupons and reset both filter labels.
		drag(pull, 10, 150, 350, 500);
		waitFor("all coupons again", () -> names().size() == 6);
		assertEquals("全部行业", text(tab, R.id.p_industry_text));
		assertEquals("全部价格", text(tab, R.id.p_price_text));

		ListView list = ((PullToRefreshListView1) pull).getRefreshableView();
		// Paging happens only once the last row is visible. Then an upward drag asks for the next
		// page, and the server has none, so the toast appears and the count stays at 6.
		list.setSelection(list.getCount() - 1);
		waitFor("the end of the list", () -> list.getLastVisiblePosition() == list.getCount() - 1);
		drag(pull, 400, 300, 100, 0);
		waitFor("the next page", () -> "无更多优惠券信息".equals(toast()));
		assertEquals(6, names().size());

		// the pull unchecked every price, so choosing the same one again filters again
		tab.findViewById(R.id.p_price_lay).performClick();
		// The price ListView found in the first popup is reused; a new popup has been opened by
		// the click above.
		prices.getAdapter().getView(1, null, prices).findViewById(R.id.txt_price).performClick();
		waitFor("the points-only coupons again", () -> names().size() == 3);
	}

	@Test
	public void aBannerAdOpensItsPage() throws Exception {
		YouhuiActivity tab = couponsTab(6);
		// The banner label gets text only once the ads are loaded, so that marks the pager as
		// ready for touches.
		waitFor("the ads", () -> text(tab, R.id.vierpager_label).length() > 0);
		View pager = tab.findViewById(R.id.viewpager);
		started();
		// A DOWN followed by a CANCEL one pixel away must not count as a tap, so no screen may be
		// started.
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_CANCEL, 101, 50, 0));
		assertNull("a cancelled touch opens nothing", started());
		// The same DOWN followed by an UP is a tap, and it opens the ad's page with its title and
		// loaded URL.
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 50, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, 101, 50, 0));
		Activity web = open(started());
		assertEquals("广告详情", text(web, R.id.tv_title));
		assertEquals("http://www.shop.example/ad/1.html",
				shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void pickingACityReturnsItAndTheTabReloadsForIt() throws Exception {
		YouhuiActivity tab = couponsTab(6);
		// The left title button holds the city name and opens the city picker for a result.
		tab.findViewById(R.id.btn_left).performClick();
		Intent request = startedForResult(tab, CityActivity.class);
		CityActivity cities = open(request);
		// Before setReportedCity is called, the location client reports no city, so the picker
		// shows the failure text.
		assertEquals("GPS定位:定位失败", text(cities, R.id.txt_gps_area));
		ListView list = ((PullToRefreshListView) cities.findViewById(R.id.list_view)).getRefreshableView();
		waitFor("the cities", () -> list.getCount() == 8);

		View alpha = cities.findViewById(R.id.alphaView);
		// The alpha index view has no layout in this test, so it is given a 20×270 box. The touch
		// at y 195 is expected to show the "S" overlay and select row 5.
		alpha.layout(0, 0, 20, 270);
		alpha.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 195, 0));
		assertEquals("S", ((TextView) ReflectionHelpers.getField(cities, "overlay")).getText().toString());
		assertEquals(5, list.getSelectedItemPosition());

		// Tapping row 6 ends the picker with result code 10 and the city as the "city" extra. It
		// also stores that city as the last location.
		list.getAdapter().getView(6, null, list).findViewById(R.id.city_item_content).performClick();
		assertEquals(10, shadowOf(cities).getResultCode());
		assertEquals("深圳", shadowOf(cities).getResultIntent().getStringExtra("city"));
		assertEquals("深圳", BaiduMapAddressUtils.getInstance(cities).getLastLocationCity());
		// The result is delivered to the tab by hand, and the tab then reloads for the new city,
		// leaving two coupons.
		shadowOf(tab).receiveResult(request, 10, shadowOf(cities).getResultIntent());
		waitFor("深圳's coupons", () -> names().equals(List.of("电影票兑换券", "KTV欢唱3小时")));
		assertEquals("深圳", text(tab, R.id.btn_left));

		// Once the location client reports a city, a tap on the GPS line resolves it. The tab
		// reloads to four coupons although no result is delivered here.
		LocationClient.setReportedCity("广州市");
		CityActivity again = open(request);
		again.findViewById(R.id.txt_gps_area).performClick();
		waitFor("the fix", () -> text(again, R.id.txt_gps_area).equals("GPS定位:广州市"));
		waitFor("广州's coupons in the tab", () -> names().size() == 4);
	}

	@Test
	public void collectingAndUncollectingACoupon() throws Exception {
		YouhuiActivity tab = couponsTab(6);
		// Collecting while logged out does nothing on the server and starts the login screen
		// instead.
		YouHuiDetailActivity loggedOut = detailOf(tab, 0);
		loggedOut.findViewById(R.id.btn_collection).performClick();
		// The short class name is stripped of its package part, so only the bare class name is
		// compared.
		assertEquals("LoginActivity", started().getComponent().getShortClassName().replace(".activity.", ""));

		login("zhangsan", "123456");
		YouHuiDetailActivity detail = detailOf(tab, 0);
		assertEquals("火锅套餐8折券", text(detail, R.id.txt_youhuiq_name));
		detail.findViewById(R.id.btn_collection).performClick();
		waitFor("the collect", () -> "收藏成功".equals(toast()));
		assertEquals("已收藏", text(detail, R.id.btn_text));
		// The detail screen writes the collect back into the tab's static list: the flag becomes 1
		// and the count goes from 3 to 4.
		assertEquals(1, coupons().get(0).getIsCollect());
		assertEquals(4, coupons().get(0).getCollectCount());

		detail.findViewById(R.id.btn_collection).performClick();
		// A second tap asks whether to un-collect. In these dialogs the NEGATIVE button is the one
		// that goes ahead, here and in confirm() below.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor("the un-collect", () -> "取消收藏成功".equals(toast()));
		assertEquals("收藏", text(detail, R.id.btn_text));
		assertEquals(3, coupons().get(0).getCollectCount());
	}

	/**
	 * Goes from a coupon row to its detail screen and then to the exchange screen, which the
	 * detail starts for a result.
	 */
	private Activity exchangeScreen(YouhuiActivity tab, int row) throws Exception {
		YouHuiDetailActivity detail = detailOf(tab, row);
		detail.findViewById(R.id.btn_duihuan).performClick();
		return open(startedForResult(detail, SureToBuyYouHuiQuanActivity.class));
	}

	/**
	 * Taps buy and then accepts the confirmation dialog through its NEGATIVE button.
	 */
	private static void confirm(Activity exchange) {
		exchange.findViewById(R.id.btn_buyNow).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	@Test
	public void aPointsOnlyExchangeIsSettledWhenMade() throws Exception {
		// The account starts at 500 points. Row 0 costs 100 points and no money, so the exchange
		// settles at once: 500 - 100 = 400.
		login("zhangsan", "123456");
		YouhuiActivity tab = couponsTab(6);
		Activity exchange = exchangeScreen(tab, 0);
		assertEquals("100.0积分", text(exchange, R.id.txt_total));
		confirm(exchange);
		waitFor("the exchange", () -> "兑换成功".equals(toast()));
		assertEquals("ExchangeAndCollectionActivity", started().getComponent().getShortClassName().replace(".activity.", ""));
		assertEquals(400, server.user("zhangsan").get("integral").getAsInt());
	}

	@Test
	public void anExchangeWithMoneyStaysUnpaidUntilThePaymentIsDone() throws Exception {
		login("zhangsan", "123456");
		YouhuiActivity tab = couponsTab(6);
		Activity exchange = exchangeScreen(tab, 1);
		// The first confirm runs under noPlugin. After the second confirm, a payment answered with
		// nulls counts as cancelled, and the balance stays at 500.
		noPlugin(() -> confirm(exchange));
		confirm(exchange);
		pay(exchange, null, null);
		assertEquals(" 你已取消了本次订单的支付 ", toast());
		assertEquals(500, server.user("zhangsan").get("integral").getAsInt());

		confirm(exchange);
		// The successful payment settles the exchange, which costs 20 points here: 500 → 480.
		pay(exchange, "success", server);
		waitFor("the exchange", () -> "兑换成功".equals(toast()));
		assertEquals(480, server.user("zhangsan").get("integral").getAsInt());
	}

	@Test
	public void tooFewPointsBuysTheShortfallFirst() throws Exception {
		login("zhangsan", "123456");
		YouhuiActivity tab = couponsTab(6);
		// With 3 coupons and a 500-point balance, the shortfall of 250 means the three cost 750
		// points in all, so the dialog offers to buy the missing 250 first.
		Activity exchange = exchangeScreen(tab, 3);
		((EditText) exchange.findViewById(R.id.et_goods_num)).setText("3");
		exchange.findViewById(R.id.btn_buyNow).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("您目前积分还少250.0分"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Cancelling the shortfall payment leaves the balance at 500. The retry's confirmation
		// then runs under noPlugin.
		pay(exchange, null, null);
		assertEquals(500, server.user("zhangsan").get("integral").getAsInt());
		exchange.findViewById(R.id.btn_buyNow).performClick();
		noPlugin(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick());
	}

	@Test
	public void bindingAMemberCardGivesVipPrices() throws Exception {
		login("zhangsan", "123456");
		YouhuiActivity tab = couponsTab(6);
		Activity exchange = exchangeScreen(tab, 0);
		// The member-card popup checks its input. Empty input gets a prompt, 9001 is refused by
		// the server, and 8001 is bound to the account.
		exchange.findViewById(R.id.btn_isHuiyuan).performClick();
		View pop = popup();
		pop.findViewById(R.id.btn_sure).performClick();
		assertEquals("请输入会员卡号", ((TextView) pop.findViewById(R.id.txt_dic)).getText().toString());
		((EditText) pop.findViewById(R.id.ed_card)).setText("9001");
		pop.findViewById(R.id.btn_sure).performClick();
		waitFor("the refusal", () -> "会员卡号不正确".equals(((TextView) pop.findViewById(R.id.txt_dic)).getText().toString()));
		((EditText) pop.findViewById(R.id.ed_card)).setText("8001");
		pop.findViewById(R.id.btn_sure).performClick();
		waitFor("the binding", () -> "绑定成功".equals(toast()));
		// Binding the card turns the total into the VIP price: 100 points become 80.
		assertEquals("80.0积分", text(exchange, R.id.txt_total));
		assertEquals("8001", server.user("zhangsan").getAsJsonArray("card").get(0).getAsJsonObject().get("number").getAsString());

		confirm(exchange);
		waitFor("the exchange", () -> "兑换成功".equals(toast()));
		// After the points change, a fresh exchange screen for row 1 still shows the VIP price, so
		// the binding outlives the exchange.
		assertEquals("the card stays after the points change", "￥3.0+10.0积分", text(exchangeScreen(tab, 1), R.id.txt_total));
	}

	private SearchActivity search(Activity tab, String from) throws Exception {
		// Without a "from" extra the search looks for coupons; "goods" and "game" switch it to
		// goods or games.
		Intent intent = new Intent(tab, SearchActivity.class);
		if (from != null) {
			intent.putExtra("from", from);
		}
		return open(intent);
	}

	private static void type(SearchActivity search, String key) {
		((EditText) search.findViewById(R.id.ed_search)).setText(key);
	}

	@Test
	public void searchFindsCouponsGoodsAndGamesAndKeepsItsHistory() throws Exception {
		login("zhangsan", "123456");
		YouhuiActivity tab = couponsTab(6);
		tab.findViewById(R.id.btn_right).performClick();
		SearchActivity coupons = open(started());
		type(coupons, "KTV");
		ListView results = (ListView) coupons.findViewById(R.id.searchList);
		waitFor("the coupon found", () -> results.getCount() == 1);
		// Each search term is also stored in the "search_his_data_1" preferences; the single
		// stored value is the term just typed.
		assertEquals("KTV", coupons.getSharedPreferences("search_his_data_1", Context.MODE_PRIVATE).getAll().values().iterator().next());

		clickRow(results, 0);
		YouHuiDetailActivity detail = open(started());
		detail.findViewById(R.id.btn_collection).performClick();
		waitFor("the collect", () -> "收藏成功".equals(toast()));
		// A collect made from a search result updates the matching coupon in the tab's list, at
		// row 4, and leaves row 0 as it was.
		assertEquals("the coupons tab keeps its own first row", "火锅套餐8折券", coupons().get(0).getName());
		assertEquals(1, coupons().get(4).getIsCollect());

		SearchActivity again = search(tab, null);
		// A new search screen shows the stored history, and tapping its first entry runs that
		// search again.
		assertEquals(View.VISIBLE, again.findViewById(R.id.historylay).getVisibility());
		again.findViewById(R.id.txt_history1).performClick();
		ListView found = (ListView) again.findViewById(R.id.searchList);
		waitFor("the coupon found from the history", () -> found.getCount() == 1);

		SearchActivity goods = search(tab, "goods");
		type(goods, "耳机");
		ListView goodsResults = (ListView) goods.findViewById(R.id.searchList);
		waitFor("the goods found", () -> goodsResults.getCount() == 1);
		SearchActivity games = search(tab, "game");
		type(games, "围棋");
		ListView gameResults = (ListView) games.findViewById(R.id.searchList);
		waitFor("the game found", () -> gameResults.getCount() == 1);
		type(games, "没有这个");
		// A term with no match shows the not-found text rather than an empty list.
		waitFor("nothing found", () -> games.findViewById(R.id.txt_notfoundInfo).getVisibility() == View.VISIBLE);
	}
}
