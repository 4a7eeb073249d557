/*
 * Lets a logged-in user change their password, styling itself and wiring its back button by the
 * role stored under root in the shared config, where 2, 1 and 0 each get their own drawables,
 * colours and listener. save checks the three fields in turn, then posts the old and new passwords
 * from a background thread. That thread leaves the body in strResult and signals handler. On a
 * successful reply the handler clears islogin, closes the current main screen and opens
 * LoginActivity. The listener matching the current role must be set before back is tapped or a
 * save succeeds.
 */
package com.example.wk.view;

import android.content.Context;
import android.content.Intent;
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
import com.example.wk.activity.HeadMainActivity;
import com.example.wk.activity.LoginActivity;
import com.example.wk.activity.MyHeadMainActivity;
import com.example.wk.activity.MyMainActivity;
import com.example.wk.activity.MyTeacherMainActivity;
import com.example.wk.activity.R;
import com.example.wk.logic.MyHeadViewChangeListener;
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

public class EditPasswordView extends RelativeLayout {

	private Context ctx;
	private MyViewChangeListener myViewChangeListener;
	private MyTeacherViewChangeListener myTeacherViewChangeListener;
	private MyHeadViewChangeListener myHeadViewChangeListener;
	private EditText oldpassword;
	private EditText newpassword;
	private EditText confirmpassword;
	private TextView save;
	private RelativeLayout rback;
	/**
	 * Set by the upload thread before it posts 4644, and read by handler only on that message.
	 */
	private String strResult;// 服务器返回的json字符串
	/**
	 * top and full are recoloured per role in the constructor and not touched afterwards.
	 */
	private RelativeLayout top, full;

	/**
	 * 4644 means an HTTP 200 body is waiting in strResult; 17 means any other status or an
	 * exception. The progress indicator is dismissed in both cases, after the success branch has
	 * already started LoginActivity.
	 */
	public final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 4644) {
				try {
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (!succ) {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
						// The role is read again from config rather than reused from construction,
						// and ctx is cast to that role's activity class, so the view must sit in
						// the matching activity. A root value outside 0 to 2 shows the server
						// message and leaves islogin unchanged.
						if (ConfigApp.getConfig().getInt("root", 0) == 2) {// 家长
							// islogin is committed synchronously before the main screen is torn
							// down.
							ConfigApp.getConfig().edit()
									.putBoolean("islogin", false).commit();
							myViewChangeListener.doBack();
							myViewChangeListener.FinishMain();
							Intent intent = new Intent();
							intent.setClass(ctx, LoginActivity.class);
							((MyMainActivity) ctx).startActivity(intent);
							

						} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {// 教师
							ConfigApp.getConfig().edit()
									.putBoolean("islogin", false).commit();
							myTeacherViewChangeListener.doBack();
							myTeacherViewChangeListener.FinishMain();
							Intent intent = new Intent();
							intent.setClass(ctx, LoginActivity.class);
							((MyTeacherMainActivity) ctx).startActivity(intent);

						} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {// 园长
							ConfigApp.getConfig().edit()
									.putBoolean("islogin", false).commit();
							myHeadViewChangeListener.doBack();
							// This role finishes the main activity through the static
							// HeadMainActivity.ins rather than a listener call, so that instance
							// must exist.
							HeadMainActivity.ins.finish();
							Intent intent = new Intent();
							intent.setClass(ctx, LoginActivity.class);
							((MyHeadMainActivity) ctx).startActivity(intent);
							

						}
					}
				} catch (JSONException e) {
					// Malformed JSON, or a missing succ or message key, ends here and leaves the
					// user logged in with the form still filled.
					e.printStackTrace();
					Toast.makeText(ctx, "服务器返回数据异常，请稍后重试", Toast.LENGTH_SHORT).show();
				}
				((BaseActivity) ctx).disProgress();

			} else if (msg.what == 17) {
				((BaseActivity) ctx).disProgress();
				((BaseActivity) ctx).showDialog("请求超时！");

			}
		}

	};

	public EditPasswordView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.editpassword, this);

		oldpassword = (EditText) findViewById(R.id.oldpassword);
		newpassword = (EditText) findViewById(R.id.newpassword);
		confirmpassword = (EditText) findViewById(R.id.confirmpassword);
		save = (TextView) findViewById(R.id.save);
		rback = (RelativeLayout) findViewById(R.id.rback);
		top = (RelativeLayout) findViewById(R.id.top);
		full = (RelativeLayout) findViewById(R.id.full);

		// A root value outside 0 to 2 leaves the layout's default look and gives back no listeners
		// at all.
		if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			top.setBackgroundResource(R.drawable.bg1);
			rback.setBackgroundResource(R.drawable.bt4);
			save.setBackgroundResource(R.drawable.button_student_selector);
			oldpassword.setBackgroundResource(R.drawable.bg21);
			newpassword.setBackgroundResource(R.drawable.bg21);
			confirmpassword.setBackgroundResource(R.drawable.bg21);
			full.setBackgroundColor(Color.parseColor("#f5f1e6"));// 指定界面颜色

			// Returning false keeps the touch unconsumed so the click listener also fires; the
			// normal drawable is restored on up only.
			rback.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						((View) arg0.findViewById(R.id.back))
								.setBackgroundResource(R.drawable.bt4_1);
					} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
						((View) arg0.findViewById(R.id.back))
								.setBackgroundResource(R.drawable.bt4);
					}
					return false;
				}
			});

			rback.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					myViewChangeListener.showMy();
				}
			});
		} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
			top.setBackgroundResource(R.drawable.ls_bg1);
			rback.setBackgroundResource(R.drawable.ls_bt4);
			save.setBackgroundResource(R.drawable.button_teacher_selector);
			oldpassword.setBackgroundResource(R.drawable.ls_bg21);
			newpassword.setBackgroundResource(R.drawable.ls_bg21);
			confirmpassword.setBackgroundResource(R.drawable.ls_bg21);
			full.setBackgroundColor(Color.parseColor("#edf7f9"));// 指定界面颜色

			// Same press feedback as the root 2 branch, using the ls_bt4 drawables.
			rback.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						((View) arg0.findViewById(R.id.back))
								.setBackgroundResource(R.drawable.ls_bt4_1);
					} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
						((View) arg0.findViewById(R.id.back))
								.setBackgroundResource(R.drawable.ls_bt4);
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
		} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
			top.setBackgroundResource(R.drawable.yz_bg1);
			rback.setBackgroundResource(R.drawable.yz_bta7);
			save.setBackgroundResource(R.drawable.button_head_selector);
			// Root 0 reuses bg21 and the #f5f1e6 colour of root 2 for the inputs and page, with
			// its own top, back and save drawables.
			oldpassword.setBackgroundResource(R.drawable.bg21);
			newpassword.setBackgroundResource(R.drawable.bg21);
			confirmpassword.setBackgroundResource(R.drawable.bg21);
			full.setBackgroundColor(Color.parseColor("#f5f1e6"));// 指定界面颜色

			// Same press feedback as the other branches, using the yz_bta7 drawables.
			rback.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						((View) arg0.findViewById(R.id.back))
								.setBackgroundResource(R.drawable.yz_bta7_2);
					} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
						((View) arg0.findViewById(R.id.back))
								.setBackgroundResource(R.drawable.yz_bta7);
					}
					return false;
				}
			});
			rback.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					myHeadViewChangeListener.showMyHead();
				}
			});

		}

		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Checks run in order (old, new, confirm, then equality), and only the first
				// failure is shown. For example, old filled, new abc and confirm abd give the
				// mismatch toast and no request. The old password is never compared with the new
				// one.
				if (oldpassword.getText().toString().equals("")
						|| oldpassword.getText().toString().equals(null)) {
					Toast.makeText(ctx, "原密码不能会空", Toast.LENGTH_SHORT).show();
				} else {
					if (newpassword.getText().toString().equals("")
							|| newpassword.getText().toString().equals(null)) {
						Toast.makeText(ctx, "新密码不能会空", Toast.LENGTH_SHORT)
								.show();
					} else {
						if (confirmpassword.getText().toString().equals("")
								|| confirmpassword.getText().toString()
										.equals(null)) {
							Toast.makeText(ctx, "确认密码不能会空",
									Toast.LENGTH_SHORT).show();
						} else {
							if (!confirmpassword.getText().toString()
									.equals(newpassword.getText().toString())) {
								Toast.makeText(ctx, "两次密码输入不一致",
										Toast.LENGTH_SHORT).show();
							} else {
								// Offline, a dialog is shown and nothing is sent; online, any
								// progress indicator still showing is replaced before the request
								// thread starts.
								if (DeviceUtil.isNetworkConnected(ctx) == true) {
									((BaseActivity) ctx).disProgress();
									((BaseActivity) ctx).showProgress();
									new Thread() {
										public void run() {

											Message msg = new Message();
											HttpPost httpRequest = new HttpPost(
													Constant.Root_Url);
											// The passwords go as plain form values, encoded once
											// as UTF-8 by UrlEncodedFormEntity, together with the
											// user id from config (0 if absent) and the action
											// name.
											List<NameValuePair> param = new ArrayList<NameValuePair>();
											param.add(new BasicNameValuePair(
													"userInformationId", String
															.valueOf(ConfigApp
																	.getConfig()
																	.getInt(
																			"userid",
																			0))));

											param.add(new BasicNameValuePair(
													"action_flag",
													"updatePasswordToJson"));
											param.add(new BasicNameValuePair(
													"oldPassword", oldpassword
															.getText()
															.toString()));
											param.add(new BasicNameValuePair(
													"newPassword", newpassword
															.getText()
															.toString()));

											DefaultHttpClient httpClient = new DefaultHttpClient();
											try {
												httpRequest
														.setEntity(new UrlEncodedFormEntity(
																param,
																"UTF-8"));
												HttpResponse httpResponse = httpClient
														.execute(httpRequest);
												System.out
														.println(httpResponse
																.getStatusLine()
																.getStatusCode());
												// Any status other than 200 becomes code 17, so the
												// user sees the same timeout dialog as for a thrown
												// exception.
												if (httpResponse
														.getStatusLine()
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

												System.out.println(String.valueOf(e
														.getMessage()));
												msg.what = 17;
												handler.sendMessage(msg);

											} finally {
												// Shuts down this request's client on every path;
												// each tap builds a new one.
												httpClient.getConnectionManager().shutdown();
											}
										}
									}.start();
								} else {
									((BaseActivity) ctx)
											.showDialog("无法连接到网络，请检查您的网络环境！");
								}
							}
						}

					}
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
	public void setMyHeadViewChangeListener(
			MyHeadViewChangeListener myHeadViewChangeListener) {
		this.myHeadViewChangeListener = myHeadViewChangeListener;
	}

	/**
	 * Clears the three inputs so a reopened screen shows none of the previous entries; it touches
	 * neither config nor the network.
	 */
	public void request() {
		oldpassword.setText("");
		newpassword.setText("");
		confirmpassword.setText("");
	}

}
