/*
 * Binds the grade array held by the MainLogic singleton to a list, one row per element. Count,
 * item and row content are all read from the singleton on each call, so rows reflect whatever
 * array it holds at that moment. A row view is inflated once, and its child views are cached in an
 * ItemHolder stored as the view tag. Each later bind rewrites the icon visibility and title, and
 * for types 0 and 1 also the title color and arrow.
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
import com.example.wk.logic.MainLogic;

public class GradeHeadChooseAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	
	public GradeHeadChooseAdapter(Context ctx) {
		super();
		inflater = LayoutInflater.from(ctx);
	}
	
	
	@Override
	public int getCount() {
		return MainLogic.getIns().getGradeInfo().length;
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getGradeInfo()[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot in the array rather than a
		// particular grade.
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setView(position, convertView);
	}

	private View setView(int position, View convertView){
		ItemHolder holder = null;
		// Child lookups happen only for a freshly inflated row. A recycled row brings its holder
		// back through the tag, so every property set below has to be set again on each bind.
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.gradeheadchooselistview, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);		
			holder.next = (ImageView) convertView.findViewById(R.id.next);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		
		// The icon shows only on the first row, and only when that row's name equals the fixed
		// literal. Every other row sets it invisible, so a recycled first-row view does not carry
		// the icon elsewhere.
		if(position == 0 && MainLogic.getIns().getGradeInfo()[position].getName().equals("全园")){
			holder.icon.setVisibility(View.VISIBLE);
		}else{
			holder.icon.setVisibility(View.INVISIBLE);
		}
		holder.title.setText(MainLogic.getIns().getGradeInfo()[position].getName());
		// Type 0 gets the accent color and a visible arrow, and type 1 gets the dark color with
		// the arrow removed from layout. Any other type leaves color and arrow as the recycled
		// view last had them.
		if(MainLogic.getIns().getGradeInfo()[position].getType()==0){
			holder.title.setTextColor(Color.parseColor("#ff6000"));
			holder.next.setVisibility(View.VISIBLE);
		}else if(MainLogic.getIns().getGradeInfo()[position].getType()==1){
			holder.title.setTextColor(Color.parseColor("#3e3a39"));
			holder.next.setVisibility(View.GONE);
		}
		
		return convertView;		
	}
	
	/**
	 * Caches the three child views of one row so they are found by id only once per inflated view.
	 */
	public final class ItemHolder {
		public ImageView icon;
		public TextView title;
		public ImageView next;
	}

}
