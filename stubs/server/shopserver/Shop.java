/*
 * Holds the shop's whole state in memory as Gson objects seeded from one JSON document, and
 * answers the app's endpoints by name through answer(), which returns a reply built with
 * ShopServer's ok and fail helpers, or null for an unknown name. Users, vip cards, cart lines,
 * addresses, orders, owned coupons and ledger entries all take their ids from the one counter in
 * nextId. An order is made by newOrder and passed to settleIfPaid at once. If it is still unpaid,
 * it is settled on a later getOrderStatus, after pay() has marked it paid; settling moves the
 * user's points, creates or uses coupon records and appends a ledger entry.
 */
package shopserver;

import static shopserver.ShopServer.dataList;
import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.page;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * The shop server stand-in's state and endpoints (see ShopServer): the catalogue from the seed,
 * and what users do with it.
 */
class Shop {
	final List<JsonObject> cities = new ArrayList<JsonObject>();
	final List<JsonObject> trades = new ArrayList<JsonObject>();
	final Map<String, JsonObject> sellers = new HashMap<String, JsonObject>();
	final List<JsonObject> preferentials = new ArrayList<JsonObject>();
	final List<JsonObject> goods = new ArrayList<JsonObject>();
	final List<JsonObject> ads = new ArrayList<JsonObject>();
	final List<JsonObject> apps = new ArrayList<JsonObject>();
	final List<JsonObject> addresses = new ArrayList<JsonObject>();
	/** points ledger: id, userId, number, time, integral (signed), type, productOrder/preferentialOrder */
	final List<JsonObject> ledger = new ArrayList<JsonObject>();
	/** user id -> ids of the offers the user collected */
	final Map<Integer, Set<Integer>> collections = new HashMap<Integer, Set<Integer>>();
	final Map<Integer, JsonObject> users = new HashMap<Integer, JsonObject>();
	/** cart lines: recordId, userId, product, count, standard */
	final List<JsonObject> carts = new ArrayList<JsonObject>();
	/** goods orders (kind 1), coupon exchanges (kind 2) and recharges (kind 3), one number space */
	final List<JsonObject> orders = new ArrayList<JsonObject>();
	/** owned coupons: recordId, userId, preferential, orderNo, orderTime, used, deleted */
	final List<JsonObject> records = new ArrayList<JsonObject>();
	private int nextId = 1;

	Shop(JsonObject seed) {
		// Each seed user first gets an id and default fields from newUser, then every key of the
		// seed row is copied over those defaults.
		for (JsonElement seeded : seed.getAsJsonArray("users")) {
			JsonObject u = seeded.getAsJsonObject();
			JsonObject user = newUser(u.get("name").getAsString(), u.get("pass").getAsString());
			for (String key : u.keySet()) {
				user.add(key, u.get(key));
			}
		}
		addAll(cities, seed.getAsJsonArray("cities"));
		addAll(trades, seed.getAsJsonArray("trades"));
		for (JsonElement seller : seed.getAsJsonArray("sellers")) {
			sellers.put(seller.getAsJsonObject().get("id").getAsString(), seller.getAsJsonObject());
		}
		addAll(preferentials, seed.getAsJsonArray("preferentials"));
		addAll(goods, seed.getAsJsonArray("goods"));
		addAll(ads, seed.getAsJsonArray("ads"));
		addAll(apps, seed.getAsJsonArray("apps"));
		for (JsonObject p : preferentials) {
			describe(p, "preferential");
			if (p.has("endsInDays")) {
				// an offer that always ends soon, for the expiry reminder
				p.addProperty("endTime", time(System.currentTimeMillis() + p.get("endsInDays").getAsLong() * 86400000L));
			}
		}
		for (JsonObject g : goods) {
			describe(g, "goods");
		}
		for (JsonObject app : apps) {
			app.addProperty("icon", ShopServer.IMAGE_HOST + "/app/" + app.get("id").getAsInt() + ".png");
		}
	}

	private static void addAll(List<JsonObject> list, JsonArray array) {
		for (JsonElement e : array) {
			list.add(e.getAsJsonObject());
		}
	}

	/** Adds what every catalogue row shows beside its seed fields: seller name and images. */
	private void describe(JsonObject row, String kind) {
		int id = row.get("id").getAsInt();
		row.addProperty("seller", sellers.get(row.get("sellerId").getAsString()).get("name").getAsString());
		row.addProperty("image1", ShopServer.IMAGE_HOST + "/" + kind + "/" + id + "_s.png");
		row.addProperty("image2", ShopServer.IMAGE_HOST + "/" + kind + "/" + id + ".png");
	}

	/** Answers one request of the app; null for an endpoint it does not know (404). */
	JsonObject answer(String endpoint, Map<String, String> p) {
		switch (endpoint) {
		case "getAd":
			return getAd(p);
		case "getTrade":
			return getTrade(p);
		case "getPreferential":
			return getPreferential(p);
		case "reg":
			return reg(p);
		case "login":
			return login(p);
		case "getMyData":
			return getMyData(p);
		case "updateData":
			return updateData(p);
		case "getCity":
			return ok("", array(cities));
		case "collect":
			return collect(p);
		case "bindingVipCard":
			return bindingVipCard(p);
		case "exchange":
			return exchange(p);
		case "recharge":
			return recharge(p);
		case "order":
			return order(p);
		case "orderOld":
			return orderOld(p);
		case "getOrderStatus":
			return getOrderStatus(p);
		case "getMySellerPreferential":
			return getMySellerPreferential(p);
		case "getMyPreferential":
			return getMyPreferential(p);
		case "deletePreferential":
			return deletePreferential(p);
		case "getMyIntegral":
			return getMyIntegral(p);
		case "getProduct":
			return getProduct(p);
		case "getApp":
			return getApp(p);
		case "addCart":
			return addCart(p);
		case "getMyShoppingCart":
			return getMyShoppingCart(p);
		case "updateCartCount":
			return updateCartCount(p);
		case "deleteCart":
			return deleteCart(p);
		case "getAddress":
			return getAddress(p);
		case "addAddress":
			return addAddress(p);
		case "updateAddress":
			return updateAddress(p);
		case "address":
			return address(p);
		case "getMyOrder":
			return getMyOrder(p);
		case "deleteOrder":
			return deleteOrder(p);
		default:
			return null;
		}
	}

	static int intParam(Map<String, String> p, String key, int def) {
		try {
			return Integer.parseInt(p.get(key).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	static String param(Map<String, String> p, String key) {
		String value = p.get(key);
		return value == null ? "" : value.trim();
	}

	/** The user a userId parameter names ("" or an unknown id: none). */
	static int userId(Map<String, String> p) {
		return intParam(p, "userId", 0);
	}

	private JsonObject getAd(Map<String, String> p) {
		int module = intParam(p, "module", 0);
		JsonArray list = new JsonArray();
		for (JsonObject ad : ads) {
			if (ad.get("module").getAsInt() == module) {
				list.add(ad);
			}
		}
		return ok("", list);
	}

	/** A city as the app sends it: "市" dropped; "" or "null" (no city yet) filters nothing. */
	static String city(Map<String, String> p) {
		String city = param(p, "city").replace("市", "");
		return city.equals("null") ? "" : city;
	}

	/** The trade tree with, per sub-type, how many goods and offers the city has. */
	private JsonObject getTrade(Map<String, String> p) {
		String city = city(p);
		JsonArray list = new JsonArray();
		for (JsonObject trade : trades) {
			JsonObject type = new JsonObject();
			type.add("id", trade.get("id"));
			type.add("name", trade.get("name"));
			JsonArray subTypes = new JsonArray();
			for (JsonElement name : trade.getAsJsonArray("types")) {
				JsonObject subType = new JsonObject();
				subType.add("name", name);
				subType.addProperty("productCount", count(goods, city, trade.get("name").getAsString(), name.getAsString()));
				subType.addProperty("preferentialCount",
						count(preferentials, city, trade.get("name").getAsString(), name.getAsString()));
				subTypes.add(subType);
			}
			type.add("types", subTypes);
			list.add(type);
		}
		return ok("", list);
	}

	private static int count(List<JsonObject> rows, String city, String trade, String subTrade) {
		int count = 0;
		for (JsonObject row : rows) {
			if (inCity(row, city) && row.get("trade").getAsString().equals(trade)
					&& row.get("subTrade").getAsString().equals(subTrade)) {
				count++;
			}
		}
		return count;
	}

	private static boolean inCity(JsonObject row, String city) {
		return city.length() == 0 || row.get("city").getAsString().equals(city);
	}

	/**
	 * Catalogue rows that pass the app's filters: city, trade and sub-trade names, the pay method
	 * of the member price (priceType 1 points only, 2 points and cash, 3 cash only) and a keyword.
	 */
	static List<JsonObject> filter(List<JsonObject> rows, Map<String, String> p) {
		String city = city(p);
		String firstType = param(p, "firstType");
		String secondType = param(p, "secondType");
		String priceType = param(p, "priceType");
		String keyword = param(p, "keyword");
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (JsonObject row : rows) {
			float money = row.get("money").getAsFloat();
			float integral = row.get("integral").getAsFloat();
			// Any priceType other than "1", "2" or "3", including an empty one, lets every row
			// pass on price.
			boolean pay = priceType.equals("1") ? money == 0 && integral > 0
					: priceType.equals("2") ? money > 0 && integral > 0
					: priceType.equals("3") ? money > 0 && integral == 0 : true;
			if (inCity(row, city) && pay
					&& (firstType.length() == 0 || row.get("trade").getAsString().equals(firstType))
					&& (secondType.length() == 0 || row.get("subTrade").getAsString().equals(secondType))
					&& row.get("name").getAsString().contains(keyword)) {
				result.add(row);
			}
		}
		return result;
	}

	/** An offer as a user sees it: collected or not, and how often it is collected. */
	JsonObject offer(JsonObject row, int userId) {
		JsonObject offer = row.deepCopy();
		Set<Integer> collected = collections.get(userId);
		offer.addProperty("isCollect", collected != null && collected.contains(row.get("id").getAsInt()) ? 1 : 0);
		return offer;
	}

	private JsonObject getPreferential(Map<String, String> p) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject row : page(filter(preferentials, p), intParam(p, "pageId", 0), intParam(p, "size", 15))) {
			rows.add(offer(row, userId(p)));
		}
		return ok("", dataList(rows));
	}

	Set<Integer> collectionsOf(int userId) {
		Set<Integer> set = collections.get(userId);
		if (set == null) {
			set = new HashSet<Integer>();
			collections.put(userId, set);
		}
		return set;
	}

	/** A new number, unique across users, records and orders. */
	int nextId() {
		return nextId++;
	}

	private JsonObject newUser(String name, String pass) {
		JsonObject user = new JsonObject();
		int id = nextId();
		user.addProperty("id", id);
		user.addProperty("name", name);
		user.addProperty("pass", pass);
		for (String key : new String[] { "nick", "sex", "image", "birthday", "email", "phone", "address" }) {
			user.addProperty(key, "");
		}
		user.addProperty("QR", ShopServer.IMAGE_HOST + "/qr/" + id + ".png");
		user.addProperty("integral", 0);
		user.addProperty("grade", "普通会员");
		user.add("card", new JsonArray());
		users.put(id, user);
		return user;
	}

	/** User text as the app may show and send back: no double quote (the app unescapes \"). */
	static String text(Map<String, String> p, String key) {
		return param(p, key).replace('"', '“');
	}

	/** The user as the app reads it: no password, the counts worked out now. */
	JsonObject userData(JsonObject user) {
		int id = user.get("id").getAsInt();
		JsonObject data = user.deepCopy();
		data.remove("pass");
		int cartCount = 0;
		for (JsonObject line : carts) {
			if (line.get("userId").getAsInt() == id) {
				cartCount += line.get("cartCount").getAsInt();
			}
		}
		int orderCount = 0;
		for (JsonObject order : orders) {
			if (order.get("userId").getAsInt() == id && order.get("kind").getAsInt() == 1) {
				orderCount++;
			}
		}
		int preferentialCount = 0;
		for (JsonObject record : records) {
			if (record.get("userId").getAsInt() == id && !record.get("used").getAsBoolean()
					&& !record.get("deleted").getAsBoolean()) {
				preferentialCount++;
			}
		}
		data.addProperty("cartCount", String.valueOf(cartCount));
		data.addProperty("orderCount", String.valueOf(orderCount));
		data.addProperty("preferentialCount", String.valueOf(preferentialCount));
		data.addProperty("integral", String.valueOf(user.get("integral").getAsInt()));
		return data;
	}

	JsonObject userByName(String name) {
		for (JsonObject user : users.values()) {
			if (user.get("name").getAsString().equals(name)) {
				return user;
			}
		}
		return null;
	}

	private JsonObject reg(Map<String, String> p) {
		String name = text(p, "name");
		if (name.length() == 0 || param(p, "pass").length() == 0) {
			return fail("用户名和密码不能为空");
		}
		if (userByName(name) != null) {
			return fail("该用户名已被注册");
		}
		return ok("注册成功", userData(newUser(name, param(p, "pass"))));
	}

	private JsonObject login(Map<String, String> p) {
		JsonObject user = userByName(param(p, "name"));
		if (user == null || !user.get("pass").getAsString().equals(param(p, "pass"))) {
			return fail("用户名或密码错误");
		}
		return ok("登录成功", userData(user));
	}

	private JsonObject getMyData(Map<String, String> p) {
		JsonObject user = users.get(userId(p));
		return user == null ? fail("用户不存在") : ok("", userData(user));
	}

	private JsonObject updateData(Map<String, String> p) {
		JsonObject user = users.get(userId(p));
		if (user == null) {
			return fail("用户不存在");
		}
		for (String key : new String[] { "nick", "address", "phone", "image", "email", "birthday", "sex" }) {
			user.addProperty(key, text(p, key));
		}
		return ok("修改成功", isAlter(1));
	}

	static JsonObject isAlter(int value) {
		JsonObject data = new JsonObject();
		data.addProperty("isAlter", value);
		return data;
	}

	static JsonArray array(List<JsonObject> rows) {
		JsonArray array = new JsonArray();
		for (JsonObject row : rows) {
			array.add(row);
		}
		return array;
	}

	/** The first row whose key holds that value, or null. */
	static JsonObject find(List<JsonObject> rows, String key, String value) {
		for (JsonObject row : rows) {
			if (row.get(key).getAsString().equals(value)) {
				return row;
			}
		}
		return null;
	}

	static JsonObject byId(List<JsonObject> rows, String id) {
		return find(rows, "id", id);
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
	}

	static String now() {
		return time(System.currentTimeMillis());
	}

	private boolean mine(JsonObject row, int userId) {
		return row.get("userId").getAsInt() == userId;
	}

	private JsonObject collect(Map<String, String> p) {
		int userId = userId(p);
		if (!users.containsKey(userId)) {
			return fail("请先登录");
		}
		boolean add = intParam(p, "caoZuoType", 0) == 1;
		Set<Integer> collected = collectionsOf(userId);
		for (String id : param(p, "contentId").split(",")) {
			JsonObject offer = byId(preferentials, id.trim());
			if (offer == null) {
				continue;
			}
			int offerId = offer.get("id").getAsInt();
			// Set.add and Set.remove return false when nothing changes, so collecting an offer
			// twice, or dropping one never collected, leaves collectCount as it is.
			if (add ? collected.add(offerId) : collected.remove(offerId)) {
				offer.addProperty("collectCount", offer.get("collectCount").getAsInt() + (add ? 1 : -1));
			}
		}
		return ok("", isAlter(1));
	}

	private JsonObject bindingVipCard(Map<String, String> p) {
		JsonObject user = users.get(userId(p));
		JsonObject seller = sellers.get(param(p, "sellerId"));
		String number = param(p, "number");
		if (user == null || seller == null) {
			return fail("请先登录");
		}
		boolean issued = false;
		for (JsonElement card : seller.getAsJsonArray("cards")) {
			issued |= card.getAsString().equals(number);
		}
		if (!issued) {
			return fail("会员卡号不正确");
		}
		for (JsonObject other : users.values()) {
			for (JsonElement card : other.getAsJsonArray("card")) {
				if (card.getAsJsonObject().get("number").getAsString().equals(number)
						&& card.getAsJsonObject().get("sellerId").getAsString().equals(param(p, "sellerId"))) {
					return fail("该会员卡已被绑定");
				}
			}
		}
		JsonObject card = new JsonObject();
		card.addProperty("id", String.valueOf(nextId()));
		card.addProperty("number", number);
		card.addProperty("sellerId", param(p, "sellerId"));
		card.addProperty("user", user.get("id").getAsString());
		user.getAsJsonArray("card").add(card);
		JsonObject data = new JsonObject();
		data.addProperty("isBinding", "1");
		return ok("绑定成功", data);
	}

	/** The price a user pays for one unit (Money or Integral), by tier as the app's VipUtils does. */
	float price(JsonObject row, JsonObject user, String kind) {
		for (JsonElement card : user.getAsJsonArray("card")) {
			if (card.getAsJsonObject().get("sellerId").getAsString().equals(row.get("sellerId").getAsString())) {
				return row.get("vip" + kind).getAsFloat();
			}
		}
		return row.get(kind.toLowerCase(Locale.ROOT)).getAsFloat();
	}

	/** A new order awaiting payment; one without money to pay is settled at once. */
	private JsonObject newOrder(JsonObject user, int kind, float money, float integral) {
		JsonObject order = new JsonObject();
		int id = nextId();
		order.addProperty("id", String.valueOf(id));
		order.addProperty("number", String.valueOf(100000 + id));
		order.addProperty("time", now());
		order.addProperty("userId", user.get("id").getAsInt());
		order.addProperty("kind", kind);
		order.addProperty("status", 1);
		order.addProperty("paid", money == 0);
		order.addProperty("money", money);
		order.addProperty("integral", integral);
		orders.add(order);
		return order;
	}

	static JsonObject payment(JsonObject order) {
		JsonObject data = new JsonObject();
		data.addProperty("tn", "TN" + order.get("number").getAsString());
		data.addProperty("orderNo", order.get("number").getAsString());
		return data;
	}

	private JsonObject exchange(Map<String, String> p) {
		JsonObject user = users.get(userId(p));
		JsonObject offer = byId(preferentials, param(p, "preferentialId"));
		int count = intParam(p, "count", 0);
		if (user == null || offer == null || count < 1 || offer.get("endTime").getAsString().compareTo(now()) < 0) {
			return fail("无法兑换");
		}
		float integral = price(offer, user, "Integral") * count;
		if (user.get("integral").getAsInt() < integral) {
			return fail("积分不足");
		}
		JsonObject order = newOrder(user, 2, price(offer, user, "Money") * count, integral);
		order.add("preferential", offer.get("id"));
		order.addProperty("count", count);
		settleIfPaid(order);
		return ok("", payment(order));
	}

	private JsonObject recharge(Map<String, String> p) {
		JsonObject user = users.get(userId(p));
		float price = floatParam(p, "price");
		if (user == null || price <= 0) {
			return fail("充值金额不正确");
		}
		return ok("", payment(newOrder(user, 3, price, 0)));
	}

	/** A goods order made of the lines the app sends, delivered to one of the user's addresses. */
	private JsonObject order(Map<String, String> p) {
		JsonObject user = users.get(userId(p));
		JsonObject address = byId(addresses, param(p, "address"));
		if (user == null || address == null || !mine(address, user.get("id").getAsInt())) {
			return fail("请选择收货地址");
		}
		JsonArray content;
		try {
			content = JsonParser.parseString(param(p, "content")).getAsJsonArray();
		} catch (RuntimeException e) {
			return fail("订单内容有误");
		}
		float earned = 0;
		for (JsonElement element : content) {
			JsonObject line = element.getAsJsonObject();
			line.addProperty("price", line.get("price").getAsFloat());
			line.addProperty("integral", line.get("integral").getAsFloat());
			JsonObject goodsRow = byId(goods, line.get("id").getAsString());
			if (goodsRow != null) {
				earned += goodsRow.get("returnIntegral").getAsFloat() * line.get("goodsCount").getAsInt();
			}
		}
		JsonObject order = newOrder(user, 1, floatParam(p, "money"), floatParam(p, "integral"));
		order.add("content", content);
		order.add("deliveryAddress", address.deepCopy());
		order.addProperty("earned", earned);
		settleIfPaid(order);
		return ok("", payment(order));
	}

	static float floatParam(Map<String, String> p, String key) {
		try {
			return Float.parseFloat(param(p, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private JsonObject orderOld(Map<String, String> p) {
		JsonObject order = find(orders, "number", param(p, "orderNo"));
		if (order == null || !mine(order, userId(p)) || order.get("status").getAsInt() != 1) {
			return fail("订单不存在或已支付");
		}
		return ok("", payment(order));
	}

	/** Marks an order paid, as the payment service would tell the shop. */
	void pay(String number) {
		JsonObject order = find(orders, "number", number);
		if (order != null) {
			order.addProperty("paid", true);
		}
	}

	private JsonObject getOrderStatus(Map<String, String> p) {
		JsonObject order = find(orders, "number", param(p, "orderNo"));
		JsonObject data = new JsonObject();
		if (order == null) {
			data.addProperty("status", 4);
		} else {
			settleIfPaid(order);
			data.add("status", order.get("status"));
		}
		return ok("", data);
	}

	/** Settles a paid order: points, owned coupons, the ledger; 4 when the points don't suffice. */
	private void settleIfPaid(JsonObject order) {
		if (order.get("status").getAsInt() != 1 || !order.get("paid").getAsBoolean()) {
			return;
		}
		JsonObject user = users.get(order.get("userId").getAsInt());
		int points = user.get("integral").getAsInt();
		// The order's points are rounded to whole points before the check, so an order for 9.5
		// points needs 10.
		int integral = Math.round(order.get("integral").getAsFloat());
		int kind = order.get("kind").getAsInt();
		if (points < integral) {
			order.addProperty("status", 4);
			return;
		}
		JsonObject entry = new JsonObject();
		entry.addProperty("type", kind);
		int change;
		if (kind == 1) {
			// A goods order changes the balance by the points it earns minus the points it spends:
			// earning 30 and spending 50 gives -20.
			change = Math.round(order.get("earned").getAsFloat()) - integral;
			for (JsonElement line : order.getAsJsonArray("content")) {
				String recordId = line.getAsJsonObject().get("myPreferential").getAsString();
				JsonObject record = find(records, "recordId", recordId);
				if (record != null && mine(record, user.get("id").getAsInt())) {
					record.addProperty("used", true);
				}
			}
			entry.add("productOrder", orderView(order));
		} else if (kind == 2) {
			change = -integral;
			JsonObject offer = byId(preferentials, order.get("preferential").getAsString());
			int count = order.get("count").getAsInt();
			for (int i = 0; i < count; i++) {
				JsonObject record = new JsonObject();
				record.addProperty("recordId", String.valueOf(nextId()));
				record.add("userId", order.get("userId"));
				record.add("preferential", offer.get("id"));
				record.add("orderNo", order.get("number"));
				record.addProperty("orderTime", now());
				record.addProperty("used", false);
				record.addProperty("deleted", false);
				records.add(record);
			}
			offer.addProperty("buyCount", offer.get("buyCount").getAsInt() + count);
			entry.add("preferentialOrder", offer);
		} else {
			// A recharge adds its money as points, rounded: 9.6 gives +10.
			change = Math.round(order.get("money").getAsFloat());
		}
		user.addProperty("integral", points + change);
		order.addProperty("status", 2);
		entry.addProperty("id", String.valueOf(nextId()));
		entry.add("userId", order.get("userId"));
		entry.add("number", order.get("number"));
		entry.addProperty("time", now());
		// A change of 0 or more is written with a plus sign, for example "+0" or "+10"; a negative
		// change keeps its own minus sign, as in "-20".
		entry.addProperty("integral", (change >= 0 ? "+" : "") + change);
		ledger.add(entry);
	}

	/** An order as the app reads it. */
	static JsonObject orderView(JsonObject order) {
		JsonObject view = new JsonObject();
		for (String key : new String[] { "id", "number", "time", "status", "money", "integral", "content",
				"deliveryAddress" }) {
			view.add(key, order.get(key));
		}
		return view;
	}

	/** An owned coupon as the app reads it: the offer with the record's fields. */
	private JsonObject ownedView(JsonObject record) {
		JsonObject view = offer(byId(preferentials, record.get("preferential").getAsString()),
				record.get("userId").getAsInt());
		view.add("recordId", record.get("recordId"));
		view.add("orderNo", record.get("orderNo"));
		view.add("orderTime", record.get("orderTime"));
		return view;
	}

	private JsonObject getMySellerPreferential(Map<String, String> p) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject record : records) {
			if (!mine(record, userId(p)) || record.get("used").getAsBoolean()
					|| record.get("deleted").getAsBoolean()) {
				continue;
			}
			JsonObject view = ownedView(record);
			if (view.get("sellerId").getAsString().equals(param(p, "sellerId"))
					&& view.get("endTime").getAsString().compareTo(now()) > 0) {
				rows.add(view);
			}
		}
		return ok("", dataList(rows));
	}

	/** type 1: the offers the user collected; type 2: the coupons the user owns. */
	private JsonObject getMyPreferential(Map<String, String> p) {
		int userId = userId(p);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		if (intParam(p, "type", 0) == 1) {
			for (JsonObject offer : preferentials) {
				if (collectionsOf(userId).contains(offer.get("id").getAsInt())) {
					rows.add(offer(offer, userId));
				}
			}
		} else {
			for (JsonObject record : records) {
				if (mine(record, userId) && !record.get("deleted").getAsBoolean()) {
					rows.add(ownedView(record));
				}
			}
			rows.sort((a, b) -> a.get("id").getAsInt() - b.get("id").getAsInt());
		}
		return ok("", dataList(page(rows, intParam(p, "pageId", 0), intParam(p, "size", 15))));
	}

	private JsonObject deletePreferential(Map<String, String> p) {
		for (String recordId : param(p, "preferentialIds").split(",")) {
			JsonObject record = find(records, "recordId", recordId.trim());
			if (record != null && mine(record, userId(p))) {
				record.addProperty("deleted", true);
			}
		}
		return ok("", new JsonObject());
	}

	private JsonObject getMyIntegral(Map<String, String> p) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject entry : ledger) {
			if (mine(entry, userId(p))) {
				rows.add(entry);
			}
		}
		return ok("", dataList(page(rows, intParam(p, "pageId", 0), intParam(p, "size", 15))));
	}

	private JsonObject getProduct(Map<String, String> p) {
		return ok("", dataList(page(filter(goods, p), intParam(p, "pageId", 0), intParam(p, "size", 15))));
	}

	private JsonObject getApp(Map<String, String> p) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject app : apps) {
			if (app.get("name").getAsString().contains(param(p, "keyword"))) {
				rows.add(app);
			}
		}
		return ok("", dataList(page(rows, intParam(p, "pageId", 0), intParam(p, "size", 15))));
	}

	private JsonObject addCart(Map<String, String> p) {
		int userId = userId(p);
		JsonObject product = byId(goods, param(p, "product"));
		int count = intParam(p, "count", 0);
		if (!users.containsKey(userId) || product == null || count < 1) {
			return fail("加入购物车失败");
		}
		String standard = text(p, "standard");
		for (JsonObject line : carts) {
			if (mine(line, userId) && line.get("product").getAsInt() == product.get("id").getAsInt()
					&& line.get("cartStandard").getAsString().equals(standard)) {
				line.addProperty("cartCount", line.get("cartCount").getAsInt() + count);
				return ok("", new JsonObject());
			}
		}
		JsonObject line = new JsonObject();
		line.addProperty("recordId", String.valueOf(nextId()));
		line.addProperty("userId", userId);
		line.add("product", product.get("id"));
		line.addProperty("cartCount", count);
		line.addProperty("cartStandard", standard);
		carts.add(line);
		return ok("", new JsonObject());
	}

	private JsonObject getMyShoppingCart(Map<String, String> p) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject line : carts) {
			if (mine(line, userId(p))) {
				JsonObject row = byId(goods, line.get("product").getAsString()).deepCopy();
				row.add("recordId", line.get("recordId"));
				row.add("cartCount", line.get("cartCount"));
				row.add("cartStandard", line.get("cartStandard"));
				rows.add(row);
			}
		}
		return ok("", dataList(rows));
	}

	private JsonObject cartLine(String recordId, int userId) {
		for (JsonObject line : carts) {
			if (line.get("recordId").getAsString().equals(recordId) && mine(line, userId)) {
				return line;
			}
		}
		return null;
	}

	private JsonObject updateCartCount(Map<String, String> p) {
		JsonObject line = cartLine(param(p, "cart"), userId(p));
		int count = intParam(p, "count", 0);
		if (line == null || count < 1) {
			return fail("修改失败");
		}
		line.addProperty("cartCount", count);
		return ok("", isAlter(1));
	}

	/** productId carries the cart lines' record ids. */
	private JsonObject deleteCart(Map<String, String> p) {
		for (String recordId : param(p, "productId").split(",")) {
			carts.remove(cartLine(recordId.trim(), userId(p)));
		}
		return ok("", isAlter(1));
	}

	private JsonObject getAddress(Map<String, String> p) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject address : addresses) {
			if (mine(address, userId(p))) {
				rows.add(address);
			}
		}
		return ok("", dataList(rows));
	}

	private void fillAddress(JsonObject address, Map<String, String> p) {
		for (String key : new String[] { "address", "addressee", "area", "code", "phone" }) {
			address.addProperty(key, text(p, key));
		}
		address.addProperty("status", intParam(p, "status", 0));
		if (address.get("status").getAsInt() == 1) {
			makeDefault(address);
		}
	}

	private void makeDefault(JsonObject address) {
		for (JsonObject other : addresses) {
			if (mine(other, address.get("userId").getAsInt())) {
				other.addProperty("status", other == address ? 1 : 0);
			}
		}
	}

	private JsonObject addAddress(Map<String, String> p) {
		if (!users.containsKey(userId(p))) {
			return fail("新增地址失败");
		}
		JsonObject address = new JsonObject();
		address.addProperty("id", nextId());
		address.addProperty("userId", userId(p));
		addresses.add(address);
		fillAddress(address, p);
		JsonObject data = new JsonObject();
		data.add("id", address.get("id"));
		return ok("", data);
	}

	private JsonObject myAddress(Map<String, String> p) {
		JsonObject address = byId(addresses, param(p, "addressId"));
		return address != null && mine(address, userId(p)) ? address : null;
	}

	private JsonObject updateAddress(Map<String, String> p) {
		JsonObject address = myAddress(p);
		if (address == null) {
			return fail("修改地址失败");
		}
		fillAddress(address, p);
		return ok("", isAlter(1));
	}

	/** caoZuoType 1 (or 0): make it the default; 2: delete it. */
	private JsonObject address(Map<String, String> p) {
		JsonObject address = myAddress(p);
		if (address == null) {
			return fail("地址不存在");
		}
		if (intParam(p, "caoZuoType", 0) == 2) {
			addresses.remove(address);
		} else {
			makeDefault(address);
		}
		return ok("", isAlter(1));
	}

	private JsonObject getMyOrder(Map<String, String> p) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject order : orders) {
			if (mine(order, userId(p)) && order.get("kind").getAsInt() == 1
					&& order.get("status").getAsString().equals(param(p, "status"))) {
				rows.add(orderView(order));
			}
		}
		return ok("", dataList(page(rows, intParam(p, "pageId", 0), intParam(p, "size", 15))));
	}

	private JsonObject deleteOrder(Map<String, String> p) {
		for (String id : param(p, "orderIds").split(",")) {
			JsonObject order = byId(orders, id.trim());
			if (order != null && mine(order, userId(p)) && order.get("kind").getAsInt() == 1) {
				orders.remove(order);
			}
		}
		return ok("", isAlter(1));
	}
}
