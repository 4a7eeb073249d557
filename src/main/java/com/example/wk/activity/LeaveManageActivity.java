/*
 * Loads and lists the leave requests of the class currently selected in MainLogic. onCreate keeps
 * that class's id, then request() posts it from a worker thread, stores the raw reply in strResult
 * and signals handler. Handler parses the reply on the main thread, replaces MainLogic's leave
 * array and attaches the adapter. Tapping a row writes its index into MainLogic's shared position
 * and opens LeaveManageDetailActivity, which reads the record from that array, and onRestart
 * reloads the list on return.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.wk.adapter.LeaveManageAdapter;
import com.example.wk.bean.LeaveManage;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.Constant;
import com.example.wk.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveManageActivity extends BaseActivity {
	private ListView list;
	private LeaveManageAdapter adapter;
	/**
	 * Written by the worker thread in request() just before it posts the success message, and read
	 * by handler on the main thread; each load overwrites it.
	 */
	private String strResult;
	private RelativeLayout rback;
	/**
	 * Captured once because a row tap overwrites MainLogic's shared position, so every later
	 * reload, including from onRestart, asks for the same class.
	 */
	private int classId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leavemanage);
		rback = (RelativeLayout) findViewById(R.id.rback);
		list = (ListView) findViewById(R.id.listview);
		adapter = new LeaveManageAdapter(this);
		// MainLogic's position must still be the class index chosen earlier; an index outside the
		// class array throws here.
		classId = MainLogic.getIns().getClassInfo()[MainLogic.getIns().getPosition()].getId();
		request();
		rback.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction()==MotionEvent.ACTION_DOWN) {
					arg0.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4_1);
				}else if (arg1.getAction()==MotionEvent.ACTION_UP) {
					arg0.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4);
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// receives the tap and finishes the activity.
				return false;
			}
		});
		rback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The detail screen reads getLeaveManage()[getPosition()]; the class was kept in
				// classId before the slot is reused here.
				MainLogic.getIns().setPosition(arg2);
				Intent intent = new Intent();
				intent.setClass(LeaveManageActivity.this, LeaveManageDetailActivity.class);
				startActivity(intent);
				
			}
		});
		
	}
	// 4644: response received, 17: request failed
	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 4644) {
				try {
					JSONObject jo = new JSONObject(strResult);
					// A missing succ or message key throws JSONException, which lands in the catch
					// below and shows a parse-failure toast.
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (succ) {
						// getString returns a nested object as its JSON text, so re-parsing it
						// works whether data arrives as an object or as an encoded string.
						String data = jo.getString("data");
						JSONObject joo = new JSONObject(data);
						
						String list1 = joo.getString("list");
						JSONArray ja = new JSONArray(list1);
						// The shared array is replaced at the exact list length and every slot is
						// filled below. An empty list gives a zero-length array. A parse error
						// partway through leaves the shared array unchanged.
						LeaveManage[] leaves = new LeaveManage[ja.length()];
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jooo = (JSONObject) ja.get(i);
							
							int id = jooo.getInt("id");
							String name = jooo.getString("userInformationName");
							String type = jooo.getString("type");
							String time = jooo.getString("date");
							int isRead = jooo.getInt("isRead");
							LeaveManage leaveManage = new LeaveManage(); 
							leaveManage.setId(id);
							leaveManage.setName(name);
							leaveManage.setType(type);
							leaveManage.setTime(time);
							leaveManage.setIsRead(isRead);
							leaves[i] = leaveManage;
						}
						MainLogic.getIns().setLeaveManage(leaves);
						// The adapter is attached only here, after the shared array is stored, so
						// the list stays empty until a load succeeds.
						list.setAdapter(adapter);
					} else {
						Toast.makeText(LeaveManageActivity.this, message, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {

					e.printStackTrace();
					Toast.makeText(LeaveManageActivity.this, "数据解析失败！", Toast.LENGTH_SHORT)
							.show();
				}
				// Reached after success, a server-side failure and a parse error alike, so the
				// indicator is dismissed once any reply arrives.
				disProgress();
			} else if (msg.what == 17) {
				disProgress();
				showDialog("请求超时！");
			}
		};
	};
	
	
	public void request() {
		if (DeviceUtil.isNetworkConnected(this)) {
			// Dismissing first keeps a reload from onRestart from stacking a second indicator over
			// one still showing.
			disProgress();
			showProgress();
			Thread thread = new Thread() {
				public void run() {
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root_Url);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					// Both fields go as a UTF-8 URL-encoded form body to the root URL also used by
					// the detail screen.
					param.add(
							new BasicNameValuePair("classId",String.valueOf(classId)));
					param.add(new BasicNameValuePair("action_flag",
							"classLeaverecordsToJson"));
					HttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param,
								"UTF-8"));
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						// Only status 200 counts as received; any other status, and any exception
						// from encoding, sending or reading, reports 17 instead.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							strResult = EntityUtils.toString(httpResponse
									.getEntity());
							System.out.println("................" + strResult);
							msg.what = 4644;
							handler.sendMessage(msg);
						} else {
							System.out.println("Error Response: "
									+ httpResponse.getStatusLine().toString());
							msg.what = 17;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
						msg.what = 17;
						handler.sendMessage(msg);
					} finally {
						// Runs on every path, so the client's connections are released whether the
						// request succeeded, failed or threw.
						httpClient.getConnectionManager().shutdown();
					}
				}
			};
			thread.start();
		} else {
			showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}
	

	@Override
	protected void onRestart() {
		super.onRestart();
		// Back from a detail: reload so the request just read loses its unread highlight.
		request();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	@Override
	public void getSelBitmap(Bitmap bitmap) {
	}

}
