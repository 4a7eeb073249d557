/*
 * Plain data holder for one letter: message text, time, id, a username, a teacher name, a voice
 * flag and two integer status fields, one for each side. Every setter stores its value unchanged
 * and every getter returns it as stored; nothing checks the status values.
 */
package com.example.wk.bean;

/**
 * A letter between a parent and a teacher. an is its state for the parent, isdelete for the
 * teacher: 0 unanswered, 1 read, 2 new.
 */
public class Letter {

	private int an;
	/**
	 * Because voice is a boolean, its getter is named isVoice rather than getVoice.
	 */
	private boolean voice;
	private int isdelete;
	private String msg;
	private String time;
	private int id;
	private String username;
	private String teacherName;

	public int getAn() {
		return an;
	}

	public void setAn(int an) {
		this.an = an;
	}

	public boolean isVoice() {
		return voice;
	}

	public void setVoice(boolean voice) {
		this.voice = voice;
	}

	public int getIsdelete() {
		return isdelete;
	}

	public void setIsdelete(int isdelete) {
		this.isdelete = isdelete;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public void setTeacherName(String teacherName) {
		this.teacherName = teacherName;
	}
}
