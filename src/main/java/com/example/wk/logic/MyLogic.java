/*
 * Lazily created shared holder for two arrays, leave records and photos. Each is null until its
 * setter runs and is kept by reference, not copied.
 */
package com.example.wk.logic;

import com.example.wk.bean.LeaveRecords;
import com.example.wk.bean.Photo;

/**
 * 个人数据：我的请假记录、我的相册
 */
public class MyLogic {

	private static MyLogic ins;

	private LeaveRecords[] leaveRecords;

	private Photo[] photos;

	public static MyLogic getIns() {
		if (ins == null) {
			ins = new MyLogic();
		}
		return ins;
	}

	public LeaveRecords[] getLeaveRecords() {
		return leaveRecords;
	}

	public void setLeaveRecords(LeaveRecords[] leaveRecords) {
		this.leaveRecords = leaveRecords;
	}

	public Photo[] getPhotos() {
		return photos;
	}

	public void setPhotos(Photo[] photos) {
		this.photos = photos;
	}
}
