/*
 * One school news item: id, title and time string, each stored and returned unchanged by its
 * accessors.
 */
package com.example.wk.bean;

/**
 * 校园资讯
 */
public class SchoolNotice {
	private int id;
	private String title;
	private String time;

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
}
