/*
 * Lists the classes in MainLogic's class-info array by name, with alternating backgrounds. A row's
 * position is its index in that array.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wk.activity.R;
import com.example.wk.logic.MainLogic;

/**
 * 老师选择班级：行为MainLogic中老师所带的班级
 */
public class ClassChooseAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	public ClassChooseAdapter(Context c) {
		this.inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// Reads the array on each call, so a replaced array shows after notifyDataSetChanged.
		return MainLogic.getIns().getClassInfo().length;
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getClassInfo()[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.classchooselistview, null);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(MainLogic.getIns().getClassInfo()[position].getClassName());
		// Set on every bind, since a recycled row keeps the background of its previous position.
		convertView.setBackgroundResource(position % 2 == 0 ? R.drawable.ls_bg25 : R.drawable.ls_bg26);
		return convertView;
	}
}
