/*
 * Plain holder for a class: id and name, a selection code in type, an int image and the id of its
 * grade.
 */
package com.example.wk.bean;

/**
 * 班级；type为选中标记（0未选，1选中），image为列表图标，gradeId为所属年级
 */
public class ClassInfo {
	private int id;
	private String className;
	/**
	 * Defaults to 0, so a new ClassInfo starts unselected.
	 */
	private int type;
	private int image;
	private int gradeId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public int getGradeId() {
		return gradeId;
	}

	public void setGradeId(int gradeId) {
		this.gradeId = gradeId;
	}
}
