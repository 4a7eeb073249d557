/*
 * Page-switching callbacks for notices, notice statistics, forum posts and replies, profiles and
 * photos, with doBack and doBackAndMain as two separate back actions.
 */
package com.example.wk.logic;

/**
 * 一个Activity内多个页面（列表、详情、统计、讨论…）之间的切换，由页面调用、Activity实现
 */
public interface ViewChangeListener {

	void doBack();

	void doBackAndMain();

	void showNotice();

	void showNoticeDetail();

	void showTongji();

	void showDiscuss();

	void showDiscussAdd();

	void showCommit();

	void showStudentInfo();

	void showTeacherInfo();

	void showMyPhoto();
}
