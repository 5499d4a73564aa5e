package shopserver;

import static shopserver.ShopServer.dataList;
import static shopserver.ShopServer.fail;
import static shopserver.ShopServer.ok;
import static shopserver.ShopServer.page;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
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
}
