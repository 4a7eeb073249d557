/*
 * Plain holder for one class member in the attendance list: id, name and detail, each with a
 * getter and setter.
 */
package com.example.wk.bean;

/**
 * 班级学生及其最近一次考勤时间
 */
public class AttendanceList {
	private int id;
	private String name;
	private String detail;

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

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
