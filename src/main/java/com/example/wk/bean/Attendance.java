/*
 * Plain holder for one student's roll-call state, set field by field; type, flag and choose are
 * int codes whose values the class comment lists.
 */
package com.example.wk.bean;

/**
 * 点名中的一个学生：type 0在校 1离校；flag 1锁定（请假）0可改；choose 1提交
 */
public class Attendance {
	private int id;
	private String name;
	private int type;
	private int flag;
	private String detail;
	/**
	 * Defaults to 0, so a new row counts as not submitted.
	 */
	private int choose;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int getChoose() {
		return choose;
	}

	public void setChoose(int choose) {
		this.choose = choose;
	}
}
