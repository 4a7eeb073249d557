/*
 * Shows score management for one class, whose id and name arrive as intent extras. A single
 * "scoreManagerForApp" POST for that classId returns subjects with their nested exams. Subjects
 * are shown in one list and the selected subject's exams in a second list; tapping an exam opens
 * ScoreExamActivity. The worker thread stores the response body in strResult and posts 4644 or 17
 * to handler, which builds the Subject list in MainLogic and fills examList, the same list
 * instance that ExamAdapter displays. The selected subject is marked with type 0 and every other
 * subject with type 1.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.adapter.ExamAdapter;
import com.example.wk.adapter.SubjectListAdapter;
import com.example.wk.bean.ExamBean;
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

public class ScoreChooceExamActivity extends BaseActivity implements View.OnClickListener{
	private ListView subjectListView,examListView;
	private RelativeLayout top,rmain;
	private TextView wk;
	private SubjectListAdapter subjectAdapter;
	private ExamAdapter examAdapter;
	private String className,strResult;
	private int classId;
    /**
     * This one list instance is handed to ExamAdapter and only changed in place with clear and
     * addAll; assigning a new list would leave the adapter showing the old one.
     */
    private List<ExamBean> examList=new ArrayList<ExamBean>();
	private Context context;
	/**
	 * Index of the subject tapped most recently.
	 */
	private int subIndex=0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chooceexamlayout);
		context=this;
		// classId falls back to 0 when the extra is missing.
		classId=getIntent().getIntExtra("id", 0);
		className=getIntent().getStringExtra("name");
		initView();
		// initView must run first, because the handler fills the list views it looks up.
		request();
	}
	public  void initView(){
		wk=(TextView)findViewById(R.id.wk);
		top=(RelativeLayout)findViewById(R.id.top);
		rmain=(RelativeLayout)findViewById(R.id.rmain);
		subjectListView=(ListView)findViewById(R.id.subjectList);
		examListView=(ListView)findViewById(R.id.examList);
		wk.setText(className+"成绩管理");
		rmain.setOnClickListener(this);
		// A root value of 0 or 1 picks a background set with a press effect; any other value keeps
		// the layout defaults and adds no touch listener.
		switch(ConfigApp.getConfig().getInt("root",0)){
		case 0:
			top.setBackgroundResource(R.drawable.yz_bg1);
			rmain.setBackgroundResource(R.drawable.yz_bta7);
			rmain.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View arg0, MotionEvent arg1) {
						if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
							arg0.findViewById(R.id.main).setBackgroundResource(R.drawable.yz_bta7_2);
						} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
							arg0.findViewById(R.id.main).setBackgroundResource(R.drawable.yz_bta7);
						}
					return false;
				}
			});
			break;
		case 1:
			top.setBackgroundResource(R.drawable.ls_bg1);
			rmain.setBackgroundResource(R.drawable.ls_bt4);
			rmain.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View arg0, MotionEvent arg1) {
						if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
							arg0.findViewById(R.id.main).setBackgroundResource(R.drawable.ls_bt4_1);
						} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
							arg0.findViewById(R.id.main).setBackgroundResource(R.drawable.ls_bt4);
						}
					return false;
				}
			});
			break;
		}
		subjectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Marks the tapped subject with type 0 and all others with 1, following the same
				// convention the handler uses when it preselects the first subject.
				subIndex=arg2;
				List<Subject> list=MainLogic.getIns().getSubList();
				for (int i = 0; i < list.size(); i++) {
					if(i==arg2){
						list.get(i).setType(0);
					}else{
						list.get(i).setType(1);
					}
				}
				MainLogic.getIns().setSubList(list);
				List<ExamBean> elist=list.get(arg2).getExamList();
				if(elist!=null)elist.size();
				// Replaces the contents of the shared examList with the tapped subject's exams,
				// then refreshes both adapters so the selection marking and the exam rows update
				// together.
				examList.clear();
				examList.addAll(elist);
				subjectAdapter.notifyDataSetChanged();
				examAdapter.notifyDataSetChanged();
			}
		});
		examListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				Intent intent = new Intent();
				intent.setClass(ScoreChooceExamActivity.this, ScoreExamActivity.class);
				// Passes the tapped exam's name and id through to ScoreExamActivity.
				intent.putExtra("examName", examList.get(arg2).getExamName());
				intent.putExtra("examId", examList.get(arg2).getExamId());
				startActivity(intent);
			}
		});
	}
	/**
	 * Posts action_flag=scoreManagerForApp with classId; a non-200 response or an exception is
	 * reported as message 17.
	 */
	public void request(){
		if(DeviceUtil.isNetworkConnected(this)){
			disProgress();
			showProgress();
		new Thread(){
			@Override
			public void run() {
				Message msg=new Message();
				HttpPost httpRequest = new HttpPost(Constant.Root_Url);
				List<NameValuePair> param = new ArrayList<NameValuePair>();
				param.add(new BasicNameValuePair("action_flag", "scoreManagerForApp"));
				param.add(new BasicNameValuePair("classId", String.valueOf(classId)));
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
						httpClient.getConnectionManager().shutdown();
					}
			}
		}.start();
	}else{
		showDialog("无法连接到网络，请检查您的网络环境！");
	}
  }
	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
					case 17:
						disProgress();
						showDialog("请求超时！");
					break;
					case 4644:
					disProgress();
					try {
						JSONObject jo=new JSONObject(strResult);
						Boolean succ=jo.getBoolean("succ");
						String message=jo.getString("message");
						int code=jo.optInt("code");
						System.out.println(succ);
						// A code of -1 counts as failure even when succ is true, and the server
						// message is toasted.
						if (succ&&code!=-1) {
							   JSONObject data=jo.optJSONObject("data");
							   JSONArray list=data.optJSONArray("subjects");
							   List<Subject> subList=new ArrayList<Subject>();
								for(int i=0;i<list.length();i++){
								Subject sub=new Subject();
								JSONObject subObj=list.optJSONObject(i);
								// The first subject starts out selected, which matches examList
								// being filled from subList.get(0) below.
								if(i==0){
									sub.setType(0);
								}else{
									sub.setType(1);
								}
								sub.setId(subObj.optInt("id"));
								sub.setName(subObj.optString("name"));
								JSONArray examArray=subObj.optJSONArray("exams");
								List<ExamBean> examlist=new ArrayList<ExamBean>();
								// Each subject's nested "exams" array becomes its own ExamBean
								// list, which is stored on the Subject so a later tap can show it
								// without another request.
								for(int j=0;j<examArray.length();j++){
								 JSONObject examObj=examArray.optJSONObject(j);
								 ExamBean exam=new ExamBean();
								 exam.setExamId(examObj.optInt("id"));
								 exam.setExamName(examObj.optString("examName"));
								 exam.setSubjectId(examObj.optInt("subjectId"));
								 examlist.add(exam);
								}
								sub.setExamList(examlist);
								subList.add(sub);
								}
							MainLogic.getIns().setSubList(subList);
							subjectAdapter=new SubjectListAdapter(context);
							subjectListView.setAdapter(subjectAdapter);
							// With no subjects, examList stays empty, but the exam adapter is
							// still attached.
							if(!subList.isEmpty())examList.addAll(subList.get(0).getExamList());
							examAdapter=new ExamAdapter(context,examList);
							examListView.setAdapter(examAdapter);
						}else{
							Toast.makeText(ScoreChooceExamActivity.this, message, Toast.LENGTH_SHORT).show();
						}
					}catch (JSONException e) {
						e.printStackTrace();
						// A JSON parse error shows the same dialog as a network failure.
						showDialog("请求超时！");
					}
			   break;
			default:
				break;
			}
		}
	};

	public void getSelBitmap(Bitmap bitmap){}
	/**
	 * Tapping rmain simply closes this screen.
	 */
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.rmain:
				finish();
				break;
		}
	}
}
