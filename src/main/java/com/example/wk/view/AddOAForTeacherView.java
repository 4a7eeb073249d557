/*
 * A form view for a teacher notice that sends the title and content either as an SMS or to the
 * server, depending on the static Constant.oaSend. The server path copies the fields into
 * Constant, posts them on a new thread with the isAll toggle, the MainLogic data and the stored
 * user id, and passes the reply to the UI-thread handler through strResult and a message code. The
 * SMS path opens a messaging screen addressed to every number from MainLogic. The context must be
 * a BaseActivity, and an OAForTeacherMainActivity for SMS. The listener must be set before back is
 * clicked or a successful reply arrives.
 */
package com.example.wk.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.BaseActivity;
import com.example.wk.activity.OAForTeacherMainActivity;
import com.example.wk.activity.R;
import com.example.wk.logic.MainLogic;
import com.example.wk.logic.OAForTeacherViewChangeListener;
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

public class AddOAForTeacherView extends RelativeLayout {

	private Context ctx;
	private RelativeLayout rback;
	private TextView send_msg_btn;
	private ImageView send_msg;
	/**
	 * The toggle is sent as isAll with the value 0 or 1. Clicking the send_msg icon flips it and
	 * changes its background.
	 */
	private int send = 0;
	private EditText title;
	private EditText content;
	/**
	 * The Handler runs on the thread that builds the view, since no Looper is passed. Code 17
	 * signals a non-200 status or an exception; code 4645 signals that strResult holds a 200 body.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 17) {
				((BaseActivity) ctx).disProgress();
				((BaseActivity) ctx).showDialog("请求超时！");
			} else if (msg.what == 4645) {
				try {
					// The reply needs a boolean succ and a string message. A JSONException shows
					// the timeout dialog. Either way the progress indicator is then closed.
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (!succ) {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
						// Only a successful reply switches to the list and sends code 277 to the
						// activity's handler.
						oaForTeacherViewChangeListener.showList();
						OAForTeacherMainActivity.sendHandlerMessage(277, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					((BaseActivity) ctx).showDialog("请求超时！");
				}
				((BaseActivity) ctx).disProgress();
			}
		}

	};
	/**
	 * The worker thread sets this before sending message 4645, and the handler then reads it.
	 */
	private String strResult;
	private OAForTeacherViewChangeListener oaForTeacherViewChangeListener;

	public void setOAForTeacherViewChangeListener(
			OAForTeacherViewChangeListener oaForTeacherViewChangeListener) {
		this.oaForTeacherViewChangeListener = oaForTeacherViewChangeListener;
	}

	public AddOAForTeacherView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.addoateacher, this);
		rback = (RelativeLayout) findViewById(R.id.rback);
		send_msg_btn = (TextView) findViewById(R.id.send_msg_btn);
		send_msg = (ImageView) findViewById(R.id.send_msg);
		title = (EditText) findViewById(R.id.title);
		content = (EditText) findViewById(R.id.content);
		rback.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Only the back icon's pressed look changes here. Returning false keeps the click
				// listener working.
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					arg0.findViewById(R.id.back).setBackgroundResource(
							R.drawable.yz_bta7_2);
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					arg0.findViewById(R.id.back).setBackgroundResource(
							R.drawable.yz_bta7);
				}
				return false;
			}
		});
		rback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				oaForTeacherViewChangeListener.showSend();
			}
		});
		send_msg_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Constant.oaTitle = title.getText().toString();
				Constant.oaContent = content.getText().toString();
				// The title and content are stored in Constant before this check, even when it
				// fails.
				if ("".equals(Constant.oaTitle) || "".equals(Constant.oaContent)) {
					Toast.makeText(ctx, "标题或内容为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// "msg" opens the SMS screen and "push" posts to the server. Any other value does
				// nothing, and a null oaSend throws.
				if (Constant.oaSend.equals("msg")) {
					sendSMS(Constant.oaContent);
				
				} else if (Constant.oaSend.equals("push")) {
					send();
				}
			}
		});
		send_msg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (send == 0) {
					send = 1;
					send_msg.setBackgroundResource(R.drawable.new_icon1_2);
				} else if (send == 1) {
					send = 0;
					send_msg.setBackgroundResource(R.drawable.new_icon1);
				}
			}
		});

	}

	public void send() {
		// Without a network only a dialog appears and nothing is posted.
		if (DeviceUtil.isNetworkConnected(ctx)) {
			((BaseActivity) ctx).disProgress();
			((BaseActivity) ctx).showProgress();
			new Thread() {
				public void run() {
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root1);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("isAll", String
							.valueOf(send)));
					// The toggle and the static title and content are read when the thread runs,
					// not when send was called.
					param.add(new BasicNameValuePair("data", MainLogic.getIns()
							.getData().toString()));
					param.add(new BasicNameValuePair(
							"userInformationId", String
									.valueOf(ConfigApp.getConfig().getInt(
											"userid", 0))));
					param.add(new BasicNameValuePair("title", Constant.oaTitle));
					param.add(new BasicNameValuePair("content",
							Constant.oaContent));
					// This action flag is the only field that differs from the student form's
					// request.
					param.add(new BasicNameValuePair(
							"action_flag", "addTeacherNotice"));

					DefaultHttpClient httpClient = new DefaultHttpClient();
					// Any exception ends with code 17, and finally shuts the connection manager on
					// every path.
					try {
						// 设置字符集
						httpRequest.setEntity(new UrlEncodedFormEntity(param,
								"UTF-8"));
						// 发送请求并获得响应对象
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						// 显示响应消息
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							// 获得响应信息
							strResult = EntityUtils.toString(httpResponse
									.getEntity());
							System.out.println("................" + strResult);
							msg.what = 4645;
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
			}.start();
		} else {
			((BaseActivity) ctx).showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}

	// 发短信
	private void sendSMS(String smsBody) {
		// The user entries are joined with ";" and no trailing separator, so ["a","b","c"] gives
		// "a;b;c". An empty array leaves the address empty.
		String mobile = "";
			for (int i = 0; i < MainLogic.getIns().getUsers().length; i++) {
				if(i!=MainLogic.getIns().getUsers().length-1){
				mobile = mobile + MainLogic.getIns().getUsers()[i] + ";";
				}else{
					mobile = mobile + MainLogic.getIns().getUsers()[i];
				}
			}
		System.out.println("mobile" + mobile);
		// ACTION_VIEW with the mms-sms type plus the address and sms_body extras opens a messaging
		// screen prefilled with the recipients and text. The message is not sent by this code.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.putExtra("address", mobile);
		intent.putExtra("sms_body", smsBody); // 短信内容
		intent.setType("vnd.android-dir/mms-sms");
		((OAForTeacherMainActivity) ctx).startActivity(intent);
	}
}
