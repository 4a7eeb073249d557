/*
 * Lists the courses for one day of the week. onCreate reads the day name from the intent, copies
 * that day's entries from the shared syllabus in MainLogic into its current course with setCourse,
 * and then attaches a CourseDetailAdapter to the list. The "root" config value picks the header
 * and button images and whether the class name shows. Tapping rmain or pressing back finishes the
 * activity.
 */
package com.example.wk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.adapter.CourseDetailAdapter;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;

public class CourseDetailActivity extends BaseActivity {
	private TextView classname;
	private TextView wk;
	private String strResult;
	private RelativeLayout rmain, top;
	private int id;
	private String name = "";
	private String dayOfWeek;
	private ListView list;
	private ImageView line;
	private CourseDetailAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coursedetail);
		classname = (TextView) findViewById(R.id.classname);
		line = (ImageView) findViewById(R.id.line);
		rmain = (RelativeLayout) findViewById(R.id.rmain);
		top = (RelativeLayout) findViewById(R.id.top);
		list = (ListView) findViewById(R.id.listview);
		wk = (TextView) findViewById(R.id.wk);
		id = getIntent().getIntExtra("id", 0);
		name = getIntent().getStringExtra("name");
		// The dayOfWeek extra must be present, since equals is called on it below; it is also
		// shown unchanged in the wk label.
		dayOfWeek = getIntent().getStringExtra("dayOfWeek");
		wk.setText(dayOfWeek);
		// Matches the day names 星期一 (Monday) through 星期天 (Sunday); any other text leaves
		// MainLogic's current course as it was before this screen opened.
		if (dayOfWeek.equals("星期一")) {
			MainLogic.getIns().setCourse(
					MainLogic.getIns().getSyllabus().getMonday());
		} else if (dayOfWeek.equals("星期二")) {
			MainLogic.getIns().setCourse(
					MainLogic.getIns().getSyllabus().getTuesday());
		} else if (dayOfWeek.equals("星期三")) {
			MainLogic.getIns().setCourse(
					MainLogic.getIns().getSyllabus().getWednesday());
		} else if (dayOfWeek.equals("星期四")) {
			MainLogic.getIns().setCourse(
					MainLogic.getIns().getSyllabus().getThursday());
		} else if (dayOfWeek.equals("星期五")) {
			MainLogic.getIns().setCourse(
					MainLogic.getIns().getSyllabus().getFriday());
		} else if (dayOfWeek.equals("星期六")) {
			MainLogic.getIns().setCourse(
					MainLogic.getIns().getSyllabus().getSaturday());
		} else if (dayOfWeek.equals("星期天")) {
			MainLogic.getIns().setCourse(
					MainLogic.getIns().getSyllabus().getSunday());
		}
		// Created only after setCourse, once the chosen day is stored in MainLogic.
		adapter = new CourseDetailAdapter(this);
		list.setAdapter(adapter);
		// Unlike CourseActivity, root 1 keeps the class name visible here, coloured l_blue, and
		// root 2 uses the bt4 images.
		if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			top.setBackgroundResource(R.drawable.bg1);
			rmain.setBackgroundResource(R.drawable.bt4);
			classname.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
			// Shows the pressed image while a finger is down; returning false leaves the event to
			// the click listener that finishes the screen.
			rmain.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						view.findViewById(R.id.main).setBackgroundResource(
								R.drawable.bt4_1);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						view.findViewById(R.id.main).setBackgroundResource(
								R.drawable.bt4);
					}
					return false;
				}
			});
		} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
			top.setBackgroundResource(R.drawable.ls_bg1);
			rmain.setBackgroundResource(R.drawable.ls_bt4);
			classname.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			classname.setText(name);
			classname.setTextColor(getResources().getColor(R.color.l_blue));
			rmain.setOnTouchListener(new View.OnTouchListener() {
				@SuppressWarnings("deprecation")
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						view.findViewById(R.id.main).setBackgroundResource(
								R.drawable.ls_bt4_1);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						view.findViewById(R.id.main).setBackgroundResource(
								R.drawable.ls_bt4);
					}
					return false;
				}

			});
		} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
			top.setBackgroundResource(R.drawable.yz_bg1);
			rmain.setBackgroundResource(R.drawable.yz_bta7);
			classname.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			classname.setText(name);
			rmain.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View view, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						view.findViewById(R.id.main).setBackgroundResource(
								R.drawable.yz_bta7_2);
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						view.findViewById(R.id.main).setBackgroundResource(
								R.drawable.yz_bta7);
					}
					return false;
				}
			});
		}
		rmain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void getSelBitmap(Bitmap bitmap) {
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
