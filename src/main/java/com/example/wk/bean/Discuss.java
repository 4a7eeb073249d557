package com.example.wk.bean;

public class Discuss {
	private int userInformationId;

	public int getUserInformationId() {
		return userInformationId;
	}
}
