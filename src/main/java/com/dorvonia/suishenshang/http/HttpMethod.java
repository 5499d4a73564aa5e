/*
 * Wraps each server action as a typed call that builds the action's query string. The call sends
 * it through ApacheHttpClient.getResponse or getResponse1 with the stored activity as context,
 * then reads the code, msg and data entries. A code of "1" means success. data is then parsed as a
 * flat JSON list (getList1), an object holding a dataList array (getList, getList2, getList3), a
 * single field (getValue), or a user (getUser). Most methods return null when no response arrived
 * and an empty or default value when the server reported failure, so callers must tell those cases
 * apart. Every call blocks on the network, and user-specific actions read the current uid from
 * JisiApp.
 */
package com.dorvonia.suishenshang.http;

import android.app.Activity;

import com.google.gson.Gson;
import com.dorvonia.suishenshang.activity.JisiApp;
import com.dorvonia.suishenshang.pojo.Ad;
import com.dorvonia.suishenshang.pojo.Address;
import com.dorvonia.suishenshang.pojo.Cart;
import com.dorvonia.suishenshang.pojo.City;
import com.dorvonia.suishenshang.pojo.Goods;
import com.dorvonia.suishenshang.pojo.Jifen;
import com.dorvonia.suishenshang.pojo.Order;
import com.dorvonia.suishenshang.pojo.Preferential;
import com.dorvonia.suishenshang.pojo.Soft;
import com.dorvonia.suishenshang.pojo.Type;
import com.dorvonia.suishenshang.pojo.User;
import com.dorvonia.suishenshang.pojo.VipCard;
import com.dorvonia.suishenshang.util.PublicUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开通http请求
 */
public class HttpMethod {

	public static final String ERROR = "jisi_speckey_waring_info_error";
	
	/**
	 * Context for every request, also handed to the no-network report.
	 */
	Activity activity;
	
	public HttpMethod(Activity activity){
		this.activity = activity;
	}

	/** Percent-encodes a query value as UTF-8, a space as %20. */
	private static String encode(String value) {
		// A null value passes through, and string concatenation then writes the text null into the
		// query.
		if (value == null)
			return null;
		try {
			// URLEncoder uses form encoding, which turns a space into a plus sign. A literal plus
			// is already encoded as %2B, so the replace changes only spaces; "a b+c" becomes
			// "a+b%2Bc", then "a%20b%2Bc".
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Java guarantees UTF-8 support, so this fallback to the raw value is not expected to
			// run.
			return value;
		}
	}

	/**
	 * 查询我在某个卖家的优惠
	 * @param userId 用户id
	 * @param sellerId 卖家id
	 * @return 优惠集合
	 */
	public List<Preferential> getMySellerPreferential(String userId,String sellerId) {
		String param = "getMySellerPreferential?userId="+userId+"&sellerId="+sellerId;
		return getList(param, Preferential.class);
	}

	/**
	 * Returns null when nothing came back, and the integer status inside data when code is "1" and
	 * parsing succeeds. It returns -1 otherwise.
	 */
	public Integer getOrderStatus(String orderNo,String type){
		String param = "getOrderStatus?orderNo="+orderNo+"&type="+type;
		HashMap<String, String> response = ApacheHttpClient.getResponse(activity, param);
		if(response==null){
			return null;
		}else{
			int status = -1;
			if("1".equals(response.get("code"))){
				try {
					JSONObject jobj = new JSONObject(response.get("data"));
					status = Integer.parseInt(jobj.getString("status"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return status;
		}
	}
	
	/**
	 * 充值
	 * @param userId 用户id
	 * @param money 充值金额
	 * @return 若充值成功，返回相关数据，否则为null
	 */
	
	public String[] recharge(String userId,String money){
		// On code "1", returns {tn, orderNo}; any other code returns null, the same as no
		// response. If data cannot be parsed, the two entries stay null.
		String param = "recharge?userId="+userId+"&price="+money;
		HashMap<String, String> response = ApacheHttpClient.getResponse(activity, param);
		if(response==null){
			return null;
		}else{
			String[] obj = null;
			if("1".equals(response.get("code"))){
				obj = new String[2];
				JSONObject jobj;
				try {
					jobj = new JSONObject(response.get("data"));
					// Concatenating with "" turns a JSON null into the text "null".
					obj[0] =  jobj.get("tn")+"";
					obj[1] = jobj.get("orderNo")+"";
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return obj;
		}
	}
	/**
	 * 生成订单
	 * @param userId 用户id
	 * @param content 订单内容
	 * @param price 金额
	 * @param integral 积分
	 * @param addressId 收货地址
	 * @return 若无响应则为null，否则依次为tn、订单号、错误消息
	 */
	public String[] order(String userId,String content,float price,float integral,String addressId) {
		// Floats print in Java's default form, so a price of 10 is sent as 10.0 and 12.5 as 12.5.
		// content is not passed through encode; only the characters below are escaped.
		String param = "order?userId="+userId+"&content="+content+"&money="+price+
				"&integral="+integral+"&address="+addressId;
		// Percent-escapes JSON punctuation, so [{"id":1}] becomes %5B%7B%22id%22:1%7D%5D.
		// replaceAll takes regexes, hence the escaped brackets and braces. The earlier
		// replacements add no backslashes, so handling the backslash last double-escapes nothing.
		param=param.replaceAll("\\[", "%5B").replaceAll("\\]", "%5D")
				.replaceAll("\\{", "%7B").replaceAll("\\}", "%7D").replaceAll("\"", "%22")
				.replaceAll("\\\\", "%5C");
		HashMap<String, String> response = ApacheHttpClient.getResponse(activity, param);
		if(response==null){
			return null;
		}else{
			// The array starts as three empty strings. Entries 0 and 1 carry payment data on
			// success, and entry 2 carries the server message on failure. A parse failure on
			// success leaves all three empty.
			String[] obj = new String[3];
			obj[0] = "";
			obj[1] = "";
			obj[2] = "";
			if("1".equals(response.get("code"))){
				JSONObject jobj;
				try {
					jobj = new JSONObject(response.get("data"));
					obj[0] =  jobj.get("tn")+"";
					obj[1] = jobj.get("orderNo")+"";
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				obj[2] = response.get("msg");
			}
			return obj;
		}
	}
	
	/**
	 * 对未成功的历史订单重新支付
	 * @param userId 用户id
	 * @param orderNo 订单号
	 * @return 若无响应则为null，否则依次为tn、订单号、错误消息
	 */
	public String[] orderOld(String userId,String orderNo) {
		// Gives the same three-entry result as order: tn and orderNo on success, or the server
		// message in entry 2 otherwise.
		String param = "orderOld?userId="+userId+"&orderNo="+orderNo;
		HashMap<String, String> response = ApacheHttpClient.getResponse(activity, param);
		if(response==null){
			return null;
		}else{
			String[] obj = new String[3];
			obj[0] = "";
			obj[1] = "";
			obj[2] = "";
			if("1".equals(response.get("code"))){
				JSONObject jobj;
				try {
					jobj = new JSONObject(response.get("data"));
					obj[0] =  jobj.get("tn")+"";
					obj[1] = jobj.get("orderNo")+"";
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				obj[2] = response.get("msg");
			}
			return obj;
		}
	}
	
	/**
	 * 绑定会员卡
	 * @param userId 用户id
	 * @param sellerId 卖家id
	 * @param number 卡号
	 * @param pass 卡密码
	 * @return 若绑定成功，则返回空字符串，无响应则为null，否则为错误消息
	 */
	public String bindingVipCard(String userId,String sellerId,String number,String pass) {
		// Returns "" only when code is "1" and isBinding arrives as the JSON string "1". Any other
		// value, or a parse failure, returns the server message instead.
		String param = "bindingVipCard?userId="+userId+"&sellerId="+sellerId+"&number="+number+"&pass="+pass;
		HashMap<String, String> response = ApacheHttpClient.getResponse(activity, param);
		if(response==null){
			return null;
		}else{
			if(response.get("code").equals("1")){
				 JSONObject jobj;
				try {
					jobj = new JSONObject(response.get("data"));
					if(jobj.get("isBinding").equals("1")){
						return "";
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return response.get("msg");
		}
	}

	/**
	 * 获取广告数据
	 * @param type 广告类型，0为启动广告，1为首页-广告位1，2为首页-广告位2，3为首页-广告位3
	 * @param module 广告位编码
	 * @return 广告数据集合
	 */
	public ArrayList<Ad> getAd(int type,int module) {
		String param = "getAd?type="+type+"&module="+module;
		// Passes false, so a missing response is not reported to the user; the list is read
		// straight from data.
		return getList1(param, Ad.class,false);
	}

	/**
	 * 获取应用列表清单
	 * @param type 应用所属类别：1、App推荐2、APP分类3、国家地图、个人应用
	 * @param keyword 查询关键字
	 * @param pageId 分页查询，表示查询第几页
	 * @param size 分布查询，表示每页返回多少条数据
	 * @return 应用集合
	 */
	public ArrayList<Soft> getApp(int type, String keyword, int pageId, int size) {
		// Only keyword is percent-encoded, since the numeric arguments need no escaping.
		String param = "getApp?type="+type+"&keyword="+encode(keyword)+"&pageId="+pageId+"&size="+size;
		return getList(param, Soft.class);
	}

	/**
	 * 删除我的优惠
	 * @param userId 用户id
	 * @param preferentialIds 删除的优惠id集合，各id之间用英文状态下的逗号间隔
	 * @return 若删除成功，则为true，否则为false
	 */
	public Boolean deletePreferential(String userId, String preferentialIds) {
		String param = "deletePreferential?userId="+userId+"&preferentialIds="+preferentialIds;
		// Quotes are unescaped before parsing. The result is true only for code "1", and null when
		// no response arrived.
		HashMap<String, String> response = ApacheHttpClient.getResponse(activity, param,true,true);
		if(response==null){
			return null;
		}else{
			if(response.get("code").equals("1")){
				return true;
			}else{
				return false;
			}
		}
	}

	/**
	 * 添加产品到购物车
	 * @param product 产品id
	 * @param userId 用户id
	 * @param count 添加到购物车的产品数量
	 * @param stand 产品的规格，如：大，中，小
	 * @return 若添加成功，则为true
	 */
	public Boolean addCart(String product, String userId, int count, String stand) {
		// product and userId are trimmed and must not be null. stand is sent as given, with any
		// spaces turned into %20 by httpGet.
		String param = "addCart?product="+product.trim()+"&userId="+userId.trim()+"&count="+count+"&standard="+stand;
		HashMap<String, String> response = ApacheHttpClient
				.getResponse(activity, param);
		if(response==null){
			return null;
		}else{
			// false covers any code other than "1", including a missing one.
			return "1".equals(response.get("code"));
		}
	}
	
	/**
	 * 获取二级交易行业数据
	 * @param city 城市id
	 * @param type 一级行业id,0表示所有优惠，1表示优惠劵
	 * @return 二级行业集合
	 */
	public ArrayList<Type> getType(int type,String city) {
		String param = "getTrade?type="+type+"&city="+city;
		// For this action, data is a flat JSON array, not an object holding dataList.
		return getList1(param, Type.class);
	}

	/**
	 * 从购物车中删除产品
	 * @param userId 用户id
	 * @param product 产品id
	 * @return 若删除成功，则为true，失败则为false，无结果则为null
	 */
	public Boolean deleteCart(String userId, String product) {
		String param = "deleteCart?userId="+userId.trim()+"&productId="+product.trim();
		// getValue yields null both for no response and for a failure code, so both map to null
		// here. The result is true only when isAlter reads "1" after trimming; a numeric 1 also
		// matches, since toString gives "1".
		Object obj = getValue(param, "isAlter");
		if(obj==null){
			return null;
		}else{
			return obj.toString().trim().equals("1");
		}
	}

	/**
	 * 更新购物车中产品的信息
	 * @param cart 购物车id
	 * @param count 产品数量
	 * @param userId 用户id
	 * @return 若操作成功，则返回true，失败则返回false，无结果则为null
	 */
	public Boolean updateCartCount(String cart, String count, String userId) {
		String param = "updateCartCount?cart="+cart.trim()+"&count="+count+"&userId="+userId;
		// Same mapping as deleteCart: null, or true only when isAlter reads "1".
		Object obj = getValue(param, "isAlter");
		if(obj==null){
			return null;
		}else{
			return obj.toString().trim().equals("1");
		}
	}

	/**
	 * 查询购物车
	 * @param userId 用户id
	 * @param pageId 分页查询，表示查询第几页
	 * @param size 分页查询，表示每页返回多少条数据
	 * @return 购物车集合
	 */
	public ArrayList<Cart> getMyShoppingCart(String userId, int pageId, int size) {
		String param = "getMyShoppingCart?userId="+userId.trim()+"&pageId="+pageId+"&size="+size;
		return getList(param, Cart.class);
	}

	/**
	 * 某个城市-产品模块
	 * @param city 城市id
	 * @param type 优惠类型：0、全部1、住2、行3、食4、卖场5、校园6、便利店
	 * @param firstType 优惠所属一级行业编码
	 * @param secondType 优惠所属二级行业编码
	 * @param priceType 产品类型：1、礼品2、吃的3、用的4、装的5、看的6、玩的
	 * @param keyword 查询关键字
	 * @param pageId 分页查询，表示查询第几页
	 * @param size  分页查询，表示每页返回多少条数据
	 * @return 产品集合
	 */
	public ArrayList<Goods> getProduct(String city, int type, String firstType,
			String secondType, String priceType, String keyword, int pageId,
			int size) {
		// Every string filter is trimmed and must be non-null, and only keyword is encoded.
		String param = "getProduct?city="+city.trim()+"&type="+type+"&firstType="+
				firstType.trim()+"&secondType="+secondType.trim()+"&priceType="+
				priceType.trim()+"&keyword="+encode(keyword.trim())+"&pageId="+pageId+"&size="+size;
		// getList3 skips the quote unescaping that getList applies.
		return getList3(param, Goods.class);
	}

	/**
	 * 查询我的优惠
	 * @param type 优惠状态0、未使用、1、已使用、2、过期
	 * @param userId 用户id
	 * @param pageId 分页查询，表示查询第几页
	 * @param size 分页查询，表示每页返回多少条数据
	 * @return 优惠相关的集合
	 */
	public ArrayList<Preferential> getMyPreferential(int type, String userId, int pageId, int size) {
		String param = "getMyPreferential?type="+type+"&userId="+userId.trim()+"&pageId="+pageId+"&size="+size;
		// getList2 goes through getResponse1, so no &type=1 is appended and quotes are always
		// unescaped.
		return getList2(param, Preferential.class);
	}

	/**
	 * 收藏-取消收藏优惠或者产品
	 * @param caoZuoType 1为收藏操作，0为取消收藏操作
	 * @param userId 用户id
	 * @param contentId 优惠或者产品id
	 * @param contentType 类型，1为优惠，2为产品
	 * @return 若操作成功，则返回true，失败则返回false，无结果则为null
	 */
	public Boolean collect(int caoZuoType, String userId, String contentId, int contentType) {
		String param = "collect?caoZuoType="+caoZuoType+"&userId="+userId.trim()+"&contentId="+contentId.trim()+"&contentType="+contentType;
		// Same mapping as deleteCart: null, or true only when isAlter reads "1".
		Object obj = getValue(param, "isAlter");
		if(obj==null){
			return null;
		}else{
			return obj.toString().trim().equals("1");
		}
	}
	
	/**
	 * 优惠劵兑换
	 * @param preferentialId 要兑换的优惠id
	 * @param userId 用户id
	 * @param size 兑换优惠的份数
	 * @return 若操作成功，则返回相关数据，否则为null
	 */
	public String[] exchange(int preferentialId,String userId,int size) {
		// The code is not checked here. Any response whose data yields tn and orderNo returns
		// them, and a parse failure sets both entries to null.
		String param = "exchange?preferentialId="+preferentialId+"&userId="+userId.trim()+
				"&count="+size;
		HashMap<String, String> response = ApacheHttpClient.getResponse(activity, param);
		if(response==null){
			return null;
		}else{
			String[] obj = new String[2];
			JSONObject jobj;
			try {
				jobj = new JSONObject(response.get("data"));
				obj[0] =  jobj.get("tn")+"";
				obj[1] = jobj.get("orderNo")+"";
			} catch (JSONException e) {
				obj[0] = null;
				obj[1] = null;
			}
			return obj;
		}
	}
	
	/**
	 * 获取全国的地市
	 * @return 全国的地市集合
	 */
	public ArrayList<City> getCities(int type) {
		String param = "getCity?type="+type;
		// Parses data directly as a list of City.
		return getList1(param, City.class);
	}
	
	/**
	 * 获取全国的地市
	 * @return 全国的地市集合
	 */
	public String getCitiesStr(int type) {
		String param = "getCity?type="+type;
		HashMap<String, String> response = ApacheHttpClient.getResponse(activity, param);
		// Returns the raw data text on success, and null both for no response and for a failure
		// code.
		if(response!=null&&"1".equals(response.get("code"))){
			return response.get("data");
		}else{
			return null;
		}
	}
	
	
	/**
	 * 某个城市-优惠模块
	 * @param city 城市id
	 * @param type 优惠类型: 0、全部1、住2、行3、食4、卖场5、校园6、便利店
	 * @param firstType 优惠所属一级行业编码
	 * @param secondType 优惠所属二级行业编码
	 * @param priceType 现金类型0、全部1、低于30元2、30至50元3、50至100元4、100至500元5、大于500元
	 * @param keyword 关键字查询
	 * @param pageId 分页查询，表示查询第几页
	 * @param size 分页查询，表示每页返回多少条数据
	 * @param userId 用户id
	 * @return 优惠集合
	 */
	public ArrayList<Preferential> getPreferential(String city, int type,
			String firstType, String secondType, String priceType,
			String keyword, int pageId, int size,String userId) {
		// userId is appended untrimmed, unlike the filters.
		String param = "getPreferential?city="+city.trim()+"&type="+type+"&firstType="+
				firstType.trim()+"&secondType="+secondType.trim()+"&priceType="+
				priceType.trim()+"&keyword="+encode(keyword.trim())+"&pageId="+pageId+"&size="+size+"&userId="+userId;
		return getList(param, Preferential.class);
	}

	
	/**
	 * 注册
	 * @param name 登录名
	 * @param pass 密码
	 * @return 若注册成功则user对象，失败则为null
	 */
	public User reg(String name, String pass) {
		// The name and password are trimmed and encoded for the request, but the returned user
		// gets the untrimmed name. The user is then serialized with Gson and that JSON is stored
		// on it. The id-0 failure user from getUser also passes through here.
		String param = "reg?name=" + encode(name.trim()) + "&pass=" + encode(pass.trim());
		User user = getUser(param);
		if(user == null){
			return null;
		}
		user.setName(name);
		Gson gson = new Gson();
		gson.toJson(user);
		user.setJson(gson.toJson(user));
		return user;
	}
	
	/**
	 * 登录
	 * @param name 登录名
	 * @param pass 密码
	 * @return 若登录成功则user对象，失败则为null
	 */
	public User login(String name, String pass) {
		String param = "login?name=" + encode(name.trim()) + "&pass=" + encode(pass.trim());
		// Returns null only when nothing came back; a rejected login yields a User with id 0 and
		// the server message.
		User user = getUser(param);
		return user;
	}

	/**
	 * 查询我的资料
	 * @return 若查询成功则user对象，失败则为null
	 */
	public User getMyData() {
		// Reads the current user id from the JisiApp instance on every call.
		String param = "getMyData?userId=" + JisiApp.getApp().getUid();
		User user = getUser(param);
		return user;
	}

	/**
	 * 查询收件人地址
	 * @return 若查询成功则地址集合，失败则为null
	 */
	public ArrayList<Address> getAddress() {
		String param = "getAddress?userId=" + JisiApp.getApp().getUid();
		return getList(param,Address.class);
	}

	/**
	 * 查询我的订单
	 * @param pageId 分页查询，表示查询第几页
	 * @param status 订单状态，0超时未支付，1未支付，2已支付，3已发货
	 * @return 若查询成功则订单集合，失败则为null
	 */
	public ArrayList<Order> getMyOrder(String pageId,String status) {
		// The page size is fixed at 15.
		String param = "getMyOrder?userId=" + JisiApp.getApp().getUid()+"&pageId="+pageId+"&size=15&status="+status;
		return getList(param,Order.class);
	}
	
	/**
	 * 查询积分流水
	 * @param pageId 分页查询，表示查询第几页
	 * @return 若查询成功则积分集合，失败则为null
	 */
	public ArrayList<Jifen> getMyIntegral(String pageId) {
		// The page size is fixed at 15.
		String param = "getMyIntegral?userId=" + JisiApp.getApp().getUid()+"&pageId="+pageId+"&size=15";
		return getList(param,Jifen.class);
	}
	
	/**
	 * 删除订单
	 * @param orderIds 删除的订单id集合，各id之间用英文状态下的逗号间隔
	 * @return 若删除成功，则为大于0的数字，否则为-1
	 */
	public int deleteOrder(String orderIds) {
		String param = "deleteOrder?userId=" + JisiApp.getApp().getUid()+"&orderIds="+orderIds;
		Object obj = getValue(param, "isAlter");
		int isAlter = -1;
		if(obj!=null){
			// The text of isAlter must be an integer, or Integer.valueOf throws; -1 stands for no
			// value.
			isAlter = Integer.valueOf(obj.toString());
		}
		return isAlter;
	}
	
	/**
	 * 设置联系人的状态
	 * @param id 地址id
	 * @param type 0、更改为默认地址，1、删除某个地址
	 * @return 若操作成功，则为大于0的数字，否则为-1
	 */
	public int address(int id, int type) {
		String param = "address?userId=" + JisiApp.getApp().getUid()+"&addressId="+id+"&caoZuoType="+type;
		Object obj = getValue(param, "isAlter");
		int isAlter = -1;
		if(obj!=null){
			// The text of isAlter must be an integer; -1 stands for no value.
			isAlter = Integer.valueOf(obj.toString());
		}
		return isAlter;
	}
	
	/**
	 * 添加联系人地址
	 * @param address 地址数据
	 * @return 若添加成功，则为大于0的数字，否则为-1
	 */
	public int addAddress(Address address) {
		// Every text field is encoded, and status is sent as is. The result is the new id from
		// data, or -1 when no id came back.
		String param = "addAddress?userId=" + JisiApp.getApp().getUid()+"&status="+address.getStatus()
			+"&address="+encode(address.getAddress())+"&addressee="+encode(address.getAddressee())+
			"&code="+encode(address.getCode())+"&phone="+encode(address.getPhone())+"&area="+encode(address.getArea());
		Object obj = getValue(param, "id");
		int id = -1;
		if(obj!=null){
			id = Integer.valueOf(obj.toString());
		}
		return id;
	}

	public int updateAddress(Address address) {
		// Builds the same fields as addAddress plus addressId. The result is isAlter, or 0 rather
		// than -1 when nothing came back.
		String param = "updateAddress?userId=" + JisiApp.getApp().getUid()+"&status="+address.getStatus()
				+"&address="+encode(address.getAddress())+"&addressee="+encode(address.getAddressee())+"&area="
				+encode(address.getArea())+"&code="+encode(address.getCode())+"&phone="+encode(address.getPhone())+"&addressId="+
				address.getId()+"&area="+encode(address.getArea());
		Object obj = getValue(param, "isAlter");
		int isAlter = 0;
		if(obj!=null){
			isAlter = Integer.valueOf(obj.toString());
		}
		return isAlter;
	}

	public int updateData(User user) {
		// image and birthday are not encoded, so any spaces in them become %20 only in httpGet.
		// The result is 0 when no isAlter value came back.
		String param = "updateData?userId=" + JisiApp.getApp().getUid()+"&nick="+encode(user.getNick())+
				"&address="+encode(user.getAddress())+"&phone="+encode(user.getPhone())+"&image="
				+user.getImage()+"&email="+encode(user.getEmail())+"&birthday="+user.getBirthday()+
				"&sex="+user.getSex();
		Object obj = getValue(param, "isAlter");
		int isAlter = 0;
		if(obj!=null){
			isAlter = Integer.valueOf(obj.toString());
		}
		return isAlter;
	}
	
	
	@SuppressWarnings("unchecked")
	private ArrayList getList1(String param, Class<?> cls) {
		// This default reports a missing network to the user.
		return getList1(param, cls, true);
	}
	
	/**
	 * 返回集合形式的结果，返回json中的“data”直接解析成bean集合
	 * @param param  用于发送url请求参数字符串，如“j=1&s=2”
	 * @param cls 结果集中实体类的字节码参数
	 * @param needToNotFondNetToast 是否提示没网络
	 * @return 集合，无响应则为null
	 */
	@SuppressWarnings("unchecked")
	private ArrayList getList1(String param, Class<?> cls,boolean needToNotFondNetToast) {
		// Quotes are always unescaped here, and data must be the text of a JSON array.
		HashMap<String, String> response = ApacheHttpClient.getResponse(activity, param, needToNotFondNetToast, true);
		if (response == null) {
			return null;
		} else {
			// An empty list is returned for any code other than "1", while null means no response
			// at all.
			ArrayList list = new ArrayList();
			if (response != null) {
				list = new ArrayList();
				if ("1".equals(response.get("code"))) {
					// Prefixing "" turns a missing data entry into the text "null" before it is
					// parsed.
					list = PublicUtil.parserJsonList("" + response.get("data"), cls);
				}
			}
			return list;
		}
	}
	
	/**
	 * 返回集合形式的结果，获取返回json中“data”对象里的“dataList”，解析成bean集合
	 * @param param  用于发送url请求参数字符串，如“j=1&s=2”
	 * @param cls 泛型参数，结果集中实体类的字节码参数
	 * @param needToReplaceKey 是否需要反转译转义的引号
	 * @return 泛型类集合，无响应则为null
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	private <Result> ArrayList<Result> getList(String param, Class<Result> cls,
			boolean needToReplaceKey) {
		// data must be a JSON object holding dataList; a parse error leaves the empty list.
		HashMap<String, String> response = ApacheHttpClient.getResponse(
				activity, param, true, needToReplaceKey);
		if (response == null) {
			return null;
		} else {
			ArrayList<Result> list = new ArrayList<Result>();
			if (response != null) {
				if ("1".equals(response.get("code"))) {
					try {
						JSONObject jobj = new JSONObject(response.get("data"));
						// The JSONArray is turned back into text so PublicUtil.parserJsonList can
						// parse it into beans of cls.
						list = PublicUtil.parserJsonList(
								"" + jobj.get("dataList"), cls);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return list;
		}
	}

	@SuppressWarnings("unchecked")
	private <Result> ArrayList<Result> getList(String param, Class<Result> cls) {
		// The default variant unescapes quotes before parsing.
		return getList(param, cls, true);
	}

	@SuppressWarnings("unchecked")
	private <Result> ArrayList<Result> getList3(String param, Class<Result> cls) {
		return getList(param, cls, false);
	}
	
	/**
	 * 返回集合形式的结果，通过getResponse1请求，获取返回json中“data”对象里的“dataList”，解析成bean集合
	 * @param param  用于发送url请求参数字符串，如“j=1&s=2”
	 * @param cls 结果集中实体类的字节码参数
	 * @return 集合，无响应则为null
	 */
	@SuppressWarnings({ "unused", "unchecked" })
	private ArrayList getList2(String param, Class<?> cls) {
		HashMap<String, String> response = ApacheHttpClient.getResponse1(activity, param);
		if (response == null) {
			return null;
		} else {
			ArrayList list = new ArrayList();
			if (response != null) {
				if ("1".equals(response.get("code"))) {
					try {
						JSONObject jobj = new JSONObject(response.get("data"));
						list = PublicUtil.parserJsonList(
								"" + jobj.get("dataList"), cls);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return list;
		}
	}

	/**
	 * Returns the value under key inside data. It returns null for no response, for a code other
	 * than "1", or when the key is missing, because jobj.get throws JSONException. The value keeps
	 * its JSON type, so callers read it through toString.
	 */
	private Object getValue(String param, String key) {
		HashMap<String, String> response = ApacheHttpClient.getResponse(activity, param);
		if (response == null) {
			return null;
		}else{
			Object obj = null;
			if ("1".equals(response.get("code"))) {
				JSONObject jobj;
				try {
					jobj = new JSONObject(response.get("data"));
					obj = jobj.get(key);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return obj;
		}
	}
	
	/**
	 * 获取json对象中的user实体
	 * @param param 与jisi后台的请求参数
	 * @return 实体或者null，null表示没有响应
	 */
	private User getUser(String param) {
		// On code "1", Gson fills the User from data, and the raw data JSON and the raw card array
		// text are stored on it. Each card element becomes a VipCard built from its id, number,
		// sellerId and user fields.
		HashMap<String, String> response = ApacheHttpClient.getResponse(activity, param);
		if (response == null) {
			return null;
		}else{
			User obj = null;
			if ("1".equals(response.get("code"))) {
				try {
					Gson gson = new Gson();
					obj = gson.fromJson(response.get("data"), User.class);
					obj.setJson(response.get("data"));
				    JSONObject jsonObj = new JSONObject(response.get("data"));
				    // card must be present as array text; otherwise getString throws, and the user
				    // is returned holding its JSON but no card list or message.
				    JSONArray jsonArray = new JSONArray(jsonObj.getString("card"));
				    obj.setCardJson(jsonObj.getString("card"));
				    if(jsonArray != null){
				    	List<VipCard> list = new ArrayList<VipCard>();
				    	for (int i=0;i<jsonArray.length();i++){
							// Each element must be a JSON object; a failed cast also lands in the
							// catch.
							JSONObject obj1 = (JSONObject) jsonArray.opt(i);
							VipCard card = new VipCard();
							card.setId(obj1.getString("id"));
							card.setNumber(obj1.getString("number"));
							card.setSellerId(obj1.getString("sellerId"));
							card.setUser(obj1.getString("user"));
							list.add(card);
				    	}
				    	obj.setCard(list);
				    }
					obj.setResponse(response.get("msg"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(response != null){
				// Any code other than "1" yields a placeholder user with id 0 that carries the
				// server message. Callers tell a rejection from no response by this id versus
				// null.
				obj = new User();
				obj.setId(0);
				obj.setResponse(response.get("msg"));
			}
			return obj;
		}
	}
}
