/*
 * Serializable pair of a school id and a name.
 */
package com.example.wk.bean;

import java.io.Serializable;

/**
 * 学校（登录后缓存到文件schools）
 */
public class SchoolInfo implements Serializable {
	/**
	 * Kept fixed so that saved copies still read back; changing it makes data serialized earlier
	 * fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private String name;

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
}
