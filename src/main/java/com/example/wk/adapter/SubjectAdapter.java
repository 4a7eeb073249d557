/*
 * Lists the names of the subjects in MainLogic's subject list, one row each, and reads that list
 * through MainLogic.getIns() on every call. SubjectListAdapter extends it and recolours the rows
 * this class inflates and fills.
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
 * 学生的科目列表
 */
public class SubjectAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;

	public SubjectAdapter(Context c) {
		inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		return MainLogic.getIns().getSubList().size();
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getSubList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when given; only the name text is reset here, so a subclass must
		// reset any other state it sets.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.subject_listitem, null);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(MainLogic.getIns().getSubList().get(position).getName());
		return convertView;
	}
}
