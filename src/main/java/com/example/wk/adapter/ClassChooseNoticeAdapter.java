/*
 * Lists every element of MainLogic's shared class array for choosing which notices to view, each
 * row showing the class's image resource and its name. Row 0 is set apart: its name is shown as is
 * and it has its own background. The other rows have "的通知列表" appended to the name and alternate
 * between two backgrounds.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.activity.R;
import com.example.wk.logic.MainLogic;

/**
 * 通知 班级选择 Adapter
 * 
 * 
 */
public class ClassChooseNoticeAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	@SuppressWarnings("static-access")
	public ClassChooseNoticeAdapter(Context c) {
		this.inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// Unlike the class list adapter, this adapter includes element 0, so positions map
		// directly onto array indexes.
		return MainLogic.getIns().getClassInfoes().length;
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getClassInfoes()[position];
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
					R.layout.classchoosenoticelistview, null);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.next = (ImageView) convertView.findViewById(R.id.next);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// The class's getImage value is used directly as a drawable resource ID for the icon's
		// background.
		holder.img.setBackgroundResource(MainLogic.getIns().getClassInfoes()[position].getImage());
		if(position == 0){
			holder.title.setText(MainLogic.getIns().getClassInfoes()[position].getClassName());
		}else{
			holder.title.setText(MainLogic.getIns().getClassInfoes()[position].getClassName()+"的通知列表");
		}
		
		if (position == 0) {
			convertView.setBackgroundResource(R.drawable.new_bg5);// 设置背景
		} else {
			// Only rows after the first alternate: even positions get one background and odd
			// positions the other.
			if (position % 2 == 0) {
				convertView.setBackgroundResource(R.drawable.ls_bg25);// 设置背景
			} else {
				convertView.setBackgroundResource(R.drawable.ls_bg26);// 设置背景
			}
		}
		return convertView;
	}

	public final class ItemHolder {
		public ImageView img;
		public TextView title;
		public ImageView next;
	}

}
