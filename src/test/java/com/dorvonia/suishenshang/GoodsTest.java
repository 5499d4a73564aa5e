/*
 * Drives the shop tab, goods detail, cart, checkout, orders and addresses through Robolectric
 * against the TestShop server. Tests often seed the server directly through HttpMethod, adding
 * cart lines, addresses, orders or coupons, and then build a fresh screen so it loads that data.
 * Payments go through pay(), where null answers count as a cancel and "success" settles the order,
 * and noPlugin() wraps attempts made under that helper. Point balances are read from the server to
 * check what each purchase cost or earned, and results of child screens are handed back with
 * receiveResult.
 */
package com.dorvonia.suishenshang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alrorex.lib.PullToRefreshListView;
import com.alrorex.lib.PullToRefreshListView1;
import com.dorvonia.suishenshang.activity.AddressDetailActivity;
import com.dorvonia.suishenshang.activity.AddressListActivity;
import com.dorvonia.suishenshang.activity.CartActivity;
import com.dorvonia.suishenshang.activity.GoodsDetailActivity;
import com.dorvonia.suishenshang.activity.LoginActivity;
import com.dorvonia.suishenshang.activity.MainActivity;
import com.dorvonia.suishenshang.activity.MyOrderActivity;
import com.dorvonia.suishenshang.activity.NewAddressActivity;
import com.dorvonia.suishenshang.activity.OrderDetailActivity;
import com.dorvonia.suishenshang.activity.SelectAddressListActivity;
import com.dorvonia.suishenshang.activity.SureOrderActivity;
import com.dorvonia.suishenshang.activity.SureToAddToCartActivity;
import com.dorvonia.suishenshang.activity.SureToBuyActivity;
import com.dorvonia.suishenshang.http.HttpMethod;
import com.dorvonia.suishenshang.pojo.Address;
import com.dorvonia.suishenshang.pojo.Goods;
import com.dorvonia.suishenshang.pojo.Order;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

public class GoodsTest extends TestShop {

	private static Activity shopTab() {
		// Clicking the store button makes the launcher show the shop tab, which is then taken as
		// its current local activity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_store).performClick();
		return main.getLocalActivityManager().getCurrentActivity();
	}

	private static List<String> goodsShown(Activity tab) {
		List<String> names = new ArrayList<String>();
		// Unlike the coupon list, this datas is an instance field of the shop tab, read by
		// reflection each time the wait polls.
		for (Goods g : ReflectionHelpers.<List<Goods>>getField(tab, "datas")) {
			names.add(g.getName());
		}
		return names;
	}

	/** Opens a goods cell of the 商城 tab (row, left or right) as a tap does. */
	private static GoodsDetailActivity detail(Activity tab, int row, boolean right) throws Exception {
		ListView list = ((PullToRefreshListView1) tab.findViewById(R.id.goodList)).getRefreshableView();
		started();
		// Each list row holds two goods cells, item_1 on the left and item_2 on the right. The tap
		// goes to the chosen cell of the row's view.
		list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list)
				.findViewById(right ? R.id.item_2 : R.id.item_1).performClick();
		return open(started());
	}

	private static void confirm(Activity activity) {
		activity.findViewById(R.id.btn_buyNow).performClick();
		// The NEGATIVE button accepts the confirmation dialog in this app.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
	}

	private Address addAddress(Activity any, String addressee) {
		Address address = new Address();
		// Status 1 is the value the default address carries, as
		// addressesAreAddedEditedMadeDefaultAndDeleted checks after setting one.
		address.setStatus(1);
		address.setAddressee(addressee);
		address.setArea("广州");
		address.setAddress("天河路1号");
		address.setCode("510000");
		address.setPhone("13800000000");
		// The id the server returns is kept on the address, because orders are placed by address
		// id.
		address.setId(new HttpMethod(any).addAddress(address));
		return address;
	}

	@Test
	public void theShopTabFiltersGoodsByPayMethod() {
		Activity tab = shopTab();
		// Five goods load first. Price option 1 keeps only the two points-only goods.
		waitFor("the goods", () -> goodsShown(tab).size() == 5);
		waitFor("the shop's ad", () -> "商城满百包邮".equals(text(tab, R.id.vierpager_label)));
		tab.findViewById(R.id.p_price_lay).performClick();
		ListView prices = (ListView) popup().findViewById(R.id.price_type_list);
		prices.getAdapter().getView(1, null, prices).findViewById(R.id.txt_price).performClick();
		waitFor("the points-only goods", () -> goodsShown(tab).equals(List.of("保温饭盒", "电影周边公仔")));
	}

	@Test
	public void goodsDetailShowsPricesAndAsksForALogin() throws Exception {
		Activity tab = shopTab();
		waitFor("the goods", () -> goodsShown(tab).size() == 5);
		GoodsDetailActivity detail = detail(tab, 1, false);
		assertEquals("纯棉T恤", text(detail, R.id.txt_goods_name));
		// The stock and price texts carry labels around the numbers, so only the numbers are
		// matched.
		assertTrue(text(detail, R.id.txt_kucun).contains("100"));
		assertTrue(text(detail, R.id.txt_goods_price).contains("69.0"));
		detail.findViewById(R.id.btn_addtocart).performClick();
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void addingToTheCartNeedsEachSpecAndGrowsTheCart() throws Exception {
		login("zhangsan", "123456");
		Activity tab = shopTab();
		waitFor("the goods", () -> goodsShown(tab).size() == 5);
		detail(tab, 1, false).findViewById(R.id.btn_addtocart).performClick();
		SureToAddToCartActivity add = open(started());
		assertEquals("加入购物车", text(add, R.id.btn_buyNow));
		// Buying with only the colour chosen is refused with a toast naming the missing size
		// group. The plus button then raises the count to 2.
		withText(add.findViewById(R.id.lay_guige), "黑").performClick();
		add.findViewById(R.id.btn_buyNow).performClick();
		assertEquals("您还没有选择[尺码]的任何一个选项", toast());
		withText(add.findViewById(R.id.lay_guige), "L").performClick();
		add.findViewById(R.id.btn_add_kucun).performClick();
		add.findViewById(R.id.btn_buyNow).performClick();
		waitFor("the cart", () -> add.getString(R.string.addTocartSuccess).equals(toast()));
		// The right title button shows the cart total after the add, which is the 2 items just
		// added.
		assertEquals("购物车2", text(add, R.id.btn_right));
		Activity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
		ListView lines = ((PullToRefreshListView) cart.findViewById(R.id.cartList)).getRefreshableView();
		waitFor("the cart line", () -> lines.getAdapter().getCount() == 2);
		View line = lines.getAdapter().getView(1, null, lines);
		assertEquals("2", ((TextView) line.findViewById(R.id.goods_num)).getText().toString());
		String standard = ((TextView) line.findViewById(R.id.standard)).getText().toString();
		assertTrue(standard, standard.contains("黑") && standard.contains("L"));
	}

	@Test
	public void theCartChangesCountsDeletesLinesAndChecksOut() throws Exception {
		login("zhangsan", "123456");
		CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
		// The cart is seeded on the server, then rebuilt so that its load picks up both lines.
		new HttpMethod(cart).addCart("1", "1", 1, "口味:微辣");
		new HttpMethod(cart).addCart("2", "1", 2, "");
		cart = Robolectric.buildActivity(CartActivity.class).setup().get();
		ListView lines = ((PullToRefreshListView) cart.findViewById(R.id.cartList)).getRefreshableView();
		int header = lines.getHeaderViewsCount();
		waitFor("the cart lines", () -> lines.getAdapter().getCount() == header + 2);
		assertEquals("￥78.0+800.0积分", text(cart, R.id.txt_total_price));
		// The rows must be laid out to become children of the ListView; getView alone does not
		// attach them.
		layOut(cart);
		assertEquals("both lines are drawn", header + 2, lines.getChildCount());

		View first = lines.getAdapter().getView(header, null, lines);
		first.findViewById(R.id.btn_add_num).performClick();
		// The count is read back from the server, so the wait passes only once the plus tap has
		// been saved, not just shown.
		waitFor("the new count on the server", () -> "2".equals(new HttpMethod(Robolectric.buildActivity(Activity.class).get())
				.getMyShoppingCart("1", 0, 10).stream().filter(c -> c.getId() == 1).findFirst().get().getCartCount() + ""));
		assertEquals("￥156.0+800.0积分", text(cart, R.id.txt_total_price));

		((LinearLayout) lines.getAdapter().getView(header, null, lines).findViewById(R.id.ck_select)).performClick();
		assertEquals("800.0积分", text(cart, R.id.txt_total_price));
		cart.findViewById(R.id.btn_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor("the delete", () -> "删除成功".equals(toast()));
		assertEquals(header + 1, lines.getAdapter().getCount());
		assertEquals(1, new HttpMethod(cart).getMyShoppingCart("1", 0, 10).size());

		// Checking out with nothing ticked is refused. After ticking the remaining line, checkout
		// starts with "from" set to "cart" and one goods.
		cart.findViewById(R.id.btn_jisuan).performClick();
		assertEquals("请至少选择一个商品", toast());
		((LinearLayout) lines.getAdapter().getView(header, null, lines).findViewById(R.id.ck_select)).performClick();
		cart.findViewById(R.id.btn_jisuan).performClick();
		Intent checkout = started();
		assertEquals(SureToBuyActivity.class.getName(), checkout.getComponent().getClassName());
		assertEquals("cart", checkout.getStringExtra("from"));
		assertEquals(1, ((List<?>) checkout.getSerializableExtra("goods")).size());
	}

	@Test
	public void buyNowNeedsTheSpecsAndGoesToTheOrder() throws Exception {
		login("zhangsan", "123456");
		Activity tab = shopTab();
		waitFor("the goods", () -> goodsShown(tab).size() == 5);
		// Buy now skips the cart. The chosen flavour and the count of 2 travel to the order screen
		// inside the goods extra.
		detail(tab, 0, false).findViewById(R.id.btn_buyByNow).performClick();
		SureOrderActivity buy = open(started());
		assertEquals("立即购买", text(buy, R.id.btn_buyNow));
		buy.findViewById(R.id.btn_buyNow).performClick();
		assertTrue(toast().startsWith("您还没有选择[口味]"));
		withText(buy.findViewById(R.id.lay_guige), "特辣").performClick();
		buy.findViewById(R.id.btn_add_kucun).performClick();
		buy.findViewById(R.id.btn_buyNow).performClick();
		Intent checkout = started();
		Goods goods = (Goods) ((List<?>) checkout.getSerializableExtra("goods")).get(0);
		assertEquals(2, goods.getCartCount());
		assertEquals("口味:特辣", goods.getSelectStandard());
		SureToBuyActivity order = open(checkout);
		ListView lines = (ListView) order.findViewById(R.id.orderlist);
		assertNotNull(withText(lines.getAdapter().getView(0, null, lines), "口味:特辣"));
	}

	@Test
	public void anOrderNeedsAnAddressAndStaysUnpaidUntilPaid() throws Exception {
		login("zhangsan", "123456");
		CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
		new HttpMethod(cart).addCart("1", "1", 1, "口味:微辣");
		Goods line = new HttpMethod(cart).getMyShoppingCart("1", 0, 10).get(0);
		ArrayList<Goods> lines = new ArrayList<Goods>(List.of(line));
		// With no address on the account, the order screen shows its add-address row, and buying
		// is refused with a toast.
		SureToBuyActivity noAddress = open(new Intent(cart, SureToBuyActivity.class).putExtra("goods", lines));
		waitFor("the address check", () -> noAddress.findViewById(R.id.lay_toaddaddress).getVisibility() == View.VISIBLE
				&& text(noAddress, R.id.txt_waitinfo).length() > 0);
		noAddress.findViewById(R.id.btn_buyNow).performClick();
		assertEquals("请选择有效的订单地址", toast());

		// An address is added, then the cart is opened again so checkout shows it as the default.
		addAddress(cart, "张三");
		CartActivity withLine = Robolectric.buildActivity(CartActivity.class).setup().get();
		ListView cartLines = ((PullToRefreshListView) withLine.findViewById(R.id.cartList)).getRefreshableView();
		waitFor("the cart line", () -> cartLines.getAdapter().getCount() == cartLines.getHeaderViewsCount() + 1);
		withLine.findViewById(R.id.btn_jisuan).performClick();
		SureToBuyActivity buy = open(started());
		waitFor("the default address", () -> "张三".equals(text(buy, R.id.txt_name)));
		// The first confirm runs under noPlugin. After the second, a null payment counts as
		// cancelled, and the balance stays at 500 with the cart kept.
		noPlugin(() -> confirm(buy));
		confirm(buy);
		pay(buy, null, null);
		assertEquals(" 你已取消了本次订单的支付 ", toast());
		assertEquals(500, server.user("zhangsan").get("integral").getAsInt());

		confirm(buy);
		pay(buy, "success", server);
		// A successful payment empties the cart and adds 8 points: 500 → 508.
		waitFor("the purchase", () -> "购买成功".equals(toast()));
		assertEquals("cart bought", 0, new HttpMethod(buy).getMyShoppingCart("1", 0, 10).size());
		JsonObject user = server.user("zhangsan");
		assertEquals("points earned back", 508, user.get("integral").getAsInt());

		// The user gets coupon 1 first. Picking it in the order line takes ￥78 down to ￥58, and
		// tapping the button again cancels it.
		new HttpMethod(buy).exchange(1, "1", 1);
		SureToBuyActivity cancelled = open(new Intent(cart, SureToBuyActivity.class).putExtra("goods", lines));
		ListView orderLines = (ListView) cancelled.findViewById(R.id.orderlist);
		orderLines.getAdapter().getView(0, null, orderLines).findViewById(R.id.btn_useyhq).performClick();
		ProgressDialog loading = ReflectionHelpers.getField(cancelled, "pdialog");
		// The coupon choice dialog appears only after the loading dialog closes, so the item is
		// clicked after that.
		waitFor("the coupons", () -> !loading.isShowing());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("￥58.0", text(cancelled, R.id.txt_total));
		orderLines.getAdapter().getView(0, null, orderLines).findViewById(R.id.btn_useyhq).performClick();
		assertEquals("取消成功", toast());
		waitFor("the default address", () -> "张三".equals(text(cancelled, R.id.txt_name)));
		confirm(cancelled);
		pay(cancelled, null, null);
		List<Order> unpaid = new HttpMethod(buy).getMyOrder("0", "1");
		// The newest unpaid order is last in the list. Its line price is back to ￥78 because the
		// coupon was cancelled before ordering.
		assertEquals("the coupon no longer taken off", 78f, unpaid.get(unpaid.size() - 1).getContent().get(0).getPrice(), 0f);
	}

	@Test
	public void aPointsOnlyOrderIsSettledWhenMadeAndShownInMyOrders() throws Exception {
		login("zhangsan", "123456");
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		addAddress(any, "张三");
		// The lunch box is points-only, so the order settles without payment: 500 → 100, which
		// means it costs 400 points.
		Goods box = new HttpMethod(any).getProduct("", 0, "", "", "", "保温饭盒", 0, 15).get(0);
		box.setCartCount(1);
		box.setSelectStandard("");
		ArrayList<Goods> lines = new ArrayList<Goods>(List.of(box));
		SureToBuyActivity buy = open(new Intent(any, SureToBuyActivity.class).putExtra("goods", lines));
		waitFor("the default address", () -> "张三".equals(text(buy, R.id.txt_name)));
		confirm(buy);
		waitFor("the purchase", () -> "购买成功".equals(toast()));
		assertEquals(100, server.user("zhangsan").get("integral").getAsInt());
		Intent orders = started();
		// The purchase can start other screens before the order list, so intents are skipped until
		// the MyOrderActivity one, which asks for status "2".
		while (!orders.getComponent().getClassName().equals(MyOrderActivity.class.getName())) {
			orders = started();
		}
		assertEquals("2", orders.getStringExtra("status"));
		MyOrderActivity mine = open(orders);
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.myorderlist)).getRefreshableView();
		waitFor("the paid order", () -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 1);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertNotNull(withText(row, "保温饭盒"));

		// Only 100 points remain, which is too few for a second box, so that attempt runs under
		// noPlugin.
		SureToBuyActivity shortOfPoints = open(new Intent(any, SureToBuyActivity.class).putExtra("goods", lines));
		waitFor("the default address", () -> "张三".equals(text(shortOfPoints, R.id.txt_name)));
		noPlugin(() -> confirm(shortOfPoints));
	}

	@Test
	public void myOrdersDeletesTheSelectedOrdersAndAnUnpaidOneCanBePaidAgain() throws Exception {
		login("zhangsan", "123456");
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		Address address = addAddress(any, "张三");
		// The order body is a JSON array of lines. Each order here costs ￥59 plus 80 points, and
		// two identical unpaid orders are placed.
		String content = "[{\"id\":3,\"name\":\"纯棉T恤\",\"price\":\"59.0\",\"integral\":\"80.0\",\"standard\":\"颜色:白\","
				+ "\"goodsCount\":1,\"image\":\"http:\\/\\/img.shop.example\\/goods\\/3_s.png\",\"myPreferential\":\"0\"}]";
		new HttpMethod(any).order("1", content, 59, 80, address.getId() + "");
		new HttpMethod(any).order("1", content, 59, 80, address.getId() + "");

		MyOrderActivity mine = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) mine.findViewById(R.id.myorderlist)).getRefreshableView();
		int header = list.getHeaderViewsCount();
		waitFor("the unpaid orders", () -> list.getAdapter().getCount() == header + 2);
		// The second press, with no order ticked, only gives the toast. Once one order is ticked,
		// the press asks for confirmation, which the POSITIVE button accepts.
		mine.findViewById(R.id.btn_right).performClick();
		mine.findViewById(R.id.btn_right).performClick();
		assertEquals("请选择要删除的订单", toast());
		list.getAdapter().getView(header, null, list).findViewById(R.id.cb_select).performClick();
		mine.findViewById(R.id.btn_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the delete", () -> list.getAdapter().getCount() == header + 1);

		started();
		list.getAdapter().getView(header, null, list).findViewById(R.id.ll_products).performClick();
		// Tapping the order's products opens its detail for a result, so the list can hear of a
		// payment.
		OrderDetailActivity detail = open(startedForResult(mine, OrderDetailActivity.class));
		assertEquals("待付款", text(detail, R.id.tv_status));
		assertEquals("张三", text(detail, R.id.tv_addressee));
		detail.findViewById(R.id.btn_right).performClick();
		noPlugin(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick());
		detail.findViewById(R.id.btn_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Paying from the detail ends it with RESULT_OK, and the balance becomes 425.
		pay(detail, "success", server);
		waitFor("the payment", () -> "购买成功".equals(toast()));
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
		assertEquals(425, server.user("zhangsan").get("integral").getAsInt());

		// Replacing 80.0 with 800.0 makes a new unpaid order that costs 800 points, more than the
		// 425 left. Its payment is therefore tried under noPlugin.
		new HttpMethod(any).order("1", content.replace("80.0", "800.0"), 59, 800, address.getId() + "");
		MyOrderActivity more = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		ListView moreRows = ((PullToRefreshListView) more.findViewById(R.id.myorderlist)).getRefreshableView();
		// The other two orders were deleted or paid, so the unpaid list shows only this new one.
		waitFor("the dear order", () -> moreRows.getAdapter().getCount() == header + 1);
		started();
		moreRows.getAdapter().getView(header, null, moreRows).findViewById(R.id.ll_products).performClick();
		OrderDetailActivity dear = open(startedForResult(more, OrderDetailActivity.class));
		dear.findViewById(R.id.btn_right).performClick();
		noPlugin(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick());
	}

	@Test
	public void myOrdersKeepEachTabsPagesWhileTheyLoad() throws Exception {
		login("zhangsan", "123456");
		Activity any = Robolectric.buildActivity(Activity.class).setup().get();
		Address address = addAddress(any, "张三");
		String content = "[{\"id\":3,\"name\":\"纯棉T恤\",\"price\":\"59.0\",\"integral\":\"80.0\",\"standard\":\"颜色:白\","
				+ "\"goodsCount\":1,\"image\":\"\",\"myPreferential\":\"0\"}]";
		// Sixteen unpaid orders make one page of 15 plus one more row.
		for (int i = 0; i < 16; i++) {
			new HttpMethod(any).order("1", content, 59, 80, address.getId() + "");
		}
		MyOrderActivity mine = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		PullToRefreshListView pull = mine.findViewById(R.id.myorderlist);
		ListView list = pull.getRefreshableView();
		int header = list.getHeaderViewsCount();
		waitFor("the first page", () -> list.getAdapter().getCount() == header + 15);
		mine.findViewById(R.id.rb_yifukuan).performClick();
		waitFor("the paid tab", () -> !pull.isRefreshing());
		mine.findViewById(R.id.rb_weifukuan).performClick();

		// the next page of 待付款 is still loading when 已付款 is pulled to reload
		((View) pull.findViewById(R.id.list_foot_text).getParent()).performClick();
		Object nextPage = ReflectionHelpers.getField(mine, "getDataTask");
		// The loop waits until the task's state field is set, so that the tab switch and reload
		// below happen while that page load is running.
		while (ReflectionHelpers.getField(nextPage, "state") == null) {
			Thread.sleep(10);
		}
		mine.findViewById(R.id.rb_yifukuan).performClick();
		pull.startLoad();
		waitFor("both loads", () -> !pull.isRefreshing());
		mine.findViewById(R.id.rb_weifukuan).performClick();
		// After both loads finish, 待付款 holds all 16 rows, so the reload of 已付款 has not dropped the
		// page that was loading.
		assertEquals(header + 16, list.getAdapter().getCount());

		// an order paid from its detail while 待付款 reloads behind 已付款
		started();
		// The detail is opened for a result first. The reload started next is the task that must
		// still finish after the RESULT_OK arrives on the other tab.
		list.getAdapter().getView(header, null, list).findViewById(R.id.ll_products).performClick();
		Intent detail = startedForResult(mine, OrderDetailActivity.class);
		pull.startLoad();
		AsyncTask<?, ?, ?> reload = ReflectionHelpers.getField(mine, "getDataTask");
		while (ReflectionHelpers.getField(reload, "state") == null) {
			Thread.sleep(10);
		}
		mine.findViewById(R.id.rb_yifukuan).performClick();
		// The payment result comes back with no intent while 待付款 is reloading behind 已付款.
		shadowOf(mine).receiveResult(detail, Activity.RESULT_OK, null);
		waitFor("the reload", () -> reload.getStatus() == AsyncTask.Status.FINISHED);
	}

	@Test
	public void addressesAreAddedEditedMadeDefaultAndDeleted() throws Exception {
		login("zhangsan", "123456");
		AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
		ListView rows = ((PullToRefreshListView) list.findViewById(R.id.refreshListView)).getRefreshableView();
		int header = rows.getHeaderViewsCount();
		for (String name : new String[] { "张三", "李四" }) {
			// Each address is added through the form. The first save is refused because the phone
			// is empty, and the second save ends the form, whose result is handed back.
			list.findViewById(R.id.ib_right).performClick();
			Intent request = startedForResult(list, NewAddressActivity.class);
			NewAddressActivity add = open(request);
			type(add, R.id.et_addressee, name);
			type(add, R.id.et_city, "广州");
			type(add, R.id.et_address, "天河路1号");
			type(add, R.id.et_code, "510000");
			add.findViewById(R.id.btn_right).performClick();
			assertEquals("您还有信息未填写", toast());
			type(add, R.id.et_phone, "13800000000");
			add.findViewById(R.id.btn_right).performClick();
			waitFor("the new address", add::isFinishing);
			shadowOf(list).receiveResult(request, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		}
		assertEquals(header + 2, rows.getAdapter().getCount());
		// With both added, the status mark shows on the second row.
		assertEquals(View.VISIBLE, rows.getAdapter().getView(header + 1, null, rows).findViewById(R.id.tv_status).getVisibility());

		// Editing the first row saves a new street and makes it the default, which moves the
		// status mark to it and gives it status 1 on the server.
		edit(list, rows, header, detail -> {
			type(detail, R.id.et_address, "中山路2号");
			detail.findViewById(R.id.btn_right).performClick();
			waitFor("the change", () -> "修改地址成功".equals(toast()));
			detail.findViewById(R.id.btn_set_default).performClick();
			waitFor("the default", () -> "设置成功".equals(toast()));
		});
		assertEquals(View.VISIBLE, rows.getAdapter().getView(header, null, rows).findViewById(R.id.tv_status).getVisibility());
		assertEquals(View.INVISIBLE, rows.getAdapter().getView(header + 1, null, rows).findViewById(R.id.tv_status).getVisibility());
		assertEquals(1, addresses(list).get(0).getStatus());
		// Deleting the second row ends its detail screen and leaves one address, both in the list
		// and on the server.
		edit(list, rows, header + 1, detail -> {
			detail.findViewById(R.id.btn_delete).performClick();
			waitFor("the delete", detail::isFinishing);
		});
		assertEquals(header + 1, rows.getAdapter().getCount());
		assertEquals(1, addresses(list).size());

		SelectAddressListActivity pick = Robolectric.buildActivity(SelectAddressListActivity.class).setup().get();
		ListView choices = ((PullToRefreshListView) pick.findViewById(R.id.refreshListView)).getRefreshableView();
		waitFor("the addresses", () -> choices.getAdapter().getCount() == choices.getHeaderViewsCount() + 1);
		// Picking a row ends the chooser with the edited address as its "address" extra.
		clickRow(choices, choices.getHeaderViewsCount());
		assertEquals("中山路2号", ((Address) shadowOf(pick).getResultIntent().getSerializableExtra("address")).getAddress());
	}

	/** Opens a row's address, lets the user act on it, and hands the result back to the list. */
	private static void edit(Activity list, ListView rows, int row, java.util.function.Consumer<AddressDetailActivity> act)
			throws Exception {
		// The row tap starts the detail for a result, which is then opened as its own activity.
		clickRow(rows, row);
		Intent request = startedForResult(list, AddressDetailActivity.class);
		AddressDetailActivity detail = open(request);
		act.accept(detail);
		// The detail is finished if act did not finish it, so it has a result intent to hand back
		// to the list.
		if (!detail.isFinishing()) {
			detail.finish();
		}
		shadowOf(list).receiveResult(request, Activity.RESULT_OK, shadowOf(detail).getResultIntent());
	}

	private static List<Address> addresses(Activity any) {
		// The server is asked for the addresses directly, so the test sees what was saved and not
		// what the list shows.
		return new HttpMethod(any).getAddress();
	}
}
