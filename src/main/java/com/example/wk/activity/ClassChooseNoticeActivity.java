/*
 * Lists a fixed "发送作业和通知" entry at row 0 followed by the teacher's classes, for sending or viewing
 * class notices. Data comes from MainLogic.getClassInfoes when cached, or else from request.
 * request posts findTeacherClass on a new thread and signals handler with 4644 or 17. handler
 * builds the array with the fixed entry first and the classes shifted by one. Row 0 sets
 * Constant.oaSend and opens AddClassNoticeActivity, while other rows pass that class's id to
 * ClassNoticeMainActivity.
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
import android.widget.Toast;

import com.example.wk.adapter.ClassChooseNoticeAdapter;
import com.example.wk.bean.ClassInfo;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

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

public class ClassChooseNoticeActivity extends BaseActivity{
	
	/** 列表 **/
	private ListView list;
	/** 接口回调的数据 **/
	private String strResult;
	/** 适配器 **/
	private ClassChooseNoticeAdapter adapter;
	/** 整体 **/
	private RelativeLayout rmain;
	/** 主要 **/
	private ImageView main;
	
	/**
	 * Uses the getClassInfoes cache, separate from getClassInfo, because this array carries the
	 * extra leading entry.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classchoosenotice);
		
        list = (ListView) findViewById(R.id.listview);
		adapter = new ClassChooseNoticeAdapter(this);
		rmain = (RelativeLayout) findViewById(R.id.rmain);
		main = (ImageView) findViewById(R.id.main);
		//已有班级信息时直接显示，不再重新请求网络
		if(MainLogic.getIns().getClassInfoes() != null){
			list.setAdapter(adapter);
		}else{
			request();
		}
		main.setBackgroundResource(R.drawable.ls_bt);
		rmain.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					arg0.findViewById(R.id.main).setBackgroundResource(R.drawable.ls_bt_1);
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					arg0.findViewById(R.id.main).setBackgroundResource(R.drawable.ls_bt);
				}
				// Returning false lets the click listener below still call finish after the
				// drawable swap.
				return false;
			}
		});
		rmain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				MainLogic.getIns().setPosition(arg2);
				// Row 0 is the fixed entry, which has no id set. Later rows map straight onto the
				// cached array, so row 3 is infos[3], built from ja[2].
				if(arg2 == 0){
					// The static Constant.oaSend is set to "pushall" before AddClassNoticeActivity
					// is started.
					Constant.oaSend = "pushall";
					Intent i = new Intent();
					i.setClass(ClassChooseNoticeActivity.this, AddClassNoticeActivity.class);
					startActivity(i);
				}else{
					Intent i = new Intent();
					// getPosition() equals arg2 here because it was set just above.
					i.putExtra("id", MainLogic.getIns().getClassInfoes()[MainLogic.getIns().getPosition()].getId());
					i.setClass(ClassChooseNoticeActivity.this, ClassNoticeMainActivity.class);
					startActivity(i);
				}
			}
		});
	}
	
	/**  处理网络请求结果  **/
	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what == 4644){
				try {
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if(succ){
						String data = jo.getString("data");
						JSONObject job = new JSONObject(data);
						String list1 = job.getString("list");
						JSONArray ja = new JSONArray(list1);
						// One extra slot is reserved for the fixed entry: 3 classes from the
						// server give an array of 4.
						ClassInfo[] infos = new ClassInfo[ja.length() + 1];
						ClassInfo classInfo = new ClassInfo();
						classInfo.setClassName("发送作业和通知");
						// The fixed entry uses the new_icon3 image and every class row uses
						// new_icon2, so the adapter can show them differently.
						classInfo.setImage(R.drawable.new_icon3);
						infos[0]=classInfo;
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jooo = (JSONObject) ja.get(i);
							int id = jooo.getInt("id");
							String className = jooo.getString("className");
							ClassInfo classInfo1 = new ClassInfo();
							classInfo1.setId(id);
							classInfo1.setClassName(className);
							classInfo1.setType(0);
							classInfo1.setImage(R.drawable.new_icon2);
							// The offset i + 1 keeps index 0 for the fixed entry.
							infos[i + 1]=classInfo1;
						}
						MainLogic.getIns().setClassInfoes(infos);
						list.setAdapter(adapter);
					}else{
						Toast.makeText(ClassChooseNoticeActivity.this, message, Toast.LENGTH_SHORT).show();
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
		if (DeviceUtil.isNetworkConnected(ClassChooseNoticeActivity.this)) {
			disProgress();
			showProgress();
				// Each call starts a fresh thread instead of using a pool, so onDestroy has
				// nothing to shut down.
				new Thread() {
					public void run() {
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root_Url);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("userInformationId", String.valueOf(ConfigApp.getConfig().getInt("userid", 0))));
					param.add(new BasicNameValuePair("action_flag", "findTeacherClass"));
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param,HTTP.UTF_8));
						HttpResponse httpResponse = httpClient.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine().getStatusCode());
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							// The body is stored in strResult before the message is sent, and
							// handler reads it from there.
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
						System.out.println(e.getMessage());
						msg.what = 17;
						handler.sendMessage(msg);
					} finally {
						// The connection manager is shut down whether the request succeeded or
						// failed.
						httpClient.getConnectionManager().shutdown();
					}
				}
			}.start();

		} else {
			//网络错误的提示框
			showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}
	
	/** 回收 **/
	protected void onDestroy() {
		super.onDestroy();
		// Only calls super.onDestroy and requests garbage collection; no threads are tracked to
		// stop.
		System.gc();
	}

	/**
	 * This screen does not use a selected bitmap, so the method does nothing.
	 */
	@Override
	public void getSelBitmap(Bitmap bitmap) {
		
	}
}
