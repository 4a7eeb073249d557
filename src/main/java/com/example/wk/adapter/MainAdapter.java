/*
 * Shows a caller-supplied list of MainItem rows, each with an image, title, detail, trailing image
 * and an optional number badge. The list is passed in the constructor and read on every count and
 * bind. A badge appears only for a nonzero count. Its drawable and text color are picked from the
 * "root" value in ConfigApp, read anew on each bind. Row views are reused through an ItemHolder
 * kept in the view tag.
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
import com.example.wk.bean.MainItem;
import com.example.wk.util.ConfigApp;

import java.util.ArrayList;

public class MainAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	/**
	 * The empty list is replaced by the constructor argument. The adapter keeps that same list
	 * object, so the caller's later changes show up once the list view is told the data changed.
	 */
	ArrayList<MainItem> item = new ArrayList<MainItem>();
	public MainAdapter(Context ctx, ArrayList<MainItem> item) {
		super();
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
		// Ids are the positions themselves.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setView(position, convertView);
	}

	private View setView(int position, View convertView){
		ItemHolder holder = null;
		// Inflation and child lookup happen only for a new row; recycled rows get their holder
		// back from the tag.
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.mainlistview, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.detail = (TextView) convertView.findViewById(R.id.detail);
			holder.next = (ImageView) convertView.findViewById(R.id.next);
			holder.num = (TextView) convertView.findViewById(R.id.num);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// getImage and getNext are used as drawable resource ids and set as view backgrounds, not
		// as image content.
		holder.image.setBackgroundResource(item.get(position).getImage());
		holder.title.setText(item.get(position).getTitle());
		holder.detail.setText(item.get(position).getDetail());
		holder.next.setBackgroundResource(item.get(position).getNext());
		// A count of 0 removes the badge from layout. A nonzero count shows it, and the styling
		// below depends on the stored root value.
		if(item.get(position).getNum() == 0){
			holder.num.setVisibility(View.GONE);
		}else{
			holder.num.setVisibility(View.VISIBLE);
			// A missing "root" key reads as 0, which is styled the same as 2: icon13 with white
			// text. A root of 1 uses ls_icon13 with another text color. Any other value leaves the
			// badge visible with whatever background and text the reused view had.
			if(ConfigApp.getConfig().getInt("root", 0)==2){
				holder.num.setBackgroundResource(R.drawable.icon13);
				holder.num.setText(String.valueOf(item.get(position).getNum()));
				holder.num.setTextColor(Color.parseColor("#ffffff"));
				
			}else if(ConfigApp.getConfig().getInt("root", 0)==1){
				holder.num.setBackgroundResource(R.drawable.ls_icon13);
				holder.num.setText(String.valueOf(item.get(position).getNum()));
				holder.num.setTextColor(Color.parseColor("#0296a1"));
			}else if(ConfigApp.getConfig().getInt("root", 0)==0){
				holder.num.setBackgroundResource(R.drawable.icon13);
				holder.num.setText(String.valueOf(item.get(position).getNum()));
				holder.num.setTextColor(Color.parseColor("#ffffff"));
			}
		}
		
		return convertView;		
	}
	
	/**
	 * Holds the five child views of one main-list row so each bind skips findViewById.
	 */
	public final class ItemHolder {
		public ImageView image;
		public TextView title;
		public TextView detail;
		public ImageView next;
		public TextView num;
	}

}
