package com.dorvonia.suishenshang.pojo;

/**
 * 优惠（优惠劵）；recordId、orderNo、orderTime为用户兑换记录的数据
 */
public class Preferential extends GoodsType {
	private static final long serialVersionUID = 1L;
	private String recordId;
	private String seller;
	private String trade;
	private int buyCount;
	private String startTime;
	private String endTime;
	private int isCollect;
	private int collectCount;
	private String orderNo;
	private String orderTime;
	private float returnMoney;
	private boolean needToShow;
	private boolean hasOverTue;

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public String getSeller() {
		return seller;
	}

	public void setSeller(String seller) {
		this.seller = seller;
	}

	public String getTrade() {
		return trade;
	}

	public void setTrade(String trade) {
		this.trade = trade;
	}

	public int getBuyCount() {
		return buyCount;
	}

	public void setBuyCount(int buyCount) {
		this.buyCount = buyCount;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public int getIsCollect() {
		return isCollect;
	}

	public void setIsCollect(int isCollect) {
		this.isCollect = isCollect;
	}

	public int getCollectCount() {
		return collectCount;
	}

	public void setCollectCount(int collectCount) {
		this.collectCount = collectCount;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public float getReturnMoney() {
		return returnMoney;
	}

	public void setReturnMoney(float returnMoney) {
		this.returnMoney = returnMoney;
	}

	public boolean isNeedToShow() {
		return needToShow;
	}

	public void setNeedToShow(boolean needToShow) {
		this.needToShow = needToShow;
	}

	public boolean isHasOverTue() {
		return hasOverTue;
	}

	public void setHasOverTue(boolean hasOverTue) {
		this.hasOverTue = hasOverTue;
	}
}
