/*
 * Lets the user tick students from class contact lists grouped by class, then opens
 * AddClassNoticeActivity with the ticked ids. onCreate calls initView, which calls request().
 * request() posts the query on a worker thread, stores the body in strResult and signals the
 * handler with 0x1224 or, on any failure, 0x11. The handler fills MainLogic's parallel group and
 * buddy arrays (buddy[i] holds the members of group[i]) and builds the adapter from them. Child
 * clicks and the commit button both read and write those MainLogic arrays, so the selection lives
 * there rather than in this activity.
 */
package com.example.wk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.adapter.ClassSingleChooseAdapter;
import com.example.wk.bean.ClassBean;
import com.example.wk.bean.NameBean;
import com.example.wk.logic.MainLogic;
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

/**
 * 班级选择学生
 */
public class ClassSingleChooseActivity extends BaseActivity {
	
	private RelativeLayout rback;
	
	private TextView commit;
	
	private ExpandableListView expandablelistview;
	
	public static ClassSingleChooseActivity ins;
	
	// 班级成员的适配器
	private ClassSingleChooseAdapter adapter;
	
	/**
	 * Written by the worker thread just before it sends 0x1224, then read by the handler on the
	 * main thread.
	 */
	private String strResult;
	
	/**
	 * Rebuilt from scratch on every commit click.
	 */
	private String studentIds;
	
	/**
	 * Created when the activity is constructed, which happens on the main thread, so messages are
	 * handled there.
	 */
	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 班级成员数据返回
			if (msg.what == 0x1224) {
				try {
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (succ) {
						
						String data = jo.getString("data");
						JSONObject dataObject = new JSONObject(data);
						String classes = dataObject.getString("classes");
						JSONArray arrays = new JSONArray(classes);
						String map = dataObject.getString("map");
						JSONObject object = new JSONObject(map);
						
						// New arrays sized to the class count replace any earlier data, so every
						// previous tick is lost on reload.
						MainLogic.getIns().setGroup(new ClassBean[arrays.length()]);
						MainLogic.getIns().setBuddy(new NameBean[arrays.length()][]);
						
						for (int i = 0; i < arrays.length(); i++) {
							
							JSONObject classObject = (JSONObject) arrays.get(i);
							
							int classId = classObject.getInt("classId");
							String className = classObject.getString("className");
							// totalNumber is only stored. The member array's length comes from the
							// map entry, not from this number.
							int number = classObject.getInt("totalNumber");
							
							ClassBean cb = new ClassBean();
							cb.setId(classId);
							cb.setName(className);
							cb.setNumber(number);
							
							MainLogic.getIns().getGroup()[i] = cb;
							
							// Members are looked up in "map" by the class id as a string. A class
							// with no entry gets an empty member list.
							JSONArray array = new JSONArray(object.optString(classId + "", "[]"));
							
							// Each class gets its own member array, so classes with different
							// member counts form a jagged array.
							MainLogic.getIns().getBuddy()[i] = new NameBean[array.length()];
							
							for (int j = 0; j < array.length(); j++) {
								
								JSONObject buddyObject = (JSONObject) array.get(j);
								int id = buddyObject.getInt("id");
								String name = buddyObject.getString("name");
								String phone = buddyObject.getString("phone");
								
								NameBean nb = new NameBean();
								nb.setId(id);
								nb.setName(name);
								nb.setPhone(phone);
								// Every member starts unticked (type 0). A child click flips it to
								// 1.
								nb.setType(0);
								
								MainLogic.getIns().getBuddy()[i][j] = nb;
							}
						}
						adapter = new ClassSingleChooseAdapter(ClassSingleChooseActivity.this, MainLogic.getIns().getGroup(), MainLogic.getIns().getBuddy());
						expandablelistview.setAdapter(adapter);
					}else {
						Toast.makeText(ClassSingleChooseActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached after success, a server refusal and a parse error alike, so the progress
				// dialog always closes.
				disProgress();
			}else if (msg.what == 0x11) {
				// Code 0x11 covers non-200 statuses and every exception in request(), and all of
				// them are shown as a timeout.
				disProgress();
				showDialog("请求超时！");
			}else if (msg.what == 0x1225) {
				
				try {
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					// Both outcomes simply show the server's message.
					if (succ) {
						Toast.makeText(ClassSingleChooseActivity.this, message, Toast.LENGTH_SHORT).show();
						
					}else {
						Toast.makeText(ClassSingleChooseActivity.this, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				disProgress();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.class_single_choose);
		ins=this;
		
		initView();
	}
	
	private void initView() {
		
		commit = (TextView) findViewById(R.id.commit);
		
		rback = (RelativeLayout) findViewById(R.id.rback);
		// Shows the pressed back image while touched. Returning false lets the click listener
		// below run.
		rback.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4_1);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4);
				}
				return false;
			}

		});
		rback.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		expandablelistview = (ExpandableListView) findViewById(R.id.buddy_expandablelistview);
		
		// The request starts before the listeners below are attached. Its response is handled only
		// after this method returns, so they are in place by then.
		request();
		
		// 展开时的动作
		expandablelistview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {

			}
		});
		// 收起时的动作
		expandablelistview.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {

			}
		});
		// 成员被点击的动作
		expandablelistview.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				
				// Clicks can only happen once the adapter exists, which is after buddy is filled,
				// so these indexes are valid. Returning true marks the click as consumed.
				if (MainLogic.getIns().getBuddy()[groupPosition][childPosition].getType() == 1) {
					MainLogic.getIns().getBuddy()[groupPosition][childPosition].setType(0);
				}else {
					MainLogic.getIns().getBuddy()[groupPosition][childPosition].setType(1);
				}
				adapter.notifyDataSetChanged();
				return true;
			}
		});

		commit.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Gathers ticked ids class by class, in list order. For example, ticks on ids 5
				// and 9 give "[5,9]", and no ticks give "[]".
				ArrayList<Integer> list = new ArrayList<Integer>();
				
				studentIds = "[";
				
				for(int i=0;i<MainLogic.getIns().getGroup().length;i++){
					for(int j=0;j<MainLogic.getIns().getBuddy()[i].length;j++){
						if(MainLogic.getIns().getBuddy()[i][j].getType() ==1){
							list.add(MainLogic.getIns().getBuddy()[i][j].getId());
						}
					}
				}
				
				for (int i = 0; i < list.size(); i++) {
					if (i==0) {
						studentIds = studentIds + list.get(i);
					}else {
						studentIds = studentIds + "," + list.get(i);
					}
				}
				studentIds = studentIds + "]";
				
				System.out.println(studentIds + ".....................");
				
				Intent intent=new Intent();
				intent.putExtra("studentIds", studentIds);
				intent.setClass(ClassSingleChooseActivity.this, AddClassNoticeActivity.class);
				// This activity stays open, and the ticks remain in MainLogic if the user comes
				// back.
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 请求班级学生联系人列表
	 */
	public void request() {
		// 首先判读网络有没有链接
		if (DeviceUtil.isNetworkConnected(this)) {
			// Closes any dialog still showing before opening a new one, so repeated calls do not
			// stack dialogs.
			disProgress();
			showProgress();

			// The HTTP call runs off the main thread. Only the result code and strResult cross
			// back, through the handler.
			new Thread() {
				public void run() {
					// Each run sends exactly one message: 0x1224 after a 200 response, otherwise
					// 0x11.
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root_Url);

					List<NameValuePair> param = new ArrayList<NameValuePair>();
					// Identifies the requester by the user id from config, or 0 when none is
					// stored.
					param.add(new BasicNameValuePair("userInformationId", ConfigApp
							.getConfig().getInt("userid", 0) + ""));
					param.add(new BasicNameValuePair("action_flag", "contactsStudent"));

					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param,
								"UTF-8"));
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							strResult = EntityUtils.toString(httpResponse
									.getEntity());
							System.out.println("................" + strResult);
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
						// Releases the client's connections on every path, including after an
						// exception.
						httpClient.getConnectionManager().shutdown();
					}
				}
			}.start();
		} else {
			// Without a network no thread starts, so no message arrives and the list stays as it
			// was.
			showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only clears ins if no newer instance has replaced it.
		if (ins == this) {
			ins = null;
		}
		System.gc();
	}


	@Override
	public void getSelBitmap(Bitmap bitmap) {
		
	}
}
