package com.example.wk.logic;

import com.example.wk.bean.Teacher;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员列表共用的数据
 */
public class InfoLogic {

	private static InfoLogic ins;

	/**
	 * 老师列表
	 */
	private List<Teacher> teacher = new ArrayList<Teacher>();

	public static InfoLogic getIns() {
		if (ins == null) {
			ins = new InfoLogic();
		}
		return ins;
	}

	public List<Teacher> getTeacher() {
		return teacher;
	}
}
