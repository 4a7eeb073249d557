/*
 * Holds one forum post with its author details, text, an optional picture and voice clip, its
 * comment count, and a play-state flag. Every field is set and read through plain accessors with
 * no checks, so unset text fields stay null and unset counts stay 0.
 */
package com.example.wk.bean;

/**
 * 班级论坛的帖子；图片与头像为文件名，语音为完整地址
 */
public class Discuss {
	private int id;
	private String picture;
	private String content;
	private String gravatar;
	private String name;
	/**
	 * Number of replies to the post; stays 0 until set.
	 */
	private int commentNum;
	private String time;
	private int userInformationId;
	/** 发帖人角色：1老师，2家长 */
	private int root;
	private String voice;
	/**
	 * Length of the voice clip; 0 when the post has none set.
	 */
	private int voiceLength;
	/** 1为语音正在播放 */
	private int type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getGravatar() {
		return gravatar;
	}

	public void setGravatar(String gravatar) {
		this.gravatar = gravatar;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getUserInformationId() {
		return userInformationId;
	}

	public void setUserInformationId(int userInformationId) {
		this.userInformationId = userInformationId;
	}

	public int getRoot() {
		return root;
	}

	public void setRoot(int root) {
		this.root = root;
	}

	public String getVoice() {
		return voice;
	}

	public void setVoice(String voice) {
		this.voice = voice;
	}

	public int getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(int voiceLength) {
		this.voiceLength = voiceLength;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
