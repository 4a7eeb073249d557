/*
 * Shows a two-level chooser, grades on the left and the classes of the selected grade on the
 * right, then opens a screen picked by the "type" intent extra for the tapped class. onCreate
 * reads the type, sets up the header and calls request(), which posts to the server on a worker
 * thread, stores the reply body in strResult and messages the handler. The handler, on the main
 * thread, parses grades and classes into the MainLogic singleton and attaches both adapters. Grade
 * taps re-filter the class list from that shared state, and class taps store the position in
 * MainLogic before starting the next activity. Leaving through the rmain view or the back key
 * clears the shared grade and class state.
 */
package com.example.wk.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.R;
import com.example.wk.adapter.ClassHeadChooseAdapter;
import com.example.wk.adapter.GradeHeadChooseAdapter;
import com.example.wk.bean.ClassInfo;
import com.example.wk.bean.GradeInfo;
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

public class ClassHeadChooseActivity extends BaseActivity {
	/**
	 * Written by the worker thread in request() and read by the handler only after the 0x1224
	 * message that follows the write.
	 */
	private String strResult;
	/**
	 * Comes from the "type" extra; it is shown as the title and selects the branch in every
	 * listener and in the handler. If the extra is absent, the first equals call below throws
	 * NullPointerException.
	 */
	private String type;
	private ListView gradeListview,classListview;
	/**
	 * Classes of the currently selected grade; class-list positions index into this list, so it
	 * must match what the class adapter shows.
	 */
	private List<ClassInfo> classinfos;
	private GradeHeadChooseAdapter gradeHeadChooseAdapter;
	private ClassHeadChooseAdapter classHeadChooseAdapter;
	private RelativeLayout rmain;
	private TextView wk; 
	private RelativeLayout title;
	private ImageView line;
	private ImageView arrow;
	private TextView news;
	private TextView hots;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classheadchoose);
		gradeListview =(ListView)findViewById(R.id.gragelistview);
		classListview =(ListView)findViewById(R.id.classlistview);
		gradeHeadChooseAdapter =new GradeHeadChooseAdapter(this);                       
		classHeadChooseAdapter =new ClassHeadChooseAdapter(this);
		rmain =(RelativeLayout)findViewById(R.id.rmain);
		wk=(TextView) findViewById(R.id.wk);

		title=(RelativeLayout) findViewById(R.id.title);
		line=(ImageView) findViewById(R.id.line);
		arrow=(ImageView) findViewById(R.id.arrow);
		hots=(TextView) findViewById(R.id.hots);
		news=(TextView) findViewById(R.id.news);
		type=getIntent().getStringExtra("type");
		wk.setText(type);
		// The header with the hot-post and new-post buttons, its line and its arrow are shown only
		// for the class-forum type.
		if(type.equals("班级论坛")){
			title.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			arrow.setVisibility(View.VISIBLE);
		}
		else{
			title.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			arrow.setVisibility(View.GONE);
		}
		// Safe to call before the listeners are set, because the response arrives later as a
		// handler message on the main thread.
		request();
		hots.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.putExtra("name","热帖");
				intent.setClass(ClassHeadChooseActivity.this,DiscussMainActivity.class);
				startActivity(intent);
			}
		});
		news.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.putExtra("name","新帖");
				intent.setClass(ClassHeadChooseActivity.this,DiscussMainActivity.class);
				startActivity(intent);		
			}
		});
		// Swaps the background of the child with id main on press and release; returning false
		// lets the click listener below still receive the tap.
		rmain.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					arg0.findViewById(R.id.main).setBackgroundResource(R.drawable.yz_bta6_2);
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					arg0.findViewById(R.id.main).setBackgroundResource(R.drawable.yz_bta6);
				}
				return false;
			}
		});
		// Besides finishing, clears the grade array, the selected class and the shared class list
		// so the next opening of this chooser starts empty.
		rmain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				MainLogic.getIns().setGradeInfo(null);
				MainLogic.getIns().setClassInfo(null);
				MainLogic.getIns().getClassInfos().clear();

			}
		});
		gradeListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// For the two attendance types, grade row 0 is the "全园" entry the handler
				// prepends, so tapping it opens AttendanceHeadActivity for the whole school
				// instead of filtering classes; the two inner branches do the same thing.
				if(type.equals("到离校")||type.equals("考勤统计")){
					if(arg2 ==0){
						if(type.equals("到离校")){
							Intent intent =new Intent();
							intent.putExtra("name", "全园");
							intent.setClass(ClassHeadChooseActivity.this,AttendanceHeadActivity.class);
							startActivity(intent);
						}
						else if(type.equals("考勤统计")){
							Intent intent =new Intent();
							intent.putExtra("name", "全园");
							intent.setClass(ClassHeadChooseActivity.this,AttendanceHeadActivity.class);
							startActivity(intent);
						}
					}
					else{
						// Type 0 marks the tapped grade and type 1 marks every other grade, then
						// the grade adapter is notified to redraw.
						MainLogic.getIns().getGradeInfo()[arg2].setType(0);
						for(int j=0;j<MainLogic.getIns().getGradeInfo().length;j++){
							if(j!=arg2){
								MainLogic.getIns().getGradeInfo()[j].setType(1);
							}
						}
						gradeHeadChooseAdapter.notifyDataSetChanged();	
						// Rebuilds the class list by filtering the full shared list by grade id;
						// for example, with grades of ids 3 and 5, tapping the grade with id 5
						// keeps only the classes whose gradeId is 5.
						classinfos =new ArrayList<ClassInfo>();
						for(int i = 0;i<MainLogic.getIns().getClassInfos().size();i++){
							if(MainLogic.getIns().getClassInfos().get(i).getGradeId() == MainLogic.getIns().getGradeInfo()[arg2].getId()){
								classinfos.add(MainLogic.getIns().getClassInfos().get(i));
							}
						}
						classHeadChooseAdapter.setClassinfo(classinfos);
						classHeadChooseAdapter.notifyDataSetChanged();
					}
				}else if(type.equals("课程表")||type.equals("我的学生")||type.equals("班级论坛")||type.equals("作业和通知")||type.equals("成绩管理")){
					MainLogic.getIns().getGradeInfo()[arg2].setType(0);
					for(int j=0;j<MainLogic.getIns().getGradeInfo().length;j++){
						if(j!=arg2){
							MainLogic.getIns().getGradeInfo()[j].setType(1);
						}
					}
					gradeHeadChooseAdapter.notifyDataSetChanged();	
					classinfos =new ArrayList<ClassInfo>();
					for(int i = 0;i<MainLogic.getIns().getClassInfos().size();i++){
						if(MainLogic.getIns().getClassInfos().get(i).getGradeId() == MainLogic.getIns().getGradeInfo()[arg2].getId()){
							classinfos.add(MainLogic.getIns().getClassInfos().get(i));
						}
					}
					classHeadChooseAdapter.setClassinfo(classinfos);
					classHeadChooseAdapter.notifyDataSetChanged();	
				}

			}
		});
		classListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position is stored in MainLogic and read straight back to index classinfos,
				// so classinfos must hold the list currently displayed.
				MainLogic.getIns().setPosition(arg2);
				if(type.equals("到离校")){
					Intent intent =new Intent();
					intent.putExtra("id",classinfos.get(MainLogic.getIns().getPosition()).getId());
					intent.putExtra("name", classinfos.get(MainLogic.getIns().getPosition()).getClassName());
					intent.setClass(ClassHeadChooseActivity.this,AttendanceHeadActivity.class);
					startActivity(intent);
				}
				else if(type.equals("作业和通知")){
					Intent intent =new Intent();
					intent.putExtra("id",classinfos.get(MainLogic.getIns().getPosition()).getId());
					intent.putExtra("name", classinfos.get(MainLogic.getIns().getPosition()).getClassName());
					intent.setClass(ClassHeadChooseActivity.this,ClassNoticeMainActivity.class);
					startActivity(intent);
				}
				else if(type.equals("课程表")){
					Intent intent =new Intent();
					intent.putExtra("id",classinfos.get(MainLogic.getIns().getPosition()).getId());
					intent.putExtra("name", classinfos.get(MainLogic.getIns().getPosition()).getClassName());
					intent.setClass(ClassHeadChooseActivity.this,CourseListActivity.class);
					startActivity(intent);
				}
				else if(type.equals("我的学生")){
					Intent intent =new Intent();
					intent.putExtra("id",classinfos.get(MainLogic.getIns().getPosition()).getId());
					intent.putExtra("name", classinfos.get(MainLogic.getIns().getPosition()).getClassName());
					intent.setClass(ClassHeadChooseActivity.this,StudentMainActivity.class);
					startActivity(intent);
				}else if(type.equals("班级论坛")){
					Intent intent =new Intent();
					intent.putExtra("id",classinfos.get(MainLogic.getIns().getPosition()).getId());
					intent.putExtra("name", classinfos.get(MainLogic.getIns().getPosition()).getClassName());
					intent.setClass(ClassHeadChooseActivity.this,DiscussMainActivity.class);
					startActivity(intent);
				}
				else if(type.equals("考勤统计")){
					Intent intent =new Intent();
					intent.putExtra("id",classinfos.get(MainLogic.getIns().getPosition()).getId());
					intent.putExtra("name", classinfos.get(MainLogic.getIns().getPosition()).getClassName());
					intent.setClass(ClassHeadChooseActivity.this,AttendanceHeadActivity.class);
					startActivity(intent);
				}
				else if(type.equals("成绩管理")){
					Intent intent =new Intent();
					intent.putExtra("id",classinfos.get(MainLogic.getIns().getPosition()).getId());
					intent.putExtra("name", classinfos.get(MainLogic.getIns().getPosition()).getClassName());
					intent.setClass(ClassHeadChooseActivity.this,ScoreChooceExamActivity.class);
					startActivity(intent);
				}

			}
		});
	}
	/**
	 * Created on the thread that builds the activity, so messages are handled on the main thread;
	 * 0x1224 means a 200 reply is in strResult, and 17 means the request failed.
	 */
	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x1224:// 成功
				try {
					JSONObject jo = new JSONObject(strResult);
					// The reply must contain succ and message; when succ is false, only the server
					// message is toasted and the lists are left unchanged.
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (!succ) {
						Toast.makeText(ClassHeadChooseActivity.this ,message, Toast.LENGTH_SHORT).show();
					}
					else{
						String data = jo.getString("data");
						JSONObject joo = new JSONObject(data);
						String gradeList = joo.getString("gradeList");
						JSONArray ja = new JSONArray(gradeList);
						// Resets shared state before refilling so a repeated response does not
						// append duplicate classes.
						MainLogic.getIns().setGradeInfo(null);
						MainLogic.getIns().getClassInfos().clear();
						if(type.equals("到离校")||type.equals("考勤统计")){
							// The array is one longer than the server list: slot 0 holds the
							// synthetic "全园" entry with id 0, and server grade i goes to slot i+1.
							// For example, three server grades give length 4. The first real grade
							// gets type 0 so it starts selected.
							MainLogic.getIns().setGradeInfo(new GradeInfo[ja.length()+1]);
							GradeInfo gradeInfo =new GradeInfo();
							gradeInfo.setId(0);
							gradeInfo.setName("全园");
							gradeInfo.setType(1);
							MainLogic.getIns().getGradeInfo()[0] =gradeInfo;
							for (int i = 0; i < ja.length(); i++) { 
								JSONObject jooo = (JSONObject) ja.get(i);	
								int id = jooo.getInt("id");
								String gradeName = jooo.getString("gradeName");
								GradeInfo gradeInfo1 =new GradeInfo();
								gradeInfo1.setId(id);
								gradeInfo1.setName(gradeName);
								if(i ==0){
									gradeInfo1.setType(0);

								}
								else{
									gradeInfo1.setType(1);
								}
								MainLogic.getIns().getGradeInfo()[i+1] =gradeInfo1;
							}
							gradeListview.setAdapter(gradeHeadChooseAdapter);

							// classList is an object keyed by grade id as a string; the loop
							// starts at 1 because the synthetic id 0 has no key. A grade id
							// missing from classList throws JSONException, which skips the rest of
							// this parsing.
							String  classList = joo.getString("classList");
							JSONObject jooo = new JSONObject(classList);
							for (int i = 1;i<MainLogic.getIns().getGradeInfo().length;i++) {
								String classinfos = jooo.getString(MainLogic.getIns().getGradeInfo()[i].getId()+"");
								JSONArray jar = new JSONArray(classinfos);
								for(int j=0;j<jar.length();j++){
									JSONObject joooo = (JSONObject) jar.get(j);	
									int id = joooo.getInt("id");
									String className = joooo.getString("className");
									ClassInfo classInfo =new ClassInfo();
									classInfo.setGradeId(MainLogic.getIns().getGradeInfo()[i].getId());
									classInfo.setId(id);
									classInfo.setClassName(className);
									MainLogic.getIns().getClassInfos().add(classInfo);
								}

							}
							// The first class list shown is that of slot 1, the preselected first
							// real grade.
							classinfos =new ArrayList<ClassInfo>();
							for(int i = 0;i<MainLogic.getIns().getClassInfos().size();i++){
								if(MainLogic.getIns().getClassInfos().get(i).getGradeId() == MainLogic.getIns().getGradeInfo()[1].getId()){
									classinfos.add(MainLogic.getIns().getClassInfos().get(i));
								}
							}


							classHeadChooseAdapter.setClassinfo(classinfos);
							classListview.setAdapter(classHeadChooseAdapter);
						}
						else if(type.equals("课程表")||type.equals("我的学生")||type.equals("班级论坛")||type.equals("作业和通知")||type.equals("成绩管理")){ 
							// Here the array matches the server grades one to one, and index 0
							// starts selected.
							MainLogic.getIns().setGradeInfo(new GradeInfo[ja.length()]);
							for (int i = 0; i < ja.length(); i++) { 
								JSONObject jooo = (JSONObject) ja.get(i);	
								int id = jooo.getInt("id");
								String gradeName = jooo.getString("gradeName");
								GradeInfo gradeInfo =new GradeInfo();
								gradeInfo.setId(id);
								gradeInfo.setName(gradeName);
								if(i ==0){
									gradeInfo.setType(0);

								}
								else{
									gradeInfo.setType(1);
								}
								MainLogic.getIns().getGradeInfo()[i] =gradeInfo;
							}
							gradeListview.setAdapter(gradeHeadChooseAdapter);

							String  classList = joo.getString("classList");
							JSONObject jooo = new JSONObject(classList);
							for (int i = 0;i<MainLogic.getIns().getGradeInfo().length;i++) {  
								String classinfos = jooo.getString(MainLogic.getIns().getGradeInfo()[i].getId()+"");
								JSONArray jar = new JSONArray(classinfos);
								for(int j=0;j<jar.length();j++){
									JSONObject joooo = (JSONObject) jar.get(j);	
									int id = joooo.getInt("id");
									String className = joooo.getString("className");
									ClassInfo classInfo =new ClassInfo();
									classInfo.setGradeId(MainLogic.getIns().getGradeInfo()[i].getId());
									classInfo.setId(id);
									classInfo.setClassName(className);
									MainLogic.getIns().getClassInfos().add(classInfo);
								}
							}
							// The first class list shown is that of index 0, matching the
							// preselected grade.
							classinfos =new ArrayList<ClassInfo>();
							for(int i = 0;i<MainLogic.getIns().getClassInfos().size();i++){
								if(MainLogic.getIns().getClassInfos().get(i).getGradeId() == MainLogic.getIns().getGradeInfo()[0].getId()){
									classinfos.add(MainLogic.getIns().getClassInfos().get(i));
								}
							}



							classHeadChooseAdapter.setClassinfo(classinfos);
							classListview.setAdapter(classHeadChooseAdapter);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				disProgress();
				break;
			// Sent by request() for a non-200 status or any exception during the call.
			case 17:// 请求失败或超时
				disProgress();
				showDialog("请求超时！");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Runs only when the device reports a network connection; any progress indicator already
	 * showing is hidden before a new one is shown. The worker thread posts the user id, the school
	 * id (each defaulting to 0 in the config) and the action flag as a UTF-8 form to the root URL.
	 */
	public void request() {
		if (DeviceUtil.isNetworkConnected(this)) {
			disProgress();
			showProgress();
			new Thread() {
				public void run() {

					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root_Url);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					param.add(new BasicNameValuePair("userInformationId",ConfigApp.getConfig().getInt("userid", 0)+""));
					param.add(new BasicNameValuePair("schoolId",
							ConfigApp.getConfig()
							.getInt("schoolId", 0) + ""));
					param.add(new BasicNameValuePair("action_flag","findHeadmasterClass"));
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						// 设置请求参数项
						httpRequest.setEntity(new UrlEncodedFormEntity(param,
								"UTF-8"));
						HttpResponse httpResponse = httpClient
						.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						// Only a 200 reply stores the body; strResult is assigned before
						// sendMessage, so the handler sees the new value.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							// 获取相应的字符串
							strResult = EntityUtils.toString(httpResponse
									.getEntity());
							System.out.println("................" + strResult);
							msg.what = 0x1224;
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
						// Runs on success, on a non-200 status and on exceptions, so every
						// connection is released.
						httpClient.getConnectionManager().shutdown();
					}
				};
			}.start();
		} else {
			showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}
	/**
	 * Clears the same shared MainLogic state as the rmain click does.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		MainLogic.getIns().setGradeInfo(null); 
		MainLogic.getIns().setClassInfo(null);
		MainLogic.getIns().getClassInfos().clear();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
	/**
	 * Overrides BaseActivity's bitmap callback with an empty body; this screen does nothing with a
	 * selected bitmap.
	 */
	@Override
	public void getSelBitmap(Bitmap bitmap) {

	}
}
