/*
 * Holds one growth record: id, teacher comment, reply flag, star level, teacher name and time as
 * scalar fields, plus two lists of ChengZhangPictureEntity. Every field starts at zero or null
 * until its setter runs.
 */
package com.example.wk.bean;

import java.util.List;

/**
 * 成长档案：列表中的一条记录，详情中带学校和家里的照片
 */
public class ChengZhangDangAnEntity {
	private int id;
	/** 老师评语 */
	private String content;
	/** 1为家长已回复 */
	private int reply;
	/** 综合评价星级 0-5 */
	private int star;
	private String teacherName;
	/** yyyy-MM-dd… */
	private String time;
	/**
	 * Stores the list passed in; both photo lists stay null until set, so readers should check for
	 * null before iterating.
	 */
	private List<ChengZhangPictureEntity> teacherPhotos;
	private List<ChengZhangPictureEntity> studentPhotos;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getReply() {
		return reply;
	}

	public void setReply(int reply) {
		this.reply = reply;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List<ChengZhangPictureEntity> getTeacherPhotos() {
		return teacherPhotos;
	}

	public void setTeacherPhotos(List<ChengZhangPictureEntity> teacherPhotos) {
		this.teacherPhotos = teacherPhotos;
	}

	public List<ChengZhangPictureEntity> getStudentPhotos() {
		return studentPhotos;
	}

	public void setStudentPhotos(List<ChengZhangPictureEntity> studentPhotos) {
		this.studentPhotos = studentPhotos;
	}
}
