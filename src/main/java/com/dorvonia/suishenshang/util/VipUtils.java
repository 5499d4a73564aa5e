/*
 * Picks a goods price or points figure by the current user's membership level. The constructor
 * reads the app's user to set a base level (0 for no user or id -1, otherwise 1). A per-seller
 * check can raise the level to 2.
 */
package com.dorvonia.suishenshang.util;

import android.app.Activity;

import com.dorvonia.suishenshang.activity.JisiApp;
import com.dorvonia.suishenshang.pojo.GoodsType;
import com.dorvonia.suishenshang.pojo.User;

public class VipUtils {
	User loadUser;
	Activity context;
	private int vip;

	/**
	 * A null sellerId returns the base level. Otherwise the level is 2 if any of the user's cards
	 * has a matching sellerId; a card with a null sellerId throws here.
	 */
	public int getVip(String sellerId) {
		if (sellerId == null) {
			return vip;
		}
		
		if(loadUser!=null && loadUser.getCard()!=null && loadUser.getCard().size()>0)   {
		for (int i = 0; i < loadUser.getCard().size(); i++) {
			if (loadUser.getCard().get(i).getSellerId().equals(sellerId)) {
				return 2;
			}
		}
		}
		return vip;
	}

	public VipUtils(Activity context) {
		this.context = context;
		vip = 0;
		loadUser = ((JisiApp) context.getApplication()).getUser_2();
		if (loadUser != null && loadUser.getId() != -1)
			vip = 1;
	}

	public float getIntergal(GoodsType goods){
		float  f;
		// Level 0 maps to the original integral, 1 to the regular integral, and 2 to the VIP
		// integral. getMoney uses the same mapping for prices.
		switch (getVip(goods.getSellerId())) {
		case 0:
			f=goods.getOriginalIntegral();
			break;
		case 1:
			f=goods.getIntegral();
			break;
		case 2:
			f=goods.getVipIntegral();
			break;
		default:
			f=0;
		}
		return f;
	}
	
	public float getMoney(GoodsType goods){
		float  f;
		switch (getVip(goods.getSellerId())) {
		case 0:
			f=goods.getOriginalMoney();
			break;
		case 1:
			f=goods.getMoney();
			break;
		case 2:
			f=goods.getVipMoney();
			break;
		default:
			f=0;
		}
		return f;
		
	}
	

}
