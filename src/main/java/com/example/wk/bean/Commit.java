package com.example.wk.bean;

public class Commit {
	private int userInformationId;

	public int getUserInformationId() {
		return userInformationId;
	}
}
