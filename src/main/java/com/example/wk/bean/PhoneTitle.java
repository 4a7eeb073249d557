/*
 * Contact-list group header made of an id, a school name and an int number, each stored unchanged;
 * number is 0 until set.
 */
package com.example.wk.bean;

/**
 * 通讯录分组（学校）
 */
public class PhoneTitle {
	private int id;
	private String schoolName;
	private int number;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
