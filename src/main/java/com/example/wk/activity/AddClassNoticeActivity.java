/*
 * Composes a class notice (title and content) and posts it to the server as a URL-encoded form. In
 * the normal mode the user ticks classes in a grid, and the tick flags live in the shared
 * class-info array held by MainLogic. When the screen is started with type "考试成绩", the form is
 * prefilled with exam results, the grid is hidden and the notice goes to MainLogic's exam class.
 * Each send runs the POST on a background thread, which stores the reply in strResult and posts a
 * code to handler. The handler parses the JSON on the main thread, shows the server message and,
 * on success, notifies ClassNoticeMainActivity and closes the screens.
 */
package com.example.wk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.R;
import com.example.wk.adapter.ClassAdapter;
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
import org.json.JSONException;
import org.json.JSONObject;

public class AddClassNoticeActivity extends BaseActivity{

	private RelativeLayout rback;
	private ImageView send_msg;
	private TextView send_msg_btn;
	private EditText title;
	private EditText content;
	private ClassAdapter classAdapter;
	private GridView gridview;
	private TextView classTitle;
	/**
	 * Written by the worker thread before it posts message 4645, then read by handler, so the body
	 * is ready before parsing starts.
	 */
	private String strResult;
	/**
	 * Bracketed, comma-separated id list built by send(), for example "[3,7]", and read by its
	 * worker thread.
	 */
	private String classId="";
	private TextView wk;
	/**
	 * Flag that flips between 0 and 1 with the send_msg icon, and is sent as isAll only by
	 * send(String).
	 */
	private int send=0;
	String type="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addclassnotice);
		rback = (RelativeLayout) findViewById(R.id.rback);
		send_msg = (ImageView) findViewById(R.id.send_msg);
		send_msg_btn = (TextView) findViewById(R.id.send_msg_btn);
		title = (EditText) findViewById(R.id.title);
		content = (EditText) findViewById(R.id.content);
		classTitle = (TextView) findViewById(R.id.classTitle);
		wk = (TextView) findViewById(R.id.wk);
		gridview = (GridView) findViewById(R.id.gridview);
		classAdapter = new ClassAdapter(this);
		gridview.setAdapter(classAdapter);
		type=getIntent().getStringExtra("type");
		// The label follows Constant.oaSend, and any other value leaves the layout's default text.
		if(Constant.oaSend.equals("pushall") || Constant.oaSend.equals("push")){
			wk.setText("发推送");
		}else if(Constant.oaSend.equals("msg")){
			wk.setText("发短信");
		}
		// In exam-results mode the class picker is hidden because the target class comes from
		// MainLogic.getExamClassId().
		if(type!=null && type.equals("考试成绩")){
			title.setText(getIntent().getStringExtra("examName")+"考试成绩统计");
			content.setText(getIntent().getStringExtra("result"));
			classTitle.setVisibility(View.GONE);
			gridview.setVisibility(View.GONE);
		}
		
		// Only swaps the back button background on press and release, and returns false so the
		// click listener below still runs.
		rback.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent motionEvent) {

				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					view.findViewById(R.id.back).setBackgroundResource(
							R.drawable.ls_bt4_1);
				} else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					view.findViewById(R.id.back).setBackgroundResource(
							R.drawable.ls_bt4);
				}
				return false;
			}
		});

		rback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		send_msg_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Stored in static Constant fields because the worker thread reads them from there
				// when it builds the request.
				Constant.oaTitle=title.getText().toString();
				Constant.oaContent=content.getText().toString();
				
				// Only exactly empty text is rejected, so whitespace-only input passes.
				if("".equals(Constant.oaTitle)||"".equals(Constant.oaContent)){
					Toast.makeText(AddClassNoticeActivity.this, "标题或内容为空", Toast.LENGTH_SHORT).show();
				}else{
					if(type!=null && type.equals("考试成绩")){
						// Wraps the single exam class id in the same bracket form that send()
						// builds, for example 12 becomes "[12]".
						send("["+MainLogic.getIns().getExamClassId()+"]");
					}else{
						send();
					}
				}
			}
		});
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				// Grid position p toggles entry p+1 of the shared array, so entry 0 is never
				// toggled here, and type 1 means selected while 0 means not, with other values
				// left unchanged.
				if(MainLogic.getIns().getClassInfoes()[position+1].getType()==0){
					MainLogic.getIns().getClassInfoes()[position+1].setType(1);
				}else if(MainLogic.getIns().getClassInfoes()[position+1].getType()==1){
					MainLogic.getIns().getClassInfoes()[position+1].setType(0);
				}
			
				// Redraws the grid so each cell shows its new selection state.
				classAdapter.notifyDataSetChanged();
				
			}
			
		});
		
		send_msg.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
			// Toggles between 0 and 1, and any other value would leave both the flag and the icon
			// unchanged.
			if(send==0){
				send=1;
				send_msg.setBackgroundResource(R.drawable.new_icon1_2);
			}else if(send==1){
				send=0;
				send_msg.setBackgroundResource(R.drawable.new_icon1);
			}
				
			}
			
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}

	/**
	 * 获取截取的图片
	 */
	@Override
	public void getSelBitmap(Bitmap bitmap) {

	}

	/**
	 * Scans the whole shared array, entry 0 included, for entries of type 1. With none selected it
	 * only shows a toast. Otherwise it joins their ids in array order, for example ids 3 and 7
	 * give "[3,7]", and posts the notice if the network is up.
	 */
	public void send() {
		int count=0;
		for(int i=0;i<MainLogic.getIns().getClassInfoes().length;i++){
		    if(MainLogic.getIns().getClassInfoes()[i].getType()==1){
		    	count=count+1;
		    }
		}
	    if(count!=0){
		    ArrayList<Integer> as=new ArrayList<Integer>();
		    String s="[";
		    String s1="]";
			for(int i=0;i<MainLogic.getIns().getClassInfoes().length;i++){
			    if(MainLogic.getIns().getClassInfoes()[i].getType()==1){
			    	as.add(MainLogic.getIns().getClassInfoes()[i].getId());
			    }
			   }
			for(int i=0;i<as.size();i++){
			   if(i==0){
				   s+=as.get(i);
			   }else{
				   s+=","+as.get(i);
			   }
			}
			classId=s+s1;
			if (DeviceUtil.isNetworkConnected(this)) {
				// Dismissing first keeps a progress dialog from an earlier send from staying on
				// screen under the new one.
				disProgress();
				showProgress();
				new Thread() {
					public void run() {
						Message msg = new Message();
						HttpPost httpRequest = new HttpPost(
								Constant.Root_Url);
						List<NameValuePair> param = new ArrayList<NameValuePair>();
						
						// This path always sends isAll as 1, whereas send(String) sends the
						// send_msg toggle.
						param.add(new BasicNameValuePair("isAll",String.valueOf(1)));
						param.add(new BasicNameValuePair("classIds",classId));
						param.add(new BasicNameValuePair("userInformationId",String.valueOf(ConfigApp.getConfig().getInt("userid", 0))));
						param.add(new BasicNameValuePair("title",Constant.oaTitle));
						param.add(new BasicNameValuePair("content",Constant.oaContent));
						param.add(new BasicNameValuePair("action_flag","addTbClassnotices02"));
						DefaultHttpClient httpClient = new DefaultHttpClient();
						try {
							httpRequest.setEntity(new UrlEncodedFormEntity(
									param, "UTF-8"));
							
							HttpResponse httpResponse = httpClient
									.execute(httpRequest);
							System.out.println(httpResponse.getStatusLine().getStatusCode());
							// Only status 200 counts as success. Any other status, and any
							// exception including a network error, posts 17, which shows the
							// timeout dialog.
							if (httpResponse.getStatusLine().getStatusCode() == 200) {
								
								strResult = EntityUtils
										.toString(httpResponse.getEntity());
								System.out.println("................"+strResult);
								// Code 4645 tells handler to parse strResult and run the success
								// path.
								msg.what = 4645;
								handler.sendMessage(msg);
							} else {
								System.out.println("Error Response: "
										+ httpResponse.getStatusLine()
												.toString());
								msg.what = 17;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							System.out.println(e.getMessage());
							msg.what = 17;
							handler.sendMessage(msg);
						} finally {
							// Shutting down in finally frees the client's connections on success,
							// on an error status and on an exception alike.
							httpClient.getConnectionManager().shutdown();
						}
					}
				}.start();
			} else {
				showDialog("无法连接到网络，请检查您的网络环境！");
			}
	    }else {
	    	Toast.makeText(this, "未选择发布的班级", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Created on the main thread as a field, so UI work from the worker threads happens here. Code
	 * 4644 parses the reply and only closes this screen, 4645 also notifies other screens, and 17
	 * reports failure.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			 if (msg.what == 4644) {
				 try {
						// The reply must contain "succ" and "message", and if either is missing or
						// the body is not JSON, the JSONException is printed and the progress
						// dialog still closes.
						JSONObject jo=new JSONObject(strResult);
						Boolean succ=jo.getBoolean("succ");
						String message=jo.getString("message");
						System.out.println(succ);
						// On failure the screen stays open with its text, so the user can send
						// again.
						if(!succ){
						Toast.makeText(AddClassNoticeActivity.this, message, Toast.LENGTH_SHORT).show();
					}else{
						finish();
						Toast.makeText(AddClassNoticeActivity.this, message, Toast.LENGTH_SHORT).show();
					}
			 } catch (JSONException e) {
					e.printStackTrace();
			}
			 disProgress();
			} else if(msg.what == 17) {
				disProgress();
				showDialog("请求超时！");
			}else if (msg.what == 4645) {
				 try {
						JSONObject jo=new JSONObject(strResult);
						Boolean succ=jo.getBoolean("succ");
						String message=jo.getString("message");
						System.out.println(succ);
						if(!succ){
						Toast.makeText(AddClassNoticeActivity.this, message, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(AddClassNoticeActivity.this, message, Toast.LENGTH_SHORT).show();
						// Code 277 is posted to ClassNoticeMainActivity's static handler, with
						// null data, after each successful send.
						ClassNoticeMainActivity.sendHandlerMessage(277, null);
						// Both branches close this screen. Outside "pushall" the class chooser is
						// also closed if it is still open, except in exam-results mode.
						if(Constant.oaSend.equals("pushall")){
							finish();
						}else{
							finish();
							if((type==null || !type.equals("考试成绩")) && ClassSingleChooseActivity.ins != null){
							ClassSingleChooseActivity.ins.finish();
							}
						}
					}
			 } catch (JSONException e) {
					e.printStackTrace();
			}
			 disProgress();
			} 
		}
	};
	
	/**
	 * Sends to the given class list without checking the grid selection, and the parameter hides
	 * the classId field, so the field is left unchanged.
	 */
	public void send(final String classId) {
		if (DeviceUtil.isNetworkConnected(this)) {
			disProgress();
			showProgress();
			new Thread() {
				public void run() {
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(
							Constant.Root_Url);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					// isAll is the send_msg toggle, 0 or 1, read when the thread runs and not when
					// the button was pressed.
					param.add(new BasicNameValuePair("isAll",String.valueOf(send)));
					param.add(new BasicNameValuePair("classIds",classId));
					param.add(new BasicNameValuePair("userInformationId",String.valueOf(ConfigApp.getConfig().getInt("userid", 0))));
					param.add(new BasicNameValuePair("title",Constant.oaTitle));
					param.add(new BasicNameValuePair("content",Constant.oaContent));
					param.add(new BasicNameValuePair("action_flag","addTbClassnotices02"));
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(
								param, "UTF-8"));
						
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine().getStatusCode());
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							
							strResult = EntityUtils
									.toString(httpResponse.getEntity());
							System.out.println("................"+strResult);
							msg.what = 4645;
							handler.sendMessage(msg);
						} else {
							System.out.println("Error Response: "
									+ httpResponse.getStatusLine()
											.toString());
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
		} else {
			showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}

}
