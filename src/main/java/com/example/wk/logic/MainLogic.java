package com.example.wk.logic;

import com.example.wk.bean.ClassBean;
import com.example.wk.bean.ClassInfo;
import com.example.wk.bean.ClassNotice;
import com.example.wk.bean.Commit;
import com.example.wk.bean.Contract;
import com.example.wk.bean.Discuss;
import com.example.wk.bean.NameBean;
import com.example.wk.bean.SchoolNotice;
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

	// ---- 相册（班级相册、个人相册）
	/**
	 * 老师所带的班级（ClassChooseActivity选择班级时的列表），选中的是getPosition()
	 */
	private ClassInfo[] classInfo;
	/**
	 * 论坛帖子及评论列表；cposition为最后点击的评论
	 */
	private List<Discuss> discuss = new ArrayList<Discuss>();
	private List<Commit> commit = new ArrayList<Commit>();
	private int cposition;

	public ClassInfo[] getClassInfo() {
		return classInfo;
	}

	public void setClassInfo(ClassInfo[] classInfo) {
		this.classInfo = classInfo;
	}

	public List<Discuss> getDiscuss() {
		return discuss;
	}

	public List<Commit> getCommit() {
		return commit;
	}

	public int getCposition() {
		return cposition;
	}
}
