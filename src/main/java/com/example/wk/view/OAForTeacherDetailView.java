/*
 * Shows one teacher notice, chosen by MainLogic's current position, and lets its publisher delete
 * it or open the reading statistics. The public request loads the details; the delete button calls
 * the same private request with another action and what code. Each request POSTs on a worker
 * thread, which stores the body in strResult and then posts a message. The handler parses that
 * body on the handler's thread and either fills the fields or returns to the list. The change
 * listener must be set before any button is tapped.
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
import com.example.wk.activity.OAForTeacherMainActivity;
import com.example.wk.activity.R;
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

/**
 * 老师通知详情：园长（发送人）可删除、看统计
 */
public class OAForTeacherDetailView extends RelativeLayout {
	/**
	 * Cast to BaseActivity for progress and dialogs, so this view must be hosted by a
	 * BaseActivity.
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
	/**
	 * Written by the worker thread before it posts its message; the handler reads it only after a
	 * success code.
	 */
	private String strResult;

	private OAForTeacherViewChangeListener oaForTeacherViewChangeListener;

	public OAForTeacherDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.oaforteacherdetail, this);

		detail_rback = (RelativeLayout) findViewById(R.id.detail_rback);
		detail_title = (TextView) findViewById(R.id.detail_title);
		detail_time = (TextView) findViewById(R.id.detail_time);
		detail_detail = (TextView) findViewById(R.id.detail_detail);
		detail_top = (RelativeLayout) findViewById(R.id.detail_top);
		detail_publish = (TextView) findViewById(R.id.detail_publish);
		detail_tongji = (ImageView) findViewById(R.id.detail_tongji);
		del = (TextView) findViewById(R.id.del);

		// root 1 picks the ls_ drawables; any other value, including a missing value read as -1,
		// picks the yz_ ones.
		final boolean teacher = ConfigApp.getConfig().getInt("root", -1) == 1;
		detail_top.setBackgroundResource(teacher ? R.drawable.ls_bg1 : R.drawable.yz_bg1);
		detail_rback.setBackgroundResource(teacher ? R.drawable.ls_bt4 : R.drawable.yz_bta7);
		detail_rback.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Swaps the back image while it is pressed. Returning false lets the click
				// listener below still fire.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.findViewById(R.id.detail_back).setBackgroundResource(
							teacher ? R.drawable.ls_bt4_1 : R.drawable.yz_bta7_2);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.findViewById(R.id.detail_back).setBackgroundResource(
							teacher ? R.drawable.ls_bt4 : R.drawable.yz_bta7);
				}
				return false;
			}
		});
		detail_rback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the list first, then empties the fields so an old notice is not shown
				// the next time.
				oaForTeacherViewChangeListener.showList();
				clear();
			}
		});
		del.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same notice id is sent with the delete action; the reply is handled under
				// 4645.
				request(Constant.OA_Teacher_Del_Type, 4645);
			}
		});
		detail_tongji.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				oaForTeacherViewChangeListener.showTongji();
				// After switching to the statistics, 276 is sent to the main activity.
				OAForTeacherMainActivity.sendHandlerMessage(276, null);
			}
		});
	}

	public void setOAForTeacherViewChangeListener(
			OAForTeacherViewChangeListener oaForTeacherViewChangeListener) {
		this.oaForTeacherViewChangeListener = oaForTeacherViewChangeListener;
	}

	/**
	 * Loads the details of the notice at MainLogic's current position.
	 */
	public void request() {
		request(Constant.OA_Teacher_Detail_Type, 4644);
	}

	/**
	 * 详情（4644）或删除（4645）
	 */
	private void request(final String action, final int what) {
		// With no network, only a dialog is shown and no message reaches the handler.
		if (DeviceUtil.isNetworkConnected(ctx)) {
			((BaseActivity) ctx).disProgress();
			((BaseActivity) ctx).showProgress();
			new Thread() {
				public void run() {
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root1);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					// The user id defaults to 0 when none is stored.
					param.add(new BasicNameValuePair("userInformationId", String
							.valueOf(ConfigApp.getConfig().getInt("userid", 0))));
					// The notice id is read on the worker thread from MainLogic's list at its
					// current position.
					param.add(new BasicNameValuePair("noticeId", String.valueOf(MainLogic.getIns()
							.getOaTeacher().get(MainLogic.getIns().getPosition()).getId())));
					param.add(new BasicNameValuePair("action_flag", action));
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
						HttpResponse httpResponse = httpClient.execute(httpRequest);
						// Only a 200 response stores a body. Any other status, and any exception,
						// sets 17.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							strResult = EntityUtils.toString(httpResponse.getEntity());
							msg.what = what;
						} else {
							msg.what = 17;
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
						msg.what = 17;
					} finally {
						// Connections are released whether the request succeeds or throws.
						httpClient.getConnectionManager().shutdown();
					}
					// Sent after the finally block, so exactly one message follows each started
					// request.
					handler.sendMessage(msg);
				}
			}.start();
		} else {
			((BaseActivity) ctx).showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}

	/**
	 * Created while the view is constructed, so messages are handled on the constructing thread's
	 * looper.
	 */
	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			((BaseActivity) ctx).disProgress();
			// Every failure code 17, whether a bad status or an exception, is shown as the timeout
			// dialog.
			if (msg.what == 17) {
				((BaseActivity) ctx).showDialog("请求超时！");
				return;
			}
			try {
				JSONObject jo = new JSONObject(strResult);
				String message = jo.getString("message");
				// When succ is false the server's message is shown, and neither the fields nor the
				// list change.
				if (!jo.getBoolean("succ")) {
					Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
				} else if (msg.what == 4644) {
					// data holds an object with a notice inside it. getString returns that value's
					// JSON text, so a nested object or a string holding JSON both parse here.
					JSONObject notice = new JSONObject(new JSONObject(jo.getString("data")).getString("notice"));
					detail_title.setText(notice.getString("title"));
					detail_time.setText(notice.getString("time"));
					// The content is HTML, rendered as styled text.
					detail_detail.setText(Html.fromHtml(notice.getString("content")));
					detail_publish.setText(notice.getString("username"));
					// only the publisher of the notice may delete it
					if (ConfigApp.getConfig().getInt("userid", 0) == notice.getInt("userInformationId")) {
						del.setVisibility(View.VISIBLE);
						del.setBackgroundResource(R.drawable.button_head_selector);
					} else {
						del.setVisibility(View.GONE);
					}
				} else if (msg.what == 4645) {
					Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
					// After a delete, the view returns to the list and sends 277 to the main
					// activity.
					oaForTeacherViewChangeListener.showList();
					OAForTeacherMainActivity.sendHandlerMessage(277, null);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Resets the title, time and body text and hides the delete button until the next details
	 * load.
	 */
	public void clear() {
		detail_title.setText("");
		detail_time.setText("");
		detail_detail.setText("");
		del.setVisibility(View.GONE);
	}
}
