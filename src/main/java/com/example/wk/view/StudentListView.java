/*
 * Shows a list of students fetched from the server and lets the user open one entry or go back.
 * The constructor styles the header by the "root" config value, wires the touch and click
 * listeners, and starts request(), which posts a form to Constant.Root_Url on a worker thread. The
 * worker stores the reply in strResult and signals handler, which parses the JSON into InfoLogic's
 * student array and attaches the adapter. Navigation goes through the InfoViewChangeListener,
 * which must be set before the user taps anything, because the click handlers call it without a
 * null check.
 */
package com.example.wk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.BaseActivity;
import com.example.wk.activity.R;
import com.example.wk.activity.StudentMainActivity;
import com.example.wk.adapter.StudentListAdapter;
import com.example.wk.bean.Student;
import com.example.wk.logic.InfoLogic;
import com.example.wk.logic.InfoViewChangeListener;
import com.example.wk.logic.MainLogic;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StudentListView extends RelativeLayout {

	/**
	 * Constructor context, cast to StudentMainActivity for intent extras and to BaseActivity for
	 * progress and dialogs, so the view works only inside an activity that is both.
	 */
	private Context ctx;
	private RelativeLayout rmain, top;
	private TextView wk;
	private ListView list;
	private StudentListAdapter adapter;
	/**
	 * Reply body written by the worker thread in request() and read by handler when message 4644
	 * arrives; each new request overwrites it.
	 */
	private String strResult;
	private InfoViewChangeListener infoViewChangeListener;
	private TextView classname;
	private ImageView line;
	/**
	 * Intent extra "id", 0 when absent; sent as classId only when root is 0.
	 */
	private int id;
	/**
	 * Intent extra "name", null if the extra is missing; shown only when root is 0.
	 */
	private String name = "";

	public StudentListView(Context context, AttributeSet set) {
		super(context, set);
		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.studentlist, this);
		rmain = (RelativeLayout) findViewById(R.id.rmain);
		top = (RelativeLayout) findViewById(R.id.top);
		wk = (TextView) findViewById(R.id.wk);
		list = (ListView) findViewById(R.id.listview);
		adapter = new StudentListAdapter(ctx);
		classname = (TextView) findViewById(R.id.classname);
		line = (ImageView) findViewById(R.id.line);

		id = (((StudentMainActivity) ctx).getIntent().getIntExtra("id", 0));
		name = (((StudentMainActivity) ctx).getIntent().getStringExtra("name"));

		// Each branch re-reads "root". Values 2, 1 and 0 pick the header drawable, title and
		// pressed-state backgrounds. Any other value keeps the layout defaults and attaches no
		// touch listener.
		if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			top.setBackgroundResource(R.drawable.bg1);
			rmain.setBackgroundResource(R.drawable.bt);
			wk.setText("我的同学");
			classname.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			rmain.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						arg0.findViewById(R.id.main).setBackgroundResource(
								R.drawable.bt_1);
					} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
						arg0.findViewById(R.id.main).setBackgroundResource(
								R.drawable.bt);
					}
					// Returning false leaves the event unconsumed, so the click listener on rmain
					// still fires after the normal background is restored.
					return false;
				}
			});
		} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
			top.setBackgroundResource(R.drawable.ls_bg1);
			rmain.setBackgroundResource(R.drawable.ls_bt4);
			wk.setText("我的学生");
			classname.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			rmain.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						arg0.findViewById(R.id.main).setBackgroundResource(
								R.drawable.ls_bt4_1);
					} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
						arg0.findViewById(R.id.main).setBackgroundResource(
								R.drawable.ls_bt4);
					}
					return false;
				}
			});
		} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
			top.setBackgroundResource(R.drawable.yz_bg1);
			rmain.setBackgroundResource(R.drawable.yz_bta7);
			wk.setText("我的学生");
			// Only this branch shows the class name and its divider line.
			classname.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			classname.setText(name);
			rmain.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						arg0.findViewById(R.id.main).setBackgroundResource(
								R.drawable.yz_bta7_2);
					} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
						arg0.findViewById(R.id.main).setBackgroundResource(
								R.drawable.yz_bta7);
					}
					return false;
				}
			});
		}
		// It is safe to call this from the constructor because it only needs handler, and field
		// initializers run before the constructor body.
		request();
		rmain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				infoViewChangeListener.doBack();
			}
		});

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped row index overwrites MainLogic's shared position, which is the same
				// value request() reads as a class index when root is 1.
				MainLogic.getIns().setPosition(arg2);
				infoViewChangeListener.showInfo();
				Constant.topType = "list";
				// topType is already set when the activity handles message 272.
				StudentMainActivity.sendHandlerMessage(272, null);
			}
		});
	}

	public void setInfoViewChangeListener(
			InfoViewChangeListener infoViewChangeListener) {
		this.infoViewChangeListener = infoViewChangeListener;
	}

	public void request() {
		// When offline, no thread starts and only a dialog appears; the list keeps its old
		// contents.
		if (DeviceUtil.isNetworkConnected(ctx)) {
			((BaseActivity) ctx).disProgress();
			((BaseActivity) ctx).showProgress();
			// The progress indicator is reset just before this thread starts, and handler hides it
			// again on either outcome.
			new Thread() {
				public void run() {
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root_Url);
					List<NameValuePair> param = new ArrayList<NameValuePair>();

					// The parameters depend on root. Value 2 sends the stored user id, 1 sends the
					// id of the class at MainLogic's current position, and 0 sends the intent's
					// id. Any other value sends only action_flag.
					if (ConfigApp.getConfig().getInt("root", 0) == 2) {
						param.add(new BasicNameValuePair("userInformationId",
								String.valueOf(ConfigApp.getConfig().getInt(
										"userid", 0))));
					} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
						param.add(new BasicNameValuePair("classId", String
								.valueOf(MainLogic.getIns().getClassInfo()[MainLogic
										.getIns().getPosition()].getId())));
					} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
						param.add(new BasicNameValuePair("classId", String
								.valueOf(id)));
					}

					param.add(new BasicNameValuePair("action_flag",
							"mySchoolmate"));

					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param,
								"UTF-8"));
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						// Only status 200 counts as a reply. The body is stored before the message
						// is sent, so handler finds it in strResult.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							strResult = EntityUtils.toString(httpResponse
									.getEntity());
							System.out.println("................" + strResult);
							msg.what = 4644;
							handler.sendMessage(msg);
						} else {
							System.out.println("Error Response: "
									+ httpResponse.getStatusLine().toString());
							msg.what = 17;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
						msg.what = 17;
						handler.sendMessage(msg);
					} finally {
						// Each request builds its own client, and its connections are released
						// here whatever the outcome.
						httpClient.getConnectionManager().shutdown();
					}
				}
			}.start();
		} else {
			((BaseActivity) ctx).showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}

	// 4644: response received, 17: request failed
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4644) {
				try {
					// The reply must hold both succ and message. A missing key throws
					// JSONException, which is only printed, and the progress indicator is still
					// hidden below.
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);

					if (succ == true) {
						// data and list are read as strings and parsed again. Android's getString
						// turns a nested object or array back into its JSON text, so either form
						// works.
						String data = jo.getString("data");
						JSONObject joo = new JSONObject(data);
						String listJson = joo.getString("list");
						JSONArray ja = new JSONArray(listJson);
						// The student array is replaced by one sized to the reply. For example,
						// three entries give a new Student[3] filled at indices 0 to 2, and an
						// empty list gives a zero-length array.
						InfoLogic.getIns().setStudent(new Student[ja.length()]);
						for (int j = 0; j < ja.length(); j++) {
							JSONObject jooo = (JSONObject) ja.get(j);
							// These locals shadow the id and name fields, so the intent values
							// stay unchanged.
							int id = jooo.getInt("id");
							String name = jooo.getString("name");
							String birthday = jooo.getString("birthday");
							String gravatar = jooo.getString("gravatar");
							Student student = new Student();
							student.setId(id);
							student.setName(name);
							student.setBirthday(birthday);
							student.setGravatar(gravatar);
							InfoLogic.getIns().getStudent()[j] = student;
						}
						// The adapter is attached only after the array is filled.
						list.setAdapter(adapter);
					} else {
						// When succ is false, the server's message is shown and the previous
						// student array stays in place.
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				((BaseActivity) ctx).disProgress();
			} else if (msg.what == 17) {
				((BaseActivity) ctx).disProgress();
				((BaseActivity) ctx).showDialog("请求超时！");
			}
		}
	};
}
