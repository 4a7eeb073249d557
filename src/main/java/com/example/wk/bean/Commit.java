/*
 * Holds one row of a discussion thread: author details, text, an optional picture and voice clip,
 * and two fields used while voice plays. With discuss set, the same class carries the thread's own
 * post as the first row, which is why it mirrors Discuss fields such as commentNum. Every field
 * stays at zero, null or false until its setter runs.
 */
package com.example.wk.bean;

/**
 * 帖子的回复；discuss为true时是列表首行的帖子本身
 */
public class Commit {
	private String content;
	private String gravatar;
	private String name;
	private String time;
	private int userInformationId;
	private int root;
	/**
	 * Full picture address; picture_full_min below holds its smaller variant.
	 */
	private String picture_full;
	private String picture_full_min;
	private String voice;
	private int voiceLength;
	private int commentNum;
	/**
	 * Defaults to false, so every instance is a reply until marked.
	 */
	private boolean discuss;
	/** 1为语音正在播放 */
	private int type;
	/**
	 * Starts at 0 and changes only through its setter.
	 */
	private int curPlayPos;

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

	public String getPicture_full() {
		return picture_full;
	}

	public void setPicture_full(String picture_full) {
		this.picture_full = picture_full;
	}

	public String getPicture_full_min() {
		return picture_full_min;
	}

	public void setPicture_full_min(String picture_full_min) {
		this.picture_full_min = picture_full_min;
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

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public boolean isDiscuss() {
		return discuss;
	}

	public void setDiscuss(boolean discuss) {
		this.discuss = discuss;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCurPlayPos() {
		return curPlayPos;
	}

	public void setCurPlayPos(int curPlayPos) {
		this.curPlayPos = curPlayPos;
	}
}
