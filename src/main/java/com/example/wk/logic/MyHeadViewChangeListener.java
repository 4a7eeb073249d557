/*
 * Navigation callbacks: back, profile, password editing and finishing the host.
 */
package com.example.wk.logic;

/**
 * 园长“我的主页”内个人资料与修改密码两个页面之间的切换，由页面调用、MyHeadMainActivity实现
 */
public interface MyHeadViewChangeListener {

	void doBack();

	void showMyHead();

	void showEditPassword();

	void FinishMain();
}
