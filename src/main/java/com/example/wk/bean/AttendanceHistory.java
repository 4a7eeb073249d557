/*
 * Holds one attendance record as strings: time and detail are read back, while id is only set.
 */
package com.example.wk.bean;

/**
 * 一条考勤记录：日期与到离校时刻
 */
public class AttendanceHistory {
	private int id;
	private String time;
	private String detail;

	public void setId(int id) {
		this.id = id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
