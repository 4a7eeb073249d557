/*
 * Lets the user edit a family member's name and relationship title and save them to the server.
 * request fills the two fields from a Parent, the change button picks a title from Constant.family
 * through a single-choice dialog, and save posts both values from a background thread. That thread
 * stores the response body in strResult and then posts a message to handler, which parses it on
 * the thread that built the view. The hosting Context must be a BaseActivity, and
 * setMyViewChangeListener must be called before back is tapped or a save succeeds.
 */
package com.example.wk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.example.wk.activity.MyMainActivity;
import com.example.wk.activity.R;
import com.example.wk.bean.Parent;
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

public class EditFamilyView extends RelativeLayout {

	private Context ctx;
	private MyViewChangeListener myViewChangeListener;
	/**
	 * Written by the upload thread just before it posts message 4644, and read by handler only
	 * while handling that message.
	 */
	private String strResult;// 服务器返回的json字符串
	private EditText content;
	private TextView identify;
	private ImageView change;
	private TextView save;
	private RelativeLayout rback;

	/**
	 * Created while the view is constructed, so it runs on that thread's looper. The upload thread
	 * posts 4644 for an HTTP 200 body in strResult, and 17 for any other status or any exception;
	 * both paths dismiss the progress indicator shown by save.
	 */
	public final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 4644) {
				try {
					// A body that is not JSON, or lacks succ or message, lands in the catch below,
					// so the user sees a generic save failure.
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (!succ) {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
						myViewChangeListener.showMy();
						// 更新联系人
						Parent parents = new Parent();
						parents.setName(content.getText().toString());
						parents.setTitle(identify.getText().toString());
						MyMainActivity.sendHandlerMessage(277,parents);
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

	public EditFamilyView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.editfamily, this);

		rback = (RelativeLayout) findViewById(R.id.rback);
		identify = (TextView) findViewById(R.id.identify);
		change = (ImageView) findViewById(R.id.change);
		save = (TextView) findViewById(R.id.save);
		content = (EditText) findViewById(R.id.content);

		// Swaps the back drawable while pressed; returning false leaves the event unconsumed, so
		// the click listener below still fires.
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

		change.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setTitle("选择身份");
				// The preselected row is the index stored under id in the shared config, default
				// 0, not the title shown in identify, so after request loads another Parent the
				// dialog can highlight a different entry.
				builder.setSingleChoiceItems(Constant.family, ConfigApp
						.getConfig().getInt("id", 0),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Tapping the third row gives whichButton 2, which writes id=2 and
								// sets identify to Constant.family[2]; indexes above 5 only
								// dismiss the dialog.
								switch (whichButton) {
								case 0:
									ConfigApp.getConfig().edit()
											.putInt("id", 0).commit();
									identify.setText(Constant.family[0]);
									break;
								case 1:
									ConfigApp.getConfig().edit()
											.putInt("id", 1).commit();
									identify.setText(Constant.family[1]);
									break;
								case 2:
									ConfigApp.getConfig().edit()
											.putInt("id", 2).commit();
									identify.setText(Constant.family[2]);
									break;
								case 3:
									ConfigApp.getConfig().edit()
											.putInt("id", 3).commit();
									identify.setText(Constant.family[3]);
									break;
								case 4:
									ConfigApp.getConfig().edit()
											.putInt("id", 4).commit();
									identify.setText(Constant.family[4]);
									break;
								case 5:
									ConfigApp.getConfig().edit()
											.putInt("id", 5).commit();
									identify.setText(Constant.family[5]);
									break;
								}
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});

		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only the name is checked; an empty title is sent as is.
				if (content.getText().toString().equals("") || content.getText().toString().equals(null)) {
					Toast.makeText(ctx, "不能会空", Toast.LENGTH_SHORT).show();
				} else {
					// When connected, any progress indicator still showing is dismissed before a
					// new one is shown, and the request runs off the UI thread because it blocks
					// on network I/O.
					if (DeviceUtil.isNetworkConnected(ctx) == true) {
						((BaseActivity) ctx).disProgress();
						((BaseActivity) ctx).showProgress();
						new Thread() {
							public void run() {

								Message msg = new Message();
								HttpPost httpRequest = new HttpPost(
										Constant.Root_Url);
								List<NameValuePair> param = new ArrayList<NameValuePair>();
								param.add(new BasicNameValuePair(
										"userInformationId", String
												.valueOf(ConfigApp.getConfig()
														.getInt("userid", 0))));
								param.add(new BasicNameValuePair("action_flag",
										"updateParentTitleToJson"));
								// The name and title are percent-encoded here, and
								// UrlEncodedFormEntity encodes the whole form again, so the server
								// receives these two values encoded twice. If encoding fails, the
								// request still goes out without the fields not yet added.
								try {
									param.add(new BasicNameValuePair("parent",
											URLEncoder.encode(content.getText()
													.toString(), "utf-8")));
									param.add(new BasicNameValuePair(
											"parentTitle", URLEncoder.encode(
													identify.getText()
															.toString(),
													"utf-8")));
								} catch (UnsupportedEncodingException e1) {
									e1.printStackTrace();
								}
								DefaultHttpClient httpClient = new DefaultHttpClient();
								try {
									httpRequest.setEntity(new UrlEncodedFormEntity(
											param, "UTF-8"));
									HttpResponse httpResponse = httpClient
											.execute(httpRequest);
									System.out.println(httpResponse
											.getStatusLine().getStatusCode());
									// Only status 200 stores the body; any other status is
									// reported as 17, the same code as a thrown exception.
									if (httpResponse.getStatusLine()
											.getStatusCode() == 200) {
										strResult = EntityUtils
												.toString(httpResponse
														.getEntity());
										System.out.println("................"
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
									// Runs on every path, releasing this request's client, since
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
		});
	}

	public void setMyViewChangeListener(
			MyViewChangeListener myviewChangeListener) {
		this.myViewChangeListener = myviewChangeListener;
	}

	/**
	 * Expects a Parent; any other object throws ClassCastException. It only sets the fields and
	 * sends nothing.
	 */
	public void request(Object family) {
		content.setText(((Parent) family).getName());
		identify.setText(((Parent) family).getTitle());
	}

}
