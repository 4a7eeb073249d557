/*
 * Ranking row with an id, an int role code, a name, an avatar file name, a time and a like count.
 */
package com.example.wk.bean;

/**
 * 点赞排行的一行；root为角色（1老师，2学生），goodNum为得赞数，头像为文件名
 */
public class Top {
	private int id;
	private int root;
	private String name;
	private String gravatar;
	private String time;
	private int goodNum;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getRoot() {
		return root;
	}

	public void setRoot(int root) {
		this.root = root;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGravatar() {
		return gravatar;
	}

	public void setGravatar(String gravatar) {
		this.gravatar = gravatar;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	/**
	 * getNum and setNum read and write goodNum; the accessor names do not follow the field name.
	 */
	public int getNum() {
		return goodNum;
	}

	public void setNum(int goodNum) {
		this.goodNum = goodNum;
	}
}
