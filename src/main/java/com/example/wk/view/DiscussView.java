/*
 * Shows a paged list of discussion posts from one of three feeds: the "热帖" feed, the "新帖" feed, or
 * the class feed for the id passed in the starting intent. The constructor skins the header by the
 * "root" config value and the intent's "name", then issues the first request. Header taps,
 * pull-down and pull-up call the same three request methods. Each request posts a form on a
 * background thread and passes the reply to handler, which parses it into the shared MainLogic
 * discussion list. currentPage, loadedPage, allPages and requestSerial are shared by the requests
 * and handler to track paging and to drop stale replies.
 */
package com.example.wk.view;

import android.content.Context;
import android.graphics.Color;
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
import com.example.wk.activity.DiscussMainActivity;
import com.example.wk.activity.R;
import com.example.wk.adapter.DiscussAdapter;
import com.example.wk.bean.Discuss;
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

public class DiscussView extends RelativeLayout {

	/**
	 * ctx is cast to DiscussMainActivity to read the intent and to BaseActivity for dialogs and
	 * progress, so this view needs an activity that is both.
	 */
	private Context ctx;
	private PullToRefreshListView mPullRefreshListView;
	private ListView list;
	private DiscussAdapter adapter;
	private RelativeLayout rmain;
	private TextView discuss;
	private RelativeLayout top;
	private ImageView line;
	private RelativeLayout arrows;
	private ImageView arrow;
	private ImageView arrowleft;
	private ImageView arrowright;
	private RelativeLayout title;
	private TextView hots;
	private TextView news;
	private TextView classname;

	/**
	 * Page the next request asks for, starting at 1. The footer listener advances it and the
	 * handler replaces it with the page the server reports. A value of 1 also marks a fresh load,
	 * which takes a new serial and whose reply clears the list.
	 */
	private int currentPage = 1;
	/**
	 * Total page count from the last successful reply. It starts at 0, so until a reply succeeds
	 * the footer listener takes its "没有更多数据" branch.
	 */
	private int allPages;
	/**
	 * Last page the server confirmed, used to roll currentPage back when a request fails.
	 */
	private int loadedPage = 1;
	/**
	 * Serial of the latest first-page request. Later pages reuse it, and the handler ignores
	 * replies tagged with any other value.
	 */
	private int requestSerial;
	/**
	 * Class id from the intent extra "id", 0 when absent; request() sends it as classId for root 1
	 * and 0.
	 */
	private int id;
	/**
	 * Feed selector: "热帖" and "新帖" pick requestHots and requestNews, and any other value,
	 * including null from the intent, picks request(false).
	 */
	private String name="";

	private ViewChangeListener viewChangeListener;

	public DiscussView(Context context, AttributeSet attrs) {
		super(context, attrs);

		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.discuss, this);

		rmain = (RelativeLayout) this.findViewById(R.id.rmain);
		discuss = (TextView) this.findViewById(R.id.discusssend);

		top = (RelativeLayout) this.findViewById(R.id.top);
		line = (ImageView) this.findViewById(R.id.line);
		arrows = (RelativeLayout) this.findViewById(R.id.arrows);
		arrow = (ImageView) this.findViewById(R.id.arrow);
		arrowleft = (ImageView) this.findViewById(R.id.arrowleft);
		arrowright = (ImageView) this.findViewById(R.id.arrowright);
		title = (RelativeLayout) this.findViewById(R.id.title);
		hots = (TextView) this.findViewById(R.id.hots);
		news = (TextView) this.findViewById(R.id.news);
		classname = (TextView) this.findViewById(R.id.classname);
		
		// getStringExtra yields null when the extra is missing; the feed choice below then treats
		// it like a class feed.
		id = ((DiscussMainActivity) ctx).getIntent().getIntExtra("id", 0);
		name=((DiscussMainActivity)ctx).getIntent().getStringExtra("name");

		// The "root" config value picks the skin. Roots 2 and 1 get their own backgrounds and hide
		// the feed header, and 0 shows the header in one of three layouts chosen by name. Any
		// other value keeps the layout's defaults and gets no touch listener.
		if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			top.setBackgroundResource(R.drawable.bg1);
			rmain.setBackgroundResource(R.drawable.bt);
			discuss.setBackgroundResource(R.drawable.button_student_selector);
			line.setVisibility(View.GONE);
			arrows.setVisibility(View.GONE);
			title.setVisibility(View.GONE);

			// Returning false leaves the touch unconsumed, so the rmain click listener set below
			// still fires. This listener only swaps R.id.main between its pressed and released
			// backgrounds.
			rmain.setOnTouchListener(new OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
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
			discuss.setBackgroundResource(R.drawable.button_teacher_selector);
			line.setVisibility(View.GONE);
			arrows.setVisibility(View.GONE);
			title.setVisibility(View.GONE);

			// Same pressed/released swap, with this skin's images.
			rmain.setOnTouchListener(new OnTouchListener() {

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
		} else if (ConfigApp.getConfig().getInt("root", 0)==0) {
			top.setBackgroundResource(R.drawable.yz_bg1);
			rmain.setBackgroundResource(R.drawable.yz_bta7);
			// In the two site-wide feeds the send button is hidden. arrowleft is shown for "热帖"
			// and arrow for "新帖", and the selected tab is coloured #ff6000 while the others are
			// #3e3a39.
			if ("热帖".equals(name)){
				discuss.setVisibility(View.GONE);
				line.setVisibility(View.VISIBLE);
				arrows.setVisibility(View.VISIBLE);
				title.setVisibility(View.VISIBLE);
				arrow.setVisibility(View.INVISIBLE);
				arrowleft.setVisibility(View.VISIBLE);
				arrowright.setVisibility(View.INVISIBLE);
				hots.setVisibility(View.VISIBLE);
				news.setVisibility(View.VISIBLE);
				classname.setVisibility(View.VISIBLE);
				hots.setTextColor(Color.parseColor("#ff6000"));
				news.setTextColor(Color.parseColor("#3e3a39"));
				classname.setTextColor(Color.parseColor("#3e3a39"));
			}else if ("新帖".equals(name)){
				discuss.setVisibility(View.GONE);
				line.setVisibility(View.VISIBLE);
				arrows.setVisibility(View.VISIBLE);
				title.setVisibility(View.VISIBLE);
				arrow.setVisibility(View.VISIBLE);
				arrowleft.setVisibility(View.INVISIBLE);
				arrowright.setVisibility(View.INVISIBLE);
				hots.setVisibility(View.VISIBLE);
				news.setVisibility(View.VISIBLE);
				classname.setVisibility(View.VISIBLE);
				hots.setTextColor(Color.parseColor("#3e3a39"));
				news.setTextColor(Color.parseColor("#ff6000"));
				classname.setTextColor(Color.parseColor("#3e3a39"));
			}else {
				discuss.setVisibility(View.VISIBLE);
				discuss.setBackgroundResource(R.drawable.button_head_selector);
				line.setVisibility(View.VISIBLE);
				arrows.setVisibility(View.GONE);
				title.setVisibility(View.VISIBLE);
				hots.setVisibility(View.INVISIBLE);
				news.setVisibility(View.VISIBLE);
				classname.setVisibility(View.INVISIBLE);
				news.setTextColor(Color.parseColor("#ff6000"));
				news.setText(name);
			}
			// Same pressed/released swap, with this skin's images.
			rmain.setOnTouchListener(new OnTouchListener() {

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

		// Uses the same name-to-method choice as the refresh listeners below. currentPage is still
		// 1 here, so an online load takes a new serial and its reply replaces the list.
		if (name==null){
			request(false);
		}else if(name.equals("热帖")){
			requestHots();
		}else if (name.equals("新帖")){
			requestNews();
		}else{
			request(false);
		}
		
		hots.setOnClickListener(new OnClickListener() {
			
			// currentPage is reset first so the request takes a fresh serial. Replies still in
			// flight for the old feed are then dropped, and the new reply clears the list. name is
			// updated so later pulls reload this feed.
			public void onClick(View arg0) {
				currentPage=1;
				requestHots();
				name="热帖";
			}
		});
		// Same reset-then-request pattern for the "新帖" feed.
		news.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				currentPage=1;
				requestNews();
				name="新帖";
			}
		});
		// The classname, rmain, discuss and item taps call viewChangeListener directly, so
		// setViewChangeListener must run before the user can tap.
		classname.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				viewChangeListener.doBackAndMain();
			}
		});
		rmain.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				viewChangeListener.doBack();
			}
		});
		// The list lives inside the pull-to-refresh wrapper. The adapter is created here but only
		// attached by the handler once a reply is parsed.
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);
		list = mPullRefreshListView.getRefreshableView();
		adapter = new DiscussAdapter(ctx);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnHeaderRefreshListener(new PullToRefreshBase.OnHeaderRefreshListener() {

					// Reloads from page 1, which clears the list.
					public void onRefresh() {
						currentPage = 1;
						if (name==null){
							request(false);
						}else if(name.equals("热帖")){
							requestHots();
						}else if (name.equals("新帖")){
							requestNews();
						}else{
							request(false);
						}
						// This runs right after the request thread starts, not when its reply
						// arrives; the wait is shown by the request methods' progress instead.
						mPullRefreshListView.onRefreshComplete();
					}
				});
		mPullRefreshListView
				.setOnFooterRefreshListener(new PullToRefreshBase.OnFooterRefreshListener() {

					public void onRefresh() {
						// When online, currentPage is advanced before the request is built. The
						// handler then overwrites it with the page number the server returns, or
						// puts back the last loaded page if the request fails.
						if (currentPage < allPages) {
							// Offline, the page is left unchanged and the request method only
							// shows its network dialog.
							if (DeviceUtil.isNetworkConnected(ctx)) {
								currentPage++;
							}
							if (name==null){
								request(false);
							}else if(name.equals("热帖")){
								requestHots();
							}else if (name.equals("新帖")){
								requestNews();
							}else{
								request(false);
							}
							mPullRefreshListView.onRefreshComplete();
						} else {
							// Reached when the last reported page is already loaded, or when
							// allPages is still 0 because no reply has succeeded.
							mPullRefreshListView.onRefreshComplete();
							Toast.makeText(ctx, "没有更多数据", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
		discuss.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				viewChangeListener.showDiscussAdd();
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long itemId) {
				// The tapped position is stored on the MainLogic singleton, which also holds the
				// post list the handler fills. The view switch and the activity message 272
				// follow.
				MainLogic.getIns().setPosition(position);
				viewChangeListener.showCommit();
				DiscussMainActivity.sendHandlerMessage(272, null);
			}
		});

	}

	/**
	 * Also hands the listener to the adapter. The view's own click listeners call it with no null
	 * check.
	 */
	public void setViewChangeListener(ViewChangeListener viewChangeListener) {
		this.viewChangeListener = viewChangeListener;
		adapter.setViewChangeListener(viewChangeListener);
	}

	/**
	 * 最新
	 */
	public void requestNews() {
		// Switches the header to the "新帖" state before the network check, so the tab changes even
		// offline. The text is set back to "新帖" because the class-feed layout puts the feed name
		// in this view.
		line.setVisibility(View.VISIBLE);
		arrows.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		arrow.setVisibility(View.VISIBLE);
		arrowleft.setVisibility(View.INVISIBLE);
		arrowright.setVisibility(View.INVISIBLE);
		hots.setVisibility(View.VISIBLE);
		news.setVisibility(View.VISIBLE);
		classname.setVisibility(View.VISIBLE);
		hots.setTextColor(Color.parseColor("#3e3a39"));
		news.setTextColor(Color.parseColor("#ff6000"));
		news.setText("新帖");
		classname.setTextColor(Color.parseColor("#3e3a39"));
		// Offline, a dialog is shown and nothing is sent, so requestSerial is unchanged. Online,
		// any progress already showing is dismissed before a new one is shown.
		if (!DeviceUtil.isNetworkConnected(ctx)) {
			((BaseActivity) ctx).showDialog("无法连接到网络，请检查您的网络环境！");
			return;
		} else {
			((BaseActivity) ctx).disProgress();
			((BaseActivity) ctx).showProgress();
		}
		// A first-page request takes a new serial, while later pages reuse the current one. For
		// example, with page 2 in flight tagged 3, tapping hots sets currentPage to 1 and this
		// takes 4, so the page-2 reply fails the handler's check and is dropped.
		final int serial = currentPage == 1 ? ++requestSerial : requestSerial;
		new Thread() {

			// currentPage and the config are read here on the worker thread when the form is
			// built, not when requestNews was called.
			public void run() {
				Message msg = new Message();
				msg.arg1 = serial;
				// Each run sends one message carrying the serial in arg1: 4644 with the body for
				// status 200, or 17 for any other status or exception.
				HttpPost httpRequest = new HttpPost(Constant.Root_Url);
				List<NameValuePair> param = new ArrayList<NameValuePair>();

				// Missing config values are sent as 0, and the page size is always 10.
				param.add(new BasicNameValuePair("userInformationId", String
						.valueOf(ConfigApp.getConfig().getInt("userid", 0))));
				param.add(new BasicNameValuePair("schoolId", String
						.valueOf(ConfigApp.getConfig().getInt("schoolId", 0))));
				param.add(new BasicNameValuePair("action_flag",
						"discussFirstnew"));
				param.add(new BasicNameValuePair("currentPage", String
						.valueOf(currentPage)));
				param.add(new BasicNameValuePair("countPerPage", String
						.valueOf("10")));

				// A new client is made for each request, and its connections are shut down in
				// finally whatever the outcome.
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					httpRequest.setEntity(new UrlEncodedFormEntity(param,
							"UTF-8"));
					HttpResponse httpResponse = httpClient
							.execute(httpRequest);
					System.out.println(httpResponse.getStatusLine()
							.getStatusCode());
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						// The body goes with the message, so the handler reads this response
						// body. Any status other than 200, or any exception, sends 17
						// instead.
						msg.obj = EntityUtils
								.toString(httpResponse.getEntity());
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
					httpClient.getConnectionManager().shutdown();
				}
			}

		}.start();
	}

	/**
	 * 热帖
	 */
	public void requestHots() {
		// Same flow as requestNews, except the "热帖" tab is highlighted, arrowleft is shown instead
		// of arrow, the news text is left as is, and action_flag is discussHotTopic.
		line.setVisibility(View.VISIBLE);
		arrows.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		arrow.setVisibility(View.INVISIBLE);
		arrowleft.setVisibility(View.VISIBLE);
		arrowright.setVisibility(View.INVISIBLE);
		hots.setVisibility(View.VISIBLE);
		news.setVisibility(View.VISIBLE);
		classname.setVisibility(View.VISIBLE);
		hots.setTextColor(Color.parseColor("#ff6000"));
		news.setTextColor(Color.parseColor("#3e3a39"));
		classname.setTextColor(Color.parseColor("#3e3a39"));
		if (!DeviceUtil.isNetworkConnected(ctx)) {
			((BaseActivity) ctx).showDialog("无法连接到网络，请检查您的网络环境！");
			return;
		} else {
			((BaseActivity) ctx).disProgress();
			((BaseActivity) ctx).showProgress();
		}
		// Same serial rule as in requestNews.
		final int serial = currentPage == 1 ? ++requestSerial : requestSerial;
		new Thread() {

			public void run() {
				Message msg = new Message();
				msg.arg1 = serial;
				HttpPost httpRequest = new HttpPost(Constant.Root_Url);
				List<NameValuePair> param = new ArrayList<NameValuePair>();

				param.add(new BasicNameValuePair("userInformationId", String
						.valueOf(ConfigApp.getConfig().getInt("userid", 0))));
				param.add(new BasicNameValuePair("schoolId", String
						.valueOf(ConfigApp.getConfig().getInt("schoolId", 0))));
				param.add(new BasicNameValuePair("action_flag",
						"discussHotTopic"));
				param.add(new BasicNameValuePair("currentPage", String
						.valueOf(currentPage)));
				param.add(new BasicNameValuePair("countPerPage", String
						.valueOf("10")));

				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					httpRequest.setEntity(new UrlEncodedFormEntity(param,
							"UTF-8"));
					HttpResponse httpResponse = httpClient
							.execute(httpRequest);
					System.out.println(httpResponse.getStatusLine()
							.getStatusCode());
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						msg.obj = EntityUtils
								.toString(httpResponse.getEntity());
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
					httpClient.getConnectionManager().shutdown();
				}
			}

		}.start();
	}
	/**
	 * 班级帖子，reset 为 true 时从第一页开始
	 */
	public void request(boolean reset) {
		// reset forces a first-page load with a new serial. Calls in this file pass false and rely
		// on currentPage already being 1 or advanced by the footer.
		if (reset) {
			currentPage = 1;
		}
		if (!DeviceUtil.isNetworkConnected(ctx)) {
			((BaseActivity) ctx).showDialog("无法连接到网络，请检查您的网络环境！");
			return;
		} else {
			((BaseActivity) ctx).disProgress();
			((BaseActivity) ctx).showProgress();
		}
		// Same serial rule as in requestNews. Unlike the other feeds, this method leaves the
		// header as it is.
		final int serial = currentPage == 1 ? ++requestSerial : requestSerial;
		new Thread() {

			public void run() {
				Message msg = new Message();
				msg.arg1 = serial;
				HttpPost httpRequest = new HttpPost(Constant.Root_Url);
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				// Root 2 identifies the user, and roots 1 and 0 send the intent's class id; any
				// other root sends neither. No schoolId is sent for this feed.
				if (ConfigApp.getConfig().getInt("root", 0) == 2) {
					param.add(new BasicNameValuePair("userInformationId", String
							.valueOf(ConfigApp.getConfig().getInt("userid", 0))));
				} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
					param.add(new BasicNameValuePair("classId", String
							.valueOf(id)));
				} else if (ConfigApp.getConfig().getInt("root", 0)==0) {
					param.add(new BasicNameValuePair("classId", String
							.valueOf(id)));
				}

				param.add(new BasicNameValuePair("action_flag",
						"classDiscussToJson"));
				param.add(new BasicNameValuePair("currentPage", String
						.valueOf(currentPage)));
				param.add(new BasicNameValuePair("countPerPage", String
						.valueOf("10")));

				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					httpRequest.setEntity(new UrlEncodedFormEntity(param,
							"UTF-8"));
					HttpResponse httpResponse = httpClient
							.execute(httpRequest);
					System.out.println(httpResponse.getStatusLine()
							.getStatusCode());
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						msg.obj = EntityUtils
								.toString(httpResponse.getEntity());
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
					httpClient.getConnectionManager().shutdown();
				}
			}

		}.start();
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs this view, so
	 * replies are handled there rather than on the request threads.
	 */
	public final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Replies to a request that a later first-page request has replaced are dropped.
			if (msg.arg1 != requestSerial) {
				return;
			}
			// The body is read as an object with succ and message, whose data (a JSON string or
			// object) holds item with allPages, currentPage and currentList.
			if (msg.what == 4644) {
				try {
					JSONObject jo = new JSONObject((String) msg.obj);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (succ) {
						String data = jo.getString("data");
						JSONObject joo = new JSONObject(data);
						String item = joo.getString("item");
						JSONObject jooo = new JSONObject(item);
						allPages = jooo.getInt("allPages");
						// The server's numbers become the paging state; loadedPage takes the same
						// page so a later failure can roll back to it.
						currentPage = jooo.getInt("currentPage");
						loadedPage = currentPage;
						String currentList = jooo.getString("currentList");
						// Only page 1 replaces the shared list; other pages append their items to
						// it.
						if (currentPage == 1) {
							MainLogic.getIns().getDiscuss().clear();
						}
						Discuss discuss;

						JSONArray ja = new JSONArray(currentList);
						// A missing or mistyped key in any item throws JSONException and ends the
						// loop. Items added before it stay in the list, and the adapter is not set
						// again.
						for (int j = 0; j < ja.length(); j++) {
							JSONObject joooo = (JSONObject) ja.get(j);
							int id = joooo.getInt("id");
							String picture = joooo.getString("picture");
							String content = joooo.getString("content");
							String gravatar = joooo.getString("gravatar");
							String name = joooo.getString("name");
							int commentNum = joooo.getInt("commentNum");
							String time = joooo.getString("time");
							int userInformationId = joooo
									.getInt("userInformationId");
							int root = joooo.getInt("root");
							String voice = joooo.getString("voice");
							int voiceLength = joooo.getInt("voiceLength");

							discuss = new Discuss();
							discuss.setId(id);
							discuss.setPicture(picture);
							discuss.setContent(content);
							discuss.setGravatar(gravatar);
							discuss.setName(name);
							discuss.setCommentNum(commentNum);
							discuss.setTime(time);
							discuss.setUserInformationId(userInformationId);
							discuss.setRoot(root);
							discuss.setVoice(voice);
							discuss.setVoiceLength(voiceLength);
							MainLogic.getIns().getDiscuss().add(discuss);

						}
						list.setAdapter(adapter);
					} else {
						// With succ false, the server's message is shown instead; duration 0 is
						// Toast.LENGTH_SHORT.
						Toast.makeText(ctx, message, 0).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				((BaseActivity) ctx).disProgress();
			} else if (msg.what == 17) {
				// Rolls back a page the footer advanced but never received. For example, with
				// loadedPage 2 and currentPage 3 after a pull-up, a 17 reply resets currentPage to
				// 2, so the next pull asks for page 3 again.
				if (currentPage > loadedPage) {
					currentPage = loadedPage;
				}
				((BaseActivity) ctx).disProgress();
				((BaseActivity) ctx).showDialog("请求超时！");
			}
		}
	};

	/**
	 * Asks the adapter to redraw its rows from its current data without sending a request.
	 */
	public void updateView() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Only forwards to the adapter's stop(); the paging state and list are left as they are.
	 */
	public void doBack() {
		if (adapter != null) {
			adapter.stop();
		}
	}
}
