package com.example.wk.bean;

public class Teacher {
	private int id;

	public int getId() {
		return id;
	}
}
