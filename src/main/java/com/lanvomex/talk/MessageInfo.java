/*
 * Plain data holder for one chat message: mutable fields with paired getters and setters, with no
 * validation and no behaviour of its own.
 */
package com.lanvomex.talk;

/** One message of a letter thread: text, or a voice clip at path lasting soundTime seconds. */
public class MessageInfo {

	private String name;
	private String time;
	private String msg;
	private String path;
	private String soundTime;
	private boolean isVoice;

	/**
	 * Leaves every String field null and isVoice false until the setters fill them.
	 */
	public MessageInfo() {
	}

	/**
	 * Does not touch soundTime or isVoice, so a message built here reads as text until
	 * setIsVoice(true) and setSoundTime are called.
	 */
	public MessageInfo(String name, String time, String msg, String path) {
		this.name = name;
		this.time = time;
		this.msg = msg;
		this.path = path;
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

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSoundTime() {
		return soundTime;
	}

	public void setSoundTime(String soundTime) {
		this.soundTime = soundTime;
	}

	public boolean getIsVoice() {
		return isVoice;
	}

	public void setIsVoice(boolean isVoice) {
		this.isVoice = isVoice;
	}
}
