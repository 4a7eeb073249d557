/*
 * Lists class names from a list the caller hands in with setClassinfo; until then the list has no
 * rows.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wk.activity.R;
import com.example.wk.bean.ClassInfo;

import java.util.List;

/**
 * 园长选择班级：所选年级的班级
 */
public class ClassHeadChooseAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<ClassInfo> classinfo;

	public ClassHeadChooseAdapter(Context c) {
		this.inflater = LayoutInflater.from(c);
	}

	/**
	 * Takes the list without copying; notifyDataSetChanged is needed afterwards for the rows to
	 * change.
	 */
	public void setClassinfo(List<ClassInfo> classinfo) {
		this.classinfo = classinfo;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before any data arrives.
		return classinfo == null ? 0 : classinfo.size();
	}

	@Override
	public Object getItem(int position) {
		// Assumes a non-null list; the list asks only for positions below getCount, which is 0
		// while the list is null.
		return classinfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.classheadchooselistview, null);
		}
		((TextView) convertView.findViewById(R.id.title)).setText(classinfo.get(position).getClassName());
		return convertView;
	}
}
