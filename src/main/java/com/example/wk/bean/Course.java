/*
 * Pairs a time string with a course name; both are kept exactly as given, unparsed, and stay null
 * until set.
 */
package com.example.wk.bean;

/**
 * 一节课：时间和课程名
 */
public class Course {
	private String time;
	private String name;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
