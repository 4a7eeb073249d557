/*
 * Shows the contact details used for password recovery. On creation it posts a findPassword action
 * to the login servlet on a background thread, stores the raw body in strResult and signals the
 * main-thread handler with a message code. The handler parses the JSON and fills the weekday,
 * weekend and mail text views. It also keeps the two hotline numbers in fields that the weekday
 * and weekend click listeners pass to the dialer, so tapping a row does nothing until a successful
 * reply has filled its number.
 */
package com.example.wk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

/**
 * 忘记密码
 */
public class ForgetActivity extends BaseActivity {

	private RelativeLayout rback;
	private RelativeLayout top;
	private ImageView weekdays_img;
	private ImageView weekends_img;
	/**
	 * Raw response body, written by the request thread before it sends the success message and
	 * read by the handler only after that message arrives.
	 */
	private String strResult;
	private TextView weekdays_content;
	private TextView weekends_content;
	private TextView mail_content;
	/**
	 * Stays empty until a successful reply is parsed; the click listeners test for the empty
	 * string and skip dialing.
	 */
	private String hotline="";
	private String standbyHotline="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget);
		//初始化数据
		rback=(RelativeLayout)findViewById(R.id.rback);
		top=(RelativeLayout)findViewById(R.id.top);
		weekdays_content=(TextView)findViewById(R.id.weekdays_content);
		weekends_content=(TextView)findViewById(R.id.weekends_content);
		mail_content=(TextView)findViewById(R.id.mail_content);
		weekdays_img=(ImageView)findViewById(R.id.weekdays_img);
		weekends_img=(ImageView)findViewById(R.id.weekends_img);
		top.setBackgroundResource(R.drawable.bg1);
			rback.setBackgroundResource(R.drawable.bt4);
		// Runs after the views are looked up, because the handler writes into them when the reply
		// arrives.
		request();//加载网络数据
		rback.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					// Shows the pressed drawable on down and restores it on up; returning false
					// lets the click listener below still receive the tap and finish the activity.
					if(arg1.getAction()==MotionEvent.ACTION_DOWN){
						arg0.findViewById(R.id.back).setBackgroundResource(R.drawable.bt4_1);
					}
					else if(arg1.getAction()==MotionEvent.ACTION_UP){
						arg0.findViewById(R.id.back).setBackgroundResource(R.drawable.bt4);
					}
					return false;
				}
				
			});
		rback.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					finish();
				}
				
			});
		findViewById(R.id.weekends).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(!"".equals(standbyHotline)){
					dial(standbyHotline);
				}
			}
		});
		findViewById(R.id.weekdays).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(!"".equals(hotline)){
					dial(hotline);
				}
			}
		});
	}
	/**
	 * Without a connection only a dialog is shown and no handler message is sent, so the views
	 * keep their layout text.
	 */
	private void request(){//联网获取信息
		if (DeviceUtil.isNetworkConnected(this)) {//判断是否有网络
			
			disProgress();
			showProgress();//显示进度条
			
			new Thread() {
				@Override
				public void run() {
					// Each outcome below, whether a 200 reply, another status or a thrown
					// exception, sets what on this message and sends it once.
					Message msg = new Message();
					
					// 定义HttpPost对象
					HttpPost httpRequest = new HttpPost(
							"http://api.school.example/servlet/LoginAction");
					// 通过post方式传入参数
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					
					// The form carries only the action name; no user identifier is sent.
					param.add(new BasicNameValuePair("action_flag",
							"findPassword"));
					
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param,
								"UTF-8"));
						// 发送请求并等待接收响应
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);

						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						// 判断是否请求成功
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							// 获得响应信息
							strResult = EntityUtils.toString(httpResponse
									.getEntity());
							System.out.println("................" + strResult);
							// 0x1224 tells the handler that strResult holds a body; any other
							// status or exception reports 0x0011 instead.
							msg.what=0x1224;		
							handler.sendMessage(msg);
						} else {
							System.out.println("Error Response: "
									+ httpResponse.getStatusLine().toString());
							msg.what=0x0011;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
						msg.what=0x0011;
						handler.sendMessage(msg);
					} finally {
						// Releases the client's connections whether the call succeeded or threw.
						httpClient.getConnectionManager().shutdown();
					}
				}
			}.start();
		} else {
			showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}
	/**
	 * Created on the main thread with the activity, so handleMessage runs there and may update
	 * views.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0x1224){
			try {
				JSONObject jo=new JSONObject(strResult);
				Boolean succ= jo.getBoolean("succ");
				String message=jo.getString("message");		
				System.out.println(succ);
				if(succ==false){
					// A false succ shows the server's message as a short toast (duration 0 is
					// Toast.LENGTH_SHORT) and leaves both hotlines empty.
					Toast.makeText(ForgetActivity.this.getBaseContext(),message,0).show();//提示框
				}else{
					// data holds a JSON string that is parsed a second time; for data
					// {"mail":"m","hotline":"1","standbyHotline":"2"} the weekday row shows and
					// dials 1, and the weekend row shows and dials 2.
					String data=jo.getString("data");
					JSONObject joo=new JSONObject(data);
					
						String mail=joo.getString("mail");
						hotline=joo.getString("hotline");
						standbyHotline=joo.getString("standbyHotline");
						weekdays_content.setText(hotline);
						weekends_content.setText(standbyHotline);
						mail_content.setText(mail);
				}
				
			} catch (JSONException e) {
				// A malformed body or a missing key dismisses progress and shows a parse-failure
				// dialog; the return skips the dismiss below.
				e.printStackTrace();
				disProgress();
				showDialog("数据解析失败！");
				return;
			}//json解析
			disProgress();
			}else if(msg.what==0x0011){
				// Non-200 replies and exceptions share this code, so every request failure is
				// reported as a timeout.
				disProgress();
				showDialog("请求超时！");
			}
		}
	};
	/**
	 * Left empty; nothing on this screen uses the bitmap.
	 */
	@Override
	public void getSelBitmap(Bitmap bitmap) {

	}
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	/**
	 * ACTION_DIAL opens the dialer with the number filled in and does not place the call itself.
	 */
	private void dial(String number) {
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}
	protected void onResume() {
		super.onResume();

	}
}
