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

	Shop(JsonObject seed) {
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
}
