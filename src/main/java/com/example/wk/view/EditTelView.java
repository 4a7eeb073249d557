/*
 * Lets the user edit a phone number in a text field and save it to the server. The constructor
 * styles and wires the back button according to the "root" config value, and on save posts the
 * entered text from a background thread. That thread keeps the response body in strResult and
 * signals handler, which parses the JSON reply, shows its message, and on success returns through
 * the listener for that root value and forwards the number to the matching main activity. The host
 * must call the listener setter for the active root value before back is pressed or a save
 * succeeds, and it calls request to fill in the current number.
 */
package com.example.wk.view;

import android.content.Context;
import android.graphics.Color;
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
import com.example.wk.activity.MyMainActivity;
import com.example.wk.activity.MyTeacherMainActivity;
import com.example.wk.activity.R;
import com.example.wk.logic.MyTeacherViewChangeListener;
import com.example.wk.logic.MyViewChangeListener;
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

public class EditTelView extends RelativeLayout {
	private MyViewChangeListener myViewChangeListener;
	private MyTeacherViewChangeListener myTeacherViewChangeListener;
	private Context ctx;
	private RelativeLayout rback;
	private TextView save;
	private EditText content;
	private RelativeLayout top;
	private RelativeLayout full;
	/**
	 * Written by the upload thread before message 0x1224 is sent and read by handler; it is only
	 * set for HTTP 200 replies.
	 */
	private String strResult;

	public EditTelView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
		LayoutInflater.from(context).inflate(R.layout.edittel, this);
		rback = (RelativeLayout) findViewById(R.id.rback);
		save = (TextView) findViewById(R.id.save);
		content = (EditText) findViewById(R.id.content);
		top = (RelativeLayout) findViewById(R.id.top);
		full = (RelativeLayout) findViewById(R.id.full);
		// Only root values 2 and 1 are styled and given a back click handler; any other value
		// leaves back without one.
		if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			top.setBackgroundResource(R.drawable.bg1);
			rback.setBackgroundResource(R.drawable.bt4);
			save.setBackgroundResource(R.drawable.button_student_selector);
			content.setBackgroundResource(R.drawable.bg21);
			full.setBackgroundColor(Color.parseColor("#f5f1e6"));
			// Shows the pressed drawable on down and the normal one on up; returning false lets
			// the click listener still run.
			rback.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {// 按下
						arg0.findViewById(R.id.back).setBackgroundResource(
								R.drawable.bt4_1);
					} else if (arg1.getAction() == MotionEvent.ACTION_UP) {// 弹起
						arg0.findViewById(R.id.back).setBackgroundResource(
								R.drawable.bt4);
					}
					return false;
				}
			});
			rback.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Throws if setMyViewChangeListener was not called first, since the field
					// starts null.
					myViewChangeListener.showMy();
				}
			});
		} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
			top.setBackgroundResource(R.drawable.ls_bg1);
			rback.setBackgroundResource(R.drawable.ls_bt4);
			save.setBackgroundResource(R.drawable.button_teacher_selector);
			content.setBackgroundResource(R.drawable.ls_bg21);
			full.setBackgroundColor(Color.parseColor("#edf7f9"));
			rback.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {// 按下
						arg0.findViewById(R.id.back).setBackgroundResource(
								R.drawable.ls_bt4_1);
					} else if (arg1.getAction() == MotionEvent.ACTION_UP) {// 弹起
						arg0.findViewById(R.id.back).setBackgroundResource(
								R.drawable.ls_bt4);
					}
					return false;
				}
			});
			rback.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					myTeacherViewChangeListener.showMyTeacher();
				}
			});
		}
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// No format check is made on the number; any non-empty text is sent as typed.
				if (!content.getText().toString().equals("")
						&& !content.getText().toString().equals(null)) {
					if (DeviceUtil.isNetworkConnected(ctx)) {
						((BaseActivity) ctx).disProgress();
						((BaseActivity) ctx).showProgress();
						// The blocking HTTP call runs off the constructing thread and reports back
						// only through handler messages.
						new Thread() {
							@Override
							public void run() {
								Message msg = new Message();
								HttpPost httpRequest = new HttpPost(Constant.Root_Url);
								List<NameValuePair> param = new ArrayList<NameValuePair>();
								param.add(new BasicNameValuePair(
										"userInformationId", String
												.valueOf(ConfigApp.getConfig()
														.getInt("userid", 0))));
								param.add(new BasicNameValuePair("action_flag",
										"updatePhoneToJson"));
								// The phone text is added unchanged, and only the form entity
								// encodes it.
								param.add(new BasicNameValuePair("phone",
										content.getText().toString()));
								DefaultHttpClient httpClient = new DefaultHttpClient();
								try {
									httpRequest
											.setEntity(new UrlEncodedFormEntity(
													param, "UTF-8"));
									HttpResponse httpResponse = httpClient
											.execute(httpRequest);
									System.out.println(httpResponse
											.getStatusLine().getStatusCode());
									// Status 200 yields message 0x1224; any other status, or any
									// exception, yields message 0x11.
									if (httpResponse.getStatusLine()
											.getStatusCode() == 200) {
										// 从反馈集合中取出反馈结果
										strResult = EntityUtils
												.toString(httpResponse
														.getEntity());
										System.out.println("................"
												+ strResult);
										msg.what = 0x1224;
										handler.sendMessage(msg);
									} else {
										System.out.println("Error Response: "
												+ httpResponse.getStatusLine()
														.toString());
										msg.what = 0x11;
										handler.sendMessage(msg);
									}
								} catch (Exception e) {
									System.out.println(e.getMessage());
									msg.what = 0x11;
									handler.sendMessage(msg);
								} finally {
									// Each save creates its own client, so its connections are
									// released here in every outcome.
									httpClient.getConnectionManager().shutdown();
								}
							}
						}.start();
					} else {
						((BaseActivity) ctx).showDialog("无法连接到网络，请检查您的网络环境！");
					}
				} else {
					Toast.makeText(ctx, "不能会空", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void setMyViewChangeListener(
			MyViewChangeListener myviewChangeListener) {
		this.myViewChangeListener = myviewChangeListener;
	}

	public void setMyTeacherViewChangeListener(
			MyTeacherViewChangeListener myTeacherViewChangeListener) {
		this.myTeacherViewChangeListener = myTeacherViewChangeListener;
	}

	/**
	 * Replaces the field text with the argument's toString(), so a null argument throws a
	 * NullPointerException.
	 */
	public void request(Object tel) {
		content.setText(tel.toString());
	}

	/**
	 * Bound to the looper of the thread that constructs the view, because it is created as a field
	 * initializer.
	 */
	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0x1224) {
				try {
					// A missing "succ" or "message" key, or a malformed body, goes to the catch,
					// which shows a dialog here rather than a toast.
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (!succ) {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
						// The root value is read again here; on success, message code 0x111
						// carries the entered number to the main activity for that root value.
						if (ConfigApp.getConfig().getInt("root", 0) == 2) {
							myViewChangeListener.showMy();
							MyMainActivity.sendHandlerMessage(0x111,
									content.getText().toString());
						} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
							myTeacherViewChangeListener.showMyTeacher();
							MyTeacherMainActivity.sendHandlerMessage(0x111,
									content.getText().toString());
						}
					}

				} catch (JSONException e) {

					e.printStackTrace();
					((BaseActivity) ctx).showDialog("保存失败，请稍后重试！");
				}
				((BaseActivity) ctx).disProgress();
			} else if (msg.what == 0x11) {
				((BaseActivity) ctx).disProgress();
				((BaseActivity) ctx).showDialog("请求超时！");
			}
		}
	};

}
