/*
 * Shows one day's menu (staple food, dishes and fruit), starting on today, and pre and next move
 * the shown date one day back or forward. Each load posts form fields to Constant.Root_Url on a
 * new background thread, and the result goes to the handler field, which runs on the main thread.
 * The shared stime string holds the selected date as yyyy-MM-dd. The caller updates stime before
 * each request starts, and the handler compares it with the date recorded in each reply so that it
 * ignores successful replies for a date the user has already moved away from. The back area's
 * images and pressed state depend on the config value "root".
 */
package com.example.wk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.DeviceUtil;
import com.example.wk.util.Week;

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

/**
 * 今日菜谱
 */
public class DishActivity extends BaseActivity {

	/**
	 * The first three show the three parts of the menu, and day and week show the selected date.
	 */
	private TextView mainname, dishname, fruitname, day;
	private ImageView pre, next;
	/**
	 * Written only on the main thread (onCreate and the pre and next clicks), and read both by the
	 * worker threads and by the handler when it matches replies.
	 */
	private String stime;
	private TextView week;
	private RelativeLayout rback;
	private RelativeLayout top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dish);
		mainname = (TextView) this.findViewById(R.id.mainname);
		dishname = (TextView) this.findViewById(R.id.dishname);
		fruitname = (TextView) this.findViewById(R.id.fruitname);

		pre = (ImageView) findViewById(R.id.pre);
		next = (ImageView) findViewById(R.id.next);

		Calendar cal = Calendar.getInstance();

		day = (TextView) findViewById(R.id.day);
		// Calendar months start at zero, so MONTH 2 is shown as 3月.
		day.setText(cal.get(Calendar.YEAR) + "年"
				+ String.valueOf(cal.get(Calendar.MONTH) + 1) + "月"
				+ cal.get(Calendar.DATE) + "日");

		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
		// Month and day are not zero-padded here. The lenient parse accepts that, and the format
		// pads them, so a month of 3 and a day of 5 end up as "-03-05" in stime.
		String s = cal.get(Calendar.YEAR) + "-"
				+ String.valueOf(cal.get(Calendar.MONTH) + 1) + "-"
				+ cal.get(Calendar.DATE);
		Date date = null;
		try {
			date = fmt.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		stime = fmt.format(date);
		week = (TextView) this.findViewById(R.id.week);
		week.setText(Week.getWeekOfDate(date));
		rback = (RelativeLayout) this.findViewById(R.id.rmain);
		top = (RelativeLayout) this.findViewById(R.id.top);
		// The values 2, 1 and 0 each choose one background set. Any other value, including the
		// default -1 when "root" is unset, keeps the layout's backgrounds and adds no touch
		// listener.
		if (ConfigApp.getConfig().getInt("root", -1) == 2) {

			top.setBackgroundResource(R.drawable.bg1);
			rback.setBackgroundResource(R.drawable.bt4);
			rback.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					// Swaps the back image to its pressed form on ACTION_DOWN and restores it on
					// ACTION_UP. Returning false leaves the touch unconsumed, so the click
					// listener below still fires and closes the screen.
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						arg0.findViewById(R.id.back).setBackgroundResource(
								R.drawable.bt4_1);
					}else if(arg1.getAction() == MotionEvent.ACTION_UP) {
						arg0.findViewById(R.id.back).setBackgroundResource(
								R.drawable.bt4);
					}
					return false;
				}
			});
		} else if (ConfigApp.getConfig().getInt("root", -1) == 1) {

			top.setBackgroundResource(R.drawable.ls_bg1);
			rback.setBackgroundResource(R.drawable.ls_bt4);
			rback.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						arg0.findViewById(R.id.back).setBackgroundResource(
								R.drawable.ls_bt4_1);
					}else if(arg1.getAction() == MotionEvent.ACTION_UP) {
						arg0.findViewById(R.id.back).setBackgroundResource(
								R.drawable.ls_bt4);
					}
					return false;
				}
			});
		} else if (ConfigApp.getConfig().getInt("root", -1) == 0) {

			top.setBackgroundResource(R.drawable.yz_bg1);
			rback.setBackgroundResource(R.drawable.yz_bta7);
			rback.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						arg0.findViewById(R.id.back).setBackgroundResource(
								R.drawable.yz_bta7_2);
					}else if(arg1.getAction() == MotionEvent.ACTION_UP) {
						arg0.findViewById(R.id.back).setBackgroundResource(
								R.drawable.yz_bta7);
					}
					return false;
				}
			});
		}

		rback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DishActivity.this.finish();
			}
		});
		if (DeviceUtil.isNetworkConnected(DishActivity.this)) {
			disProgress();
			showProgress();
			// The request runs off the main thread. The result comes back through handler as 4644,
			// with the body in msg.obj, or as 17 for a non-200 status or any exception.
			new Thread() {
				public void run() {
					// A fresh Message whose data bundle carries the requested date, so the handler
					// can tell which date a reply belongs to.
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root_Url);

					List<NameValuePair> param = new ArrayList<NameValuePair>();
					// User and school ids come from config and fall back to 0 when missing.
					param.add(new BasicNameValuePair("userInformationId",
							String.valueOf(ConfigApp.getConfig().getInt(
									"userid", 0))));
					param.add(new BasicNameValuePair("schoolId", String
							.valueOf(ConfigApp.getConfig().getInt("schoolId",
									0))));
					// stime is read here, on the worker thread. The caller has already set it, and
					// the same value goes into both the request and the message bundle.
					msg.getData().putString("nowDate", stime);
					param.add(new BasicNameValuePair("nowDate", msg.getData().getString("nowDate")));

					param.add(new BasicNameValuePair("action_flag",
							"everydayMemuToJson"));
					// Each request gets its own client, and the finally block shuts it down on
					// every path.
					DefaultHttpClient client = new DefaultHttpClient();
					try {
						// 发出HTTP request
						httpRequest.setEntity(new UrlEncodedFormEntity(param,
								"UTF-8"));
						// 取得HTTP response
						HttpResponse httpResponse = client
								.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						// 若状态码为200 ok
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							// 取出回应字串
							msg.obj = EntityUtils.toString(httpResponse
									.getEntity());

							System.out.println("................" + msg.obj);
							msg.what = 4644;// 请求成功
							// The handler was created on the main thread, so this posts the result
							// to that thread's queue.
							handler.sendMessage(msg);

						} else {

							System.out.println("Error Response: "
									+ httpResponse.getStatusLine().toString());
							msg.what = 17;// 请求失败
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
						msg.what = 17;// 请求超时
						handler.sendMessage(msg);
					} finally {
						client.getConnectionManager().shutdown();
					}
				};
			}.start();
		} else {
			showDialog("无法连接到网络，请检查您的网络环境！");
		}
		// Moves the shown date one day back, updates the labels and stime, then fetches that day's
		// menu.
		pre.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date1 = null;
				try {
					date1 = sdf.parse(stime);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				// The calendar steps back one calendar day, so a day of 23 or 25 hours still
				// lands on the previous date. Formatting drops the time of day.
				Calendar step = Calendar.getInstance();
				step.setTime(date1);
				step.add(Calendar.DATE, -1);
				String str = sdf.format(step.getTime()); // 一天前

				// Parsed again from the formatted string, so the date used for the labels has the
				// time of day dropped.
				Date date2 = null;
				try {
					date2 = sdf.parse(str);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// Must come before the thread starts: the worker reads stime for its request, and
				// the handler drops any later successful reply for the previous date because its
				// recorded date no longer matches.
				stime = str;
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date2);
				day.setText(calendar.get(Calendar.YEAR) + "年"
						+ String.valueOf(calendar.get(Calendar.MONTH) + 1) + "月"
						+ calendar.get(Calendar.DATE) + "日");
				week.setText(Week.getWeekOfDate(date2));
				if (DeviceUtil.isNetworkConnected(DishActivity.this)) {
					disProgress();
					showProgress();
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
							msg.getData().putString("nowDate", stime);
							param.add(new BasicNameValuePair("nowDate", msg.getData().getString("nowDate")));

							param.add(new BasicNameValuePair("action_flag",
									"everydayMemuToJson"));
							DefaultHttpClient client = new DefaultHttpClient();
							try {
								// 发出HTTP request
								httpRequest.setEntity(new UrlEncodedFormEntity(param,
										"UTF-8"));
								// 取得HTTP response
								HttpResponse httpResponse = client
										.execute(httpRequest);
								System.out.println(httpResponse.getStatusLine()
										.getStatusCode());
								// 若状态码为200 ok
								if (httpResponse.getStatusLine().getStatusCode() == 200) {
									// 取出回应字串
									msg.obj = EntityUtils.toString(httpResponse
											.getEntity());

									System.out.println("................" + msg.obj);
									msg.what = 4644;// 请求成功
									handler.sendMessage(msg);

								} else {

									System.out.println("Error Response: "
											+ httpResponse.getStatusLine().toString());
									msg.what = 17;// 请求失败
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								System.out.println(e.getMessage());
								msg.what = 17;// 请求超时
								handler.sendMessage(msg);
							} finally {
								client.getConnectionManager().shutdown();
							}
						};
					}.start();
				} else {
					showDialog("无法连接到网络，请检查您的网络环境！");
				}
			}
		});

		// Moves the shown date one day forward, following the same steps as pre.
		next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date1 = null;
				try {
					date1 = sdf.parse(stime);
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				// Same step as pre, one calendar day forward.
				Calendar step = Calendar.getInstance();
				step.setTime(date1);
				step.add(Calendar.DATE, 1);
				String str = sdf.format(step.getTime()); // 一天后

				Date date2 = null;
				try {
					date2 = sdf.parse(str);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// As in pre, stime changes before the request starts so that the reply can be
				// matched to this date.
				stime = str;
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(date2);

				day.setText(calendar.get(Calendar.YEAR) + "年"
						+ String.valueOf(calendar.get(Calendar.MONTH) + 1) + "月"
						+ calendar.get(Calendar.DATE) + "日");
				week.setText(Week.getWeekOfDate(date2));

				if (DeviceUtil.isNetworkConnected(DishActivity.this)) {
					disProgress();
					showProgress();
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
							msg.getData().putString("nowDate", stime);
							param.add(new BasicNameValuePair("nowDate", msg.getData().getString("nowDate")));

							param.add(new BasicNameValuePair("action_flag",
									"everydayMemuToJson"));
							DefaultHttpClient client = new DefaultHttpClient();
							try {
								// 发出HTTP request
								httpRequest.setEntity(new UrlEncodedFormEntity(param,
										"UTF-8"));
								// 取得HTTP response
								HttpResponse httpResponse = client
										.execute(httpRequest);
								System.out.println(httpResponse.getStatusLine()
										.getStatusCode());
								// 若状态码为200 ok
								if (httpResponse.getStatusLine().getStatusCode() == 200) {
									// 取出回应字串
									msg.obj = EntityUtils.toString(httpResponse
											.getEntity());

									System.out.println("................" + msg.obj);
									msg.what = 4644;// 请求成功
									handler.sendMessage(msg);

								} else {

									System.out.println("Error Response: "
											+ httpResponse.getStatusLine().toString());
									msg.what = 17;// 请求失败
									handler.sendMessage(msg);
								}
							} catch (Exception e) {
								System.out.println(e.getMessage());
								msg.what = 17;// 请求超时
								handler.sendMessage(msg);
							} finally {
								client.getConnectionManager().shutdown();
							}
						};
					}.start();
				} else {
					showDialog("无法连接到网络，请检查您的网络环境！");
				}
			}
		});
	}

	/**
	 * Created when the activity is constructed, so it is bound to the main looper. A successful
	 * reply (4644) for a date other than stime is ignored entirely and leaves the progress
	 * indicator for the current date's reply to dismiss.
	 */
	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 4644 && stime.equals(msg.getData().getString("nowDate"))) {
				try {
					// Expects succ and message at the top level. On success, data holds item,
					// which holds stapleFood, dishes and fruit.
					JSONObject jo = new JSONObject((String) msg.obj);
					Boolean succ = jo.getBoolean("succ");
					// message is read before succ is checked, so a reply without it throws even
					// when succ is true, and the catch below clears the three texts.
					String message = jo.getString("message");
					System.out.println(succ);
					// 失败:提示信息；成功:数据显示
					if(!succ){
						// On failure only the toast is shown, and the three texts keep whatever
						// they showed before.
						Toast.makeText(DishActivity.this, message, Toast.LENGTH_SHORT).show();
					}else{
						// Reading data and item with getString and parsing them again accepts them
						// either as nested objects or as JSON text.
						String data = jo.getString("data");
						JSONObject jo1 = new JSONObject(data);
						String item = jo1.getString("item");
						JSONObject jooo = new JSONObject(item);
						String stapleFood = jooo.getString("stapleFood");
						String dishes = jooo.getString("dishes");
						String fruit = jooo.getString("fruit");
						System.out.println(stapleFood);
						System.out.println(dishes);
						System.out.println(fruit);

						mainname.setText(stapleFood);
						// Commas in the dish list become line breaks, so "a,b" shows on two lines.
						dishname.setText(dishes.replace(",", "\n"));
						fruitname.setText(fruit);
					}

				} catch (JSONException e) {
					// Missing keys or JSON that cannot be parsed blank all three texts. The
					// progress indicator is dismissed after this both on success and on failure.
					e.printStackTrace();
					mainname.setText("");
					dishname.setText("");
					fruitname.setText("");
				}
				disProgress();
			} else if (msg.what == 17) {
				disProgress();
				showDialog("请求超时！");
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * This screen does nothing with a picked bitmap.
	 */
	@Override
	public void getSelBitmap(Bitmap bitmap) {
	}
}
