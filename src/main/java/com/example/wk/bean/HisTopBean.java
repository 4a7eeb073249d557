/*
 * Holds a group's id and title; both can only be set.
 */
package com.example.wk.bean;

/**
 * 常用评语的分组
 */
public class HisTopBean {
	private int id;
	private String title;

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
