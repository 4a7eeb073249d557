/*
 * Turns the MainLogic singleton's OATeacher list into rows, casting each element to OATeacher as
 * it is read. Each row carries a fixed icon and arrow, a title shortened past 11 characters, the
 * sender name and a time prefixed with a slash. Unread entries get a highlighted title, and row
 * backgrounds alternate between two selectors. Views are recycled via an ItemHolder in the tag, so
 * each bind overwrites everything it shows.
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

public class OATeacherAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	
	public OATeacherAdapter(Context ctx) {
		super();
		inflater = LayoutInflater.from(ctx);
	}
	
	@Override
	public int getCount() {
		// Size is read from the singleton on each call, so it tracks the shared list as it stands
		// when the list view asks.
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
		// New rows are inflated and their children looked up once; reused rows fetch that holder
		// from the tag.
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
		// A title longer than 11 characters keeps characters 0 to 10 plus "...". For example, a
		// 20-character title becomes 14 visible characters, while shorter titles pass through
		// unchanged.
		if(((OATeacher) MainLogic.getIns().getOaTeacher().get(position)).getTitle().length()>11){
			holder.title.setText(((OATeacher) MainLogic.getIns().getOaTeacher().get(position)).getTitle().substring(0, 11)+"...");
		}else{
			holder.title.setText(((OATeacher) MainLogic.getIns().getOaTeacher().get(position)).getTitle());
		}
		// Unread entries (isRead 0) get the accent title color. Read ones get the dark color, so a
		// recycled view never keeps the unread look.
		if(((OATeacher) MainLogic.getIns().getOaTeacher().get(position)).getIsRead()==0){
			holder.title.setTextColor(Color.parseColor("#e65303"));
		}else{
			holder.title.setTextColor(Color.parseColor("#3e3a39"));
		}
		holder.name.setText(((OATeacher) MainLogic.getIns().getOaTeacher().get(position)).getName());
		// The time is prefixed with "/ " before it is shown.
		holder.time.setText("/ "+((OATeacher) MainLogic.getIns().getOaTeacher().get(position)).getTime());
		holder.next.setBackgroundResource(R.drawable.bt3);
		// Alternate rows use two different selector drawables, even positions bg5_selector and odd
		// ones bg61_selector.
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
