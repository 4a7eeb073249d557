/*
 * Runs a student screen with three panels (a list, a detail panel and a photo panel), one shown at
 * a time, and the panels switch among themselves by calling this activity through
 * InfoViewChangeListener. Other code reaches the live instance through the static
 * sendHandlerMessage, which queues a code on the main-thread handler. The handler turns each code
 * into a request or clear call on a panel, or into opening ChengZhangDangAnActivity. Back presses
 * step from photo to detail to list before leaving, and onDestroy detaches the handler.
 */
package com.example.wk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.example.wk.R;
import com.example.wk.logic.InfoViewChangeListener;
import com.example.wk.view.MyPhotoView;
import com.example.wk.view.StudentInfoView;
import com.example.wk.view.StudentListView;

public class StudentMainActivity extends BaseActivity implements
		InfoViewChangeListener {

	/**
	 * Shared by all instances: it points at the handler of the most recently created activity, and
	 * sendHandlerMessage posts to it.
	 */
	private static Handler handler;

	/**
	 * This instance's own handler, kept so onDestroy can tell whether the static field still
	 * belongs to it.
	 */
	private Handler ownHandler;

	private StudentListView studentListView;
	private StudentInfoView studentInfoView;
	private MyPhotoView myPhotoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.studentmain);
		// Messages are handled on this thread only after onCreate returns, so the panel fields set
		// below are ready before any handler case reads them.
		initHandler();
		studentListView = (StudentListView) findViewById(R.id.studentlist);
		studentInfoView = (StudentInfoView) findViewById(R.id.studentinfo);
		myPhotoView = (MyPhotoView) findViewById(R.id.myphoto);
		studentListView.setInfoViewChangeListener(this);
		studentInfoView.setInfoViewChangeListener(this);
		myPhotoView.setInfoViewChangeListener(this);
	}

	private void initHandler() {
		handler = ownHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 272:
					studentInfoView.request();
					break;
				case 273:
					myPhotoView.request();
					break;
				case 274:
					myPhotoView.clear();
					break;
				case 275:
					studentInfoView.clear();
					break;
				// msg.obj must be an Integer here or the cast throws; it becomes the "studentId"
				// extra of the started activity.
				case 8011:
					Intent intent = new Intent(StudentMainActivity.this,
							ChengZhangDangAnActivity.class);
					intent.putExtra("studentId", (Integer) msg.obj);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Does nothing while no live activity holds the handler. Otherwise the message is queued and
	 * handled on the main thread.
	 */
	public static void sendHandlerMessage(int what, Object object) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what, object);
			handler.sendMessage(msg);
		}
	}

	// 返回上一个界面
	@Override
	public void doBack() {
		this.finish();
	}

	// 显示列表信息，即将list和info和photo分开
	@Override
	public void showList() {
		studentListView.setVisibility(View.VISIBLE);
		studentInfoView.setVisibility(View.GONE);
		myPhotoView.setVisibility(View.GONE);
	}

	// 显示儿童详细信息
	@Override
	public void showInfo() {
		studentListView.setVisibility(View.GONE);
		studentInfoView.setVisibility(View.VISIBLE);
		myPhotoView.setVisibility(View.GONE);
	}

	// 显示照片
	@Override
	public void showPhoto() {
		studentListView.setVisibility(View.GONE);
		studentInfoView.setVisibility(View.GONE);
		myPhotoView.setVisibility(View.VISIBLE);
	}

	// 通过选择的图片的到Bitmap
	@Override
	public void getSelBitmap(Bitmap bitmap) {

	}

	@Override
	public void onBackPressed() {
		if (myPhotoView.getVisibility() == View.VISIBLE) {
			// The photo panel can refuse to go back by returning false, and then the press is
			// consumed with no panel change.
			if (myPhotoView.doBack()) {
				showInfo();
				// The clear is posted rather than called, so it runs on a later turn of the
				// message loop, after the panel switch.
				StudentMainActivity
						.sendHandlerMessage(274,
								null);
			}
		} else if (studentInfoView.getVisibility() == View.VISIBLE) {
			showList();
			StudentMainActivity.sendHandlerMessage(
					275, null);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ownHandler != null) {
			// Drops queued messages so none reach the panels of this destroyed activity.
			ownHandler.removeCallbacksAndMessages(null);
			// Clears the static field only when no newer instance has replaced it, so a newer live
			// instance keeps receiving messages.
			if (handler == ownHandler) {
				handler = null;
			}
		}
		System.gc();
	}

}
