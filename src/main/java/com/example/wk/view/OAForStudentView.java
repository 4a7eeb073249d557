/*
 * A RelativeLayout screen that lists student notices fetched page by page from the server and lets
 * the user go back, compose, or open a notice. The constructor inflates the layout, styles the
 * header from the "root" config value, wires clicks to the injected change listener and to
 * OAForStudentMainActivity messages, and starts the first request. request() posts a form on a
 * worker thread, and the main-thread handler receives either code 0x1224 with the response body or
 * 0x11 on failure. The handler parses the JSON into OATeacher items in the list shared through
 * MainLogic, replacing it on page 1 and appending otherwise. The change listener must be set
 * through its setter before any back, send or item click arrives.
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
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.BaseActivity;
import com.example.wk.activity.OAForStudentMainActivity;
import com.example.wk.activity.R;
import com.example.wk.adapter.OAStudentAdapter;
import com.example.wk.bean.OATeacher;
import com.example.wk.logic.MainLogic;
import com.example.wk.logic.OAForTeacherViewChangeListener;
import com.example.wk.pull.PullToRefreshBase;
import com.example.wk.pull.PullToRefreshListView;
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

public class OAForStudentView extends RelativeLayout {
	public OAForStudentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.oaforstudent, this);
		rback = (RelativeLayout) this.findViewById(R.id.rmain);
		top = (RelativeLayout) this.findViewById(R.id.top);
		send = (TextView) this.findViewById(R.id.send);
		// A root value of 1 selects the ls_ drawables and 0 selects the yz_ drawables; any other
		// value, including the missing-key default -1, keeps the layout's own backgrounds and adds
		// no press highlight.
		if (ConfigApp.getConfig().getInt("root", -1) == 1) {
			top.setBackgroundResource(R.drawable.ls_bg1);
			rback.setBackgroundResource(R.drawable.ls_bt4);
			send.setBackgroundResource(R.drawable.button_teacher_selector);
			rback.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.findViewById(R.id.back).setBackgroundResource(
								R.drawable.ls_bt4_1);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.findViewById(R.id.back).setBackgroundResource(
								R.drawable.ls_bt4);
					}
					// Returning false leaves the event unconsumed, so the click listener on rback
					// still fires doBack().
					return false;
				}
			});
		} else if (ConfigApp.getConfig().getInt("root", -1) == 0) {
			top.setBackgroundResource(R.drawable.yz_bg1);
			rback.setBackgroundResource(R.drawable.yz_bta7);
			send.setBackgroundResource(R.drawable.button_head_selector);
			rback.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.findViewById(R.id.back).setBackgroundResource(
								R.drawable.yz_bta7_2);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.findViewById(R.id.back).setBackgroundResource(
								R.drawable.yz_bta7);
					}
					return false;
				}
			});
		}
		rback.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				oaForTeacherViewChangeListener.doBack();
			}
		});
		send.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				oaForTeacherViewChangeListener.showSend();
				// The listener switches the view first, then SHOW_SEND is sent so the activity can
				// react as well.
				OAForStudentMainActivity.sendHandlerMessage(SHOW_SEND, null);
				
			}
		});
		// The reply is handled on the main thread after this constructor returns, and by then list
		// and adapter have been assigned below.
		request(false);

		/**
		 * 下拉刷新
		 */
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		list = mPullRefreshListView.getRefreshableView();
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnHeaderRefreshListener(new PullToRefreshBase.OnHeaderRefreshListener() {
					@Override
					public void onRefresh() {
						// Resetting to page 1 makes the handler clear the shared list before
						// filling it. onRefreshComplete() runs at once, before the asynchronous
						// reply arrives.
						currentPage = 1;
						request(false);
						mPullRefreshListView.onRefreshComplete();
					}
				});
		// Add an end-of-list listener
		mPullRefreshListView
				.setOnFooterRefreshListener(new PullToRefreshBase.OnFooterRefreshListener() {
					@Override
					public void onRefresh() {
						// For example, with currentPage 2 and allPages 3, page 3 is requested; at
						// 3 of 3 only the toast shows. allPages is 0 until the first reply, so
						// pulling up earlier also shows the toast.
						if (currentPage < allPages) {
							currentPage++;
							request(false);
							mPullRefreshListView.onRefreshComplete();
						} else {
							mPullRefreshListView.onRefreshComplete();
							Toast.makeText(ctx, "没有更多数据",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		adapter = new OAStudentAdapter(ctx);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position is stored in MainLogic so the detail view can find the item
				// in the shared OATeacher list.
				MainLogic.getIns().setPosition(position);
				oaForTeacherViewChangeListener.showDetail();
				OAForStudentMainActivity.sendHandlerMessage(SHOW_DETAIL, null);
			}
		});
	}

	private PullToRefreshListView mPullRefreshListView;
	private ListView list;

	/**
	 * 数据适配器
	 */
	private OAStudentAdapter adapter;

	/**
	 * 上下文对象
	 */
	private Context ctx;
	/**
	 * 主布局
	 */
	private RelativeLayout rback;
	private RelativeLayout top;
	private TextView send;
	/**
	 * 接口变量
	 */
	private OAForTeacherViewChangeListener oaForTeacherViewChangeListener;

	/**
	 * 关键的标签
	 */
	private int currentPage = 1;
	private int allPages;
	/**
	 * Message codes sent to OAForStudentMainActivity to say which child view was shown.
	 */
	private static final int SHOW_SEND = 0x112;
	private static final int SHOW_DETAIL = 0x110;

	/**
	 * 接口注入方法
	 * 
	 * @param oaForTeacherViewChangeListener
	 */
	public void setOAForTeacherViewChangeListener(
			OAForTeacherViewChangeListener oaForTeacherViewChangeListener) {
		this.oaForTeacherViewChangeListener = oaForTeacherViewChangeListener;
	}


	/**
	 * Expects succ and message at the top level, data as a string holding a notice object, and in
	 * that object allPages, currentPage and currentList, an array whose items carry id, title,
	 * time, isRead and username. "message" is read before succ is checked, so if that key is
	 * missing a JSONException is thrown and the parse-failure toast shows. The progress dialog is
	 * dismissed on both codes, including after a parse error.
	 */
	public final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 0x1224) { // 成功返回,得到请求用户结果
				try {
					JSONObject jo = new JSONObject((String) msg.obj);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (succ == true) {
						String data = jo.getString("data");
						JSONObject joo = new JSONObject(data);
						String item = joo.getString("notice");
						JSONObject jooo = new JSONObject(item);
						allPages = jooo.getInt("allPages");
						currentPage = jooo.getInt("currentPage");
						String currentList = jooo.getString("currentList");
						// Only page 1 clears the shared list, so later pages are appended to the
						// entries already loaded.
						if (currentPage == 1) {
							MainLogic.getIns().getOaTeacher().clear();
						}
						JSONArray ja = new JSONArray(currentList);
						for (int j = 0; j < ja.length(); j++) {
							JSONObject joooo = (JSONObject) ja.get(j);
							int id = joooo.getInt("id");
							String title = joooo.getString("title");
							String date = joooo.getString("time");
							int isRead = joooo.getInt("isRead");
							String name = joooo.getString("username");
							OATeacher oaTeacher = new OATeacher();
							oaTeacher.setId(id);
							oaTeacher.setTitle(title);
							oaTeacher.setTime(date);
							oaTeacher.setIsRead(isRead);
							oaTeacher.setName(name);
							MainLogic.getIns().getOaTeacher().add(oaTeacher);
						}
						// The adapter is attached again after every page so the list shows the
						// updated shared data.
						list.setAdapter(adapter);
					} else {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(ctx, "数据解析失败", Toast.LENGTH_SHORT).show();
				}
				((BaseActivity) ctx).disProgress();
			} else if (msg.what == 0x11) {
				((BaseActivity) ctx).disProgress();
				((BaseActivity) ctx).showDialog("请求超时！");

			}
		}
	};

	/**
	 * Passing true restarts from page 1, and false fetches whatever currentPage holds. Without a
	 * network connection only a dialog is shown, and the page counters are left unchanged.
	 */
	public void request(Boolean b) {
		if (b) {
			currentPage = 1;
		}
		if (DeviceUtil.isNetworkConnected(ctx)) {
			((BaseActivity) ctx).disProgress();
			((BaseActivity) ctx).showProgress();
			// The worker reads currentPage when it runs, so a change made before the thread starts
			// still affects which page is requested.
			new Thread() {
				public void run() {
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root1);

					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("userInformationId",
							String.valueOf(ConfigApp.getConfig().getInt(
									"userid", 0))));
					param.add(new BasicNameValuePair("action_flag",
							"pageStudentNotice"));
					param.add(new BasicNameValuePair("pageNum", currentPage + ""));
					DefaultHttpClient client = new DefaultHttpClient();

					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param,
								"UTF-8"));
						HttpResponse httpResponse = client
								.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						if (httpResponse.getStatusLine().getStatusCode() == 200) {

							msg.obj = EntityUtils.toString(httpResponse
									.getEntity());
							System.out.println("................" + msg.obj);
							msg.what = 0x1224;
							// sendMessage() delivers the body to the handler on the thread that
							// created it, where the UI is updated.
							handler.sendMessage(msg);

						} else {
							System.out.println("Error Response: "
									+ httpResponse.getStatusLine().toString());
							msg.what = 0x11;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {

						System.out.println(e.getMessage());
						msg.what = 0x11;
						handler.sendMessage(msg);
					} finally {
						// Shutting down the connection manager after each request releases this
						// client's connections, because every request creates a new client.
						client.getConnectionManager().shutdown();
					}
				}
			}.start();
		} else {
			((BaseActivity) ctx).showDialog("无法连接到网络，请检查您的网络环境！");
		}

	}

}
