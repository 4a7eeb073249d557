/*
 * Hosts five stacked OA views in one layout and switches between them by visibility, with each
 * view calling back through the OAForTeacherViewChangeListener methods to change the screen. A
 * static Handler lets other code ask a view to refresh or clear through sendHandlerMessage. That
 * handler exists only from initHandler in onCreate until onDestroy, so messages sent outside that
 * window are dropped. Back presses step back one screen at a time before the activity finishes.
 */
package com.example.wk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.example.wk.logic.MainLogic;
import com.example.wk.logic.OAForTeacherViewChangeListener;
import com.example.wk.view.AddOAForTeacherView;
import com.example.wk.view.OAForTeacherDetailView;
import com.example.wk.view.OAForTeacherTongjiView;
import com.example.wk.view.OAForTeacherView;
import com.example.wk.view.SendOAForTeacherView;

//School OA 首页
public class OAForTeacherMainActivity extends BaseActivity implements
		OAForTeacherViewChangeListener {
	/**
	 * Static so sendHandlerMessage can reach the live instance without holding a reference to it;
	 * it is null whenever no instance has run initHandler.
	 */
	private static Handler handler = null;
	/**
	 * This instance's own handler, kept so onDestroy clears the static field only while it still
	 * points here.
	 */
	private Handler ownHandler;
	private OAForTeacherView oaForTeacherView;
	private OAForTeacherDetailView oaForTeacherDetailView;
	private AddOAForTeacherView addOAForTeacherView;
	private SendOAForTeacherView sendOAForTeacherView;
	private OAForTeacherTongjiView oaForTeacherTongjiView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oaforteachermain);
		// The handler is created before the views are looked up, but sent messages are queued and
		// handled later on the main thread, so the view fields are set by then.
		initHandler();
		oaForTeacherView = (OAForTeacherView) findViewById(R.id.oaforteacher);
		oaForTeacherDetailView = (OAForTeacherDetailView) findViewById(R.id.oaforteacherdetail);
		addOAForTeacherView = (AddOAForTeacherView) findViewById(R.id.addoaforteacher);
		sendOAForTeacherView = (SendOAForTeacherView) findViewById(R.id.sendoaforteacher);
		oaForTeacherTongjiView = (OAForTeacherTongjiView) findViewById(R.id.oaforteachertongji);
		// All five views get this activity as listener, so each one's navigation requests end up
		// in the show methods below.
		oaForTeacherView.setOAForTeacherViewChangeListener(this);
		oaForTeacherDetailView.setOAForTeacherViewChangeListener(this);
		addOAForTeacherView.setOAForTeacherViewChangeListener(this);
		sendOAForTeacherView.setOAForTeacherViewChangeListener(this);
		oaForTeacherTongjiView.setOAForTeacherViewChangeListener(this);

	}

	private void initHandler() {
		// Both fields get the same handler, bound to the main thread's looper because onCreate
		// runs there.
		handler = ownHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 272:// 刷新详情
					oaForTeacherDetailView.request();
					break;
				// onBackPressed sends this after leaving the detail screen, so the clear runs once
				// the view is already hidden.
				case 273:
					oaForTeacherDetailView.clear();
					break;
				case 274:// 收件人选择界面刷新
					sendOAForTeacherView.request();
					break;

				case 276:// 统计界面刷新
					oaForTeacherTongjiView.request();
					break;
				case 277:// 列表界面刷新
					oaForTeacherView.request(true);
					break;
				}

			}
		};
	}

	/**
	 * Sending only queues the message, so handling always happens later on the main thread; with
	 * no live instance the call does nothing.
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
	public void onBackPressed() {
		// The checks run in a fixed order and the first visible view decides. For example, back
		// from statistics returns to detail and clears MainLogic's tongji data, and back from add
		// returns to the recipient screen.
		if (oaForTeacherDetailView.getVisibility() == View.VISIBLE) {
			showList();
			sendHandlerMessage(273, null);
		} else if (addOAForTeacherView.getVisibility() == View.VISIBLE) {
			showSend();
		} else if (sendOAForTeacherView.getVisibility() == View.VISIBLE) {
			showList();
		} else if (oaForTeacherTongjiView.getVisibility() == View.VISIBLE) {
			showDetail();
			MainLogic.getIns().getTongji().clear();
		} else {
			// Reached only when the list view, or no checked view, is showing.
			finish();
			super.onBackPressed();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ownHandler != null) {
			// Drops pending messages so none reach views of a destroyed activity.
			ownHandler.removeCallbacksAndMessages(null);
			// A newer instance may already have replaced the static handler; nulling it then would
			// cut that instance off.
			if (handler == ownHandler) {
				handler = null;
			}
		}
		System.gc();
	}

	@Override
	public void showList() {// 列表
		oaForTeacherView.setVisibility(View.VISIBLE);
		oaForTeacherDetailView.setVisibility(View.GONE);
		sendOAForTeacherView.setVisibility(View.GONE);
		addOAForTeacherView.setVisibility(View.GONE);
		oaForTeacherTongjiView.setVisibility(View.GONE);

	}

	@Override
	public void showDetail() {// 详情
		oaForTeacherView.setVisibility(View.GONE);
		oaForTeacherDetailView.setVisibility(View.VISIBLE);
		sendOAForTeacherView.setVisibility(View.GONE);
		addOAForTeacherView.setVisibility(View.GONE);
		oaForTeacherTongjiView.setVisibility(View.GONE);

	}

	@Override
	public void showAdd() {// 添加
		oaForTeacherView.setVisibility(View.GONE);
		oaForTeacherDetailView.setVisibility(View.GONE);
		sendOAForTeacherView.setVisibility(View.GONE);
		addOAForTeacherView.setVisibility(View.VISIBLE);
		oaForTeacherTongjiView.setVisibility(View.GONE);

	}

	@Override
	public void showSend() {// 收件人选择列表
		oaForTeacherView.setVisibility(View.GONE);
		oaForTeacherDetailView.setVisibility(View.GONE);
		sendOAForTeacherView.setVisibility(View.VISIBLE);
		addOAForTeacherView.setVisibility(View.GONE);
		oaForTeacherTongjiView.setVisibility(View.GONE);
	}

	@Override
	public void showTongji() {
		oaForTeacherView.setVisibility(View.GONE);
		oaForTeacherDetailView.setVisibility(View.GONE);
		sendOAForTeacherView.setVisibility(View.GONE);
		addOAForTeacherView.setVisibility(View.GONE);
		oaForTeacherTongjiView.setVisibility(View.VISIBLE);

	}

	@Override
	public void getSelBitmap(Bitmap bitmap) {

	}

}
