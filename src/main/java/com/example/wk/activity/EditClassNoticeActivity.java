/*
 * Lets the user edit an existing class notice. onCreate fills the title, content and importance
 * choice from the launching Intent, and the commit button posts them as a form to
 * Constant.Root_Url on a background thread. The worker stores the response body in strResult and
 * then sends a message to handler, which runs on the main thread. There it parses that field,
 * shows the server's message and, on success, closes both this screen and
 * ClassNoticeMainActivity.ins. strResult is written before each message is sent and is read only
 * after the message arrives.
 */
package com.example.wk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class EditClassNoticeActivity extends BaseActivity{
	
	private RelativeLayout rback;
	private TextView commit;
	/**
	 * Notice id from the Intent, defaulting to 0 when the extra is absent; it is sent unchanged as
	 * classnoticeId.
	 */
	private int id;
	private String type="";
	private EditText title,content;
	private RadioGroup radioGroup;
	private RadioButton imp,notimp;
	private String strResult;
	/**
	 * Importance flag sent to the server: 0 goes with the imp button and the first label, 1 with
	 * notimp and the second label.
	 */
	private int isImportant;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.editclassnotice);
		
		rback = (RelativeLayout) findViewById(R.id.rback);
		commit = (TextView) findViewById(R.id.commit);
		title = (EditText) findViewById(R.id.title);
		content = (EditText) findViewById(R.id.content);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		imp = (RadioButton) findViewById(R.id.imp);
		notimp = (RadioButton) findViewById(R.id.notimp);
		
		id = getIntent().getIntExtra("id", 0);
		isImportant = getIntent().getIntExtra("isImportant", 0);
		title.setText(getIntent().getStringExtra("title"));
	    content.setText(getIntent().getStringExtra("content"));
	    // An isImportant of 0, including a missing extra, checks imp; any other value checks
	    // notimp.
	    if(isImportant==0){
	    	imp.setChecked(true);
	    }
	    else{
	    	notimp.setChecked(true);
	    }
	    
	    // Maps the checked button's text to the flag; a text matching neither label leaves
	    // isImportant unchanged.
	    radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {	
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton radioButton = (RadioButton)findViewById(checkedId);
					type = String.valueOf(radioButton.getText());
					if(type.equals("重要")){
						isImportant=0;
					}
					else if(type.equals("不重要")){
						isImportant=1;
					}
			}
		});
		
		// Swaps the back image on press and release and returns false, so the touch is not
		// consumed and the click listener below still calls finish().
		rback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(arg1.getAction() == MotionEvent.ACTION_DOWN){
					arg0.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4_1);
				}else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					arg0.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4);
				}

				return false;
			}
		});
		rback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a network only a dialog is shown, and no thread or request is started.
				if (DeviceUtil.isNetworkConnected(EditClassNoticeActivity.this)) {
					disProgress();
					showProgress();
					// The request runs off the main thread; title and content are read when the
					// thread runs, not when the button is tapped.
					new Thread() {
						public void run() {
							Message msg = new Message();
							HttpPost httpRequest = new HttpPost(Constant.Root_Url);
							List<NameValuePair> param = new ArrayList<NameValuePair>();
							param.add(new BasicNameValuePair("userInformationId",String.valueOf(ConfigApp.getConfig().getInt("userid", 0))));
							param.add(new BasicNameValuePair("classnoticeId",String.valueOf(id)));
							param.add(new BasicNameValuePair("title",title.getText().toString()));
							param.add(new BasicNameValuePair("content",content.getText().toString()));
							param.add(new BasicNameValuePair("isImportant",String.valueOf(isImportant)));
							param.add(new BasicNameValuePair("action_flag","classNoticeDetailUpdate"));
							
							HttpClient httpclient = null;
							try {
								// UTF-8 form encoding keeps non-ASCII title and content intact.
								httpRequest.setEntity(new UrlEncodedFormEntity(param,HTTP.UTF_8));
								// 3.创建 HttpClient
								httpclient = new DefaultHttpClient();
								// 4.执行 HttpPost
								HttpResponse httpResponse = httpclient.execute(httpRequest);
								System.out.println(httpResponse.getStatusLine().getStatusCode());
								// 5. 检验状态码，如果成功接收数据
								if (httpResponse.getStatusLine().getStatusCode() == 200) {
									strResult = EntityUtils.toString(httpResponse.getEntity());
									System.out.println("................"+strResult);
									// 4644 marks a 200 response for the handler; 17 covers both a
									// non-200 status and any exception.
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
								// Shuts down the connection manager on every path, including when
								// execute throws.
								if (httpclient != null) {
									httpclient.getConnectionManager().shutdown();
								}
							}
						}
					}.start();
				} else {
					showDialog("无法连接到网络，请检查您的网络环境！");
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
	 * Created when the activity is constructed, so handleMessage runs on the main thread after the
	 * worker's sendMessage.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4644) {
				try {
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					// On failure the server's message is toasted and the screen stays open, so the
					// user can edit and retry.
					if (succ == false) {
						Toast.makeText(EditClassNoticeActivity.this, message,Toast.LENGTH_SHORT).show();
					} else {
						finish();
						if (ClassNoticeMainActivity.ins != null) {
							ClassNoticeMainActivity.ins.finish();
						}
						Toast.makeText(EditClassNoticeActivity.this, message,Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the catch, so the progress display is dismissed even when the
				// response is not valid JSON.
				disProgress();
			} else if (msg.what == 17) {
				disProgress();
				showDialog("请求超时！");
			}
		}
	};

	/**
	 * Left empty; this screen does nothing with a bitmap passed here.
	 */
	@Override
	public void getSelBitmap(Bitmap bitmap) {
	}
}
