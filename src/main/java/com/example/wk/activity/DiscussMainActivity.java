/*
 * Runs a class discussion screen as one activity with six panels, where each show method makes one
 * panel VISIBLE and the other five GONE. The panels drive navigation through the
 * ViewChangeListener callbacks here. They ask for refreshes or resets by posting integer codes
 * through sendHandlerMessage, and the handler runs each code on the main thread by calling
 * request, clear or updateView on the matching panel. onBackPressed steps back through the panels
 * based on which one is showing and on the shared Constant.topType and Constant.type values. It
 * leaves the activity only when none of the five secondary panels is visible.
 */
package com.example.wk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.example.wk.logic.ViewChangeListener;
import com.example.wk.util.Constant;
import com.example.wk.view.CommitView;
import com.example.wk.view.DiscussAddView;
import com.example.wk.view.DiscussView;
import com.example.wk.view.MyPhotoView;
import com.example.wk.view.StudentInfoView;
import com.example.wk.view.TeacherInfoView;

public class DiscussMainActivity extends BaseActivity implements
		ViewChangeListener {

	/**
	 * Static so the panels can post through sendHandlerMessage without holding this activity. It
	 * points at the handler made by the latest onCreate until that activity is destroyed.
	 */
	private static Handler handler;
	/**
	 * The handler this instance created, kept so onDestroy can empty its own queue and clear the
	 * static field only while that field still points here, since a newer instance may already
	 * have replaced it.
	 */
	private Handler ownHandler;

	/**
	 * All six panels come from the discussmain layout and receive this activity as their listener
	 * in onCreate.
	 */
	private DiscussView discussView;
	private DiscussAddView discussAddView;
	private CommitView commitView;
	private StudentInfoView studentInfoView;
	private MyPhotoView myPhotoView;
	private TeacherInfoView teacherInfoView;

	/**
	 * A picked bitmap goes to the add panel if it is visible, otherwise to the comment panel if
	 * that one is visible, and is dropped when neither is showing.
	 */
	public void getSelBitmap(Bitmap bitmap) {
		if (discussAddView.getVisibility() == View.VISIBLE) {
			discussAddView.setBitMap1(bitmap);
		} else if (commitView.getVisibility() == View.VISIBLE) {
			commitView.setBitMap1(bitmap);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discussmain);
		// The handler can be built before the panel fields are set because handleMessage reads
		// them only when a message is processed, and that happens on the main looper after
		// onCreate returns.
		initHandler();
		discussView = (DiscussView) findViewById(R.id.discuss);
		discussAddView = (DiscussAddView) findViewById(R.id.discussadd);
		commitView = (CommitView) findViewById(R.id.commit);
		studentInfoView = (StudentInfoView) findViewById(R.id.studentinfo);
		myPhotoView = (MyPhotoView) findViewById(R.id.myphoto);
		teacherInfoView = (TeacherInfoView) findViewById(R.id.teacherinfo);

		// After this, each panel's navigation calls land in the show and back methods below.
		discussView.setViewChangeListener(this);
		discussAddView.setViewChangeListener(this);
		commitView.setViewChangeListener(this);
		studentInfoView.setViewChangeListener(this);
		myPhotoView.setViewChangeListener(this);
		teacherInfoView.setViewChangeListener(this);
	}

	private void initHandler() {
		// Created on the main thread with no explicit looper, so every message runs on the main
		// thread, whatever thread posted it. Codes not listed in the switch are ignored.
		handler = ownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 280:
					discussView.updateView();
					break;
				case 273:
					discussView.request(true);
					break;
				case 275:
					discussAddView.clear();
					break;
				case 272:
					commitView.request();
					break;
				case 274:
					commitView.clear();
					break;
				case 276:
					studentInfoView.request();
					break;
				case 277:
					myPhotoView.request();
					break;
				case 278:
					myPhotoView.clear();
					break;
				case 279:
					teacherInfoView.request();
					break;
				}
			}
		};
	}

	/**
	 * Does nothing while no live instance has run onCreate, so such messages are lost, not
	 * queued.
	 */
	public static void sendHandlerMessage(final int what, final Object object) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what, object);
			handler.sendMessage(msg);
		}
	}

	public void doBack() {
		this.finish();
	}

	/**
	 * Lets the discussion panel run its own back step, closes this screen, then opens
	 * ClassHeadChooseActivity with a "type" extra.
	 */
	public void doBackAndMain() {
		discussView.doBack();
		finish();
		Intent intent = new Intent();
		intent.putExtra("type", "班级论坛");
		intent.setClass(this, ClassHeadChooseActivity.class);
		startActivity(intent);
	}

	public void showNotice() {

	}

	public void showDiscuss() {
		discussView.setVisibility(View.VISIBLE);
		discussAddView.setVisibility(View.GONE);
		commitView.setVisibility(View.GONE);
		studentInfoView.setVisibility(View.GONE);
		myPhotoView.setVisibility(View.GONE);
		teacherInfoView.setVisibility(View.GONE);
	}

	public void showDiscussAdd() {
		discussView.setVisibility(View.GONE);
		discussAddView.setVisibility(View.VISIBLE);
		commitView.setVisibility(View.GONE);
		studentInfoView.setVisibility(View.GONE);
		myPhotoView.setVisibility(View.GONE);
		teacherInfoView.setVisibility(View.GONE);
	}

	public void showCommit() {
		discussView.setVisibility(View.GONE);
		discussAddView.setVisibility(View.GONE);
		commitView.setVisibility(View.VISIBLE);
		studentInfoView.setVisibility(View.GONE);
		myPhotoView.setVisibility(View.GONE);
		teacherInfoView.setVisibility(View.GONE);
	}

	public void showStudentInfo() {
		discussView.setVisibility(View.GONE);
		discussAddView.setVisibility(View.GONE);
		commitView.setVisibility(View.GONE);
		studentInfoView.setVisibility(View.VISIBLE);
		myPhotoView.setVisibility(View.GONE);
		teacherInfoView.setVisibility(View.GONE);
	}

	public void showMyPhoto() {
		discussView.setVisibility(View.GONE);
		discussAddView.setVisibility(View.GONE);
		commitView.setVisibility(View.GONE);
		studentInfoView.setVisibility(View.GONE);
		myPhotoView.setVisibility(View.VISIBLE);
		teacherInfoView.setVisibility(View.GONE);
	}

	public void showTeacherInfo() {
		discussView.setVisibility(View.GONE);
		discussAddView.setVisibility(View.GONE);
		commitView.setVisibility(View.GONE);
		studentInfoView.setVisibility(View.GONE);
		myPhotoView.setVisibility(View.GONE);
		teacherInfoView.setVisibility(View.VISIBLE);
	}

	public void showNoticeDetail() {
	}

	@Override
	public void showTongji() {
	}

	// 重载后退键，改变界面跳转
	@Override
	public void onBackPressed() {
		// The checks run in this order: comment panel, add panel, student info, teacher info,
		// photo panel. If commitView.doBack returns false, the comment panel stays where it is.
		if (commitView.getVisibility() == View.VISIBLE) {
			if (commitView.doBack()) {
				this.showDiscuss();
				// 清空控件
				sendHandlerMessage(274, null);
				// The clear (274) is posted before the list refresh (280), and both run after this
				// method returns, in that order.
				sendHandlerMessage(280, null);
			}
		} else if (discussAddView.getVisibility() == View.VISIBLE) {
			this.showDiscuss();
			// 清空控件
			sendHandlerMessage(275, null);
		} else if (studentInfoView.getVisibility() == View.VISIBLE) {
			// A topType of "discuss" returns to the discussion list. Any other value returns to
			// the comment panel.
			if (Constant.topType.equals("discuss")) {
				this.showDiscuss();
			} else {
				this.showCommit();
			}
		} else if (teacherInfoView.getVisibility() == View.VISIBLE) {
			if (Constant.topType.equals("discuss")) {
				this.showDiscuss();
			} else {
				this.showCommit();
			}
		} else if (myPhotoView.getVisibility() == View.VISIBLE) {
			if (myPhotoView.doBack()) {
				// Types "6" and "8" return to student info, and "7" and "9" return to teacher
				// info. For any other type the photo panel stays visible and no clear is posted,
				// even though doBack returned true.
				if (Constant.type.equals("6") || Constant.type.equals("8")) {
					this.showStudentInfo();
					// 清空控件
					sendHandlerMessage(278, null);
				} else if (Constant.type.equals("7") || Constant.type.equals("9")) {
					this.showTeacherInfo();
					// 清空控件
					sendHandlerMessage(278, null);
				}
			}
		} else {
			// Reached when none of the five secondary panels is visible.
			this.finish();
			discussView.doBack();
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending messages so none of them run against this destroyed instance's panels.
		ownHandler.removeCallbacksAndMessages(null);
		if (handler == ownHandler) {
			handler = null;
		}
		// Only asks the VM to collect garbage; it does not force a collection.
		System.gc();
	}
}
