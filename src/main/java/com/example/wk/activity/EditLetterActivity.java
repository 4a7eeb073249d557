/*
 * Screen for sending a letter to a teacher, either as typed text or as a recorded voice clip, with
 * a two-button radio group switching between the two panels. Typed text goes through onClick to
 * requeSend. Voice is recorded by BaseTalkView while the talk image is held, converted from raw
 * audio to an MP3 at a fixed path on a worker thread, and handed back through handler to
 * requeSendVoice. Both requests go through HttpUtil.httpExecute to Constant.PARENTS_LETTER_LIST
 * with different action_flag values, and a successful send sets result code 123 and finishes. The
 * teacher is the entry at MainLogic's current position in InfoLogic's teacher list.
 */
package com.example.wk.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.bean.Teacher;
import com.example.wk.logic.InfoLogic;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.HttpResultCallback;
import com.example.wk.util.HttpUtil;
import com.example.wk.util.Send;
import com.example.wk.view.BaseTalkView;
import com.pocketdigi.utils.FLameUtils;
import com.lanvomex.talk.MessageInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EditLetterActivity extends BaseActivity implements View.OnClickListener {
	RelativeLayout  rback;
	TextView save;
	EditText text;
	RadioGroup radioGroupletter;
	RadioButton radio0;
	RadioButton radio1;
	ArrayList<MessageInfo> messages = new ArrayList<MessageInfo>();
	Calendar calendar;
	RelativeLayout rl_layout_Left,rl_layout_right;
	ImageView image_talk;
	BaseTalkView baseTalk;
	DecimalFormat df = new DecimalFormat("0.#");
	/**
	 * Built on the main thread; the MP3 conversion thread posts through it so that requeSendVoice
	 * runs on the main thread.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editletter_layout);
		baseTalk = new BaseTalkView(this);
		rback = (RelativeLayout) findViewById(R.id.rback);
		rl_layout_Left = (RelativeLayout) findViewById(R.id.rl_layout_Left);
		rl_layout_right = (RelativeLayout) findViewById(R.id.rl_layout_right);
		save = (TextView) findViewById(R.id.save);
		rback.setBackgroundResource(R.drawable.bt4);
		rback.setOnClickListener(this);
		save.setOnClickListener(this);
		radioGroupletter = (RadioGroup) findViewById(R.id.radioGroupletter);
		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio1 = (RadioButton) findViewById(R.id.radio1);

		text = (EditText) findViewById(R.id.text);
		radioGroupletter.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// radio0 selects text mode, showing the left panel and the save button; any other
				// choice shows the right panel and hides save, so a text send cannot start from
				// the voice panel.
				if (checkedId == radio0.getId()) {
					radio0.setBackgroundResource(R.drawable.left2);
					radio1.setBackgroundResource(R.drawable.right1);
					radio1.setTextColor(Color.BLACK);
					radio0.setTextColor(Color.WHITE);
					rl_layout_Left.setVisibility(View.VISIBLE);
					rl_layout_right.setVisibility(View.INVISIBLE);
					save.setVisibility(View.VISIBLE);
				} else {
					radio0.setBackgroundResource(R.drawable.left1);
					radio1.setBackgroundResource(R.drawable.right2);
					radio0.setTextColor(Color.BLACK);
					radio1.setTextColor(Color.WHITE);
					rl_layout_Left.setVisibility(View.INVISIBLE);
					rl_layout_right.setVisibility(View.VISIBLE);
					save.setVisibility(View.INVISIBLE);
				}
			}
		});
		// Set after the listener is attached, so the listener runs once and applies the initial
		// text-mode styling and visibility.
		radio0.setChecked(true);
		// Returns false, so the click registered with this activity still reaches onClick and
		// finishes the screen.
		rback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					arg0.findViewById(R.id.back).setBackgroundResource(
							R.drawable.bt4_1);

				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					arg0.findViewById(R.id.back).setBackgroundResource(
							R.drawable.bt4);

				}

				return false;
			}
		});

		image_talk = (ImageView) findViewById(R.id.image_talk);
		image_talk.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Pressing starts recording and shows the recording dialog; release or cancel ends
				// it below.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					baseTalk.initDialogAndStartRecord();
					image_talk
							.setBackgroundResource(R.drawable.luyan_addsel_14);
					Log.i("onTouch", "ACTION_DOWN");

				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {

					image_talk.setBackgroundResource(R.drawable.luyan_add_14);

					/** 上滑到按钮外则取消发送 */
					if (event.getY() < 0 || event.getAction() == MotionEvent.ACTION_CANCEL) {
						baseTalk.finishRecord(new Send() {
							@Override
							public void onFinish(String pathName, boolean b,
									int voiceLen) {
								File file = new File(pathName);
								if (file.exists()) file.delete();
								Toast.makeText(EditLetterActivity.this, "发送取消",
										Toast.LENGTH_SHORT).show();
							}
						});
						return false;
					} else {

						baseTalk.finishRecord(new Send() {
							@Override
							public void onFinish(final String pathName,
									boolean b, final int voiceLen) {
								final File file = new File(pathName);
								// Conversion runs only if the recorder left a file at pathName.
								if (file.exists()) {
									new Thread() {
										public void run() {
											// Every clip is converted to the same MP3 path, so the
											// previous output is deleted before raw2mp3 writes a
											// new one.
											File oldMp3 = new File("/mnt/sdcard/WK/Voice//rawtomp3.mp3");
											if (oldMp3.exists()) {
												oldMp3.delete();
											}
											FLameUtils lameUtils = new FLameUtils(1, 16000, 96);
											lameUtils.raw2mp3(pathName,"/mnt/sdcard/WK/Voice//rawtomp3.mp3");
											// Posts back to the main thread because requeSendVoice
											// shows a progress dialog and starts the request.
											handler.post(new Runnable() {
												public void run() {
													requeSendVoice("/mnt/sdcard/WK/Voice//rawtomp3.mp3",file,voiceLen);
												}
											});
										};
									}.start();
								}
							}
						});
					}

				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
					Log.i("ACTION_MOVE", "x: " + event.getX() + " y: "
							+ event.getY());
					// Uses the same y < 0 rule as release, so the hint shown while moving matches
					// what letting go will do.
					if (event.getY() < 0) {
						baseTalk.showCancle();
					} else {
						baseTalk.showSure();
					}
				}

				// Returning true consumes the gesture; without it the image would stop getting
				// MOVE and UP events after DOWN.
				return true;
			}
		});
	}

	/**
	 * 上传语音
	 */
	@SuppressLint("NewApi")
	private void requeSendVoice(String path,final File file ,int voiceLen) {
		df.format(file.length()/30000);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("userId",String.valueOf(ConfigApp.getConfig().getInt("userid", 0))));
		param.add(new BasicNameValuePair("teacherId",String.valueOf(InfoLogic.getIns().getTeacher().get(MainLogic.getIns().getPosition()).getId())));
		// Length reported by the recorder, not computed from the file.
		param.add(new BasicNameValuePair("time", voiceLen+""));
		param.add(new BasicNameValuePair("action_flag", "userSoundLeave"));	
		HttpUtil.showProgress(EditLetterActivity.this, "提示", "正在发送...");
		// The MP3 path goes to httpExecute as the upload file, while the raw recording stays
		// referenced by file.
		HttpUtil.httpExecute(Constant.PARENTS_LETTER_LIST, param, path,"post",new HttpResultCallback<String>() {
					@Override
					public String onResult(String result) {
						try {
							JSONObject jo = new JSONObject(result);
							Boolean succ = jo.getBoolean("succ");
							String message = jo.getString("message");
							System.out.println(succ);
							if (succ == false) {
								HttpUtil.showToast(EditLetterActivity.this,message);
							} else {
								HttpUtil.showToast(EditLetterActivity.this,"发送成功！");
								// The raw recording is deleted only after a successful send; the
								// MP3 remains at its fixed path until the next conversion replaces
								// it.
								if(file.exists())file.delete();
								// Any non-null return tells onHandlerPost to close the screen;
								// failure and parse errors fall through to null and keep it open.
								return "true";
							}
						} catch (JSONException e) {
							e.printStackTrace();
							HttpUtil.showToast(EditLetterActivity.this,"发送失败！");
						}
						return null;
					}

					@SuppressLint("NewApi")
					@Override
					public void onHandlerPost(String object) {
						HttpUtil.disProgress();
						if (object != null) {
							setResult(123);
							finish();
						}
					}

					@Override
					public void onError(String error, Exception exception) {
						HttpUtil.disProgress();
						// Only the exact no-network message gets a dialog; every other error is
						// shown as a toast.
						if (error.equals("无法连接到网络，请检查您的网络环境！")) {
							showDialog(error);
						} else {
							HttpUtil.showToast(EditLetterActivity.this,error);
						}
					}

				});
	}

	
	/**
	 * 发送信件
	 * 
	 * @param content
	 *            发送信件内容
	 */
	@SuppressLint("NewApi")
	private void requeSend(String content) {
		// Only spaces are stripped: "  " becomes "" and is rejected, while text made only of
		// newlines or tabs is still sent.
		if (content.replace(" ", "").isEmpty()) {
			Toast.makeText(this, "内容不能为空", Toast.LENGTH_SHORT).show();
		} else {
			List<NameValuePair> param = new ArrayList<NameValuePair>();
			param.add(new BasicNameValuePair("userId",String.valueOf(ConfigApp.getConfig().getInt("userid", 0))));
			param.add(new BasicNameValuePair("teacherId",String.valueOf(InfoLogic.getIns().getTeacher().get(MainLogic.getIns().getPosition()).getId())));
			param.add(new BasicNameValuePair("content", content));
			param.add(new BasicNameValuePair("action_flag", "patriarchAddLeave"));	
			HttpUtil.httpExecute(Constant.PARENTS_LETTER_LIST, param, null,"post",new HttpResultCallback<ArrayList<MessageInfo>>() {
						@Override
						public ArrayList<MessageInfo> onResult(String result) {
							try {
								JSONObject jo = new JSONObject(result);
								Boolean succ = jo.getBoolean("succ");
								String message = jo.getString("message");
								System.out.println(succ);
								if (succ == false) {
									HttpUtil.showToast(EditLetterActivity.this,message);
								} else {
									HttpUtil.showToast(EditLetterActivity.this,"发送成功！");
									// On this path the screen is finished inside onResult, which
									// always returns null, so onHandlerPost only dismisses the
									// progress display.
									setResult(123);
									finish();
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
						}

						@Override
						public void onError(String error, Exception exception) {
							HttpUtil.disProgress();
							if (error.equals("无法连接到网络，请检查您的网络环境！")) {
								showDialog(error);
							} else {
								HttpUtil.showToast(EditLetterActivity.this,error);
							}
						}

					});
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rback:
			this.finish();
			break;
		// Reads the typed text at tap time; requeSend checks it for emptiness.
		case R.id.save:
			String content = text.getText().toString();
			requeSend(content);
			break;
		}

	}

	/**
	 * Left empty; this screen does nothing with a bitmap passed here.
	 */
	@Override
	public void getSelBitmap(Bitmap bitmap) {

	}
}
