/*
 * Builds rows of a notice's statistics list from MainLogic.getTongji, each showing a school, a
 * grade and a name. The data is read from MainLogic on every call instead of copied. ItemHolder
 * caches the three text views of each inflated row.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wk.activity.R;
import com.example.wk.bean.Tongji;
import com.example.wk.logic.MainLogic;

/**
 * 通知统计：未读人员（学校、年级、姓名）
 */
public class OATeacherTongjiAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	public OATeacherTongjiAdapter(Context c) {
		inflater = LayoutInflater.from(c);
	}

	@Override
	public int getCount() {
		// Reads the list on each call, so rows follow MainLogic's current list after
		// notifyDataSetChanged.
		return MainLogic.getIns().getTongji().size();
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getTongji().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.oaforteachertongjilistview, null);
			holder.schoolname = (TextView) convertView.findViewById(R.id.schoolname);
			holder.classname = (TextView) convertView.findViewById(R.id.classname);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// Looked up again per bind; the holder caches only the views, not the data.
		Tongji tongji = MainLogic.getIns().getTongji().get(position);
		holder.schoolname.setText(tongji.getSchoolName());
		// The view with id classname shows the grade name.
		holder.classname.setText(tongji.getGradeName());
		holder.name.setText(tongji.getName());
		return convertView;
	}

	public final class ItemHolder {
		public TextView schoolname;
		public TextView classname;
		public TextView name;
	}
}
