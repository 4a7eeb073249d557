/*
 * Displays one class notice and lets its author delete it. request() and requestDel() each post
 * the selected notice's id and the stored user id to Constant.Root1 on a worker thread, save the
 * response body in strResult and send a message code to handler, which parses the JSON on the
 * handler's thread and updates the views. The constructor themes the layout from the stored "root"
 * value, and the Context must be a BaseActivity because it is cast for progress and dialogs.
 * setViewChangeListener must be called before the back, statistics or successful delete paths run,
 * since the listener is used without a null check.
 */
package com.example.wk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.BaseActivity;
import com.example.wk.activity.ClassNoticeMainActivity;
import com.example.wk.activity.R;
import com.example.wk.bean.ClassNotice;
import com.example.wk.logic.MainLogic;
import com.example.wk.logic.ViewChangeListener;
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
import org.json.JSONException;
import org.json.JSONObject;

public class ClassNoticeDetailView extends RelativeLayout{
	

	private Context ctx;
	private ViewChangeListener viewChangeListener;
	private RelativeLayout detail_rback;
	private RelativeLayout detail_top;
	private ImageView detail_tongji;
	/**
	 * Raw response body, written by whichever worker thread finished last and read by handler, so
	 * request() and requestDel() share it.
	 */
	private String strResult;
	private TextView detail_title;
	private TextView detail_name;
	private TextView detail_day;
	private TextView detail_detail;
	private String content;
	private String title;
	private TextView del;

	
	/**
	 * Created during construction with no Looper argument, so messages run on the constructing
	 * thread's looper. 0x1224 fills the detail, 0x1225 handles a delete result, and 0x11 covers
	 * both a non-200 status and any request exception.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0x1224){
				try {
					JSONObject jo = new JSONObject(strResult);
					// A missing "succ" or "message" key throws JSONException and lands in the
					// catch below, skipping all view updates.
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (succ) {
						String data = jo.getString("data");
						
						// The payload is nested: "data" holds a JSON string whose "notice" field
						// is parsed again to reach the notice fields.
						JSONObject joo = new JSONObject(data);
						String notice = joo
								.getString("notice");
						
						JSONObject joooo = new JSONObject(notice);
						content = joooo.getString("content");
						title = joooo.getString("title");
						String name = joooo.getString("username");
						String dateStr = joooo.getString("dateStr");
						int userInformationId = joooo.getInt("userInformationId");
						
						detail_title.setText(title);
						detail_name.setText(name+" 老师");
						detail_day.setText(dateStr);
						detail_detail.setText(content);
						
						// The delete button appears only when the stored user id matches the
						// notice's author id. With no stored "userid" the default 0 is compared,
						// so a notice whose author id is 0 would still match.
						if(ConfigApp.getConfig().getInt("userid", 0) == userInformationId){
							del.setVisibility(View.VISIBLE);
							// Here "root" defaults to -1, so a missing value shows the button with
							// its layout background. The constructor defaults to 0 and would apply
							// the 0 theme.
							if(ConfigApp.getConfig().getInt("root", -1)==2){
								del.setBackgroundResource(R.drawable.button_student_selector);
						
							}else if(ConfigApp.getConfig().getInt("root", -1)==1){
								del.setBackgroundResource(R.drawable.button_teacher_selector);
								
							}else if(ConfigApp.getConfig().getInt("root", -1)==0){
								del.setBackgroundResource(R.drawable.button_head_selector);
							}
						}
						else{
							del.setVisibility(View.GONE);
						}
						
					} else {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Parse failures are only logged. The progress dismissal after the try still
					// runs, so the spinner closes and the views keep their earlier text.
					e.printStackTrace();
				}
				((BaseActivity) ctx).disProgress();
			}else if(msg.what == 0x11){
				((BaseActivity) ctx).disProgress();
				((BaseActivity) ctx).showDialog("请求超时！");
			}else if(msg.what == 0x1225){
				try {
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (succ) {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
						// A successful delete returns to the notice list and sends 0x115 to
						// ClassNoticeMainActivity.
						viewChangeListener.showNotice();
						ClassNoticeMainActivity.sendHandlerMessage(0x115,null);
					} else {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				((BaseActivity) ctx).disProgress();
			}
		}
	};


	/**
	 * Inflates the layout and picks a theme by "root". A value of 2 uses bg1/bt4 and hides the
	 * statistics icon. A value of 1 uses the ls_ images and shows it. A value of 0 uses the yz_
	 * images and hides it. Any other value leaves the layout defaults and attaches no touch
	 * listener.
	 */
	public ClassNoticeDetailView(final Context context, AttributeSet attrs) {
		super(context,attrs);
		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.classnoticedetail, this);
		detail_rback = (RelativeLayout)findViewById(R.id.detail_rback);
		detail_title = (TextView)findViewById(R.id.detail_title);
		detail_name = (TextView)findViewById(R.id.detail_name);
		detail_day = (TextView)findViewById(R.id.detail_day);
		detail_detail = (TextView)findViewById(R.id.detail_detail);
		detail_top =(RelativeLayout) findViewById(R.id.detail_top);
		detail_tongji = (ImageView)findViewById(R.id.detail_tongji);
		del = (TextView)findViewById(R.id.del);
		if(ConfigApp.getConfig().getInt("root", 0)==2){
			detail_top.setBackgroundResource(R.drawable.bg1);
			detail_rback.setBackgroundResource(R.drawable.bt4);
			detail_tongji.setVisibility(View.GONE);
			// Swaps the detail_back child to its pressed image on ACTION_DOWN and back on
			// ACTION_UP. Returning false lets the click listener set below still receive the
			// event.
			detail_rback.setOnTouchListener(new OnTouchListener() {
				
				public boolean onTouch(View view, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						view.findViewById(R.id.detail_back).setBackgroundResource(R.drawable.bt4_1);
					}else if(event.getAction()==MotionEvent.ACTION_UP){
						view.findViewById(R.id.detail_back).setBackgroundResource(R.drawable.bt4);
					}
					return false;
				}
			});
		}else if(ConfigApp.getConfig().getInt("root", 0)==1){
			detail_top.setBackgroundResource(R.drawable.ls_bg1);
			detail_rback.setBackgroundResource(R.drawable.ls_bt4);
			detail_tongji.setVisibility(View.VISIBLE);
			detail_rback.setOnTouchListener(new OnTouchListener() {
				
				public boolean onTouch(View view, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						view.findViewById(R.id.detail_back).setBackgroundResource(R.drawable.ls_bt4_1);
					}else if(event.getAction()==MotionEvent.ACTION_UP){
						view.findViewById(R.id.detail_back).setBackgroundResource(R.drawable.ls_bt4);
					}
					return false;
				}
			});
		}else if(ConfigApp.getConfig().getInt("root", 0)==0){
			detail_top.setBackgroundResource(R.drawable.yz_bg1);
			detail_rback.setBackgroundResource(R.drawable.yz_bta7);
			detail_tongji.setVisibility(View.GONE);
			detail_rback.setOnTouchListener(new OnTouchListener() {
				
				public boolean onTouch(View view, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						view.findViewById(R.id.detail_back).setBackgroundResource(R.drawable.yz_bta7_2);
					}else if(event.getAction()==MotionEvent.ACTION_UP){
						view.findViewById(R.id.detail_back).setBackgroundResource(R.drawable.yz_bta7);
					}
					return false;
				}
			});
		}
		
		// The button is only made visible by the 0x1224 path, so a delete can only follow a loaded
		// detail.
		del.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				requestDel();
			}
		});
		
		detail_tongji.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Switches to the statistics view, then sends code 0x114 to the main activity.
				viewChangeListener.showTongji();
				ClassNoticeMainActivity.sendHandlerMessage(0x114,null);
			}
		});
		
		// Same reset as clear() but also returns to the list, so a later notice never shows stale
		// text or a stale delete button.
		detail_rback.setOnClickListener(new OnClickListener() {
			
			public void onClick(View view) {
				viewChangeListener.showNotice();
				detail_title.setText("");
				detail_name.setText("");
				detail_day.setText("");
				detail_detail.setText("");
				del.setVisibility(View.GONE);
			}
		});
	}
	

	public void setViewChangeListener(ViewChangeListener viewChangeListener) {
		this.viewChangeListener = viewChangeListener;
	}



	
	/**
	 * The notice id is taken from MainLogic's list at the stored position when the worker thread
	 * runs, so the list and position must be set before calling. Calling disProgress first keeps
	 * repeated calls from stacking progress indicators.
	 */
	public void request(){
		if(DeviceUtil.isNetworkConnected(ctx)){
			((BaseActivity) ctx).disProgress();
			((BaseActivity) ctx).showProgress();
		new Thread() {
			public void run() {
				Message msg = new Message();
				// A new client is created per call and its connection manager is shut down in the
				// finally block, releasing connections on both success and failure.
				HttpPost httpRequest = new HttpPost(Constant.Root1);
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("userInformationId",String.valueOf(ConfigApp.getConfig().getInt("userid", 0))));
				// An out-of-range position or a non-ClassNotice element throws inside the try and
				// becomes message 0x11, shown as a timeout.
				param.add(new BasicNameValuePair("noticeId",String.valueOf(((ClassNotice) MainLogic.getIns().getClassNotice().get(MainLogic.getIns().getPosition())).getId())));
				param.add(new BasicNameValuePair("action_flag","getStudentNotice"));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					httpRequest.setEntity(new UrlEncodedFormEntity(param,
							"UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					System.out.println(httpResponse.getStatusLine().getStatusCode());
					// Only status 200 counts as a response. Any other status is reported exactly
					// like a timeout.
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						strResult = EntityUtils.toString(httpResponse.getEntity());
						System.out.println("................"+strResult);
						msg.what = 0x1224;
						handler.sendMessage(msg);
					} else {
						System.out.println("Error Response: "+ httpResponse.getStatusLine().toString());
						msg.what = 0x11;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					System.out.println(String.valueOf(e.getMessage()));
					
					msg.what = 0x11;
					handler.sendMessage(msg);
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}.start();
		}else{
			((BaseActivity) ctx).showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}
	
	/**
	 * Mirrors request() but sends action_flag "deleteClassNotice" and reports through code 0x1225,
	 * reusing strResult and the same failure code 0x11.
	 */
	public void requestDel(){
		if(DeviceUtil.isNetworkConnected(ctx)){
			((BaseActivity) ctx).disProgress();
			((BaseActivity) ctx).showProgress();
		new Thread() {
			public void run() {
				Message msg = new Message();
				HttpPost httpRequest = new HttpPost(Constant.Root1);
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("userInformationId",String.valueOf(ConfigApp.getConfig().getInt("userid", 0))));
				param.add(new BasicNameValuePair("noticeId",String.valueOf(((ClassNotice) MainLogic.getIns().getClassNotice().get(MainLogic.getIns().getPosition())).getId())));
				param.add(new BasicNameValuePair("action_flag","deleteClassNotice"));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					httpRequest.setEntity(new UrlEncodedFormEntity(param,
							"UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					System.out.println(httpResponse.getStatusLine().getStatusCode());
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						strResult = EntityUtils.toString(httpResponse.getEntity());
						System.out.println("................"+strResult);
						msg.what = 0x1225;
						handler.sendMessage(msg);
					} else {
						System.out.println("Error Response: "+ httpResponse.getStatusLine().toString());
						msg.what = 0x11;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					System.out.println(String.valueOf(e.getMessage()));
					
					msg.what = 0x11;
					handler.sendMessage(msg);
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}.start();
		}else{
			((BaseActivity) ctx).showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}

	/**
	 * Resets the detail fields and hides the delete button without changing views, for callers
	 * that reuse this view for another notice.
	 */
	public void clear() {
		detail_title.setText("");
		detail_name.setText("");
		detail_day.setText("");
		detail_detail.setText("");
		del.setVisibility(View.GONE);
	}

}
