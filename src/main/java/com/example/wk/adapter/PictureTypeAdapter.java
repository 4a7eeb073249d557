/*
 * Lists PictureType entries, each row showing an image resource, title, name, photo count and a
 * new-photo marker. The list is installed with setArrayList and read on every count and bind. Row
 * views are inflated once and reused through an ItemHolder in the view tag, so each bind resets
 * all five child views.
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
import com.example.wk.bean.PictureType;

import java.util.ArrayList;

public class PictureTypeAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	/**
	 * Starts empty, so the list shows no rows until setArrayList supplies data.
	 */
	ArrayList<PictureType> arrayList = new ArrayList<PictureType>();
	public PictureTypeAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
	}

	public ArrayList<PictureType> getArrayList() {
		return arrayList;
	}

	public void setArrayList(ArrayList<PictureType> arrayList) {
		// Keeps the caller's list object itself; changes appear after notifyDataSetChanged.
		this.arrayList = arrayList;
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem returns null for every position, and getItemId returns 0.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		// Children are looked up once per inflated row; a recycled row brings its holder back
		// through the tag.
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.picture_layout_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.course = (TextView) convertView.findViewById(R.id.course);
			holder.t_new = (TextView) convertView.findViewById(R.id.t_new);
			holder.count = (TextView) convertView.findViewById(R.id.t_count);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		PictureType pictureType = arrayList.get(position);
		// getImg is used as a drawable resource id.
		holder.image.setImageResource(pictureType.getImg());
		// The count is converted to its text form before it reaches setText.
		holder.count.setText(new StringBuilder().append(pictureType.getNum())
				.toString());
		holder.name.setText(pictureType.getTitle());
		holder.course.setText(pictureType.getName());
		// Any positive newphoto value shows the marker. Zero or less hides it while keeping its
		// space in the layout.
		if(pictureType.getNewphoto()>0){
			holder.t_new.setVisibility(View.VISIBLE);}
		else{
			holder.t_new.setVisibility(View.INVISIBLE);}

		return convertView;
	}

	/**
	 * Caches the five child views of one row.
	 */
	public final class ItemHolder {
		public ImageView image;
		public TextView name;
		public TextView course; 
		public TextView t_new;
		public TextView count;
	}

}
