/*
 * Application subclass that keeps a static instance and the signed-in user's state. That state is
 * mirrored in the "system_settings" preferences: uid, last login name, user JSON under "user" and
 * VIP card JSON under "userCards". onCreate restores the user with its cards, then the uid and the
 * last name, before the rest of the app reads them. It also keeps two callback registries, a list
 * that is broadcast to every entry and a map that targets one callback by key. Two refresh flags
 * let logout tell the offer and goods pages to reload.
 */
package com.dorvonia.suishenshang.activity;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.gson.Gson;
import com.dorvonia.suishenshang.pojo.User;
import com.dorvonia.suishenshang.pojo.VipCard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @desc:
 * 
 *        重载了onCreate方法，用于设置uid全局变量 重载了setUid 方法，用户设置uid的sharedpreferances
 *        另外增加了两个函数getApp和setApp，分别用于获取和设置application
 */
public class JisiApp extends Application {
	public final static int TYPE_DELETE_COLLECTION = 0;

	private int uid;
	private User user;
	private MainActivity activity;
	private String lastLoginUserName;
	/**
	 * Assigned in onCreate and replaceable through setApp; getApp returns null before onCreate has
	 * run.
	 */
	private static JisiApp app;

	private List<CallBack> callBackList = new ArrayList<JisiApp.CallBack>();
	private HashMap<String, CallBack> callBackMap = new HashMap<String, JisiApp.CallBack>();

	private CallBack callBack;
	private boolean youhuiShouldToRefreshData = false;// 优惠活动是否需要重载数据
	private boolean goodsShouldToRefreshData = false;// 活动是否需要重载数据

	public interface CallBack {
		public void call(Object info, int key, int type);
	}

	/**
	 * Null is ignored. Registering the same callback twice adds it twice, so it is then called
	 * twice per broadcast.
	 */
	public void SetOnCallBack(CallBack callBack) {
		if (callBack != null) {
			callBackList.add(callBack);

		}
	}

	/**
	 * Calls every registered callback in registration order, skipping null entries.
	 */
	public void callTheCallBack(Object info, int key, int type) {
		if (callBackList == null || callBackList.size() <= 0) {
			return;
		}
		for (int i = 0; i < callBackList.size(); i++) {
			if (callBackList.get(i) != null) {
				callBackList.get(i).call(info, key, type);
			}
		}

	}

	/**
	 * Registering under an existing key replaces the earlier callback.
	 */
	public void SetOnCallBack(CallBack callBack, String key) {
		if (callBack != null) {
			callBackMap.put(key, callBack);

		}
	}

	/**
	 * The key must have been registered. Otherwise get returns null and the call throws a
	 * NullPointerException.
	 */
	public void callTheCallBack(Object info, String key, int id, int type) {

		callBackMap.get(key).call(info, id, type);

	}

	public MainActivity getActivity() {
		return activity;
	}

	public void setActivity(MainActivity activity) {
		this.activity = activity;
	}

	public static void setApp(JisiApp app2) {
		app = app2;

	}

	@Override
	public void onCreate() {
		// The static instance is set before restoring state, so getApp is usable from anything
		// those steps touch.
		app = this;
		setUser();
		setUid();
		setLastLoginUserName();
		super.onCreate();

	}

	public boolean hasLoadInfo() {

		// A missing or logged-out uid is stored as -1, so only a positive id counts as logged in.
		return uid > 0;
	}

	/***************************************************************
	 * @desc 退出登录
	 ****************************************************************/
	public void regout() {
		// Logout flags both pages for reload and stores -1 as the uid. The user object and its
		// stored JSON are left as they are.
		youhuiShouldToRefreshData = true;
		goodsShouldToRefreshData = true;
		setUid(-1);

	}

	/*********************************************************
	 * @desc 返回优惠是否需要重载
	 *********************************************************/
	public boolean getYouHuiRefreshData() {
		return youhuiShouldToRefreshData;
	}

	/***********************************************************
	 * @desc 设置下是否需要重载 优惠页面
	 **********************************************************/
	public void setYouHuiRefreshData(boolean youhuiShouldToRefreshData) {
		this.youhuiShouldToRefreshData = youhuiShouldToRefreshData;

	}

	/*************************************************************
	 * @desc 设置物品是否需要重载
	 *************************************************************/

	public void setGoodRefreshData(boolean goodsShouldToRefreshData) {
		this.goodsShouldToRefreshData = goodsShouldToRefreshData;
	}

	public boolean getGoodRefreshData() {
		return goodsShouldToRefreshData;
	}

	public static JisiApp getApp() {

		return app;
	}

	public int getUid() {

		return uid;
	}

	public String getLastLoginUserName() {

		return lastLoginUserName;
	}

	/***************************************************************
	 * @desc 设置最近登录用户名
	 **************************************************************/
	public void setLastLoginUserName(String lastLoginUserName) {
		this.lastLoginUserName = lastLoginUserName;
		SharedPreferences sp = getSharedPreferences("system_settings",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("lastLoginUserName", lastLoginUserName);
		edit.commit();
	}

	/****************************************************************
	 * @desc preferences首选项中保持 用户id
	 ***************************************************************/
	public void setUid(int uid) {

		this.uid = uid;
		SharedPreferences sp = getSharedPreferences("system_settings",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putInt("uid", uid);
		edit.commit();
	}

	public void setLastLoginUserName() {

		SharedPreferences sp = getSharedPreferences("system_settings",
				Context.MODE_PRIVATE);
		lastLoginUserName = sp.getString("lastLoginUserName", "");
	}

	public void setUid() {

		SharedPreferences sp = getSharedPreferences("system_settings",
				Context.MODE_PRIVATE);
		// Defaults to -1 when no uid has been stored, which hasLoadInfo treats as logged out.
		this.uid = sp.getInt("uid", -1);
	}

	/**
	 * 保存用户vip卡信息到user中
	 */
	public void setUserCard() {
		SharedPreferences sp = getSharedPreferences("system_settings",
				Context.MODE_PRIVATE);
		String cards = sp.getString("userCards", "");
		// An empty string means no cards are stored, and the user's card list is left untouched.
		if (cards.equals("")) {
			return;
		}

		if (cards.length() > 0) {
			try {
				JSONArray jsons = new JSONArray(cards);
				// Cards are only applied when a user is loaded. Each element needs string fields
				// id, number, sellerId and user; if any is missing, the JSONException is caught
				// and the user keeps its previous cards.
				if (user != null && jsons != null && jsons.length() > 0) {

					List<VipCard> datas = new ArrayList<VipCard>();
					for (int i = 0; i < jsons.length(); i++) {
						JSONObject cardJson = (JSONObject) jsons.opt(i);
						VipCard vipcard = new VipCard();
						vipcard.setId(cardJson.getString("id"));
						vipcard.setNumber(cardJson.getString("number"));
						vipcard.setSellerId(cardJson.getString("sellerId"));
						vipcard.setUser(cardJson.getString("user"));
						datas.add(vipcard);
					}
					user.setCard(datas);

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	public void setUser() {

		// 获取存储的user的string类 转化为user
		SharedPreferences sp = getSharedPreferences("system_settings",
				Context.MODE_PRIVATE);
		String userJson = sp.getString("user", "");
		// Without stored JSON the in-memory user is left as it was, which is null at startup.
		if (userJson.equals("")) {
			return;
		}
		Gson gson = new Gson();

		user = gson.fromJson(userJson, User.class);
		setUserCard();

	}

	/***************************************************************
	 * @desc 更新 user中的 integral只
	 ***************************************************************/
	public void setUserIntegral(String integral) {
		SharedPreferences sp = getSharedPreferences("system_settings",
				Context.MODE_PRIVATE);
		String userJson = sp.getString("user", "");
		if (userJson.equals("")) {
			return;
		}
		Gson gson = new Gson();

		// Replaces the in-memory user with the stored copy; the stored cards are put back on it
		// afterwards, as setUser() does.
		user = gson.fromJson(userJson, User.class);
		user.setIntegral(integral);

		// The updated integral is written back before the cards are reattached, so the stored JSON
		// carries the integral from this call.
		setUserToPreference(gson.toJson(user));
		setUserCard();
	}

	/***************************************************************
	 * @desc 将user存储到perferences中
	 ***************************************************************/
	public void setUserToPreference(String str) {
		SharedPreferences sp = getSharedPreferences("system_settings",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("user", str);
		edit.commit();
	}

	/********************************************************************
	 * @desc 存储用户的会员卡信息
	 ********************************************************************/
	public void setUserVipCard(String str) {

		SharedPreferences sp = getSharedPreferences("system_settings",
				Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.putString("userCards", str);
		edit.commit();
	}

	/********************************************************************
	 * @desc 获取用户数据
	 ********************************************************************/
	public User getUser_2() {

		return user;
	}

	/**
	 * user must be assigned before setUserCard, which attaches the cards saved under "userCards".
	 * After that the id and nick are persisted, then the user's JSON.
	 */
	public void setUser(User user) {
		this.user = user;
		setUserCard();// 获取vip卡信息
		this.setUid(user.getId());
		this.setLastLoginUserName(user.getNick());
		setUserToPreference(user.getJson());// 存储用户信息

	}
}
