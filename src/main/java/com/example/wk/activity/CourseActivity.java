/*
 * Shows one week's timetable as server-rendered HTML in a WebView, with buttons to step a week
 * back or forward. onCreate works out today's date into stime, styles the header by the "root"
 * config value and calls request. request posts the user or class id and stime from a worker
 * thread. The worker hands the reply to handler in a Message tagged with the request's sequence
 * number, and handler drops any reply that is not from the newest request. pre and next shift
 * stime by seven days and call request again, and tapping rmain closes the screen.
 */
package com.example.wk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.DeviceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseActivity extends BaseActivity {
	private TextView classname;
	private RelativeLayout rmain, top;
	/**
	 * Class id from the intent, default 0; sent to the server only when root is 0.
	 */
	private int id;
	private String name = "";
	private WebView wv;
	/**
	 * Day sent as currentDay, kept in yyyy-MM-dd form; set in onCreate, moved by pre and next, and
	 * read by the worker thread in request.
	 */
	private String stime;
	private ImageView pre, next;
	private ImageView line;
	private TextView week;
	/**
	 * Number of the latest request; incremented in request and compared in handler so that older
	 * replies are discarded.
	 */
	private int seq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course);
		pre = (ImageView) findViewById(R.id.pre);
		next = (ImageView) findViewById(R.id.next);
		classname = (TextView) findViewById(R.id.classname);
		line = (ImageView) findViewById(R.id.line);
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setSupportZoom(true);
		id = getIntent().getIntExtra("id", 0);
		name = getIntent().getStringExtra("name");
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		// Builds the date without zero padding, so a month of 3 and a day of 5 come out as
		// year-3-5; parsing with fmt and formatting back yields the padded year-03-05 form that is
		// sent.
		String s = cal.get(Calendar.YEAR) + "-"
				+ (String.valueOf(cal.get(Calendar.MONTH) + 1)) + "-"
				+ cal.get(Calendar.DATE);
		Date date = null;
		try {
			date = fmt.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		stime = fmt.format(date);
		week = (TextView) findViewById(R.id.week);
		rmain = (RelativeLayout) findViewById(R.id.rmain);
		top = (RelativeLayout) findViewById(R.id.top);
		// The root config value picks the images here and, in request, which id is sent; a value
		// other than 0, 1 or 2 leaves the layout's own backgrounds and attaches no touch listener.
		if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			top.setBackgroundResource(R.drawable.bg1);
			rmain.setBackgroundResource(R.drawable.bt);
			classname.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			// Swaps the background of the view with id main to the pressed image on down and back
			// on up; returning false lets the touch go on to the click listener below, which
			// closes the screen.
			rmain.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						view.findViewById(R.id.main).setBackgroundResource(
								R.drawable.bt_1);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						view.findViewById(R.id.main).setBackgroundResource(
								R.drawable.bt);
					}
					return false;
				}
			});
		} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
			top.setBackgroundResource(R.drawable.ls_bg1);
			rmain.setBackgroundResource(R.drawable.ls_bt4);
			classname.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			rmain.setOnTouchListener(new View.OnTouchListener() {
				@SuppressWarnings("deprecation")
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						view.findViewById(R.id.main).setBackgroundResource(
								R.drawable.ls_bt4_1);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						view.findViewById(R.id.main).setBackgroundResource(
								R.drawable.ls_bt4);
					}
					return false;
				}

			});
		} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
			top.setBackgroundResource(R.drawable.yz_bg1);
			rmain.setBackgroundResource(R.drawable.yz_bta7);
			classname.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			// Only root 0 shows the class name passed in the intent.
			classname.setText(name);
			rmain.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						view.findViewById(R.id.main).setBackgroundResource(
								R.drawable.yz_bta7_2);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						view.findViewById(R.id.main).setBackgroundResource(
								R.drawable.yz_bta7);
					}
					return false;
				}
			});
		}
		rmain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		// Loads the current week as soon as the views are set up.
		request();
		pre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the week label and the page first, so the old week is not shown while the
				// new one loads.
				week.setText("");
				wv.loadData("", "text/html; charset=UTF-8", null);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date1 = null;
				try {
					date1 = sdf.parse(stime);
				} catch (ParseException e2) {
					e2.printStackTrace();
				}
				// Calendar steps by calendar days, so the result is one week earlier even across a
				// daylight-saving change.
				Calendar c = Calendar.getInstance();
				c.setTime(date1);
				c.add(Calendar.DATE, -7);
				stime = sdf.format(c.getTime());
				Date date = null;
				try {
					date = sdf.parse(stime);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				request();
			}

		});
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				week.setText("");
				wv.loadData("", "text/html; charset=UTF-8", null);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date1 = null;
				try {
					date1 = sdf.parse(stime);
				} catch (ParseException e2) {
					e2.printStackTrace();
				}
				Calendar c = Calendar.getInstance();
				c.setTime(date1);
				// Adding 7 days rolls the month over as needed, so the 28th of a 30-day month
				// becomes the 5th of the next.
				c.add(Calendar.DATE, 7);
				stime = sdf.format(c.getTime());
				Date date = null;
				try {
					date = sdf.parse(stime);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date);
				request();
			}

		});
	}

	public void request() {
		// Without a network no thread starts and seq is not advanced, so a reply still pending
		// from the previous request is still accepted.
		boolean flag = DeviceUtil.isNetworkConnected(this);
		if (flag) {
			disProgress();
			showProgress();
			// Captured by the thread and returned in msg.arg1; any later call raises seq, so
			// handler can tell this reply is outdated.
			final int reqSeq = ++seq;
			new Thread() {
				public void run() {
					Message msg = new Message();
					msg.arg1 = reqSeq;
					HttpPost httpRequest = new HttpPost(Constant.Root2);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					// Root 2 sends the stored userid, root 1 the id of the class at MainLogic's
					// current position, root 0 the intent id; any other root sends only
					// currentDay.
					if (ConfigApp.getConfig().getInt("root", 0) == 2) {
						param.add(new BasicNameValuePair("userId", String
								.valueOf(ConfigApp.getConfig().getInt("userid",
										0))));
					} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
						param.add(new BasicNameValuePair("classId", String
								.valueOf(MainLogic.getIns().getClassInfo()[MainLogic
										.getIns().getPosition()].getId())));
					} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
						param.add(new BasicNameValuePair("classId", String
								.valueOf(id)));
					}
					param.add(new BasicNameValuePair("currentDay", stime));
					DefaultHttpClient client = new DefaultHttpClient();
					try {
						httpRequest
								.setEntity(new UrlEncodedFormEntity(param,
										"UTF-8"));
						HttpResponse httpResponse = client
								.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						// Only status 200 counts as success; every other status, and any exception
						// thrown above, sends code 17 instead.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							msg.obj = EntityUtils.toString(httpResponse
									.getEntity());
							System.out.println("................" + msg.obj);
							// The body travels in the message itself, so the handler reads this
							// response's body.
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
						// Runs on success, error status and exception alike, shutting down this
						// one-off client's connections.
						client.getConnectionManager().shutdown();
					}
				};
			}.start();
		} else {
			showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}

	/**
	 * Runs on the main thread. Code 4644 carries a body in msg.obj, and 17 means the request
	 * failed.
	 */
	public final Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			// Drops replies tagged with an older sequence number; the newest request's reply is
			// the one that closes the progress indicator.
			if (msg.arg1 != seq) {
				return;
			}
			if (msg.what == 4644) {
				try {
					// Expects a boolean succ and a string message; when succ is true, data is
					// parsed as an object whose list is HTML for the WebView and whose webOrder is
					// text for the week label.
					JSONObject jo = new JSONObject((String) msg.obj);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (succ == false) {
						Toast.makeText(CourseActivity.this, message,
								Toast.LENGTH_SHORT).show();
					} else {
						String data = jo.getString("data");
						JSONObject joo = new JSONObject(data);
						String list1 = joo.getString("list");
						String webOrder = joo.getString("webOrder");
						week.setText(webOrder);
						// wv is null once onDestroy has run, so a reply arriving after the screen
						// closed does not load into the destroyed WebView.
						if (wv != null) {
							wv.loadData(list1, "text/html; charset=UTF-8", null);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try so the indicator also closes when the JSON cannot be
				// parsed.
				disProgress();
			} else if (msg.what == 17) {
				disProgress();
				// The same timeout dialog covers non-200 statuses and exceptions.
				showDialog("请求超时！");
			}
		}
	};

	@Override
	public void getSelBitmap(Bitmap bitmap) {
	}
	
	/**
	 * Destroys the WebView and clears the field, which handler checks before loading content.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (wv != null) {
			wv.destroy();
			wv = null;
		}
		System.gc();
	}
}
