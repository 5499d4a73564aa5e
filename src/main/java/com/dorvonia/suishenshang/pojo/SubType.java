package com.dorvonia.suishenshang.pojo;

/**
 * 二级行业
 */
public class SubType {
	private String name;
	private int productCount;
	private int preferentialCount;
	private boolean checked;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getProductCount() {
		return productCount;
	}

	public void setProductCount(int productCount) {
		this.productCount = productCount;
	}

	public int getPreferentialCount() {
		return preferentialCount;
	}

	public void setPreferentialCount(int preferentialCount) {
		this.preferentialCount = preferentialCount;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
