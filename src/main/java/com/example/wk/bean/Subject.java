/*
 * Subject with an id, a name, an int selection marker and the list of its exams. examList starts
 * null and is kept by reference, so later changes to the list passed in show through getExamList.
 */
package com.example.wk.bean;

import java.util.List;

/**
 * 科目；type为选中标记（0选中，1未选），examList为该科目的考试
 */
public class Subject {
	private int id;
	private String name;
	private int type;
	private List<ExamBean> examList;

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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<ExamBean> getExamList() {
		return examList;
	}

	public void setExamList(List<ExamBean> examList) {
		this.examList = examList;
	}
}
