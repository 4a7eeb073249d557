/*
 * Shows one school notice, chosen by the position stored in MainLogic, with its title, date, HTML
 * body, click count and publisher. The constructor styles the header and back button from the
 * login flag and the stored "root" role, and the back click returns to the list through the
 * listener. request posts the notice id on a worker thread, keeps the body in strResult and
 * signals handler, which parses the JSON and fills the views on the constructing thread. clear and
 * the back button empty the title, date and body; the click count and publisher keep their last
 * values.
 */
package com.example.wk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.BaseActivity;
import com.example.wk.activity.R;
import com.example.wk.bean.SchoolNotice;
import com.example.wk.logic.MainLogic;
import com.example.wk.logic.ViewChangeListener;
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
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolNoticeDetailView extends RelativeLayout {

	private RelativeLayout detail_rback, detail_top;
	private TextView detail_title, detail_time, detail_publish, detail_click;
	private WebView detail_detail;
	private ViewChangeListener viewChangeListener;
	/**
	 * Response body written by the worker thread and read by handler when it receives 0x1224.
	 */
	private String strResult;
	private Context ctx;

	public SchoolNoticeDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.schoolnoticedetail, this);
		detail_rback = (RelativeLayout) findViewById(R.id.detail_rback);
		detail_title = (TextView) findViewById(R.id.detail_title);
		detail_time = (TextView) findViewById(R.id.detail_time);
		detail_detail = (WebView) findViewById(R.id.detail_detail);
		detail_top = (RelativeLayout) findViewById(R.id.detail_top);
		detail_click = (TextView) findViewById(R.id.detail_click);
		detail_publish = (TextView) findViewById(R.id.detail_publish);
		// Lets the user zoom the HTML body.
		detail_detail.getSettings().setSupportZoom(true);
		// Logged-in users get the style for root 2, 1 or 0. Here getInt defaults to 0, so a
		// logged-in user with no stored role gets the root-0 style. Logged-out users get the same
		// style as root 2.
		if (ConfigApp.getConfig().getBoolean("islogin", false)) {
			if (ConfigApp.getConfig().getInt("root", 0) == 2) {
				detail_top.setBackgroundResource(R.drawable.bg1);
				detail_rback.setBackgroundResource(R.drawable.bt4);
				detail_rback.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						// Actions 0 and 1 are ACTION_DOWN and ACTION_UP, so the back image takes
						// its pressed look while held. Returning false lets the click listener
						// still run.
						if (arg1.getAction() == 0) {
							arg0.findViewById(R.id.detail_back).setBackgroundResource(R.drawable.bt4_1);
						} else if (arg1.getAction() == 1) {
							arg0.findViewById(R.id.detail_back).setBackgroundResource(R.drawable.bt4);
						}
						return false;
					}
				});
			} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
				detail_top.setBackgroundResource(R.drawable.ls_bg1);
				detail_rback.setBackgroundResource(R.drawable.ls_bt4);
				detail_rback.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						if (arg1.getAction() == 0) {
							arg0.findViewById(R.id.detail_back).setBackgroundResource(R.drawable.ls_bt4_1);
						} else if (arg1.getAction() == 1) {
							arg0.findViewById(R.id.detail_back).setBackgroundResource(R.drawable.ls_bt4);
						}
						return false;
					}
				});
			} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
				detail_top.setBackgroundResource(R.drawable.yz_bg1);
				detail_rback.setBackgroundResource(R.drawable.yz_bta7);
				detail_rback.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						if (arg1.getAction() == 0) {
							arg0.findViewById(R.id.detail_back).setBackgroundResource(R.drawable.yz_bta7_2);
						} else if (arg1.getAction() == 1) {
							arg0.findViewById(R.id.detail_back).setBackgroundResource(R.drawable.yz_bta7);
						}
						return false;
					}
				});
			}
		} else {
			detail_top.setBackgroundResource(R.drawable.bg1);
			detail_rback.setBackgroundResource(R.drawable.bt4);
			detail_rback.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == 0) {
						arg0.findViewById(R.id.detail_back).setBackgroundResource(R.drawable.bt4_1);
					} else if (arg1.getAction() == 1) {
						arg0.findViewById(R.id.detail_back).setBackgroundResource(R.drawable.bt4);
					}
					return false;
				}
			});
		}
		detail_rback.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {				
				// Returns to the notice list, then empties the title, date and web body; the click
				// count and publisher keep their previous text.
				viewChangeListener.showNotice();
				detail_title.setText("");
				detail_time.setText("");
				detail_detail.loadData("", "text/html; charset=UTF-8", null);
			}
		});
		
	}
	
	public void setViewChangeListener(ViewChangeListener viewChangeListener) {
		this.viewChangeListener = viewChangeListener;
	}

	/**
	 * 向后台请求数据
	 */
	public void request() {
		// With no network only a dialog appears. Otherwise the progress indicator is reset and a
		// worker thread posts the request.
		if (DeviceUtil.isNetworkConnected(ctx)) {
			((BaseActivity) ctx).disProgress();
			((BaseActivity) ctx).showProgress();
			new Thread() {

				public void run() {
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(
							"http://school.example/app/MsgDetailApi.action");
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					// MainLogic's school notice list must hold an entry at the stored position;
					// that entry's id is sent as newsId.
					param.add(new BasicNameValuePair("newsId",
							((SchoolNotice) (MainLogic.getIns()
									.getSchoolNotice()
									.get(MainLogic.getIns().getPosition())))
									.getId() + ""));
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param,
								"UTF-8"));
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						// A 200 status posts 0x1224 with the body in strResult. Other statuses and
						// exceptions post 0x11, which is shown as a timeout dialog.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							strResult = EntityUtils.toString(httpResponse
									.getEntity());
							System.out
									.println("................" + strResult);

							msg.what = 0x1224;
							handler.sendMessage(msg);
						} else {
							System.out.println("Error Response: "
									+ httpResponse.getStatusLine().toString());
							msg.what = 0x11;
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
						msg.what = 0x11;
						handler.sendMessage(msg);
					} finally {
						// Shuts down the client created for this call on every path.
						httpClient.getConnectionManager().shutdown();
					}
				}

			}.start();
		} else {
			((BaseActivity) ctx)
					.showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}
	
	/**
	 * Built with the no-argument Handler constructor, so messages are handled on the looper of the
	 * thread that constructs the view, where the views can be updated.
	 */
	public final Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			if (msg.what == 0x1224) {
				try {
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (succ) {	
						String data = jo.getString("data");
						JSONObject joo = new JSONObject(data);
						// Expected shape: data holds a news object with newsClick, newsPublisher,
						// newsContent, newsTitle and newsDate. newsClick is an int and is shown as
						// text.
						String item = joo.getString("news");
						JSONObject jooo = new JSONObject(item);
						int newsClick = jooo.getInt("newsClick");
						String newsPublisher = jooo.getString("newsPublisher");
						String content = jooo.getString("newsContent");
						String title = jooo.getString("newsTitle");
						String date = jooo.getString("newsDate");
						detail_title.setText(title);
						detail_time.setText(date);
						// newsContent is loaded as HTML, with UTF-8 declared in the MIME type.
						detail_detail.loadData(content, "text/html; charset=UTF-8", null);
						detail_click.setText(newsClick + "");
						detail_publish.setText(newsPublisher);
					} else {
						// When succ is false, the server's message is shown as a toast and the
						// views keep their current text.
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Every field is read before any view is set, so a missing key leaves all
					// views unchanged; the progress indicator still closes after the catch.
					e.printStackTrace();
				}
				((BaseActivity) ctx).disProgress();
			} else if (msg.what == 0x11) {
				((BaseActivity) ctx).disProgress();
				((BaseActivity) ctx).showDialog("请求超时！");
			}
		};
	};
	
	/**
	 * Empties the same three views as the back button, without calling the listener.
	 */
	public void clear() {
		detail_title.setText("");
		detail_time.setText("");
		detail_detail.loadData("", "text/html; charset=UTF-8", null);
	}
	
}
