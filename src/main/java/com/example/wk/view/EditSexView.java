/*
 * Lets the user pick a sex with two radio buttons and save it to the server. The constructor
 * inflates the layout and styles and wires the back button according to the integer "root" config
 * value. It mirrors the checked radio button into the content text view, and on save posts that
 * text from a background thread. The thread stores the response body in strResult and signals
 * handler, which parses the JSON reply, shows its message, and on success returns through the
 * listener for the current root value and passes the new text to the matching main activity. The
 * host must call the setter for the listener that matches the root value before back is pressed or
 * a save succeeds, and it calls request to prefill the current value.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

public class EditSexView extends RelativeLayout {
	private MyViewChangeListener myViewChangeListener;
	private MyTeacherViewChangeListener myTeacherViewChangeListener;
	private Context ctx;
	private RelativeLayout rback;
	private TextView save;
	private TextView content;
	private RelativeLayout top;
	private RelativeLayout full;
	private RadioGroup radioGroup01;
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	/**
	 * The upload thread writes the response body here before it sends message 0x1224, and handler
	 * reads it when that message arrives; it is only set for HTTP 200 replies.
	 */
	private String strResult;

	/**
	 * The context must be a BaseActivity, because the save path and handler cast it to show and
	 * dismiss progress and dialogs.
	 */
	public EditSexView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		this.ctx = context;
		LayoutInflater.from(context).inflate(R.layout.editsex, this);
		rback = (RelativeLayout) findViewById(R.id.rback);
		save = (TextView) findViewById(R.id.save);
		content = (TextView) findViewById(R.id.content);
		top = (RelativeLayout) findViewById(R.id.top);
		full = (RelativeLayout) findViewById(R.id.full);
		radioGroup01 = (RadioGroup) findViewById(R.id.RadioGroup01);
		radioButton1 = (RadioButton) findViewById(R.id.RadioButton1);
		radioButton2 = (RadioButton) findViewById(R.id.RadioButton2);
		// Only root values 2 and 1 get styling and a back click handler; for any other value,
		// including the default 0 when the key is absent, back has no click listener.
		if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			top.setBackgroundResource(R.drawable.bg1);
			rback.setBackgroundResource(R.drawable.bt4);
			save.setBackgroundResource(R.drawable.button_student_selector);
			content.setBackgroundResource(R.drawable.bg21);
			full.setBackgroundColor(Color.parseColor("#f5f1e6"));
			// Swaps the inner back image to its pressed drawable on down and restores it on up;
			// returning false leaves the event unconsumed, so the click listener below still
			// fires.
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
					// The field starts null, so setMyViewChangeListener must have been called
					// before this click.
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
					// The field starts null, so setMyTeacherViewChangeListener must have been
					// called before this click.
					myTeacherViewChangeListener.showMyTeacher();
				}
			});
		}
		// The saved value is whatever text this listener or request set last, not the raw radio
		// state.
		radioGroup01
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == radioButton1.getId()) {
							// 把该RadioButton的内容设置到TextView当中来
							content.setText("男");
						} else if (checkedId == radioButton2.getId()) {

							content.setText("女");
						}
					}
				});
		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only non-empty text is sent; empty text shows the toast at the end instead.
				if (!content.getText().toString().equals("")
						&& !content.getText().toString().equals(null)) {
					// Without a network only a dialog is shown and nothing is sent; otherwise any
					// progress already showing is dismissed before a new one is shown.
					if (DeviceUtil.isNetworkConnected(ctx)) {
						((BaseActivity) ctx).disProgress();
						((BaseActivity) ctx).showProgress();
						// The HTTP call blocks, so it runs on its own thread, and every UI update
						// after it is left to handler through messages.
						new Thread() {
							@Override
							public void run() {
								Message msg = new Message();
								HttpPost httpRequest = new HttpPost(Constant.Root_Url);
								// Form fields are the user id from config (0 if absent), the
								// action name, the key "sex" and the value.
								List<NameValuePair> param = new ArrayList<NameValuePair>();
								param.add(new BasicNameValuePair(
										"userInformationId", String
												.valueOf(ConfigApp.getConfig()
														.getInt("userid", 0))));
								param.add(new BasicNameValuePair("action_flag",
										"updateUserInformation"));
								param.add(new BasicNameValuePair("key", "sex"));
								// The value is URL-encoded as UTF-8 before it is added, and the
								// form entity below encodes the fields again; if this encoding
								// throws, the value field is left out and the request still goes
								// out.
								try {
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
									// Any non-200 status, and any exception from the entity or the
									// call, sends message 0x11, which handler reports as a timeout
									// dialog.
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
									// A new client is made for each save, so its connection
									// manager is shut down whatever the outcome.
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
	 * Prefills from an existing value. The text is always shown, but a button is checked only when
	 * the text exactly matches one of the two labels; checking it fires the group listener, which
	 * writes the same label back. For any other text neither button changes.
	 */
	public void request(Object sex) {
		content.setText(sex.toString());
		if ("男".equals(sex.toString())) {
			radioButton1.setChecked(true);
		} else if ("女".equals(sex.toString())) {
			radioButton2.setChecked(true);
		}
	}

	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructs the
	 * view, and handleMessage runs there.
	 */
	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Both "succ" and "message" are required; a missing key or a malformed body goes to
			// the catch and shows a save-failed toast. Progress is dismissed after the try in
			// every 0x1224 case.
			if (msg.what == 0x1224) {
				try {
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (!succ) {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
						// The root value is read again here rather than stored; on success,
						// message code 0x125 carries the new text to the main activity for that
						// root value.
						if (ConfigApp.getConfig().getInt("root", 0) == 2) {
							myViewChangeListener.showMy();
							MyMainActivity.sendHandlerMessage(0x125,
									content.getText().toString());
						} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
							myTeacherViewChangeListener.showMyTeacher();
							MyTeacherMainActivity.sendHandlerMessage(0x125,
									content.getText().toString());
						}
					}

				} catch (JSONException e) {

					e.printStackTrace();
					Toast.makeText(ctx, "保存失败！", Toast.LENGTH_SHORT).show();
				}
				((BaseActivity) ctx).disProgress();
			} else if (msg.what == 0x11) {
				((BaseActivity) ctx).disProgress();
				((BaseActivity) ctx).showDialog("请求超时！");
			}
		}
	};

}
