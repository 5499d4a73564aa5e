package com.dorvonia.suishenshang.pojo;

import java.io.Serializable;

/**
 * 商品与优惠的共同部分：编号、名称、卖家、三档价格（游客、会员、会员卡），以及结算时客户端自己记下的数量、规格和所用优惠
 */
public class GoodsType implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;
	private String sellerId;
	private float money;
	private float integral;
	private float vipMoney;
	private float vipIntegral;
	private float originalMoney;
	private float originalIntegral;
	private float returnIntegral;
	private String image1;
	private String image2;
	private String detail;
	private int cartCount;
	private String seletedPreId;
	private float plusMoney;
	private float plusIntegral;
	private String selectStandard;
	private String cartStandard;
	private boolean checked;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public float getIntegral() {
		return integral;
	}

	public void setIntegral(float integral) {
		this.integral = integral;
	}

	public float getVipMoney() {
		return vipMoney;
	}

	public void setVipMoney(float vipMoney) {
		this.vipMoney = vipMoney;
	}

	public float getVipIntegral() {
		return vipIntegral;
	}

	public void setVipIntegral(float vipIntegral) {
		this.vipIntegral = vipIntegral;
	}

	public float getOriginalMoney() {
		return originalMoney;
	}

	public void setOriginalMoney(float originalMoney) {
		this.originalMoney = originalMoney;
	}

	public float getOriginalIntegral() {
		return originalIntegral;
	}

	public void setOriginalIntegral(float originalIntegral) {
		this.originalIntegral = originalIntegral;
	}

	public float getReturnIntegral() {
		return returnIntegral;
	}

	public void setReturnIntegral(float returnIntegral) {
		this.returnIntegral = returnIntegral;
	}

	public String getImage1() {
		return image1;
	}

	public void setImage1(String image1) {
		this.image1 = image1;
	}

	public String getImage2() {
		return image2;
	}

	public void setImage2(String image2) {
		this.image2 = image2;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int getCartCount() {
		return cartCount;
	}

	public void setCartCount(int cartCount) {
		this.cartCount = cartCount;
	}

	public String getSeletedPreId() {
		return seletedPreId;
	}

	public void setSeletedPreId(String seletedPreId) {
		this.seletedPreId = seletedPreId;
	}

	public float getPlusMoney() {
		return plusMoney;
	}

	public void setPlusMoney(float plusMoney) {
		this.plusMoney = plusMoney;
	}

	public float getPlusIntegral() {
		return plusIntegral;
	}

	public void setPlusIntegral(float plusIntegral) {
		this.plusIntegral = plusIntegral;
	}

	public String getSelectStandard() {
		return selectStandard;
	}

	public void setSelectStandard(String selectStandard) {
		this.selectStandard = selectStandard;
	}

	public String getCartStandard() {
		return cartStandard;
	}

	public void setCartStandard(String cartStandard) {
		this.cartStandard = cartStandard;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
