/*
 * Shows one row per string in dayList, splitting each entry at underscores into a main and a
 * secondary text view, with rows 5 and 6 colored differently. getItem returns null, so the list
 * passed to the constructor is the only data source.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.wk.activity.R;

import java.util.ArrayList;
import java.util.List;

public class CourseAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<String> dayList = new ArrayList<String>();
	

	public CourseAdapter(Context ctx, List<String> dayList) {
		inflater = LayoutInflater.from(ctx);
		// The caller's list reference is kept, so later changes to it show after a refresh.
		this.dayList = dayList;
		
	}

	@Override
	public int getCount() {
		return dayList.size();
	}

	@Override
	public Object getItem(int position) {
		return null ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ItemHolder holder;

		if (convertView == null) {
			holder = new ItemHolder();

			convertView = inflater.inflate(R.layout.course_listitem, null);
			
			holder.day = (TextView) convertView.findViewById(R.id.content);
			holder.day2 = (TextView) convertView.findViewById(R.id.content_e);
			
			
			
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		
		// Positions 5 and 6 get the highlight color; the others are reset, since rows are recycled.
		if(position==5||position==6){
			holder.day.setTextColor(Color.rgb(35, 174, 201));
		}else{
			holder.day.setTextColor(Color.parseColor("#3e3a39"));
		}
		
		// Each entry needs an underscore with text after it: "a_b" gives "a" and "b", parts past
		// the second are ignored, and "a" or "a_" yields one part so s[1] throws.
		String[] s=dayList.get(position).split("_");
		holder.day.setText(s[0]);
		holder.day2.setText(s[1]);
		
		
		return convertView;
	}
	
	/** self define view part */
	public final class ItemHolder {
		public TextView day;
		public TextView day2;
		public TextView content;
	}
}
