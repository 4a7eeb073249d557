/*
 * Shows one attendance row per entry of the shared attendance array held by MainLogic, re-reading
 * that array on every call so the list always reflects its current contents. Each row has a name,
 * a detail text and an in/out pair of check boxes that act as a two-way choice over the entry's
 * type. Clicking a box writes the new type back into the shared entry and calls
 * notifyDataSetChanged, so getView redraws the row with the boxes set from that type. Entries
 * whose flag is 1 have their boxes made unclickable.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.wk.activity.R;
import com.example.wk.logic.MainLogic;

/**
 * 考勤 Adapter
 * 
 * 
 */
public class AttendanceAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	/**
	 * The context is used only to obtain the inflater; rows are created lazily in getView.
	 */
	@SuppressWarnings("static-access")
	public AttendanceAdapter(Context c) {
		this.inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return MainLogic.getIns().getAttendance().length;
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getAttendance()[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * position is final because the click listeners created below capture it to find the entry
	 * they edit.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		// Only a newly inflated row looks up its views; a recycled row reuses the holder stored in
		// its tag.
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = this.inflater.inflate(R.layout.attendancelistview,
					null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.in = (CheckBox) convertView.findViewById(R.id.in);
			holder.out = (CheckBox) convertView.findViewById(R.id.out);
			holder.detail = (TextView) convertView.findViewById(R.id.detail);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		holder.name
				.setText(MainLogic.getIns().getAttendance()[position].getName());
		holder.detail.setText(MainLogic.getIns().getAttendance()[position]
				.getDetail());
		// Type 0 checks "in" and type 1 checks "out", so the two boxes always show opposite states
		// for these values.
		if (MainLogic.getIns().getAttendance()[position].getType() == 0) {
			holder.in.setChecked(true);
			holder.out.setChecked(false);
		} else if (MainLogic.getIns().getAttendance()[position].getType() == 1) {
			holder.in.setChecked(false);
			holder.out.setChecked(true);
		}

		if (MainLogic.getIns().getAttendance()[position].getFlag() == 1) {
			holder.in.setClickable(false);
			holder.out.setClickable(false);
		} else if (MainLogic.getIns().getAttendance()[position].getFlag() == 0) {
			holder.in.setClickable(true);
			holder.out.setClickable(true);
			// The click handler does not set the boxes itself: it stores the type, and the redraw
			// triggered by notifyDataSetChanged sets both boxes from it.
			holder.in.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainLogic.getIns().getAttendance()[position].setType(0);
					AttendanceAdapter.this.notifyDataSetChanged();
				}
			});
			holder.out.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainLogic.getIns().getAttendance()[position].setType(1);
					AttendanceAdapter.this.notifyDataSetChanged();
				}
			});
		}

		// Rows alternate between two background colours by position parity, e.g. position 0 gets
		// the first colour and position 1 the second.
		if (position % 2 == 0) {
			convertView.setBackgroundColor(Color.parseColor("#d0edf1"));
		} else {
			convertView.setBackgroundColor(Color.parseColor("#edf7f9"));
		}
		return convertView;
	}

	public final class ItemHolder {
		public TextView name;
		public CheckBox in;
		public CheckBox out;
		public TextView detail;
	}

}
