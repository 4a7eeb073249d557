/*
 * Runs the login screen and its three background requests: a version check on a normal start, a
 * credential login, and a device check that is chained from a successful login. Each worker thread
 * stores the reply body in strResult and sends a message code to the main-thread handler, which
 * parses the JSON. On success the handler saves user and domain values into ConfigApp and the
 * Constant URL fields, then opens HeadMainActivity or MainActivity depending on the stored root.
 * When started with the logout flag, it clears the saved session and skips the version check. It
 * also records a screen-width tier in AppApplication.
 */
package com.example.wk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.example.wk.application.AppApplication;
import com.example.wk.bean.SchoolInfo;
import com.example.wk.logic.MainLogic;
import com.example.wk.service.UpdateService;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private ImageView foget, loginin;
	private ImageView show;
	private EditText uname;
	private EditText upassword;
	private RelativeLayout out;
	/**
	 * Used only by the two update dialogs to start the download of the given url.
	 */
	private UpdateService manager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		uname = (EditText) findViewById(R.id.uname);
		upassword = (EditText) findViewById(R.id.upassword);
		show = (ImageView) findViewById(R.id.show);
		foget = (ImageView) findViewById(R.id.foget);
		manager = new UpdateService(this);
		out = (RelativeLayout) findViewById(R.id.out);
		out.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); // 获取键盘管理者
				// getCurrentFocus can be null when no view holds focus, so the keyboard is hidden
				// only when a focused view supplies a window token.
				View focus = getCurrentFocus();
				if (focus != null) {
					imm.hideSoftInputFromWindow                     (focus.getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘
				}
			}
		});
		loginin = (ImageView) findViewById(R.id.loginin);
		loginin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				reqLogin();
			}
		});
		
		foget.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(LoginActivity.this, ForgetActivity.class);
		startActivity(intent);
			}
		});
		
		/**
		 * 判断是否是注销的登陆页面
		 */
		if(getIntent().getStringExtra("flag")!=null&&getIntent().getStringExtra("flag").equals("loginout")){
			//将配置文件中的用户id置空
			ConfigApp.getConfig().edit().putString("domainid", "0").commit();
			// This runs after domainid has been written as "0", so the push alias is registered
			// again with that reset value rather than the previous user's id.
			JPushInterface.setAliasAndTags(this,  String.valueOf(ConfigApp
					.getConfig().getString("domainid", "")), null);
			// Drops cached class selections so nothing from the previous user carries over;
			// onResume does the same on every return to this screen.
			MainLogic.getIns().setClassInfo(null);
			MainLogic.getIns().setClassInfoes(null);
			
			// Each of the six notice counters is reset to zero with its own commit.
			ConfigApp.getNoticeConfig().edit().putInt("Letter", 0).commit();
			ConfigApp.getNoticeConfig().edit().putInt("TeacherNotice", 0).commit();
			ConfigApp.getNoticeConfig().edit().putInt("StudentNotice", 0).commit();
			ConfigApp.getNoticeConfig().edit().putInt("Leave", 0).commit();
			ConfigApp.getNoticeConfig().edit().putInt("Leaves", 0).commit();
			ConfigApp.getNoticeConfig().edit().putInt("Letters", 0).commit();
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>loginout");
		}else{
			// The version check runs only on a normal start. Its reply can forward straight to a
			// main screen while islogin is true, and that never happens after a logout.
			request();
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>nothing");
		}
	
		show.setVisibility(View.VISIBLE);
		// This local Handler hides the field handler inside onCreate; it only hides the show view
		// after 2000 ms.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				show.setVisibility(View.GONE);
			}
		}, 2000);
		getPixels();
	}

	/**
	 * 登录
	 */
	private void reqLogin(){
		if (DeviceUtil.isNetworkConnected(LoginActivity.this)) {
		    disProgress();
			showProgress("正在登陆…");
			// The network call runs off the main thread and hands its result over through
			// strResult plus a message. A non-200 status and any thrown exception both send code
			// 17, so the user sees the same failure dialog for either.
			new Thread() {
				public void run() {
					Message msg = new Message();
					HttpPost httpRequest =new HttpPost("http://service.example/servlet/LoginAction");
				    List <NameValuePair> param = new ArrayList <NameValuePair>();
			        // Reads both EditText values from the worker thread at send time; the fields
			        // are sent as a UTF-8 form with action_flag set to login.
			        param.add(new BasicNameValuePair("userName",uname.getText().toString()));
			        param.add(new BasicNameValuePair("password",upassword.getText().toString()));
			        param.add(new BasicNameValuePair("action_flag","login"));
			        DefaultHttpClient client = new DefaultHttpClient();
			        try{
				        httpRequest.setEntity(new UrlEncodedFormEntity(param,HTTP.UTF_8)); 
				        HttpResponse httpResponse=client.execute(httpRequest);
				        System.out.println(httpResponse.getStatusLine().getStatusCode());
				        if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
					    {  
					       strResult=EntityUtils.toString(httpResponse.getEntity());
					       System.out.println("................"+strResult);
					       // Code 4644 tells the handler to parse this body as a login reply.
					       msg.what = 4644;
					       handler.sendMessage(msg); // 通知主线程
					    }else{
					       System.out.println("Error Response: "+httpResponse.getStatusLine().toString());
					       msg.what = 17;
					       handler.sendMessage(msg); // 通知主线程
					    }
			        }catch(Exception e){
			        	System.out.println(e.getMessage());
			        	msg.what = 17;
					    handler.sendMessage(msg); // 通知主线程
			        }finally{
			        	// Runs on every path, including after an exception, so each request's
			        	// connection manager is shut down.
			        	client.getConnectionManager().shutdown();
			        }
				}
			}.start();
		}else{
			showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}
	/**
	 * A single field shared by all three request threads. The handler parses whatever body was
	 * written last when it processes a message.
	 */
	private String strResult;
	/**
	 * Created while the activity is constructed, so it is bound to the main looper and may touch
	 * views. It dispatches on msg.what: 4644 for the login reply, 4645 for the device check, 4646
	 * for the version check, and 17 for any failure.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4644) {
				try{
					 // Expects succ and message at the top level, and on success a data string
					 // holding item, domain, domainUserId and list. Any missing key throws
					 // JSONException, which ends in the login-failed dialog. message is read
					 // before succ is tested, so it must be present even on success.
					 JSONObject jsonResult=new JSONObject(strResult);
					 Boolean succ=jsonResult.getBoolean("succ");
					 String message=jsonResult.getString("message");
					 System.out.println(succ);
					  if(succ){
						  String data=jsonResult.getString("data");
						  JSONObject JsonOO=new JSONObject(data);
						  String item=JsonOO.getString("item");
						  String domain=JsonOO.getString("domain");
						  String domainUserId=JsonOO.getString("domainUserId");
						  JSONObject jsonItem=new JSONObject(item);
						  int usrInfomationId=jsonItem.getInt("usrInfomationId");
						  int root=jsonItem.getInt("root");
						  String name=jsonItem.getString("name");
						  int isLocate=jsonItem.getInt("isLocate");
						  System.out.println(usrInfomationId);
						  System.out.println(root);
						  System.out.println(name);
						  String list=JsonOO.getString("list");
						  JSONArray jsonList=new JSONArray(list);
						  // The school list is rebuilt from scratch. For example, a list with one
						  // entry {id 3, schoolName A} leaves exactly one SchoolInfo with id 3 and
						  // name A.
						  MainLogic.getIns().getSchoolInfo().clear();
						  for(int i=0;i<jsonList.length();i++){
							 JSONObject jsonSchool=(JSONObject) jsonList.get(i);
							 int id=jsonSchool.getInt("id");
							 String schoolName=jsonSchool.getString("schoolName");
							 SchoolInfo schoolinfo=new SchoolInfo();
							 schoolinfo.setId(id);
							 schoolinfo.setName(schoolName);
							 MainLogic.getIns().getSchoolInfo().add(schoolinfo);
						  }
						  // headTeacher is read and stored only when root is 1; for any other
						  // root, isheadteacher keeps whatever value was stored before.
						  if(root==1){
							  int headteacher=jsonItem.getInt("headTeacher");
							  ConfigApp.getConfig().edit().putInt("isheadteacher", headteacher).commit();
						  }
						  // Persisted to a file, because the 4645 branch reads the default school
						  // back from that file rather than from memory.
						  ConfigApp.pushSchoolsToFile(
									MainLogic.getIns().getSchoolInfo(), getApplicationContext());
						  ConfigApp.getConfig().edit().putString("domain", domain).commit();
						  ConfigApp.getConfig().edit().putString("domainid", domainUserId).commit();
						  // Every service URL is rebuilt from the returned domain. For example,
						  // domain D gives Root1 D/NoticeJsonAction and Root_Url
						  // D/servlet/starShineJsonAction, which the device check below posts to.
						  Constant.Root = ConfigApp.getConfig().getString("domain", "");;// 根目录
						  Constant.Root1 = Constant.Root+"/NoticeJsonAction";
						  Constant.Root2 = Constant.Root+"/servlet/course/getCourse";
						  Constant.Root_Url = Constant.Root + "/servlet/starShineJsonAction";
							Constant.Root_Pic_Url = Constant.Root + "/servlet/starShinePicJsonAction";
							Constant.Url = Constant.Root + "/images/nomal/";
							Constant.Url_Min = Constant.Root + "/images/min/";
							Constant.PARENTS_LETTER_LIST  = Constant.Root + "/servlet/starShineJsonAction";//家长信列表数据
							Constant.PARENTS_PHOTO_LIST  = Constant.Root + "/servlet/photoJsonAction";
					      // islogin is set to true here, before the device check answers, so it
					      // stays true even if that check reports failure.
					      ConfigApp.getConfig().edit().putInt("userid", usrInfomationId).commit();
					      ConfigApp.getConfig().edit().putInt("root", root).commit();
						  ConfigApp.getConfig().edit().putString("name", name).commit();
						  ConfigApp.getConfig().edit().putBoolean("islogin", true).commit();
						  ConfigApp.getConfig().edit().putInt("islocate", isLocate).commit();
						  TelephonyManager telephonyManager = (TelephonyManager) LoginActivity.this
									.getSystemService(Context.TELEPHONY_SERVICE);
							// The device id is sent as the machine field of the follow-up request.
							final String machine = telephonyManager.getDeviceId(); // 取出机器码
						  if (DeviceUtil.isNetworkConnected(LoginActivity.this)) {
							    disProgress();
								showProgress();
								// The device check posts the just-saved userid, machine, type 0
								// and action_flag machineCheck to Constant.Root_Url; a 200 reply
								// sends code 4645.
								new Thread() {
									public void run() {
										Message msg = new Message();
										HttpPost httpRequest =new HttpPost(Constant.Root_Url);
									    List <NameValuePair> param = new ArrayList <NameValuePair>();
								        param.add(new BasicNameValuePair("userInformationId",String.valueOf(ConfigApp.getConfig().getInt("userid", 0))));
								        param.add(new BasicNameValuePair("machine",machine));
								        param.add(new BasicNameValuePair("type", "0"));
								        param.add(new BasicNameValuePair("action_flag","machineCheck"));
								        DefaultHttpClient client = new DefaultHttpClient();
								        try{
									        httpRequest.setEntity(new UrlEncodedFormEntity(param,HTTP.UTF_8)); 
									        HttpResponse httpResponse=client.execute(httpRequest);
									        System.out.println(httpResponse.getStatusLine().getStatusCode());
									        if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
										    {  
										       strResult=EntityUtils.toString(httpResponse.getEntity());
										        System.out.println("................"+strResult);
										       msg.what = 4645;
										       handler.sendMessage(msg); // 通知主线程
										    }else{
										       System.out.println("Error Response: "+httpResponse.getStatusLine().toString());
										       msg.what = 17;
										       handler.sendMessage(msg); // 通知主线程
										    }
								        }catch(Exception e){
								        	System.out.println(e.getMessage());
								        	msg.what = 17;
										    handler.sendMessage(msg); // 通知主线程
								        }finally{
								        	client.getConnectionManager().shutdown();
								        }
									}
								}.start();
						  }else{
							  showDialog("无法连接到网络，请检查您的网络环境！");
						  }
					  }else{
						  // When succ is false, the server's message is shown as a toast and
						  // nothing is saved.
						  Toast.makeText(getBaseContext(), message,Toast.LENGTH_SHORT).show();
					  }
				}catch(JSONException e1){
					e1.printStackTrace();
					showDialog("登录失败，请重试！");
				}
				disProgress();
			} else  if(msg.what == 17){
				disProgress();
				// Shown for every failure path of all three requests, whether a bad status or an
				// exception.
				showDialog("请求超时！");
			} else if(msg.what == 4645){
				try{
					 JSONObject jsonResult=new JSONObject(strResult);
					 Boolean succ=jsonResult.getBoolean("succ");
					 String message=jsonResult.getString("message");
					 System.out.println(succ);
					 // Root 0 goes to HeadMainActivity. Any other root needs at least one saved
					 // school, otherwise only a dialog is shown and the screen stays open.
					 if(succ){
							//根据老师还是家长来判断跳转到哪个界面
							if(ConfigApp.getConfig().getInt("root", -1)==0){
								Intent intent = new Intent();
								LoginActivity.this.finish();
								intent.setClass(LoginActivity.this, HeadMainActivity.class);
								LoginActivity.this.startActivity(intent);
							}else if(ConfigApp.pullSchoolListFromFile(LoginActivity.this).isEmpty()){
								showDialog("没有可用的幼儿园信息！");
							}else{
								//获取配置表中默认的schoolId
								//默认进入的幼儿园Id为幼儿园信息列表中第一个
								int defaultSchoolId = ConfigApp.pullSchoolListFromFile(
										LoginActivity.this).get(0).getId();
								// The first school in the saved file becomes the default schoolId
								// and schoolName that MainActivity starts with.
								ConfigApp.getConfig().edit().putInt("schoolId", defaultSchoolId)
										.commit();
								String defaultSchoolName = ConfigApp.pullSchoolListFromFile(
										LoginActivity.this).get(0).getName();
								ConfigApp.getConfig().edit().putString("schoolName", defaultSchoolName)
										.commit();
								Intent intent = new Intent();
								LoginActivity.this.finish();
								intent.setClass(LoginActivity.this, MainActivity.class);
								LoginActivity.this.startActivity(intent);
							}
						} else{
							Toast.makeText(getBaseContext(), message,Toast.LENGTH_SHORT).show();
					  }
				}catch(JSONException e1){
					// A malformed device-check reply is only logged; the user gets no dialog.
					e1.printStackTrace();
				}
				disProgress();
			}else if (msg.what==4646){//检查版本号
            	try {
					JSONObject jsonResult = new JSONObject(strResult);
					int code = jsonResult.getInt("code");
					if(code==0){
					String dataStr = jsonResult.getString("data");
					JSONObject jsonData = new JSONObject(dataStr);
					int isMust = jsonData.getInt("isMust");
					System.out.println("isMust................>"+isMust);
					if(ConfigApp.getConfig().getInt("progress",-1)==-1){
					if(isMust==0){
						showNoticeDialogMust(jsonData.getString("url"));
					}else if(isMust==1){
						System.out.println("isMust................>"+isMust);
						showNoticeDialog(jsonData.getString("url"));
					}else{
						int androidUser = jsonData.getInt("androidUser");
						if(androidUser==0){
							ConfigApp.getConfig().edit().putBoolean("islogin", false)
							.commit();
						}
						if(ConfigApp.getConfig().getBoolean("islogin", false)){
							if(ConfigApp.getConfig().getInt("root", -1)==0){//根据老师还是家长来判断跳转到哪个界面
								Intent intent = new Intent();
								LoginActivity.this.finish();
								intent.setClass(LoginActivity.this, HeadMainActivity.class);
								LoginActivity.this.startActivity(intent);
							}else{
								Intent intent = new Intent();
								LoginActivity.this.finish();
								intent.setClass(LoginActivity.this, MainActivity.class);
								LoginActivity.this.startActivity(intent);
							}
					}
					}
					}
				  }
				} catch (Exception e) {
				}
           	 // Reached after every 4646 message, including when parsing failed.
           	 disProgress();
        }
		}
	};

	/**
	 * Empty override; this screen does nothing with a bitmap passed to it.
	 */
	@Override
	public void getSelBitmap(Bitmap bitmap) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key asks for confirmation instead of closing. Both buttons share one listener,
		// and -2 is DialogInterface.BUTTON_NEGATIVE, so only the positive button finishes.
		// Returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogInterface.OnClickListener lsn = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which != -2) {
						LoginActivity.this.finish();
					}
				}
			};
			new AlertDialog.Builder(this).setMessage("确定要退出吗")
					.setPositiveButton("\t确定\t", lsn).setNegativeButton("\t取消 \t", lsn)
					.create().show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a request to the collector; it does not force a collection.
		System.gc();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MainLogic.getIns().setClassInfo(null);
		MainLogic.getIns().setClassInfoes(null);
	}
	/**
	 * Sends the stored domainid as androidUserId, or an empty value when it is "0". For example,
	 * right after a logout the request carries androidUserId empty. It also sends a fixed versions
	 * value; a 200 reply sends code 4646.
	 */
	public void request(){
    	if (DeviceUtil.isNetworkConnected(LoginActivity.this)) {
    		disProgress();
    		showProgress();
			new Thread() {
				public void run() {
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost("http://service.example/servlet/LoginAction");
			        List <NameValuePair> param = new ArrayList <NameValuePair>();
			        if(ConfigApp.getConfig().getString("domainid", "")!=null&&!ConfigApp.getConfig().getString("domainid", "").equals("0")){
			        	 param.add(new BasicNameValuePair("androidUserId",String.valueOf(ConfigApp.getConfig().getString("domainid", ""))));
			        }else{
					 param.add(new BasicNameValuePair("androidUserId",""));
			        }
			        param.add(new BasicNameValuePair("type","Android"));
					param.add(new BasicNameValuePair("versions","1.22"));
			        param.add(new BasicNameValuePair("action_flag","updateVersions"));
			        DefaultHttpClient client = new DefaultHttpClient();
			        try{
				        httpRequest.setEntity(new UrlEncodedFormEntity(param,HTTP.UTF_8)); 
				        HttpResponse httpResponse=client.execute(httpRequest);
				        System.out.println(httpResponse.getStatusLine().getStatusCode());
				        if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK)
					    {  
					       strResult=EntityUtils.toString(httpResponse.getEntity());
					       System.out.println("................"+strResult);
					       msg.what = 4646;
					       handler.sendMessage(msg); // 通知主线程
					    }else{
					       System.out.println("Error Response: "+httpResponse.getStatusLine().toString());
					       msg.what = 17;
					       handler.sendMessage(msg); // 通知主线程
					    }
			        }catch(Exception e){
			        	System.out.println(e.getMessage());
			        	msg.what = 17;
					    handler.sendMessage(msg); // 通知主线程
			        }finally{
			        	client.getConnectionManager().shutdown();
			        }
				}
			}.start();
    	}else{
    		showDialog("无法连接到网络，请检查您的网络环境！");
    	}
	}
	/**
	 * Optional update prompt: the positive button starts the download through UpdateService, while
	 * the later button only closes the dialog.
	 */
	private void showNoticeDialog(final String uri) {
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		// 更新
		builder.setPositiveButton(R.string.soft_update_updatebtn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 显示下载对话框
						manager.showDownloadDialog(uri);
					}
				});
		// 稍后更新
		builder.setNegativeButton(R.string.soft_update_later,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}
	/**
	 * Mandatory update prompt: the cancel button finishes this activity, and setCancelable(false)
	 * stops the back key from closing the dialog without a choice.
	 */
	private void showNoticeDialogMust(final String uri) {
		AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		// 更新
		builder.setPositiveButton(R.string.soft_update_updatebtn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						manager.showDownloadDialogMust(uri);
					}
				});
		// 取消更新并退出
		builder.setNegativeButton(R.string.soft_update_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		builder.setCancelable(false);
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}
	
	/**
	 * 获取本机分辨率
	 */
	private void  getPixels(){
		DisplayMetrics dm = new DisplayMetrics();   
		getWindowManager().getDefaultDisplay().getMetrics(dm); 
		// Maps screen width to a tier: at least 1080 px gives 2, at least 720 gives 1, anything
		// smaller gives 0. For example, a width of 800 gives 1.
		if(1080<=dm.widthPixels){
			AppApplication.getIns().setPixels(2);
		}else if(720<=dm.widthPixels){
			AppApplication.getIns().setPixels(1);
		}else{
			AppApplication.getIns().setPixels(0);
		}
	}
}
