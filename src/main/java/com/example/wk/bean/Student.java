/*
 * Classmate row with id, name, birthday and avatar file name, all stored as given. Birthday is a
 * plain string, so its format is whatever the source supplies.
 */
package com.example.wk.bean;

/**
 * 同学（学生）列表的一行；头像为文件名
 */
public class Student {
	private int id;
	private String name;
	private String birthday;
	private String gravatar;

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

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getGravatar() {
		return gravatar;
	}

	public void setGravatar(String gravatar) {
		this.gravatar = gravatar;
	}
}
