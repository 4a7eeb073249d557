/*
 * OA recipient school with an id, a name and a string type marker.
 */
package com.example.wk.bean;

import com.google.gson.annotations.Expose;

/**
 * OA收件人：学校，type "1" 为已选
 */
public class Schools {
	@Expose
	private int id;
	@Expose
	private String name;
	@Expose
	private String type;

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
}
