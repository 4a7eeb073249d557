/*
 * Lets the user pick a birthday and save it, with look and back behaviour chosen by the saved root
 * config value. Root 2 uses one drawable set and returns through MyViewChangeListener; root 1 uses
 * another and returns through MyTeacherViewChangeListener. Any other root value keeps the layout's
 * defaults and sets no back handler. request or request1 fills the field and opens a date picker
 * bound to it. Save posts the text on a background thread with action_flag updateUserInformation
 * and key birthday. The handler parses the JSON reply, toasts its message and, on success, returns
 * and forwards the date to the main activity that matches root.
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
import com.example.wk.util.TimePickerUtil;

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

public class EditBirthdayView extends RelativeLayout {
	/**
	 * These three layouts are restyled in the constructor according to root.
	 */
	private RelativeLayout top, rback, full;
	/**
	 * content is a TextView rather than an EditText, so its text comes from request/request1 and
	 * the date picker rather than from typing.
	 */
	private TextView save, content;
	private String strResult;
	/**
	 * Only the listener that matches root is ever called; the other one may stay unset.
	 */
	private MyViewChangeListener myViewChangeListener;
	private MyTeacherViewChangeListener myTeacherViewChangeListener;
	private Context ctx;

	public EditBirthdayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.editbirthday, this);
		rback = (RelativeLayout) findViewById(R.id.rback);
		save = (TextView) findViewById(R.id.save);
		content = (TextView) findViewById(R.id.content);
		top = (RelativeLayout) findViewById(R.id.top);
		full = (RelativeLayout) findViewById(R.id.full);

		// Root is read from config at each check. With neither 1 nor 2, the styling stays as
		// inflated and back gets no touch or click handler.
		if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			top.setBackgroundResource(R.drawable.bg1);
			rback.setBackgroundResource(R.drawable.bt4);
			save.setBackgroundResource(R.drawable.button_student_selector);
			content.setBackgroundResource(R.drawable.bg21);
			full.setBackgroundColor(Color.parseColor("#f5f1e6"));

			rback.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.findViewById(R.id.back).setBackgroundResource(
								R.drawable.bt4_1);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.findViewById(R.id.back).setBackgroundResource(
								R.drawable.bt4);
					}
					// Returning false lets the click listener below still fire after the
					// pressed-image swap.
					return false;
				}
			});

			rback.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// With root 2, setMyViewChangeListener must have been called before back is
					// tapped.
					myViewChangeListener.showMy();
				}
			});
		} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
			top.setBackgroundResource(R.drawable.ls_bg1);
			rback.setBackgroundResource(R.drawable.ls_bt4);
			save.setBackgroundResource(R.drawable.button_teacher_selector);
			content.setBackgroundResource(R.drawable.ls_bg21);
			full.setBackgroundColor(Color.parseColor("#edf7f9"));

			rback.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Same pressed/released image swap as the root-2 branch, using the other
					// drawable set.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.findViewById(R.id.back).setBackgroundResource(
								R.drawable.ls_bt4_1);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.findViewById(R.id.back).setBackgroundResource(
								R.drawable.ls_bt4);
					}
					return false;
				}
			});

			rback.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// With root 1, setMyTeacherViewChangeListener must have been called before
					// back is tapped.
					myTeacherViewChangeListener.showMyTeacher();
				}
			});
		}

		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty field, meaning no date has been set, only shows a toast and sends
				// nothing.
				if (!content.getText().toString().equals("")
						&& !content.getText().toString().equals(null)) {
					if (DeviceUtil.isNetworkConnected(ctx)) {
						((BaseActivity) ctx).disProgress();
						((BaseActivity) ctx).showProgress();
						// The post runs off the UI thread, and its outcome comes back only as a
						// Message sent to handler.
						new Thread() {
							public void run() {
								Message msg = new Message();
								HttpPost httpRequest = new HttpPost(
										Constant.Root_Url);
								List<NameValuePair> param = new ArrayList<NameValuePair>();
								// userid comes from the saved config and falls back to 0 when
								// absent.
								param.add(new BasicNameValuePair(
										"userInformationId", String
												.valueOf(ConfigApp.getConfig()
														.getInt("userid", 0))));
								// This generic update action names the field through key, here
								// birthday, and carries the new text in value.
								param.add(new BasicNameValuePair("action_flag",
										"updateUserInformation"));
								param.add(new BasicNameValuePair("key",
										"birthday"));
								try {
									// The value is URL-encoded here and again by the form entity.
									// A date such as 1990-01-02 passes through unchanged, but a
									// space would become + and then %2B. If encoding threw, value
									// would be omitted.
									param.add(new BasicNameValuePair("value",
											URLEncoder.encode(content.getText()
													.toString(), "utf-8")));
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								}

								DefaultHttpClient httpClient = new DefaultHttpClient();
								try {
									httpRequest
											.setEntity(new UrlEncodedFormEntity(
													param, "UTF-8"));
									HttpResponse httpResponse = httpClient
											.execute(httpRequest);

									System.out.println(httpResponse
											.getStatusLine().getStatusCode());
									// Only status 200 counts as a reply; other statuses and
									// exceptions both report what-code 17.
									if (httpResponse.getStatusLine()
											.getStatusCode() == 200) {
										strResult = EntityUtils
												.toString(httpResponse
														.getEntity());
										System.out
												.println("................"
														+ strResult);
										msg.what = 4644;
										handler.sendMessage(msg);
									} else {
										System.out
												.println("Error Response: "
														+ httpResponse
																.getStatusLine()
																.toString());
										msg.what = 17;
										handler.sendMessage(msg);
									}
								} catch (Exception e) {
									System.out.println(e.getMessage());
									msg.what = 17;
									handler.sendMessage(msg);
								} finally {
									// Runs on every path, releasing the client's connections
									// whether the post succeeded or threw.
									httpClient.getConnectionManager().shutdown();
								}
							}
						}.start();
					} else {
						((BaseActivity) ctx)
								.showDialog("无法连接到网络，请检查您的网络环境！");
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
	 * Shows the given birthday and opens the date picker on it for the root-2 host; the cast
	 * requires the context to be a MyMainActivity and throws otherwise.
	 */
	public void request(Object birthday) {
		System.out.println("birthday.toString()"+birthday.toString());
		content.setText(birthday.toString());
		TimePickerUtil.showDatePicker((MyMainActivity) ctx, content,
				birthday.toString());
	}
	
	/**
	 * Same as request, except the context must be a MyTeacherMainActivity.
	 */
	public void request1(Object birthday) {
		System.out.println("birthday.toString()"+birthday.toString());
		content.setText(birthday.toString());
		TimePickerUtil.showDatePicker((MyTeacherMainActivity) ctx, content,
				birthday.toString());
	}

	/**
	 * Built while the view is constructed, so it handles messages on that thread's looper; worker
	 * results reach the widgets only through here.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 4644 means a 200 reply is waiting in strResult; code 17 covers non-200 statuses
			// and exceptions. Both branches end by calling disProgress.
			if (msg.what == 4644) {
				try {
					// A reply that is not JSON, or that lacks succ or message, lands in the catch
					// below with a failure toast.
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					// The server message is toasted either way; only success navigates and
					// forwards the date.
					if (!succ) {

						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
						// pass the saved birthday back to the student or teacher main activity
						if (ConfigApp.getConfig().getInt("root", 0) == 2) {
							// Both root branches forward code 294 with the field text. With any
							// other root, the save is toasted but the view neither navigates nor
							// forwards.
							myViewChangeListener.showMy();
							MyMainActivity
									.sendHandlerMessage(
											294,
											content.getText().toString());
						} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
							myTeacherViewChangeListener.showMyTeacher();
							MyTeacherMainActivity
									.sendHandlerMessage(
											294,
											content.getText().toString());
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ctx, "保存失败！", Toast.LENGTH_SHORT).show();
				}
				((BaseActivity) ctx).disProgress();
			} else if (msg.what == 17) {
				((BaseActivity) ctx).disProgress();
				((BaseActivity) ctx).showDialog("请求超时！");
			}
		}
	};
}
