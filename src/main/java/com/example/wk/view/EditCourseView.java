/*
 * Edits a free-text courses field and saves it to the server. The back control and each successful
 * save return through MyTeacherViewChangeListener, which must be set before either happens. Save
 * checks for non-empty text and a network, then a background thread posts updateCoursesToJson with
 * the text under courses. The reply body goes to strResult and a what-code goes to handler. The
 * handler parses the JSON reply, toasts its message and, on success, forwards the text to
 * MyTeacherMainActivity with code 275.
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

public class EditCourseView extends RelativeLayout {
	private RelativeLayout top, rback;
	private TextView save;
	private EditText content;
	/**
	 * Raw body of the last status-200 reply, written by the worker thread just before it sends
	 * what-code 4644 and read by handler afterwards.
	 */
	private String strResult;
	private MyTeacherViewChangeListener myTeacherViewChangeListener;
	/**
	 * Host context, cast to BaseActivity for the progress indicator and dialogs, so this view only
	 * works inside a BaseActivity.
	 */
	private Context ctx;

	public EditCourseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.editcourse, this);
		rback = (RelativeLayout) findViewById(R.id.rback);
		save = (TextView) findViewById(R.id.save);
		content = (EditText) findViewById(R.id.content);
		top = (RelativeLayout) findViewById(R.id.top);

		rback.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps the back image to its pressed drawable on touch down and restores it on
				// touch up.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.findViewById(R.id.back).setBackgroundResource(
							R.drawable.ls_bt4_1);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.findViewById(R.id.back).setBackgroundResource(
							R.drawable.ls_bt4);
				}
				// Returning false leaves the event unconsumed, so the click listener set below
				// still receives the tap.
				return false;
			}
		});

		rback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myTeacherViewChangeListener.showMyTeacher();
			}
		});

		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty text only shows a toast; no request is made.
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
								param.add(new BasicNameValuePair("action_flag",
										"updateCoursesToJson"));
								try {
									// The text is URL-encoded here and the form entity encodes it
									// again, so a space becomes + and then %2B on the wire. If
									// encoding threw, the courses field would be omitted.
									param.add(new BasicNameValuePair("courses",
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
									// Only status 200 counts as a reply; any other status, like an
									// exception below, reports what-code 17.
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

	public void setMyTeacherViewChangeListener(
			MyTeacherViewChangeListener myTeacherViewChangeListener) {
		this.myTeacherViewChangeListener = myTeacherViewChangeListener;
	}

	/**
	 * Pre-fills the editable field with course.toString().
	 */
	public void request(Object course) {
		content.setText(course.toString());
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
					// The server message is toasted in both cases; only success navigates back and
					// forwards the text.
					if (!succ) {

						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();

					} else {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
						myTeacherViewChangeListener.showMyTeacher();
						// pass the saved courses back to the teacher main activity
						MyTeacherMainActivity.sendHandlerMessage(
								275, content.getText().toString());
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
