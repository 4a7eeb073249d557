package com.example.wk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.BaseActivity;
import com.example.wk.activity.R;
import com.example.wk.adapter.OATeacherTongjiAdapter;
import com.example.wk.bean.ClassNotice;
import com.example.wk.bean.Tongji;
import com.example.wk.logic.MainLogic;
import com.example.wk.logic.ViewChangeListener;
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

public class ClassNoticeTongjiView extends RelativeLayout{
	

	private Context ctx;
	private ViewChangeListener viewChangeListener;
	private RelativeLayout rback;
	private RelativeLayout top;
	
	private TextView statics;
	private TextView shows;
	private ListView list;
	private String strResult;
	private OATeacherTongjiAdapter adapter;
	
	
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0x1224){
				try {
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (succ) {
						String data = jo.getString("data");
						
						JSONObject joo = new JSONObject(data);
						String read = joo
								.getString("read");
						
						String noread = joo.getString("noread");
						
						String noreadArray = joo.getString("noreadArray");
						
						JSONArray ja = new JSONArray(noreadArray);
						
						for(int j = 0;j<ja.length();j++){
							JSONObject joooo = (JSONObject)ja.get(j);
							String schoolName = joooo.getString("schoolName");
							String gradeName = joooo.getString("gradeName");
							String userName = joooo.getString("username");
							Tongji tongji = new Tongji();
							tongji.setSchoolName(schoolName);
							tongji.setGradeName(gradeName);
							tongji.setName(userName);
							
							MainLogic.getIns().getTongji().add(tongji);
						}
						
						list.setAdapter(adapter);
						statics.setText("此通知,已读"+read+"人,未读"+noread+"人");
						if(Integer.parseInt(noread)>0){
							shows.setVisibility(View.VISIBLE);
						}else{
							shows.setVisibility(View.GONE);
						}
						
					} else {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				((BaseActivity) ctx).disProgress();
			}else if(msg.what == 0x11){
				((BaseActivity) ctx).disProgress();
				((BaseActivity) ctx).showDialog("请求超时！");
			}
		}
	};

	public ClassNoticeTongjiView(final Context context, AttributeSet attrs) {
		super(context,attrs);
		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.oaforteachertongji, this);
		rback=(RelativeLayout)findViewById(R.id.rmain);
		top=(RelativeLayout)findViewById(R.id.top);
		statics=(TextView)findViewById(R.id.statics);
		
		shows=(TextView)findViewById(R.id.shows);
		if(ConfigApp.getConfig().getInt("root", -1)==1){
			top.setBackgroundResource(R.drawable.ls_bg1);
			rback.setBackgroundResource(R.drawable.ls_bt4);
			rback.setOnTouchListener(new OnTouchListener() {
				
				public boolean onTouch(View view, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						view.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4_1);
					}else if(event.getAction()==MotionEvent.ACTION_UP){
						view.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4);
					}
					return false;
				}
			});
		}else if(ConfigApp.getConfig().getInt("root", -1)==0){
			top.setBackgroundResource(R.drawable.yz_bg1);
			rback.setBackgroundResource(R.drawable.yz_bta7);
			rback.setOnTouchListener(new OnTouchListener() {
				
				public boolean onTouch(View view, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						view.findViewById(R.id.back).setBackgroundResource(R.drawable.yz_bta7_2);
					}else if(event.getAction()==MotionEvent.ACTION_UP){
						view.findViewById(R.id.back).setBackgroundResource(R.drawable.yz_bta7);
					}
					return false;
				}
			});
		}

		rback.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				viewChangeListener.showNoticeDetail();
				MainLogic.getIns().getTongji().clear();
			}
		});
		
		list = (ListView)this.findViewById(R.id.listview);
		
		adapter = new OATeacherTongjiAdapter(ctx);
	}
	

	

	public void setViewChangeListener(ViewChangeListener viewChangeListener) {
		this.viewChangeListener = viewChangeListener;
	}



	
	public void request(){
		if(DeviceUtil.isNetworkConnected(ctx)){
			((BaseActivity) ctx).disProgress();
			((BaseActivity) ctx).showProgress();
		new Thread() {
			public void run() {
				Message msg = new Message();
				HttpPost httpRequest = new HttpPost(Constant.Root1);
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("noticeId",String.valueOf(((ClassNotice) MainLogic.getIns().getClassNotice().get(MainLogic.getIns().getPosition())).getId())));
				param.add(new BasicNameValuePair("action_flag","getStudentStatistics"));
				DefaultHttpClient httpClient = new DefaultHttpClient();
				try {
					httpRequest.setEntity(new UrlEncodedFormEntity(param,
							"UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpRequest);
					System.out.println(httpResponse.getStatusLine().getStatusCode());
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						strResult = EntityUtils.toString(httpResponse.getEntity());
						System.out.println("................"+strResult);
						msg.what = 0x1224;
						handler.sendMessage(msg);
					} else {
						System.out.println("Error Response: "+ httpResponse.getStatusLine().toString());
						msg.what = 0x11;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					System.out.println(e.getMessage());
					
					msg.what = 0x11;
					handler.sendMessage(msg);
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}.start();
		}else{
			((BaseActivity) ctx).showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}
	
}
