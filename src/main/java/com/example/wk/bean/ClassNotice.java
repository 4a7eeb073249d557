/*
 * Holds one class notice: id, title, name, day and an int read state, each with a getter and
 * setter.
 */
package com.example.wk.bean;

/**
 * 班级通知（作业和通知）
 */
public class ClassNotice {
	private int id;
	private String title;
	private String name;
	private String day;
	/**
	 * An int flag that stays 0 until set; this class does not itself define which value means
	 * read.
	 */
	private int isRead;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
}
