/*
 * Holds the values for one main-menu row: two ints for the icon and the arrow, title and detail
 * text, and an unread count. Setters store values unchanged, and num stays 0 until set.
 */
package com.example.wk.bean;

/**
 * 主菜单的一行：图标、标题、说明、箭头和未读数
 */
public class MainItem {

	private int image;
	private String title;
	private String detail;
	private int next;
	private int num;

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public int getNext() {
		return next;
	}

	public void setNext(int next) {
		this.next = next;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}
}
