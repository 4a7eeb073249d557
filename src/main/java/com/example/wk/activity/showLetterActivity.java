/*
 * Shows the message thread for one leave entry, picked by the intent's "id", and lets the user
 * reply with typed text or a held-to-record voice clip. onCreate loads the thread through
 * requeGetList. Typed text goes through send and requeSend, which appends the new message locally
 * once the server accepts it. A voice clip from BaseTalkView is converted to MP3 on a worker
 * thread and posted back to the main thread for requeSendVoice, which reloads the list on success.
 * The "type" extra picks the server action names each request uses (1 versus any other value).
 * Leaving returns result code 124 with the "position" extra when the loaded list is non-empty.
 */
package com.example.wk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.R;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.Send;
import com.example.wk.util.StringUtil;
import com.example.wk.view.BaseTalkView;
import com.pocketdigi.utils.FLameUtils;
import com.lanvomex.talk.MessageInfo;
import com.lanvomex.talk.SimpleChatAdapter;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class showLetterActivity extends BaseActivity implements OnClickListener {

	/**
	 * Each defaults to -1 when its extra is absent. type picks the title and the action_flag
	 * values, id is sent as "id" or "leaveId", and position is only echoed back in the result
	 * intent.
	 */
	int type, id, position;
	RelativeLayout top, rback;

	ImageView image_talk;
	EditText editText_show;
	TextView save, wk;

	/**
	 * Replaced by whatever requeGetList's callback delivers, which is null when the server reports
	 * failure or the JSON fails to parse. The back paths check it before setting a result.
	 */
	ArrayList<MessageInfo> messages = new ArrayList<>();
	SimpleChatAdapter adapter;
	ListView listViewTalk;
	MessageInfo newMsg;
	BaseTalkView baseTalk;
	Calendar calendar;
	TextView imageView_send;
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that builds
	 * the activity. The MP3 worker thread posts the upload step through it.
	 */
	Handler handler = new Handler();
	ImageView imageView_changetype;
	RelativeLayout bottom_layout_voice;
	DecimalFormat df = new DecimalFormat("0.#");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_letter_layout);

		id = getIntent().getIntExtra("id", -1);
		type = getIntent().getIntExtra("type", -1);
		position = getIntent().getIntExtra("position", -1);

		top = (RelativeLayout) findViewById(R.id.top);
		wk = (TextView) findViewById(R.id.wk);
		save = (TextView) findViewById(R.id.save);
		// Both branches hide the save view; only the title text differs between viewing (type 1)
		// and replying.
		if (type == 1) {
			save.setVisibility(View.GONE);
			wk.setText("查看留言");
		} else {
			save.setVisibility(View.GONE);
			wk.setText("回复留言");
		}
		imageView_send = (TextView) findViewById(R.id.imageView_send);
		editText_show = (EditText) findViewById(R.id.editText_show);
		imageView_send.setOnClickListener(this);

		baseTalk = new BaseTalkView(this);
		adapter = new SimpleChatAdapter(this);
		listViewTalk = (ListView) findViewById(R.id.listViewTalk);
		listViewTalk.setAdapter(adapter);
		rback = (RelativeLayout) findViewById(R.id.rback);
		imageView_changetype = (ImageView) findViewById(R.id.imageView_changetype);
		imageView_changetype.setOnClickListener(this);
		rback.setOnClickListener(this);
		save.setOnClickListener(this);
		bottom_layout_voice = (RelativeLayout) findViewById(R.id.bottom_layout_voice);

		// The stored "root" value picks the header and back-button skin: 2 and 1 get their own
		// drawables and pressed-state swaps, and any other value keeps the layout's defaults. The
		// touch listeners return false, so the click still reaches onClick.
		if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			top.setBackgroundResource(R.drawable.bg1);
			rback.setBackgroundResource(R.drawable.bt4);
			rback.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.bt4_1);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.bt4);
					}
					return false;
				}
			});
		} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
			top.setBackgroundResource(R.drawable.ls_bg1);
			rback.setBackgroundResource(R.drawable.ls_bt4);
			rback.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4_1);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4);
					}
					return false;
				}
			});

		}

		image_talk = (ImageView) findViewById(R.id.image_talk);
		// Press-and-hold recording. DOWN starts recording, MOVE toggles the cancel or confirm
		// hint, and UP either cancels or converts and uploads. Returning true for DOWN keeps the
		// rest of the gesture's events coming to this listener.
		image_talk.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				boolean result = true;

				calendar = Calendar.getInstance();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					Log.i("ACTION_DOWN", "x: " + event.getX() + " y: " + event.getY());

					image_talk.setBackgroundResource(R.drawable.luyan_addsel_14);
					baseTalk.initDialogAndStartRecord();
					calendar.getTimeInMillis();
					Log.i("onTouch", "ACTION_DOWN");

				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					image_talk.setBackgroundResource(R.drawable.luyan_add_14);

					// Touch coordinates are relative to the view, so a negative y means the finger
					// was released above the button's top edge. For example, y = -20 cancels the
					// clip while y = 5 sends it.
					if (event.getY() < 0) {
						// 取消
						baseTalk.finishRecord(new Send() {

							@Override
							public void onFinish(String pathName, boolean isSucess, int voiceLen) {

								// On cancel the raw recording is deleted and nothing is uploaded.
								final File file = new File(pathName);
								if (file.exists()) {
									file.delete();
								}
								Toast.makeText(showLetterActivity.this, "发送取消", Toast.LENGTH_SHORT)
								.show();
							}
						});
						// Only the cancelling UP returns false; every other event returns true.
						result = false;

					} else {
						Log.i("ACTION_UP", "x: " + event.getX() + " y: " + event.getY());
						baseTalk.finishRecord(new Send() {

							@Override
							public void onFinish(String pathName, boolean isSucess, int voiceLen) {

								// 将录音转换为mp3后上传
								final File file2 = new File(pathName);
								if (file2.exists()) {
									// The MP3 encoding runs on a separate thread. The upload is
									// then posted to the handler so the progress dialog and the
									// request start from the main thread.
									Thread thread = new Thread() {

										public void run() {
											// The MP3 output path is fixed and shared by every
											// clip. Deleting a leftover file first means the
											// existence check after conversion only passes if this
											// clip's conversion wrote it.
											File oldMp3 = new File("/mnt/sdcard/WK/Voice//rawtomp3.mp3");
											if (oldMp3.exists()) {
												oldMp3.delete();
											}
											FLameUtils lameUtils = new FLameUtils(1, 16000, 96);
											lameUtils.raw2mp3(pathName,
													"/mnt/sdcard/WK/Voice//rawtomp3.mp3");

											handler.post(new Runnable() {

												@Override
												public void run() {
													final File file = new File(
															"/mnt/sdcard/WK/Voice//rawtomp3.mp3");
													// The upload runs only when conversion produced a
													// file. file2 is the raw recording, passed along so
													// requeSendVoice can delete it after a successful
													// upload.
													if (file.exists()) {
														// 上传语音
														requeSendVoice("/mnt/sdcard/WK/Voice//rawtomp3.mp3",
																file2, voiceLen);
													}
												}
											});
										}

									};
									thread.start();
								}
							}

						});
					}
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

					Log.i("ACTION_MOVE", "x: " + event.getX() + " y: " + event.getY());

					if (event.getY() < 0) {
						baseTalk.showCancle();
					} else {
						baseTalk.showSure();
					}
				}
				return result;

			}
		});
		// A null text means no toast is shown after the initial load.
		requeGetList(null);
	}

	/**
	 * Fetches the thread and builds MessageInfo entries from two server arrays: all "selectleave"
	 * items first, then all "selectleaveinfo" items, in server order. onResult returns null when
	 * "succ" is false or any JSON read throws, and onHandlerPost then leaves the adapter
	 * untouched.
	 */
	private void requeGetList(final String text) {

		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("id", id + ""));
		if (type == 1) {

			param.add(new BasicNameValuePair("action_flag", "selectTeacherLeave"));

		} else {
			param.add(new BasicNameValuePair("action_flag", "selectLeave"));
		}
		HttpUtil.showProgress(showLetterActivity.this, "提示", "正在请求...");

		HttpUtil.httpExecute(Constant.PARENTS_LETTER_LIST, param, null, "post",
				new HttpResultCallback<ArrayList<MessageInfo>>() {

			@Override
			public ArrayList<MessageInfo> onResult(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (succ) {
						String data = jo.getString("data");
						JSONObject joo = new JSONObject(data);
						ArrayList<MessageInfo> messageInfos = new ArrayList<>();
						JSONArray ja2;
						String list2 = joo.getString("selectleave");
						ja2 = new JSONArray(list2);
						for (int i = 0; i < ja2.length(); i++) {
							JSONObject jooo = (JSONObject)ja2.get(i);
							MessageInfo messageInfo = new MessageInfo();
							messageInfo.setMsg(jooo.optString("content"));
							messageInfo.setName(jooo.optString("userName"));
							messageInfo.setPath(jooo.optString("sound"));
							messageInfo.setSoundTime(jooo.optString("time"));
							// "type2" equal to 1 marks a voice entry. getInt throws when the key
							// is missing or not numeric, which abandons the whole list and returns
							// null.
							messageInfo.setIsVoice(jooo.getInt("type2") == 1);
							messageInfo.setTime(jooo.optString("createtime"));
							messageInfos.add(messageInfo);
						}
						JSONArray ja;
						String list1 = joo.getString("selectleaveinfo");
						ja = new JSONArray(list1);
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jooo = (JSONObject)ja.get(i);
							MessageInfo messageInfo = new MessageInfo();
							messageInfo.setMsg(jooo.optString("content"));
							messageInfo.setName(jooo.optString("userName"));
							messageInfo.setPath(jooo.optString("sound"));
							messageInfo.setSoundTime(jooo.optString("time"));
							messageInfo.setIsVoice(jooo.getInt("type2") == 1);
							messageInfo.setTime(jooo.optString("createtime"));
							messageInfos.add(messageInfo);
						}
						return messageInfos;

					} else {
						HttpUtil.showToast(showLetterActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return null;
			}

			@SuppressLint("NewApi")
			@Override
			public void onHandlerPost(ArrayList<MessageInfo> object) {
				HttpUtil.disProgress();
				messages = object;
				if (messages != null) {
					// text is the server message passed in after a voice upload, so the toast
					// appears only once the reload has succeeded.
					if (!StringUtil.isStringEmpty(text)) {
						HttpUtil.showToast(showLetterActivity.this, text);
					}
					adapter.addMessages(messages);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(String error, Exception exception) {
				HttpUtil.disProgress();
				// Only this exact network-failure text gets a dialog; every other error text is
				// shown as a toast.
				if (error.equals("无法连接到网络，请检查您的网络环境！")) {
					showDialog(error);
				} else {
					HttpUtil.showToast(showLetterActivity.this, error);
				}
			}

		});

	}

	/**
	 * Uploads the converted MP3 at path together with the form fields. On success it deletes the
	 * raw recording and reloads the thread so the new clip appears, passing along the server's
	 * message for a toast.
	 */
	private void requeSendVoice(final String path, final File file, final int voiceLen) {

		// file.length() is a long, so the division truncates before widening: a 45000-byte file
		// gives 1.0, not 1.5.
		final double filespeed = file.length() / 30000;
		df.format(filespeed);

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("id", "0");
		param.put("leaveId", String.valueOf(id));
		param.put("userId", String.valueOf(ConfigApp.getConfig().getInt("userid", 0)));

		param.put("userId", String.valueOf(ConfigApp.getConfig().getInt("userid", 0)));
		// voiceLen is the length reported by BaseTalkView's finish callback, sent unchanged.
		param.put("time", String.valueOf(voiceLen));

		if (type == 1) {

			param.put("action_flag", "toUserSoundLeave");

		} else {
			param.put("action_flag", "teacherSoundLeave");
		}
		HttpUtil.showProgress(showLetterActivity.this, "提示", "正在发送...");

		HttpUtil.httpExecute(Constant.PARENTS_LETTER_LIST, param, path, "post",
				new HttpResultCallback<String>() {

			// Kept on the callback object so onHandlerPost can pass on the message that onResult
			// read, since only the "true" marker string is handed over.
			String message;

			@Override
			public String onResult(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					Boolean succ = jo.getBoolean("succ");
					message = jo.getString("message");
					System.out.println(succ);
					if (succ) {
						if (file.exists()) {
							file.delete();
						}
						return "true";
					} else {
						HttpUtil.showToast(showLetterActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return null;
			}

			@SuppressLint("NewApi")
			@Override
			public void onHandlerPost(String object) {
				HttpUtil.disProgress();
				if (object != null) {
					requeGetList(message);

				}
			}

			@Override
			public void onError(String error, Exception exception) {
				HttpUtil.disProgress();
				if (error.equals("无法连接到网络，请检查您的网络环境！")) {
					showDialog(error);
				} else {
					HttpUtil.showToast(showLetterActivity.this, error);
				}
			}

		});

	}

	/**
	 * Posts a text reply. On success onResult returns an empty list purely as a non-null marker.
	 * onHandlerPost then clears the input and appends a local entry built from the stored "name"
	 * and the current time, without reloading the thread or touching messages.
	 */
	private void requeSend(final String msg) {

		HashMap<String, String> param = new HashMap<String, String>();
		param.put("id", "0");
		param.put("leaveId", String.valueOf(id));
		param.put("userId", String.valueOf(ConfigApp.getConfig().getInt("userid", 0)));

		param.put("userId", String.valueOf(ConfigApp.getConfig().getInt("userid", 0)));
		param.put("content", msg);

		if (type == 1) {

			param.put("action_flag", "addTeacherLeave");

		} else {
			param.put("action_flag", "addLeaveInfo");
		}
		HttpUtil.showProgress(showLetterActivity.this, "提示", "正在请求...");

		HttpUtil.httpExecute(Constant.PARENTS_LETTER_LIST, param, null, "post",
				new HttpResultCallback<ArrayList<MessageInfo>>() {

			@Override
			public ArrayList<MessageInfo> onResult(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (succ) {
						HttpUtil.showToast(showLetterActivity.this, message);
						return new ArrayList<MessageInfo>();
					} else {
						HttpUtil.showToast(showLetterActivity.this, message);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				return null;
			}

			@SuppressLint("NewApi")
			@Override
			public void onHandlerPost(ArrayList<MessageInfo> object) {
				HttpUtil.disProgress();
				if (object != null) {
					editText_show.setText("");

					// This local formatter shadows the df field; it only stamps the locally added
					// message.
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					String dt = df.format(new Date());

					adapter.addMessage(new MessageInfo(ConfigApp.getConfig().getString("name", ""),
							dt, msg, null));
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError(String error, Exception exception) {
				HttpUtil.disProgress();
				if (error.equals("无法连接到网络，请检查您的网络环境！")) {
					showDialog(error);
				} else {
					HttpUtil.showToast(showLetterActivity.this, error);

				}
			}

		});

	}

	/**
	 * Only spaces are stripped before the emptiness check, so "   " shows the empty-content toast
	 * while a message of only newlines is sent. Any other text is posted and the soft keyboard is
	 * hidden.
	 */
	@SuppressLint("NewApi")
	public void send(String msg) {

		if (msg != null
				& msg.replace(" ", "").isEmpty()) {
					Toast.makeText(
			                showLetterActivity.this, "内容不能为空",
			                Toast.LENGTH_SHORT)
			                .show();
				} else if (msg != null) {
					requeSend(msg);
					InputMethodManager imm = (InputMethodManager) getApplicationContext()
			                .getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText_show.getWindowToken(), 0);
				}

	}

	/**
	 * No handling here for this BaseActivity callback.
	 */
	@Override
	public void getSelBitmap(Bitmap bitmap) {
	}

	/**
	 * Code 124 with the position is set only when a non-empty list was loaded; otherwise the
	 * activity finishes with the default result.
	 */
	@Override
	public void onBackPressed() {
		if ((messages != null) && (messages.size() > 0)) {

			Intent intent = new Intent();
			intent.putExtra("position", position);
			setResult(124, intent);
		}

		finish();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.rback:
				// Same result logic as onBackPressed, so both ways out report back identically.
				if ((messages != null) && (messages.size() > 0)) {

					Intent intent = new Intent();
					intent.putExtra("position", position);
					setResult(124, intent);
				}

				finish();

				break;


			case R.id.imageView_send:

				String msg = editText_show.getText().toString();
				send(msg);
				break;

			// Switches between the text input bar and the hold-to-talk button, and the icon shows
			// which mode is active. After the toggle, control falls through into default, which
			// only breaks.
			case R.id.imageView_changetype:
				if (bottom_layout_voice.getVisibility() == View.VISIBLE) {

					bottom_layout_voice.setVisibility(View.INVISIBLE);
					image_talk.setVisibility(View.VISIBLE);
					imageView_changetype.setImageResource(R.drawable.luantan_addsel_09);

				} else {
					imageView_changetype.setImageResource(R.drawable.luantan_addsel_03);
					image_talk.setVisibility(View.INVISIBLE);
					bottom_layout_voice.setVisibility(View.VISIBLE);
				}

			default:
				break;
		}
	}
}
