package com.dorvonia.suishenshang.pojo;

/**
 * 购物车中的一条记录，recordId为购物车记录的编号
 */
public class Cart extends Goods {
	private String recordId;

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}
}
