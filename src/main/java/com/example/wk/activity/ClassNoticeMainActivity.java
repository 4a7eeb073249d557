/*
 * Hosts three stacked views (the notice list, one notice's detail and its Tongji statistics) and
 * keeps exactly one of them visible through the ViewChangeListener callbacks they call back into.
 * Other code drives the views by posting message codes through the static sendHandlerMessage. Each
 * code makes the handler run a reload, request or clear on one view. Back navigation steps from
 * Tongji to detail and from detail to the list, and only finishes the activity from the list.
 */
package com.example.wk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.example.wk.logic.MainLogic;
import com.example.wk.logic.ViewChangeListener;
import com.example.wk.view.ClassNoticeDetailView;
import com.example.wk.view.ClassNoticeTongjiView;
import com.example.wk.view.ClassNoticeView;

/**
 * 班级公告的主Activity
 * 显示列表，详情，统计
 */
public class ClassNoticeMainActivity extends BaseActivity
		implements ViewChangeListener {

	/**
	 * Points at the most recently created instance. onDestroy clears it only while it still refers
	 * to itself, so a newer instance's reference is kept.
	 */
	public static ClassNoticeMainActivity ins;

	private ClassNoticeView classNoticeView;
	private ClassNoticeDetailView classNoticeDetailView;
	private ClassNoticeTongjiView classNoticeTongjiView;
	
	private static Handler handler;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classnoticemain);
		ins = this;
		
		// The handler is created before the view fields are assigned. Its messages are handled on
		// the main looper after onCreate returns, and by then the fields below are set.
		initHandler();
		
		classNoticeView = (ClassNoticeView) findViewById(R.id.classnotice);
		classNoticeDetailView = (ClassNoticeDetailView) findViewById(R.id.classnoticedetail);
		classNoticeTongjiView = (ClassNoticeTongjiView) findViewById(R.id.classnoticetongji);
		
		classNoticeView.setViewChangeListener(this);
		classNoticeDetailView.setViewChangeListener(this);
		classNoticeTongjiView.setViewChangeListener(this);
	}
	
	
	private void initHandler(){
		// A Handler built without a Looper binds to the creating thread's looper, here the main
		// thread, so handleMessage may touch the views.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 274://重新加载公告列表
					classNoticeView.reqChange();
					break;
					
				case 272://打开公告详情
					classNoticeDetailView.request();
					break;
					
				case 273://清除详情数据
					classNoticeDetailView.clear();
					break;
					
				case 277://添加班级公告以后回调
					classNoticeView.request(true);
					break;
					
					
				case 276://打开公告统计
					classNoticeTongjiView.request();
					break;
					
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * 发送消息
	 * @param what
	 * @param object
	 */
	public static void sendHandlerMessage(int what,Object object){
		// Messages sent before onCreate or after onDestroy have no handler and are silently
		// dropped.
		if(handler != null){
			Message msg = handler.obtainMessage(what,object);
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void doBack() {
		finish();
	}

	@Override
	public void showNotice() {
		classNoticeView.setVisibility(View.VISIBLE);
		classNoticeDetailView.setVisibility(View.GONE);
		classNoticeTongjiView.setVisibility(View.GONE);
	}

	@Override
	public void showNoticeDetail() {
		classNoticeView.setVisibility(View.GONE);
		classNoticeDetailView.setVisibility(View.VISIBLE);
		classNoticeTongjiView.setVisibility(View.GONE);
	}

	@Override
	public void showTongji() {
		classNoticeView.setVisibility(View.GONE);
		classNoticeDetailView.setVisibility(View.GONE);
		classNoticeTongjiView.setVisibility(View.VISIBLE);
		
	}

	/**
	 * These listener callbacks have no effect on this screen.
	 */
	@Override
	public void showDiscuss() {
	}

	@Override
	public void showDiscussAdd() {
	}

	@Override
	public void showCommit() {
	}


	@Override
	public void onBackPressed() {
		/**
		 * 获取当前显示页面
		 */
		if(classNoticeDetailView.getVisibility() == View.VISIBLE){
			showNotice();
			// The detail view is hidden at once, while clearing its data is queued as message 273
			// and runs on a later loop pass.
			sendHandlerMessage(273, null);
		}
		else if(classNoticeTongjiView.getVisibility() == View.VISIBLE){
			showNoticeDetail();
			// Tongji data held in MainLogic is cleared directly, not through the handler.
			MainLogic.getIns().getTongji().clear();
		}
		else{
			super.onBackPressed();
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// An older instance destroyed after a newer one was created must not null out the newer
		// one's handler and ins.
		if(ins == this){
			if(handler != null){
				handler.removeCallbacksAndMessages(null);
			}
			handler = null;
			ins = null;
		}
		System.gc();
	}

	@Override
	public void doBackAndMain() {
		
	}

	@Override
	public void showStudentInfo() {
		
	}

	@Override
	public void showMyPhoto() {
		
	}

	@Override
	public void showTeacherInfo() {
		
	}

	@Override
	public void getSelBitmap(Bitmap bitmap) {
		
	}
	
	
}
