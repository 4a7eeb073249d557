/*
 * Hosts four leave-related views in one screen and switches which one is visible as they ask
 * through LeaveViewChangeListener. A static Handler lets other code post requests by message code
 * through sendHandlerMessage, and the handler forwards each to the matching view. Back presses
 * step from the calendar or records back to the leave view, from detail back to records, and
 * otherwise close the screen.
 */
package com.example.wk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.example.wk.logic.LeaveViewChangeListener;
import com.example.wk.view.DateView;
import com.example.wk.view.LeaveRecordsDetailView;
import com.example.wk.view.LeaveRecordsView;
import com.example.wk.view.LeaveView;

public class LeaveMainActivity extends BaseActivity implements LeaveViewChangeListener {
	private LeaveView leaveView;
	private DateView dateView;
	private LeaveRecordsView leaveRecordsView;
	private LeaveRecordsDetailView leaveRecordsDetailView;
	/**
	 * Static so sendHandlerMessage can reach the live instance without a reference to it; it is
	 * null before onCreate and after onDestroy.
	 */
	private static Handler handler;
	/**
	 * Remembers which handler this instance created, so onDestroy clears only its own pending
	 * messages and static reference.
	 */
	private Handler ownHandler;
	
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leavemain);
		initHandler();
		leaveView = (LeaveView) findViewById(R.id.leave);
		dateView = (DateView) findViewById(R.id.date);
		leaveRecordsView = (LeaveRecordsView) findViewById(R.id.leaverecords);
		leaveRecordsDetailView = (LeaveRecordsDetailView) findViewById(R.id.leaverecordsdetail);
		leaveView.setLeaveViewChangeListener(this);
		dateView.setLeaveViewChangeListener(this);
		leaveRecordsView.setLeaveViewChangeListener(this);
		leaveRecordsDetailView.setLeaveViewChangeListener(this);
	}
	
	private void initHandler() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Codes 272 and 273 pass msg.obj to the leave view's start and end requests; 279
				// and 280 make the records and detail views request; other codes are ignored.
				switch (msg.what) {
				case 272:
					leaveView.requestStart(msg.obj);
					break;
				case 273:
					leaveView.requestEnd(msg.obj);
					break;
				case 279:
					leaveRecordsView.request();
					break;
				case 280:
					leaveRecordsDetailView.request();
					break;
				}
			}
		};
		ownHandler = handler;
	}
	
	/**
	 * Messages sent while no activity is alive are dropped silently.
	 */
	public static void sendHandlerMessage(int what, Object object) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what, object);
			handler.sendMessage(msg);
		}
	}
	
	@Override
	public void doBack() {
		finish();
	}
	
	@Override
	public void showLeave() {
		leaveView.setVisibility(View.VISIBLE);
		dateView.setVisibility(View.GONE);
		leaveRecordsView.setVisibility(View.GONE);
		leaveRecordsDetailView.setVisibility(View.GONE);
	}
	
	@Override
	public void showCal() {
		leaveView.setVisibility(View.GONE);
		dateView.setVisibility(View.VISIBLE);
		leaveRecordsView.setVisibility(View.GONE);
		leaveRecordsDetailView.setVisibility(View.GONE);
	}
	
	@Override
	public void showLeaveRecords() {
		leaveView.setVisibility(View.GONE);
		dateView.setVisibility(View.GONE);
		leaveRecordsView.setVisibility(View.VISIBLE);
		leaveRecordsDetailView.setVisibility(View.GONE);
	}
	
	@Override
	public void showLeaveRecordsDetail() {
		leaveView.setVisibility(View.GONE);
		dateView.setVisibility(View.GONE);
		leaveRecordsView.setVisibility(View.GONE);
		leaveRecordsDetailView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onBackPressed() {
		if (dateView.getVisibility() == View.VISIBLE) {
			showLeave();
		} else if (leaveRecordsView.getVisibility() == View.VISIBLE) {
			showLeave();
		} else if (leaveRecordsDetailView.getVisibility() == View.VISIBLE) {
			showLeaveRecords();
		} else {
			finish();
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pending messages are removed first so none reach views of a destroyed activity, and the
		// static field is cleared only if no newer instance has replaced it.
		ownHandler.removeCallbacksAndMessages(null);
		if (handler == ownHandler) {
			handler = null;
		}
		System.gc();
	}
	
	@Override
	public void getSelBitmap(Bitmap bitmap) {
		
	}

}
