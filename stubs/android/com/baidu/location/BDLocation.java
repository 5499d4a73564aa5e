package com.baidu.location;

/**
 * Stand-in for Baidu's location result: a fix carries the city it was taken in, no fix carries null.
 */
public class BDLocation {
	private final String city;

	public BDLocation(String city) {
		this.city = city;
	}

	public String getCity() {
		return city;
	}
}
