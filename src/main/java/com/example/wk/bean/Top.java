package com.example.wk.bean;

public class Top {
	private int id;

	public int getId() {
		return id;
	}
}
