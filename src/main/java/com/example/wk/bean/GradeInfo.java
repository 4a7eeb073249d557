/*
 * Holds a grade with id, name and a selection code.
 */
package com.example.wk.bean;

/**
 * 年级；type 0为选中，1为未选中
 */
public class GradeInfo {
	private int id;
	private String name;
	/**
	 * Defaults to 0, which by the class comment means selected.
	 */
	private int type;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
