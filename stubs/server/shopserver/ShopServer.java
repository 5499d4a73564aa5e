/*
 * Runs an HTTP server on a free loopback port whose state lives in memory: a Shop built from
 * seed.json and a map of uploaded files. handle routes by path: anything containing "client!" goes
 * to Shop.answer, a multipart post to /uploadFile/uploadServlet is stored and answered with its
 * IMAGE_HOST URL, /upload/ paths serve those stored bytes, and any other .png or .jpg path gets
 * the same PLACEHOLDER. A null body becomes 404 and a RuntimeException becomes 500. Shop calls,
 * the uploads map and the test hooks user, pay and uploaded all lock this one server object. Call
 * start() first, since port(), webRoot() and proxyHttp() all read the bound address.
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the shop server, which can't be had here: a small HTTP server on loopback that
 * keeps its state in memory, loaded from seed.json beside it. It answers the app's requests
 * (webRoot + "endpoint?params") with {"status","info","data"} as the app parses them, the avatar
 * upload, and every image URL with a placeholder PNG. Reach it through webRoot() and, for the
 * other URLs the app names, through the JVM's http proxy settings (proxyHttp()).
 */
public class ShopServer {
	static final String IMAGE_HOST = "http://img.shop.example";
	/** A 1x1 orange PNG: the placeholder for every shop image. */
	private static final byte[] PLACEHOLDER = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP4n8bwHwAGMgJl7FfQdQAAAABJRU5ErkJggg==");

	final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	final Shop shop;
	private final HttpServer http;
	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	private ShopServer() throws IOException {
		InputStream in = ShopServer.class.getResourceAsStream("/seed.json");
		JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
				.getAsJsonObject();
		in.close();
		shop = new Shop(seed);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::handle);
	}

	public static ShopServer start() throws IOException {
		ShopServer server = new ShopServer();
		server.http.start();
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The value for ApacheHttpClient.webRoot. */
	public String webRoot() {
		return "http://127.0.0.1:" + port() + "/mobile/client!";
	}

	/** Sends the JVM's plain http traffic (images, the upload) to this server. */
	public void proxyHttp() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=UTF-8";
		int code = 200;
		try {
			int at = path.indexOf("client!");
			if (at >= 0) {
				Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
				JsonObject reply;
				synchronized (this) {
					reply = shop.answer(path.substring(at + "client!".length()), params);
				}
				body = reply == null ? null : gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/uploadFile/uploadServlet")) {
				body = upload(exchange).getBytes(StandardCharsets.UTF_8);
				type = "text/plain; charset=UTF-8";
			} else if (path.startsWith("/upload/")) {
				synchronized (this) {
					body = uploads.get(path.substring("/upload/".length()));
				}
				type = "image/jpeg";
			} else {
				body = path.endsWith(".png") || path.endsWith(".jpg") ? PLACEHOLDER : null;
				type = "image/png";
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			body = null;
			code = 500;
		}
		if (body == null) {
			body = new byte[0];
			code = code == 200 ? 404 : code;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Splits the query on & and =, percent-decodes each part; the first of a repeated key wins. */
	static Map<String, String> params(String rawQuery) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (rawQuery == null) {
			return params;
		}
		for (String pair : rawQuery.split("&")) {
			int eq = pair.indexOf('=');
			String key = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			if (!params.containsKey(key)) {
				params.put(key, value);
			}
		}
		return params;
	}

	private static String decode(String s) {
		return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
	}

	/** Stores the uploaded file of a multipart request and answers its URL. */
	private String upload(HttpExchange exchange) throws IOException {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
		byte[] data = readAll(exchange.getRequestBody());
		String text = new String(data, StandardCharsets.ISO_8859_1);
		int disposition = text.indexOf("filename=\"");
		String name = text.substring(disposition + 10, text.indexOf('"', disposition + 10));
		int start = text.indexOf("\r\n\r\n", disposition) + 4;
		int end = text.indexOf("\r\n" + boundary, start);
		byte[] file = new byte[end - start];
		System.arraycopy(data, start, file, 0, file.length);
		synchronized (this) {
			uploads.put(name, file);
		}
		return IMAGE_HOST + "/upload/" + name;
	}

	/** What the server holds for the user with that login name (a copy), or null. */
	public synchronized JsonObject user(String name) {
		JsonObject user = shop.userByName(name);
		return user == null ? null : user.deepCopy();
	}

	/**
	 * For tests: the payment service reports the payment with that tn (see Shop.payment) done.
	 * Only this call marks an order with money to pay as paid; the app's next status query then
	 * settles it.
	 */
	public synchronized void pay(String tn) {
		shop.pay(tn.substring(2));
	}

	/** The bytes of a file uploaded under that name, or null. */
	public synchronized byte[] uploaded(String name) {
		return uploads.get(name);
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	static JsonObject ok(String info, JsonElement data) {
		JsonObject reply = new JsonObject();
		reply.addProperty("status", 1);
		reply.addProperty("info", info);
		reply.add("data", data);
		return reply;
	}

	static JsonObject fail(String info) {
		JsonObject reply = new JsonObject();
		reply.addProperty("status", 0);
		reply.addProperty("info", info);
		reply.add("data", new JsonObject());
		return reply;
	}

	/** {"dataList": [...]}, the shape of the app's paged lists. */
	static JsonObject dataList(List<JsonObject> items) {
		JsonArray array = new JsonArray();
		for (JsonObject item : items) {
			array.add(item);
		}
		JsonObject data = new JsonObject();
		data.add("dataList", array);
		return data;
	}

	/** The rows after the cursor (the id of the last row shown), in id order, at most size. */
	static List<JsonObject> page(List<JsonObject> rows, int cursor, int size) {
		List<JsonObject> page = new ArrayList<JsonObject>();
		for (JsonObject row : rows) {
			if (page.size() >= size) {
				break;
			}
			if (row.get("id").getAsInt() > cursor) {
				page.add(row);
			}
		}
		return page;
	}
}
