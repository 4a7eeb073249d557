package com.example.wk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.example.wk.adapter.MainAdapter;
import com.example.wk.bean.MainItem;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;
import com.example.wk.util.DeviceUtil;
import com.example.wk.util.Week;
import com.example.wk.view.BaseListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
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
 * Home screen. The "root" config value picks one of three menus (2, 1 or 0), with its header
 * images, colours and click targets. Any other value leaves the list empty, and every click branch
 * below is skipped.
 */
public class MainActivity extends BaseActivity {
	private ArrayList<MainItem> listItem = new ArrayList<MainItem>();
	private MainAdapter adapter;
	private ScrollView scrollView;
	private BaseListView list;
	private MainItem item;
	private RelativeLayout top,status;
	private RelativeLayout rback;
	private TextView day, week,schoolname;
	private String strResult;
	/**
	 * Set to the newest instance in onCreate and never cleared here, so it can still refer to a
	 * destroyed activity.
	 */
	public static MainActivity ins;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	
		System.out.println("PUSH-> MainActivity onCreate() "+ConfigApp.getDiscuss());
		setContentView(R.layout.main);
		
		// Registers the push alias as the stored "domainid", or an empty string if none is stored.
		// No tags are set.
		JPushInterface.setAliasAndTags(this,String.valueOf(ConfigApp.getConfig().getString("domainid", "")),null);
		ins = this;
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		// Starts the page at the top.
		scrollView.smoothScrollTo(0, 0);
		top = (RelativeLayout) findViewById(R.id.top);
		status = (RelativeLayout) findViewById(R.id.status);
		rback = (RelativeLayout) findViewById(R.id.rback);
		schoolname = (TextView) findViewById(R.id.schoolname);
		schoolname.setText(ConfigApp.getConfig().getString("schoolName", ""));
		// Only root 0 keeps the back area visible, so the click listener set below can only be
		// triggered for that role.
		if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			top.setBackgroundResource(R.drawable.bg1);
			rback.setVisibility(View.GONE);
		} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
			top.setBackgroundResource(R.drawable.ls_bg1);
			rback.setVisibility(View.GONE);
		} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
			top.setBackgroundResource(R.drawable.yz_bg1);
			rback.setVisibility(View.VISIBLE);
			rback.setBackgroundResource(R.drawable.yz_bta7);
			rback.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						v.findViewById(R.id.back).setBackgroundResource(
								R.drawable.yz_bta7_2);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						v.findViewById(R.id.back).setBackgroundResource(
								R.drawable.yz_bta7);
					}
					// Returning false lets the touch continue to the click listener, which needs
					// the same gesture to call finish().
					return false;
				}
			});
		}

		rback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		Calendar cal = Calendar.getInstance();

		day = (TextView) findViewById(R.id.day);
		// Calendar.MONTH is zero-based, so it needs +1 for display. For example, March gives 2 and
		// is shown as "3月".
		day.setText((cal.get(Calendar.MONTH) + 1) + "月" + cal.get(Calendar.DATE)
				+ "日");

		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");

		// Month and day are not zero-padded, e.g. "2024-3-5". The lenient "yyyy-MM-dd" parse still
		// reads such digits. This yields today at midnight for the weekday lookup.
		String s = cal.get(Calendar.YEAR) + "-"
				+ (cal.get(Calendar.MONTH) + 1) + "-"
				+ cal.get(Calendar.DATE);
		Date date = null;
		try {
			// If parsing fails, date stays null and null is what gets passed to
			// Week.getWeekOfDate.
			date = fmt.parse(s);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		week = (TextView) findViewById(R.id.week);
		week.setText(Week.getWeekOfDate(date));

		list = (BaseListView) findViewById(R.id.listview);
		// Each branch adds items in a fixed order. The position switch in the click listener
		// relies on that order, so adding, removing or reordering an item means changing both
		// places for the same root value. Root 2 builds 12 items, root 1 builds 10 and root 0
		// builds 7.
		if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			status.setBackgroundColor(Color.parseColor("#fef0bf"));
			schoolname.setTextColor(Color.parseColor("#46a141"));
			item = new MainItem();
			item.setImage(R.drawable.nxs_icon1);
			item.setTitle("考勤记录");
			item.setDetail("/考勤记录");
			item.setNext(R.drawable.bt2);
			item.setNum(0);
			listItem.add(item);

			item = new MainItem();
			item.setImage(R.drawable.icon2);
			item.setTitle("作业和通知");
			item.setDetail("/学校和老师通知");
			item.setNext(R.drawable.icon12);
			// Badge counts come from the notice config and are read once here. They change only
			// when an item is clicked; onResume redraws but does not reload them.
			item.setNum(ConfigApp.getNoticeConfig().getInt("StudentNotice", 0));
			listItem.add(item);

			item = new MainItem();
			item.setImage(R.drawable.icon6);
			item.setTitle("给老师留言");
			item.setDetail("/老师主页");
			item.setNext(R.drawable.icon12);
			item.setNum(ConfigApp.getNoticeConfig().getInt("Letter", 0));
			listItem.add(item);

			item = new MainItem();
			item.setImage(R.drawable.icon5);
			item.setTitle("我的主页");
			item.setDetail("/成长档案");
			item.setNext(R.drawable.bt2);
			item.setNum(0);
			listItem.add(item);

			item = new MainItem();
			item.setImage(R.drawable.icon8);
			item.setTitle("课程表");
			item.setDetail("/今天上什么课？");
			item.setNext(R.drawable.bt2);
			item.setNum(0);
			listItem.add(item);

			item = new MainItem();
			item.setImage(R.drawable.icon3);
			item.setTitle("每日餐点");
			item.setDetail("/今天吃什么？");
			item.setNext(R.drawable.bt2);
			item.setNum(0);
			listItem.add(item);

			item = new MainItem();
			item.setImage(R.drawable.index_addico_03);
			item.setTitle("班级相册");
			item.setDetail("/展示班级的精彩图片");
			item.setNext(R.drawable.bt2);
			item.setNum(0);
			listItem.add(item);

			item = new MainItem();
			item.setImage(R.drawable.icon4);
			item.setTitle("学习交流");
			item.setDetail("/每天有进步");
			item.setNext(R.drawable.bt2);
			item.setNum(ConfigApp.getDiscuss());
			listItem.add(item);

			item = new MainItem();
			item.setImage(R.drawable.icon7);
			item.setTitle("我的同学");
			item.setDetail("/看看同学的相册");
			item.setNext(R.drawable.bt2);
			item.setNum(0);
			listItem.add(item);

			item = new MainItem();
			item.setImage(R.drawable.icon9);
			item.setTitle("我要请假");
			item.setDetail("/事假病假在这儿请");
			item.setNext(R.drawable.bt2);
			item.setNum(0);
			listItem.add(item);

			item = new MainItem();
			item.setImage(R.drawable.xgn_icona1);
			item.setTitle("儿童卫士");
			item.setDetail("/儿童卫士");
			item.setNext(R.drawable.bt2);
			item.setNum(0);
			listItem.add(item);

			item = new MainItem();
			item.setImage(R.drawable.chenji_logo);
			item.setTitle("成绩管理");
			item.setDetail("/成绩管理");
			item.setNext(R.drawable.bt2);
			item.setNum(0);
			listItem.add(item);
		} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
			top.setBackgroundResource(R.drawable.ls_bg1);
			status.setBackgroundColor(Color.parseColor("#ccf7fe"));
			schoolname.setTextColor(Color.parseColor("#4092ce"));
			item = new MainItem();
			item.setImage(R.drawable.ls_icon1);
			item.setTitle("学生出勤统计");
			item.setDetail("/学生到校情况");
			item.setNext(R.drawable.bt2);
			item.setNum(0);
			listItem.add(item);

			item = new MainItem();
			item.setImage(R.drawable.ls_icon4);
			item.setTitle("作业和通知");
			item.setDetail("/作业和通知");
			item.setNext(R.drawable.bt2);
			item.setNum(0);
			listItem.add(item);

			item = new MainItem();
			item.setImage(R.drawable.ls_icon2);
			item.setTitle("请假管理");
			item.setDetail("/管理学生请假情况");
			item.setNext(R.drawable.ls_icon11);
			item.setNum(ConfigApp.getNoticeConfig().getInt("Leave", 0));
			listItem.add(item);

			item = new MainItem();
			item.setImage(R.drawable.ls_icon6);
			item.setTitle("成长档案");
			item.setDetail("/学生信息");
			item.setNext(R.drawable.bt2);
			item.setNum(0);
			listItem.add(item);

			item = new MainItem();
			item.setImage(R.drawable.ico_adds_08);
			item.setTitle("家长私信");
			item.setDetail("/查看及回复家长私信");
			item.setNext(R.drawable.ls_icon11);
			item.setNum(ConfigApp.getNoticeConfig().getInt("Letters", 0));
			listItem.add(item);

			item = new MainItem();
			item.setImage(R.drawable.ico_adds_03);
			item.setTitle("校内OA");
			item.setDetail("/学校通知和公告");
			item.setNext(R.drawable.ls_icon11);
			item.setNum(ConfigApp.getNoticeConfig().getInt("TeacherNotice", 0));
			listItem.add(item);

			item = new MainItem();
			item.setImage(R.drawable.index_addico_06);
			item.setTitle("班级相册");
			item.setDetail("/展示班级的精彩图片");
			item.setNext(R.drawable.bt2);
			item.setNum(ConfigApp.getDiscuss());
			listItem.add(item);

			item = new MainItem();
			item.setImage(R.drawable.ls_icon7);
			item.setTitle("班级论坛");
			item.setDetail("/大家在聊什么？");
			item.setNext(R.drawable.bt2);
			item.setNum(ConfigApp.getDiscuss());
			listItem.add(item);

			item = new MainItem();
			item.setImage(R.drawable.ls_icon9);
			item.setTitle("个人中心");
			item.setDetail("/个人资料/通讯录/课程表");
			item.setNext(R.drawable.bt2);
			item.setNum(0);
			listItem.add(item);

			item = new MainItem();
			item.setImage(R.drawable.cheji_ico_ls);
			item.setTitle("成绩管理");
			item.setDetail("/成绩管理");
			item.setNext(R.drawable.bt2);
			item.setNum(0);
			listItem.add(item);
		} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
			top.setBackgroundResource(R.drawable.yz_bg1);
			status.setBackgroundColor(Color.parseColor("#f5e6df"));
			schoolname.setTextColor(Color.parseColor("#e8850e"));
			item = new MainItem();
			item.setImage(R.drawable.yz_icon1);
			item.setTitle("考勤记录");
			item.setDetail("/考勤记录");
			item.setNext(R.drawable.bt2);
			item.setNum(0);
			listItem.add(item);

			item = new MainItem();
			item.setImage(R.drawable.yz_icon3);
			item.setTitle("作业和通知");
			item.setDetail("/作业和通知");
			item.setNext(R.drawable.bt2);
			item.setNum(0);
			listItem.add(item);

			item = new MainItem();
			item.setImage(R.drawable.yz_icon4);
			item.setTitle("每日餐点");
			item.setDetail("/查阅宝宝每天吃些啥");
			item.setNext(R.drawable.bt2);
			item.setNum(0);
			listItem.add(item);

			item = new MainItem();
			item.setImage(R.drawable.yz_icon5);
			item.setTitle("班级论坛");
			item.setDetail("/大家在讨论什么话题？");
			item.setNext(R.drawable.bt2);
			item.setNum(0);
			listItem.add(item);

			item = new MainItem();
			item.setImage(R.drawable.yz_icon6);
			item.setTitle("教师信息");
			item.setDetail("/看看老师的相册");
			item.setNext(R.drawable.bt2);
			item.setNum(0);
			listItem.add(item);

			item = new MainItem();
			item.setImage(R.drawable.yz_icon7);
			item.setTitle("学生信息");
			item.setDetail("/看看学生的相册");
			item.setNext(R.drawable.bt2);
			item.setNum(0);
			listItem.add(item);

			item = new MainItem();
			item.setImage(R.drawable.yz_icon8);
			item.setTitle("课程表");
			item.setDetail("/今天上什么课？");
			item.setNext(R.drawable.bt2);
			item.setNum(0);
			listItem.add(item);
		}
		// The adapter holds the same listItem instance, so setNum calls on its elements show up
		// after notifyDataSetChanged.
		adapter = new MainAdapter(MainActivity.this, listItem);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				// "root" is read again on every click rather than cached. The branches assume it
				// still matches the value used to build listItem. Positions past the end of a
				// role's list never arrive: root 0 never gets 7 to 11, and root 1 never gets 10 or
				// 11. That is why those branches are empty.
				switch (position) {
				case 0:
					if (ConfigApp.getConfig().getInt("root", 0) == 2) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								AttendanceHistoryActivity.class);
						MainActivity.this.startActivity(intent);
					} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
						Intent intent = new Intent();
						intent.putExtra("type", "考勤统计");
						intent.setClass(MainActivity.this,
								ClassChooseActivity.class);
						MainActivity.this.startActivity(intent);
					} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
						Intent intent = new Intent();
						intent.putExtra("type", "考勤统计");
						intent.setClass(MainActivity.this,
								ClassHeadChooseActivity.class);
						MainActivity.this.startActivity(intent);
					}
					break;
				case 1:
					if (ConfigApp.getConfig().getInt("root", 0) == 2) {
						// The badge is cleared in three steps. First the stored count is
						// committed, then the in-memory item is zeroed, then a broadcast is sent.
						// commit() writes synchronously, so receivers of the broadcast read 0 from
						// the config.
						ConfigApp.getNoticeConfig().edit()
								.putInt("StudentNotice", 0).commit();
						listItem.get(position).setNum(0);
						Intent sInetent = new Intent(
								"tw.wknew.receive.changestudentnotice");
						// Other components listening for this action can drop their own copy of
						// the badge. The same pattern is repeated for letters, leave, teacher
						// notices and discussion below.
						sendBroadcast(sInetent);
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								ClassNoticeMainActivity.class);
						MainActivity.this.startActivity(intent);
					} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, ClassChooseNoticeActivity.class);
						MainActivity.this.startActivity(intent);
					} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
						Intent intent = new Intent();
						intent.putExtra("type", "作业和通知");
						intent.setClass(MainActivity.this,
								ClassHeadChooseActivity.class);
						MainActivity.this.startActivity(intent);
					}
					break;
				case 2:
					if (ConfigApp.getConfig().getInt("root", 0) == 2) {
						ConfigApp.getNoticeConfig().edit().putInt("Letter", 0)
								.commit();
						listItem.get(position).setNum(0);
						Intent sInetent = new Intent(
								"tw.wknew.receive.changeletter");
						sendBroadcast(sInetent);
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								TeacherMainActivity.class);
						MainActivity.this.startActivity(intent);
					} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
						ConfigApp.getNoticeConfig().edit().putInt("Leave", 0)
								.commit();
						listItem.get(position).setNum(0);
						Intent sInetent = new Intent(
								"tw.wknew.receive.changeleave");
						sendBroadcast(sInetent);
						Intent intent = new Intent();
						intent.putExtra("type", "请假管理");
						intent.setClass(MainActivity.this,
								ClassChooseActivity.class);
						MainActivity.this.startActivity(intent);
					} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								DishActivity.class);
						MainActivity.this.startActivity(intent);
					}
					break;
				case 3:
					if (ConfigApp.getConfig().getInt("root", 0) == 2) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								MyMainActivity.class);
						MainActivity.this.startActivity(intent);
					} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
						Intent intent = new Intent();
						intent.putExtra("type", "学生信息");
						intent.setClass(MainActivity.this,
								ClassChooseActivity.class);
						MainActivity.this.startActivity(intent);
					} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
						Intent intent = new Intent();
						intent.putExtra("name", "热帖");
						intent.setClass(MainActivity.this,
								DiscussMainActivity.class);
						MainActivity.this.startActivity(intent);
					}
					break;
				case 4:
					if (ConfigApp.getConfig().getInt("root", 0) == 2) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								CourseListActivity.class);
						MainActivity.this.startActivity(intent);
					} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
						ConfigApp.getNoticeConfig().edit().putInt("Letters", 0)
								.commit();
						listItem.get(position).setNum(0);
						Intent sInetent = new Intent(
								"tw.wknew.receive.changeletters");
						sendBroadcast(sInetent);
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								MyLettrerActivity.class);
						intent.putExtra("type", 2);
						MainActivity.this.startActivity(intent);
					} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								TeacherForHeadMainActivity.class);
						MainActivity.this.startActivity(intent);
					}
					break;
				case 5:
					if (ConfigApp.getConfig().getInt("root", 0) == 2) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								DishActivity.class);
						MainActivity.this.startActivity(intent);
					} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
						ConfigApp.getNoticeConfig().edit()
								.putInt("TeacherNotice", 0).commit();
						listItem.get(position).setNum(0);
						Intent sInetent = new Intent(
								"tw.wknew.receive.changeteachernotice");
						sendBroadcast(sInetent);
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								OAForTeacherMainActivity.class);
						MainActivity.this.startActivity(intent);
					} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
						Intent intent = new Intent();
						intent.putExtra("type", "我的学生");
						intent.setClass(MainActivity.this,
								ClassHeadChooseActivity.class);
						MainActivity.this.startActivity(intent);
					}
					break;
				case 6:
					if (ConfigApp.getConfig().getInt("root", 0) == 2) {
						Intent intent = new Intent();
						intent.putExtra("type", "1");
						intent.putExtra("title", "班级相册");
						intent.setClass(MainActivity.this,
								PictureShowActivity.class);
						MainActivity.this.startActivity(intent);
					} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
						Intent intent = new Intent();
						intent.putExtra("type", "班级相册");
						intent.setClass(MainActivity.this,
								ClassChooseActivity.class);
						MainActivity.this.startActivity(intent);
					} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
						Intent intent = new Intent();
						intent.putExtra("type", "课程表");
						intent.setClass(MainActivity.this,
								ClassHeadChooseActivity.class);
						MainActivity.this.startActivity(intent);
					}
					break;
				case 7:
					if (ConfigApp.getConfig().getInt("root", 0) == 2) {
						System.out.println("PUSH-> onItemClick() 3-1 cou "+ConfigApp.getDiscuss());
						// The discussion count is reset through ConfigApp.setDiscuss, not the
						// notice config. Under root 1, two items show this count, and only the one
						// clicked here is zeroed in the list.
						ConfigApp.setDiscuss(0);
						System.out.println("PUSH-> onItemClick() 3-2 cou "+ConfigApp.getDiscuss());
						listItem.get(position).setNum(0);
						Intent sInetent = new Intent(
								"tw.wknew.receive.changediscuss");
						sendBroadcast(sInetent);
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								DiscussMainActivity.class);
						MainActivity.this.startActivity(intent);
					} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
						ConfigApp.setDiscuss(0);
						listItem.get(position).setNum(0);
						Intent sInetent = new Intent(
								"tw.wknew.receive.changediscuss");
						sendBroadcast(sInetent);
						Intent intent = new Intent();
						intent.putExtra("type", "班级论坛");
						intent.setClass(MainActivity.this,
								ClassChooseActivity.class);
						MainActivity.this.startActivity(intent);
					} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
					}
					break;
				case 8:
					if (ConfigApp.getConfig().getInt("root", 0) == 2) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								StudentMainActivity.class);
						MainActivity.this.startActivity(intent);
					} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								MyTeacherMainActivity.class);
						MainActivity.this.startActivity(intent);
					} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
					}
					break;
				case 9:
					if (ConfigApp.getConfig().getInt("root", 0) == 2) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								LeaveMainActivity.class);
						MainActivity.this.startActivity(intent);
					} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								ClassChooseActivity.class);
						intent.putExtra("type", "成绩管理");
						MainActivity.this.startActivity(intent);
					} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
					}
					break;
				case 10:
					if (ConfigApp.getConfig().getInt("root", 0) == 2) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, MyMapActivity.class);
						MainActivity.this.startActivity(intent);
					} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
					} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
					}
					break;
				case 11:
					if (ConfigApp.getConfig().getInt("root", 0) == 2) {
						Intent intent = new Intent();
						intent.setClass(MainActivity.this,
								ScoreActivity.class);
						MainActivity.this.startActivity(intent);
					} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
					} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
					}
					break;
				default:
					break;
				}
			}
		});
	}   


	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows so badges zeroed on click show as cleared when the user comes back from
		// the opened screen.
		adapter.notifyDataSetChanged();
		System.out.println("onResume():"+ConfigApp.getDiscuss());
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}


	/**
	 * Built with the no-argument constructor on the main thread, so handleMessage runs on the UI
	 * thread. That is what allows the Toast, the dialog and the progress calls.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 4644: request succeeded, 17: request failed
			if (msg.what == 4644) {
				try {
					// strResult is written by the worker thread before sendMessage, so it holds
					// the body of the response that triggered this message.
					JSONObject jo = new JSONObject(strResult);
					// Missing "succ", "message", "data", "item", "attendance" or "className"
					// throws JSONException. It is caught below, and disProgress still runs because
					// it sits outside the try.
					Boolean succ = jo.getBoolean("succ");
					String message = jo.getString("message");
					System.out.println(succ);
					if (!succ) {
						Toast.makeText(MainActivity.this.getBaseContext(),
								message, Toast.LENGTH_SHORT).show();
					} else {
						String data = jo.getString("data");
						JSONObject jooo;
						jooo = new JSONObject(data);
						String item = jooo.getString("item");
						JSONObject jo1 = new JSONObject(item);
						String attendance = jo1.getString("attendance");
						String className = jo1.getString("className");
						System.out.println(attendance);
						System.out.println(className);
						// The parsed attendance and class name are only printed. The only visible
						// effect of success is scrolling back to the top.
						scrollView.smoothScrollTo(0, 0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				disProgress();
			} else if (msg.what == 17) {
				disProgress();
				showDialog("请求超时！");
			}
		}
	};

	/**
	 * Posts the current user id and the "homePageToJson" action to Constant.Root_Url on a new
	 * thread. The result comes back through handler: 4644 with strResult set, or 17.
	 */
	public void request() {
		if (DeviceUtil.isNetworkConnected(this)) {
			// Hides any progress indicator already showing before showing a new one, so that
			// repeated calls do not stack indicators.
			disProgress();
			showProgress();
			new Thread() {
				public void run() {
					// A fresh Message per request, since a Message must not be sent twice while
					// queued.
					Message msg = new Message();
					HttpPost httpRequest = new HttpPost(Constant.Root_Url);
					List<NameValuePair> param = new ArrayList<NameValuePair>();
					// A missing "userid" is sent as "0" rather than being omitted.
					param.add(new BasicNameValuePair("userInformationId",
							String.valueOf(ConfigApp.getConfig().getInt(
									"userid", 0))));
					param.add(new BasicNameValuePair("action_flag",
							"homePageToJson"));
					DefaultHttpClient httpClient = new DefaultHttpClient();
					try {
						HttpEntity entity = new UrlEncodedFormEntity(param,
								"UTF-8");
						httpRequest.setEntity(entity);
						HttpResponse httpResponse = httpClient
								.execute(httpRequest);
						System.out.println(httpResponse.getStatusLine()
								.getStatusCode());
						// Only HTTP 200 counts as success. Any other status, and any exception
						// from encoding, connecting or reading, ends in message 17 and the timeout
						// dialog.
						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							strResult = EntityUtils.toString(httpResponse
									.getEntity());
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
			showDialog("无法连接到网络，请检查您的网络环境！");
		}
	}

	@Override
	public void getSelBitmap(Bitmap bitmap) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			DialogInterface.OnClickListener lns = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Only the negative button keeps the activity open. The positive button, or
					// any other choice routed here, finishes it.
					switch (which) {
					case DialogInterface.BUTTON_NEGATIVE:
						break;
					default:
						finish();
						break;
					}
				}
			};
			// The default here is -1, unlike the 0 used elsewhere. So when "root" is unset, this
			// shows the exit confirmation instead of treating the user as root 0.
			if (ConfigApp.getConfig().getInt("root", -1) == 0) {

				finish();
			} else {

				new AlertDialog.Builder(this).setMessage("确定要退出吗")
						.setPositiveButton("\t确定\t", lns)
						.setNegativeButton("\t取消 \t", lns).create().show();
			}
			// Returning true consumes Back in both paths, so the default handling never runs as
			// well.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
