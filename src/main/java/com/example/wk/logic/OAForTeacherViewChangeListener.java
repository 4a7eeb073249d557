/*
 * Callbacks that switch an OA host between its list, detail, recipient, editing and statistics
 * pages.
 */
package com.example.wk.logic;

/**
 * OA通知的页面切换（列表、详情、收件人、编辑、统计），由页面调用、OA的Activity实现
 */
public interface OAForTeacherViewChangeListener {

	void doBack();

	void showList();

	void showDetail();

	void showAdd();

	void showSend();

	void showTongji();
}
