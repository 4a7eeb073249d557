/*
 * Holds, in one process-wide instance, the data that screens share: notices, forum posts and
 * replies, classes and grades, attendance and leave, scores and the timetable, growth-record
 * entries, OA recipients and the schools from login. getIns creates the instance on first use and
 * returns the same one afterwards, while getNewIns replaces it so that later getIns calls see
 * fresh state. Most lists are created with the instance and exposed without a setter, so screens
 * fill and clear them in place and may keep the reference. The arrays without an initializer,
 * course and hisTopList stay null until their setter is first called.
 */
package com.example.wk.logic;

import com.example.wk.bean.Attendance;
import com.example.wk.bean.AttendanceHistory;
import com.example.wk.bean.AttendanceList;
import com.example.wk.bean.ChengZhangDangAnEntity;
import com.example.wk.bean.ClassBean;
import com.example.wk.bean.ClassInfo;
import com.example.wk.bean.ClassNotice;
import com.example.wk.bean.Commit;
import com.example.wk.bean.Contract;
import com.example.wk.bean.Course;
import com.example.wk.bean.Discuss;
import com.example.wk.bean.GradeInfo;
import com.example.wk.bean.Grades;
import com.example.wk.bean.HisTopBean;
import com.example.wk.bean.LeaveManage;
import com.example.wk.bean.NameBean;
import com.example.wk.bean.OATeacher;
import com.example.wk.bean.RatingBean;
import com.example.wk.bean.SchoolInfo;
import com.example.wk.bean.SchoolNotice;
import com.example.wk.bean.Schools;
import com.example.wk.bean.ScoreBean;
import com.example.wk.bean.Subject;
import com.example.wk.bean.Syllabus;
import com.example.wk.bean.Tongji;
import com.example.wk.bean.XiaoYuanBiaoXianEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 各界面共用的数据
 */
public class MainLogic {

	/**
	 * Set lazily by getIns and overwritten by getNewIns; every accessor call acts on whichever
	 * instance is current.
	 */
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
	/**
	 * Starts null. As a Java two-level array, its inner arrays may differ in length, so each row
	 * has to be walked by its own length.
	 */
	private NameBean[][] buddy;
	/**
	 * 发送考试成绩的班级
	 */
	private int examClassId;

	/**
	 * Creates an instance only when none exists yet; after getNewIns it returns the replacement,
	 * not the earlier object.
	 */
	public static MainLogic getIns() {
		if (ins == null) {
			ins = new MainLogic();
		}
		return ins;
	}

	/**
	 * Returns the live list, not a copy: adding to it or clearing it through this reference
	 * changes what every other screen sees, and the reference stays valid until getNewIns swaps
	 * the whole instance.
	 */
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

	/**
	 * Defaults to 0 on a new instance, so a read before any setPosition points at the first row.
	 */
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public ClassInfo[] getClassInfoes() {
		return classInfoes;
	}

	/**
	 * Stored as given: later writes by the caller into this array's elements show up here as well.
	 * Stays null until the first call.
	 */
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

	/**
	 * 0 until setExamClassId is called; that setter sits further down, beside the timetable
	 * fields.
	 */
	public int getExamClassId() {
		return examClassId;
	}

	// ---- 班级论坛与班级选择
	/**
	 * 论坛帖子列表
	 */
	private List<Discuss> discuss = new ArrayList<Discuss>();
	/**
	 * 帖子回复列表，[0]为帖子本身
	 */
	private List<Commit> commit = new ArrayList<Commit>();
	/**
	 * 回复列表中最后点击的位置
	 */
	private int cposition;
	/**
	 * 老师所带班级
	 */
	private ClassInfo[] classInfo;
	/**
	 * 园长选择班级：年级及全部班级
	 */
	private GradeInfo[] gradeInfo;
	/**
	 * A list with a getter only, unlike classInfo, which is an array replaced whole through its
	 * setter.
	 */
	private List<ClassInfo> classInfos = new ArrayList<ClassInfo>();

	public List<Discuss> getDiscuss() {
		return discuss;
	}

	public List<Commit> getCommit() {
		return commit;
	}

	/**
	 * Defaults to 0, which in the reply list is the post's own entry rather than a reply.
	 */
	public int getCposition() {
		return cposition;
	}

	public void setCposition(int cposition) {
		this.cposition = cposition;
	}

	// ---- 考勤与请假
	/**
	 * 点名的学生；加载前为空数组，按钮可直接遍历
	 */
	private Attendance[] attendance = new Attendance[0];
	/**
	 * Fields declared here, below earlier methods, are still initialized in declaration order each
	 * time an instance is created, before any method can run. This list has a getter only and is
	 * refilled in place.
	 */
	private List<AttendanceList> attendanceLists = new ArrayList<AttendanceList>();
	private List<AttendanceHistory> attendanceHistorys = new ArrayList<AttendanceHistory>();
	/**
	 * Null until setLeaveManage: it has no empty-array default like attendance, so it must be
	 * checked for null before its length is read.
	 */
	private LeaveManage[] leaveManage;

	/**
	 * The teacher's classes as an array, null until set; separate from classInfoes and from the
	 * classInfos list.
	 */
	public ClassInfo[] getClassInfo() {
		return classInfo;
	}

	public void setClassInfo(ClassInfo[] classInfo) {
		this.classInfo = classInfo;
	}

	/**
	 * Null until setGradeInfo is called.
	 */
	public GradeInfo[] getGradeInfo() {
		return gradeInfo;
	}

	public void setGradeInfo(GradeInfo[] gradeInfo) {
		this.gradeInfo = gradeInfo;
	}

	public List<ClassInfo> getClassInfos() {
		return classInfos;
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
	/**
	 * Null until setCourse. Setting it leaves syllabus untouched, so the two disagree if only one
	 * of them is updated.
	 */
	private List<Course> course;

	public void setExamClassId(int examClassId) {
		this.examClassId = examClassId;
	}

	/* ---------------- 成长档案 ---------------- */

	private int screenWidth;
	/**
	 * Both screen sizes are 0 until set; only the height has a getter here, and the width has only
	 * a setter.
	 */
	private int screenHeight;
	/** 成长档案列表，列表的Adapter一直持有这同一个对象 */
	private List<ChengZhangDangAnEntity> chengZhangEntitys = new ArrayList<ChengZhangDangAnEntity>();
	/** 当前详情的记录（照片） */
	private ChengZhangDangAnEntity dangAnEntity;
	/** 查看的是家里的照片（true）还是学校的照片（false） */
	private boolean chengZhangStu;
	/** 详情中各项目的星级 */
	private List<XiaoYuanBiaoXianEntity> xiaoYuanBiaoXianEntitys = new ArrayList<XiaoYuanBiaoXianEntity>();
	/** 老师写档案时的评价项目 */
	private List<RatingBean> rblist = new ArrayList<RatingBean>();
	/** 当前分组的常用评语 */
	private List<String> hisStrList = new ArrayList<String>();
	/**
	 * Starts null and has only a setter; no getter in this class reads it.
	 */
	private List<HisTopBean> hisTopList;

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	/**
	 * Returns the same list object for the whole life of this instance.
	 * clearChengZhangDangAnEntitys and addChengZhangDangAn change this list instead of replacing
	 * it, which is how a holder of this reference sees new entries.
	 */
	public List<ChengZhangDangAnEntity> getChengZhangEntitys() {
		return chengZhangEntitys;
	}

	/**
	 * Empties the list in place. Without this call before re-adding, entries pile up: 10 old
	 * entries plus 10 reloaded ones give 20.
	 */
	public void clearChengZhangDangAnEntitys() {
		chengZhangEntitys.clear();
	}

	public void addChengZhangDangAn(ChengZhangDangAnEntity entity) {
		chengZhangEntitys.add(entity);
	}

	public ChengZhangDangAnEntity getDangAnEntity() {
		return dangAnEntity;
	}

	public void setDangAnEntity(ChengZhangDangAnEntity dangAnEntity) {
		this.dangAnEntity = dangAnEntity;
	}

	public boolean isChengZhangStu() {
		return chengZhangStu;
	}

	public void setChengZhangStu(boolean chengZhangStu) {
		this.chengZhangStu = chengZhangStu;
	}

	public List<XiaoYuanBiaoXianEntity> getXiaoYuanBiaoXianEntitys() {
		return xiaoYuanBiaoXianEntitys;
	}

	/**
	 * Same clear-then-add pattern: skipping the clear leaves the previous detail's star ratings
	 * ahead of the new ones.
	 */
	public void clearXiaoYuanEntity() {
		xiaoYuanBiaoXianEntitys.clear();
	}

	public void addXiaoYuanEntity(XiaoYuanBiaoXianEntity entity) {
		xiaoYuanBiaoXianEntitys.add(entity);
	}

	public List<RatingBean> getRblist() {
		return rblist;
	}

	/**
	 * Replaces the list object, so anything that kept the earlier list from getRblist still sees
	 * the old items.
	 */
	public void setRblist(List<RatingBean> rblist) {
		this.rblist = rblist;
	}

	/**
	 * No setter exists, so this one list object is filled and cleared in place.
	 */
	public List<String> getHisStrList() {
		return hisStrList;
	}

	public void setHisTopList(List<HisTopBean> hisTopList) {
		this.hisTopList = hisTopList;
	}

	/**
	 * OA通知列表（老师通知、学生通知共用）
	 */
	private List<OATeacher> oaTeacher = new ArrayList<OATeacher>();
	/**
	 * OA收件人：学校（园长、老师、其他人员三栏各一份）与年级
	 */
	private List<Schools> schools = new ArrayList<Schools>();
	/**
	 * Separate list objects: changing the type of an entry in one of the three lists leaves the
	 * others untouched, unless the same Schools object was added to more than one list.
	 */
	private List<Schools> schools1 = new ArrayList<Schools>();
	private List<Schools> schools2 = new ArrayList<Schools>();
	private List<Grades> grades = new ArrayList<Grades>();
	/**
	 * OA收件人的手机号
	 */
	private String[] users = new String[0];
	/**
	 * 选好的OA收件人（JSON），发送时带上
	 */
	private String data = "";

	public List<OATeacher> getOaTeacher() {
		return oaTeacher;
	}

	public List<Schools> getSchools() {
		return schools;
	}

	public List<Schools> getSchools1() {
		return schools1;
	}

	public List<Schools> getSchools2() {
		return schools2;
	}

	public List<Grades> getGrades() {
		return grades;
	}

	/**
	 * Starts as a zero-length array, so length checks and loops work before setUsers is ever
	 * called.
	 */
	public String[] getUsers() {
		return users;
	}

	public void setUsers(String[] users) {
		this.users = users;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public List<Subject> getSubList() {
		return subList;
	}

	/**
	 * Replaces the list object itself; earlier references from getSubList keep the old list.
	 */
	public void setSubList(List<Subject> subList) {
		this.subList = subList;
	}

	public List<ScoreBean> getScoreList() {
		return scoreList;
	}

	/**
	 * Replaces the list object; addScoreList then appends to whichever list was set last.
	 */
	public void setScoreList(List<ScoreBean> scoreList) {
		this.scoreList = scoreList;
	}

	/**
	 * Appends without clearing: with 3 scores stored and 2 passed in, the list holds 5, the old
	 * ones first.
	 */
	public void addScoreList(List<ScoreBean> scoreList) {
		this.scoreList.addAll(scoreList);
	}

	public List<ScoreBean> getExamScoreList() {
		return examScoreList;
	}

	public void setExamScoreList(List<ScoreBean> examScoreList) {
		this.examScoreList = examScoreList;
	}

	/**
	 * Starts as an empty Syllabus whose day lists are null, so this getter returns null only after
	 * setSyllabus(null).
	 */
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

	// ---- 登录与注销
	/**
	 * 登录返回的学校列表（园长为全部学校）
	 */
	private ArrayList<SchoolInfo> schoolInfo = new ArrayList<SchoolInfo>();

	/**
	 * Returned as the concrete ArrayList and filled in place like the other getter-only lists.
	 */
	public ArrayList<SchoolInfo> getSchoolInfo() {
		return schoolInfo;
	}

	/**
	 * 注销时换一个新的实例，清空上一个用户的数据
	 */
	public static MainLogic getNewIns() {
		// References taken from getIns before this line still point at the previous instance and
		// its data; only lookups made afterwards see the new, empty one.
		ins = new MainLogic();
		return ins;
	}

	public Attendance[] getAttendance() {
		return attendance;
	}

	/**
	 * Passing null here removes the empty-array default, so a later loop over getAttendance would
	 * throw.
	 */
	public void setAttendance(Attendance[] attendance) {
		this.attendance = attendance;
	}

	public List<AttendanceList> getAttendanceLists() {
		return attendanceLists;
	}

	public List<AttendanceHistory> getAttendanceHistorys() {
		return attendanceHistorys;
	}

	public LeaveManage[] getLeaveManage() {
		return leaveManage;
	}

	public void setLeaveManage(LeaveManage[] leaveManage) {
		this.leaveManage = leaveManage;
	}
}
