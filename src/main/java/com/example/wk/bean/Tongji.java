/*
 * A person who has not read a notice, described by school name, grade name and their own name; all
 * three are plain strings with no checks.
 */
package com.example.wk.bean;

/**
 * 通知未读人员
 */
public class Tongji {
	private String schoolName;
	private String gradeName;
	private String name;

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
