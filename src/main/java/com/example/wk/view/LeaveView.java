/*
 * Collects a leave request (a type from a radio group, start and end dates, a reason) in an
 * inflated form and posts it to the server. Date picking goes through the listener's calendar,
 * with Constant.datetype set to "1" or "2" first; the chosen DateOfWK comes back through
 * requestStart or requestEnd. Commit checks the fields in a fixed order, then posts them on a
 * worker thread. The worker stores the body in strResult and signals handler with 0x1224 or 0x11;
 * handler parses the JSON, shows a toast, dismisses progress and goes back on success. The
 * listener must be set before any tap, because every click path uses it.
 */
package com.example.wk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.BaseActivity;
import com.example.wk.activity.LeaveMainActivity;
import com.example.wk.activity.R;
import com.example.wk.bean.DateOfWK;
import com.example.wk.logic.LeaveViewChangeListener;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

public class LeaveView extends RelativeLayout {

	private Context ctx;
	
	private RelativeLayout rmain;
	private TextView commit;
	private TextView startdate;
	private TextView enddate;
	private ImageView startdateimage;
	private ImageView enddateimage;
	private EditText content;
	private RadioGroup radioGroup;
	private TextView leaverecords;
	
	private LeaveViewChangeListener leaveViewChangeListener;
	
	/**
	 * Response body written by the worker thread just before it sends 0x1224, and read by handler
	 * only in that branch.
	 */
	private String strResult;
	
	/**
	 * Label text of the checked radio button, sent verbatim as leaverecordsType; the empty string
	 * means nothing is chosen and blocks commit.
	 */
	private String type = "";
	
	
	public LeaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.leave, this);
		rmain = (RelativeLayout) findViewById(R.id.rmain);
		commit = (TextView) findViewById(R.id.commit);
		startdate = (TextView) findViewById(R.id.startdate);
		enddate = (TextView) findViewById(R.id.enddate);
		startdateimage = (ImageView) findViewById(R.id.startdateimage);
		enddateimage = (ImageView) findViewById(R.id.enddateimage);
		content = (EditText) findViewById(R.id.content);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		leaverecords = (TextView) findViewById(R.id.leaverecord);
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				RadioButton  radioButton = (RadioButton) findViewById(checkedId);
				type = String.valueOf(radioButton.getText())   ;

			}
		});
		
		rmain.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps the background of the R.id.main child between pressed and normal
				// drawables.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.findViewById(R.id.main).setBackgroundResource(
							R.drawable.bt_1);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.findViewById(R.id.main).setBackgroundResource(
							R.drawable.bt);
				}
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires doBack.
				return false;
			}
		});
		
		rmain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				leaveViewChangeListener.doBack();
			}
		});
		
		leaverecords.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				leaveViewChangeListener.showLeaveRecords();
				// After the listener shows the records, message 279 goes to LeaveMainActivity's
				// static sender with no payload.
				LeaveMainActivity.sendHandlerMessage(279,
						null);
			}
		});
		
		startdateimage.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Sets the shared static datetype before opening the calendar, so the start-date
				// picker is marked "1" and the end-date picker "2".
				Constant.datetype = "1";				
				leaveViewChangeListener.showCal();
			}
		});
		
		enddateimage.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				Constant.datetype = "2";				
				leaveViewChangeListener.showCal();
			}
		});
		
		commit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the first failing check shows a toast, in this order: type, start date, end
				// date, date order, reason.
				if (type.equals(""))
				{
					Toast.makeText(ctx, "类型未选择", Toast.LENGTH_SHORT).show();
				}
				else if (startdate.getText().toString().equals(""))
				{
					Toast.makeText(ctx, "起始日期未选择", Toast.LENGTH_SHORT).show();
				}
				else if (enddate.getText().toString().equals(""))
				{
					Toast.makeText(ctx, "结束日期未选择", Toast.LENGTH_SHORT).show();
				}
				else if (startdate.getText().toString().compareTo(enddate.getText().toString())>0)
				{
					Toast.makeText(ctx, "日期有误", Toast.LENGTH_SHORT).show();
				}
				else if ("".equals(content.getText().toString()))
				{
					Toast.makeText(ctx, "请填写请假原因!", Toast.LENGTH_SHORT).show();
				}
				else if (DeviceUtil.isNetworkConnected(ctx))
				{
					final BaseActivity activity = (BaseActivity)ctx;
					// Any existing progress indicator is dismissed before a new one is shown;
					// handler dismisses it again on either outcome.
					activity.disProgress();
					activity.showProgress();
					new Thread()
					{
						public void run()
						{
							Message msg = new Message();
							HttpPost httpRequest = new HttpPost(Constant.Root_Url);
							//取得默认的HttpClient
							HttpClient httpclient = new DefaultHttpClient();
				            List<NameValuePair> params = new ArrayList<NameValuePair>();
				            // The user id comes from the app config and falls back to 0 when
				            // "userid" is absent.
				            params.add(new BasicNameValuePair("userInformationId",String.valueOf(ConfigApp.getConfig().getInt("userid",0))));
				            params.add(new BasicNameValuePair("action_flag", "leaverecordsAdd"));
				            params.add(new BasicNameValuePair("leaverecordsType", type));
				            params.add(new BasicNameValuePair("leaverecordsStartDate", startdate.getText().toString()));
				            params.add(new BasicNameValuePair("leaverecordsEndDate", enddate.getText().toString()));
				            params.add(new BasicNameValuePair("leaverecordsExplain", content.getText().toString()));
							try {							
								// UTF-8 form encoding keeps non-ASCII text in the type label and
								// the reason intact.
								HttpEntity httpentity = new UrlEncodedFormEntity(params,HTTP.UTF_8);
								//将请求实体设置到httpRequest对象中
								httpRequest.setEntity(httpentity);				
								//取得HttpResponse
								HttpResponse httpResponse = httpclient.execute(httpRequest);
								System.out.println(httpResponse.getStatusLine().getStatusCode());
								//HttpStatus.SC_OK表示连接成功
								if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
								{
									//取得返回的字符串
									strResult = EntityUtils.toString(httpResponse.getEntity());
									System.out.println("................"+strResult);
									// Code 0x1224 means only HTTP 200; the JSON body may still
									// report a failure, which handler checks.
									msg.what = 0x1224;
									handler.sendMessage(msg);
								}
								else
								{
									System.out.println("Error Response: "+httpResponse.getStatusLine().toString());
									// A non-200 status and any thrown exception both end in 0x11,
									// which handler shows as a timeout dialog.
									msg.what = 0x11;
									handler.sendMessage(msg);
								}
							} catch (Exception e)
							{
								System.out.println(e.getMessage());
								msg.what = 0x11;
								handler.sendMessage(msg);
							}
							finally
							{
								// Runs on success and on failure, so the client's connections are
								// released after every request.
								httpclient.getConnectionManager().shutdown();
							}
						}
					}.start();
				}
				else
				{
					((BaseActivity) ctx).showDialog("无法连接到网络，请检查您的网络环境！");
				}
			}
		});
	}

	/**
	 * Must be called before the user can tap anything, since the click handlers and handler call
	 * this listener.
	 */
	public void setLeaveViewChangeListener(LeaveViewChangeListener leaveViewChangeListener) 
	{
		this.leaveViewChangeListener = leaveViewChangeListener;
	}
	
	/**
	 * Formats a DateOfWK as year.MM.dd into the start field; the argument must be a DateOfWK or
	 * the cast throws. The month is stored zero-based, so year Y, month 0, day 7 becomes
	 * "Y.01.07".
	 */
	public void requestStart(Object startDate)
	{
		String date1;
		String month;
		String day;
		
		date1 = String.valueOf(((DateOfWK)startDate).getYear());
		
		// zero-padded so that dates compare correctly as strings
		if(((DateOfWK)startDate).getMonth()+1<10)
		{
			month = "0"+String.valueOf(((DateOfWK)startDate).getMonth()+1);
		}
		else{
			month = String.valueOf(((DateOfWK)startDate).getMonth()+1);
		}
		
		if(((DateOfWK)startDate).getDay()<10)
		{
			day = "0"+String.valueOf(((DateOfWK)startDate).getDay());
		}
		else{
			day = String.valueOf(((DateOfWK)startDate).getDay());
		}
		
		startdate.setText(date1+"."+month+"."+day);
	}
	
	/**
	 * Mirrors requestStart for the end-date field, with the same zero-based month and padding, so
	 * the two strings stay comparable.
	 */
	public void requestEnd(Object endDate)
	{
		String date1;
		String month;
		String day;
		
		date1 = String.valueOf(((DateOfWK)endDate).getYear());
		
		// zero-padded so that dates compare correctly as strings
		if(((DateOfWK)endDate).getMonth()+1<10)
		{
			month = "0"+String.valueOf(((DateOfWK)endDate).getMonth()+1);
		}
		else{
			month = String.valueOf(((DateOfWK)endDate).getMonth()+1);
		}
		
		if(((DateOfWK)endDate).getDay()<10)
		{
			day = "0"+String.valueOf(((DateOfWK)endDate).getDay());
		}
		else{
			day = String.valueOf(((DateOfWK)endDate).getDay());
		}
		
		enddate.setText(date1+"."+month+"."+day);
	}

	
	/**
	 * Created with no explicit Looper, so it is bound to the thread that constructs the view, and
	 * the worker thread's messages are handled there.
	 */
	public final Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == 0x1224) 
			{
				try 
				{
					// On a JSONException a failure toast is shown; the progress indicator is still
					// dismissed below.
					JSONObject jo = new JSONObject(strResult);
					// A missing "succ" or "message" key throws JSONException and lands in the
					// catch below.
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					
					// Both outcomes show the server's message; only success also calls doBack to
					// leave the form.
					if (!succ)
					{
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					} 
					else
					{
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
						leaveViewChangeListener.doBack();
					}
				} catch (JSONException e) 
				{
					e.printStackTrace();
					Toast.makeText(ctx, "保存失败！", Toast.LENGTH_SHORT).show();
				}
				// Reached after both the parsed path and the JSONException path, so progress is
				// always cleared for 0x1224.
				final BaseActivity activity = (BaseActivity)ctx;
				activity.disProgress();
			}
			else if (msg.what == 0x11) 
			{
				// Progress is dismissed before the dialog opens, for both non-200 responses and
				// exceptions.
				final BaseActivity activity = (BaseActivity)ctx;
				activity.disProgress();
				((BaseActivity) ctx).showDialog("请求超时！");
			}
		}
	};
}
