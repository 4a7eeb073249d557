/*
 * Shows one person's attendance records a page at a time and loads further pages on demand.
 * Pulling the header reloads page 1, and pulling the footer asks for the next page while
 * currentPage is below allPages. request() sends a form POST on a new thread and keeps the reply
 * body in strResult, then posts a message to handler. handler runs on the UI thread, parses the
 * reply, updates both page counters from the server, and fills the shared MainLogic history list
 * before notifying the adapter. The id it sends depends on the stored "root" setting, on
 * teacherSelf, and on the entry AttendanceListActivity selected in MainLogic.
 */
package com.example.wk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.wk.adapter.AttendanceHistoryAdapter;
import com.example.wk.bean.AttendanceHistory;
import com.example.wk.bean.AttendanceList;
import com.example.wk.logic.MainLogic;
import com.example.wk.pull.PullToRefreshBase;
import com.example.wk.pull.PullToRefreshListView;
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
 * @Description:考勤历史
 */
public class AttendanceHistoryActivity extends BaseActivity {
	/**
	 * 页面布局控件
	 */
	private ListView list;
	private AttendanceHistoryAdapter adapter;
	/**
	 * Read from the intent extra; a value of 1 combined with root 1 makes request() send the
	 * user's own stored userid instead of the selected list entry's id.
	 */
	private int teacherSelf = 0;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * The worker thread writes this before it posts its message, and handler reads it afterwards;
	 * each response replaces the previous one.
	 */
	private String strResult;
	/**
	 * The page number sent to the server; failure paths step it back so the same page is requested
	 * again on the next pull.
	 */
	private int currentPage=1;
	/**
	 * Stays 0 until the first successful reply, so a footer pull before then fails 1 < 0 and only
	 * shows the toast.
	 */
	private int allPages;
	private RelativeLayout rmain,top;
	private ImageView main;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendancehistory);
		teacherSelf=getIntent().getIntExtra("teacherSelf", 0);
		rmain=(RelativeLayout)findViewById(R.id.rmain);
		main=(ImageView)findViewById(R.id.main);
		top=(RelativeLayout)findViewById(R.id.top);
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.listview);
		list = (ListView)mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnHeaderRefreshListener(new PullToRefreshBase.OnHeaderRefreshListener() {
			
			@Override
			public void onRefresh() {
				currentPage=1;
				request();
				// request() only starts a thread, so the refresh indicator closes before the
				// response arrives.
				mPullRefreshListView.onRefreshComplete();
			}
		});
		mPullRefreshListView.setOnFooterRefreshListener(new PullToRefreshBase.OnFooterRefreshListener() {
			
			@Override
			public void onRefresh() {
			      // Example: with allPages 3, pulls on pages 1 and 2 load pages 2 and 3, and a
			      // pull on page 3 only shows the toast.
			      if(currentPage<allPages){
						   currentPage++;
						   request();
						   mPullRefreshListView.onRefreshComplete();
					  }else{
						  mPullRefreshListView.onRefreshComplete();
						  Toast.makeText(AttendanceHistoryActivity.this, "没有更多数据", Toast.LENGTH_SHORT).show();
					  }
			}
		});
		adapter=new AttendanceHistoryAdapter(this);
		// Empties the shared list so that records from a previously viewed person are not shown
		// before page 1 arrives.
		MainLogic.getIns().getAttendanceHistorys().clear();
		request();
		list.setAdapter(adapter);
		
		// Each known root value (0, 1, 2) picks a skin, and its touch listener swaps the button
		// image while it is pressed; any other value keeps the layout defaults and adds no touch
		// listener.
		if (ConfigApp.getConfig().getInt("root", 0)==1) {
			main.setBackgroundResource(R.drawable.ls_bt4);
			top.setBackgroundResource(R.drawable.ls_bg1);
			rmain.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						 v.findViewById(R.id.main).setBackgroundResource(R.drawable.ls_bt4_1);
					}else if(event.getAction()==MotionEvent.ACTION_UP){
						 v.findViewById(R.id.main).setBackgroundResource(R.drawable.ls_bt4);
						
					}
					// Returning false leaves the event unconsumed, so the click listener below
					// still closes the screen.
					return false;
				}
			});
		} else if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			main.setBackgroundResource(R.drawable.bt4);
			top.setBackgroundResource(R.drawable.bg1);
			rmain.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						 v.findViewById(R.id.main).setBackgroundResource(R.drawable.bt4_1);
					}else if(event.getAction()==MotionEvent.ACTION_UP){
						 v.findViewById(R.id.main).setBackgroundResource(R.drawable.bt4);
						
					}
					return false;
				}
			});
		}else if (ConfigApp.getConfig().getInt("root", 0)==0) {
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
	}

	public void request(){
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
						// Example: root 1 with teacherSelf 1 sends the own userid, root 0 or root
						// 1 without it sends the selected entry's id, and root 2 sends the own
						// userid; for any other root no userInformationId is sent.
						if (teacherSelf == 1 && ConfigApp.getConfig().getInt("root", 0) ==1) {
							param.add(new BasicNameValuePair("userInformationId", String.valueOf(ConfigApp
									.getConfig().getInt("userid", 0))));
						} else if (ConfigApp.getConfig().getInt("root", 0)==0||ConfigApp.getConfig().getInt("root", 0) ==1) {
							// Requires MainLogic's position to index the current attendance list;
							// AttendanceListActivity sets it just before it opens this screen.
							param.add(new BasicNameValuePair("userInformationId", String.valueOf(((AttendanceList) MainLogic.getIns().getAttendanceLists().get(MainLogic.getIns().getPosition())).getId())));
						} else if (ConfigApp.getConfig().getInt("root", 0) ==2) {
							param.add(new BasicNameValuePair("userInformationId", String.valueOf(ConfigApp.getConfig().getInt("userid",0))));
						}
						param.add(new BasicNameValuePair("currentPage", String.valueOf(currentPage)));
						// Page size is fixed at 10 records.
						param.add(new BasicNameValuePair("countPerPage", "10"));
						param.add(new BasicNameValuePair("action_flag", "attendancePage"));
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
							// A new client is built for each request, so its connections are
							// released here whether the call succeeded or failed.
							httpClient.getConnectionManager().shutdown();
						}
	              }
	          };
	              
	          thread.start();
	}else{
		// The page asked for was not loaded: the next pull asks for it again.
		if (currentPage > 1) currentPage--;
		showDialog("无法连接到网络，请检查您的网络环境！");
	} 
	}
	/**
	 * Created on the UI thread, so handleMessage runs there and can touch the adapter and dialogs.
	 */
	public final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 4644) {
				try {
				    // Expected shape: succ and message at top level, data holding page, and page
				    // holding allPages, currentPage and a currentList of objects with id, date and
				    // moment; getString followed by re-parsing accepts nested objects as well as
				    // JSON text in strings.
				    JSONObject json = new JSONObject(strResult);
					Boolean succ = json.getBoolean("succ");
					// message is required even on success; a missing key throws JSONException,
					// which is printed, and then the progress dialog is still dismissed.
					String message = json.getString("message");
					System.out.println(succ);
					if(succ){
						String data=json.getString("data");
						JSONObject jsonobject = new JSONObject(data);
						String StrResult = jsonobject.getString("page");
						JSONObject json1 = new JSONObject(StrResult);
						allPages=json1.getInt("allPages");
						// The server's page number replaces the local one, so later footer pulls
						// continue from what was actually returned.
						currentPage=json1.getInt("currentPage");
						String data1=json1.getString("currentList");
						JSONArray arr = new  JSONArray(data1);
						// Page 1 replaces the list and later pages are appended; for example, a
						// header pull while on page 3 clears the list and refills it with the
						// first 10 records.
						if (currentPage==1) {
							MainLogic.getIns().getAttendanceHistorys().clear();
						}
						for (int i = 0; i < arr.length(); i++) {
                            JSONObject temp = (JSONObject)arr.get(i);
                        	int  id=temp.getInt("id");
                            String   date=temp.getString("date");
                            String  moment=temp.getString("moment");	
                            AttendanceHistory attendancehistory=new AttendanceHistory();
                            attendancehistory.setId(id);
                            attendancehistory.setTime(date);
                            attendancehistory.setDetail(moment);
                            MainLogic.getIns().getAttendanceHistorys().add(attendancehistory);
						}
						adapter.notifyDataSetChanged();
					}else{
						// A rejected request steps back like a failed one, so the same page is
						// asked for again.
						if (currentPage > 1) currentPage--;
						Toast.makeText(AttendanceHistoryActivity.this, message, Toast.LENGTH_SHORT).show();
					}
						 
					 } catch (JSONException e) {
						 e.printStackTrace();
					 }
				 disProgress();
			} else if (msg.what == 17) {
				 if (currentPage > 1) currentPage--;
				 disProgress();
				 showDialog("请求超时！");
			}
		}

	};
	
	@Override
	public void getSelBitmap(Bitmap bitmap) {
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
