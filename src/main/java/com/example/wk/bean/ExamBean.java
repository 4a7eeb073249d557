/*
 * Holds an exam's id and name, both read back by getters, and its subject id, which can only be
 * set.
 */
package com.example.wk.bean;

/**
 * 考试
 */
public class ExamBean {
	private int examId;
	private String examName;
	private int subjectId;

	public int getExamId() {
		return examId;
	}

	public void setExamId(int examId) {
		this.examId = examId;
	}

	public String getExamName() {
		return examName;
	}

	public void setExamName(String examName) {
		this.examName = examName;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}
}
