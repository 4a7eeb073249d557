package com.example.wk.bean;

/** A teacher of the lists in InfoLogic. */
public class Teacher {

	private int id;

	public int getId() {
		return id;
	}
}
