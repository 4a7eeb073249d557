/*
 * Student entry used when picking students: id, name and phone, plus an int selection marker that
 * is 0 on a new instance. Setters store values as given.
 */
package com.example.wk.bean;

/**
 * 选择学生时的学生；type为选中标记（0未选，1选中）
 */
public class NameBean {
	private int id;
	private String name;
	private String phone;
	private int type;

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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
