/*
 * Two strings, a parent's name and title, each with a getter and setter that keep the value as
 * given.
 */
package com.example.wk.bean;

/**
 * 家长姓名与称谓（爸爸、妈妈…），在资料页与编辑页之间传递
 */
public class Parent {
	private String name;
	private String title;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
