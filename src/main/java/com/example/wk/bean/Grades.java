/*
 * Holds a grade recipient as two strings, both marked @Expose, so Gson writes them even when it
 * skips unexposed fields.
 */
package com.example.wk.bean;

import com.google.gson.annotations.Expose;

/**
 * OA收件人：年级，type "1" 为已选
 */
public class Grades {
	@Expose
	private String name;
	@Expose
	private String type;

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
