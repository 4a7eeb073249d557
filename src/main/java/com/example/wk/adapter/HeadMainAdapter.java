/*
 * Builds the rows of the principal's home list from the MainItem list passed in. Each row shows an
 * icon, a title, an arrow image and a count badge.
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
import com.example.wk.bean.MainItem;

import java.util.ArrayList;

/**
 * 园长首页的列表：各学校和固定的几行；列表按引用保存，改动后notifyDataSetChanged即可显示
 */
public class HeadMainAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<MainItem> item;

	public HeadMainAdapter(Context ctx, ArrayList<MainItem> item) {
		inflater = LayoutInflater.from(ctx);
		this.item = item;
	}

	@Override
	public int getCount() {
		return item.size();
	}

	@Override
	public Object getItem(int position) {
		return item.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing parent with false uses its layout params without attaching the row, which
			// the ListView does itself.
			convertView = inflater.inflate(R.layout.head_layout, parent, false);
		}
		MainItem row = item.get(position);
		((ImageView) convertView.findViewById(R.id.image)).setBackgroundResource(row.getImage());
		((TextView) convertView.findViewById(R.id.title)).setText(row.getTitle());
		((ImageView) convertView.findViewById(R.id.next)).setBackgroundResource(row.getNext());
		TextView num = (TextView) convertView.findViewById(R.id.num);
		// A count of 0 hides the badge; visibility is set on every bind so a recycled row doesn't
		// keep an earlier row's badge.
		num.setVisibility(row.getNum() == 0 ? View.GONE : View.VISIBLE);
		num.setText(String.valueOf(row.getNum()));
		return convertView;
	}
}
