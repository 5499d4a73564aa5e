package com.dorvonia.suishenshang.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * 订单，status：1未支付，2已支付，3处理中，4支付失败
 */
public class Order implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String number;
	private String time;
	private int status;
	private List<Goods> content;
	private Address deliveryAddress;
	private float money;
	private float integral;
	private boolean selected;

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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public List<Goods> getContent() {
		return content;
	}

	public void setContent(List<Goods> content) {
		this.content = content;
	}

	public Address getDeliveryAddress() {
		return deliveryAddress;
	}

	public void setDeliveryAddress(Address deliveryAddress) {
		this.deliveryAddress = deliveryAddress;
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

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
