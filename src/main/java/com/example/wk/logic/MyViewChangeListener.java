/*
 * Parent-side set of callbacks: back, profile, edits for address, family, phone, password, sex and
 * birthday, photos, ranking, student and teacher info, and finishing the host.
 */
package com.example.wk.logic;

/**
 * 家长“我的主页”内各页面（资料、各项编辑、相册、排行、学生与老师资料）之间的切换，由页面调用、MyMainActivity实现
 */
public interface MyViewChangeListener {

	void doBack();

	void showMy();

	void showEditAddress();

	void showEditFamily();

	void showEditTel();

	void showEditPassword();

	void showMyPhoto();

	void showEditSex();

	void showEditBirthday();

	void showTopList();

	void showStudentInfo();

	void showTeacherInfo();

	void FinishMain();
}
