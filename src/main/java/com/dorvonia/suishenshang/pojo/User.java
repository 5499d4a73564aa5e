package com.dorvonia.suishenshang.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户；id为-1表示未登录，json为存储到首选项中的用户数据
 */
public class User {
	private int id = -1;
	private String name;
	private String nick;
	private String sex;
	private String image = "";
	private String birthday;
	private String email;
	private String phone;
	private String address;
	private String QR;
	private String integral;
	private String grade;
	private String cartCount;
	private String orderCount;
	private String preferentialCount;
	private List<VipCard> card = new ArrayList<VipCard>();
	private transient String cardJson;
	private transient String json;
	private transient String response;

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

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getQR() {
		return QR;
	}

	public void setQR(String QR) {
		this.QR = QR;
	}

	public String getIntegral() {
		return integral;
	}

	public void setIntegral(String integral) {
		this.integral = integral;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getCartCount() {
		return cartCount;
	}

	public void setCartCount(String cartCount) {
		this.cartCount = cartCount;
	}

	public String getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(String orderCount) {
		this.orderCount = orderCount;
	}

	public String getPreferentialCount() {
		return preferentialCount;
	}

	public void setPreferentialCount(String preferentialCount) {
		this.preferentialCount = preferentialCount;
	}

	public List<VipCard> getCard() {
		return card;
	}

	public void setCard(List<VipCard> card) {
		this.card = card;
	}

	public String getCardJson() {
		return cardJson;
	}

	public void setCardJson(String cardJson) {
		this.cardJson = cardJson;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}
}
