/*
 * Lists the attendance entries for the class whose id arrives in the intent extra "id". onCreate
 * skins the header from the stored "root" setting and loads the list once. request() posts classId
 * on a worker thread, and handler parses the reply on the UI thread into the shared MainLogic
 * attendance list. Tapping a row stores its index in MainLogic and opens
 * AttendanceHistoryActivity, which reads the entry at that index. That makes the shared list the
 * link between the two screens.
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

import com.example.wk.adapter.AttendanceListAdapter;
import com.example.wk.bean.AttendanceList;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 考勤列表
 */
public class AttendanceListActivity extends BaseActivity {
	/**
	 * 页面布局控件
	 */
	private ListView list;

	private AttendanceListAdapter adapter;

	private String strResult;
	/**
	 * Class id sent as classId; 0 when the intent carries no "id" extra.
	 */
	private int id;
	private RelativeLayout rmain,top;
	private ImageView main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendancelist);
		id=getIntent().getIntExtra("id", 0);
		list = (ListView) findViewById(R.id.listview);
		adapter = new AttendanceListAdapter(this);
		
	
		rmain=(RelativeLayout)findViewById(R.id.rmain);
		main=(ImageView)findViewById(R.id.main);
		top=(RelativeLayout)findViewById(R.id.top);
		
		// The default here is -1, so a missing setting matches neither branch; only root 0 and 1
		// get a skin and pressed-state images, and root 2 keeps the layout defaults.
		if (ConfigApp.getConfig().getInt("root", -1)==0) {
			top.setBackgroundResource(R.drawable.yz_bg1);
			main.setBackgroundResource(R.drawable.yz_bta6);
			rmain.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						 v.findViewById(R.id.main).setBackgroundResource(R.drawable.yz_bta7_2);
					}else if(event.getAction()==MotionEvent.ACTION_UP){
						 v.findViewById(R.id.main).setBackgroundResource(R.drawable.yz_bta7);
						
					}
					// Not consuming the event lets the click listener below still finish the
					// activity.
					return false;
				}
			});
		} else if (ConfigApp.getConfig().getInt("root", -1) == 1) {
			top.setBackgroundResource(R.drawable.ls_bg1);
			main.setBackgroundResource(R.drawable.ls_bt4);
			rmain.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						 v.findViewById(R.id.main).setBackgroundResource(R.drawable.ls_bt4_1);
					}else if(event.getAction()==MotionEvent.ACTION_UP){
						 v.findViewById(R.id.main).setBackgroundResource(R.drawable.ls_bt4);
						
					}
					return false;
				}
			});
		}
		
		rmain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});
		// The list is set on the adapter after the request starts; results reach it only through
		// handler, so this order is harmless.
		request();
		
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped row index becomes MainLogic's position, which
				// AttendanceHistoryActivity uses to pick the entry from getAttendanceLists().
				MainLogic.getIns().setPosition(arg2);
				Intent intent=new Intent();
				intent.setClass(AttendanceListActivity.this, AttendanceHistoryActivity.class);
				startActivity(intent);
			}
		});
	}
	public void request(){
		 // Cleared before the connectivity check, so the shared list is also emptied when no
		 // network is available.
		 MainLogic.getIns().getAttendanceLists().clear();
	       if(DeviceUtil.isNetworkConnected(this)){
			  disProgress();
			  showProgress();
	          Thread thread = new Thread(){
	              public void run(){
	                  Message msg = new Message();
	                  /*建立HTTPost对象 */
						HttpPost httpRequest = new HttpPost(Constant.Root_Url);
						/*Post请求参数*/
						List<NameValuePair> param = new ArrayList<NameValuePair>();
						param.add(new BasicNameValuePair("classId", String
								.valueOf(id)));
						// Only classId and this action flag are sent; this list has no paging
						// parameters.
						param.add(new BasicNameValuePair("action_flag", "studentAttendanceList"));
						DefaultHttpClient httpClient = new DefaultHttpClient();
	                try {
							/*发出http求请求*/
							httpRequest.setEntity(new UrlEncodedFormEntity(param,"UTF-8"));
							/*取得http响应*/
							HttpResponse httpResponse = httpClient.execute(httpRequest);
							System.out.println(httpResponse.getStatusLine().getStatusCode());
							/*若状态码为200 ok*/
							if(httpResponse.getStatusLine().getStatusCode()==200){
								/*取出响应字符串*/
								strResult = EntityUtils.toString(httpResponse.getEntity());
								System.out.println("................"+strResult);
								msg.what = 4644;
								// Hands the stored body to handler, which runs on the UI thread.
								handler.sendMessage(msg);
							}else{
								System.out.println("Error Response: "+httpResponse.getStatusLine().toString());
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
	/**
	 * Bound to the UI thread's looper because the activity is created there, so parsing results
	 * can update the adapter directly.
	 */
	public final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 4644) {
				try {
				    // Expected shape: succ, message, and data holding list, an array of objects
				    // with id, name and time; time is stored as the entry's detail.
				    JSONObject json = new JSONObject(strResult);
					Boolean succ = json.getBoolean("succ");
					String message = json.getString("message");
					System.out.println(succ);
					if(succ){
						String data=json.getString("data");
						JSONObject jsonobject = new JSONObject(data);
						String StrResult = jsonobject.getString("list");
						JSONArray arr = new JSONArray(StrResult);
						for (int i = 0; i < arr.length(); i++) {
                            JSONObject temp = (JSONObject)arr.get(i);
                            int    id=temp.getInt("id");
                            String  name=temp.getString("name");
                            String   time=temp.getString("time");
                            AttendanceList attendancelist=new AttendanceList();
                            attendancelist.setId(id);
                            attendancelist.setName(name);
                            attendancelist.setDetail(time);
                            // Appends to the list that request() cleared, so a repeated load does
                            // not duplicate entries.
                            MainLogic.getIns().getAttendanceLists().add(attendancelist);
						}
						adapter.notifyDataSetChanged();
					}else{
						Toast.makeText(AttendanceListActivity.this, message, Toast.LENGTH_SHORT).show();
					}
					
					
					 } catch (JSONException e) {
						 e.printStackTrace();
					 }
				 // Runs after both a rejected reply and a JSON failure, so the progress dialog
				 // never stays open after a response.
				 disProgress();
			} else if (msg.what == 17) {
				 disProgress();
				
				 showDialog("请求超时！");
			}
		}

	};
	

	@Override
	public void getSelBitmap(Bitmap bitmap) {
		
	}
	
	
}
