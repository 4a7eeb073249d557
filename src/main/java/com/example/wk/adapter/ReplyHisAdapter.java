/*
 * Shows the strings in MainLogic's history list, one per row. Tapping a row sends that string to
 * ChengZhangDangAnActivity through its static sendHandlerMessage with the REPLY_USE_HIS code. The
 * list is re-read on each call, so it must be loaded before display.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wk.activity.ChengZhangDangAnActivity;
import com.example.wk.activity.R;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.Constant;

/**
 * 常用评语：点一行把它加到评语后面
 */
public class ReplyHisAdapter extends BaseAdapter {

	private Context context;

	public ReplyHisAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return MainLogic.getIns().getHisStrList().size();
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getHisStrList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.reply_text_item, null);
		}
		// Declared final so the click listener keeps this row's string.
		final String text = MainLogic.getIns().getHisStrList().get(position);
		TextView tv = (TextView) convertView.findViewById(R.id.text);
		tv.setText(text);
		// A fresh listener on every bind replaces the one a recycled view carried, so a reused row
		// never sends the text it showed before.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChengZhangDangAnActivity.sendHandlerMessage(Constant.USER_STATUS.REPLY_USE_HIS, text);
			}
		});
		return convertView;
	}
}
