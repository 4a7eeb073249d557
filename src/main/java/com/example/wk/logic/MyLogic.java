package com.example.wk.logic;

import com.example.wk.bean.LeaveRecords;

/**
 * 个人数据：我的请假记录
 */
public class MyLogic {

	private static MyLogic ins;

	private LeaveRecords[] leaveRecords;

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
}
