package com.dorvonia.suishenshang.pojo;

/**
 * 积分明细，type为1表示商品订单，否则为优惠订单
 */
public class Jifen {
	private String id;
	private String number;
	private String time;
	private String integral;
	private int type;
	private Order productOrder;
	private Preferential preferentialOrder;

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

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Order getProductOrder() {
		return productOrder;
	}

	public void setProductOrder(Order productOrder) {
		this.productOrder = productOrder;
	}

	public Preferential getPreferentialOrder() {
		return preferentialOrder;
	}

	public void setPreferentialOrder(Preferential preferentialOrder) {
		this.preferentialOrder = preferentialOrder;
	}
}
