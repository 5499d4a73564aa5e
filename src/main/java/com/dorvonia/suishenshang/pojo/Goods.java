package com.dorvonia.suishenshang.pojo;

/**
 * 商品；在订单内容里也表示一行订单（price为该行金额，goodsCount为数量，standard为所选规格）
 */
public class Goods extends GoodsType {
	private static final long serialVersionUID = 1L;
	private int count;
	private String seller;
	private String standard = "";
	private float price;
	private int goodsCount;
	private String image;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getSeller() {
		return seller;
	}

	public void setSeller(String seller) {
		this.seller = seller;
	}

	public String getStandard() {
		return standard;
	}

	public void setStandard(String standard) {
		this.standard = standard;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public int getGoodsCount() {
		return goodsCount;
	}

	public void setGoodsCount(int goodsCount) {
		this.goodsCount = goodsCount;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
