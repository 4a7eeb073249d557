/*
 * Lists the OATeacher entries held in the MainLogic singleton's list, fetching and casting each
 * element to OATeacher on every use. A row shows a fixed icon, a title cut to 11 characters, a
 * name, a slash-prefixed time and a fixed arrow. Unread titles are highlighted, and even and odd
 * rows use two background selectors. Views are reused through an ItemHolder stored as the tag, so
 * every bind rewrites each field.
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
import com.example.wk.bean.OATeacher;
import com.example.wk.logic.MainLogic;

public class OAStudentAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	
	public OAStudentAdapter(Context ctx) {
		super();
		inflater = LayoutInflater.from(ctx);
	}
	
	@Override
	public int getCount() {
		// The count comes from the singleton's list, so any change to it counts only after the
		// list view is told the data changed.
		return MainLogic.getIns().getOaTeacher().size();
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getOaTeacher().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setView(position, convertView);
	}

	private View setView(int position, View convertView){
		ItemHolder holder = null;
		// Only a freshly inflated row is searched for its children; recycled rows reuse the holder
		// in their tag.
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.oaforteacherlistview, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.next = (ImageView) convertView.findViewById(R.id.next);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		holder.image.setBackgroundResource(R.drawable.icon15);
		// Titles over 11 characters are cut to their first 11 and followed by "...". A
		// 15-character title shows as 11 characters plus the dots, 14 in total; one of 11 or fewer
		// is shown whole.
		if(((OATeacher) MainLogic.getIns().getOaTeacher().get(position)).getTitle().length()>11){
			holder.title.setText(((OATeacher) MainLogic.getIns().getOaTeacher().get(position)).getTitle().substring(0, 11)+"...");
		}else{
			holder.title.setText(((OATeacher) MainLogic.getIns().getOaTeacher().get(position)).getTitle());
		}
		// An isRead of 0 marks the title as unread with the accent color. Any other value uses the
		// dark color, which also resets a recycled row.
		if(((OATeacher) MainLogic.getIns().getOaTeacher().get(position)).getIsRead()==0){
			holder.title.setTextColor(Color.parseColor("#e65303"));
		}else{
			holder.title.setTextColor(Color.parseColor("#3e3a39"));
		}
		holder.name.setText(((OATeacher) MainLogic.getIns().getOaTeacher().get(position)).getName());
		// The time is shown after the literal "/ " prefix.
		holder.time.setText("/ "+((OATeacher) MainLogic.getIns().getOaTeacher().get(position)).getTime());
		holder.next.setBackgroundResource(R.drawable.bt3);
		// Even positions take bg5_selector and odd ones bg61_selector, giving alternating rows.
		// Both are selectors, so pressed-state visuals come from the drawables.
		if(position%2==0){
			convertView.setBackgroundResource(R.drawable.bg5_selector);
		}else{
			convertView.setBackgroundResource(R.drawable.bg61_selector);
		}
		
		return convertView;		
	}
	
	public final class ItemHolder {
		public ImageView image;
		public TextView title;
		public TextView name;
		public TextView time;
		public ImageView next;
	}

}
