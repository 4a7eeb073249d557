/*
 * Shows a paged, searchable list of school teachers fetched from the server. Every fetch goes
 * through request(), which posts the search text, the page number and a page size of 20 on a
 * worker thread. handler then parses the reply, clearing InfoLogic's teacher list for page 1 and
 * appending rows for later pages. The listeners and handler share currentPage and allPages: a
 * header pull or a search resets to page 1, a footer pull advances one page, and a failure rolls
 * that advance back.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.BaseActivity;
import com.example.wk.activity.R;
import com.example.wk.activity.TeacherForHeadMainActivity;
import com.example.wk.adapter.TeacherListForHeadAdapter;
import com.example.wk.bean.Teacher;
import com.example.wk.logic.InfoLogic;
import com.example.wk.logic.InfoViewChangeListener;
import com.example.wk.logic.MainLogic;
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

public class TeacherForHeadListView extends RelativeLayout {

	private Context ctx;
	private RelativeLayout rmain, top, search;
	private TextView wk, searchback;
	private PullToRefreshListView mPullRefreshListView;
	private ListView list;
	private TeacherListForHeadAdapter adapter;
	private String strResult;
	private InfoViewChangeListener infoViewChangeListener;
	private EditText searchcontent;
	private ImageView line;
	/**
	 * Page to request next. It starts at 1, is replaced by the server's currentPage on success,
	 * and is stepped back by one on failure.
	 */
	private int currentPage = 1;
	/**
	 * Total pages from the last successful reply, 0 until then. A footer pull before any success
	 * therefore only shows the no-more-data toast.
	 */
	private int allPages;

	public TeacherForHeadListView(Context context, AttributeSet set) {
		super(context, set);
		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.teacherforheadlist, this);
		rmain = (RelativeLayout) findViewById(R.id.rmain);
		top = (RelativeLayout) findViewById(R.id.top);
		wk = (TextView) findViewById(R.id.wk);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		// Item clicks and the adapter go on the inner ListView, not on the pull-to-refresh
		// wrapper.
		list = mPullRefreshListView.getRefreshableView();
		adapter = new TeacherListForHeadAdapter(ctx);
		searchcontent = (EditText) findViewById(R.id.searchcontent);
		searchback = (TextView) findViewById(R.id.searchback);
		line = (ImageView) findViewById(R.id.line);
		search = (RelativeLayout) findViewById(R.id.search);

		top.setBackgroundResource(R.drawable.yz_bg1);
		rmain.setBackgroundResource(R.drawable.yz_bta6);
		// Unlike the student list, this view has a single fixed style and always shows the search
		// bar.
		wk.setText("学校老师");
		search.setVisibility(View.VISIBLE);
		line.setVisibility(View.VISIBLE);
		rmain.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					arg0.findViewById(R.id.main).setBackgroundResource(
							R.drawable.yz_bta6_2);
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					arg0.findViewById(R.id.main).setBackgroundResource(
							R.drawable.yz_bta6);
				}
				return false;
			}
		});
		request();
		searchback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A search starts again at page 1.
				currentPage = 1;
				request();
			}
		});

		mPullRefreshListView
				.setOnHeaderRefreshListener(new PullToRefreshBase.OnHeaderRefreshListener() {
					@Override
					public void onRefresh() {
						currentPage = 1;
						request();
						// onRefreshComplete runs as soon as the thread starts, so the pull
						// indicator closes before the data arrives.
						mPullRefreshListView.onRefreshComplete();
					}
				});
		mPullRefreshListView
				.setOnFooterRefreshListener(new PullToRefreshBase.OnFooterRefreshListener() {
					@Override
					public void onRefresh() {
						// For example, with allPages 3, currentPage 2 asks for page 3. At page 3
						// no request is made and a toast appears instead.
						if (currentPage < allPages) {
							currentPage++;
							request();
							mPullRefreshListView.onRefreshComplete();
						} else {
							mPullRefreshListView.onRefreshComplete();
							Toast.makeText(ctx, "没有更多数据", Toast.LENGTH_SHORT)
									.show();
						}
					}

				});
		rmain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Throws NullPointerException if setInfoViewChangeListener was never called.
				infoViewChangeListener.doBack();
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The row index and topType "lists" are stored before showInfo runs and message
				// 272 is posted, so both are in place when those react.
				MainLogic.getIns().setPosition(arg2);
				Constant.topType = "lists";
				infoViewChangeListener.showInfo();
				TeacherForHeadMainActivity.sendHandlerMessage(272,
						null);
			}
		});
	}

	public void setInfoViewChangeListener(
			InfoViewChangeListener infoViewChangeListener) {
		this.infoViewChangeListener = infoViewChangeListener;
	}

	public void request() {
		if (DeviceUtil.isNetworkConnected(ctx)) {
			((BaseActivity) ctx).disProgress();
			((BaseActivity) ctx).showProgress();
			new Thread() {
				public void run() {
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root_Url);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("userInformationId",
							String.valueOf(ConfigApp.getConfig().getInt(
									"userid", 0))));
					param.add(new BasicNameValuePair("schoolId", String
							.valueOf(ConfigApp.getConfig().getInt("schoolId",
									0))));
					param.add(new BasicNameValuePair("action_flag",
							"schoolTeacher"));
					// The search text is read when the request is built, so header and footer
					// pulls keep the current filter. An empty field sends an empty strLike.
					param.add(new BasicNameValuePair("strLike", searchcontent
							.getText().toString()));
					param.add(new BasicNameValuePair("currentPage", String
							.valueOf(currentPage)));
					// Fixed page size of 20 rows.
					param.add(new BasicNameValuePair("countPerPage", "20"));

					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param,
								"UTF-8"));
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						// Only status 200 is treated as a reply. Other statuses and any exception
						// both send message 17.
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
						// A fresh client per request, shut down whatever the outcome.
						httpClient.getConnectionManager().shutdown();
					}
				}
			}.start();
		} else {
			// Offline, a footer step is undone, for example page 3 back to 2, so the next footer
			// pull asks for page 3 again. Page 1 is never decremented.
			if (currentPage > 1) {
				currentPage--;
			}
			((BaseActivity) ctx).showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}

	// 4644: response received, 17: request failed
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4644) {
				try {
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (succ == true) {
						String data = jo.getString("data");
						JSONObject joo = new JSONObject(data);
						String item = joo.getString("item");
						JSONObject jooo = new JSONObject(item);
						// The server's allPages and currentPage replace the local values, so
						// paging follows the page the server actually returned.
						allPages = jooo.getInt("allPages");
						currentPage = jooo.getInt("currentPage");
						String currentList = jooo.getString("currentList");

						JSONArray ja = new JSONArray(currentList);
						// Page 1 replaces the list and later pages append to it. A search or
						// header refresh therefore starts from an empty list, while footer pulls
						// add rows.
						if (currentPage == 1) {
							InfoLogic.getIns().getTeacher().clear();
						}
						for (int j = 0; j < ja.length(); j++) {
							JSONObject joooo = (JSONObject) ja.get(j);
							int id = joooo.getInt("id");
							String name = joooo.getString("name");
							String course = joooo.getString("course");
							String gravatar = joooo.getString("gravatar");
							Teacher teacher = new Teacher();
							teacher.setId(id);
							teacher.setName(name);
							teacher.setCourse(course);
							teacher.setGravater(gravatar);
							InfoLogic.getIns().getTeacher().add(teacher);
						}
						// The adapter is set again after every successful page.
						list.setAdapter(adapter);
					} else {
						// When succ is false, the server's message is shown and the teacher list
						// is left as it was.
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				((BaseActivity) ctx).disProgress();
			} else if (msg.what == 17) {
				// Matches the offline rollback in request(): a failed fetch steps currentPage back
				// so the same page is asked for again.
				if (currentPage > 1) {
					currentPage--;
				}
				((BaseActivity) ctx).disProgress();
				((BaseActivity) ctx).showDialog("请求超时！");
			}
		}
	};
}
