/*
 * Holds one leave record, with its type, explanation, and start and end times all kept as strings.
 */
package com.example.wk.bean;

/**
 * 我的一条请假记录
 */
public class LeaveRecords {
	private int id;
	private String type;
	private String explain;
	/**
	 * Stored as text exactly as given; nothing here parses it or checks it against endTime.
	 */
	private String startTime;
	private String endTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
