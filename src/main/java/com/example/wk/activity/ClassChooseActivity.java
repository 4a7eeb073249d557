/*
 * Shows the teacher's classes as a list and, when a row is tapped, opens a screen chosen by the
 * "type" intent extra. onCreate reuses the ClassInfo array cached in the MainLogic singleton when
 * there is one. Otherwise request posts findTeacherClass on a pool thread, keeps the response body
 * in strResult and sends code 4644 or 17 to handler. On the main thread, handler parses the body,
 * caches the array in MainLogic and attaches the adapter. A row tap stores its index in MainLogic
 * before starting the next activity, and tapping the outer layout closes the screen.
 */
package com.example.wk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.adapter.ClassChooseAdapter;
import com.example.wk.bean.ClassInfo;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassChooseActivity extends BaseActivity{
	
	/** 列表 **/
	private ListView list;
	/** 接口回调的数据 **/
	private String strResult;
	/** 适配器 **/
	private ClassChooseAdapter adapter;
	/** 整体 **/
	private RelativeLayout rmain;
	/** 主要 **/
	private ImageView main;
	/** 标题 **/
	private TextView wk;
	/** 线程池：执行网络请求 **/
	protected Executor pool;

	/** 所选择的数据类型 **/
	private String type;
	/**
	 * The adapter is attached in only two places: here when MainLogic already holds a class array,
	 * and in handler right after one is stored. So the list is never bound before data exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classchoose);
		
		// 启动线程池，数字代表所允许的线程同时允许的个数
        pool = Executors.newFixedThreadPool(2);
		
        list = (ListView) findViewById(R.id.listview);
		adapter = new ClassChooseAdapter(this);
		rmain = (RelativeLayout) findViewById(R.id.rmain);
		wk = (TextView) findViewById(R.id.wk);
		main = (ImageView) findViewById(R.id.main);
		// The type extra becomes the title and picks both the button graphic and the click
		// destination, matched by exact string comparison.
		type = getIntent().getStringExtra("type");
		wk.setText(type);
		//已有班级信息时直接显示，不再重新请求网络
		if(MainLogic.getIns().getClassInfo() != null){
			list.setAdapter(adapter);
		}else{
			request();
		}
		// Only "课程表老师" uses the ls_bt4 drawable pair; every other type uses the ls_bt pair.
		if(type.equals("课程表老师")){
			main.setBackgroundResource(R.drawable.ls_bt4);
			rmain.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View arg0, MotionEvent arg1) {
					// Swaps between the pressed and normal drawables on DOWN and UP. Returning
					// false leaves the event unconsumed, so rmain's click listener still runs and
					// calls finish.
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						arg0.findViewById(R.id.main).setBackgroundResource(R.drawable.ls_bt4_1);
					} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
						arg0.findViewById(R.id.main).setBackgroundResource(R.drawable.ls_bt4);
					}
					return false;
				}
			});
		}else{
			main.setBackgroundResource(R.drawable.ls_bt);
			rmain.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						arg0.findViewById(R.id.main).setBackgroundResource(R.drawable.ls_bt_1);
					} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
						arg0.findViewById(R.id.main).setBackgroundResource(R.drawable.ls_bt);
					}
					return false;
				}
			});
		}
		
		rmain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The position is stored before branching, so the branches that read getPosition()
				// get the same value as arg2.
				MainLogic.getIns().setPosition(arg2);
				if(type.equals("课程表")){
					Intent i = new Intent();
					i.setClass(ClassChooseActivity.this, CourseListActivity.class);
					startActivity(i);
				}else if(type.equals("课程表老师")){
					Intent i = new Intent();
					i.setClass(ClassChooseActivity.this, CourseListActivity.class);
					// This branch passes the class name rather than the id, indexing the cached
					// array directly with arg2.
					i.putExtra("name", MainLogic.getIns().getClassInfo()[arg2].getClassName());
					startActivity(i);
				}else if(type.equals("班级论坛")){
					Intent i = new Intent();
					i.putExtra("id", MainLogic.getIns().getClassInfo()[MainLogic.getIns().getPosition()].getId());
					i.setClass(ClassChooseActivity.this, DiscussMainActivity.class);
					startActivity(i);
				}else if(type.equals("学生信息")){
					Intent i = new Intent();
					i.setClass(ClassChooseActivity.this, StudentMainActivity.class);
					startActivity(i);
				}else if(type.equals("课程表")){
					Intent i = new Intent();
					i.putExtra("id", MainLogic.getIns().getClassInfo()[MainLogic.getIns().getPosition()].getId());
					i.setClass(ClassChooseActivity.this, CourseActivity.class);
					startActivity(i);
				}else if(type.equals("请假管理")){
					Intent i = new Intent();
					i.setClass(ClassChooseActivity.this, LeaveManageActivity.class);
					startActivity(i);
				}else if(type.equals("班级相册")){
					Intent i = new Intent();
					i.putExtra("id", MainLogic.getIns().getClassInfo()[MainLogic.getIns().getPosition()].getId());
					// PictureShowActivity receives a numeric type of 2 and a fixed title along
					// with the class id.
					i.putExtra("type", 2);
					i.putExtra("title", "班级相册");
					i.setClass(ClassChooseActivity.this, PictureShowActivity.class);
					startActivity(i);
				}else if(type.equals("考勤统计")){
					Intent i = new Intent();
					i.putExtra("id", MainLogic.getIns().getClassInfo()[MainLogic.getIns().getPosition()].getId());
					i.setClass(ClassChooseActivity.this, AttendanceListActivity.class);
					startActivity(i);
				}else if(type.equals("成绩管理")){
					Intent i = new Intent();
					i.putExtra("id", MainLogic.getIns().getClassInfo()[MainLogic.getIns().getPosition()].getId());
					i.putExtra("name", MainLogic.getIns().getClassInfo()[MainLogic.getIns().getPosition()].getClassName());
					i.setClass(ClassChooseActivity.this, ScoreChooceExamActivity.class);
					// The exam class id goes both into the intent and into MainLogic, so it can be
					// read either way.
					MainLogic.getIns().setExamClassId(MainLogic.getIns().getClassInfo()[MainLogic.getIns().getPosition()].getId());
					startActivity(i);
				}
			}
		});
	}
	
	/**  处理网络请求结果  **/
	public final Handler handler = new Handler() {
		// The Handler is created during field initialisation on the main thread and bound to its
		// looper, so UI changes here are allowed.
		public void handleMessage(Message msg) {
			// Code 4644 is sent only after an HTTP 200, when strResult holds the body. Expected
			// shape: {"succ":true,"message":"…","data":{"list":[{"id":5,"className":"A"},…]}}. For
			// example, a two-entry list yields a ClassInfo array of length 2.
			if(msg.what == 4644){
				try {
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					// "message" is read even on success, so a reply without it throws
					// JSONException and nothing is cached.
					String message = jo.getString("message");
					System.out.println(succ);
					if(succ){
						String data = jo.getString("data");
						JSONObject job = new JSONObject(data);
						String list1 = job.getString("list");
						JSONArray ja = new JSONArray(list1);
						ClassInfo[] infos = new ClassInfo[ja.length()];
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jooo = (JSONObject) ja.get(i);
							int id = jooo.getInt("id");
							String className = jooo.getString("className");
							ClassInfo classInfo = new ClassInfo();
							classInfo.setId(id);
							classInfo.setClassName(className);
							// Every fetched class gets type 0.
							classInfo.setType(0);
							infos[i]=classInfo;
						}
						MainLogic.getIns().setClassInfo(infos);
						list.setAdapter(adapter);
					}else{
						Toast.makeText(ClassChooseActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				disProgress();
			} else if (msg.what == 17) {
				disProgress();
				// 请求超时的提示框
				showDialog("请求超时！");
			}
		}
	};
	
	/** 获取班级信息 **/
	public void request(){
		// Without a network connection only a dialog is shown and no request is queued.
		if (DeviceUtil.isNetworkConnected(ClassChooseActivity.this)) {
			disProgress();
			showProgress();
			pool.execute(new Runnable() {
				public void run() {
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root_Url);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					// The user id comes from the app config and defaults to 0 when none is stored.
					param.add(new BasicNameValuePair("userInformationId", String.valueOf(ConfigApp.getConfig().getInt("userid", 0))));
					param.add(new BasicNameValuePair("action_flag", "findTeacherClass"));
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param,HTTP.UTF_8));
						HttpResponse httpResponse = httpClient.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine().getStatusCode());
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							// The body is passed through the strResult field, not the Message, and
							// is written before the message is sent.
							strResult = EntityUtils.toString(httpResponse.getEntity());
							System.out.println("................" + strResult);
							msg.what = 4644;
							handler.sendMessage(msg);
						} else {
							System.out.println("Error Response: "+ httpResponse.getStatusLine().toString());
							msg.what = 17;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						System.out.println(String.valueOf(e.getMessage()));
						msg.what = 17;
						handler.sendMessage(msg);
					} finally {
						// The client's connection manager is shut down on every path, including
						// errors.
						httpClient.getConnectionManager().shutdown();
					}
				}
			});

		} else {
			//网络错误的提示框
			showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}
	
	/** 回收 **/
	protected void onDestroy() {
		super.onDestroy();
		// The pool always comes from newFixedThreadPool, so this check passes. shutdown stops new
		// tasks but lets a queued request finish.
		if (pool instanceof ExecutorService) {
			((ExecutorService) pool).shutdown();
		}
		System.gc();
	}

	/**
	 * This screen does not use a selected bitmap, so the method does nothing.
	 */
	@Override
	public void getSelBitmap(Bitmap bitmap) {
		
	}
}
