/*
 * Callbacks for a teacher's personal section: back, profile, one show method for each editable
 * field, photos, ranking, student and teacher info, and finishing the host.
 */
package com.example.wk.logic;

/**
 * 老师“我的主页”内各页面（资料、各项编辑、相册、排行、学生与老师资料）之间的切换，由页面调用、MyTeacherMainActivity实现
 */
public interface MyTeacherViewChangeListener {

	void doBack();

	void showMyTeacher();

	void showEditTel();

	void showEditPassword();

	void showEditCourse();

	void showEditSex();

	void showEditBirthday();

	void showEditWord();

	void showMyPhoto();

	void showTopList();

	void showStudentInfo();

	void showTeacherInfo();

	void FinishMain();
}
