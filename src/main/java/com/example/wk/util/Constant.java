/*
 * Holds the app's shared constants: key strings, action-name strings, server URLs, screen status
 * codes, family titles and resolution levels, plus a few mutable static fields. The URLs come in
 * two kinds: fixed absolute addresses written out in full, and strings built by appending a path
 * to Root, which is read from ConfigApp under the DOMAIN key. Java runs these static initialisers
 * once, in declaration order, when the class is first used. Every Root-based string therefore
 * keeps the Root value of that moment, even if Root is reassigned later. datetype, type, topType
 * and the oa fields are mutable state shared by any code that touches them.
 */
package com.example.wk.util;

/**
 * 常量类
 */
public class Constant {
	/**
	 * 域名地址
	 */
	public static final String DOMAIN="domain";
	/**
	 * 根路径地址
	 */
	public static final String ROOT="root";
	/**
	 * ID
	 */
	public static final String ID="id";
	/**
	 * 用户ID
	 */
	public static final String USERID="userid";
	/**
	 * 个人信息
	 */
	public static final String NAME="name";
	
	/**
	 * Like ID, USERID and NAME, its value is simply the field name in lower case.
	 */
	public static final String PROGRESS="progress";
	/**
	 * 清理之前
	 */
	public static final String ISLOCATE="islocate";
	/**
	 * 登录状态
	 */
	public static final String ISLOGIN="islogin";
	/**
	 * 是否班主任
	 */
	public static final String ISHEADTEAVHER="isheadteacher";
	
	/**
	 * 是否首次登录
	 */
	public static final String ISFIRSTLOGIN="isfirstlogin";
	
	/**
	 * Its value differs from DOMAIN ("domain"), so the two are distinct keys even though one name
	 * extends the other.
	 */
	public static final String DOMAINID="domainid";
	/**
	 * 更新版本
	 */
	public static final String versionCode = "1.22";
	/**
	 * 地址前缀
	 */
	public static String Root = ConfigApp.getConfig().getString(DOMAIN, "");
	
	/**
	 * Computed from Root during class initialisation: if Root were "X", this would be
	 * "X/NoticeJsonAction". Assigning a new Root afterwards does not rebuild it. The same holds
	 * for Root_Url, Root_Pic_Url, Url, Url_Min and the letter and photo list URLs.
	 */
	public static String Root1 = Root + "/NoticeJsonAction";
	
	/**
	 * Built the same way, so it also depends on Root holding its DOMAIN value when the class
	 * initialises; for example, Root "X" gives "X/servlet/course/getCourse".
	 */
	public static String Root2 = Root + "/servlet/course/getCourse";
	
	/**
	 * Written out in full rather than built from Root, so the DOMAIN setting never changes it.
	 * News_List and News_Detail repeat its text as their own literals, so editing this one leaves
	 * them as they are.
	 */
	public static final String Root_ = "http://zh.campus.example/school/";//协作平台
	
	/**
	 * Also fixed and independent of Root, unlike the Root-based servlet URLs around it.
	 */
	public static final String Root_Main = "http://domain.campus.example/servlet/LoginAction";//登录平台
	
	/**
	 * 根路径
	 */
	public static String Root_Url = Root + "/servlet/starShineJsonAction";
	/**
	 * 图片上传路径
	 */
	public static String Root_Pic_Url = Root + "/servlet/starShinePicJsonAction";
	/****************************************成长档案*************************************/
	public interface REQUEST_PARAM{
		/**
		 * Holds the same text as the outer Constant.Api_Type, but the two are separate constants,
		 * so a change to one must be copied to the other to keep them equal.
		 */
		public static final String Api_Type = "action_flag";
		public static final String CHENG_ZHANG_LIST_FLAG = "growingupList";
		public static final String CHENG_ZHANG_DETAIL_FLAG = "growingupDetail";
	}
	/**
	 * All 23 codes are distinct: 8000 to 8016 run without gaps, and 7994 to 7999 sit just below
	 * them. A new code needs a value outside both ranges, for example 8017; otherwise it cannot be
	 * told apart from an existing code wherever the two are compared.
	 */
	public interface USER_STATUS{
		/**
		 * Start of the consecutive block; each following code in declaration order adds one, up to
		 * SHOW_DIALOG at 8016.
		 */
		public static final int STUDENT_VIEW_TO_CHENG_ZHANG_DANG_AN = 8000;
		public static final int CHENG_ZHANG_LIST_TO_DETAIL_VIEW = 8001;
		public static final int CHENG_ZHANG_LIST_TO_FINISH = 8002;
		public static final int CHENG_ZHANG_DETAIL_TO_LIST_VIEW = 8003;
		public static final int CHENG_ZHANG_REPLY = 8004;//回复
		public static final int CHENG_ZHANG_REPLY_BACK = 8005;//回复返回

		public static final int NOT_NETWORK = 8006;//网络不通
		public static final int MSG_SEND_REQUEST = 8007;//已经发出请求
		public static final int MSG_SEND_SUCCESS = 8008;//成功
		public static final int MSG_REQUEST_TIMEOUT = 8009;//请求超时

		public static final int MSG_SEND_FALIURE = 8010;//失败

		public static final int CHENG_ZHANG_LIST_STATUS = 8011;//动态列表
		public static final int CHENG_ZHANG_DETAIL_TO_PHOTO_LIST = 8012;//动态列表
		public static final int CHENG_ZHANG_DETAIL_STATUS = 8013;//动态列表

		public static final int SHOW_PROGRESS = 8014;//显示加载
		public static final int HIDE_PROGRESS = 8015;//隐藏加载
		public static final int SHOW_DIALOG = 8016;//显示对话框

		/**
		 * From here the values drop below the 8000 block and are not in order (7996, 7995, 7994,
		 * 7998, 7997, 7999), so check the whole list before reusing a number.
		 */
		public static final int TAKE_PHOTO = 7996;//照相

		public static final int PICK_PHOTO = 7995;//选择照片

		public static final int HIDE_KEYBOARD = 7994;//隐藏键盘
		public static final int REPLY_HIS_REFRESH = 7998;
		public static final int REPLY_USE_HIS = 7997;

		public static final int CHENG_ZHANG_REPLY_BACK_TO_LIST = 7999;//回复结束后，刷新列表

	}

	/*****************************************************************************/
	/**
	 * 图片地址;
	 */
	public static String Url=Root+"/images/nomal/";
	
	/**
	 * Thumbnail counterpart of Url: the same Root prefix with /images/min/ in place of
	 * /images/nomal/. It ends in a slash, so a file name can be appended directly.
	 */
	public static String Url_Min=Root+"/images/min/";

	/**************************************** 新闻请求参数 *******************************************/
	public static final String News_List="http://zh.campus.example/school/getMsgApi.action";

	/**
	 * Like News_List, a fixed address that follows neither Root nor the DOMAIN setting.
	 */
	public static final String News_Detail="http://zh.campus.example/school/MsgDetailApi.action";
	/*************************************** 成长信 *******************************/
	public static String PARENTS_LETTER_LIST = Root + "/servlet/starShineJsonAction";
	/*************************************** 成长信 末*****************************/
	public static String PARENTS_PHOTO_LIST = Root + "/servlet/photoJsonAction";
	/**
	 * 版本信息
	 */
	public static final String Update_Version_Type="updateVersions";
	
	/**
	 * 登入
	 */
	public static final String Login_Type="login";
	/**
	 * 首页
	 */
	public static final String Main_Type="homePageToJson";
	/**
	 * 我的
	 */
	public static final String My_Type="myHomePage";
	
	/*************************************** 校园相关 *****************************************/
	/**
	 * 课表
	 */
	public static final String Course_Type="schoolcourse";
	/**
	 * 考勤
	 */
	public static final String Attendance_Type="studentAttendance";
	/**
	 * 出勤信息描述
	 */
	public static final String Attendance_Head_Type="getstudentInfo";
	/**
	 * 我的请假页面，请假历史
	 */
	public static final String Attendance_History_Type="attendancePage";
	/**
	 * 出勤列表信息
	 */
	public static final String Attendance_List_Type="studentAttendanceList";
	/**
	 * 请假
	 */
	public static final String Leave_Type="leaverecordsAdd";
	/**
	 * 销假
	 */
	public static final String Attendance_Commit_Type="toLeaveSchool";
	
	/**
	 * 食谱
	 */
	public static final String Dish_Type="everydayMemuToJson";
	
	
	/*************************************** 校园相关 *****************************************/
	
	/**
	 * 搜索 好友
	 */
	public static final String Contact_Type="contacts";
	/**
	 * 好友 家长
	 */
	public static final String Contact_Student_Type="contactsStudent";
	
	/****************************************老师相关*************************************************/
	/**
	 * 老师考勤统计
	 */
	public static final String OA_Teacher_Static_Type="getTeacherStatistics";
	
	/**
	 * 老师已发出通知
	 */
	public static final String OA_Teacher_Show_Type="getTeacherOA";
	
	/**
	 * 老师接收到的通知
	 */
	public static final String OA_Teacher_Rec_Type="getTeacherNotices";
	
	/**
	 * 老师通知描述
	 */
	public static final String OA_Teacher_Detail_Type="getTeacherNotice";
	
	/**
	 * 老师通知列表查询
	 */
	public static final String OA_Teacher_List_Type="pageTeacherNotice";
	
	/**
	 * 老师删除通知
	 */
	public static final String OA_Teacher_Del_Type="deleteNotice";
	
	/**
	 * 老师发信通知
	 */
	public static final String OA_Teacher_Send_Type="addTeacherNotice";
	
	
	
	/**************************************老师相关 末**************************************/
	
	/****************************************学生，家长相关*************************************************/
	/**
	 * 学生和家长是否删除通知
	 */
	public static final String OA_Student_Del_Type="deleteClassNotice";
	/**
	 * 学生  家长 通知描述
	 */
	public static final String OA_Student_Detail_Type="getStudentNotice";
	
	/**
	 * 学生学校列表查询
	 */
	public static final String OA_Student_List_Type="pageStudentNotice";
	
	/**
	 * 老师查看学生家长发给老师的通知
	 */
	public static final String OA_Student_Show_Type="getStudentOA";
	/**
	 * 发信通知
	 */
	public static final String OA_Student_Send_Type="addStudentNotice";
	
	/**
	 * 学生、家长 考勤统计
	 */
	public static final String OA_Student_Static_Type="getStudentStatistics";
	/************************************** 学生，家长相关 末**************************************/
	
	
	/**************************************学生成长档案相关************** 成长动态 **********************/
	/**************************************请假记录相关******************************************/
	/**
	 * 请假记录
	 */
	public static final String Leave_Manage_Type="classLeaverecordsToJson";
	/**
	 * 请假
	 */
	public static final String Leave_Records_Type="findLeaverecordsToJson";
	/**
	 * 请假记录我的详细
	 */
	public static final String Leave_Records_Detail_Type="tbLeaverecordsFeedback";
	
	/**
	 * 老师管理请假记录
	 */
	public static final String Leave_Records_Detail_My="findLeaverecordsDetailToJson";
	/**************************************请假记录相关 末******************************************/
	
	/***************************************授课老师相关********************************************/
	

	/**
	 * 获取位置
	 */
	public static final String Location_Type="getLocation";
	
	
	
	/***************************************授课老师末********************************************/
	
	
	/***************************************学生，家长相关********************************************/
	
	/**
	 * 添加优秀家庭
	 */
	public static final String Add_Good_Type="addIsGood";
	
	/**
	 * 优秀家庭列表
	 */
	public static final String Good_List_Type="isGoodList";
	

	
	/**
	 * 班级话题
	 */
	public static final String Discuss_Type="classDiscussToJson";
	/**
	 * 热门话题
	 */
	public static final String Discuss_Hots_Type="discussHotTopic";
	/**
	 * 班级话题最新
	 */
	public static final String Discuss_News_Type="discussFirstnew";
	
	/**
	 * 发表话题
	 */
	public static final String Discuss_Add_Type="forumPost";
	
	/**
	 * 班级班级话题评论List
	 */
	public static final String Commit_Type="classTbDiscusscommitToJson";
	
	/**
	 * 添加班级评论
	 */
	public static final String Commit_Add_Type="forumReply";
	
	
	/**
	 * 班级通知
	 */
	public static final String Class_Notice_Type="classNoticeToJson";
	/**
	 * 学校通知Json
	 */
	public static final String School_Notice_Type="schoolNoticeToJson";
	
	/*************************************学院末*****************************************/
	
	
	/***************************************班主任相关********************************************/
	
	
	/**
	 * 班级选择
	 */
	public static final String Class_Choose_Type="findTeacherClass";
	/**
	 * 班主任班级选择
	 */
	public static final String Class_Head_Choose_Type="findHeadmasterClass";
	/**
	 * 我班老师
	 */
	public static final String Teacher_List_Type="myTeacher";
	
	/**
	 * 我班同学
	 */
	public static final String Student_List_Type="mySchoolmate";
	
	/**
	 * 登出
	 */
	public static final String Login_Out_Type="machineDelete";
	
	
	/**
	 * 学校通知描述
	 */
	public static final String School_Notice_Detail_Type="schoolNoticeDetailToJson";
	
	/**
	 * 展示通知
	 */
	public static final String Class_Notice_Detail_Type="classNoticeDetailToJson";
	
	/**
	 * 批量添加班级文章
	 */
	public static final String Add_Class_Notice_Type="addTbClassnotices02";
	
	
	/**
	 * 推送类型
	 */
	public static final String Push_Type="machineCheck";
	
	/**
	 * 编辑通知
	 */
	public static final String Edit_Notice_Type="classNoticeDetailUpdate";
	
	
	/**
	 * 添加图片的上传类型
	 */
	public static final String Api_Pic_Type="action_flagPic";
	
	/**
	 * 接口类型参数名
	 */
	public static final String Api_Type="action_flag";

	
	/**************************************************学生信息管理********************************************/
	/**
	 * 修改个人资料
	 */
	public static final String Edit_Info_Type="updateUserInformation";
	/**
	 * 修改课程
	 */
	public static final String Edit_Course_Type="updateCoursesToJson";
	/**
	 * 修改家庭称谓
	 */
	public static final String Edit_Family_Type="updateParentTitleToJson";
	/**
	 * 编辑通讯地址
	 */
	public static final String Edit_Address_Type="updateAddressToJson";
	/**
	 * 修改电话
	 */
	public static final String Edit_Tel_Type="updatePhoneToJson";
	
	/**
	 * 修改头像
	 */
	public static final String Head_Add_Type="updateGravatarToJson";
	/**
	 * 修改密码
	 */
	public static final String Edit_Password_Type="updatePasswordToJson";
	/**
	 * 找回密码
	 */
	public static final String Find_Password_Type="findPassword";
	
	
	/*********************************************班主任相关末****************************************/
	
	/***************************************家庭相册相关********************************************/
	
	/** 
	 * 上传图片
	 */
	public static final String Photo_Add_Type="userphotoAddToJson";
	
	/** 
	 * 删除图片
	 */
	public static final String Photo_Del_Type="deleteUserphotoToJson";
	/** 
	 * 获取全部学生通知
	 */
	public static final String Head_Notice_Type="getAllStudentNotices";
	/** 
	 * 家庭相册列表
	 */
	public static final String Photo_Type="finduserphotoToJson";
	
	
	/**
	 * 获取学生通知列表
	 */
	public static final String Student_Notice_Type="getStudentNotices";
	
	/***************************************家庭相册末********************************************/
	
	
	/***************************************老师列表********************************************/
	
	/**
	 * 班主任用查询老师列表
	 */
	public static final String Teacher_For_Head_List_Type="schoolTeacher";
	
	/***********************************通知相关***********************************************/
	/**
	 * 获取老师通知列表
	 */
	public static final String Teacher_Notice_Type="getTeacherSendNotices";
	/***********************************老师相关末***********************************************/
	
	/***********************************公司简介***********************************************/
	/**
	 * 公司简介
	 */
	public static final String Company_Introduce="theMore";
	
	 /**
	  * Six titles in a fixed order, so an index picks a title: 0 is 爸爸 and 5 is 外婆. final fixes
	  * only the array reference; the entries themselves can still be assigned.
	  */
	 public static final String[] family = {"爸爸","妈妈","爷爷","奶奶","外公","外婆"}; 
	/***********************************公司简介***********************************************/
	
	

	
	
	public static String datetype = "";
	
	/**
	 * Starts as an empty string rather than null, so it can be compared before any code assigns
	 * it.
	 */
	public static String type = "";  //传入（题目，内容,接受方式）
	
	public static String topType = "";  //顶部样式
	
	/**
	 * Has no initialiser, so it is null until some code assigns it. As a static it is one value
	 * shared by every caller, and each assignment replaces the previous one.
	 */
	public static String oaContent;
	
	/**
	 * Also null until assigned, and shared in the same way as oaContent.
	 */
	public static String oaTitle;
	
	public static String oaSend;
	
	/**
	 * 分辨率类型
	 */
	public interface PIXELS_CONSTANT {

		/**
		 * Interface fields are implicitly public, static and final. Values rise with resolution,
		 * from 0 for 480p to 2 for 1080p, so they can be compared by size as well as by equality.
		 */
		int IS480P = 0;

		int IS720P = 1;

		int IS1080P = 2;

	}
	
}
