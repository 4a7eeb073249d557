/*
 * Feeds a list view with the school notices held by the shared MainLogic instance, which every
 * count, item and row call reads afresh. Each row shows a fixed icon, the notice title cut to at
 * most eleven characters, the notice time after a "/ " prefix, and a fixed arrow image. Background
 * and title color alternate between even and odd positions.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.activity.R;
import com.example.wk.bean.SchoolNotice;
import com.example.wk.logic.MainLogic;

public class SchoolNoticeAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;

	public SchoolNoticeAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
	}

	public int getCount() {
		return MainLogic.getIns().getSchoolNotice().size();
	}

	public Object getItem(int position) {
		return MainLogic.getIns().getSchoolNotice().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		// New rows are inflated once and their child views are cached in an ItemHolder stored as
		// the row's tag. A recycled row gets its holder back from that tag. For this reason every
		// field below is set again on each call, so no text or image from the row's earlier use
		// stays on screen.
		ItemHolder holder = null;

		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.schoolnoticelistview, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.next = (ImageView) convertView.findViewById(R.id.next);
			convertView.setTag(holder);
		}

		else {
			holder = (ItemHolder) convertView.getTag();
		}

		holder.image.setBackgroundResource(R.drawable.icon15);
		// Titles longer than 11 characters keep their first 11 characters plus "...". For example,
		// a 15-character title is shown as 14 characters. A title of exactly 11 characters is
		// shown whole.
		if (((SchoolNotice) MainLogic.getIns().getSchoolNotice().get(position)).getTitle()
				.length() > 11) {
			holder.title.setText(((SchoolNotice) MainLogic.getIns().getSchoolNotice()
					.get(position)).getTitle().substring(0, 11)
					+ "...");
		} else {
			holder.title.setText(((SchoolNotice) MainLogic.getIns().getSchoolNotice()
					.get(position)).getTitle());
		}
		holder.time.setText("/ "
				+ ((SchoolNotice) MainLogic.getIns().getSchoolNotice().get(position)).getTime());
		holder.next.setBackgroundResource(R.drawable.bt3);

		// Even positions (0, 2, 4, ...) get bg5_selector and the first title color, and odd
		// positions get bg61_selector and the second. Both the background and the color are set
		// here each time so that a recycled row takes on the colors of its new position.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.bg5_selector);
			holder.title.setTextColor(Color.parseColor("#3e3a39"));
		} else {
			convertView.setBackgroundResource(R.drawable.bg61_selector);
			holder.title.setTextColor(Color.parseColor("#e65303"));
		}

		return convertView;
	}

	public final class ItemHolder {
		public ImageView image;
		public TextView title;
		public TextView time;
		public ImageView next;
	}
}
