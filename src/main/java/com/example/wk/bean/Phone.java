/*
 * Contact entry with a name and a phone number, both strings, stored and returned unchanged.
 */
package com.example.wk.bean;

/**
 * 通讯录联系人
 */
public class Phone {
	private String name;
	private String phone;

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
}
