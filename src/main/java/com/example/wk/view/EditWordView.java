/*
 * Lets the user edit one text value and saves it to the server as an update of the user's "sign"
 * field, then returns to the teacher profile screen. request fills the edit box. The save button
 * checks the text and the network, shows progress and posts a form from a worker thread. The
 * worker keeps the response body in strResult and reports through handler with code 4644 for a 200
 * response, or 17 for any other status or exception. handler parses the JSON, toasts its message
 * and, on success, switches views and passes the saved text to MyTeacherMainActivity.
 * setMyTeacherViewChangeListener must be called before the back button is clicked or a save
 * succeeds.
 */
package com.example.wk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.BaseActivity;
import com.example.wk.activity.MyTeacherMainActivity;
import com.example.wk.activity.R;
import com.example.wk.logic.MyTeacherViewChangeListener;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.DeviceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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

public class EditWordView extends RelativeLayout{
	/**
	 * Cast to BaseActivity for progress and dialogs, so this view must be created inside a
	 * BaseActivity or those calls throw ClassCastException.
	 */
	private Context ctx;
	private RelativeLayout rback;
	private TextView save;
	private EditText content;
	/**
	 * 导师资料主界面与子界面变化控制监听器
	 */
	private MyTeacherViewChangeListener myTeacherViewChangeListener;
	/**
	 * 服务器返回的结果
	 */
	private String strResult;
	
	public EditWordView(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.ctx = context;
		LayoutInflater.from(context).inflate(R.layout.editword, this);
		this.rback = (RelativeLayout) this.findViewById(R.id.rback);
		this.save = (TextView) this.findViewById(R.id.save);
		this.content = (EditText) this.findViewById(R.id.content);
		// Swaps the back icon background on press and release; returning false leaves the event
		// unconsumed, so the click listener below still fires.
		this.rback.setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					v.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4_1);
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					v.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4);
				}
				return false;
			}
		});
		
		this.rback.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0){
					myTeacherViewChangeListener.showMyTeacher();
			}
		});
		this.save.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				if(content.getText().toString().equals("")||content.getText().toString().equals(null)){
    				Toast.makeText(ctx, "不能会空", Toast.LENGTH_SHORT).show();
    			}else{
    				if (DeviceUtil.isNetworkConnected(ctx)) {
    					((BaseActivity) ctx).disProgress();
    					((BaseActivity) ctx).showProgress();
    					// The HTTP call runs off the main thread because Android does not allow
    					// network access there.
    					Thread t = new Thread() {
    						@Override
    						public void run() {
    							Message msg = new Message();
    							HttpPost httpRequest = new HttpPost(Constant.Root_Url);
    							List<NameValuePair> param = new ArrayList<NameValuePair>();
    							// The user id comes from the app config and falls back to 0 when
    							// no "userid" is stored.
    							param.add(new BasicNameValuePair("userInformationId", String
    									.valueOf(ConfigApp.getConfig().getInt("userid", 0))));
    							param.add(new BasicNameValuePair("action_flag",
    									"updateUserInformation"));
    							param.add(new BasicNameValuePair("key",
    							"sign"));
    							try {
									// The text is URL-encoded here and again by
									// UrlEncodedFormEntity, so the server receives it encoded
									// twice: a space becomes "+" here and "%2B" in the body. UTF-8
									// is always supported, so the catch does not run in practice.
									param.add(new BasicNameValuePair("value",
									URLEncoder.encode(content.getText().toString(),"utf-8")));
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								}
    							// A new client is made for each save, and the finally block shuts
    							// its connection manager down after success, an error status or an
    							// exception.
    							DefaultHttpClient httpClient = new DefaultHttpClient();
    							try {
    								httpRequest.setEntity(new UrlEncodedFormEntity(param,
    										"UTF-8"));
    								HttpResponse httpResponse = httpClient
    										.execute(httpRequest);
    								System.out.println(httpResponse.getStatusLine()
    										.getStatusCode());
    								// Only status 200 counts as success; any other status and any
    								// thrown exception take the code 17 path, which shows a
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
			}
		});
	}
	
	 public void setMyTeacherViewChangeListener(MyTeacherViewChangeListener myTeacherViewChangeListener){
	    	this.myTeacherViewChangeListener = myTeacherViewChangeListener;
	    }
	 
	 
	  public void request(Object word){
		  this.content.setText((word.toString()).toString());
	  }
	  
	    /**
	     * 使用匿名内部类重写handler使用的的handleMessage方法
	     */
	    public final Handler handler = new Handler() {
	        public void handleMessage(Message msg) {
	    			if(msg.what==4644){
	    				try {
	    					// The body must be a JSON object with a boolean "succ" and a string
	    					// "message"; a missing key or a non-JSON body lands in the catch and
	    					// shows a failure toast.
	    					JSONObject jo = new JSONObject(strResult);
	    					Boolean succ = jo.getBoolean("succ");
		      				String message = jo.getString("message");	      				
	    					System.out.println(succ);
	    					if(!succ){
	    						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
	    					}else{ 
	    						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
	    						// On success the view is switched back first, then code 295
	    						// carries the saved text to MyTeacherMainActivity.
	    						myTeacherViewChangeListener.showMyTeacher();
	    						MyTeacherMainActivity.sendHandlerMessage(295,content.getText().toString());
	    					}
	    				
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(ctx, "保存失败！", Toast.LENGTH_SHORT).show();
					}
		      		((BaseActivity)ctx).disProgress();
	    		} else if (msg.what == 17) {
	    			((BaseActivity)ctx).disProgress();
	    			((BaseActivity)ctx).showDialog("请求超时！");
	    		}
	        }
	    };
	
}
