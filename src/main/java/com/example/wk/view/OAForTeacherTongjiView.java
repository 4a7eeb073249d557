/*
 * Shows how many people have read the current teacher notice and lists those who have not. request
 * POSTs the notice id on a worker thread, which stores the body in strResult and posts a message
 * to the handler. The handler rebuilds MainLogic's shared Tongji list from noreadArray,
 * re-attaches the adapter and writes the counts. The back button switches to the detail view and
 * empties that shared list.
 */
package com.example.wk.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.BaseActivity;
import com.example.wk.activity.R;
import com.example.wk.adapter.OATeacherTongjiAdapter;
import com.example.wk.bean.Tongji;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师通知的阅读统计：已读、未读人数及未读人员
 */
public class OAForTeacherTongjiView extends RelativeLayout {
	private Context ctx;
	private RelativeLayout rback;
	private RelativeLayout top;
	private TextView statics;
	private TextView shows;
	private ListView list;
	private OATeacherTongjiAdapter adapter;
	private String strResult;

	private OAForTeacherViewChangeListener oaForTeacherViewChangeListener;

	public OAForTeacherTongjiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.oaforteachertongji, this);

		// rmain acts as the back button; the image it tints while pressed is back, found inside
		// it.
		rback = (RelativeLayout) findViewById(R.id.rmain);
		top = (RelativeLayout) findViewById(R.id.top);
		statics = (TextView) findViewById(R.id.statics);
		shows = (TextView) findViewById(R.id.shows);

		final boolean teacher = ConfigApp.getConfig().getInt("root", -1) == 1;
		top.setBackgroundResource(teacher ? R.drawable.ls_bg1 : R.drawable.yz_bg1);
		rback.setBackgroundResource(teacher ? R.drawable.ls_bt4 : R.drawable.yz_bta7);
		rback.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.findViewById(R.id.back).setBackgroundResource(
							teacher ? R.drawable.ls_bt4_1 : R.drawable.yz_bta7_2);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.findViewById(R.id.back).setBackgroundResource(
							teacher ? R.drawable.ls_bt4 : R.drawable.yz_bta7);
				}
				return false;
			}
		});
		rback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				oaForTeacherViewChangeListener.showDetail();
				// The shared unread list is emptied on leaving, so old rows do not linger into
				// another notice.
				MainLogic.getIns().getTongji().clear();
			}
		});

		list = (ListView) findViewById(R.id.listview);
		// The adapter is built once here; the handler attaches it only after a successful reply.
		adapter = new OATeacherTongjiAdapter(ctx);
	}

	public void setOAForTeacherViewChangeListener(
			OAForTeacherViewChangeListener oaForTeacherViewChangeListener) {
		this.oaForTeacherViewChangeListener = oaForTeacherViewChangeListener;
	}

	public void request() {
		if (DeviceUtil.isNetworkConnected(ctx)) {
			((BaseActivity) ctx).disProgress();
			((BaseActivity) ctx).showProgress();
			new Thread() {
				public void run() {
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root1);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					// Only the notice id and the action are sent; no user id is included.
					param.add(new BasicNameValuePair("noticeId", String.valueOf(MainLogic.getIns()
							.getOaTeacher().get(MainLogic.getIns().getPosition()).getId())));
					param.add(new BasicNameValuePair("action_flag", Constant.OA_Teacher_Static_Type));
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						httpRequest.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
						HttpResponse httpResponse = httpClient.execute(httpRequest);
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							strResult = EntityUtils.toString(httpResponse.getEntity());
							// 4644 marks success here and 17 marks failure; the handler treats any
							// code other than 17 as success.
							msg.what = 4644;
						} else {
							msg.what = 17;
						}
					} catch (Exception e) {
						System.out.println(e.getMessage());
						msg.what = 17;
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
					handler.sendMessage(msg);
				}
			}.start();
		} else {
			((BaseActivity) ctx).showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}

	public final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			((BaseActivity) ctx).disProgress();
			if (msg.what == 17) {
				((BaseActivity) ctx).showDialog("请求超时！");
				return;
			}
			try {
				JSONObject jo = new JSONObject(strResult);
				// When succ is false the message is toasted and the earlier counts and rows stay.
				if (!jo.getBoolean("succ")) {
					Toast.makeText(ctx, jo.getString("message"), Toast.LENGTH_SHORT).show();
					return;
				}
				JSONObject joo = new JSONObject(jo.getString("data"));
				int noread = joo.getInt("noread");
				JSONArray ja = new JSONArray(joo.getString("noreadArray"));
				// Cleared before refilling, so repeated requests do not duplicate rows.
				MainLogic.getIns().getTongji().clear();
				for (int j = 0; j < ja.length(); j++) {
					// Each unread person contributes school, grade and user name.
					JSONObject row = ja.getJSONObject(j);
					Tongji tongji = new Tongji();
					tongji.setSchoolName(row.getString("schoolName"));
					tongji.setGradeName(row.getString("gradeName"));
					tongji.setName(row.getString("username"));
					MainLogic.getIns().getTongji().add(tongji);
				}
				// Setting the adapter again makes the list redraw from the rebuilt rows.
				list.setAdapter(adapter);
				// For example, read 12 and noread 3 give "此通知,已读12人,未读3人".
				statics.setText("此通知,已读" + joo.getInt("read") + "人,未读" + noread + "人");
				// The extra label appears only when at least one person has not read the notice.
				shows.setVisibility(noread > 0 ? View.VISIBLE : View.GONE);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
}
