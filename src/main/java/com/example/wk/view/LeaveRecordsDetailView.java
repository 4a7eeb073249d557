/*
 * Shows the details of the leave record chosen in the records list. request reads that record's id
 * from the LeaveRecords array held by MyLogic, at the index stored in MainLogic, and posts a
 * findLeaverecordsDetailToJson form from a worker thread. The worker keeps the response body in
 * strResult and signals handler with 4644 for status 200, or 17 otherwise. handler then parses the
 * "data" object into the five text views. The back button returns to the records list through the
 * listener, which must be set first.
 */
package com.example.wk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.BaseActivity;
import com.example.wk.activity.R;
import com.example.wk.logic.LeaveViewChangeListener;
import com.example.wk.logic.MainLogic;
import com.example.wk.logic.MyLogic;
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
import org.json.JSONException;
import org.json.JSONObject;

public class LeaveRecordsDetailView extends RelativeLayout{
	private Context ctx;
	private RelativeLayout rback;
	private TextView type;
	private TextView explain;
	private TextView name;
	private TextView className;
	private TextView time;
	/**
	 * 请假记录主界面与子界面变化监听器
	 */
	private LeaveViewChangeListener leaveViewChangeListener;
	
	/**
	 * 服务器返回的结果
	 */
	private String strResult;
	
	public LeaveRecordsDetailView(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.ctx = context;
		LayoutInflater.from(context).inflate(R.layout.leaverecordsdetail, this);
		this.rback = (RelativeLayout) this.findViewById(R.id.rback);
		this.type = (TextView) this.findViewById(R.id.type);
		this.explain = (TextView) this.findViewById(R.id.explain);
		this.name = (TextView) this.findViewById(R.id.name);
		this.className = (TextView) this.findViewById(R.id.classname);
		this.time = (TextView) this.findViewById(R.id.time);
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
					leaveViewChangeListener.showLeaveRecords();
			}
		});
	}
	
	
	 public void setLeaveViewChangeListener(LeaveViewChangeListener leaveViewChangeListener){
	    	this.leaveViewChangeListener = leaveViewChangeListener;
	    }
	 
	 
	  /**
	   * Precondition: MyLogic's LeaveRecords array is filled and MainLogic's position is a valid
	   * index into it.
	   */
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
						// For example, position 2 sends the id of the third record loaded by the
						// list screen.
						param.add(new BasicNameValuePair("leaverecordsId", String
								.valueOf(MyLogic.getIns().getLeaveRecords()[MainLogic.getIns().getPosition()].getId())));
						param.add(new BasicNameValuePair("action_flag",
								"findLeaverecordsDetailToJson"));
						DefaultHttpClient httpClient = new DefaultHttpClient();
						try {
							httpRequest.setEntity(new UrlEncodedFormEntity(param,
									"UTF-8"));
							// Logs the request as a query-style string, e.g.
							// url?leaverecordsId=7&action_flag=findLeaverecordsDetailToJson. The
							// form entity is string-backed and repeatable, so reading it here does
							// not empty the body sent next.
							Log.e("url", httpRequest.getURI()+"?"+EntityUtils.toString(httpRequest.getEntity()));
							HttpResponse httpResponse = httpClient
									.execute(httpRequest);
							System.out.println(httpResponse.getStatusLine()
									.getStatusCode());
							// Any non-200 status, like any exception below, ends in code 17 and a
							// timeout dialog.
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
	        // Runs on the Looper of the thread that built this view, so widget updates here are
	        // allowed.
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
	    						// "data" is read with getString, which yields its JSON text
	    						// whether the server sends a nested object or a quoted string, and
	    						// that text is then parsed again.
	    						String data = jo.getString("data");
	    						JSONObject joo = new JSONObject(data);
	    						// Each of time, name, className, explain and type must be present.
	    						// One missing key throws before any text view is set, so the
	    						// screen keeps its earlier values.
	    						String time1 = joo.getString("time");
	    						String name1 = joo.getString("name");
	    						String className1 = joo.getString("className");
	    						String explain1 = joo.getString("explain");
	    						String type1 = joo.getString("type");
	    						
	    						System.out.println(type1+"...............");
	    						time.setText(time1);
	    						name.setText(name1);
	    						className.setText(className1);
	    						explain.setText(explain1);
	    						type.setText(type1);
	    					}
	    				
					} catch (JSONException e) {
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
