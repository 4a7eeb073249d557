/*
 * Fetches and shows the details of the leave request picked on the list screen. request() takes
 * the record's id from MainLogic's leave array at the shared position plus the user id from
 * ConfigApp, posts both from a worker thread and leaves the reply in strResult. Handler then
 * parses it on the main thread and fills the four text views, or shows a toast or dialog on
 * failure.
 */
package com.example.wk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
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
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveManageDetailActivity extends BaseActivity {
	private RelativeLayout rback;
	/**
	 * Set by the worker thread before it posts the success message; handler reads it on the main
	 * thread.
	 */
	private String strResult;
	private TextView time,name,explain, type ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leavemanagedetail);
		rback = (RelativeLayout) findViewById(R.id.rback);
		type = (TextView) findViewById(R.id.type);
		explain = (TextView) findViewById(R.id.explain);
		name = (TextView) findViewById(R.id.name);
		request();
		
		rback.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction()==MotionEvent.ACTION_DOWN) {
					arg0.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4_1);
				}else if (arg1.getAction()==MotionEvent.ACTION_UP) {
					arg0.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4);
				}
				return false;
			}
		});
		rback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// Bound after request() has started; this still works because handler runs on the main
		// thread's queue, which processes the message only after onCreate returns.
		time = (TextView) findViewById(R.id.time);
	}
	// 4644: response received, 17: request failed
	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 4644) {
				try {
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (succ) {
						String data = jo.getString("data");
						JSONObject joo = new JSONObject(data);
					
						String time1 = joo.getString("date");
						String name1 = joo.getString("name");
						String explain1 = joo.getString("explain");
						String type1 = joo.getString("type");
						System.out.println(type1+"...............");
						// Three fields get a fixed label prefix; type is shown exactly as
						// received.
						time.setText("请假时间："+ time1);
						name.setText("姓名："+ name1);
						explain.setText("说明："+ explain1);
						type.setText(type1);
					} else {
						Toast.makeText(LeaveManageDetailActivity.this, message, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {

					e.printStackTrace();
					Toast.makeText(LeaveManageDetailActivity.this, "数据解析失败！", Toast.LENGTH_SHORT).show();
				}
				disProgress();
			} else if (msg.what == 17) {
				disProgress();
				showDialog("请求超时！");
			}
		};
	};
	public void request(){
		if(DeviceUtil.isNetworkConnected(this)){
			disProgress();
			showProgress();
			Thread thread = new Thread(){
				public void run() {
					Message msg = new Message();
					// Created before the try so the finally block can shut it down on every path,
					// including a failure while building the parameters.
					HttpClient httpClient = new DefaultHttpClient();
					try {
					HttpPost httpRequest =new HttpPost(Constant.Root_Url);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					// Read on the worker thread when it runs: MainLogic's position must still be
					// the row tapped in the list and the shared array the one that list was built
					// from; an index out of range throws and is reported as 17.
					param.add(new BasicNameValuePair("leaverecordsId",String.valueOf(MainLogic.getIns().getLeaveManage()[MainLogic.getIns().getPosition()].getId())));
					// A user id never stored in ConfigApp is sent as 0.
					param.add(new BasicNameValuePair("userInformationId",String.valueOf(ConfigApp.getConfig().getInt("userid", 0))));
					param.add(new BasicNameValuePair("action_flag","tbLeaverecordsFeedback"));
						httpRequest.setEntity(new UrlEncodedFormEntity(param,"UTF-8"));
						HttpResponse httpResponse = httpClient.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine().getStatusCode());
						// Only 200 is treated as received; any other status posts 17.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							strResult = EntityUtils.toString(httpResponse.getEntity());
							System.out.println("................"+strResult);
							msg.what = 4644;
							handler.sendMessage(msg);
						}else{  
							System.out.println("Error Response: "+ httpResponse.getStatusLine().toString());
							msg.what = 17;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {  
						System.out.println(e.getMessage());
						msg.what = 17;
						handler.sendMessage(msg);
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				}
			};
			thread.start();
		}else{
			showDialog("无法连接到网络，请检查您的网络环境！");
		}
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
