/*
 * Builds rows of the user's leave records from MyLogic's array, read on every call. Each row shows
 * the type, the explanation and "start - end". Rows are striped in two colours, and ItemHolder
 * caches each row's text views.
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
import com.example.wk.bean.LeaveRecords;
import com.example.wk.logic.MyLogic;

/**
 * 我的请假记录 Adapter：类型、说明与起止日期
 */
public class LeaveRecordAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	public LeaveRecordAdapter(Context c) {
		this.inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// Reads MyLogic's array each time, so a replaced array shows after notifyDataSetChanged.
		return MyLogic.getIns().getLeaveRecords().length;
	}

	@Override
	public Object getItem(int position) {
		return MyLogic.getIns().getLeaveRecords()[position];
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
			convertView = this.inflater.inflate(R.layout.leaverecordslistview, null);
			holder.type = (TextView) convertView.findViewById(R.id.type);
			holder.explain = (TextView) convertView.findViewById(R.id.explain);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		LeaveRecords leaveRecords = MyLogic.getIns().getLeaveRecords()[position];
		holder.type.setText(leaveRecords.getType());
		holder.explain.setText(leaveRecords.getExplain());
		// Start A and end B show as "A - B".
		holder.time.setText(leaveRecords.getStartTime() + " - " + leaveRecords.getEndTime());
		// Set on every bind because recycled rows keep their old colour; even positions take the
		// first colour, odd the second.
		convertView.setBackgroundColor(Color.parseColor(position % 2 == 0 ? "#fff3d1" : "#fdfcf7"));
		return convertView;
	}

	public final class ItemHolder {
		public TextView type;
		public TextView explain;
		public TextView time;
	}

}
