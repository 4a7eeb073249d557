/*
 * Hosts a notice list view and a notice detail view in one screen, switching visibility between
 * them through the ViewChangeListener callbacks both views call. A static Handler lets other code
 * use sendHandlerMessage to post 272, which makes the detail view request its data, or 273, which
 * clears it. onDestroy drops the static reference only if it still belongs to this instance, so a
 * newer instance's handler is kept.
 */
package com.example.wk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.example.wk.logic.ViewChangeListener;
import com.example.wk.view.SchoolNoticeDetailView;
import com.example.wk.view.SchoolNoticeView;

/**
 * 校园通知
 */
public class SchoolNoticeMainActivity extends BaseActivity implements ViewChangeListener {
	/**
	 * Static so sendHandlerMessage can reach the live screen without a reference; ownHandler
	 * records which handler this instance created.
	 */
	private static Handler handler;
	private Handler ownHandler;
	private SchoolNoticeView schoolNoticeView;
	private SchoolNoticeDetailView schoolNoticeDetailView;
 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schoolnoticemain);
		initHandler();
		schoolNoticeView = (SchoolNoticeView) this.findViewById(R.id.schoolnotice);
		schoolNoticeDetailView = (SchoolNoticeDetailView) this.findViewById(R.id.schoolnoticedetail);
		schoolNoticeView.setViewChangeListener(this);
		schoolNoticeDetailView.setViewChangeListener(this);
	}
	
	private void initHandler(){
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				 
				// refresh notice detail
				case 272:
					schoolNoticeDetailView.request();
					break;
					
				// clear notice detail
				case 273:
					schoolNoticeDetailView.clear();
					break;	
				default:
					break;
				}
			}
		};	 
		// Remembered so onDestroy can tell whether the static handler is still this instance's.
		ownHandler = handler;
	}
	
	/**
	 * Messages are dropped silently while no live instance holds the handler. The object goes
	 * into msg.obj, which the handlers here do not read.
	 */
	public static void sendHandlerMessage(int msgId,Object object){
		if(handler!=null){
			Message msg = handler.obtainMessage(msgId, object);
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void doBackAndMain() {
		
	}

	@Override
	public void doBack() {
		finish();
	}

	@Override
	public void showStudentInfo() {
		
	}

	@Override
	public void showTeacherInfo() {
	 
	}

	@Override
	public void getSelBitmap(Bitmap bitmap) {
		
	}

	@Override
	public void showNoticeDetail() {
		schoolNoticeView.setVisibility(View.GONE);
		schoolNoticeDetailView.setVisibility(View.VISIBLE);
	}

	@Override
	public void showNotice() {
		schoolNoticeView.setVisibility(View.VISIBLE);
		schoolNoticeDetailView.setVisibility(View.GONE);
	}
	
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
	public void showTongji() {
		
	}
	@Override
	public void showMyPhoto() {
		
	}
	
	@Override	
	public void onBackPressed() {
		// Back from the detail returns to the list and posts 273 to clear the detail, instead of
		// leaving the screen.
		if(schoolNoticeDetailView.getVisibility() == View.VISIBLE){
			showNotice();
			SchoolNoticeMainActivity.sendHandlerMessage(273, null);
		}else{
			finish();
			super.onBackPressed();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ownHandler != null) {
			// Drops pending 272/273 messages so none run against the destroyed views.
			ownHandler.removeCallbacksAndMessages(null);
			if (handler == ownHandler) {
				handler = null;
			}
			ownHandler = null;
		}
		System.gc();
	}
}
