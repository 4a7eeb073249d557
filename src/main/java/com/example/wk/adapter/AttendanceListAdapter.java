/*
 * Builds the attendance list's rows, showing a name and detail text, from MainLogic's attendance
 * list, read on every call instead of copied. The caller changes that list and notifies the
 * adapter. getView reuses rows through ItemHolder and alternates two background colours.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wk.activity.R;
import com.example.wk.bean.AttendanceList;
import com.example.wk.logic.MainLogic;

/**
 * 学生出勤列表 Adapter：姓名与最近一次考勤时间
 */
public class AttendanceListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	public AttendanceListAdapter(Context c) {
		this.inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return MainLogic.getIns().getAttendanceLists().size();
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getAttendanceLists().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are looked up only when a row is inflated; a recycled row gets them back from its
		// tag.
		ItemHolder holder = null;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = this.inflater.inflate(R.layout.attendancelistlistview, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.detail = (TextView) convertView.findViewById(R.id.detail);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		AttendanceList attendanceList = MainLogic.getIns().getAttendanceLists().get(position);
		holder.name.setText(attendanceList.getName());
		holder.detail.setText(attendanceList.getDetail());
		// Set on every bind because a recycled row keeps the colour of its previous position; even
		// positions get the first colour, odd the second.
		convertView.setBackgroundColor(Color.parseColor(position % 2 == 0 ? "#d0edf1" : "#edf7f9"));
		return convertView;
	}

	public final class ItemHolder {
		public TextView name;
		public TextView detail;
	}

}
