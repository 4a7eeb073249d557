/*
 * Shows the details of one notice picked from a shared list, and lets the notice's own publisher
 * delete it. request and requestDel each post a form to Constant.Root1 on a new thread. The form
 * holds the stored user id, the id of the OATeacher at MainLogic's current position, and an action
 * flag. The worker thread stores the body in strResult and posts a code to handler, which parses
 * the JSON and updates the widgets. The change listener must be set before the back button, the
 * statistics icon or a successful delete is handled, because those paths call it directly.
 */
package com.example.wk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.BaseActivity;
import com.example.wk.activity.OAForStudentMainActivity;
import com.example.wk.activity.R;
import com.example.wk.bean.OATeacher;
import com.example.wk.logic.MainLogic;
import com.example.wk.logic.OAForTeacherViewChangeListener;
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

public class OAForStudentDetailView extends RelativeLayout {
	/**
	 * Cast to BaseActivity for progress and dialog calls, so this view must be created with a
	 * BaseActivity context or those calls throw ClassCastException.
	 */
	private Context ctx;

	private RelativeLayout detail_rback;
	private TextView detail_title;
	private TextView detail_time;
	private TextView detail_detail;
	private RelativeLayout detail_top;
	private TextView detail_publish;
	private ImageView detail_tongji;
	private TextView del;

	private OAForTeacherViewChangeListener oaForTeacherViewChangeListener;

	public OAForStudentDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		// Inflating with this as the root attaches the layout's children to this view, which is
		// what lets the findViewById calls below find them.
		LayoutInflater.from(context)
				.inflate(R.layout.oaforteacherdetail, this);

		detail_rback = (RelativeLayout) findViewById(R.id.detail_rback);
		detail_title = (TextView) findViewById(R.id.detail_title);
		detail_time = (TextView) findViewById(R.id.detail_time);
		detail_detail = (TextView) findViewById(R.id.detail_detail);
		detail_top = (RelativeLayout) findViewById(R.id.detail_top);
		detail_publish = (TextView) findViewById(R.id.detail_publish);
		detail_tongji = (ImageView) findViewById(R.id.detail_tongji);
		del = (TextView) findViewById(R.id.del);

		// theme the header and back button by user role
		if (ConfigApp.getConfig().getBoolean("islogin", false)) {
			// While logged in, root values 2, 1 and 0 each pick their own header and button
			// drawables; any other root value leaves the layout's own backgrounds and adds no
			// touch feedback. Logged-out users get the same set as root 2.
			if (ConfigApp.getConfig().getInt("root", 0) == 2) {
				detail_top.setBackgroundResource(R.drawable.bg1);
				detail_rback.setBackgroundResource(R.drawable.bt4);
				detail_rback.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Swaps the pressed image on the detail_back child while the finger is
						// down and restores it on release; a cancelled touch never restores it.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.findViewById(R.id.detail_back)
									.setBackgroundResource(R.drawable.bt4_1);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							v.findViewById(R.id.detail_back)
									.setBackgroundResource(R.drawable.bt4);
						}
						// Returning false leaves the event unconsumed, so the view's normal click
						// handling still runs and the click listener below still fires.
						return false;
					}
				});
			} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
				detail_top.setBackgroundResource(R.drawable.ls_bg1);
				detail_rback.setBackgroundResource(R.drawable.ls_bt4);
				detail_rback.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.findViewById(R.id.detail_back)
									.setBackgroundResource(R.drawable.ls_bt4_1);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							v.findViewById(R.id.detail_back)
									.setBackgroundResource(R.drawable.ls_bt4);
						}
						return false;
					}
				});
			} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
				detail_top.setBackgroundResource(R.drawable.yz_bg1);
				detail_rback.setBackgroundResource(R.drawable.yz_bta7);
				detail_rback.setOnTouchListener(new OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							v.findViewById(R.id.detail_back)
									.setBackgroundResource(
											R.drawable.yz_bta7_2);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							v.findViewById(R.id.detail_back)
									.setBackgroundResource(R.drawable.yz_bta7);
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
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.findViewById(R.id.detail_back).setBackgroundResource(
								R.drawable.bt4_1);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.findViewById(R.id.detail_back).setBackgroundResource(
								R.drawable.bt4);
					}
					return false;
				}
			});
		}

		// Clears the fields so the next notice opened does not briefly show this one's text, and
		// hides delete until the handler decides again.
		detail_rback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				oaForTeacherViewChangeListener.showList();

				detail_title.setText("");
				detail_time.setText("");
				detail_detail.setText("");
				del.setVisibility(View.GONE);
			}
		});

		del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				requestDel();
			}
		});

		detail_tongji.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Code 276 is handed to the main activity's static handler alongside switching to
				// the statistics screen.
				oaForTeacherViewChangeListener.showTongji();
				OAForStudentMainActivity
						.sendHandlerMessage(276, null);
			}
		});
	}

	public void setOAForTeacherViewChangeListener(
			OAForTeacherViewChangeListener oaForTeacherViewChangeListener) {
		this.oaForTeacherViewChangeListener = oaForTeacherViewChangeListener;
	}

	public void request() {
		// Any progress dialog already up is dismissed before a new one is shown, so a repeated tap
		// leaves one dialog, which the handler closes on every reply.
		if (DeviceUtil.isNetworkConnected(ctx)) {
			((BaseActivity) ctx).disProgress();
			((BaseActivity) ctx).showProgress();
			new Thread() {
				public void run() {
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root1);
					List<NameValuePair> param = new ArrayList<NameValuePair>();

					param.add(new BasicNameValuePair("userInformationId", String
							.valueOf((ConfigApp.getConfig().getInt("userid", 0)))));
					// The notice id comes from the shared list at the shared position, so the list
					// and position must still point at the notice this view is showing when the
					// thread runs.
					param.add(new BasicNameValuePair("noticeId",
							String.valueOf(((OATeacher) MainLogic.getIns().getOaTeacher()
									.get(MainLogic.getIns().getPosition()))
									.getId())));
					param.add(new BasicNameValuePair("action_flag",
							"getStudentNotice"));

					// A new client is made per request and its connection manager is shut down in
					// finally, whatever the outcome.
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param,
								"UTF-8"));
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);

						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						// Only status 200 counts as a reply; strResult is written before the
						// message is sent, so the handler always reads the body for that send.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {

							strResult = EntityUtils
									.toString(httpResponse.getEntity());
							System.out.println("................" + strResult);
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
						httpClient.getConnectionManager().shutdown();
					}
				}
			}.start();
		} else {
			((BaseActivity) ctx).showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}

	/**
	 * Written by worker threads and read by handler; request and requestDel share it, so the
	 * handler sees whichever body was stored last.
	 */
	private String strResult;

	/**
	 * Created while the view is constructed, so it is bound to that thread's looper (normally the
	 * UI thread) and widget updates here run there. Code 4644 carries notice details, 4645 a
	 * delete result, and 17 any network failure.
	 */
	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 4644) {
				try {
					// Expected reply: succ, message, and data, where data holds a notice object.
					// getString on a nested object returns its JSON text, which is why data and
					// notice are each parsed again.
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);

					if (!succ) {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					} else {
						String data = jo.getString("data");
						JSONObject joo = new JSONObject(data);
						String item = joo.getString("notice");

						JSONObject jooo = new JSONObject(item);
						String newsPublisher = jooo.getString("username");
						String content = jooo.getString("content");
						String title = jooo.getString("title");
						String date = jooo.getString("time");
						// The notice's userInformationId is compared with the stored userid below;
						// for example userid 15 and userInformationId 15 show the delete button,
						// and with root 1 it gets the teacher selector.
						int noticeid = jooo.getInt("userInformationId");

						detail_title.setText(title);
						detail_time.setText(date);
						// The content is rendered as HTML rather than shown as raw markup.
						detail_detail.setText(Html.fromHtml(content));
						detail_publish.setText(newsPublisher);

						// only the publisher of the notice may delete it
						if (ConfigApp.getConfig().getInt("userid", 0) == noticeid) {
							del.setVisibility(View.VISIBLE);
							// The default here is -1, so a missing root matches none of the
							// branches and the button keeps whatever background it already had.
							if (ConfigApp.getConfig().getInt("root", -1) == 2)
								del.setBackgroundResource(R.drawable.button_student_selector);
							else if (ConfigApp.getConfig().getInt("root", -1) == 1)
								del.setBackgroundResource(R.drawable.button_teacher_selector);
							else if (ConfigApp.getConfig().getInt("root", -1) == 0)
								del.setBackgroundResource(R.drawable.button_head_selector);
						} else {
							del.setVisibility(View.GONE);
						}
					}
				} catch (JSONException e) {
					// A parse error is only printed; the progress dialog is still dismissed just
					// below, and the fields keep their previous text.
					e.printStackTrace();
				}
				((BaseActivity) ctx).disProgress();
			} else if (msg.what == 17) {
				((BaseActivity) ctx).disProgress();
				((BaseActivity) ctx).showDialog("请求超时！");
			} else if (msg.what == 4645) {
				// Both outcomes show the server's message; only success returns to the list and
				// sends code 277 to the main activity.
				try {
					JSONObject jo = new JSONObject(strResult);
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);

					if (!succ) {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
						oaForTeacherViewChangeListener.showList();
						OAForStudentMainActivity.sendHandlerMessage(
								277, null);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				((BaseActivity) ctx).disProgress();
			}
		}
	};

	/**
	 * Same flow as request, with action flag deleteClassNotice and result code 4645, so the
	 * handler tells the two replies apart by code alone.
	 */
	public void requestDel() {
		if (DeviceUtil.isNetworkConnected(ctx)) {
			((BaseActivity) ctx).disProgress();
			((BaseActivity) ctx).showProgress();
			new Thread() {
				public void run() {
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root1);
					List<NameValuePair> param = new ArrayList<NameValuePair>();

					param.add(new BasicNameValuePair("userInformationId", String
							.valueOf((ConfigApp.getConfig().getInt("userid", 0)))));
					param.add(new BasicNameValuePair("noticeId",
							String.valueOf(((OATeacher) MainLogic.getIns().getOaTeacher()
									.get(MainLogic.getIns().getPosition()))
									.getId())));
					param.add(new BasicNameValuePair("action_flag",
							"deleteClassNotice"));

					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param,
								"UTF-8"));
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);

						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							strResult = EntityUtils
									.toString(httpResponse.getEntity());
							System.out.println("................" + strResult);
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
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				}
			}.start();
		} else {
			((BaseActivity) ctx).showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}

	/**
	 * Resets the same fields as the back button without switching screens.
	 */
	public void clear() {
		detail_title.setText("");
		detail_time.setText("");
		detail_detail.setText("");
		del.setVisibility(View.GONE);
	}
}
