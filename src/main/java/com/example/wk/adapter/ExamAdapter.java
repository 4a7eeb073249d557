/*
 * Shows each exam's name from the list given to the constructor, which the adapter keeps by
 * reference.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wk.activity.R;
import com.example.wk.bean.ExamBean;

import java.util.List;

/**
 * 所选科目的考试列表；列表由调用方原地更新
 */
public class ExamAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	/**
	 * Only changes made to this same list object reach the adapter; a new list assigned by the
	 * caller elsewhere would not be shown.
	 */
	private List<ExamBean> examList;

	public ExamAdapter(Context c, List<ExamBean> examList) {
		inflater = LayoutInflater.from(c);
		this.examList = examList;
	}

	@Override
	public int getCount() {
		return examList.size();
	}

	@Override
	public Object getItem(int position) {
		return examList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only for new rows; recycled rows only get their text replaced.
			convertView = inflater.inflate(R.layout.score_examitem, null);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(examList.get(position).getExamName());
		return convertView;
	}
}
