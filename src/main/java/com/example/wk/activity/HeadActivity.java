/*
 * Home screen: on creation it shows a splash image for two seconds, posts a version check to the
 * login servlet on a background thread, and wires buttons to SchoolNoticeMainActivity,
 * CompanyIntroduceActivity, YuanquPictureActivity and the communication entry. The communication
 * button and a pending non-empty "title" preference route the same way. Root 0 opens
 * HeadMainActivity, other logged-in roles first copy the first saved school into schoolId and
 * schoolName and then open MainActivity, and logged-out users go to LoginActivity. The version
 * reply can show an optional or forced update dialog through UpdateService and can clear the login
 * flag. onResume refreshes the welcome banner and the push alias, and back asks before exiting.
 */
package com.example.wk.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.example.wk.application.AppApplication;
import com.example.wk.bean.SchoolInfo;
import com.example.wk.service.UpdateService;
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
import org.json.JSONObject;

/**
 * 欢迎界面
 * 
 */
public class HeadActivity extends BaseActivity {

	private ImageView news;// 资讯
	private ImageView info;
	private ImageView communication;
	private String strResult;
	private TextView welcomeType;
	private TextView welcomeName;
	private RelativeLayout welcome;
	private TextView login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.head);
		communication = (ImageView) findViewById(R.id.communication);
		news = (ImageView) findViewById(R.id.news);
		info = (ImageView) findViewById(R.id.info);
		login = (TextView) findViewById(R.id.login);
		welcomeType = (TextView) findViewById(R.id.welcome_type);
		welcomeName = (TextView) findViewById(R.id.welcome_name);
		welcome = (RelativeLayout) findViewById(R.id.welcome);
		show = (ImageView) findViewById(R.id.show);
		// Created before request runs, so the handler's update dialogs have it ready for their
		// download calls.
		manager = new UpdateService(HeadActivity.this);
		request();
		show.setVisibility(View.VISIBLE);
		// A local handler, separate from the field below; it hides the splash image two seconds
		// after creation.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				show.setVisibility(View.GONE);
			}
		}, 2000);

		photo = (ImageView) findViewById(R.id.photo);
		photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HeadActivity.this,
						YuanquPictureActivity.class);

				startActivity(intent);
			}
		});
		// Root 2 is labelled 同学 (student) and every other logged-in root is labelled 老师 (teacher).
		if (ConfigApp.getConfig().getBoolean("islogin", false)) {
			login.setVisibility(View.GONE);
			welcome.setVisibility(View.VISIBLE);
			if (ConfigApp.getConfig().getInt("root", -1) == 2) {
				welcomeName.setText(ConfigApp.getConfig().getString("name", ""));
				welcomeType.setText("同学");
			} else {
				welcomeName.setText(ConfigApp.getConfig().getString("name", ""));
				welcomeType.setText("老师");
			}
		} else {
			login.setVisibility(View.VISIBLE);
			welcome.setVisibility(View.GONE);
		}
		communication.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// root is read with default -1, so a missing value takes the else branch and uses
				// the saved school list.
				if (ConfigApp.getConfig().getBoolean("islogin", false)) {
					if (ConfigApp.getConfig().getInt("root", -1) == 0) {
						Intent intent = new Intent();
						intent.setClass(HeadActivity.this,
								HeadMainActivity.class);
						HeadActivity.this.startActivity(intent);
					} else {
						// Takes both the id and the name from the first entry of the saved school
						// list, reading the file once per key and committing each value before
						// MainActivity starts.
						ConfigApp
								.getConfig()
								.edit()
								.putInt(
										"schoolId",
										((SchoolInfo) ConfigApp.pullSchoolListFromFile(
												HeadActivity.this).get(0))
												.getId()).commit();
						ConfigApp
								.getConfig()
								.edit()
								.putString(
										"schoolName",
										((SchoolInfo) ConfigApp.pullSchoolListFromFile(
												HeadActivity.this).get(0))
												.getName()).commit();

						Intent intent = new Intent();
						intent.setClass(HeadActivity.this, MainActivity.class);
						HeadActivity.this.startActivity(intent);
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(HeadActivity.this, LoginActivity.class);
					HeadActivity.this.startActivity(intent);

				}

			}
		});
		news.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HeadActivity.this,
						SchoolNoticeMainActivity.class);
				HeadActivity.this.startActivity(intent);
			}
		});
		info.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(HeadActivity.this,
						CompanyIntroduceActivity.class);
				HeadActivity.this.startActivity(intent);

			}
		});
		// A non-empty title preference triggers the same navigation as tapping communication
		// immediately. It is then reset to empty so it acts only once.
		if (!"".equals(ConfigApp.getTitle().getString("title", ""))) {
			if (ConfigApp.getConfig().getBoolean("islogin", false)) {
				if (ConfigApp.getConfig().getInt("root", -1) == 0) {
					Intent intent = new Intent();
					intent.setClass(HeadActivity.this, HeadMainActivity.class);
					HeadActivity.this.startActivity(intent);
				} else {
					ConfigApp
							.getConfig()
							.edit()
							.putInt(
									"schoolId",
									((SchoolInfo) ConfigApp.pullSchoolListFromFile(
											HeadActivity.this).get(0)).getId())
							.commit();
					ConfigApp
							.getConfig()
							.edit()
							.putString(
									"schoolName",
									((SchoolInfo) ConfigApp.pullSchoolListFromFile(
											HeadActivity.this).get(0)).getName())
							.commit();

					Intent intent = new Intent();
					intent.setClass(HeadActivity.this, MainActivity.class);
					HeadActivity.this.startActivity(intent);
				}
			} else {
				Intent intent = new Intent();
				intent.setClass(HeadActivity.this, LoginActivity.class);
				HeadActivity.this.startActivity(intent);
			}
			ConfigApp.getTitle().edit().putString("title", "").commit();
		}
		// Stores a width class in the application object: 2 for widths of 1080 pixels or more, 1
		// for 720 to 1079, and 0 below that.
		getPixels();
	}

	private UpdateService manager;

	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	private ImageView show;
	private ImageView photo;

	@Override
	protected void onResume() {
		super.onResume();
		// Re-sends the push alias from the stored domainid on every resume, and repeats the
		// onCreate banner logic so a login made elsewhere shows on return.
		JPushInterface.setAliasAndTags(HeadActivity.this,   ConfigApp.getConfig()
				.getString("domainid", ""), null);
		if (ConfigApp.getConfig().getBoolean("islogin", false)) {
			login.setVisibility(View.GONE);
			welcome.setVisibility(View.VISIBLE);
			if (ConfigApp.getConfig().getInt("root", -1) == 2) {
				welcomeName.setText(ConfigApp.getConfig().getString("name", ""));
				welcomeType.setText("同学");
			} else {
				welcomeName.setText(ConfigApp.getConfig().getString("name", ""));
				welcomeType.setText("老师");
			}
		} else {
			login.setVisibility(View.VISIBLE);
			welcome.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key and asks for confirmation. BUTTON2 is the legacy constant for the
		// negative button, so only 确定 finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogInterface.OnClickListener lsn = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which != AlertDialog.BUTTON2) {
						finish();

					}
				}
			};
			new AlertDialog.Builder(this).setMessage("确定要退出吗").setPositiveButton(
					"\t确定\t", lsn).setNegativeButton("\t取消 \t", lsn).create()
					.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void request() {// 联网获取信息
		if (DeviceUtil.isNetworkConnected(this)) {// 判断是否有网络

			disProgress();
			showProgress();// 显示进度条

			new Thread() {
				@Override
				public void run() {
					Message msg = new Message();

					// 定义HttpPost对象
					HttpPost httpRequest = new HttpPost(
							"http://api.school.example/servlet/LoginAction");
					// 通过post方式传入参数
					List<NameValuePair> param = new ArrayList<NameValuePair>();

					// A stored userid of 0, which is also the default, is sent as an empty string;
					// otherwise the id is sent as decimal text, so 37 becomes "37".
					if (ConfigApp.getConfig().getInt("userid", 0) == 0) {
						param.add(new BasicNameValuePair(
								"androidUserId", ""));
					} else {
						param.add(new BasicNameValuePair(
								"androidUserId", ConfigApp.getConfig()
										.getInt("userid", 0)
										+ ""));
					}
					
					param.add(new BasicNameValuePair("type", "Android"));// 类型
					// This fixed version text is sent with the updateVersions action, and the
					// reply says whether and how to update.
					param.add(new BasicNameValuePair("versions", "1.22"));
					param.add(new BasicNameValuePair("action_flag",
							"updateVersions"));// 更新版本
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {// 提交post请求
						httpRequest.setEntity(new UrlEncodedFormEntity(param,
								"UTF-8"));
						// 发送请求并等待接收响应
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);

						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						// 判断是否请求成功
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							// 获得响应信息
							strResult = EntityUtils.toString(httpResponse
									.getEntity());
							System.out.println("................" + strResult);
							// 0x1226 marks a 200 reply in strResult; other statuses and exceptions
							// send 0x0011.
							msg.what =0x1226;
							handler.sendMessage(msg);
						} else {
							System.out.println("Error Response: "
									+ httpResponse.getStatusLine().toString());
							msg.what = 0x0011;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
						msg.what = 0x0011;
						handler.sendMessage(msg);
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				}
			}.start();
		} else {
			showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}

	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Non-200 replies and exceptions both arrive here and are reported as a timeout.
			if (msg.what == 0x0011) {
				disProgress();
				showDialog("请求超时！");
			} else  if (msg.what == 0x1226) {//接受更新版本信息
				try {
					JSONObject jo = new JSONObject(strResult);
					int code= jo.getInt("code");
					// Only code 0 is acted on; any other code just dismisses progress.
					if (code==0) {
						String data=jo.getString("data");
						JSONObject jo1=new JSONObject(data);
						int isMust=jo1.getInt("isMust");//是否强制更新 0 强制更新1 可选更新
						System.out.println("isMust................>"+isMust);
						// Update dialogs appear only while the progress preference holds its
						// default -1; any stored value suppresses them.
						if(ConfigApp.getConfig().getInt("progress", -1)==-1){
							// isMust 0 opens the non-cancelable forced dialog and 1 the optional
							// one; other values show nothing.
							if(isMust==0){
								showNoticeDialogMust(jo1.getString("url"));
							}else if(isMust==1){
								System.out.println("isMust................>"+isMust);
								showNoticeDialog(jo1.getString("url"));
							}
						}
						// Read after the update branch, so a reply without a url key throws first
						// and also skips this login reset.
						int androidUser=jo1.getInt("androidUser");//是否可用 0不可用 1可用
						if(androidUser==0){
							// Clears the login flag only; the banner switches to the login prompt
							// on the next onResume.
							ConfigApp.getConfig().edit().putBoolean("islogin", false).commit();
						}
					}
				} catch (Exception e) {
					
				}
				// Also reached after any exception in the try, which the empty catch swallows, so
				// progress is dismissed without an error dialog.
				disProgress();


			}
		}
	};

	@Override
	public void getSelBitmap(Bitmap bitmap) {

	}

	/**
	 * Optional update: the positive button hands the URL to UpdateService, and "later" just closes
	 * the dialog.
	 */
	private void showNoticeDialog(final String uri) {
		AlertDialog.Builder builder = new AlertDialog.Builder(HeadActivity.this);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		// 更新
		builder.setPositiveButton(R.string.soft_update_updatebtn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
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
	 * Forced update: the only choices are downloading through UpdateService or closing this
	 * activity.
	 */
	private void showNoticeDialogMust(final String uri) {
		AlertDialog.Builder builder = new AlertDialog.Builder(HeadActivity.this);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		// 更新
		builder.setPositiveButton(R.string.soft_update_updatebtn,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 显示下载对话框
						manager.showDownloadDialogMust(uri);
					}
				});
		// 取消并退出
		builder.setNegativeButton(R.string.soft_update_cancel,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
		// Blocks back and outside taps, so the user must pick update or exit.
		builder.setCancelable(false);
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	private void getPixels() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		 // 屏幕宽度（像素）  
      if(1080<=dm.widthPixels){
    	  AppApplication.getIns().setPixels(2);
      }else if(720<=dm.widthPixels){
    	  AppApplication.getIns().setPixels(1);
	}else{
		AppApplication.getIns().setPixels(0);
      }
	}
}
