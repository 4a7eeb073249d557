/*
 * Plain holder for a class group: id, name and number, each with a getter and setter.
 */
package com.example.wk.bean;

/**
 * 选择学生时的班级分组
 */
public class ClassBean {
	private int id;
	private String name;
	private int number;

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

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}
}
