/*
 * Lists attendance history records from the shared list in MainLogic, showing a time and a detail
 * text per row. The row background alternates by position parity, and the colour pair is chosen by
 * the "root" integer in ConfigApp's stored config, read with a default of 0.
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
import com.example.wk.bean.AttendanceHistory;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;

/**
 * 考勤历史 Adapter
 * 
 * 
 */
public class AttendanceHistoryAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	public AttendanceHistoryAdapter(Context c) {
		this.inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// The count and the items are read from the shared list on each call, so the list must be
		// refreshed after that list changes.
		return MainLogic.getIns().getAttendanceHistorys().size();
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getAttendanceHistorys().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = this.inflater.inflate(
					R.layout.attendancehistorylistview, null);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.detail = (TextView) convertView.findViewById(R.id.detail);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// Each list element is cast to AttendanceHistory, so the shared list must hold only that
		// type.
		holder.time.setText(((AttendanceHistory) MainLogic.getIns().getAttendanceHistorys()
				.get(position)).getTime());
		holder.detail.setText(((AttendanceHistory) MainLogic.getIns().getAttendanceHistorys()
				.get(position)).getDetail());
		// Even rows take the first colour of the pair and odd rows the second; "root" values 1, 2
		// and 0 each select their own pair. Any other value sets no colour, so a recycled row
		// keeps whatever background it last had.
		if (position % 2 == 0) {
			if(ConfigApp.getConfig().getInt("root", 0) == 1){
				convertView.setBackgroundColor(Color.parseColor("#d0edf1"));
			}else if(ConfigApp.getConfig().getInt("root", 0) == 2){
				convertView.setBackgroundColor(Color.parseColor("#fff3d1"));
			}else if(ConfigApp.getConfig().getInt("root", 0) == 0){
				convertView.setBackgroundColor(Color.parseColor("#fdedda"));
			}
		} else {
			if(ConfigApp.getConfig().getInt("root", 0) == 1){
				convertView.setBackgroundColor(Color.parseColor("#edf7f9"));
			}else if(ConfigApp.getConfig().getInt("root", 0) == 2){
				convertView.setBackgroundColor(Color.parseColor("#fdfcf7"));
			}else if(ConfigApp.getConfig().getInt("root", 0) == 0){
				convertView.setBackgroundColor(Color.parseColor("#fdfaf5"));
			}
		}
		return convertView;
	}

	public final class ItemHolder {
		public TextView time;
		public TextView detail;
	}

}
