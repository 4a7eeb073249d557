/*
 * Lists the leave entries that the MainLogic singleton holds as an array, reading the array afresh
 * on every count, item and bind call. Each row shows name, type and time. Unread entries are
 * highlighted in name and type, and rows alternate between two background tints. Row views are
 * recycled through an ItemHolder kept in the view tag, and every bind resets text, colors and
 * background.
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
import com.example.wk.logic.MainLogic;

public class LeaveManageAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	
	public LeaveManageAdapter(Context ctx) {
		super();
		inflater = LayoutInflater.from(ctx);
	}
	
	@Override
	public int getCount() {
		return MainLogic.getIns().getLeaveManage().length;
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getLeaveManage()[position];
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids follow array order and not the entries themselves.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setView(position, convertView);
	}

	private View setView(int position, View convertView){
		ItemHolder holder = null;
		// Only a new row is inflated and searched for its children; a recycled one reuses the
		// holder saved in its tag.
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.leavemanagelistview, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.type = (TextView) convertView.findViewById(R.id.type);	
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		
		holder.name.setText(MainLogic.getIns().getLeaveManage()[position].getName());
		holder.type.setText(MainLogic.getIns().getLeaveManage()[position].getType());
		holder.time.setText(MainLogic.getIns().getLeaveManage()[position].getTime());
		
		// An isRead of 0 colors name and type with the highlight. Any other value uses the dark
		// color, which also undoes the highlight on a recycled row.
		if(MainLogic.getIns().getLeaveManage()[position].getIsRead()==0){
			holder.name.setTextColor(Color.parseColor("#25b0cd"));
			holder.type.setTextColor(Color.parseColor("#25b0cd"));
		}else{
			holder.name.setTextColor(Color.parseColor("#3e3a39"));
			holder.type.setTextColor(Color.parseColor("#3e3a39"));
		}
		
		// Even positions (0, 2, 4…) get the first tint and odd ones the second. Both branches set
		// a color, so a reused view never keeps the stripe of its old position.
		if(position%2==0){
			convertView.setBackgroundColor(Color.parseColor("#d0edf1"));
		}else{
			convertView.setBackgroundColor(Color.parseColor("#edf7f9"));
		}
		
		return convertView;		
	}
	
	public final class ItemHolder {
		public TextView name;
		public TextView type;	
		public TextView time;
	}

}
