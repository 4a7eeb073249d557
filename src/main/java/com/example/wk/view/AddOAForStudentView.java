/*
 * A form view for posting a student notice, made of a title and content, to the server. Pressing
 * send copies the fields into static Constant values, then posts them on a new thread together
 * with the isAll toggle, the MainLogic data and the stored user id. The result reaches the
 * UI-thread handler through the strResult field and a message code. On success the listener
 * switches to the list and the activity's handler gets code 277. The context must be a
 * BaseActivity, and the listener must be set before back is clicked or a successful reply arrives.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.BaseActivity;
import com.example.wk.activity.OAForStudentMainActivity;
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

public class AddOAForStudentView extends RelativeLayout {

	private Context ctx;
	private RelativeLayout rback;
	private TextView send_msg_btn;
	private ImageView send_msg;
	/**
	 * This toggle is sent as isAll, with the value 0 or 1. The send_msg icon flips it, and its
	 * background shows the current state.
	 */
	private int send = 0;
	private EditText title;
	private EditText content;
	/**
	 * The Handler is built without a Looper argument, so handleMessage runs on the thread that
	 * constructs the view. Code 17 means a non-200 status or an exception. Code 4645 means
	 * strResult holds a 200 body.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 17) {
				((BaseActivity) ctx).disProgress();
				((BaseActivity) ctx).showDialog("请求超时！");
			} else if (msg.what == 4645) {
				try {
					// The body must be JSON with a boolean succ and a string message. Bad JSON or
					// a missing key throws JSONException, and the timeout dialog is shown instead.
					// The progress indicator is closed in both cases.
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (!succ) {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
						oaForTeacherViewChangeListener.showList();
						OAForStudentMainActivity.sendHandlerMessage(277, null);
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
	 * The worker thread writes this before it sends message 4645, and the handler reads it after
	 * receiving that message.
	 */
	private String strResult;
	private OAForTeacherViewChangeListener oaForTeacherViewChangeListener;

	public void setOAForTeacherViewChangeListener(
			OAForTeacherViewChangeListener oaForTeacherViewChangeListener) {
		this.oaForTeacherViewChangeListener = oaForTeacherViewChangeListener;
	}

	public AddOAForStudentView(final Context context, AttributeSet attrs) {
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
				// The touch listener only swaps the back icon's pressed look. Returning false lets
				// the click listener below still fire.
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
				// Only exact empty strings are rejected; text made of spaces passes.
				if ("".equals(Constant.oaTitle) || "".equals(Constant.oaContent)) {
					Toast.makeText(ctx, "标题或内容为空", Toast.LENGTH_SHORT).show();
					return;
				}
					
					send();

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
		// With no network, no thread is started and only a dialog is shown.
		if (DeviceUtil.isNetworkConnected(ctx)) {
			((BaseActivity) ctx).disProgress();
			((BaseActivity) ctx).showProgress();
			new Thread() {
				public void run() {
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root1);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					// The toggle and the static title and content are read when the thread runs,
					// not when send was called.
					param.add(new BasicNameValuePair("isAll", String
							.valueOf(send)));
					param.add(new BasicNameValuePair("data", MainLogic.getIns()
							.getData().toString()));
					param.add(new BasicNameValuePair(
							"userInformationId", String
									.valueOf(ConfigApp.getConfig().getInt(
											"userid", 0))));
					param.add(new BasicNameValuePair("title", Constant.oaTitle));
					param.add(new BasicNameValuePair("content",
							Constant.oaContent));
					param.add(new BasicNameValuePair(
							"action_flag", "addStudentNotice"));

					DefaultHttpClient httpClient = new DefaultHttpClient();
					// Any exception, including a network failure, ends with code 17. The finally
					// shuts the client's connection manager on every path.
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
}
