package com.dorvonia.suishenshang.pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * 一级行业
 */
public class Type {
	private int id;
	private String name;
	private List<SubType> types = new ArrayList<SubType>();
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

	public List<SubType> getTypes() {
		return types;
	}

	public void setTypes(List<SubType> types) {
		this.types = types;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
