/*
 * Carries one student's id and attendance type for submission; both fields can only be set.
 */
package com.example.wk.bean;

import com.google.gson.annotations.Expose;

/**
 * 提交点名的一行：学生id与状态（0在校 1离校），由Gson只序列化@Expose的字段
 */
public class AttendanceCommit {
	@Expose
	private int id;
	@Expose
	private int type;

	public void setId(int id) {
		this.id = id;
	}

	public void setType(int type) {
		this.type = type;
	}
}
