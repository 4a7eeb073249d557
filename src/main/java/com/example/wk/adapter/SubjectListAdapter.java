package com.example.wk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wk.activity.R;
import com.example.wk.bean.Subject;
import com.example.wk.logic.MainLogic;

/**
 * 班级的科目列表，选中的科目（type为0）高亮
 */
public class SubjectListAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;

	public SubjectListAdapter(Context c) {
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
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.subject_listitem, null);
		}
		Subject sub = MainLogic.getIns().getSubList().get(position);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		name.setText(sub.getName());
		name.setTextColor(sub.getType() == 0 ? Color.WHITE : Color.parseColor("#3e3a39"));
		convertView.setBackgroundColor(sub.getType() == 0 ? Color.parseColor("#4092ce") : Color.TRANSPARENT);
		return convertView;
	}
}
