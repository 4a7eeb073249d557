package com.example.wk.bean;

public class Student {
	private int id;

	public int getId() {
		return id;
	}
}
