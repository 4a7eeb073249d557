/*
 * Shows the signed-in user's teachers as a list under a back bar. The constructor inflates the
 * layout and at once calls request(), which posts the user id to the server on a worker thread.
 * The worker stores the response body in strResult and signals handler, which parses the JSON into
 * the shared InfoLogic teacher list and then attaches the adapter. The hosting Context has to be a
 * BaseActivity, because progress and dialogs are driven through that cast.
 */
package com.example.wk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.BaseActivity;
import com.example.wk.activity.R;
import com.example.wk.adapter.TeacherListAdapter;
import com.example.wk.bean.Teacher;
import com.example.wk.logic.InfoLogic;
import com.example.wk.logic.InfoViewChangeListener;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeacherListView extends RelativeLayout {
	private RelativeLayout rmain;
	private RelativeLayout top;
	private TextView wk;
	/**
	 * Set through setInfoViewChangeListener and used by the back bar's click; the adapter receives
	 * the same instance.
	 */
	private InfoViewChangeListener infoViewChangeListener;
	private TeacherInfoView view;
	private ListView list;
	private TeacherListAdapter adapter;
	/**
	 * Carries the response body from the worker thread to handler; it is written just before the
	 * 4644 message is sent.
	 */
	private String strResult;
	private Context ctx;

	public TeacherListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.teacherlist, this);
		rmain = (RelativeLayout) this.findViewById(R.id.rmain);
		top = (RelativeLayout) this.findViewById(R.id.top);
		wk = (TextView) this.findViewById(R.id.wk);
		list = (ListView) this.findViewById(R.id.listview);
		adapter = new TeacherListAdapter(ctx);
		top.setBackgroundResource(R.drawable.bg1);
		rmain.setBackgroundResource(R.drawable.bt);
		wk.setText("我的老师");
		// Swaps the back bar's background on press and release. Returning false lets the event go
		// on to the click listener below, so the tap still reaches doBack.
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
				return false;
			}
		});
		// The load starts during construction, before setInfoViewChangeListener can have been
		// called.
		request();
		rmain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				infoViewChangeListener.doBack();

			}
		});
	}

	public void setInfoViewChangeListener(
			InfoViewChangeListener infoViewChangeListener) {
		this.infoViewChangeListener = infoViewChangeListener;
		// Keeps the adapter on the same listener as the back bar.
		adapter.setInfoViewChangeListener(infoViewChangeListener);
	}

	/**
	 * Created while the field initialisers run, so it binds to the Looper of the thread that
	 * constructs the view; both worker outcomes arrive here.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 4644 follows a 200 response. 17 equals the 0x11 that the worker sends on any other
			// status or on an exception, so both failure paths share the second branch.
			if (msg.what == 4644) {
				try {
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					// message is read before succ is checked, so a body without it throws
					// JSONException even on success. Any JSONException skips the list update, but
					// the progress indicator is still dismissed after the catch.
					String message = jo.getString("message");
					System.out.println(succ);
					if (succ) {
						// The list is cleared before refilling, so a repeated request replaces
						// entries rather than appending them; an empty array leaves the list
						// empty.
						InfoLogic.getIns().getTeacher().clear();
						String data = jo.getString("data");
						JSONObject joo = new JSONObject(data);
						String list1 = joo.getString("list");
						JSONArray ja = new JSONArray(list1);
						for (int j = 0; j < ja.length(); j++) {
							JSONObject jooo = (JSONObject) ja.get(j);
							int id = jooo.getInt("id");
							String name = jooo.getString("name");
							String course = jooo.getString("course");
							String gravatar = jooo.getString("gravatar");
							Teacher teacher = new Teacher();
							teacher.setId(id);
							teacher.setName(name);
							teacher.setCourse(course);
							teacher.setGravater(gravatar);
							InfoLogic.getIns().getTeacher().add(teacher);
						}
						// The adapter is attached only after the shared teacher list has been
						// rebuilt.
						list.setAdapter(adapter);
					} else {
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

	public void request() {
		// Without a connection no thread starts and only a dialog is shown.
		if (DeviceUtil.isNetworkConnected(ctx)) {

			((BaseActivity) ctx).disProgress();
			((BaseActivity) ctx).showProgress();
			// The HTTP call runs off the calling thread; results come back only as handler
			// messages.
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root_Url);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					// userid falls back to 0 when the config holds no value.
					param.add(new BasicNameValuePair("userInformationId", String
							.valueOf(ConfigApp.getConfig().getInt("userid", 0))));
					param.add(new BasicNameValuePair("action_flag", "myTeacher"));
					DefaultHttpClient client = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param,
								HTTP.UTF_8));
						HttpResponse httpResponse = client
								.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							strResult = EntityUtils.toString(httpResponse
									.getEntity());
							System.out.println("................" + strResult);
							msg.what = 4644;
							handler.sendMessage(msg);
						} else {
							System.out
									.println("Error Response: "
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
						// Runs after success, error status and exception alike, releasing the
						// client's connections.
						client.getConnectionManager().shutdown();
					}
				}

			}.start();

		} else {
			((BaseActivity) ctx).showDialog("无法连接到网络，请检查您的网络环境！");

		}
	}
}
