/*
 * Holds one leave request of a class as id, name, type and time, plus an int read flag.
 */
package com.example.wk.bean;

/**
 * 班级的一条请假申请，isRead 0为未读
 */
public class LeaveManage {
	private int id;
	private String name;
	private String type;
	private String time;
	/**
	 * Defaults to 0, so a new entry counts as unread.
	 */
	private int isRead;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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
}
