/*
 * Shows a paged, pull-to-refresh list of ChengZhangDangAnEntity items kept in MainLogic's shared
 * list, and fetches pages from the server by user id and role. A static mHandler lets
 * sendHandlerMessage reach whichever instance last claimed it: the constructor claims it outright,
 * attaching claims it only if it is free, and detaching releases it only if this instance holds
 * it. Server replies and progress or error states arrive as messages. The list-status case parses
 * a page, appends its items, advances pageNo and refreshes the adapter, while row taps and button
 * clicks are forwarded to ChengZhangDangAnActivity's handler.
 */
package com.example.wk.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.example.wk.activity.ChengZhangDangAnActivity;
import com.example.wk.activity.R;
import com.example.wk.adapter.ChengZhangDangAnAdapter;
import com.example.wk.application.AppApplication;
import com.example.wk.bean.ChengZhangDangAnEntity;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.MyHttpUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 成长档案列表界面
 *
 */
public class ChengZhangDangAnListView extends RelativeLayout {

	private Context context;
	private ProgressDialog progressDialog; 
	/**
	 * Static so that the static sendHandlerMessage can reach a live instance; ownHandler records
	 * which handler this instance made, so detaching clears only its own.
	 */
	private static Handler mHandler;
	private Handler ownHandler;
	private AlertDialog alertDialog;	
	private ImageView ivBottomBg;

	private XListView dangAnLv;
	private ChengZhangDangAnAdapter dangAnAdapter;
	/**
	 * 当前页
	 */
	private int pageNo = 1;

	private RelativeLayout rback, top;

	private ImageView write;;
	public ChengZhangDangAnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.cheng_zhang_list_layout,this);
		initview();
		initHandler();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Claims the shared handler only when no other instance holds it, so attaching never takes
		// it from another view.
		if (mHandler == null) {
			mHandler = ownHandler;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (mHandler == ownHandler) {
			mHandler = null;
		}
	}

	public void notifyDataSetChanged() {
		dangAnAdapter.notifyDataSetChanged();
	}

	/**
	 * 发送请求
	 * @param studentId 用户ID
	 * @param pageNo 当前页
	 */
	public void getDataFromService(int studentId, int pageNo) {
		// Builds the form pairs for the growingupList action; pageNo is sent exactly as passed in.
		List<NameValuePair> param = new ArrayList<NameValuePair>();

		param.add(new BasicNameValuePair("userInformationId", String
				.valueOf(studentId)));

		param.add(new BasicNameValuePair("currentPage", String.valueOf(pageNo)));
		// 每页10个数据
		param.add(new BasicNameValuePair("countPerPage", "10"));

		param.add(new BasicNameValuePair("action_flag", "growingupList"));

		// CHENG_ZHANG_LIST_STATUS matches the case in initHandler that parses this list reply.
		MyHttpUtil.sendDangAnListRequest(param, Constant.Root_Url, Constant.USER_STATUS.CHENG_ZHANG_LIST_STATUS);
	}

	private void initview() {
		ivBottomBg = (ImageView) findViewById(R.id.bottom_bg);

		rback = (RelativeLayout) findViewById(R.id.rback);
		top = (RelativeLayout) findViewById(R.id.top);
		write = (ImageView) findViewById(R.id.write);

		dangAnLv = (XListView) findViewById(R.id.dang_an_list);
		dangAnAdapter = new ChengZhangDangAnAdapter(context,MainLogic.getIns().getChengZhangEntitys());
		dangAnLv.setAdapter(dangAnAdapter);

		dangAnLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg3 is the row id, not the position, and is used as the index into the shared
				// entity list, so the adapter's ids must equal list indices; the same id is sent
				// to the activity and also stored in its static growId.
				ChengZhangDangAnActivity.sendHandlerMessage(Constant.USER_STATUS.CHENG_ZHANG_LIST_TO_DETAIL_VIEW,
						MainLogic.getIns().getChengZhangEntitys().get((int) arg3).getId());

				ChengZhangDangAnActivity.growId = MainLogic.getIns().getChengZhangEntitys().get((int) arg3).getId();
			}
		});

		// 设置可加载
		dangAnLv.setPullLoadEnable(true);
		// 设置可刷新
		dangAnLv.setPullRefreshEnable(true);
		// 监听
		dangAnLv.setXListViewListener(new XListView.IXListViewListener() {

			// 下拉刷新
			@Override
			public void onRefresh() {

				// A refresh restarts at page 1 and empties the shared list first, so the new first
				// page is not appended after the old rows.
				pageNo = 1;
				MainLogic.getIns().clearChengZhangDangAnEntitys();
				dangAnAdapter.notifyDataSetChanged();
				// root 2 requests by the stored userid and root 1 by the activity's studentId; any
				// other root value sends no request.
				if(ConfigApp.getConfig().getInt("root", 0) == 2){
					getDataFromService(ConfigApp.getConfig().getInt("userid", 0), pageNo);
				}else if(ConfigApp.getConfig().getInt("root", 0) == 1){
					getDataFromService(ChengZhangDangAnActivity.studentId, pageNo);
				}
			}

			// 上拉加载后
			@Override
			public void onLoadMore() {
				// Loads pageNo as last set by a reply, which is the server's currentPage plus one.
				if(ConfigApp.getConfig().getInt("root", 0) == 2){
					getDataFromService(ConfigApp.getConfig().getInt("userid", 0), pageNo);
				}else if(ConfigApp.getConfig().getInt("root", 0) == 1){
					getDataFromService(ChengZhangDangAnActivity.studentId, pageNo);
				}
			}
		});

		// Styling and the write button follow the same root value; only the root 1 branch makes
		// the write button visible.
		if(ConfigApp.getConfig().getInt("root", 0) == 2){
			top.setBackgroundResource(R.drawable.bg1);
			rback.setBackgroundResource(R.drawable.bt4);
			rback.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false leaves the event unconsumed, so the click listener below
					// still fires; only the inner back view's background changes on down and up.
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.bt4_1);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.bt4);
					}
					return false;
				}
			});
		}else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
			top.setBackgroundResource(R.drawable.ls_bg1);
			rback.setBackgroundResource(R.drawable.ls_bt4);

			//老师属性是隐藏的
			write.setVisibility(View.VISIBLE);
			write.setBackgroundResource(R.drawable.tnbtn);

			rback.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_DOWN){
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4_1);
					}else if(event.getAction() == MotionEvent.ACTION_UP){
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4);
					}
					return false;
				}
			});
		}

		rback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ChengZhangDangAnActivity.sendHandlerMessage(Constant.USER_STATUS.CHENG_ZHANG_LIST_TO_FINISH, null);
			}
		});

		write.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ChengZhangDangAnActivity.sendHandlerMessage(Constant.USER_STATUS.CHENG_ZHANG_REPLY, null);
			}
		});
	}

	/**
	 * 发送Handler
	 * @param what
	 * @param object
	 */
	public static void sendHandlerMessage(int what, Object object) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(what, object);
			mHandler.sendMessage(msg);
		}
	}

	private void initHandler() {
		// Assigning mHandler here takes it over even from another instance that holds it, unlike
		// onAttachedToWindow.
		mHandler = ownHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {

				case Constant.USER_STATUS.NOT_NETWORK:
					disProgress();
					showDialog(
							context,
							"无法连接到网络，请检查您的网络环境！");
					break;

				case Constant.USER_STATUS.MSG_REQUEST_TIMEOUT:

					disProgress();
					showDialog(context, AppApplication.getIns().getResources()
							.getString(R.string.qing_qiu_chao_shi));

					break;
				case Constant.USER_STATUS.MSG_SEND_FALIURE:
					disProgress();
					showDialog(context, AppApplication.getIns().getResources()
							.getString(R.string.qing_qiu_shi_bai));

					break;
				case Constant.USER_STATUS.MSG_SEND_REQUEST:
					showProgress(context);
					break;
					//成长档案
				case Constant.USER_STATUS.CHENG_ZHANG_LIST_STATUS:
					// Progress and both pull indicators are stopped before parsing, so they end
					// even when the reply fails to parse.
					disProgress();
					dangAnLv.stopLoadMore();
					dangAnLv.stopRefresh();
					try {
						String result = (String) msg.obj;
						JSONObject jsonResult = new JSONObject(result);
						// message is read with getString, so a reply without it throws and is
						// dropped by the catch below, even when succ is true.
						Boolean succ = jsonResult.getBoolean("succ");
						String message = jsonResult.getString("message");

						if (succ) {
							JSONObject jsonNotri = jsonResult.getJSONObject("data").getJSONObject("page");

							// 总页
							int allPage = jsonNotri.getInt("allPages");
							// 当前页
							int currentPage = jsonNotri.getInt("currentPage");

							// Example: pageNo 3 with allPages 2 shows the no-data toast, yet
							// parsing continues and appends whatever currentList holds; with
							// allPages 1 no toast appears.
							if (pageNo > allPage && allPage > 1) {
								Toast.makeText(
										context,
										AppApplication
												.getIns()
												.getResources()
												.getString(
														R.string.no_data),
										Toast.LENGTH_SHORT).show();
							}
							// The next page comes from the server's currentPage, not from the
							// requested pageNo: a reply with currentPage 2 makes the next load ask
							// for page 3.
							pageNo = currentPage + 1;

							JSONArray jsonArray = jsonNotri.getJSONArray("currentList");

							for (int i = 0; i < jsonArray.length(); i++) {

								JSONObject jsonItem = jsonArray.optJSONObject(i);

								ChengZhangDangAnEntity dangAnEntity = new ChengZhangDangAnEntity();

								// id uses getInt, so an item without it throws and the rest of the
								// page is skipped while the items already added stay; the other
								// fields fall back to an empty string or 0.
								dangAnEntity.setId(jsonItem.getInt("id"));
								dangAnEntity.setContent(jsonItem.optString("teacherComment"));
								dangAnEntity.setReply(jsonItem.optInt("studentIsReply"));
								dangAnEntity.setStar(jsonItem.optInt("starLevel"));
								dangAnEntity.setTeacherName(jsonItem.optString("name"));
								dangAnEntity.setTime(jsonItem.optString("time"));

								MainLogic.getIns().addChengZhangDangAn(dangAnEntity);
							}

							// When the adapter's isOnePage is set, a new adapter over the same
							// shared list is attached instead of notifying the old one.
							if (dangAnAdapter.isOnePage) {
								dangAnAdapter = new ChengZhangDangAnAdapter(
										context, MainLogic.getIns()
										.getChengZhangEntitys());
								dangAnLv.setAdapter(dangAnAdapter);
							} else {
								dangAnAdapter.notifyDataSetChanged();
							}

							// 获取系统的时间
							int year = Calendar.getInstance().get(
									Calendar.YEAR);
							// Calendar.MONTH is zero-based, hence the +1; the fields are not
							// zero-padded, so 9:05 shows as 9:5.
							int month = Calendar.getInstance().get(
									Calendar.MONTH) + 1;
							int day_of_month = Calendar.getInstance().get(
									Calendar.DAY_OF_MONTH);

							int hour_of_day = Calendar.getInstance().get(
									Calendar.HOUR_OF_DAY);
							int minute = Calendar.getInstance().get(
									Calendar.MINUTE);

							dangAnLv.setRefreshTime(new StringBuilder()
							.append(year).append("-").append(month)
							.append("-").append(day_of_month)
							.append(" ").append(hour_of_day)
							.append(":").append(minute)
							.toString());

						} else {
							Toast.makeText(context, message,
									Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
				default:
					break;
				}
			};
		};
	}
	public void showProgress(Context ctx) {
		try {
			// Reused while it exists; disProgress nulls it, so the next call builds a new one with
			// the context passed at that time. Any exception while showing is ignored.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(ctx);
			}

			progressDialog.setTitle(AppApplication.getIns().getResources()
					.getString(R.string.qing_qiu));
			progressDialog.setMessage(AppApplication.getIns().getResources()
					.getString(R.string.zheng_zai_qing_qiu));
			progressDialog.setCancelable(true);

			progressDialog.show();
		} catch (Exception err) {
		}
	}

	/**
	 * 取消进度条
	 */
	public void disProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void showDialog(Context ctx, String title) {

		try {

			// Builds and shows a message-only dialog with no buttons; any exception is ignored.
			if (alertDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(title);

				builder.create();
				builder.show();
			}
		} catch (Exception err) {
		}
	}
}
