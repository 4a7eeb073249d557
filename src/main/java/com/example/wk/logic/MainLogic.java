package com.example.wk.logic;

import com.example.wk.bean.ClassBean;
import com.example.wk.bean.ClassInfo;
import com.example.wk.bean.ClassNotice;
import com.example.wk.bean.Contract;
import com.example.wk.bean.Course;
import com.example.wk.bean.NameBean;
import com.example.wk.bean.SchoolNotice;
import com.example.wk.bean.ScoreBean;
import com.example.wk.bean.Subject;
import com.example.wk.bean.Syllabus;
import com.example.wk.bean.Tongji;

import java.util.ArrayList;
import java.util.List;

/**
 * 各界面共用的数据
 */
public class MainLogic {

	private static MainLogic ins;

	/**
	 * 集团各学校联系方式
	 */
	private List<Contract> contract = new ArrayList<Contract>();
	/**
	 * 校园资讯列表
	 */
	private List<SchoolNotice> schoolNotice = new ArrayList<SchoolNotice>();
	/**
	 * 班级通知列表
	 */
	private List<ClassNotice> classNotice = new ArrayList<ClassNotice>();
	/**
	 * 通知未读人员
	 */
	private List<Tongji> tongji = new ArrayList<Tongji>();
	/**
	 * 列表中最后点击的位置
	 */
	private int position;
	/**
	 * 老师发通知用的班级，[0]为固定的“发送作业和通知”一行
	 */
	private ClassInfo[] classInfoes;
	/**
	 * 选择学生：班级分组及各班学生
	 */
	private ClassBean[] group;
	private NameBean[][] buddy;
	/**
	 * 发送考试成绩的班级
	 */
	private int examClassId;

	public static MainLogic getIns() {
		if (ins == null) {
			ins = new MainLogic();
		}
		return ins;
	}

	public List<Contract> getContract() {
		return contract;
	}

	public List<SchoolNotice> getSchoolNotice() {
		return schoolNotice;
	}

	public List<ClassNotice> getClassNotice() {
		return classNotice;
	}

	public List<Tongji> getTongji() {
		return tongji;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public ClassInfo[] getClassInfoes() {
		return classInfoes;
	}

	public void setClassInfoes(ClassInfo[] classInfoes) {
		this.classInfoes = classInfoes;
	}

	public ClassBean[] getGroup() {
		return group;
	}

	public void setGroup(ClassBean[] group) {
		this.group = group;
	}

	public NameBean[][] getBuddy() {
		return buddy;
	}

	public void setBuddy(NameBean[][] buddy) {
		this.buddy = buddy;
	}

	public int getExamClassId() {
		return examClassId;
	}

	/* ---------- 成绩、课程表 ---------- */
	/**
	 * 科目列表（学生的科目，或老师所选班级的科目及考试）
	 */
	private List<Subject> subList = new ArrayList<Subject>();
	/**
	 * 某科目的历次成绩
	 */
	private List<ScoreBean> scoreList = new ArrayList<ScoreBean>();
	/**
	 * 一次考试全班的成绩
	 */
	private List<ScoreBean> examScoreList = new ArrayList<ScoreBean>();
	/**
	 * 一周课程表，及所选一天的课程
	 */
	private Syllabus syllabus = new Syllabus();
	private List<Course> course;

	public void setExamClassId(int examClassId) {
		this.examClassId = examClassId;
	}

	public List<Subject> getSubList() {
		return subList;
	}

	public void setSubList(List<Subject> subList) {
		this.subList = subList;
	}

	public List<ScoreBean> getScoreList() {
		return scoreList;
	}

	public void setScoreList(List<ScoreBean> scoreList) {
		this.scoreList = scoreList;
	}

	public void addScoreList(List<ScoreBean> scoreList) {
		this.scoreList.addAll(scoreList);
	}

	public List<ScoreBean> getExamScoreList() {
		return examScoreList;
	}

	public void setExamScoreList(List<ScoreBean> examScoreList) {
		this.examScoreList = examScoreList;
	}

	public Syllabus getSyllabus() {
		return syllabus;
	}

	public void setSyllabus(Syllabus syllabus) {
		this.syllabus = syllabus;
	}

	public List<Course> getCourse() {
		return course;
	}

	public void setCourse(List<Course> course) {
		this.course = course;
	}
}
