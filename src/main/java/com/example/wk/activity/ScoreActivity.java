/*
 * Shows a two-page screen: the first page lists subjects and the second shows paged score rows for
 * the tapped subject. Subjects come from the MainLogic cache, or from a "findSubject" POST when
 * that cache is empty. Scores come from a "formerlyScore" POST, 15 rows per page. Each request
 * runs on a background thread that only stores the response body in strResult and posts message
 * code 4644, 4645 or 17 to handler. The handler parses the JSON on the handler's thread and fills
 * the MainLogic lists that the adapters read. The fields page, subjectId, isLastPage and isRun are
 * shared by the scroll listener, requestScore and handler to control paging, and back() resets
 * them.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.wk.adapter.ScoreAdapter;
import com.example.wk.adapter.SubjectAdapter;
import com.example.wk.bean.ScoreBean;
import com.example.wk.bean.Subject;
import com.example.wk.logic.MainLogic;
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

public class ScoreActivity extends BaseActivity implements View.OnClickListener{
	private RelativeLayout page1,page2,rmain;
	private ListView subjectView,scoreView;
	private Context context;
	private SubjectAdapter subAdapter;
	private ScoreAdapter scoreAdapter;
	/**
	 * Written by the worker thread just before it sends its message, then read by handleMessage;
	 * both request methods use this same field.
	 */
	private String strResult;
	private LinearLayout pro;
	/**
	 * page is the 1-based page number sent as currentPage; subjectId remembers the selected
	 * subject so that later pages query the same one.
	 */
	private int page=1,subjectId=0;
	/**
	 * isLastPage becomes true once allPages is no greater than page; isRun stays true while a
	 * next-page load is in flight so onScroll cannot start a duplicate request.
	 */
	private boolean isLastPage=false,isRun=false;

	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.score_layout);
		context=this;
		initView();
	}
	private void initView(){
		page1=(RelativeLayout)findViewById(R.id.page1);
		page2=(RelativeLayout)findViewById(R.id.page2);
		rmain=(RelativeLayout)findViewById(R.id.rmain);
		subjectView=(ListView)findViewById(R.id.subjectlist);
		scoreView=(ListView)findViewById(R.id.scorelist);
		pro=(LinearLayout)findViewById(R.id.pro);
	  // Reuses subjects already cached in MainLogic; otherwise the adapter is created later in
	  // handler, after the fetch succeeds.
	  if(MainLogic.getIns().getSubList().size()!=0){
		 subAdapter=new SubjectAdapter(context);
		 subjectView.setAdapter(subAdapter);
	  }else{
	  this.requestSubject();
	  }
		subjectView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Switches to the score page and loads page 1; page is still 1 here, either from its
			// initial value or from the reset in back().
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				page1.setVisibility(View.GONE);
				page2.setVisibility(View.VISIBLE);
				MainLogic.getIns().getSubList().get(position).getId();
				requestScore(MainLogic.getIns().getSubList().get(position).getId());
				// Kept so that scroll-triggered loads of later pages send the same subjectId.
				subjectId=MainLogic.getIns().getSubList().get(position).getId();
			}
		});
		
		rmain.setBackgroundResource(R.drawable.bt4);
		// Swaps the background of the child with id main on press and release; returning false
		// lets the click still reach onClick.
		rmain.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						arg0.findViewById(R.id.main).setBackgroundResource(R.drawable.bt4_1);
					} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
						arg0.findViewById(R.id.main).setBackgroundResource(R.drawable.bt4);
					}
				return false;
			}
		});
		rmain.setOnClickListener(this);
		scoreView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView arg0, int arg1) {}
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// Fires when the last row becomes visible: for example, firstVisible 10 plus
					// visible 5 equals total 15. totalItemCount > 0 stops an empty list from
					// triggering a load. page is incremented before the request so the new number
					// is sent as currentPage.
					if (visibleItemCount + firstVisibleItem == totalItemCount && totalItemCount > 0 && !isLastPage && !isRun) {
						if(page2.getVisibility() == View.VISIBLE){
						page++;
						isRun=true;
						requestScore(subjectId);
						}
					}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.rmain:
				back();
				break;
		}
	}
	/**
	 * On the score page this returns to the subject list, empties the shared score list and resets
	 * paging so the next subject starts at page 1; on the subject page it closes the activity.
	 */
	public void back(){
		if(page1.getVisibility()==View.GONE){
			page1.setVisibility(View.VISIBLE);
			page2.setVisibility(View.GONE);
			MainLogic.getIns().getScoreList().clear();
		   if(scoreAdapter!=null){
		    // Notifying keeps the adapter in step with the list that was just cleared.
		    scoreAdapter.notifyDataSetChanged();
		   }
			page=1;subjectId=0;isLastPage=false;isRun=false;//重置
		}else{
			this.finish();
		}
	}
	public void onBackPressed() {
		back();
	}
	@Override
	public void getSelBitmap(Bitmap bitmap) {}
	
	/**
	 * Posts action_flag=findSubject. The worker never touches views; it reports success (4644) or
	 * a non-200 response or exception (17) through handler.
	 */
	public void requestSubject(){
		if(DeviceUtil.isNetworkConnected(this)){
			disProgress();
			showProgress();
		new Thread(){
			@Override
			public void run() {
				Message msg=new Message();
				HttpPost httpRequest = new HttpPost(Constant.Root_Url);
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("action_flag", "findSubject"));
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param,HTTP.UTF_8));
						HttpResponse httpResponse = httpClient.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine().getStatusCode());
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							strResult = EntityUtils.toString(httpResponse.getEntity());// 获取返回数据
							System.out.println("................" + strResult);
							msg.what = 4644;
							handler.sendMessage(msg);
						} else {
							System.out.println("Error Response: "+ httpResponse.getStatusLine().toString());
							msg.what = 17;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
						msg.what = 17;
						handler.sendMessage(msg);
					} finally {
						// Runs on both the success and the failure path, so every request releases
						// its client.
						httpClient.getConnectionManager().shutdown();
					}
			}
		}.start();
	}else{
		showDialog("无法连接到网络，请检查您的网络环境！");
	}
  }
	

	/**
	 * A page-1 load shows the full progress indicator, while a later page shows only the pro
	 * footer view.
	 */
	public void requestScore(final int subjectId){
		if(DeviceUtil.isNetworkConnected(this)){
			disProgress();
			if(page==1){
			showProgress();
			}else{
			pro.setVisibility(View.VISIBLE);
			}
		new Thread(){
			@Override
			public void run() {
				Message msg=new Message();
				HttpPost httpRequest = new HttpPost(Constant.Root_Url);
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("action_flag", "formerlyScore"));
				param.add(new BasicNameValuePair("currentPage", String.valueOf(page)));
				param.add(new BasicNameValuePair("countPerPage", "15"));
				// The user id is read from ConfigApp "userid", with 0 used when it is absent.
				param.add(new BasicNameValuePair("userInformationId", String.valueOf(ConfigApp.getConfig().getInt("userid", 0))));
				param.add(new BasicNameValuePair("subjectId", String.valueOf(subjectId)));
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param,HTTP.UTF_8));
						HttpResponse httpResponse = httpClient.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine().getStatusCode());
						if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							strResult = EntityUtils.toString(httpResponse.getEntity());// 获取返回数据
							System.out.println("................" + strResult);
							msg.what = 4645;
							handler.sendMessage(msg);
						} else {
							System.out.println("Error Response: "+ httpResponse.getStatusLine().toString());
							msg.what = 17;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
						msg.what = 17;
						handler.sendMessage(msg);
						isRun=false;
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
			}
		}.start();
	}else{
		// Without a network, this undoes the increment made in onScroll so a retry asks for the
		// same page again; page never drops below 1.
		if(page>1)page--;//失败，页数还原
		isRun=false;
		showDialog("无法连接到网络，请检查您的网络环境！");
	}
  }

	public final Handler	handler	= new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
					// Failure path: undoes the page increment and clears isRun so scrolling to the
					// bottom can retry.
					case 17:
						disProgress();
						if(page>1)page--;//失败，页数还原
						isRun=false;
						showDialog("请求超时！");
					break;
					// Builds Subject objects from data.list (id, courseName), stores them in
					// MainLogic and creates a fresh adapter that reads that list; when succ is
					// false, the server message is toasted instead.
					case 4644:
					disProgress();
					try {
						JSONObject jo=new JSONObject(strResult);
						Boolean succ=jo.getBoolean("succ");
						String message=jo.getString("message");
						System.out.println(succ);
						if (succ) {
							   JSONObject data=jo.optJSONObject("data");
							   JSONArray list=data.optJSONArray("list");
							   List<Subject> subList=new ArrayList<Subject>();
								for(int i=0;i<list.length();i++){
								Subject sub=new Subject();
								JSONObject subObj=list.optJSONObject(i);
								sub.setId(subObj.optInt("id"));
								sub.setName(subObj.optString("courseName"));
								subList.add(sub);
								}
								MainLogic.getIns().setSubList(subList);
								subAdapter=new SubjectAdapter(context);
								subjectView.setAdapter(subAdapter);
						}else{
							Toast.makeText(ScoreActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					}catch (JSONException e) {
						e.printStackTrace();
					}
			   break;
				case 4645:
				disProgress();
				pro.setVisibility(View.GONE);
				try {
					JSONObject jo=new JSONObject(strResult);
					Boolean succ=jo.getBoolean("succ");
					String message=jo.getString("message");
					System.out.println(succ);
					if (succ) {
						   JSONObject data=jo.optJSONObject("data");
						   JSONObject pageObj=data.optJSONObject("page");
						   int allPage=pageObj.optInt("allPages");
						   // For example, allPages 3 with page 3 marks the last page, and allPages
						   // 0 also marks it on page 1.
						   if(allPage<=page)isLastPage=true;//是最后一页
						   JSONArray list=pageObj.optJSONArray("currentList");
						 
						   if(list!=null){
						    List<ScoreBean> scoreList=new ArrayList<ScoreBean>();
							for(int i=0;i<list.length();i++){
							   ScoreBean score=new ScoreBean();
							   JSONObject scoreObj=list.optJSONObject(i);
							   score.setExamName(scoreObj.optString("examName"));
							   score.setScore(scoreObj.optString("score"));
							   score.setAverage(scoreObj.optString("averageScore"));
							   score.setRank(scoreObj.optString("ranking"));
							   scoreList.add(score);
						   }
						   // Page 1 replaces the stored list and attaches a new adapter; later
						   // pages append to the list and refresh the existing adapter.
						   if(page==1){
							MainLogic.getIns().setScoreList(scoreList);
							scoreAdapter=new ScoreAdapter(context);
							scoreView.setAdapter(scoreAdapter);
						  }else{
						    MainLogic.getIns().addScoreList(scoreList);
						    scoreAdapter.notifyDataSetChanged();
						  }
						  isRun=false;
					    }
					}else{
						Toast.makeText(ScoreActivity.this, message, Toast.LENGTH_SHORT).show();
						// A server rejection undoes the page increment in the same way as a
						// network failure.
						if(page>1)page--;//失败，页数还原
						isRun=false;
					}
				}catch (JSONException e) {
					e.printStackTrace();
					isRun=false;
				}
		   break;
			default:
				break;
			}
		}
	};

}
