/*
 * Loads a contact directory from the server and shows it as an expandable list grouped by school;
 * tapping a contact that has a number opens the dialer. request runs the POST on a background
 * thread, stores the body in strResult and signals the main-thread handler. The handler parses the
 * JSON into the parallel arrays group and buddy and only then builds the adapter. Child clicks
 * index buddy directly, so they rely on the list having been built from those same arrays.
 */
package com.example.wk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.wk.adapter.PhoneListAdapter;
import com.example.wk.bean.Phone;
import com.example.wk.bean.PhoneTitle;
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

public class PhoneListActivity extends BaseActivity {
	private RelativeLayout rback;
	private ExpandableListView expandablelistview;
	/**
	 * Written on the worker thread just before the message is sent, and read only when the handler
	 * receives it.
	 */
	private String strResult;
	private RelativeLayout top;
	/**
	 * group[i] heads buddy[i]; both are indexed by the school's position in the schools array,
	 * which matches the adapter's group and child positions.
	 */
	private PhoneTitle[] group;
	private Phone[][] buddy;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.phone_list);
		rback = (RelativeLayout) findViewById(R.id.rback);
		top = (RelativeLayout) findViewById(R.id.top);
		// The stored "root" value picks the header images: 0 uses one drawable set, any other
		// value the other.
		if (ConfigApp.getConfig().getInt("root", 0) == 0) {
			top.setBackgroundResource(R.drawable.yz_bg1);
			rback.setBackgroundResource(R.drawable.yz_bta7);
			rback.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The pressed image is swapped in on down and restored on up. Returning false
					// leaves the event to the view, so the click listener still fires.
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
		} else {
			top.setBackgroundResource(R.drawable.ls_bg1);
			rback.setBackgroundResource(R.drawable.ls_bt4);
			rback.setOnTouchListener(new View.OnTouchListener() {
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
		}

		rback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		expandablelistview = (ExpandableListView) findViewById(R.id.buddy_expandablelistview);

		request();

		expandablelistview
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					@Override
					public void onGroupExpand(int groupPosition) {
					}
				});
		expandablelistview
				.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
					@Override
					public void onGroupCollapse(int groupPosition) {
					}
				});

		expandablelistview
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// An empty number shows a toast instead of dialing. Returning false leaves
						// the click unconsumed.
						if (!buddy[groupPosition][childPosition].getPhone()
								.equals("")) {
							dial(buddy[groupPosition][childPosition].getPhone());
						} else {
							Toast.makeText(PhoneListActivity.this, "无此联系人号码",
									Toast.LENGTH_SHORT).show();
						}
						return false;

					}
				});

	}

	public void request() {
		// Without a network, only the dialog is shown and no thread starts.
		if (DeviceUtil.isNetworkConnected(PhoneListActivity.this)) {
			// Closes any progress dialog already showing before opening a new one.
			disProgress();
			showProgress();
			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root_Url);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					// The only form field sent is action_flag=contacts, encoded as UTF-8.
					param.add(new BasicNameValuePair("action_flag", "contacts"));

					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param,
								"UTF-8"));
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						// A non-200 status and any exception both send what=17, which the handler
						// reports with the timeout dialog.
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
						// Runs on every path, so the client's connections are released even after
						// an exception.
						httpClient.getConnectionManager().shutdown();
					}
				}
			}.start();

		} else {
			showDialog("无法连接到网络，请检查您的网络环境！");

		}
	}

	/**
	 * Created on the main thread when the activity is built, so handleMessage runs where the
	 * adapter may be set.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4644) {
				try {
					// Expected shape: succ, message, and data holding a schools array of {id,
					// schoolName, number} plus a map object keyed by school id. For example, a
					// school with id 5 reads its contacts from map key "5".
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);

					// When succ is false, the server's message is shown and the current list is
					// left as it is.
					if (succ) {
						String data = jo.getString("data");
						JSONObject joo = new JSONObject(data);

						String schools = joo.getString("schools");
						JSONArray ja = new JSONArray(schools);
						String map = joo.getString("map");
						JSONObject joooo = new JSONObject(map);

						group = new PhoneTitle[ja.length()];
						buddy = new Phone[ja.length()][];

						for (int i = 0; i < ja.length(); i++) {
							JSONObject jooo = (JSONObject) ja.get(i);

							int id = jooo.getInt("id");// 学校id
							String schoolName = jooo.getString("schoolName");
							int number = jooo.getInt("number");

							PhoneTitle pt = new PhoneTitle();
							pt.setId(id);
							pt.setSchoolName(schoolName);
							pt.setNumber(number);
							group[i] = pt;

							// If the map lacks a key for an id, the JSONException ends the parse,
							// the catch only logs, and no new adapter is set.
							JSONArray jar = new JSONArray(joooo.getString(String.valueOf(id)));// id是学校id
							buddy[i] = new Phone[jar.length()];

							for (int j = 0; j < jar.length(); j++) {
								JSONObject jooooo = (JSONObject) jar.get(j);
								String name = jooooo.getString("name");
								String phone = jooooo.getString("phone");

								Phone phones = new Phone();
								phones.setName(name);
								phones.setPhone(phone);
								buddy[i][j] = phones;

							}

						}
						ExpandableListAdapter adapter = new PhoneListAdapter(
								PhoneListActivity.this, group, buddy);
						expandablelistview.setAdapter(adapter);

					} else {
						Toast.makeText(PhoneListActivity.this, message,
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after success, after an unsuccessful reply and after a parse error alike.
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
	 * Opens the phone's dialer with the number filled in.
	 */
	private void dial(String number) {
		startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number)));
	}

	@Override
	public void getSelBitmap(Bitmap bitmap) {

	}
}
