/*
 * Result of one exam for one student in one subject: exam name, score, average and rank as
 * strings, plus the subject id and the student's name and id. Score, average and rank are held as
 * text, so sorting or comparing them as numbers needs parsing first; the ids are 0 until set.
 */
package com.example.wk.bean;

/**
 * 一次考试的成绩：分数、平均分、名次，及所属科目和学生
 */
public class ScoreBean {
	private String examName;
	private String score;
	private String average;
	private String rank;
	private int subjectId;
	private String studentName;
	private int studentId;

	public String getExamName() {
		return examName;
	}

	public void setExamName(String examName) {
		this.examName = examName;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getAverage() {
		return average;
	}

	public void setAverage(String average) {
		this.average = average;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public int getStudentId() {
		return studentId;
	}

	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}
}
