/*
 * Lists the class notices held in MainLogic's shared notice list, one row per notice, showing its
 * title, sender name and day with fixed icons. Titles of unread notices are coloured differently
 * from read ones. Row backgrounds alternate between two selector drawables by position parity.
 * Each getView call also prints the position to standard output.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.activity.R;
import com.example.wk.bean.ClassNotice;
import com.example.wk.logic.MainLogic;

/**
 * 通知信息 Adapter
 * 
 * 
 */
public class ClassNoticeAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	@SuppressWarnings("static-access")
	public ClassNoticeAdapter(Context c) {
		this.inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// The count and the items come from the shared list on every call, so a refresh after that
		// list changes updates the rows.
		return MainLogic.getIns().getClassNotice().size();
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getClassNotice().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		System.out.println("position ------------>" + position);
		ItemHolder holder = null;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = this.inflater.inflate(R.layout.classnoticelistview,
					null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.day = (TextView) convertView.findViewById(R.id.day);
			holder.next = (ImageView) convertView.findViewById(R.id.next);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// Each element is cast to ClassNotice, so the shared list must contain only that type.
		holder.title
				.setText(((ClassNotice) MainLogic.getIns().getClassNotice().get(position)).getTitle());
		// An isRead value of 0 marks the notice as unread and gives it the highlight colour; any
		// other value uses the normal text colour.
		if(((ClassNotice) MainLogic.getIns().getClassNotice().get(position)).getIsRead() == 0){
			holder.title.setTextColor(Color.parseColor("#e65303"));
		}else{
			holder.title.setTextColor(Color.parseColor("#3e3a39"));
		}
		holder.image.setBackgroundResource(R.drawable.icon16);
		holder.name.setText(((ClassNotice) MainLogic.getIns().getClassNotice().get(position)).getName());
		// The day is prefixed with "/ " so that it reads as a continuation of the name shown
		// beside it.
		holder.day.setText("/ "+((ClassNotice) MainLogic.getIns().getClassNotice().get(position)).getDay());
		holder.next.setBackgroundResource(R.drawable.bt3);
		// Even positions use one selector background and odd positions the other, and they are set
		// on every call so recycled rows never keep the wrong one.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.bg6_selector);// 设置背景
		} else {
			convertView.setBackgroundResource(R.drawable.bg7_selector);// 设置背景
		}
		return convertView;
	}

	public final class ItemHolder {
		public TextView title;
		public ImageView image;
		public TextView name;
		public TextView day;
		public ImageView next;
	}

}
