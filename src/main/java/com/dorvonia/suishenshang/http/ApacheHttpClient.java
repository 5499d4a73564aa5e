/*
 * Sends GET requests to a fixed server root and turns its JSON envelope into a map. getResponse
 * and getResponse1 each build a fresh client and fetch through httpGet or httpGet1. They copy the
 * envelope's status, info and data fields into the keys code, msg and data. A null map means no
 * body arrived: no network, a non-200 status or a request error. A non-null map may still lack
 * keys if parsing stopped part way.
 */
package com.dorvonia.suishenshang.http;

import android.content.Context;
import android.util.Log;

import com.dorvonia.suishenshang.util.PublicUtil;

import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ApacheHttpClient {
	
	/**
	 * Each request URL is this root followed directly by the caller's param, so param starts with
	 * the action name, as in "login?name=...".
	 */
	public static String webRoot = "http://mobile.app.example/mobile/client!";

	public HttpClient httpClient;
	public static boolean isRequestting = false;

	public ApacheHttpClient() {
		BasicHttpParams httpParams = new BasicHttpParams();
		// Both the connect timeout and the read timeout are 10000 milliseconds.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		httpClient = new DefaultHttpClient(httpParams);
	}

	/**
	 * Returns the UTF-8 body only for status 200. It returns null when the network check fails,
	 * when the status differs, or when execute throws. Spaces become %20 because a raw space is
	 * not allowed in an HttpGet URI. The lock is on this instance, but each getResponse call
	 * creates its own instance.
	 */
	public synchronized String httpGet(String param,Context context) {
		if(!PublicUtil.isNetworkAvailable(context)){
			return null;
		}
		String str = null;
		// Appends &type=1, so param must already contain a query string; "login?name=a" becomes
		// "login?name=a&type=1" after the root.
		String argsStr = webRoot+param+"&type=1";
		try {
			argsStr = argsStr.replace(" ", "%20");
			HttpGet httpGet = new HttpGet(argsStr);
			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == 200) {
				str = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	public synchronized String httpGet1(String param,Context context) {
		if(!PublicUtil.isNetworkAvailable(context)){
			return null;
		}
		String str = null;
		// Same path as httpGet, but without the extra type parameter, and the full URL is logged
		// under the tag login.
		String argsStr = webRoot+param;
		try {
			argsStr = argsStr.replace(" ", "%20");
			Log.i("login", argsStr);
			HttpGet httpGet = new HttpGet(argsStr);
			HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() == 200) {
				str = EntityUtils.toString(response.getEntity(), "UTF-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * 解析服务器的返回结果
	 * @param context 上下文  添加没网络的toast
	 * @param param 传递的url参数
	 * @return 与服务器通信的结果
	 */
	public static HashMap<String, String> getResponse(Context context, String param) {
		return getResponse(context, param, true, false);
	}
	
	
	
	/**
	 * 解析服务器的返回结果
	 * @param param 传递的url参数
	 * @return 与服务器通信的结果
	 */
	public static HashMap<String, String> getResponse1(Context context, String param) {
		return getResponse1(context, param, true);
	}
	

	
	
	/**
	 * Writes each char as four lowercase hex digits, zero-padded on the left; a char is at most
	 * 0xFFFF, so the padding always reaches four. For example, "A" gives "41", padded to "0041",
	 * and appending its two halves gives the same four digits.
	 */
	public String changeToUnicode(String text) {
		StringBuffer strBuff = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			String temp = Integer.toHexString(text.charAt(i));
			if (temp.length() != 4)
				temp = "0000".substring(temp.length()) + temp;
			strBuff.append(temp.substring(0, temp.length() - 2));
			strBuff.append(temp.substring(temp.length() - 2, temp.length()));
		}
		
		return strBuff.toString();
		
	}

	/**
	 * 解析服务器的返回结果
	 * @param context 上下文  添加没网络的toast
	 * @param param 传递的url参数
	 * @param needToNotFondNetToast 是否提示没网络
	 * @param needToReplaceKey 是否需要将更特殊符号进行反转译，如字符串"\"aa\"",会被转译成为"\"aa\"",需要进行一个反转译得到"aa",此参数就是是否需要
	 * @return 与服务器通信的结果
	 */
	public static HashMap<String, String> getResponse(Context context, String param,
			boolean needToNotFondNetToast, boolean needToReplaceKey) {
		HashMap<String, String> info = null;
		ApacheHttpClient httpClient = new ApacheHttpClient();
		String response = httpClient.httpGet(param,context);
		if (response != null) {
			info = new HashMap<String, String>();
			try {
				if (needToReplaceKey) {
					// Turns every backslash-quote pair into a plain quote before parsing, so
					// {\"a\":1} becomes {"a":1}.
					response = response.replace("\\\"", "\"");
				}
				// getString throws when a field is missing, so the fields after it are left out of
				// the map, which is still returned.
				JSONObject jobj = new JSONObject(response);
				String code = jobj.getString("status");
				info.put("code", code);
				String msg = jobj.getString("info");
				info.put("msg", msg);
				String data = jobj.getString("data");
				info.put("data", data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (needToNotFondNetToast) {
			// Reached only when httpGet returned null; the flag decides whether that failure is
			// passed to PublicUtil.sendMessage.
			PublicUtil.sendMessage(context, 0);
		}
		return info;
	}
	
	
	
	/**
	 * 解析服务器的返回结果，请求地址不附加type参数，且总是反转译转义的引号
	 * @param context 上下文  添加没网络的toast
	 * @param param 传递的url参数
	 * @param needToNotFondNetToast 是否提示没网络
	 * @return 与服务器通信的结果
	 */
	public static HashMap<String, String> getResponse1(Context context, String param,
			boolean needToNotFondNetToast) {
		HashMap<String, String> info = null;
		ApacheHttpClient httpClient = new ApacheHttpClient();
		String response = httpClient.httpGet1(param,context);
		if (response != null) {
			info = new HashMap<String, String>();
			try {
				// Unlike getResponse, unescaping here happens on every response.
				response = response.replace("\\\"", "\"");
				JSONObject jobj = new JSONObject(response);
				String code = jobj.getString("status");
				info.put("code", code);
				String msg = jobj.getString("info");
				info.put("msg", msg);
				String data = jobj.getString("data");
				info.put("data", data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (needToNotFondNetToast) {
			PublicUtil.sendMessage(context, 0);
		}
		return info;
	}
}
