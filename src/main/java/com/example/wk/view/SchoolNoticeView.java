/*
 * Shows a pull-to-refresh list of school notices, loaded page by page from an HTTP endpoint. The
 * constructor inflates the layout and themes the header and back button from the login flag and
 * the "root" setting. It then asks for the first page and wires the pull and item listeners.
 * request() posts the page number on a worker thread and hands the body over through strResult and
 * a message to handler. handler parses the JSON into the shared MainLogic notice list and updates
 * the paging fields. setViewChangeListener must be called before the back button or a row is
 * tapped, since both call the listener.
 */
package com.example.wk.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import com.example.wk.activity.R;
import com.example.wk.activity.SchoolNoticeMainActivity;
import com.example.wk.adapter.SchoolNoticeAdapter;
import com.example.wk.bean.SchoolNotice;
import com.example.wk.logic.MainLogic;
import com.example.wk.logic.ViewChangeListener;
import com.example.wk.pull.PullToRefreshBase;
import com.example.wk.pull.PullToRefreshListView;
import com.example.wk.util.ConfigApp;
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

public class SchoolNoticeView extends RelativeLayout {

	/**
	 * Cast to BaseActivity by handler and request(), so the view must be created inside a
	 * BaseActivity.
	 */
	private Context ctx;
	private ViewChangeListener viewChangeListener;
	private RelativeLayout rback;
	private RelativeLayout top;
	private AlertDialog alertDialog;
	private PullToRefreshListView mPullRefreshListView;
	private ListView list;
	private SchoolNoticeAdapter adapter;
	private ProgressDialog progressDialog;
	/**
	 * Written on the worker thread just before message 4644 is sent, then read by handler when
	 * that message arrives.
	 */
	private String strResult;
	/**
	 * Page number the server last reported as pageNum; the footer refresh builds the next request
	 * from it.
	 */
	private int currentPage = 1;
	/**
	 * Page to send on the next request(): the header refresh sets it to 1, the footer refresh to
	 * currentPage + 1.
	 */
	private int requestPage = 1;
	/**
	 * Server's maxPage from the last successful response; stays 0 until one arrives.
	 */
	private int allPages;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the view, so
	 * handleMessage and its list updates run there.
	 */
	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 4644 means a 200 response whose body is in strResult; 17 means any other status or
			// an exception.
			if (msg.what == 4644) {
				// 解析数据
				try {
					// Expected shape: succ, message, and data, a string holding an object with msg
					// (a JSON array string), maxPage and pageNum.
					JSONObject jo = new JSONObject(strResult);

					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");

					System.out.println(succ);
					if (succ) {

						String data = jo.getString("data");
						JSONObject joo = new JSONObject(data);

						String item = joo.getString("msg");
						allPages = joo.getInt("maxPage");

						currentPage = joo.getInt("pageNum");
						// Page 1 replaces the shared list, while later pages are appended to it.
						if (currentPage == 1) {
							MainLogic.getIns().getSchoolNotice().clear();
						}
						JSONArray ja = new JSONArray(item);
						for (int j = 0; j < ja.length(); j++) {
							JSONObject joooo = (JSONObject) ja.get(j);
							int id = joooo.getInt("newsId");
							String title = joooo.getString("newsTitle");
							String date = joooo.getString("newsDate");

							SchoolNotice schoolNotice = new SchoolNotice();
							schoolNotice.setId(id);
							schoolNotice.setTitle(title);
							schoolNotice.setTime(date);

							MainLogic.getIns().getSchoolNotice()
									.add(schoolNotice);
						}

						// setAdapter scrolls back to the top, so the first visible row is saved
						// and restored for pages after the first. For example, a user at row 15
						// who loads page 3 stays at row 15.
						int firstVisible = list.getFirstVisiblePosition();
						list.setAdapter(adapter);
						if (currentPage > 1) {
							list.setSelection(firstVisible);
						}

					} else {
						// When succ is false, the server's message text is shown as a short toast.
						Toast.makeText(ctx, message, 0).show();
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

	public SchoolNoticeView(final Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.schoolnotice, this, true);

		rback = (RelativeLayout) findViewById(R.id.rmain);
		top = (RelativeLayout) findViewById(R.id.top);

		// Logged in with root 2, or not logged in, gives the bg1/bt4 theme; root 1 gives ls_ and
		// root 0 gives yz_. Any other root value leaves the layout's defaults and adds no touch
		// listener.
		if (ConfigApp.getConfig().getBoolean("islogin", false)) {
			if (ConfigApp.getConfig().getInt("root", -1) == 2) {
				top.setBackgroundResource(R.drawable.bg1);
				rback.setBackgroundResource(R.drawable.bt4);
				rback.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Swaps the pressed drawable on the back child while the finger is down.
						// Returning false lets the click listener below still fire.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.findViewById(R.id.back).setBackgroundResource(
									R.drawable.bt4_1);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							v.findViewById(R.id.back).setBackgroundResource(
									R.drawable.bt4);
						}
						return false;
					}
				});
			} else if (ConfigApp.getConfig().getInt("root", -1) == 1) {
				top.setBackgroundResource(R.drawable.ls_bg1);
				rback.setBackgroundResource(R.drawable.ls_bt4);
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
						return false;
					}
				});
			} else if (ConfigApp.getConfig().getInt("root", -1) == 0) {
				top.setBackgroundResource(R.drawable.yz_bg1);
				rback.setBackgroundResource(R.drawable.yz_bta7);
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
		} else {
			top.setBackgroundResource(R.drawable.bg1);
			rback.setBackgroundResource(R.drawable.bt4);
			rback.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.findViewById(R.id.back).setBackgroundResource(
								R.drawable.bt4_1);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.findViewById(R.id.back).setBackgroundResource(
								R.drawable.bt4);
					}
					return false;
				}
			});
		}
		rback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				viewChangeListener.doBack();
			}
		});

		// The first page is requested before the list is looked up. Its result only arrives
		// through the handler's message queue, after this constructor has run.
		request();
		
		mPullRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.listview);
		list = mPullRefreshListView.getRefreshableView();
		mPullRefreshListView.setOnHeaderRefreshListener(new PullToRefreshBase.OnHeaderRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to page 1 makes the handler clear the shared list before filling it.
				// onRefreshComplete is called right away, not when the response lands.
				requestPage = 1;
				request();
				mPullRefreshListView.onRefreshComplete();
			}
		});
		mPullRefreshListView.setOnFooterRefreshListener(new PullToRefreshBase.OnFooterRefreshListener() {
			
			@Override
			public void onRefresh() {
				// With currentPage 2 and allPages 5 this asks for page 3. With currentPage equal
				// to allPages it only shows a toast.
				if (currentPage < allPages) {
					requestPage = currentPage + 1;
					request();
					mPullRefreshListView.onRefreshComplete();
				} else {
					mPullRefreshListView.onRefreshComplete();
					Toast.makeText(ctx, "没有更多数据", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		// One adapter is created here and set again on the list after every successful response.
		adapter = new SchoolNoticeAdapter(ctx);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position is stored in MainLogic before the detail view is shown and
				// message 272 is sent to SchoolNoticeMainActivity.
				MainLogic.getIns().setPosition(position);
				viewChangeListener.showNoticeDetail();
				SchoolNoticeMainActivity.sendHandlerMessage(272, null);

			}
		});
	}

	public void setViewChangeListener(ViewChangeListener viewChangeListener) {
		this.viewChangeListener = viewChangeListener;
	}

	/**
	 * With no network it shows a dialog and starts no thread. Otherwise any progress indicator is
	 * dismissed before a new one is shown, so only one is up at a time.
	 */
	public void request() {
		if (DeviceUtil.isNetworkConnected(ctx)) {
			((BaseActivity) ctx).disProgress();
			((BaseActivity) ctx).showProgress();
			new Thread() {

				@Override
				public void run() {
					Message msg = new Message();

					String url = "http://school.example/app/getMsgApi.action";
					HttpPost httpRequest = new HttpPost(url);

					List<NameValuePair> param = new ArrayList<NameValuePair>();
					// requestPage is read on the worker thread when the request is built.
					param.add(new BasicNameValuePair("pageNum",
							String.valueOf(requestPage)));
					// Page size is fixed at 10 rows per request.
					param.add(new BasicNameValuePair("pagecount", 10 + ""));
					
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param,
								"UTF-8"));
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						// Only status 200 reads the body; every other status, and any exception
						// below, ends in message 17.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							strResult = EntityUtils.toString(httpResponse
									.getEntity());
							// 返回结果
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
						// A new client is built for each request, and its connection manager is
						// shut down whether or not the call succeeded.
						httpClient.getConnectionManager().shutdown();
					}

				}

			}.start();
		} else {
			((BaseActivity) ctx).showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}
}
