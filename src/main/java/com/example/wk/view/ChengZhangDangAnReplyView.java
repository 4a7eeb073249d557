/*
 * Builds a reply screen as a RelativeLayout and sends what the user enters to the server, styled
 * and routed by the integer "root" config value. It handles two root values, 1 and 2. Clicks
 * switch between three pages, and each of four photo slots asks the activity for a photo, which
 * comes back through setPhoto into the slot that was tapped. request, getHistoryReply and the two
 * upload methods each POST on a new thread and pass the body to handler. On the thread that built
 * the view, handler parses the JSON and refreshes the rating, history and group views. State is
 * shared through imgs, imgIndex, strResult and lists on the MainLogic singleton. request should
 * run before a teacherUpload, because the upload reads the rating list that LoadOk stores.
 */
package com.example.wk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.ChengZhangDangAnActivity;
import com.example.wk.activity.R;
import com.example.wk.adapter.RatingAdapter;
import com.example.wk.adapter.ReplyHisAdapter;
import com.example.wk.application.AppApplication;
import com.example.wk.bean.HisTopBean;
import com.example.wk.bean.RatingBean;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.DeviceUtil;
import com.example.wk.util.FileUtil;
import com.example.wk.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own back, upload, tab and photo clicks. It reaches the hosting activity only
 * through the static ChengZhangDangAnActivity.sendHandlerMessage, passing a USER_STATUS code and
 * an optional payload.
 */
public class ChengZhangDangAnReplyView extends RelativeLayout implements
		View.OnClickListener {
	// Handler message codes
	private static final int WrongMessage = 17;
	/**
	 * Code for a 200 response from request(). Each code here only needs to differ from the others,
	 * because handleMessage switches on msg.what.
	 */
	private static final int LoadOk = 4644;
	/**
	 * Code for a 200 response from teacherUpload(). Its success path returns to the list screen.
	 */
	private static final int TeacherUpLoadOk = 4645;
	/**
	 * Code for a 200 response from parentsUpload(). Its success path sends CHENG_ZHANG_REPLY_BACK
	 * instead of the list route.
	 */
	private static final int ParentUpLoadOk = 4646;
	/**
	 * Code for a 200 response from getHistoryReply(). It only replaces the history strings and
	 * leaves ratings and groups as they are.
	 */
	private static final int HisReplyLoadOk = 4647;

	/**
	 * Bitmaps picked for the four photo slots, indexed like imgIndex. A null entry is an empty
	 * slot and is skipped when uploading. resetView sets all four back to null.
	 */
	private Bitmap[] imgs = new Bitmap[4];
	/**
	 * Slot (0 to 3) that the last photo tap chose. setPhoto reads it when the bitmap arrives
	 * later, so a second tap before that point redirects the result.
	 */
	private int imgIndex = 0;
	private Context context;
	private RelativeLayout up, top;
	private RelativeLayout rback;
	private TextView leftBtn, midBtn, rightBtn;
	private EditText text;
	private RelativeLayout page0, page1, page2;
	private ImageView leftLine, midLine, rightLine;
	private ListView ratingList;
	private ArrayList<RadioButton> radiolist = new ArrayList<RadioButton>();
	/**
	 * Stays null until the first successful LoadOk creates it, which is why resetView checks for
	 * null before notifying it.
	 */
	private RatingAdapter adapter;
	/**
	 * Body of the 200 response being handled. Each worker thread passes it in its message's obj,
	 * and the handler copies it here and parses it for that message's code.
	 */
	private String strResult;
	private ListView replyList;
	private ReplyHisAdapter replyAdapter;
	private ImageView photo1, photo2, photo3, photo4;
	/**
	 * teacherHisView2 is shown or hidden by the textTishi checkbox, but only under root value 1.
	 */
	private RelativeLayout teacherHisView, teacherHisView2;
	private CheckBox textTishi;
	private HorizontalScrollView hs;
	private RadioGroup rg;

	/**
	 * Inflating constructor that takes an AttributeSet, so the view can be declared in XML. All
	 * child lookups happen here, once.
	 */
	public ChengZhangDangAnReplyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Passing this as the root attaches the layout's children to this view. findViewById in
		// initView works only after this call.
		LayoutInflater.from(context).inflate(R.layout.cheng_zhang_reply, this);
		initView();
	}

	/**
	 * Finds the children and makes this the click listener. It then applies the styling for the
	 * current root value; for any other root value both branches are skipped and the layout
	 * defaults remain.
	 */
	private void initView() {
		rback = (RelativeLayout) findViewById(R.id.rmain);
		rback.setOnClickListener(this);
		top = (RelativeLayout) findViewById(R.id.top);
		up = (RelativeLayout) findViewById(R.id.up);
		up.setOnClickListener(this);
		leftBtn = (TextView) findViewById(R.id.leftBtn);
		leftBtn.setOnClickListener(this);
		midBtn = (TextView) findViewById(R.id.midBtn);
		midBtn.setOnClickListener(this);
		rightBtn = (TextView) findViewById(R.id.rightBtn);
		rightBtn.setOnClickListener(this);
		text = (EditText) findViewById(R.id.text);
		page0 = (RelativeLayout) findViewById(R.id.page0);
		page1 = (RelativeLayout) findViewById(R.id.page1);
		page2 = (RelativeLayout) findViewById(R.id.page2);
		leftLine = (ImageView) findViewById(R.id.leftBtnLine);
		midLine = (ImageView) findViewById(R.id.midBtnLine);
		rightLine = (ImageView) findViewById(R.id.rightBtnLine);
		ratingList = (ListView) findViewById(R.id.ratingList);
		replyList = (ListView) findViewById(R.id.textList);
		teacherHisView = (RelativeLayout) findViewById(R.id.teacherHis);
		teacherHisView2 = (RelativeLayout) findViewById(R.id.teacherHis2);
		textTishi = (CheckBox) findViewById(R.id.textTishi);
		hs = (HorizontalScrollView) findViewById(R.id.listTop1);
		rg = (RadioGroup) findViewById(R.id.rg);
		replyAdapter = new ReplyHisAdapter(context);
		replyList.setAdapter(replyAdapter);
		photo1 = (ImageView) findViewById(R.id.photo1);
		photo1.setOnClickListener(this);
		photo2 = (ImageView) findViewById(R.id.photo2);
		photo2.setOnClickListener(this);
		photo3 = (ImageView) findViewById(R.id.photo3);
		photo3.setOnClickListener(this);
		photo4 = (ImageView) findViewById(R.id.photo4);
		photo4.setOnClickListener(this);

		// Root value 2 hides page0 and the left tab, so the screen opens on page1 with the middle
		// tab highlighted.
		if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			top.setBackgroundResource(R.drawable.bg1);
			rback.setBackgroundResource(R.drawable.bt4);
			up.setBackgroundResource(R.drawable.nbtn);
			page0.setVisibility(View.GONE);
			page1.setVisibility(View.VISIBLE);
			leftBtn.setVisibility(View.GONE);
			leftLine.setVisibility(View.GONE);
			midBtn.setTextColor(Color.rgb(0, 197, 181));
			midLine.setVisibility(View.VISIBLE);
			// Swaps the background of the child with id main while a finger is down. Returning
			// false leaves the event unconsumed, so the click on rmain still reaches onClick.
			rback.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.findViewById(R.id.main).setBackgroundResource(
								R.drawable.bt4_1);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.findViewById(R.id.main).setBackgroundResource(
								R.drawable.bt4);
					}
					return false;
				}
			});
		} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
			top.setBackgroundResource(R.drawable.ls_bg1);
			rback.setBackgroundResource(R.drawable.ls_bt4);
			up.setBackgroundResource(R.drawable.tnbtn);
			midBtn.setTextColor(getResources().getColor(R.color.black));
			rightBtn.setTextColor(getResources().getColor(R.color.black));
			teacherHisView.setVisibility(View.VISIBLE);
			teacherHisView2.setVisibility(View.GONE);
			textTishi.setChecked(false);
			textTishi.setVisibility(View.VISIBLE);
			textTishi
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								teacherHisView2.setVisibility(View.VISIBLE);
							} else {
								teacherHisView2.setVisibility(View.GONE);
							}
						}
					});
			rback.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.findViewById(R.id.main).setBackgroundResource(
								R.drawable.ls_bt4_1);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.findViewById(R.id.main).setBackgroundResource(
								R.drawable.ls_bt4);
					}
					return false;
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back route depends on the root value: 2 sends CHENG_ZHANG_REPLY_BACK, and any other
		// value sends the list route. doBack uses the same rule.
		case R.id.rmain:
			if (ConfigApp.getConfig().getInt("root", 0) == 2) {
				ChengZhangDangAnActivity.sendHandlerMessage(Constant.USER_STATUS.CHENG_ZHANG_REPLY_BACK, null);
			} else {
				ChengZhangDangAnActivity.sendHandlerMessage(Constant.USER_STATUS.CHENG_ZHANG_REPLY_BACK_TO_LIST, null);
			}
			break;

		case R.id.up:
			checkUpload();
			break;
		// Each tab case shows only its own page, colours its text teal (0,197,181) with the other
		// two black, and shows only its own underline. It also passes the EditText to the activity
		// to hide the keyboard.
		case R.id.leftBtn:
			page0.setVisibility(View.VISIBLE);
			page1.setVisibility(View.GONE);
			page2.setVisibility(View.GONE);
			leftBtn.setTextColor(Color.rgb(0, 197, 181));
			midBtn.setTextColor(Color.BLACK);
			rightBtn.setTextColor(Color.BLACK);
			leftLine.setVisibility(View.VISIBLE);
			midLine.setVisibility(View.GONE);
			rightLine.setVisibility(View.GONE);
			ChengZhangDangAnActivity.sendHandlerMessage(Constant.USER_STATUS.HIDE_KEYBOARD, text);
			break;
		case R.id.midBtn:
			page0.setVisibility(View.GONE);
			page1.setVisibility(View.VISIBLE);
			page2.setVisibility(View.GONE);
			leftBtn.setTextColor(Color.BLACK);
			midBtn.setTextColor(Color.rgb(0, 197, 181));
			rightBtn.setTextColor(Color.BLACK);
			leftLine.setVisibility(View.GONE);
			midLine.setVisibility(View.VISIBLE);
			rightLine.setVisibility(View.GONE);
			ChengZhangDangAnActivity.sendHandlerMessage(Constant.USER_STATUS.HIDE_KEYBOARD, text);
			break;
		case R.id.rightBtn:
			page0.setVisibility(View.GONE);
			page1.setVisibility(View.GONE);
			page2.setVisibility(View.VISIBLE);
			leftBtn.setTextColor(Color.BLACK);
			midBtn.setTextColor(Color.BLACK);
			rightBtn.setTextColor(Color.rgb(0, 197, 181));
			leftLine.setVisibility(View.GONE);
			midLine.setVisibility(View.GONE);
			rightLine.setVisibility(View.VISIBLE);
			ChengZhangDangAnActivity.sendHandlerMessage(Constant.USER_STATUS.HIDE_KEYBOARD, text);
			break;
		// Each photo tap only records its slot here. The bitmap is delivered afterwards through
		// setPhoto, which stores it under whatever imgIndex holds at that moment.
		case R.id.photo1:
			imgIndex = 0;
			ChengZhangDangAnActivity.sendHandlerMessage(Constant.USER_STATUS.TAKE_PHOTO, null);
			break;
		case R.id.photo2:
			imgIndex = 1;
			ChengZhangDangAnActivity.sendHandlerMessage(Constant.USER_STATUS.TAKE_PHOTO, null);
			break;
		case R.id.photo3:
			imgIndex = 2;
			ChengZhangDangAnActivity.sendHandlerMessage(Constant.USER_STATUS.TAKE_PHOTO, null);
			break;
		case R.id.photo4:
			imgIndex = 3;
			ChengZhangDangAnActivity.sendHandlerMessage(Constant.USER_STATUS.TAKE_PHOTO, null);
			break;
		default:
			break;
		}
	}

	/**
	 * Public hook for the activity's back key, routed the same way as a click on rmain.
	 */
	public void doBack() {
		if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			ChengZhangDangAnActivity.sendHandlerMessage(Constant.USER_STATUS.CHENG_ZHANG_REPLY_BACK, null);
		} else {
			ChengZhangDangAnActivity.sendHandlerMessage(Constant.USER_STATUS.CHENG_ZHANG_REPLY_BACK_TO_LIST, null);
		}
	}

	/**
	 * Built with the no-argument constructor, so it binds to the looper of the thread that creates
	 * this view. Worker threads post to it, and every view change below runs on that thread.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			JSONObject jo = null;
			// Worker threads set obj only on a 200 response, so this is null for every
			// WrongMessage.
			strResult = (String) msg.obj;
			switch (msg.what) {
			// Reached on a non-200 status or any exception in a worker thread. It hides the
			// progress and shows a fixed dialog text.
			case WrongMessage:
				ChengZhangDangAnActivity
						.sendHandlerMessage(Constant.USER_STATUS.HIDE_PROGRESS, null);
				ChengZhangDangAnActivity
						.sendHandlerMessage(Constant.USER_STATUS.SHOW_DIALOG, "请求超时！");
				break;
			case LoadOk:
				ChengZhangDangAnActivity
						.sendHandlerMessage(Constant.USER_STATUS.HIDE_PROGRESS, null);
				// getBoolean and getString throw JSONException if succ or message is missing. The
				// catch below only logs, and the progress was already hidden above.
				try {
					jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (!succ) {
						Toast.makeText(AppApplication.getIns(), message,
								Toast.LENGTH_SHORT).show();
					} else {
						JSONObject data = jo.optJSONObject("data");
						// Each entry of the item array becomes a RatingBean with its rating preset
						// to 5. The list replaces the one stored in MainLogic, and a fresh
						// RatingAdapter is attached. For example, three items upload as 5, 5, 5
						// unless they are changed.
						JSONArray list = data.optJSONArray("item");
						List<RatingBean> rblist = new ArrayList<RatingBean>();
						for (int i = 0; i < list.length(); i++) {
							JSONObject rObj = list.optJSONObject(i);
							RatingBean rb = new RatingBean();
							rb.setId(rObj.optInt("id"));
							rb.setName(rObj.optString("name"));
							rb.setRating(5);
							rblist.add(rb);
						}
						MainLogic.getIns().setRblist(rblist);
						adapter = new RatingAdapter(context, true);
						ratingList.setAdapter(adapter);

						// groupDetail is optional. When present, the shared history list is
						// cleared and refilled in place rather than replaced, then replyAdapter is
						// notified and the list scrolled back to the top.
						JSONArray slist = data.optJSONArray("groupDetail");
						if (slist != null) {
							List<String> strlist = new ArrayList<String>();
							for (int i = 0; i < slist.length(); i++) {
								JSONObject obj = slist.optJSONObject(i);
								strlist.add(obj.optString("content"));
							}
							MainLogic.getIns().getHisStrList().clear();
							MainLogic.getIns().getHisStrList().addAll(strlist);
							replyAdapter.notifyDataSetChanged();
							replyList.scrollTo(0, 0);
						}
						// When group is present, the radio group is emptied and rebuilt with one
						// button per entry. Each button captures its own id, so a click fetches
						// that group's history through getHistoryReply.
						JSONArray tlist = data.optJSONArray("group");
						if (tlist != null) {
							List<HisTopBean> topList=new ArrayList<HisTopBean>();
							rg.removeAllViews();
							for (int i = 0; i < tlist.length(); i++) {
								HisTopBean hb=new HisTopBean();
								JSONObject htObj = tlist.optJSONObject(i);
								hb.setId(htObj.optInt("id"));
								hb.setTitle(htObj.optString("name"));
								topList.add(hb);
								RadioButton rb = (RadioButton) LayoutInflater
										.from(context).inflate(
												R.layout.his_top_item, null);
								final int id = htObj.optInt("id");
								rb.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										getHistoryReply(id);
									}
								});
								rb.setText(htObj.optString("name"));
								rg.addView(rb);
								// setChecked does not fire the button's OnClickListener, so
								// checking the first button does not trigger a history fetch of
								// its own.
								if (i == 0) {
									rb.setChecked(true);
								}
							}
							MainLogic.getIns().setHisTopList(topList);

						}
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
				break;
			// On success the teacher path toasts, returns to the list and clears the form. On
			// failure it shows the server's message and keeps the text and photos.
			case TeacherUpLoadOk:
				ChengZhangDangAnActivity
						.sendHandlerMessage(Constant.USER_STATUS.HIDE_PROGRESS, null);
				try {
					jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (!succ) {
						Toast.makeText(AppApplication.getIns(), message,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								AppApplication.getIns(),
								getResources().getString(R.string.success),
								Toast.LENGTH_SHORT).show();
						ChengZhangDangAnActivity.sendHandlerMessage(Constant.USER_STATUS.CHENG_ZHANG_REPLY_BACK_TO_LIST, null);
						resetView();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Same as the teacher case except for the back route, which is CHENG_ZHANG_REPLY_BACK.
			case ParentUpLoadOk:
				ChengZhangDangAnActivity
						.sendHandlerMessage(Constant.USER_STATUS.HIDE_PROGRESS, null);
				try {
					jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (!succ) {
						Toast.makeText(AppApplication.getIns(), message,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(
								AppApplication.getIns(),
								getResources().getString(R.string.success),
								Toast.LENGTH_SHORT).show();
						ChengZhangDangAnActivity.sendHandlerMessage(Constant.USER_STATUS.CHENG_ZHANG_REPLY_BACK, null);
						resetView();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Only groupDetail is read here, and it refills the shared history list the same way
			// LoadOk does.
			case HisReplyLoadOk:
				ChengZhangDangAnActivity
						.sendHandlerMessage(Constant.USER_STATUS.HIDE_PROGRESS, null);
				try {
					jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (!succ) {
						Toast.makeText(AppApplication.getIns(), message,
								Toast.LENGTH_SHORT).show();
					} else {

						JSONObject data = jo.optJSONObject("data");

						JSONArray slist = data.optJSONArray("groupDetail");
						if (slist != null) {
							List<String> strlist = new ArrayList<String>();
							for (int i = 0; i < slist.length(); i++) {
								JSONObject obj = slist.optJSONObject(i);
								strlist.add(obj.optString("content"));
							}
							MainLogic.getIns().getHisStrList().clear();
							MainLogic.getIns().getHisStrList().addAll(strlist);
							replyAdapter.notifyDataSetChanged();
							replyList.scrollTo(0, 0);
						}
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Loads the rating items and history groups. The result arrives as LoadOk, or as WrongMessage
	 * on failure. With no network, only the dialog is shown and no thread starts.
	 */
	public void request() {
		if (DeviceUtil.isNetworkConnected(AppApplication.getIns())) {
			// Hiding before showing means repeated calls show a single progress indicator rather
			// than stacking them.
			ChengZhangDangAnActivity
					.sendHandlerMessage(Constant.USER_STATUS.HIDE_PROGRESS, null);
			ChengZhangDangAnActivity
					.sendHandlerMessage(Constant.USER_STATUS.SHOW_PROGRESS, null);
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					@SuppressWarnings("deprecation")
					HttpPost httpRequest = new HttpPost(Constant.Root_Url);

					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("action_flag",
							"growingupItem"));
					// If a config key is absent, getInt falls back to 0, so the server receives
					// "0" for teacherId or schoolId.
					param.add(new BasicNameValuePair("teacherId", String
							.valueOf(ConfigApp.getConfig()
									.getInt("userid", 0))));
					param.add(new BasicNameValuePair("schoolId", String
							.valueOf(ConfigApp.getConfig().getInt(
									"schoolId", 0))));
					@SuppressWarnings("deprecation")
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param,
								"UTF-8"));
						@SuppressWarnings("deprecation")
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						// Only a 200 status puts the body into msg.obj. Any other status, and any
						// exception below, sends WrongMessage with obj left null.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							msg.obj = EntityUtils.toString(httpResponse
									.getEntity());
							System.out.println("................" + msg.obj);
							msg.what = LoadOk;
							handler.sendMessage(msg);// 更新界面
						} else {
							System.out.println("Error Response: "
									+ httpResponse.getStatusLine().toString());
							msg.what = WrongMessage;
							handler.sendMessage(msg);// 更新界面
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
						msg.what = WrongMessage;
						handler.sendMessage(msg);// 更新界面
					} finally {
						// Each call builds its own DefaultHttpClient, so the connection manager is
						// shut down here whatever the outcome.
						httpClient.getConnectionManager().shutdown();
					}
				}
			}.start();
		} else {
			ChengZhangDangAnActivity.sendHandlerMessage(Constant.USER_STATUS.SHOW_DIALOG,
					"无法连接到网络，请检查您的网络环境！");
		}
	}

	/**
	 * Lets the activity redraw the history list after the shared strings change outside this view.
	 */
	public void refreshReplyHis() {
		replyAdapter.notifyDataSetChanged();
	}

	/**
	 * Appends with no separator. For example, text "abc" plus obj "def" gives "abcdef".
	 */
	public void useHis(String obj) {
		text.setText(text.getText().toString() + obj);
	}

	/**
	 * Puts the bitmap into slot imgIndex and reveals the next slot's placeholder. For example, a
	 * tap on photo1 gives index 0, which fills photo1 and shows photo2. Slot 3 reveals nothing,
	 * and any other index is ignored.
	 */
	public void setPhoto(Bitmap bitmap) {
		switch (imgIndex) {
		case 0:
			photo1.setImageBitmap(bitmap);
			photo2.setVisibility(View.VISIBLE);
			imgs[0] = bitmap;
			break;
		case 1:
			photo2.setImageBitmap(bitmap);
			photo3.setVisibility(View.VISIBLE);
			imgs[1] = bitmap;
			break;
		case 2:
			photo3.setImageBitmap(bitmap);
			photo4.setVisibility(View.VISIBLE);
			imgs[2] = bitmap;
			break;
		case 3:
			photo4.setImageBitmap(bitmap);
			imgs[3] = bitmap;
			break;
		}
	}

	/**
	 * Blank text only shows the warning toast. Otherwise root value 2 calls parentsUpload, 1 calls
	 * teacherUpload, and any other value does nothing.
	 */
	private void checkUpload() {
		if (StringUtil.isStringEmpty(text.getText().toString())) {
			Toast.makeText(context, getResources()
					.getString(R.string.warning_pj), Toast.LENGTH_LONG).show();
		} else if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			parentsUpload();
		} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
			teacherUpload();
		}
	}

	/**
	 * Clears the shared rating list, the text and all four slots, returns slots 2 to 4 to hidden
	 * with the add icon, and sets imgIndex to 0. It then restores each root value's starting tab,
	 * page1 for 2 and page0 for 1.
	 */
	public void resetView() {
		MainLogic.getIns().getRblist().clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		text.setText("");
		photo1.setImageDrawable(getResources().getDrawable(
				R.drawable.cz_ico_add_07));
		photo2.setImageDrawable(getResources().getDrawable(
				R.drawable.cz_ico_add_07));
		photo3.setImageDrawable(getResources().getDrawable(
				R.drawable.cz_ico_add_07));
		photo4.setImageDrawable(getResources().getDrawable(
				R.drawable.cz_ico_add_07));
		photo2.setVisibility(View.GONE);
		photo3.setVisibility(View.GONE);
		photo4.setVisibility(View.GONE);
		imgIndex = 0;
		for (int i = 0; i < imgs.length; i++) {
			imgs[i] = null;
		}

		if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			midBtn.setTextColor(Color.rgb(0, 197, 181));
			rightBtn.setTextColor(Color.BLACK);
			midLine.setVisibility(View.VISIBLE);
			rightLine.setVisibility(View.GONE);
			page1.setVisibility(View.VISIBLE);
			page2.setVisibility(View.GONE);
		} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
			leftBtn.setTextColor(Color.rgb(0, 197, 181));
			midBtn.setTextColor(Color.BLACK);
			rightBtn.setTextColor(Color.BLACK);
			leftLine.setVisibility(View.VISIBLE);
			midLine.setVisibility(View.GONE);
			rightLine.setVisibility(View.GONE);
			page0.setVisibility(View.VISIBLE);
			page1.setVisibility(View.GONE);
			page2.setVisibility(View.GONE);
		}
	}

	/**
	 * Delegates entirely to FileUtil with this view's context.
	 */
	public void getHis() {
		FileUtil.pullMySelfEntityFromFile(context);
	}

	/**
	 * Posts the rating JSON, the comment and any photos as one multipart request. The result is
	 * handled as TeacherUpLoadOk.
	 */
	private void teacherUpload() {
		if (DeviceUtil.isNetworkConnected(AppApplication.getIns())) {
			ChengZhangDangAnActivity
					.sendHandlerMessage(Constant.USER_STATUS.HIDE_PROGRESS, null);
			ChengZhangDangAnActivity
					.sendHandlerMessage(Constant.USER_STATUS.SHOW_PROGRESS, null);
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					@SuppressWarnings("deprecation")
					HttpPost httpRequest = new HttpPost(Constant.Root_Url);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("action_flag",
							"saveGrowingUpTeacher"));

					// content gets items (a list of id and starLevel pairs, both as strings),
					// comment, starLevel (the rounded average), userInformationId and studentId.
					JSONObject content = new JSONObject();
					try {
						JSONArray ratingArray = new JSONArray();
						List<RatingBean> rblist = MainLogic.getIns()
								.getRblist();
						int sum = 0;
						for (RatingBean rb : rblist) {
							JSONObject rbObj = new JSONObject();
							rbObj.put("id", String.valueOf(rb.getId()));
							rbObj.put("starLevel", String.valueOf(rb.getRating()));
							sum += rb.getRating();
							ratingArray.put(rbObj);
						}
						content.put("items", ratingArray);
						content.put("comment", text.getText().toString());
						// With an empty list, 0 / 0.0 would be NaN, and new BigDecimal(NaN) throws
						// NumberFormatException. So starLevel is left out when there are no
						// ratings.
						if (!rblist.isEmpty()) {
							double star = sum / Double.valueOf(rblist.size());
							// Rounding mode 4 is BigDecimal.ROUND_HALF_UP at scale 0. Ratings 5
							// and 4 average 4.5, which becomes 5; ratings 5, 4 and 4 average 4.33,
							// which becomes 4.
							BigDecimal star2 = new BigDecimal(star).setScale(0,4);
							content.put("starLevel", star2);
						}
						content.put("userInformationId", String.valueOf(ConfigApp
								.getConfig().getInt("userid", 0)));
						content.put("studentId", ChengZhangDangAnActivity.studentId);
						Log.e("json",content.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					param.add(new BasicNameValuePair("content", content
							.toString()));
					// Photo parts are added before the text fields. Every one uses the field name
					// img.
					MultipartEntity mpEntity = new MultipartEntity();
					for (int i = 0; i < imgs.length; i++) {
						if (imgs[i] != null) {
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							// Each stored bitmap is re-encoded as JPEG at quality 50 into memory,
							// and the part's file name comes from the current time in
							// milliseconds.
							imgs[i].compress(Bitmap.CompressFormat.JPEG, 50, os);
							byte[] bytes1 = os.toByteArray();
							ByteArrayBody arrayBody = new ByteArrayBody(bytes1,
									System.currentTimeMillis() + ".jpg");
							mpEntity.addPart("img", arrayBody);
						}
					}
					if (param != null) {
						for (NameValuePair nameValuePair : param) {
							try {
								// Each form field becomes a UTF-8 StringBody part, which carries
								// the non-ASCII comment text in the multipart body.
								mpEntity.addPart(nameValuePair.getName(),
										new StringBody(
												nameValuePair.getValue(), Charset
														.forName("UTF-8")));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
					@SuppressWarnings("deprecation")
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(mpEntity);
						@SuppressWarnings("deprecation")
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							msg.obj = EntityUtils.toString(httpResponse
									.getEntity());
							System.out.println("................" + msg.obj);
							msg.what = TeacherUpLoadOk;
							handler.sendMessage(msg);// 更新界面
						} else {
							System.out.println("Error Response: "
									+ httpResponse.getStatusLine().toString());
							msg.what = WrongMessage;
							handler.sendMessage(msg);// 更新界面
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
						msg.what = WrongMessage;
						handler.sendMessage(msg);// 更新界面
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				}
			}.start();
		} else {
			ChengZhangDangAnActivity.sendHandlerMessage(Constant.USER_STATUS.SHOW_DIALOG,
					"无法连接到网络，请检查您的网络环境！");
		}
	}

	/**
	 * Posts the plain text, the activity's static growId and any photos as multipart, with no
	 * rating data. The result is handled as ParentUpLoadOk.
	 */
	private void parentsUpload() {
		if (DeviceUtil.isNetworkConnected(AppApplication.getIns())) {
			ChengZhangDangAnActivity
					.sendHandlerMessage(Constant.USER_STATUS.HIDE_PROGRESS, null);
			ChengZhangDangAnActivity
					.sendHandlerMessage(Constant.USER_STATUS.SHOW_PROGRESS, null);
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					@SuppressWarnings("deprecation")
					HttpPost httpRequest = new HttpPost(Constant.Root_Url);

					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("action_flag",
							"saveGrowingUpStudent"));
					param.add(new BasicNameValuePair("content", text.getText()
							.toString()));

					param.add(new BasicNameValuePair("growingupId", String
							.valueOf(ChengZhangDangAnActivity.growId)));
					MultipartEntity mpEntity = new MultipartEntity();
					for (int i = 0; i < imgs.length; i++) {
						if (imgs[i] != null) {
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							imgs[i].compress(Bitmap.CompressFormat.JPEG, 50, os);
							byte[] bytes1 = os.toByteArray();
							ByteArrayBody arrayBody = new ByteArrayBody(bytes1,
									System.currentTimeMillis() + ".jpg");
							mpEntity.addPart("img", arrayBody);
						}
					}
					if (param != null) {
						for (NameValuePair nameValuePair : param) {
							try {
								mpEntity.addPart(nameValuePair.getName(),
										new StringBody(
												nameValuePair.getValue(), Charset
														.forName("UTF-8")));
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
					}
					@SuppressWarnings("deprecation")
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(mpEntity);
						@SuppressWarnings("deprecation")
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							msg.obj = EntityUtils.toString(httpResponse
									.getEntity());
							System.out.println("................" + msg.obj);
							msg.what = ParentUpLoadOk;
							handler.sendMessage(msg);// 更新界面
						} else {
							System.out.println("Error Response: "
									+ httpResponse.getStatusLine().toString());
							msg.what = WrongMessage;
							handler.sendMessage(msg);// 更新界面
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
						msg.what = WrongMessage;
						handler.sendMessage(msg);// 更新界面
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				}
			}.start();
		} else {
			ChengZhangDangAnActivity.sendHandlerMessage(Constant.USER_STATUS.SHOW_DIALOG,
					"无法连接到网络，请检查您的网络环境！");
		}
	}

	/**
	 * Requests the same growingupItem action as request() but adds groupId, the group id captured
	 * by the tapped radio button. Its reply is handled as HisReplyLoadOk, which reads only
	 * groupDetail.
	 */
	private void getHistoryReply(final int index) {
		if (DeviceUtil.isNetworkConnected(AppApplication.getIns())) {
			ChengZhangDangAnActivity
					.sendHandlerMessage(Constant.USER_STATUS.HIDE_PROGRESS, null);
			ChengZhangDangAnActivity
					.sendHandlerMessage(Constant.USER_STATUS.SHOW_PROGRESS, null);
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					@SuppressWarnings("deprecation")
					HttpPost httpRequest = new HttpPost(Constant.Root_Url);

					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("action_flag",
							"growingupItem"));
					param.add(new BasicNameValuePair("schoolId", String
							.valueOf(ConfigApp.getConfig().getInt(
									"schoolId", 0))));

					param.add(new BasicNameValuePair("teacherId", String
							.valueOf(ConfigApp.getConfig()
									.getInt("userid", 0))));
					param.add(new BasicNameValuePair("groupId", String
							.valueOf(index)));
					@SuppressWarnings("deprecation")
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param,
								"UTF-8"));
						@SuppressWarnings("deprecation")
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							msg.obj = EntityUtils.toString(httpResponse
									.getEntity());
							System.out.println("................" + msg.obj);
							msg.what = HisReplyLoadOk;
							handler.sendMessage(msg);// 更新界面
						} else {
							System.out.println("Error Response: "
									+ httpResponse.getStatusLine().toString());
							msg.what = WrongMessage;
							handler.sendMessage(msg);// 更新界面
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
						msg.what = WrongMessage;
						handler.sendMessage(msg);// 更新界面
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				}
			}.start();
		} else {
			ChengZhangDangAnActivity.sendHandlerMessage(Constant.USER_STATUS.SHOW_DIALOG,
					"无法连接到网络，请检查您的网络环境！");
		}
	}

}
