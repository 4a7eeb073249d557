/*
 * Builds a home menu with one row per stored school followed by four fixed rows: teacher notices,
 * parent notices, group contacts and my home page. Click handling finds the row by its offset from
 * the school count kept in size. A school row saves that school's id and name to config and opens
 * MainActivity. Each fixed row opens its own screen. The back key asks for confirmation before
 * finishing.
 */
package com.example.wk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import cn.jpush.android.api.JPushInterface;

import com.example.wk.R;
import com.example.wk.adapter.HeadMainAdapter;
import com.example.wk.bean.MainItem;
import com.example.wk.bean.SchoolInfo;
import com.example.wk.util.ConfigApp;
import com.example.wk.view.BaseListView;

import java.util.ArrayList;

public class HeadMainActivity extends Activity {
	// 模块列表
	private BaseListView list;
	private MainItem item;
	private ArrayList<MainItem> listItem = new ArrayList<MainItem>();
	private HeadMainAdapter adapter;
	private int size;
	private ScrollView scrollView;
	public static HeadMainActivity ins;// 定义一个静态变量，用做关闭页面的处理

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.headmain);

		// Registers the push alias as the stored domainid value, read as a string with an empty
		// default; no tags are set.
		JPushInterface.setAliasAndTags(HeadMainActivity.this, String.valueOf(ConfigApp
				.getConfig().getString("domainid", "")), null);
		ins = this;
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.smoothScrollTo(0, 0);

		list = (BaseListView) findViewById(R.id.listview);

		// size fixes how many rows are schools. Positions 0..size-1 are schools and size..size+3
		// are the fixed rows. For example, with 2 schools, position 2 is teacher notices and
		// position 5 is my home page.
		size = ConfigApp.pullSchoolListFromFile(HeadMainActivity.this).size();
		for (int i = 0; i < size; i++) {
			item = new MainItem();
			item.setImage(R.drawable.index_add_03);
			// The school list is read again on each pass, so get(i) relies on it having the same
			// length as when size was taken.
			item.setTitle(((SchoolInfo) ConfigApp.pullSchoolListFromFile(HeadMainActivity.this).get(i)).getName());
			item.setNext(R.drawable.bt2);
			item.setNum(0);

			listItem.add(item);
		}

		item = new MainItem();
		item.setImage(R.drawable.index_add_06);
		item.setTitle("校内OA-给老师发通知");
		item.setNext(R.drawable.icon12);
		// The row badge shows the unread teacher notice count, or 0 when none is stored.
		item.setNum(ConfigApp.getNoticeConfig().getInt("TeacherNotice", 0));

		listItem.add(item);

		item = new MainItem();
		item.setImage(R.drawable.index_add_06);
		item.setTitle("校内OA-给家长发通知");
		item.setNext(R.drawable.bt2);
		item.setNum(0);

		listItem.add(item);

		item = new MainItem();
		item.setImage(R.drawable.ico_adds_06);
		item.setTitle("集团通讯录");
		item.setNext(R.drawable.bt2);
		item.setNum(0);

		listItem.add(item);

		// 添加我的主页模块
		item = new MainItem();
		item.setImage(R.drawable.yzs_icon9);
		item.setTitle("我的主页");
		item.setNext(R.drawable.bt2);
		item.setNum(0);

		listItem.add(item);

		adapter = new HeadMainAdapter(this, listItem);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if (position < size) {
					// Each value is committed synchronously before MainActivity starts, so both
					// are already written when it runs.
					ConfigApp.getConfig().edit().putInt("schoolId", ((SchoolInfo) ConfigApp.pullSchoolListFromFile(HeadMainActivity.this).get(position)).getId()).commit();
					ConfigApp.getConfig().edit().putString("schoolName", ((SchoolInfo) ConfigApp.pullSchoolListFromFile(HeadMainActivity.this).get(position)).getName()).commit();
					Intent intent = new Intent();
					intent.setClass(HeadMainActivity.this, MainActivity.class);
					startActivity(intent);
				}else if(position==size){
					// Clears the count in storage and in the row, then sends a broadcast so any
					// receiver for receive.changeteachernotice can update too.
					ConfigApp.getNoticeConfig().edit().putInt("TeacherNotice", 0).commit();
					listItem.get(position).setNum(0);
					
					Intent intent6= new Intent("receive.changeteachernotice");
					sendBroadcast(intent6);
					
					Intent intent = new Intent();
					intent.setClass(HeadMainActivity.this,OAForTeacherMainActivity.class);
					startActivity(intent);
				}else if(position==size+1){
					Intent intent = new Intent();
					intent.setClass(HeadMainActivity.this,OAForStudentMainActivity.class);
					startActivity(intent);
				}else if (position == size+2) {
					Intent intent = new Intent();
					intent.setClass(HeadMainActivity.this,PhoneListActivity.class);
					startActivity(intent);
				}else if (position == size+3) {
					Intent intent = new Intent();
					intent.setClass(HeadMainActivity.this,MyHeadMainActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		// Redraws the rows on return, so a badge cleared by a click is shown as zero.
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogInterface.OnClickListener lsn = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The cancel button only dismisses the dialog; the confirm button finishes the
					// activity.
					if (which == DialogInterface.BUTTON_NEGATIVE) {
					} else {
						finish();
					}
				}
			};
			new AlertDialog.Builder(HeadMainActivity.this).setMessage("确定要退出吗")
					.setPositiveButton("	确定	", lsn)
					.setNegativeButton("	取消 	", lsn).create().show();
			// Consuming the back key stops the default finish, so leaving only happens through the
			// dialog.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
