/*
 * Shows one day's courses, time and name, read on each call from MainLogic.getCourse; with no
 * course list it shows no rows. The day list has to be in MainLogic before the adapter is attached
 * or notified.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wk.activity.R;
import com.example.wk.bean.Course;
import com.example.wk.logic.MainLogic;

/**
 * 一天的课程：时间和课程名；没有课程表时为空
 */
public class CourseDetailAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;

	public CourseDetailAdapter(Context c) {
		inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the screen can show before a day's list is set.
		return MainLogic.getIns().getCourse() == null ? 0 : MainLogic.getIns().getCourse().size();
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getCourse().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.coursedetaillistview, null);
		}
		// Reads MainLogic again for each row, so rows follow whatever day list is current.
		Course course = MainLogic.getIns().getCourse().get(position);
		((TextView) convertView.findViewById(R.id.time)).setText(course.getTime());
		((TextView) convertView.findViewById(R.id.kemu)).setText(course.getName());
		return convertView;
	}
}
