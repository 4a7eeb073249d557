/*
 * Shows a paged list of class notices whose header, pressed-state art and request parameters
 * depend on the stored "root" setting (0, 1 or 2). The constructor reads the class id and name
 * from the hosting activity's intent, wires the controls and starts the first load. request posts
 * one page on a worker thread, and handler, on the main thread, parses the reply into the notice
 * list kept by MainLogic and tells the adapter to redraw. Pull-down restarts at page 1, pull-up
 * advances currentPage while it is below allPages, and a failed load steps currentPage back.
 */
package com.example.wk.view;

import android.content.Context;
import android.content.Intent;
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

import com.example.wk.activity.AddClassNoticeActivity;
import com.example.wk.activity.BaseActivity;
import com.example.wk.activity.ClassNoticeMainActivity;
import com.example.wk.activity.R;
import com.example.wk.adapter.ClassNoticeAdapter;
import com.example.wk.bean.ClassNotice;
import com.example.wk.logic.MainLogic;
import com.example.wk.logic.ViewChangeListener;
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

public class ClassNoticeView extends RelativeLayout {

	/**
	 * Cast to ClassNoticeMainActivity and BaseActivity throughout, so this view only works when
	 * inflated by an activity usable as both.
	 */
	private Context ctx;
	private RelativeLayout rmain;
	private RelativeLayout top;
	private TextView noticesend, classname;
	private ImageView line;
	/**
	 * Class id from the intent extra "id", 0 when absent; sent as classId for roots 0 and 1.
	 */
	private int id;
	private String name = "";
	private ViewChangeListener viewChangeListener;
	private PullToRefreshListView mPullRefreshListView;
	private ListView list;
	private ClassNoticeAdapter adapter;
	/**
	 * currentPage is the page to ask for next and is overwritten by the server's own value on
	 * success; allPages stays 0 until the first successful reply, so a pull-up before then shows
	 * the no-more-data toast.
	 */
	private int currentPage = 1, allPages;

	public ClassNoticeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.classnotice, this);
		rmain = (RelativeLayout) findViewById(R.id.rmain);
		top = (RelativeLayout) findViewById(R.id.top);
		noticesend = (TextView) findViewById(R.id.noticesend);
		classname = (TextView) findViewById(R.id.classname);
		line = (ImageView) findViewById(R.id.line);
		id = ((ClassNoticeMainActivity) ctx).getIntent().getIntExtra("id", 0);
		name = ((ClassNoticeMainActivity) ctx).getIntent().getStringExtra(
				"name");

		// Root 2 hides every header control, root 1 shows only the send button, root 0 shows the
		// class name and divider; any other value keeps the layout defaults and sets no touch
		// listener.
		if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			top.setBackgroundResource(R.drawable.bg1);
			rmain.setBackgroundResource(R.drawable.bt);
			noticesend.setVisibility(View.GONE);
			classname.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			rmain.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Swaps to the pressed art on down and back on up; returning false leaves the
					// event unconsumed so the click listener below still runs.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.findViewById(R.id.main).setBackgroundResource(
								R.drawable.bt_1);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.findViewById(R.id.main).setBackgroundResource(
								R.drawable.bt);
					}
					return false;
				}
			});
		} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
			top.setBackgroundResource(R.drawable.ls_bg1);
			rmain.setBackgroundResource(R.drawable.ls_bt4);
			noticesend.setVisibility(View.VISIBLE);
			classname.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			rmain.setOnTouchListener(new OnTouchListener() {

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
		} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
			top.setBackgroundResource(R.drawable.yz_bg1);
			rmain.setBackgroundResource(R.drawable.yz_bta7);
			noticesend.setVisibility(View.GONE);
			classname.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			classname.setText(name);
			rmain.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.findViewById(R.id.main).setBackgroundResource(
								R.drawable.yz_bta7_2);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.findViewById(R.id.main).setBackgroundResource(
								R.drawable.yz_bta7);
					}
					return false;
				}
			});
		}

		noticesend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Shared static flag set before launching the add-notice screen.
				Constant.oaSend = "pushall";
				Intent intent = new Intent();
				intent.setClass(ctx, AddClassNoticeActivity.class);
				((ClassNoticeMainActivity) ctx).startActivity(intent);
			}
		});

		rmain.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// viewChangeListener is used without a null check, so setViewChangeListener must
				// be called before the user can click.
				viewChangeListener.doBack();
			}
		});

		// The reply is handled by handler on the main thread after this constructor returns, by
		// which point adapter below has been assigned.
		request(false);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		list = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView
				.setOnHeaderRefreshListener(new PullToRefreshBase.OnHeaderRefreshListener() {

					@Override
					public void onRefresh() {
						// onRefreshComplete runs right away, not when the reply arrives, because
						// request only starts a thread.
						currentPage = 1;
						request(false);
						mPullRefreshListView.onRefreshComplete();
					}
				});

		mPullRefreshListView
				.setOnFooterRefreshListener(new PullToRefreshBase.OnFooterRefreshListener() {

					@Override
					public void onRefresh() {
						// Example: currentPage 2 and allPages 3 asks for page 3; at 3 of 3 only
						// the toast shows. Offline, the page is not bumped and request shows its
						// network dialog.
						if (currentPage < allPages) {
							if (DeviceUtil.isNetworkConnected(ctx)) {
								currentPage = currentPage + 1;
							}
							request(false);
							mPullRefreshListView.onRefreshComplete();
						} else {
							mPullRefreshListView.onRefreshComplete();
							Toast.makeText(ctx, "没有更多数据", Toast.LENGTH_SHORT)
									.show();
						}
					}

				});

		adapter = new ClassNoticeAdapter(ctx);
		list.setAdapter(adapter);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View view, int position,
					long id) {
				// The tapped position is stored in MainLogic for the detail view to read; 272 is
				// then posted to the activity's handler.
				MainLogic.getIns().setPosition(position);
				viewChangeListener.showNoticeDetail();
				ClassNoticeMainActivity.sendHandlerMessage(272, null);
			}
		});
	}

	public void setViewChangeListener(ViewChangeListener viewChangeListener) {
		this.viewChangeListener = viewChangeListener;
	}

	/**
	 * Starts a background POST for currentPage. The outcome reaches handler as what 4644 (HTTP
	 * 200, body in msg.obj) or 17 (any other status or any exception). refresh true restarts at
	 * page 1.
	 */
	public void request(Boolean refresh) {
		if (refresh) {
			currentPage = 1;
		}
		// 检测网络环境是否可以连接网络
		if (DeviceUtil.isNetworkConnected(ctx)) {
			((BaseActivity) ctx).disProgress();
			((BaseActivity) ctx).showProgress();
			// Network work runs off the main thread; the only way back is handler.sendMessage.
			new Thread() {
				@SuppressWarnings("deprecation")
				public void run() {
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root1);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					// Root 2 sends the user id with getStudentNotices, root 1 adds classId with
					// getTeacherSendNotices, root 0 sends classId and user id with
					// getAllStudentNotices; any other root sends only pageNo.
					if (ConfigApp.getConfig().getInt("root", 0) == 2) {
						param.add(new BasicNameValuePair("userInformationId",
								String.valueOf(ConfigApp.getConfig().getInt(
										"userid", 0))));
						param.add(new BasicNameValuePair("action_flag",
								"getStudentNotices"));
					} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
						param.add(new BasicNameValuePair("userInformationId",
								String.valueOf(ConfigApp.getConfig().getInt(
										"userid", 0))));
						param.add(new BasicNameValuePair("classId", String
								.valueOf(id)));
						param.add(new BasicNameValuePair("action_flag",
								"getTeacherSendNotices"));
					} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
						param.add(new BasicNameValuePair("classId", String
								.valueOf(id)));
						param.add(new BasicNameValuePair("userInformationId",
								String.valueOf(ConfigApp.getConfig().getInt(
										"userid", 0))));
						param.add(new BasicNameValuePair("action_flag",
								"getAllStudentNotices"));
					}
					// currentPage is read here, on the worker thread, when the thread runs rather
					// than when request was called.
					param.add(new BasicNameValuePair("pageNo", String
							.valueOf(currentPage)));
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest
								.setEntity(new UrlEncodedFormEntity(param,
										"UTF-8"));
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							// The body travels in the message, so handleMessage parses the
							// reply that belongs to this request.
							msg.obj = EntityUtils.toString(httpResponse
									.getEntity());
							System.out.println("................" + msg.obj);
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
						// Runs on success, error status and exception alike, so each request's
						// client releases its connections.
						httpClient.getConnectionManager().shutdown();
					}
				}
			}.start();
		} else {
			((BaseActivity) ctx).showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}

	/**
	 * Bound to the looper of the thread that builds the view, so the parsing and UI updates below
	 * run there.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 4644) {
				try {
					// Expected shape: succ, message, then data holding notice with allPages,
					// currentPage and currentList; nested objects are read as strings and
					// reparsed. A missing key throws JSONException, which is only printed, and the
					// progress dialog is still dismissed.
					JSONObject jo = new JSONObject((String) msg.obj);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (succ) {
						String data = jo.getString("data");
						JSONObject joo = new JSONObject(data);
						String item = joo.getString("notice");
						JSONObject jooo = new JSONObject(item);
						allPages = jooo.getInt("allPages");
						currentPage = jooo.getInt("currentPage");
						String currentList = jooo.getString("currentList");
						JSONArray ja = new JSONArray(currentList);
						// Page 1 replaces the shared list and later pages append to it; for
						// example, a pull-down after reading page 3 gets page 1 back and clears
						// pages 2 and 3.
						if (currentPage == 1) {
							MainLogic.getIns().getClassNotice().clear();
						}
						for (int j = 0; j < ja.length(); j++) {
							JSONObject joooo = (JSONObject) ja.get(j);
							int id = joooo.getInt("id");
							String title = joooo.getString("title");
							String name = joooo.getString("name");
							String dateStr = joooo.getString("dateStr");
							int isRead = joooo.getInt("isRead");
							int root = joooo.getInt("root");
							ClassNotice classNotice = new ClassNotice();
							classNotice.setId(id);
							classNotice.setTitle(title);
							// Notices with root 0 show the school name from config; all others
							// show the sender's name followed by the teacher suffix.
							if (root == 0) {
								classNotice.setName(ConfigApp.getConfig()
										.getString("schoolName", ""));
							} else {
								classNotice.setName(name + " " + "老师");
							}
							classNotice.setDay(dateStr);
							classNotice.setIsRead(isRead);
							MainLogic.getIns().getClassNotice().add(classNotice);
						}
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				((BaseActivity) ctx).disProgress();
			} else if (msg.what == 17) {

				// Undoes the pull-up increment so the same page is asked for again: a failed page
				// 3 leaves currentPage at 2, and the next pull-up retries 3. Page 1 stays at 1.
				if (currentPage > 1) {
					currentPage--;
				}
				((BaseActivity) ctx).disProgress();
				((BaseActivity) ctx).showDialog("请求超时！");
			}
		}
	};

	public void reqChange() {
		// Redraws rows from the shared list as it stands, without a new request.
		adapter.notifyDataSetChanged();
	}

}
