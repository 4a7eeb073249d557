/*
 * Teacher row with an id, a name, a course and an avatar file name; each setter stores its value
 * unchanged, and id starts at 0.
 */
package com.example.wk.bean;

/**
 * 老师列表的一行；头像为文件名（访问方法拼作Gravater）
 */
public class Teacher {
	private int id;
	private String name;
	private String course;
	private String gravatar;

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

	public String getCourse() {
		return course;
	}

	public void setCourse(String course) {
		this.course = course;
	}

	public String getGravater() {
		return gravatar;
	}

	public void setGravater(String gravatar) {
		this.gravatar = gravatar;
	}
}
