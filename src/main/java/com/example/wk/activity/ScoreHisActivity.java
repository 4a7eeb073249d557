/*
 * Shows one student's score history in one subject, loading pages of 15 rows as the user scrolls.
 * onCreate reads subjectId, studentId and studentName from the intent and requests page 1. The
 * scroll listener asks for the next page when the last row comes into view. page, isLastPage and
 * isRun work together: page is raised before a request and lowered again when it fails, while
 * isRun blocks overlapping loads. The worker thread posts a "formerlyScore" request, stores the
 * body in strResult and sends the handler 4645 or 17; the handler then replaces or extends the
 * list held in MainLogic.
 */
package com.example.wk.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.adapter.ScoreAdapter;
import com.example.wk.bean.ScoreBean;
import com.example.wk.logic.MainLogic;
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
 * 历史成绩
 * 
 */
public class ScoreHisActivity extends BaseActivity implements View.OnClickListener{

	private Context context;
	private TextView wk;
	private RelativeLayout top;
	private RelativeLayout rmain;
	private ListView scoreView;
	
	private int subjectId;
	private int studentId;
	private String studentName;
	private ScoreAdapter scoreAdapter;
	
	 private String strResult;
	 
	 private LinearLayout pro;
	 /**
	  * A 1-based page number sent as "currentPage"; the worker thread reads this field when it
	  * runs, so it must already hold the page being asked for.
	  */
	 private int page = 1;
	 /**
	  * Set once the server's page count is reached and never cleared here, so after that,
	  * scrolling starts no more loads.
	  */
	 private boolean isLastPage = false;
	 /**
	  * isRun stops overlapping page loads. It is set before the request starts and cleared when a
	  * page with a list is applied, when a request fails or cannot be sent, or on a JSON error.
	  */
	 private boolean isRun = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_historylayout);
		context = this;
		subjectId = getIntent().getIntExtra("subjectId", -1);
		studentId = getIntent().getIntExtra("studentId", -1);
		studentName = getIntent().getStringExtra("studentName");
		initView();
		requestScore(subjectId, studentId);
	}
	
	private void initView(){
		wk = (TextView) findViewById(R.id.wk);
		wk.setText(studentName+"  历史成绩");
		top = (RelativeLayout) findViewById(R.id.top);
		rmain = (RelativeLayout) findViewById(R.id.rmain);
		
		scoreView = (ListView) findViewById(R.id.scorelist);
		pro = (LinearLayout) findViewById(R.id.pro);
		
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
		rmain.setOnClickListener(this);
		
		// 滚动到底部时加载下一页
		scoreView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last row is visible; for example, first 5 plus 10 visible equals a
				// total of 15. The total > 0 check keeps an empty list from triggering a load
				// before page 1 arrives.
				if ((visibleItemCount + firstVisibleItem) == totalItemCount
						&& totalItemCount > 0) {
					if (!isLastPage && !isRun) {
						// The page is raised before the request so that the thread sends the new
						// number; each failure path lowers it again.
						page += 1;
						isRun = true;
						requestScore(subjectId, studentId);
					}
				}
			}
		});
	}
	
	public void requestScore(final int subjectId, final int studentId) {
		if (DeviceUtil.isNetworkConnected(ScoreHisActivity.this)) {
			disProgress();
			// Page 1 uses the full progress indicator, while later pages show the inline "pro"
			// footer under the list.
			if (page == 1) 
				showProgress();
			else 
				pro.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root_Url);
					List<NameValuePair> param = new ArrayList<NameValuePair>();

					param.add(new BasicNameValuePair("action_flag",
							"formerlyScore"));
						param.add(new BasicNameValuePair("currentPage", String
								.valueOf(page)));
						// Fixed page size of 15 rows.
						param.add(new BasicNameValuePair("countPerPage", "15"));
						param.add(new BasicNameValuePair("userInformationId", String
								.valueOf(studentId)));
						param.add(new BasicNameValuePair("subjectId", String
								.valueOf(subjectId)));
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest
								.setEntity(new UrlEncodedFormEntity(param,
										"UTF-8"));
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							strResult = EntityUtils.toString(httpResponse
									.getEntity());
							System.out.println("................"
									+ strResult);
							// 4645 means strResult holds the body; 17 covers a non-200 status or
							// any exception.
							msg.what = 4645;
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
						isRun = false;
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				};
			}.start();
		} else {
			showDialog("无法连接到网络，请检查您的网络环境！");
			isRun = false;
			// Rolls back the page that was just raised, so the next scroll retries it: page 3
			// becomes 2, and the next scroll asks for 3 again.
			if (page > 1) {
				page -= 1;
			}
		}
	}
	
	public final Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4645:
				disProgress();
				// Both indicators are hidden because either one may be showing, depending on the
				// page.
				pro.setVisibility(View.GONE);
				try {
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (succ) {
						JSONObject data = jo.optJSONObject("data");
						JSONObject pageObj = data.optJSONObject("page");
						int allPage = pageObj.optInt("allPages");
						// With allPages 3, applying page 3 sets the flag; if allPages is missing,
						// optInt gives 0, so even page 1 counts as the last page.
						if (allPage <= page)
							isLastPage = true;
						JSONArray list = pageObj.optJSONArray("currentList");
						if (list != null) {
							List<ScoreBean> scoreList = new ArrayList<ScoreBean>();
							for (int i = 0; i < list.length(); i++) {
								ScoreBean score = new ScoreBean();
								JSONObject scoreObj = list.optJSONObject(i);
								score.setExamName(scoreObj.optString("examName"));
								score.setScore(scoreObj.optString("score"));
								score.setAverage(scoreObj.optString("averageScore"));
								score.setRank(scoreObj.optString("ranking"));
								scoreList.add(score);
							}
							// Page 1 replaces the stored list and creates the adapter; later pages
							// append and refresh that same adapter, so page 1 must have loaded
							// first.
							if (page == 1) {
								MainLogic.getIns().setScoreList(scoreList);
								scoreAdapter = new ScoreAdapter(context);
								scoreView.setAdapter(scoreAdapter);
							} else {
								MainLogic.getIns().addScoreList(scoreList);
								scoreAdapter.notifyDataSetChanged();
							}
							isRun = false;
						}
					} else {
						Toast.makeText(ScoreHisActivity.this, message,
								Toast.LENGTH_SHORT).show();
						// A failure reported by the server rolls the page back in the same way as
						// a network failure.
						if (page > 1) {
							page -= 1;
						}
						isRun = false;
					} 
				} catch (JSONException e) {
					e.printStackTrace();
					isRun = false;
				}
				break;
			case 17:
				disProgress();
				pro.setVisibility(View.GONE);
				// Same rollback as the other failure paths, so a failed page is requested again on
				// the next scroll.
				if (page > 1) {
					page -= 1;
				}
				isRun = false;
				showDialog("请求超时！");
				break;
			}
		}
		
	};
	
	@Override
	public void getSelBitmap(Bitmap bitmap) {
		
	}

	/**
	 * Only the back area is handled, and it closes the screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rmain:
			finish();
			break;
		}
		
	}

}
