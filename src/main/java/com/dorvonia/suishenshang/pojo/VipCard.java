/*
 * Plain bean with four string fields, id, number, sellerId and user, each read and written through
 * a getter and setter that do no checks, so any of them may be null until set.
 */
package com.dorvonia.suishenshang.pojo;

/**
 * 会员卡
 */
public class VipCard {
	private String id;
	private String number;
	private String sellerId;
	private String user;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(String sellerId) {
		this.sellerId = sellerId;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
