/*
 * One row of the OA notice list: id, title, time, sender name and a read state. isRead is an int
 * rather than a boolean, so callers interpret any value other than 0; a new instance starts at 0.
 */
package com.example.wk.bean;

/**
 * OA通知列表的一行
 */
public class OATeacher {
	private int id;
	private String title;
	private String time;
	/**
	 * 0 未读
	 */
	private int isRead;
	private String name;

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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
