/*
 * Shows a paged list of teacher notices fetched from the server, with pull-down refresh and
 * pull-up loading of more pages. The constructor styles the header from the stored "root" setting,
 * wires the back, send and item clicks to the listener and to the hosting activity's handler, and
 * starts the first request. request posts a form on a worker thread, keeps the body in strResult
 * and signals handler, which parses the JSON, updates currentPage and allPages and fills
 * MainLogic's shared notice list. setOAForTeacherViewChangeListener must be called before any
 * click, since each of the three click handlers calls that listener.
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
import com.example.wk.activity.OAForTeacherMainActivity;
import com.example.wk.activity.R;
import com.example.wk.adapter.OATeacherAdapter;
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

public class OAForTeacherView extends RelativeLayout {

	private RelativeLayout rback, top;
	private TextView send;
	private ListView list;
	private Context ctx;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Page sent as pageNum. It starts at 1, is reset by header refresh or request(true), is raised
	 * by footer refresh, and is overwritten with the server's currentPage after each successful
	 * response.
	 */
	private int currentPage = 1;
	/**
	 * Total page count from the last successful response. It stays 0 until then, so a footer
	 * refresh before any data arrives only shows the no-more-data toast.
	 */
	private int allPages;
	
	private OAForTeacherViewChangeListener oaForTeacherViewChangeListener;
	
	private OATeacherAdapter adapter;
	
	public OAForTeacherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.oaforteacher, this);
		rback = (RelativeLayout) findViewById(R.id.rmain);
		top = (RelativeLayout) findViewById(R.id.top);
		send = (TextView) findViewById(R.id.send);
		// A root value of 1 hides the send button and a value of 0 shows it. With no stored value
		// (-1) or any other value, the backgrounds and send visibility stay as the layout inflated
		// them.
		if (ConfigApp.getConfig().getInt("root", -1) == 1) {
			top.setBackgroundResource(R.drawable.ls_bg1);
			rback.setBackgroundResource(R.drawable.ls_bt4);
			send.setVisibility(View.GONE);
			rback.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					// Action 0 is MotionEvent.ACTION_DOWN and 1 is ACTION_UP, so the back image
					// shows its pressed background only while the finger is down. Returning false
					// leaves the event unconsumed, so the click listener below still fires.
					if (arg1.getAction() == 0) {
						arg0.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4_1);
					} else if (arg1.getAction() == 1) {
						arg0.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4);
					}
					return false;
				}
			});
		} else if (ConfigApp.getConfig().getInt("root", -1) == 0) {
			top.setBackgroundResource(R.drawable.yz_bg1);
			rback.setBackgroundResource(R.drawable.yz_bta7);
			send.setVisibility(View.VISIBLE);
			send.setBackgroundResource(R.drawable.button_head_selector);
			rback.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == 0) {
						arg0.findViewById(R.id.back).setBackgroundResource(R.drawable.yz_bta7_2);
					} else if (arg1.getAction() == 1) {
						arg0.findViewById(R.id.back).setBackgroundResource(R.drawable.yz_bta7);
					}
					return false;
				}
			});
		}
		rback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				oaForTeacherViewChangeListener.doBack();
			}
		});
		send.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				oaForTeacherViewChangeListener.showSend();
				// Code 274 is posted to the hosting activity after the listener switches to the
				// send screen.
				OAForTeacherMainActivity.sendHandlerMessage(274, null);
			}
		});
		// Loads page 1 as soon as the view is built; the parsed rows reach the list through
		// handler once the response arrives.
		request(false);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		list = mPullRefreshListView.getRefreshableView();		
		mPullRefreshListView.setOnHeaderRefreshListener(new PullToRefreshBase.OnHeaderRefreshListener() {
			
			@Override
			public void onRefresh() {
				currentPage = 1;
				request(false);
				// Called right after the worker thread starts, so the pull indicator closes before
				// the new page arrives.
				mPullRefreshListView.onRefreshComplete();
			}
		});
		mPullRefreshListView.setOnFooterRefreshListener(new PullToRefreshBase.OnFooterRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Loads the next page only while pages remain. For example, with allPages 3 and
				// currentPage 3 it only shows the toast.
				if (currentPage < allPages) {
					currentPage++;
					request(false);
					mPullRefreshListView.onRefreshComplete();
				} else {
					mPullRefreshListView.onRefreshComplete();
					Toast.makeText(ctx, "没有更多数据", Toast.LENGTH_SHORT).show();
				}
			}
		});
		adapter = new OATeacherAdapter(ctx);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked position is stored in MainLogic for the detail screen to look up;
				// code 272 then notifies the hosting activity.
				MainLogic.getIns().setPosition(arg2);
				oaForTeacherViewChangeListener.showDetail();
				OAForTeacherMainActivity.sendHandlerMessage(272, null);
			}
		});
		
	}

	public void setOAForTeacherViewChangeListener(OAForTeacherViewChangeListener oaForTeacherViewChangeListener) {
		this.oaForTeacherViewChangeListener = oaForTeacherViewChangeListener;
	}
	
	private String strResult;
	
	/**
	 * 向后台请求数据
	 * 
	 * @param b whether to start again from the first page
	 */
	public void request(Boolean b) {
		if (b) {
			currentPage = 1;
		}
		// Without a connection no thread starts and only a dialog is shown. Otherwise any open
		// progress indicator is closed before a new one is shown, and ctx must be a BaseActivity
		// for these casts.
		if (DeviceUtil.isNetworkConnected(ctx)) {
			((BaseActivity) ctx).disProgress();
			((BaseActivity) ctx).showProgress();
			new Thread() {

				public void run() {
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(
							Constant.Root1);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("userInformationId", String
							.valueOf(ConfigApp.getConfig().getInt("userid", 0))));
					// action_flag depends on the role: 0 and 1 select different server actions,
					// and any other root value sends no action_flag at all.
					if (ConfigApp.getConfig().getInt("root", -1) == 0) {
						param.add(new BasicNameValuePair("action_flag", "pageTeacherNotice"));
					} else if (ConfigApp.getConfig().getInt("root", -1) == 1) {
						param.add(new BasicNameValuePair("action_flag", "getTeacherNotices"));
					}
					param.add(new BasicNameValuePair("pageNum", currentPage + ""));
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param,
								"UTF-8"));
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						// Only status 200 posts 0x1224, with the body left in strResult. Any other
						// status or an exception posts 0x11, which handler shows as a timeout
						// dialog.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							strResult = EntityUtils.toString(httpResponse
									.getEntity());
							System.out
									.println("................" + strResult);

							msg.what = 0x1224;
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
						// Runs on success, error and exception alike, shutting down the client
						// that was created for this call.
						httpClient.getConnectionManager().shutdown();
					}
				}

			}.start();
		} else {
			((BaseActivity) ctx)
					.showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}	
	
	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs the view, and handleMessage can update views from there.
	 */
	public final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 0x1224) {
				try {
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (succ) {
						String data = jo.getString("data");
						JSONObject joo = new JSONObject(data);
						String item = joo.getString("notice");
						JSONObject jooo = new JSONObject(item);
						// Expected shape: data holds a notice object with allPages, currentPage
						// and a currentList array. The server's page number replaces the local
						// one.
						allPages = jooo.getInt("allPages");
						currentPage = jooo.getInt("currentPage");
						String currentList = jooo.getString("currentList");
						// Page 1 replaces the shared list and later pages append to it. For
						// example, a 10-row page 1 followed by a 10-row page 2 leaves 20 entries.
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
						
						// The adapter is set again after each page so the list redraws with the
						// updated rows.
						list.setAdapter(adapter);
						
						
					} else {
						// When succ is false, the server's own message is shown as a toast.
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// A missing key or malformed body skips the rest of parsing; the progress
					// indicator is still closed after the catch.
					e.printStackTrace();
				}
				((BaseActivity) ctx).disProgress();
			} else if (msg.what == 0x11) {
				((BaseActivity) ctx).disProgress();
				((BaseActivity) ctx).showDialog("请求超时！");
			}
		};
	};
}
