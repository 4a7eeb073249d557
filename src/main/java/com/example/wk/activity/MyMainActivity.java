/*
 * Hosts eleven panels in one layout and moves the user between them through the
 * MyViewChangeListener callbacks each panel is given in onCreate. Each show method makes one panel
 * visible and hides the other ten. Panels and other classes trigger work through the static
 * sendHandlerMessage, which queues an integer code on the current instance's handler;
 * handleMessage maps each code to a call on one panel or to starting another activity. The back
 * key walks back through the panels by checking which one is visible. The static handler is shared
 * by all instances and is cleared in onDestroy only by the instance that set it.
 */
package com.example.wk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.example.wk.application.AppApplication;
import com.example.wk.logic.MyViewChangeListener;
import com.example.wk.util.Constant;
import com.example.wk.view.EditAddressView;
import com.example.wk.view.EditBirthdayView;
import com.example.wk.view.EditFamilyView;
import com.example.wk.view.EditPasswordView;
import com.example.wk.view.EditSexView;
import com.example.wk.view.EditTelView;
import com.example.wk.view.MyPhotoView;
import com.example.wk.view.MyView;
import com.example.wk.view.StudentInfoView;
import com.example.wk.view.TeacherInfoView;
import com.example.wk.view.TopListView;

/**
 * 登录后我的主界面
 */
public class MyMainActivity extends BaseActivity implements MyViewChangeListener {

	/**
	 * Static so sendHandlerMessage can reach it without an activity reference; it holds the
	 * handler of the most recently created instance and is null before the first onCreate and
	 * after that instance's onDestroy.
	 */
	private static Handler handler;

	/** The handler this instance created, so onDestroy can clear only its own messages. */
	private Handler ownHandler;

	/**
	 * Panels are found in onCreate from the mymain layout and stay null until then, so no show
	 * method, onBackPressed or getSelBitmap may run earlier.
	 */
	private MyView myView;
	private EditAddressView editAddressView;
	private EditFamilyView editFamilyView;
	private EditTelView editTelView;
	private EditPasswordView editPasswordView;
	private MyPhotoView myPhotoView;
	private EditSexView editSexView;
	private EditBirthdayView editBirthdayView;
	
	private TopListView topListView;
	private StudentInfoView studentInfoView;
	private TeacherInfoView teacherInfoView;

	// 返回图片
	@Override
	public void getSelBitmap(Bitmap bitmap) {
		// The target panel is chosen by visibility. On the main panel the upload goes ahead only
		// if the application object already holds a bitmap; the check is on that stored bitmap,
		// not on the argument. On the photo panel the upload always goes ahead, and on any other
		// panel the bitmap is dropped.
		if (myView.getVisibility() == View.VISIBLE) { // 修改头像
			if (AppApplication.getIns().getBitmap() != null) {
				myView.uploadPhoto(bitmap);
			}
		} else if (myPhotoView.getVisibility() == View.VISIBLE) {
			myPhotoView.uploadPhoto(bitmap);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymain);
		// This must run before the restored-state branch below, which posts to the static handler;
		// the handler touches the panel fields only later, after they are assigned.
		initHandler();
		myView = (MyView) findViewById(R.id.my);
		editAddressView = (EditAddressView) findViewById(R.id.editaddress);
		editFamilyView = (EditFamilyView) findViewById(R.id.editfamily);
		editTelView = (EditTelView) findViewById(R.id.edittel);
		editPasswordView = (EditPasswordView) findViewById(R.id.editpassword);
		myPhotoView = (MyPhotoView) findViewById(R.id.myphoto);
		editSexView = (EditSexView) findViewById(R.id.editsex);
		editBirthdayView = (EditBirthdayView) findViewById(R.id.editbirthday);
		
		 topListView= (TopListView) findViewById(R.id.toplist);
		 studentInfoView= (StudentInfoView) findViewById(R.id.studentinfo);
		 teacherInfoView=(TeacherInfoView) findViewById(R.id.teacherinfo);

		// Every panel reports navigation to this activity, which owns all visibility switching.
		myView.setMyViewChangeListener(this);
		editAddressView.setMyViewChangeListener(this);
		editFamilyView.setMyViewChangeListener(this);
		editTelView.setMyViewChangeListener(this);
		editPasswordView.setMyViewChangeListener(this);
		myPhotoView.setMyViewChangeListener(this);
		editSexView.setMyViewChangeListener(this);
		editBirthdayView.setMyViewChangeListener(this);
		topListView.setMyViewChangeListener(this);
		studentInfoView.setMyViewChangeListener(this);
		teacherInfoView.setMyViewChangeListener(this);
		
		// onSaveInstanceState always stores "low", so any recreation from a saved bundle takes
		// this branch. The main panel then requests with false after 5000 ms, while a fresh start
		// with a null bundle requests with true at once.
		if (savedInstanceState != null
				&& "low".equals(savedInstanceState.get("status"))) {
			System.out.println("oncreate() low");
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					myView.request(false);
				}
			}, 5000);
		} else {
			System.out.println("oncreate() ok");
			myView.request(true);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		System.out.println("onSaveInstanceState() low");
		outState.putString("status", "low");
		super.onSaveInstanceState(outState);
	 }

	private void initHandler() {
		// Both fields get the same handler in one step. It is created with no Looper argument, so
		// it binds to the thread running onCreate, and handleMessage runs on the UI thread where
		// it may touch the panels.
		handler = ownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Each code hands msg.obj unchanged to one panel method. Codes that open an edit
				// panel are paired with codes that pass an object to the main panel's matching
				// method. Any unlisted code falls to default and is ignored.
				switch (msg.what) {

				case 274: // 1.编辑通讯地址
					editAddressView.request(msg.obj);
					break;
				case 275: // 2.返回前一页
					myView.requestAddress(msg.obj);
					break;
				case 276: // 3.编辑成员
					editFamilyView.request(msg.obj);
					break;
				case 277: // 4.返回前一页
					myView.requestFamily(msg.obj);
					break;
				case 272: // 5.编辑电话
					editTelView.request(msg.obj);
					break;
				case 273: // 6.返回前一页
					myView.requestTel(msg.obj);
					break;
				case 278: // 7.编辑密码
					editPasswordView.request();
					break;
				case 281: // 9.编辑头像
					myPhotoView.request();
					break;
				case 288: // 10.清除图片
					myPhotoView.clear();
					break;
				case 289: // 名人编辑性别
					editSexView.request(msg.obj);
					break;
				case 290: // 名人编辑生日
					editBirthdayView.request(msg.obj);
					break;
				case 293: // 名人编辑性别后后返回前一页；
					myView.requestSex(msg.obj);
					break;
				case 294: // 名人编辑生日
					myView.requestBirthday(msg.obj);
					break;
				case 292: // 点击排名跳转到名人排名

					topListView.request();

					break;
				case 296: //点击学生信息跳转到学生
					
					studentInfoView.request();
					break;
					
				case 297: //点击教师信息跳转到教师
					
					teacherInfoView.request();
					break;
					
				case Constant.USER_STATUS.STUDENT_VIEW_TO_CHENG_ZHANG_DANG_AN:
				{
				  // Starts the other screen with no extras; this activity is not finished and
				  // stays beneath it.
				  Intent intent= new Intent(MyMainActivity.this, ChengZhangDangAnActivity.class);
				  
				  startActivity(intent);
				  break;
				}
				default:
					break;
				}
			}
		};
	}

	/**
	 * Does nothing while no live instance holds the handler. The message is queued and handled
	 * later on the handler's thread, not inside this call.
	 */
	public static void sendHandlerMessage(int action, Object param) {
		// obtainMessage fills a pooled Message with action as what and param as obj.
		if (handler != null) {
			Message msg = handler.obtainMessage(action, param);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void doBack() { // 结束我的主界面
		finish();
	}

	@Override
	public void showMy() { // 我的主界面

		// Every show method follows this same pattern with a different panel left VISIBLE.
		// onBackPressed and getSelBitmap read visibility to know where the user is. A panel added
		// to the layout must therefore be hidden in every show method.
		myView.setVisibility(View.VISIBLE);
		editAddressView.setVisibility(View.GONE);
		editFamilyView.setVisibility(View.GONE);
		editTelView.setVisibility(View.GONE);
		editPasswordView.setVisibility(View.GONE);
		myPhotoView.setVisibility(View.GONE);
		editSexView.setVisibility(View.GONE);
		editBirthdayView.setVisibility(View.GONE);
		topListView.setVisibility(View.GONE);
		studentInfoView.setVisibility(View.GONE);
		teacherInfoView.setVisibility(View.GONE);

	}

	@Override
	public void showEditAddress() { // 编辑地址界面

		myView.setVisibility(View.GONE);
		editAddressView.setVisibility(View.VISIBLE);
		editFamilyView.setVisibility(View.GONE);
		editTelView.setVisibility(View.GONE);
		editPasswordView.setVisibility(View.GONE);
		myPhotoView.setVisibility(View.GONE);
		editSexView.setVisibility(View.GONE);
		editBirthdayView.setVisibility(View.GONE);
		topListView.setVisibility(View.GONE);
		studentInfoView.setVisibility(View.GONE);
		teacherInfoView.setVisibility(View.GONE);

	}

	@Override
	public void showEditFamily() { // 编辑亲友界面

		myView.setVisibility(View.GONE);
		editAddressView.setVisibility(View.GONE);
		editFamilyView.setVisibility(View.VISIBLE);
		editTelView.setVisibility(View.GONE);
		editPasswordView.setVisibility(View.GONE);
		myPhotoView.setVisibility(View.GONE);
		editSexView.setVisibility(View.GONE);
		editBirthdayView.setVisibility(View.GONE);
		topListView.setVisibility(View.GONE);
		studentInfoView.setVisibility(View.GONE);
		teacherInfoView.setVisibility(View.GONE);
	}

	@Override
	public void showEditTel() { // 编辑电话界面

		myView.setVisibility(View.GONE);
		editAddressView.setVisibility(View.GONE);
		editFamilyView.setVisibility(View.GONE);
		editTelView.setVisibility(View.VISIBLE);
		editPasswordView.setVisibility(View.GONE);
		myPhotoView.setVisibility(View.GONE);
		editSexView.setVisibility(View.GONE);
		editBirthdayView.setVisibility(View.GONE);
		topListView.setVisibility(View.GONE);
		studentInfoView.setVisibility(View.GONE);
		teacherInfoView.setVisibility(View.GONE);
	}

	@Override
	public void showEditPassword() { // 编辑密码界面

		myView.setVisibility(View.GONE);
		editAddressView.setVisibility(View.GONE);
		editFamilyView.setVisibility(View.GONE);
		editTelView.setVisibility(View.GONE);
		editPasswordView.setVisibility(View.VISIBLE);
		myPhotoView.setVisibility(View.GONE);
		editSexView.setVisibility(View.GONE);
		editBirthdayView.setVisibility(View.GONE);
		topListView.setVisibility(View.GONE);
		studentInfoView.setVisibility(View.GONE);
		teacherInfoView.setVisibility(View.GONE);
		
	}

	@Override
	public void showMyPhoto() { // 选择头像界面

		myView.setVisibility(View.GONE);
		editAddressView.setVisibility(View.GONE);
		editFamilyView.setVisibility(View.GONE);
		editTelView.setVisibility(View.GONE);
		editPasswordView.setVisibility(View.GONE);
		myPhotoView.setVisibility(View.VISIBLE);
		editSexView.setVisibility(View.GONE);
		editBirthdayView.setVisibility(View.GONE);
		topListView.setVisibility(View.GONE);
		studentInfoView.setVisibility(View.GONE);
		teacherInfoView.setVisibility(View.GONE);
	}

	@Override
	public void showEditSex() {
		myView.setVisibility(View.GONE);
		editAddressView.setVisibility(View.GONE);
		editFamilyView.setVisibility(View.GONE);
		editTelView.setVisibility(View.GONE);
		editPasswordView.setVisibility(View.GONE);
		myPhotoView.setVisibility(View.GONE);
		editSexView.setVisibility(View.VISIBLE);
		editBirthdayView.setVisibility(View.GONE);
		topListView.setVisibility(View.GONE);
		studentInfoView.setVisibility(View.GONE);
		teacherInfoView.setVisibility(View.GONE);
	}

	@Override
	public void showEditBirthday() {

		myView.setVisibility(View.GONE);
		editAddressView.setVisibility(View.GONE);
		editFamilyView.setVisibility(View.GONE);
		editTelView.setVisibility(View.GONE);
		editPasswordView.setVisibility(View.GONE);
		myPhotoView.setVisibility(View.GONE);
		editSexView.setVisibility(View.GONE);
		editBirthdayView.setVisibility(View.VISIBLE);
		topListView.setVisibility(View.GONE);
		studentInfoView.setVisibility(View.GONE);
		teacherInfoView.setVisibility(View.GONE);

	}
	
	
	@Override
	public void showTopList()
	{
		myView.setVisibility(View.GONE);
		editAddressView.setVisibility(View.GONE);
		editFamilyView.setVisibility(View.GONE);
		editTelView.setVisibility(View.GONE);
		editPasswordView.setVisibility(View.GONE);
		myPhotoView.setVisibility(View.GONE);
		editSexView.setVisibility(View.GONE);
		editBirthdayView.setVisibility(View.GONE);
		topListView.setVisibility(View.VISIBLE);
		studentInfoView.setVisibility(View.GONE);
		teacherInfoView.setVisibility(View.GONE);
	}
	
	
	@Override
	public void showStudentInfo()
	{
		
		myView.setVisibility(View.GONE);
		editAddressView.setVisibility(View.GONE);
		editFamilyView.setVisibility(View.GONE);
		editTelView.setVisibility(View.GONE);
		editPasswordView.setVisibility(View.GONE);
		myPhotoView.setVisibility(View.GONE);
		editSexView.setVisibility(View.GONE);
		editBirthdayView.setVisibility(View.GONE);
		topListView.setVisibility(View.GONE);
		studentInfoView.setVisibility(View.VISIBLE);
		teacherInfoView.setVisibility(View.GONE);
		
	}
	
	@Override
	public void showTeacherInfo()
	{
		myView.setVisibility(View.GONE);
		editAddressView.setVisibility(View.GONE);
		editFamilyView.setVisibility(View.GONE);
		editTelView.setVisibility(View.GONE);
		editPasswordView.setVisibility(View.GONE);
		myPhotoView.setVisibility(View.GONE);
		editSexView.setVisibility(View.GONE);
		editBirthdayView.setVisibility(View.GONE);
		topListView.setVisibility(View.GONE);
		studentInfoView.setVisibility(View.GONE);
		teacherInfoView.setVisibility(View.VISIBLE);
		
	}

	@Override
	public void onBackPressed() { // 手机返回键
		// Panels are tested in a fixed order and the first visible one decides the action.
		if (myPhotoView.getVisibility() == View.VISIBLE) { // 头像界面
			// The photo panel is left only when its own doBack returns true; otherwise the press
			// is consumed with no change.
			if (myPhotoView.doBack()) { // 执行返回返回前一页
				// The type value picks the return panel: "4" goes to student info, "5" to teacher
				// info, and anything else to the main panel. The 288 clear request is queued
				// rather than run inline, so the photo panel is cleared after this switch.
				if (Constant.type.equals("4")) { //名人返回到学生
					
					showStudentInfo();
					sendHandlerMessage(288, null);
					
				} else if (Constant.type.equals("5")) { // 教师用户点击返回之后跳转到教师界面
					
					showTeacherInfo();
					
					sendHandlerMessage(288, null);
				}

				else { // 其他
					showMy();
					sendHandlerMessage(288, null);
				}

			}
		} else if (editAddressView.getVisibility() == View.VISIBLE) {
			showMy();
		} else if (editFamilyView.getVisibility() == View.VISIBLE) {
			showMy();
		} else if (editTelView.getVisibility() == View.VISIBLE) {
			showMy();
		} else if (editPasswordView.getVisibility() == View.VISIBLE) {
			showMy();
		} else if (editSexView.getVisibility() == View.VISIBLE) {
			showMy();
		} else if (editBirthdayView.getVisibility() == View.VISIBLE) {
			showMy();
		}
		else if (topListView.getVisibility()==View.VISIBLE)
		{
			showMy();
		}
      else if (studentInfoView.getVisibility()==View.VISIBLE)
		{
			// The student and teacher info panels are reached from the top list, so back returns
			// there rather than to the main panel.
			showTopList();           //名人学生模式返回
		}
      else if (teacherInfoView.getVisibility()==View.VISIBLE)
      {
    	  showTopList();   //名人教师模式返回
      }
		else {
			// The key leaves the activity only when the main panel, or no listed panel, is
			// visible.
			super.onBackPressed();
		}
	}

	@Override
	public void FinishMain() {
		// Closes a different activity through its static ins field; this one stays open.
		MainActivity.ins.finish();
	}
	
	@Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Drops pending messages, including the delayed request posted in onCreate, so none of
        // them reach the panels of a destroyed activity.
        ownHandler.removeCallbacksAndMessages(null);
        // If a newer instance has already replaced the static handler, the field is left pointing
        // there so that instance keeps receiving messages.
        if (handler == ownHandler) {
            handler = null;
        }
        System.gc();
    }

}
