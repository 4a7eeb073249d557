/*
 * Lists the classes from MainLogic's shared class array but leaves out element 0, so row n shows
 * element n + 1. Each row shows the class name, with a background and text colour chosen by that
 * class's type. The count is 0 while the array is null.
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

/**
 * 通知、考勤、成长档案按班级情况 Adapter
 * 
 * 
 */
public class ClassAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * The holder is a field, but getView assigns it anew on every call, so it carries no state
	 * from one row to the next.
	 */
	ItemHolder holder = null;

	@SuppressWarnings("static-access")
	public ClassAdapter(Context c) {
		inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// For a class array of 4 elements, the count is 3 and rows 0 to 2 show elements 1 to 3.
		return MainLogic.getIns().getClassInfoes() == null ? 0
				: MainLogic.getIns().getClassInfoes().length - 1;
	}

	@Override
	public Object getItem(int position) {
		// getItem returns nothing; getItemId gives the array index of the row's class instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = this.inflater.inflate(R.layout.classitem, null);
			holder.class_item = (TextView) convertView
					.findViewById(R.id.class_item);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		if (position == MainLogic.getIns().getClassInfoes().length - 1) {
			convertView.setVisibility(View.GONE);
		} else {
			holder.class_item.setText(MainLogic.getIns().getClassInfoes()[position + 1]
					.getClassName());
			//通知状况处理
			if (MainLogic.getIns().getClassInfoes()[position + 1].getType() == 0) {
				holder.class_item.setBackgroundResource(R.drawable.new_bg4);// 设置背景
				holder.class_item.setTextColor(Color.parseColor("#000000"));// 设置字体
			} else {
				holder.class_item.setBackgroundResource(R.drawable.new_bg3);
				holder.class_item.setTextColor(Color.parseColor("#ffffff"));
			}
		}
		return convertView;
	}

	public final class ItemHolder {
		public TextView class_item;
	}

}
