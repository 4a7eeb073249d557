/*
 * Runs the teacher screen with TeacherListView, TeacherInfoView and MyPhotoView, showing exactly
 * one panel at a time as the panels ask through InfoViewChangeListener. A static handler field
 * lets other code post message codes to the newest instance through sendHandlerMessage. The
 * handler maps codes 272 to 275 to request or clear calls on the detail and photo panels.
 * onBackPressed walks back from photo to detail to list before finishing. onDestroy empties the
 * queue and releases the static reference only if it still points here.
 */
package com.example.wk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.example.wk.R;
import com.example.wk.logic.InfoViewChangeListener;
import com.example.wk.view.MyPhotoView;
import com.example.wk.view.TeacherInfoView;
import com.example.wk.view.TeacherListView;

public class TeacherMainActivity extends BaseActivity implements
		InfoViewChangeListener {
	/**
	 * Holds the handler of the latest created instance, and every static post goes to it.
	 */
	private static Handler handler;
	/**
	 * Same object as the static field right after initHandler; kept per instance so onDestroy
	 * clears only its own.
	 */
	private Handler ownHandler;

	private TeacherListView teacherListView;
	private TeacherInfoView teacherInfoView;
	private MyPhotoView myPhotoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.teachermain);
		initHandler();
		teacherListView = (TeacherListView) findViewById(R.id.teacherlist);
		teacherInfoView = (TeacherInfoView) findViewById(R.id.teacherinfo);
		myPhotoView = (MyPhotoView) findViewById(R.id.myphoto);
		teacherListView.setInfoViewChangeListener(this);
		teacherInfoView.setInfoViewChangeListener(this);
		myPhotoView.setInfoViewChangeListener(this);
	}

	private void initHandler() {
		// Created on the thread running onCreate, so handleMessage runs on the main thread where
		// the panels may be touched.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 272:
					teacherInfoView.request();
					break;
				case 273:
					myPhotoView.request();
					break;
				case 274:
					myPhotoView.clear();
					break;
				case 275:
					teacherInfoView.clear();
					break;
				default:
					break;
				}
			}
		};
		// Copied after the static assignment, so both fields name this instance's handler.
		ownHandler = handler;
	}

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
		teacherListView.setVisibility(View.VISIBLE);
		teacherInfoView.setVisibility(View.GONE);
		myPhotoView.setVisibility(View.GONE);
	}

	// 显示详细信息
	@Override
	public void showInfo() {
		teacherListView.setVisibility(View.GONE);
		teacherInfoView.setVisibility(View.VISIBLE);
		myPhotoView.setVisibility(View.GONE);
	}

	// 显示照片
	@Override
	public void showPhoto() {
		teacherListView.setVisibility(View.GONE);
		teacherInfoView.setVisibility(View.GONE);
		myPhotoView.setVisibility(View.VISIBLE);
	}

	// 通过选择的图片的到Bitmap
	@Override
	public void getSelBitmap(Bitmap bitmap) {

	}

	@Override
	public void onBackPressed() {
		if (myPhotoView.getVisibility() == View.VISIBLE) {
			// When doBack returns false the photo panel stays visible and the press goes no
			// further.
			if (myPhotoView.doBack()) {
				showInfo();
				// The photo clear is queued and runs once this back press has switched to the
				// detail panel.
				TeacherMainActivity.sendHandlerMessage(
						274, null);
			}
		} else if (teacherInfoView.getVisibility() == View.VISIBLE) {
			showList();
			TeacherMainActivity.sendHandlerMessage(
					275, null);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ownHandler != null) {
			// Pending messages are discarded so nothing reaches the panels once this activity is
			// gone.
			ownHandler.removeCallbacksAndMessages(null);
			// Leaves the static field alone if a newer instance has already set its own handler
			// there.
			if (handler == ownHandler) {
				handler = null;
			}
			ownHandler = null;
		}
		System.gc();
	}

}
