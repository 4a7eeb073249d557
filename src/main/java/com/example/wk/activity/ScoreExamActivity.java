/*
 * Shows the scores for one exam and lets the user drill into a row or forward the result as a
 * class notice. onCreate reads examId and examName from the launching intent, styles the header
 * from the "root" config value, and sends one "OneScore" request on a worker thread. That thread
 * stores the response body in strResult and sends the handler 4644 on success or 17 on failure.
 * The handler runs on the main thread, builds ScoreBean rows, stores them in MainLogic, sets the
 * summary text and creates a fresh ScoreStAdapter. onItemClick later reads rows back from that
 * same stored list by position.
 */
package com.example.wk.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.adapter.ScoreStAdapter;
import com.example.wk.bean.ScoreBean;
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
 * 考试成绩
 * 
 */
public class ScoreExamActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener{

	private Context context;
	private TextView wk;
	private RelativeLayout top;
	private RelativeLayout rmain;
	private ListView scoreView;
	private TextView headText;
	private Button notifyBtn;
	
	/**
	 * Holds -1 when the intent carries no "examId"; the value is sent to the server unchanged.
	 */
	private int examId;
	private String examName;
	/**
	 * Summary text taken from the response's "result" field; it stays null until a successful
	 * response, so pressing the notify button earlier passes a null "result" extra.
	 */
	private String headtext;
	
	private ScoreStAdapter ssAdapter;
	
	 /**
	  * Written by the worker thread just before it sends message 4644, and read by the handler
	  * when it processes that message.
	  */
	 private String strResult;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_examlayout);
		context = this;
		examId = getIntent().getIntExtra("examId", -1);
		examName = getIntent().getStringExtra("examName");
		initView();
		
	}
	
	private void initView(){
		wk = (TextView) findViewById(R.id.wk);
		top = (RelativeLayout) findViewById(R.id.top);
		rmain = (RelativeLayout) findViewById(R.id.rmain);
		
		scoreView = (ListView) findViewById(R.id.scorelist);
		headText = (TextView) findViewById(R.id.headtext);
		notifyBtn = (Button) findViewById(R.id.notifyBtn);
		notifyBtn.setOnClickListener(this);
		
		wk.setText(examName);
		rmain.setOnClickListener(this);
		
		// The "root" setting picks the header and back-button drawables, defaulting to 0; any
		// value other than 0 or 1 leaves the layout's own backgrounds and adds no touch listener.
		switch (ConfigApp.getConfig().getInt("root", 0)) {
		case 0:
			top.setBackgroundResource(R.drawable.yz_bg1);
			rmain.setBackgroundResource(R.drawable.yz_bta7);
			// Swaps the inner "main" view's background for a pressed look; returning false lets
			// the event continue, so the click still reaches onClick and finishes the screen.
			rmain.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.findViewById(R.id.main).setBackgroundResource(
								R.drawable.yz_bta7_2);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.findViewById(R.id.main).setBackgroundResource(
								R.drawable.yz_bta7);
					}
	
					return false;
				}
			});
			break;
		case 1:
			top.setBackgroundResource(R.drawable.ls_bg1);
			rmain.setBackgroundResource(R.drawable.ls_bt4);
			rmain.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.findViewById(R.id.main).setBackgroundResource(
								R.drawable.ls_bt4_1);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.findViewById(R.id.main).setBackgroundResource(
								R.drawable.ls_bt4);
					}
	
					return false;
				}
			});
			break;
		}
		
		scoreView.setOnItemClickListener(this);
		
		// The score list is requested once, when the view is first built.
		request();
		
	}
	
	
	@Override
	public void getSelBitmap(Bitmap bitmap) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Intent intent = new Intent();
		intent.setClass(context, ScoreHisActivity.class);
		// The clicked position is used directly as an index into the list the handler stored, so
		// the row order must match that list.
		ScoreBean stScore = MainLogic.getIns().getExamScoreList().get(position);
		intent.putExtra("subjectId", stScore.getSubjectId());
		intent.putExtra("studentId", stScore.getStudentId());
		intent.putExtra("studentName", stScore.getStudentName());
		startActivity(intent);
		
	}
	
	public void request() {
		if (DeviceUtil.isNetworkConnected(ScoreExamActivity.this)) {
			disProgress();
			showProgress();
			new Thread() {
				public void run() {
					// Each request gets its own Message: what 4644 means the body is in strResult,
					// and what 17 covers both a non-200 status and any exception.
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root_Url);
					List<NameValuePair> param = new ArrayList<NameValuePair>();

					param.add(new BasicNameValuePair("action_flag",
							"OneScore"));
					param.add(new BasicNameValuePair("examId", String
							.valueOf(examId)));
					
					// A new client is made for each request, and the finally block shuts its
					// connection manager down on every path.
					DefaultHttpClient client = new DefaultHttpClient();
					try {
						httpRequest
								.setEntity(new UrlEncodedFormEntity(param,
										"UTF-8"));
						HttpResponse httpResponse = client
								.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						// Only status 200 counts as success; the body is stored before the message
						// is sent, so the handler reads the finished string.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							strResult = EntityUtils.toString(httpResponse
									.getEntity());
							System.out.println("................"
									+ strResult);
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
						client.getConnectionManager().shutdown();
					}
				};
			}.start();
		} else {
			showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}
	
	/**
	 * A Handler made without a Looper binds to the creating thread, which is the main thread for
	 * this field, so handleMessage can safely update views.
	 */
	public final Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4644:
				disProgress();
				try {
					// getBoolean and getString throw if "succ" or "message" is missing; the catch
					// only prints the error, and the progress indicator has already been
					// dismissed.
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (succ) {
						JSONObject data = jo.optJSONObject("data");
						// A missing "data" object or "examScores" array is treated as empty, so a
						// success with no data shows an empty list and an empty summary, because
						// optString returns "" for a missing key.
						if (data == null) {
							data = new JSONObject();
						}
						headtext = data.optString("result");
						JSONArray list = data.optJSONArray("examScores");
						if (list == null) {
							list = new JSONArray();
						}
						List<ScoreBean> scoreList = new ArrayList<ScoreBean>();
						for (int i = 0; i < list.length(); i++) {
							ScoreBean score = new ScoreBean();
							JSONObject scoreObj = list.optJSONObject(i);
							score.setExamName(scoreObj.optString("examName"));
							score.setScore(scoreObj.optString("score"));
							score.setRank(scoreObj.optString("ranking"));
							// optInt yields 0 for a missing id, and ScoreHisActivity then receives
							// that 0; "ranking" maps to the bean's rank.
							score.setSubjectId(scoreObj.optInt("subjectId"));
							score.setStudentName(scoreObj.optString("studentName"));
							score.setStudentId(scoreObj.optInt("studentId"));
							scoreList.add(score);
						}
						MainLogic.getIns().setExamScoreList(scoreList);
						headText.setText(headtext);
						// A new adapter is created on every successful response, replacing
						// whatever was shown before.
						ssAdapter = new ScoreStAdapter(context);
						scoreView.setAdapter(ssAdapter);
					} else {
						Toast.makeText(ScoreExamActivity.this, message,
								Toast.LENGTH_SHORT).show();
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Both failure kinds reach this case, so a bad status code is also reported as a
			// timeout.
			case 17:
				disProgress();
				showDialog("请求超时！");
				break;
			}
		}
		
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rmain:
			finish();
			break;
		case R.id.notifyBtn:
			// A shared static value is set before the notice screen starts, with the exam summary
			// and name passed as extras.
			Constant.oaSend = "push";
			Intent intent = new Intent();
			intent.putExtra("type", "考试成绩");
			intent.putExtra("result", headtext);
			intent.putExtra("examName", examName);
			intent.setClass(context, AddClassNoticeActivity.class);
			startActivity(intent);
			break;
		}
		
	}

}
