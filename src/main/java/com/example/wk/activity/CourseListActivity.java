/*
 * Shows a seven-row weekday list for one class timetable and fetches the whole week's timetable in
 * the background, storing it in MainLogic for the day screen. onCreate reads the class id and name
 * from the intent and picks header and back-button images by the configured root. It then resets
 * MainLogic's syllabus to an empty one and calls request. request posts a form on a worker thread,
 * keeps the body in strResult and messages handler, which parses it on the main thread into a
 * Syllabus. Tapping a day opens CourseDetailActivity with that day's Chinese label, the id and the
 * name.
 */
package com.example.wk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.adapter.CourseAdapter;
import com.example.wk.bean.Course;
import com.example.wk.bean.Syllabus;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程表：一周七天的列表，点击一天进入当天的课程。课程表按root取：2为本人（学生）的班级，1为
 * MainLogic所选的班级，0为intent中的班级id。
 */
public class CourseListActivity extends BaseActivity {
	/**
	 * Each entry is "Chinese label_English label"; the adapter shows the whole string and the
	 * click handler passes only the part before the underscore. The order must match KEYS, with
	 * index 0 as Monday.
	 */
	private static final String[] DAYS = { "星期一_Monday", "星期二_Tuesday", "星期三_Wednesday",
			"星期四_Thursday", "星期五_Friday", "星期六_Saturday", "星期天_Sunday" };
	/**
	 * JSON keys of the response's data object, in the same Monday-first order as DAYS; handler
	 * relies on this order when it fills the Syllabus setters from indexes 0 to 6.
	 */
	private static final String[] KEYS = { "monday", "tuesday", "wednesday", "thursday", "friday",
			"saturday", "sunday" };
	private RelativeLayout rmain, top;
	private TextView wk;
	private ListView list;
	private int id;
	private String name;
	/**
	 * Response body written by the request thread before it sends its message, and read by handler
	 * once that message arrives.
	 */
	private String strResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.courselist);
		// 0 when the intent carries no id; it is sent as classId only when root is neither 1 nor
		// 2.
		id = getIntent().getIntExtra("id", 0);
		name = getIntent().getStringExtra("name");
		rmain = (RelativeLayout) findViewById(R.id.rmain);
		top = (RelativeLayout) findViewById(R.id.top);
		wk = (TextView) findViewById(R.id.wk);
		list = (ListView) findViewById(R.id.listview);
		if (name != null) {
			wk.setText(name + "课程表");
		}
		final int bg, bt, bt1;
		// Root 0 and root 1 each get their own background and button images; any other value,
		// including 2, uses the default set.
		switch (ConfigApp.getConfig().getInt("root", 0)) {
		case 0:
			bg = R.drawable.yz_bg1; bt = R.drawable.yz_bta7; bt1 = R.drawable.yz_bta7_2;
			break;
		case 1:
			bg = R.drawable.ls_bg1; bt = R.drawable.ls_bt4; bt1 = R.drawable.ls_bt4_1;
			break;
		default:
			bg = R.drawable.bg1; bt = R.drawable.bt4; bt1 = R.drawable.bt4_1;
		}
		top.setBackgroundResource(bg);
		rmain.findViewById(R.id.main).setBackgroundResource(bt);
		// Swaps the back button image while it is pressed; returning false leaves the event
		// unconsumed so the click listener below still fires and finishes.
		rmain.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					view.findViewById(R.id.main).setBackgroundResource(bt1);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					view.findViewById(R.id.main).setBackgroundResource(bt);
				}
				return false;
			}
		});
		rmain.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		list.setAdapter(new CourseAdapter(this, Arrays.asList(DAYS)));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent intent = new Intent();
				// Passes only the text before "_", so the day screen receives the Chinese label.
				intent.putExtra("dayOfWeek", DAYS[arg2].split("_")[0]);
				intent.putExtra("id", id);
				intent.putExtra("name", name);
				intent.setClass(CourseListActivity.this, CourseDetailActivity.class);
				startActivity(intent);
			}
		});
		// Clearing first means the day screen sees an empty syllabus, not the previous class's,
		// until a successful response replaces it.
		MainLogic.getIns().setSyllabus(new Syllabus());
		request();
	}

	/** 取一周的课程表，存入MainLogic **/
	public void request() {
		// With no network nothing is sent and a dialog is shown instead.
		if (DeviceUtil.isNetworkConnected(this)) {
			disProgress();
			showProgress();
			new Thread() {
				public void run() {
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root_Url);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					// The timetable key depends on root: 2 sends the stored user id as
					// userInformationId, 1 sends the id of MainLogic's class at its current
					// position, and any other value sends the intent's id as classId.
					int root = ConfigApp.getConfig().getInt("root", 0);
					if (root == 2) {
						param.add(new BasicNameValuePair("userInformationId", String.valueOf(ConfigApp.getConfig().getInt("userid", 0))));
					} else if (root == 1) {
						param.add(new BasicNameValuePair("classId", String.valueOf(MainLogic.getIns().getClassInfo()[MainLogic.getIns().getPosition()].getId())));
					} else {
						param.add(new BasicNameValuePair("classId", String.valueOf(id)));
					}
					param.add(new BasicNameValuePair("action_flag", Constant.Course_Type));
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
						HttpResponse httpResponse = httpClient.execute(httpRequest);
						// Only HTTP 200 keeps the body; any other status, and any exception,
						// produce code 17, which handler shows as a timeout dialog.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							strResult = EntityUtils.toString(httpResponse.getEntity());
							msg.what = 4644;
						} else {
							msg.what = 17;
						}
					} catch (Exception e) {
						msg.what = 17;
					} finally {
						// Runs in finally, so the client is shut down on success and on failure.
						httpClient.getConnectionManager().shutdown();
					}
					// Hands the result to handler, which runs on the main thread where views may
					// be touched.
					handler.sendMessage(msg);
				}
			}.start();
		} else {
			showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}

	/**
	 * Always closes the progress dialog first; code 4644 means strResult holds a body to parse.
	 */
	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			disProgress();
			if (msg.what == 4644) {
				try {
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					// When succ is false the server's message is shown as a toast and the syllabus
					// keeps its earlier value.
					if (succ) {
						JSONObject data = jo.optJSONObject("data");
						List<List<Course>> days = new ArrayList<List<Course>>();
						for (String key : KEYS) {
							JSONArray ja = data.optJSONArray(key);
							List<Course> day = new ArrayList<Course>();
							// A missing day array gives an empty list for that day instead of
							// skipping it, so days always holds seven lists and the get(0) to
							// get(6) calls below stay in range.
							for (int i = 0; ja != null && i < ja.length(); i++) {
								Course course = new Course();
								course.setTime(ja.getJSONObject(i).optString("time"));
								course.setName(ja.getJSONObject(i).optString("courseName"));
								day.add(course);
							}
							days.add(day);
						}
						Syllabus syllabus = new Syllabus();
						syllabus.setMonday(days.get(0));
						syllabus.setTuesday(days.get(1));
						syllabus.setWednesday(days.get(2));
						syllabus.setThursday(days.get(3));
						syllabus.setFriday(days.get(4));
						syllabus.setSaturday(days.get(5));
						syllabus.setSunday(days.get(6));
						MainLogic.getIns().setSyllabus(syllabus);
					} else {
						Toast.makeText(CourseListActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 17) {
				showDialog("请求超时！");
			}
		}
	};

	@Override
	public void getSelBitmap(Bitmap bitmap) {
	}
}
