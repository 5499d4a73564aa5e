/*
 * Reads and writes small values in private SharedPreferences files: industry JSON, the cart count,
 * selected cart record ids, and three separate search histories. Most keys append the id from
 * getLoadUserId, so each logged-in user gets separate entries, while a logged-out user shares the
 * bare key. Writes use commit(), which is synchronous. The user lookups cast the application to
 * JisiApp, so callers must pass an Activity of that app.
 */
package com.dorvonia.suishenshang.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.dorvonia.suishenshang.activity.JisiApp;
import com.dorvonia.suishenshang.pojo.Cart;
import com.dorvonia.suishenshang.pojo.User;

import java.util.ArrayList;

/**
 * 
 * SharedPreferences存储
 */
public class SharedPreferUtils {
	
	
	/**
	 * 存储的 商品搜索历史
	 */
	private static final String SEARCH_HISTORY_DATA_GOODS = "search_his_data_2";
	/**
	 * 存储的 游戏搜索历史
	 */
	private static final String SEARCH_HISTORY_DATA_GAME = "search_his_data_3";
	/**
	 * 存储的 游惠搜索历史
	 */
	private static final String SEARCH_HISTORY_DATA_YOUHUI = "search_his_data_1";


	/**
	 * 存储的 购物车数据
	 */
	private static final String CART_NUM_DATA = "cart_data";
	private static final String INDUSTRY_DATA = "industry_data";
	private static final String INDUSTRY_KEY = "industry_key";

	public static final String SPLIT_KEY = "@#@";

	

	/**
	 * 存储行业数据
	 * @param context
	 * @param industryJsonKey
	 */
	public static void putIndustry(Context context, String industryJsonKey) {

		SharedPreferences spf = context.getSharedPreferences(INDUSTRY_DATA,
				Context.MODE_PRIVATE);
		// commit() blocks until the value is written; its boolean result is ignored here.
		spf.edit().putString(INDUSTRY_KEY, industryJsonKey).commit();
	}
	
	
	/**
	 * 缓存 购物车中选中商品的记录id
	 * @param context
	 * @param ids
	 */
	public static void putCartOfSelectGoodsRecordIds(Activity context, String ids) {

		SharedPreferences spf = context.getSharedPreferences(CART_NUM_DATA,
				Context.MODE_PRIVATE);
		// For user id 42 the key is "cart_recordId42"; with no logged-in user it is just
		// "cart_recordId".
		spf.edit().putString("cart_recordId"+getLoadUserId(context),ids).commit();
	}
	
	
	
	/**
	 * 获得 购物车中选中商品的记录id
	 * @param context
	 */
	public static String getCartOfSelectGoodsRecordIds(Activity context) {
		SharedPreferences spf = context.getSharedPreferences(CART_NUM_DATA,
				Context.MODE_PRIVATE);
		return spf.getString("cart_recordId"+getLoadUserId(context), null);
		
	}
	
	/**
	 * 存储购物车数量
	 * @param context
	 * @param datas
	 */
	public static void putCartNum(Activity context, ArrayList<Cart> datas) {
		// A null list leaves the stored count untouched, while an empty list stores 0.
		if(datas!=null){
			int count=0;
			for (Cart cart : datas) {
				// This sums quantities rather than counting rows: carts with counts 2 and 3 store
				// 5.
				count+=cart.getCartCount();
			}
			
			
			SharedPreferences spf = context.getSharedPreferences(CART_NUM_DATA,
					Context.MODE_PRIVATE);
			spf.edit().putInt("cart_num"+getLoadUserId(context), count).commit();
		}
	}
	
	/**
	 * 存储购物车数量
	 * @param context
	 * @param num
	 */
	public static void putCartNum(Activity context, int num) {
		SharedPreferences spf = context.getSharedPreferences(CART_NUM_DATA,
				Context.MODE_PRIVATE);
		spf.edit().putInt("cart_num"+getLoadUserId(context), num).commit();
	}
	
	
	/**
	 * 取出存储购物车数量
	 * @param context
	 */
	
	public static int getCartNum(Activity context) {
		SharedPreferences spf = context.getSharedPreferences(CART_NUM_DATA,
				Context.MODE_PRIVATE);
		// Returns 0 when nothing has been stored yet for this user.
		return spf.getInt("cart_num"+getLoadUserId(context),0);

	}

	/**
	 * 清除行业数据
	 * @param context
	 */
	public static void clearIndustryHistory(Context context) {
		// Passing null to putString removes the key, so getIndustryStr then returns null.
		putIndustry(context, null);
	}
	
	public static String getIndustryStr(Context context) {
		SharedPreferences spf = context.getSharedPreferences(INDUSTRY_DATA,
				Context.MODE_PRIVATE);
		return spf.getString(INDUSTRY_KEY, null);
	}

	
	

	
	
	/**
	 * 获得产品类型，固定为1
	 * @return
	 */
	public static int getProType() {
		return 1;
	}
	
	public static String getLoadUserAddress(){
		return "\u6df1\u5733";
	}

	
	
	
	
	/**
	 * 获取 登陆用户 ID 
	 * @return
	 */
	public static String getLoadUserId(Activity context) {
		// The cast throws ClassCastException if the application is not a JisiApp.
		User user=((JisiApp) context.getApplication()).getUser_2();
		String s=null;
		if(user==null){
			s="";
		}else{
			int userId=user.getId();
			// An id of -1 is treated the same as no user and gives the empty suffix.
			if(userId==-1){
				s="";
			}else{
				s=userId+"";
			}
		}
		return s;
	}
	/**
	 * 获取 登陆用户 积分，失败时返回0
	 * @return
	 */
	public static float getLoadUserIntegal(Activity context) {
		float f=0.0f;
		try{
			// Any exception, whether from a null user, a null integral or an unparsable string,
			// leaves the result at 0.
			f=Float.parseFloat(((JisiApp) context.getApplication()).getUser_2().getIntegral());
			
		}catch(Exception e){
			
		}
		return f;
	}
	

	
	/**
	 * 存储商品搜索内容
	 * @param context
	 * @param info
	 */
	public static void putSearchHistoryGoodsInfo(Activity context, String info) {
		SharedPreferences spf = context.getSharedPreferences(SEARCH_HISTORY_DATA_GOODS,
				Context.MODE_PRIVATE);
		// The goods, game and discount histories share the key "hkey" plus user id but live in
		// different files, so they do not overwrite each other.
		spf.edit().putString("hkey"+getLoadUserId(context), info).commit();
	}
	
	
	
	/**
	 * 存储游戏搜索内容
	 * @param context
	 * @param info
	 */
	public static void putSearchHistoryGameInfo(Activity context, String info) {
		SharedPreferences spf = context.getSharedPreferences(SEARCH_HISTORY_DATA_GAME,
				Context.MODE_PRIVATE);
		spf.edit().putString("hkey"+getLoadUserId(context), info).commit();
	}
	

	/**
	 * 获取商品搜索内容
	 * @param context
	 */
	public static String getSearchHistoryGoodsInfo(Activity context) {
		SharedPreferences spf = context.getSharedPreferences(SEARCH_HISTORY_DATA_GOODS,
				Context.MODE_PRIVATE);
		// Returns null when no history has been saved for this user.
		return spf.getString("hkey"+getLoadUserId(context), null);
	}
	/**
	 * 获取游戏搜索内容
	 * @param context
	 */
	public static String getSearchHistoryGameInfo(Activity context) {
		SharedPreferences spf = context.getSharedPreferences(SEARCH_HISTORY_DATA_GAME,
				Context.MODE_PRIVATE);
		return spf.getString("hkey"+getLoadUserId(context), null);
	}
	
	/**
	 * 存储游惠搜索内容
	 * @param context
	 * @param info
	 */
	public static void putSearchHistoryYouHuiInfo(Activity context, String info) {
		SharedPreferences spf = context.getSharedPreferences(SEARCH_HISTORY_DATA_YOUHUI,
				Context.MODE_PRIVATE);
		spf.edit().putString("hkey"+getLoadUserId(context), info).commit();
	}
	
	/**
	 * 获取游惠搜索内容
	 * @param context
	 */
	public static String getSearchHistoryYouHuiInfo(Activity context) {
		SharedPreferences spf = context.getSharedPreferences(SEARCH_HISTORY_DATA_YOUHUI,
				Context.MODE_PRIVATE);
		return spf.getString("hkey"+getLoadUserId(context), null);
	}

	
}
