/*
 * Callbacks a page uses to ask its host to go back or to switch views.
 */
package com.example.wk.logic;

/**
 * 老师、同学列表与其资料、相册页面之间的切换，由页面调用、TeacherMainActivity、StudentMainActivity与TeacherForHeadMainActivity实现
 */
public interface InfoViewChangeListener {

	void doBack();

	void showList();

	void showInfo();

	void showPhoto();
}
