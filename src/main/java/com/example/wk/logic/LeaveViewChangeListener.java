/*
 * Navigation callbacks: back, leave application, calendar, record list and the detail of one
 * record.
 */
package com.example.wk.logic;

/**
 * 请假页面（申请、日历、记录、记录详情）之间的切换，由页面调用、LeaveMainActivity实现
 */
public interface LeaveViewChangeListener {

	void doBack();

	void showLeave();

	void showCal();

	void showLeaveRecords();

	void showLeaveRecordsDetail();
}
