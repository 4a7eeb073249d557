/*
 * Shows a ranked list fetched from the server and routes taps by the signed-in user's role, read
 * from the config key root (1 or 2). request() posts the user id on a worker thread. The worker
 * stores the body in strResult and signals handler, which rebuilds the shared InfoLogic Top array
 * and attaches the adapter. The constructor does not call request(), so the list stays empty until
 * a caller does. The listeners are used without a null check, so the setter for the user's role
 * has to run before any tap.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.wk.activity.BaseActivity;
import com.example.wk.activity.MyMainActivity;
import com.example.wk.activity.MyTeacherMainActivity;
import com.example.wk.activity.R;
import com.example.wk.adapter.TopListAdapter;
import com.example.wk.bean.Top;
import com.example.wk.logic.InfoLogic;
import com.example.wk.logic.MainLogic;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopListView extends RelativeLayout {
	private RelativeLayout top;
	private RelativeLayout rmain;
	private ListView list;
	private TopListAdapter adapter;
	private Context ctx;
	private MyViewChangeListener myViewChangeListener;
	private MyTeacherViewChangeListener myTeacherViewChangeListener;
	private String strResult;

	public TopListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.toplist, this);
		rmain = (RelativeLayout) this.findViewById(R.id.rmain);
		top = (RelativeLayout) this.findViewById(R.id.top);
		list = (ListView) this.findViewById(R.id.listview);
		adapter = new TopListAdapter(ctx);
		// Role 2 and role 1 each get their own drawable set. Any other value leaves the layout
		// defaults in place and adds no press feedback.
		if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			top.setBackgroundResource(R.drawable.bg1);
			rmain.setBackgroundResource(R.drawable.bt4);
			// Returns false so the click listener below still fires after the background swap.
			rmain.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						arg0.findViewById(R.id.main).setBackgroundResource(
								R.drawable.bt4_1);
					} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
						arg0.findViewById(R.id.main).setBackgroundResource(
								R.drawable.bt4);
					}
					return false;
				}
			});
		} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
			top.setBackgroundResource(R.drawable.ls_bg1);
			rmain.setBackgroundResource(R.drawable.ls_bt4);
			// Same press feedback as above, using the role-1 drawables.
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
		}
		rmain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only role 2 goes to showMy. Every other role, including the default 0, goes
				// through the teacher listener.
				if (ConfigApp.getConfig().getInt("root", 0) == 2) {
					myViewChangeListener.showMy();
				} else {
					myTeacherViewChangeListener.showMyTeacher();
				}
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped position is stored first. It indexes the Top array directly, and
				// handler fills that array in response order, with the j-th entry at index j.
				MainLogic.getIns().setPosition(arg2);
				// The tapped entry's root chooses student or teacher details; the user's own root
				// chooses which listener and activity handle it. For example, a role-1 user
				// tapping an entry with root 2 gets showStudentInfo and message 296 on
				// MyTeacherMainActivity. Entries with any other root only update the position.
				if (InfoLogic.getIns().getTop()[arg2].getRoot() == 2) {
					if (ConfigApp.getConfig().getInt("root", 0) == 1) {
						// Each branch sets topType to "top" before switching to the detail view
						// and posting to the activity.
						Constant.topType = "top";
						myTeacherViewChangeListener.showStudentInfo();
						MyTeacherMainActivity.sendHandlerMessage(296, null);
					} else if (ConfigApp.getConfig().getInt("root", 0) == 2) {
						Constant.topType = "top";
						myViewChangeListener.showStudentInfo();
						MyMainActivity.sendHandlerMessage(296, null);
					}
				} else if (InfoLogic.getIns().getTop()[arg2].getRoot() == 1) {
					if (ConfigApp.getConfig().getInt("root", 0) == 1) {
						Constant.topType = "top";
						myTeacherViewChangeListener.showTeacherInfo();
						MyTeacherMainActivity.sendHandlerMessage(297, null);
					} else if (ConfigApp.getConfig().getInt("root", 0) == 2) {
						Constant.topType = "top";
						myViewChangeListener.showTeacherInfo();
						MyMainActivity.sendHandlerMessage(297, null);
					}
				}

			}
		});
	}

	public void setMyTeacherViewChangeListener(
			MyTeacherViewChangeListener myTeacherViewChangeListener) {
		this.myTeacherViewChangeListener = myTeacherViewChangeListener;
	}

	public void setMyViewChangeListener(MyViewChangeListener myViewChangeListener) {
		this.myViewChangeListener = myViewChangeListener;
	}

	/**
	 * Bound to the Looper of the thread that constructs the view, so parsing and adapter updates
	 * run there.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 17 equals 0x11, the code the worker sends for a non-200 status or any exception.
			if (msg.what == 4644) {
				try {
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					// message is read before succ is checked, so a body without it throws
					// JSONException and skips the update. The progress indicator is still
					// dismissed after the catch.
					String message = jo.getString("message");
					System.out.println(succ);
					if (succ) {
						String data = jo.getString("data");
						JSONObject joo = new JSONObject(data);
						String list1 = joo.getString("list");
						JSONArray ja = new JSONArray(list1);
						// A fresh array sized to the response replaces the old one. If parsing
						// fails partway through, the remaining slots stay null.
						InfoLogic.getIns().setTop(new Top[ja.length()]);
						for (int j = 0; j < ja.length(); j++) {
							JSONObject jooo = (JSONObject) ja.get(j);
							int id = jooo.getInt("id");
							int root = jooo.getInt("root");
							String name = jooo.getString("name");
							String gravatar = jooo.getString("gravatar");
							String time = jooo.getString("time");
							int goodNum = jooo.getInt("goodNum");
							Top top = new Top();
							top.setId(id);
							top.setRoot(root);
							top.setName(name);
							top.setGravatar(gravatar);
							top.setTime(time);
							// goodNum from the response is stored through setNum.
							top.setNum(goodNum);
							InfoLogic.getIns().getTop()[j] = top;
						}
						// The adapter is attached only after every slot of the new array has been
						// filled.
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
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root_Url);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("userInformationId", String
							.valueOf(ConfigApp.getConfig().getInt("userid", 0))));
					// action_flag selects the server action; the rest of the request matches
					// TeacherListView's.
					param.add(new BasicNameValuePair("action_flag", "isGoodList"));
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param,
								HTTP.UTF_8));
						HttpResponse httpResponse = httpClient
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
						httpClient.getConnectionManager().shutdown();
					}
				}

			}.start();

		} else {
			((BaseActivity) ctx).showDialog("无法连接到网络，请检查您的网络环境！");

		}
	}
}
