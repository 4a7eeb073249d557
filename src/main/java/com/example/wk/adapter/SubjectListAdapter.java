/*
 * Reuses SubjectAdapter's rows and colours each one by its Subject's type.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.wk.activity.R;
import com.example.wk.bean.Subject;
import com.example.wk.logic.MainLogic;

/**
 * 班级的科目列表，选中的科目（type为0）高亮
 */
public class SubjectListAdapter extends SubjectAdapter {

	public SubjectListAdapter(Context c) {
		super(c);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The base class inflates or recycles the row and sets the name first.
		convertView = super.getView(position, convertView, parent);
		Subject sub = MainLogic.getIns().getSubList().get(position);
		((TextView) convertView.findViewById(R.id.name)).setTextColor(sub.getType() == 0 ? Color.WHITE : Color.parseColor("#3e3a39"));
		// Both branches set text colour and background, so a recycled row never keeps the
		// highlight from its last subject: type 0 gets white text on #4092ce, and any other type
		// gets dark text on a transparent background.
		convertView.setBackgroundColor(sub.getType() == 0 ? Color.parseColor("#4092ce") : Color.TRANSPARENT);
		return convertView;
	}
}
