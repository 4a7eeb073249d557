/*
 * Shows the detail page of one growth record: a school-photo strip, a home-photo strip, a list of
 * rated items, a teacher comment, a 0–5 star rating and an optional student comment.
 * getDataFromService sends the request, and the reply comes back as a message to a static Handler
 * that this view builds in its constructor. That handler parses the JSON and fills the views. It
 * stores the parsed entity and the item list in MainLogic, and it forwards taps on photos, back
 * and reply to ChengZhangDangAnActivity. The "root" config value picks between two skins, 2 and 1,
 * and any other value keeps the layout defaults.
 */
package com.example.wk.view;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wk.activity.ChengZhangDangAnActivity;
import com.example.wk.activity.R;
import com.example.wk.adapter.XiaoYuanBiaoXianAdapter;
import com.example.wk.application.AppApplication;
import com.example.wk.bean.ChengZhangDangAnEntity;
import com.example.wk.bean.ChengZhangPictureEntity;
import com.example.wk.bean.XiaoYuanBiaoXianEntity;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.AsyncBitmapLoader2;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.LogUtil;
import com.example.wk.util.MyHttpUtil;
import com.example.wk.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChengZhangDangAnDetailView extends RelativeLayout {
	private LinearLayout xiaoYuanTuPianLayout;
	private LinearLayout jiaLiTuPianLayout;
	/**
	 * Shared by both photo loops; it supplies either a ready bitmap or a later callback for each
	 * thumbnail URL.
	 */
	private AsyncBitmapLoader2 asyncBitmapLoader = new AsyncBitmapLoader2();
	private ImageView ivBiaoXian;
	private ImageView ivJiaLi;
	private TextView tvJiaLi;
	private TextView tvXiaoYuan;
	private TextView tvPingJia;
	private ImageView ivSpit1;
	private ImageView ivSpit2;
	private ImageView ivSpit3;
	private ImageView ivSpit4;
	private ImageView ivSpit5;
	private ImageView ivSpit6;
	private ImageView ivXiaoYuan;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;
	private ProgressDialog progressDialog;
	private AlertDialog alertDialog; 
	private RelativeLayout rback;
	private RelativeLayout lback;
	private RelativeLayout top;
	private TextView save;
	private Context context;
	private XiaoYuanBiaoXianAdapter xiaoYuanAdapter;
	private ListView xiaoYuanLv;
	/**
	 * Static so that sendHandlerMessage can reach whichever instance last ran initHandler; every
	 * instance shares this one slot.
	 */
	private static Handler mHandler;
	/** The handler this instance created, so only the owner releases or restores mHandler. */
	private Handler ownHandler;
	/**
	 * Loop counter kept as a field and reused by both photo loops, which is why each loop copies
	 * it into a final local before the click listeners capture it.
	 */
	private int i = 0;
	private HorizontalScrollView jiaLiHs;
	 

	public ChengZhangDangAnDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Inflating must come before the init methods, because every findViewById below looks
		// inside the inflated layout.
		LayoutInflater.from(context).inflate(R.layout.cheng_zhang_dang_an_detail_list_layout, this);
		initview();
		initViewQieHuan();
		// Runs last, so a newly built instance takes over mHandler from any earlier one.
		initHandler();
	}

	/**
	 * The id is sent as a decimal string, so 42 becomes "42". CHENG_ZHANG_DETAIL_STATUS matches the handler case that
	 * parses the detail reply.
	 */
	public void getDataFromService(int growingupId) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("growingupId", growingupId + ""));
		param.add(new BasicNameValuePair("action_flag", "growingupDetail"));
		MyHttpUtil.sendDangAnDetailRequest(param, Constant.Root_Url, Constant.USER_STATUS.CHENG_ZHANG_DETAIL_STATUS);
	}

	/** 切换颜色 **/
	private void initViewQieHuan() {
		// Finds its own views instead of reusing those from initview, so these two init methods
		// can run in either order.
		ivBiaoXian = (ImageView) findViewById(R.id.xiao_yuan_biao_xian);
		ivSpit1 = (ImageView) findViewById(R.id.spit1);
		ivSpit2 = (ImageView) findViewById(R.id.spit2);
		ivSpit3 = (ImageView) findViewById(R.id.spit3);
		ivSpit4 = (ImageView) findViewById(R.id.spit4);
		ivSpit5 = (ImageView) findViewById(R.id.spit5);
		ivSpit6 = (ImageView) findViewById(R.id.spit6);
		tvPingJia = (TextView) findViewById(R.id.zong_he_ping_jia_tv);
		ivXiaoYuan = (ImageView) findViewById(R.id.xiao_yuan_zhong_de_wo);
		ivJiaLi = (ImageView) findViewById(R.id.zai_jia_li_de_wo);
		star1 = (ImageView) findViewById(R.id.first_star);
		star2 = (ImageView) findViewById(R.id.second_star);
		star3 = (ImageView) findViewById(R.id.third_star);
		star4 = (ImageView) findViewById(R.id.four_star);
		star5 = (ImageView) findViewById(R.id.five_star);
		// Root 2 uses the line_add_01 dividers and the xs_text colour; root 1 uses line_add_03 and
		// ls_text; for any other value the layout's own images stay.
		if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			ivBiaoXian.setImageResource(R.drawable.cz_ico_06);
			ivSpit1.setImageResource(R.drawable.line_add_01);
			ivSpit2.setImageResource(R.drawable.line_add_01);
			ivSpit3.setImageResource(R.drawable.line_add_01);
			ivSpit4.setImageResource(R.drawable.line_add_01);
			ivSpit5.setImageResource(R.drawable.line_add_01);
			ivSpit6.setImageResource(R.drawable.line_add_01);
			tvPingJia.setTextColor(context.getResources().getColor(R.color.xs_text));
			ivXiaoYuan.setImageResource(R.drawable.cz_ico_22);
			ivJiaLi.setImageResource(R.drawable.cz_ico_10);
		} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
			ivBiaoXian.setImageResource(R.drawable.cz_ico_ls_01);
			tvPingJia.setTextColor(context.getResources().getColor(R.color.ls_text));
			ivSpit1.setImageResource(R.drawable.line_add_03);
			ivSpit2.setImageResource(R.drawable.line_add_03);
			ivSpit3.setImageResource(R.drawable.line_add_03);
			ivSpit4.setImageResource(R.drawable.line_add_03);
			ivSpit5.setImageResource(R.drawable.line_add_03);
			ivSpit6.setImageResource(R.drawable.line_add_03);
			ivXiaoYuan.setImageResource(R.drawable.cz_ico_ls_02);
			ivJiaLi.setImageResource(R.drawable.cz_ico_ls_03);
		}
	}

	private void initview() {
		rback = (RelativeLayout) findViewById(R.id.rback);
		jiaLiTuPianLayout = (LinearLayout) findViewById(R.id.zai_jia_li_de_wo_layout);
		tvXiaoYuan = (TextView) findViewById(R.id.xiao_yuan_zhong_de_wo_tv);
		tvJiaLi = (TextView) findViewById(R.id.zai_jia_li_de_wo_tv);
		jiaLiHs = (HorizontalScrollView) findViewById(R.id.zai_jia_li_hs);
		top = (RelativeLayout) findViewById(R.id.top);
		save = (TextView) findViewById(R.id.save);
		xiaoYuanLv = (ListView) findViewById(R.id.biao_xian_content_lv);
		// The adapter shows the list held by MainLogic, which the detail reply later clears and
		// refills before notifyDataSetChanged.
		xiaoYuanAdapter = new XiaoYuanBiaoXianAdapter(context, MainLogic.getIns().getXiaoYuanBiaoXianEntitys());
		xiaoYuanLv.setAdapter(xiaoYuanAdapter);
		// Sets the ListView's height from its rows, so the list can sit inside the page's other
		// scrolling content.
		Utility.setListViewHeightBasedOnChildren(xiaoYuanLv);
		xiaoYuanTuPianLayout = (LinearLayout) findViewById(R.id.xiao_yuan_img_layout);
		// Root 2 relabels save as the reply button, while root 1 hides it here. The detail reply
		// can still change its visibility later, and only for root 2.
		if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			top.setBackgroundResource(R.drawable.bg1);
			rback.setBackgroundResource(R.drawable.bt4);
			save.setText("回复");
			rback.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Swaps the back button to its pressed image on ACTION_DOWN and back on
					// ACTION_UP. Returning false lets the click listener below still receive the
					// tap.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.bt4_1);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.bt4);
					}
					return false;
				}
			});
		} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
			top.setBackgroundResource(R.drawable.ls_bg1);
			rback.setBackgroundResource(R.drawable.ls_bt4);
			save.setVisibility(View.GONE);
			rback.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4_1);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.findViewById(R.id.back).setBackgroundResource(R.drawable.ls_bt4);
					}
					return false;
				}
			});
		}

		rback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back does not close anything here; it asks the activity to switch from this
				// detail view to the list view.
				ChengZhangDangAnActivity.sendHandlerMessage(Constant.USER_STATUS.CHENG_ZHANG_DETAIL_TO_LIST_VIEW, null);
			}
		});
		save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The reply is handled by the activity; this view only signals the request.
				ChengZhangDangAnActivity.sendHandlerMessage(Constant.USER_STATUS.CHENG_ZHANG_REPLY, null);
			}
		});

	}

	private void initHandler() {
		// Request-state messages drive the progress and error dialogs. CHENG_ZHANG_DETAIL_STATUS
		// carries the reply string in msg.obj.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case Constant.USER_STATUS.MSG_SEND_REQUEST:
					showProgress(context);
					break;
				// Timeout, send failure and no network all end the same way: they close the
				// progress dialog, then show a message dialog with the matching text.
				case Constant.USER_STATUS.MSG_REQUEST_TIMEOUT:
					disProgress();
					showDialog(context, AppApplication.getIns().getResources().getString(R.string.qing_qiu_chao_shi));
					break;
				case Constant.USER_STATUS.MSG_SEND_FALIURE:
					disProgress();
					showDialog(context, AppApplication.getIns().getResources().getString(R.string.qing_qiu_shi_bai));
					break;
				case Constant.USER_STATUS.NOT_NETWORK:
					disProgress();
					showDialog(context, "无法连接到网络，请检查您的网络环境！");
					break;
				case Constant.USER_STATUS.CHENG_ZHANG_DETAIL_STATUS:
					// The progress dialog is closed before parsing, so it goes away even when
					// parsing throws.
					disProgress();
					try {
						String result = (String) msg.obj;
						JSONObject jsonResult = new JSONObject(result);
						Boolean succ = jsonResult.getBoolean("succ");
						String message = jsonResult.getString("message");
						// When succ is false, the server's message is shown as a toast and no view
						// or stored data changes.
						if (!succ) {
							// 失败
							Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
						} else {
							// 成功 分配数据
							JSONObject jsonData = jsonResult.getJSONObject("data");
							// Filled photo list by photo list, this entity reaches MainLogic only
							// after every field has parsed, so a parse error leaves the earlier
							// entity in place.
							ChengZhangDangAnEntity dangAnEntity = new ChengZhangDangAnEntity();
							// 学校里照片
							JSONArray jsonTeacherPhoto = jsonData.getJSONArray("teacherPhoto");
							// Both strips are emptied before either is refilled, so a second reply
							// replaces the thumbnails instead of appending to them.
							xiaoYuanTuPianLayout.removeAllViews();
							jiaLiTuPianLayout.removeAllViews();
							List<ChengZhangPictureEntity> teacherPhoto = new ArrayList<ChengZhangPictureEntity>();
							for (i = 0; i < jsonTeacherPhoto.length(); i++) {
								// The index is copied into a final local because the listener runs
								// later, when the shared field i holds the loop's end value. With
								// three photos, the second photo passes 1, not 3.
								final int index = i;
								JSONObject jsonItem = jsonTeacherPhoto.getJSONObject(i);
								ChengZhangPictureEntity pictureEntity = new ChengZhangPictureEntity();
								pictureEntity.setId(jsonItem.getInt("id"));
								pictureEntity.setMinPath(jsonItem.getString("minPath"));
								pictureEntity.setNormalPath(jsonItem.getString("normalPath"));
								View view = LayoutInflater.from(context).inflate(R.layout.photo_horizontal_flow_container,
										null);
								// 取得imageView的引用
								ImageView img = (ImageView) view.findViewById(R.id.sig_img);
								// 异步加载图片
								Bitmap b = asyncBitmapLoader.loadBitmap(img, pictureEntity.getMinPath(),
										new AsyncBitmapLoader2.ImageCallBack() {

											@Override
											public void imageLoad(ImageView imageView, Bitmap bitmap) {
												imageView.setImageBitmap(bitmap);
											}
										});

								// 此处一般需要判断bitmap是否为null，如果不为空才进行图片设置
								if (b != null) {
									// 代表已经有保存了
									img.setImageBitmap(b);
								} else {
									img.setImageBitmap(b);
								}
								img.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// False marks the tapped photo as a school photo, so the
										// activity's photo list knows which of the entity's two
										// lists the index points into.
										MainLogic.getIns().setChengZhangStu(false);
										ChengZhangDangAnActivity.sendHandlerMessage(Constant.USER_STATUS.CHENG_ZHANG_DETAIL_TO_PHOTO_LIST, index);
									}
								});
								xiaoYuanTuPianLayout.addView(view);
								teacherPhoto.add(pictureEntity);
							}
							dangAnEntity.setTeacherPhotos(teacherPhoto);
							// 家里照片
							JSONArray jsonStudentPhoto = jsonData.getJSONArray("studentPhoto");
							List<ChengZhangPictureEntity> studentPhoto = new ArrayList<ChengZhangPictureEntity>();
							// Same steps as the school loop, but it reads studentPhoto into the
							// home strip, and taps mark the photo as a home photo.
							for (i = 0; i < jsonStudentPhoto.length(); i++) {
								final int index = i;
								JSONObject jsonItem = jsonStudentPhoto.getJSONObject(i);
								ChengZhangPictureEntity pictureEntity = new ChengZhangPictureEntity();
								pictureEntity.setId(jsonItem.getInt("id"));
								pictureEntity.setMinPath(jsonItem.getString("minPath"));
								pictureEntity.setNormalPath(jsonItem.getString("normalPath"));
								View view = LayoutInflater.from(context).inflate(R.layout.photo_horizontal_flow_container,
										null);
								// 取得imageView的引用
								ImageView img = (ImageView) view.findViewById(R.id.sig_img);
								// 异步加载图片
								Bitmap b = asyncBitmapLoader.loadBitmap(img, pictureEntity.getMinPath(),
										new AsyncBitmapLoader2.ImageCallBack() {

											@Override
											public void imageLoad(ImageView imageView, Bitmap bitmap) {
												imageView.setImageBitmap(bitmap);
											}
										});

								// 此处一般需要判断bitmap是否为null，如果不为空才进行图片设置
								if (b != null) {
									// 代表已经有保存了
									img.setImageBitmap(b);
								} else {
									img.setImageBitmap(b);
								}
								img.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										// True selects the home-photo list for the index sent with
										// this message.
										MainLogic.getIns().setChengZhangStu(true);
										ChengZhangDangAnActivity.sendHandlerMessage(Constant.USER_STATUS.CHENG_ZHANG_DETAIL_TO_PHOTO_LIST, index);
									}
								});
								jiaLiTuPianLayout.addView(view);
								studentPhoto.add(pictureEntity);
							}
							dangAnEntity.setStudentPhotos(studentPhoto);
							// Cleared before refilling, so the rated items show only this reply's
							// entries, each holding a name and a starLevel.
							MainLogic.getIns().clearXiaoYuanEntity();
							JSONArray jsonItem = jsonData.getJSONArray("item");
							for (int j = 0; j < jsonItem.length(); j++) {
								JSONObject json = jsonItem.getJSONObject(j);
								XiaoYuanBiaoXianEntity biaoXianEntity = new XiaoYuanBiaoXianEntity();
								biaoXianEntity.setStar(json.getInt("starLevel"));
								biaoXianEntity.setTitle(json.getString("name"));
								MainLogic.getIns().addXiaoYuanEntity(biaoXianEntity);
							}
							xiaoYuanAdapter.notifyDataSetChanged();
							xiaoYuanLv.setAdapter(xiaoYuanAdapter);
							Utility.setListViewHeightBasedOnChildren(xiaoYuanLv);
							tvXiaoYuan.setText(jsonData.getString("teacherComment"));
							// Shows the first N star views for a starLevel N from 0 to 5; for
							// example, 3 shows stars 1–3 and hides 4 and 5. Any other value leaves
							// the stars as they were.
							int stars = jsonData.getInt("starLevel");
							switch (stars) {
							case 5:
								star1.setVisibility(View.VISIBLE);
								star2.setVisibility(View.VISIBLE);
								star3.setVisibility(View.VISIBLE);
								star4.setVisibility(View.VISIBLE);
								star5.setVisibility(View.VISIBLE);
								break;
							case 4:
								star1.setVisibility(View.VISIBLE);
								star2.setVisibility(View.VISIBLE);
								star3.setVisibility(View.VISIBLE);
								star4.setVisibility(View.VISIBLE);
								star5.setVisibility(View.GONE);
								break;
							case 3:
								star1.setVisibility(View.VISIBLE);
								star2.setVisibility(View.VISIBLE);
								star3.setVisibility(View.VISIBLE);
								star4.setVisibility(View.GONE);
								star5.setVisibility(View.GONE);
								break;
							case 2:
								star1.setVisibility(View.VISIBLE);
								star2.setVisibility(View.VISIBLE);
								star3.setVisibility(View.GONE);
								star4.setVisibility(View.GONE);
								star5.setVisibility(View.GONE);
								break;
							case 1:
								star1.setVisibility(View.VISIBLE);
								star2.setVisibility(View.GONE);
								star3.setVisibility(View.GONE);
								star4.setVisibility(View.GONE);
								star5.setVisibility(View.GONE);
								break;
							case 0:
								star1.setVisibility(View.GONE);
								star2.setVisibility(View.GONE);
								star3.setVisibility(View.GONE);
								star4.setVisibility(View.GONE);
								star5.setVisibility(View.GONE);
								break;
							}
							String studentCommont = jsonData.getString("studentComment");
							// A non-empty student comment shows the home section with its text and
							// hides the reply button. An empty one hides that section, and only
							// root 2 shows the reply button, so a reply is offered only while no
							// comment exists.
							if (studentCommont.length() > 0) {
								save.setVisibility(View.GONE);
								ivSpit5.setVisibility(View.VISIBLE);
								ivSpit6.setVisibility(View.VISIBLE);
								ivJiaLi.setVisibility(View.VISIBLE);
								tvJiaLi.setVisibility(View.VISIBLE);
								jiaLiHs.setVisibility(View.VISIBLE);
								tvJiaLi.setText(studentCommont);
							} else {
								if (ConfigApp.getConfig().getInt("root", 0) == 2) {
									save.setVisibility(View.VISIBLE);
								}
								ivSpit5.setVisibility(View.GONE);
								ivSpit6.setVisibility(View.GONE);
								ivJiaLi.setVisibility(View.GONE);
								tvJiaLi.setVisibility(View.GONE);
								jiaLiHs.setVisibility(View.GONE);
							}

							// Applies the same 0–5 mapping as the switch above to the same
							// starLevel key.
							int starLevel = jsonData.getInt("starLevel");
							if (starLevel == 1) {
								star1.setVisibility(View.VISIBLE);
								star2.setVisibility(View.GONE);
								star3.setVisibility(View.GONE);
								star4.setVisibility(View.GONE);
								star5.setVisibility(View.GONE);
							} else if (starLevel == 0) {
								star1.setVisibility(View.GONE);
								star2.setVisibility(View.GONE);
								star3.setVisibility(View.GONE);
								star4.setVisibility(View.GONE);
								star5.setVisibility(View.GONE);
							} else if (starLevel == 2) {
								star1.setVisibility(View.VISIBLE);
								star2.setVisibility(View.VISIBLE);
								star3.setVisibility(View.GONE);
								star4.setVisibility(View.GONE);
								star5.setVisibility(View.GONE);
							} else if (starLevel == 3) {
								star1.setVisibility(View.VISIBLE);
								star2.setVisibility(View.VISIBLE);
								star3.setVisibility(View.VISIBLE);
								star4.setVisibility(View.GONE);
								star5.setVisibility(View.GONE);
							} else if (starLevel == 4) {
								star1.setVisibility(View.VISIBLE);
								star2.setVisibility(View.VISIBLE);
								star3.setVisibility(View.VISIBLE);
								star4.setVisibility(View.VISIBLE);
								star5.setVisibility(View.GONE);
							} else if (starLevel == 5) {
								star1.setVisibility(View.VISIBLE);
								star2.setVisibility(View.VISIBLE);
								star3.setVisibility(View.VISIBLE);
								star4.setVisibility(View.VISIBLE);
								star5.setVisibility(View.VISIBLE);
							}
							// Stored last, after all parsing has succeeded, for the activity's
							// photo screens to read.
							MainLogic.getIns().setDangAnEntity(dangAnEntity);
						}
					} catch (Exception e) {
						LogUtil.log("getMessage = " + e.getMessage());
					}
					break;
				default:
					break;
				}
			}
		};
		// Keeping its own handler lets this instance later tell whether mHandler still belongs to
		// it.
		ownHandler = mHandler;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restores this instance's handler after a detach cleared it, but never takes the slot
		// from another instance that holds it.
		if (mHandler == null) {
			mHandler = ownHandler;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Only the owning instance clears pending messages and empties the slot. A view that
		// another instance has already replaced leaves the newer handler alone.
		if (mHandler == ownHandler && mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
	}

	/**
	 * Messages are dropped silently while no instance holds the handler.
	 */
	public static void sendHandlerMessage(int what, Object object) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(what, object);
			mHandler.sendMessage(msg);
		}
	}

	/******************************* 弹出框用的方法 ******************************/

	public void showProgress(Context ctx) {
		// An existing dialog is reused and only its texts are reset. Exceptions from show, for
		// example when the window is already gone, are swallowed.
		try {
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(ctx);
			}
			progressDialog.setTitle(AppApplication.getIns().getResources().getString(R.string.qing_qiu));
			progressDialog.setMessage(AppApplication.getIns().getResources().getString(R.string.zheng_zai_qing_qiu));
			progressDialog.setCancelable(true);
			progressDialog.show();
		} catch (Exception e) {
		}
	}

	public void disProgress() {
		// Setting the field to null means the next showProgress builds a new dialog instead of
		// reusing a dismissed one.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	public void showDialog(Context ctx, String title) {
		try {
			// Builds and shows a message-only dialog with no buttons; the title argument is used
			// as the message text, and exceptions are swallowed.
			if (alertDialog == null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
				builder.setMessage(title);
				builder.create();
				builder.show();
			}
		} catch (Exception e) {
		}
	}
}
