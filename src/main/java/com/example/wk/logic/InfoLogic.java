/*
 * Single shared holder for lists of people: a teacher list created once and exposed without a
 * setter, and student and ranking arrays that setters replace whole.
 */
package com.example.wk.logic;

import com.example.wk.bean.Student;
import com.example.wk.bean.Teacher;
import com.example.wk.bean.Top;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员列表：老师、学生和排行榜中的人
 */
public class InfoLogic {

	private static InfoLogic ins;

	/**
	 * The same list object lasts as long as the instance, so callers fill and clear it in place.
	 */
	private List<Teacher> teacher = new ArrayList<Teacher>();
	/**
	 * Null until setStudent; the array is kept by reference, not copied.
	 */
	private Student[] student;
	private Top[] top;

	public static InfoLogic getIns() {
		if (ins == null) {
			ins = new InfoLogic();
		}
		return ins;
	}

	public List<Teacher> getTeacher() {
		return teacher;
	}

	public Student[] getStudent() {
		return student;
	}

	public void setStudent(Student[] student) {
		this.student = student;
	}

	public Top[] getTop() {
		return top;
	}

	public void setTop(Top[] top) {
		this.top = top;
	}
}
