/*
 * Runs the teacher screen built on TeacherForHeadListView, with TeacherInfoView and MyPhotoView,
 * showing one of the three panels at a time as the panels request through InfoViewChangeListener.
 * Outside code posts codes through the static sendHandlerMessage to the handler of the newest
 * instance. That handler maps codes 272 to 275 to request or clear calls on the detail and photo
 * panels and ignores every other code. Back presses move from photo to detail to list before
 * leaving the activity, and onDestroy drops pending messages and releases the static handler.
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
import com.example.wk.view.TeacherForHeadListView;
import com.example.wk.view.TeacherInfoView;

/**
 * 园长信息维护，由于园长和老师的信息维护界面是一样的，所以只是设置园长专门的TeacherForHeadListView，其他老师维护的界面均一样
 * 
 */
public class TeacherForHeadMainActivity extends BaseActivity implements
		InfoViewChangeListener {
	/**
	 * Static, so views can post without holding this activity, and it always refers to the handler
	 * of the latest onCreate.
	 */
	private static Handler handler;
	/**
	 * The handler this instance created, compared in onDestroy to decide whether to null the
	 * static field.
	 */
	private Handler ownHandler;

	private TeacherForHeadListView teacherForHeadListView;
	private MyPhotoView myPhotoView;
	private TeacherInfoView teacherInfoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.teacherforheadmain);
		initHandler();
		teacherForHeadListView = (TeacherForHeadListView) findViewById(R.id.teacherforheadlist);
		teacherInfoView = (TeacherInfoView) findViewById(R.id.teacherinfo);
		myPhotoView = (MyPhotoView) findViewById(R.id.myphoto);
		teacherForHeadListView.setInfoViewChangeListener(this);
		teacherInfoView.setInfoViewChangeListener(this);
		myPhotoView.setInfoViewChangeListener(this);
	}

	private void initHandler() {
		handler = ownHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// This screen handles no 8011 case, so that code, like any other unlisted one,
				// falls to default and is ignored.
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
		teacherForHeadListView.setVisibility(View.VISIBLE);
		teacherInfoView.setVisibility(View.GONE);
		myPhotoView.setVisibility(View.GONE);
	}

	// 显示详细信息
	@Override
	public void showInfo() {
		teacherForHeadListView.setVisibility(View.GONE);
		teacherInfoView.setVisibility(View.VISIBLE);
		myPhotoView.setVisibility(View.GONE);
	}

	// 显示照片
	@Override
	public void showPhoto() {
		teacherForHeadListView.setVisibility(View.GONE);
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
			// Leave the photo panel only when its doBack returns true, then show detail and queue
			// the photo clear.
			if (myPhotoView.doBack()) {
				showInfo();
				// Posting the clear defers it until after this back press has finished switching
				// panels.
				sendHandlerMessage(274,null);
			}
		} else if (teacherInfoView.getVisibility() == View.VISIBLE) {
			showList();
			// Queues the detail clear for after the list becomes visible.
			sendHandlerMessage(275,null);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this handler's queued messages so none run against the panels after destruction.
		ownHandler.removeCallbacksAndMessages(null);
		// A newer instance may already own the static field, and in that case it is left in place.
		if (handler == ownHandler) {
			handler = null;
		}
		System.gc();
	}

}
