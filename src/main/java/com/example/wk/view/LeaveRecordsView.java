/*
 * Loads the current user's leave records into a list and hands a selected row to the detail
 * screen. request posts a findLeaverecordsToJson form with the stored user id from a worker
 * thread. The worker keeps the response in strResult and signals handler with 4644 for status 200,
 * or 17 otherwise. handler turns data.tbLeaverecords into a new LeaveRecords array stored in
 * MyLogic and then attaches the adapter. A row click records its position in MainLogic, and the
 * detail screen uses it to pick the record id from that same array. The listener must be set
 * before the back button or a row is clicked.
 */
package com.example.wk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.wk.activity.BaseActivity;
import com.example.wk.activity.LeaveMainActivity;
import com.example.wk.activity.R;
import com.example.wk.adapter.LeaveRecordAdapter;
import com.example.wk.bean.LeaveRecords;
import com.example.wk.logic.LeaveViewChangeListener;
import com.example.wk.logic.MainLogic;
import com.example.wk.logic.MyLogic;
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

public class LeaveRecordsView extends RelativeLayout{
	private Context ctx;
	private RelativeLayout rback;
	private ListView list;
	/**
	 * Built once here, but attached to the list only after a successful load.
	 */
	private LeaveRecordAdapter adapter;
	/**
	 * 请假记录主界面与子界面变化监听器
	 */
	private LeaveViewChangeListener leaveViewChangeListener;
	
	/**
	 * 服务器返回的结果
	 */
	private String strResult;
	
	public LeaveRecordsView(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.ctx = context;
		LayoutInflater.from(context).inflate(R.layout.leaverecords, this);
		this.rback = (RelativeLayout) this.findViewById(R.id.rback);
		this.list = (ListView) this.findViewById(R.id.listview);
		this.adapter = new LeaveRecordAdapter(ctx);
		// Press feedback only; returning false lets the click listener still fire.
		this.rback.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					v.findViewById(R.id.back).setBackgroundResource(R.drawable.bt4_1);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					v.findViewById(R.id.back).setBackgroundResource(R.drawable.bt4);
				}
				return false;
			}
		});
		
		this.rback.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0){
					leaveViewChangeListener.showLeave();
			}
		});
		this.list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The position is stored before switching views so that
				// LeaveRecordsDetailView.request can use it as an index into MyLogic's array.
				MainLogic.getIns().setPosition(position);
				leaveViewChangeListener.showLeaveRecordsDetail();
				// Code 280 goes to LeaveMainActivity with no payload after the view has switched.
				LeaveMainActivity.sendHandlerMessage(280, null);
			}
			
		});
	}
	
	 public void setLeaveViewChangeListener(LeaveViewChangeListener leaveViewChangeListener){
	    	this.leaveViewChangeListener = leaveViewChangeListener;
	    }
	 
	 
	  public void request(){
		  if (DeviceUtil.isNetworkConnected(ctx)) {
				((BaseActivity) ctx).disProgress();
				((BaseActivity) ctx).showProgress();
				Thread t = new Thread() {
					@Override
					public void run() {
						Message msg = new Message();
						HttpPost httpRequest = new HttpPost(Constant.Root_Url);
						List<NameValuePair> param = new ArrayList<NameValuePair>();
						param.add(new BasicNameValuePair("userInformationId", String
								.valueOf(ConfigApp.getConfig().getInt("userid", 0))));
						param.add(new BasicNameValuePair("action_flag",
								"findLeaverecordsToJson"));
						DefaultHttpClient httpClient = new DefaultHttpClient();
						try {
							httpRequest.setEntity(new UrlEncodedFormEntity(param,
									"UTF-8"));
							HttpResponse httpResponse = httpClient
									.execute(httpRequest);
							System.out.println(httpResponse.getStatusLine()
									.getStatusCode());
							// Only 200 counts as success; other statuses and exceptions both
							// become code 17.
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
							// Runs on every path, so each request's connection manager is closed.
							httpClient.getConnectionManager().shutdown();
						}
					}
				};
				t.start();
			} else {
				((BaseActivity) ctx)
						.showDialog("无法连接到网络，请检查您的网络环境！");
			}
	  }
	  
	    /**
	     * 使用匿名内部类重写handler使用的的handleMessage方法
	     */
	    public final Handler handler = new Handler() {
	        // Runs on the Looper of the constructing thread, which lets it touch the ListView.
	        public void handleMessage(Message msg) {
	    			if(msg.what==4644){
	    				try {
	    					JSONObject jo = new JSONObject(strResult);
	    					Boolean succ = jo.getBoolean("succ");
		      				String message = jo.getString("message");
						
	    					System.out.println(succ);
	    					if(!succ){
	    						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
	    					}else{ 
	    						String data = jo.getString("data");
								JSONObject joo = new JSONObject(data);
								// The records sit at data.tbLeaverecords, and each level is
								// fetched as text with getString and parsed again.
								String tbLeaverecords = joo.getString("tbLeaverecords");
								JSONArray ja = new JSONArray(tbLeaverecords);
								// The shared array is replaced before the loop and sized to the
								// response: three records give a length-3 array filled at indices
								// 0 to 2. An empty array gives length 0 and an empty list.
								MyLogic.getIns().setLeaveRecords(new LeaveRecords[ja.length()]);
								for(int j=0;j<ja.length();j++){
									// Each element needs an int "id" and string type, explain,
									// startTime and endTime. A missing key throws JSONException,
									// which leaves later slots null and the adapter unattached.
									JSONObject jooo = (JSONObject) ja.get(j);
									int id = jooo.getInt("id");
									String type = jooo.getString("type");
									String explain = jooo.getString("explain");
									String startTime = jooo.getString("startTime");
									String endTime = jooo.getString("endTime");	
									LeaveRecords leaveRecords = new LeaveRecords();
									leaveRecords.setId(id);
									leaveRecords.setType(type);
									leaveRecords.setExplain(explain);
									leaveRecords.setStartTime(startTime);
									leaveRecords.setEndTime(endTime);
									MyLogic.getIns().getLeaveRecords()[j] = leaveRecords;
								}	
								// Setting the adapter after the loop means the list is bound only
								// once every slot is filled.
								list.setAdapter(adapter);
	    					}
	    				
					} catch (JSONException e) {
						// Parse errors are only printed; the progress is still dismissed below.
						e.printStackTrace();
					}
		      		((BaseActivity)ctx).disProgress();
	    		} else if (msg.what == 17) {
	    			((BaseActivity)ctx).disProgress();
	    			((BaseActivity)ctx).showDialog("请求超时！");
	    		}
	        }
	    };
	
}
