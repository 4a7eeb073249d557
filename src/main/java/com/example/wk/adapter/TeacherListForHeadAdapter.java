/*
 * Feeds a list view with the teacher list held by the shared InfoLogic instance, which every
 * count, item and row call reads afresh. Each row shows the teacher's avatar fetched through
 * AsynImageLoader, along with the name, the course and a fixed arrow, on backgrounds that
 * alternate by position. Unlike TeacherListAdapter, it attaches no click handlers, so the row's
 * own selection is the only interaction.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.activity.R;
import com.example.wk.bean.Teacher;
import com.example.wk.logic.InfoLogic;
import com.example.wk.util.AsynImageLoader;
import com.example.wk.util.Constant;

public class TeacherListForHeadAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * One loader is created per adapter and shared by all the rows this adapter binds.
	 */
	private AsynImageLoader abl;

	public TeacherListForHeadAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
		abl = new AsynImageLoader();
	}

	public int getCount() {
		return InfoLogic.getIns().getTeacher().size();
	}

	public Object getItem(int position) {
		return InfoLogic.getIns().getTeacher().get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ItemHolder holder = null;

		// New rows cache their image, name, course and arrow views in an ItemHolder kept as the
		// row's tag, and recycled rows take the holder back from that tag.
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.teacherforheadlistlistview, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.course = (TextView) convertView.findViewById(R.id.course);
			holder.next = (ImageView) convertView.findViewById(R.id.next);
			convertView.setTag(holder);
		}

		else {
			holder = (ItemHolder) convertView.getTag();
		}

		// A non-null return is shown at once. Otherwise the image is cleared so that a recycled
		// row does not show the previous teacher's picture, and the callback sets the bitmap
		// only if the row is still bound to the same image URL.
		final String url = Constant.Url
				+ ((Teacher) InfoLogic.getIns().getTeacher().get(position))
						.getGravater();
		// The URL is Constant.Url followed by the teacher's gravatar path. It is tagged on the
		// image before loadBitmap is called, so any callback for this request finds the current
		// URL already in place when it compares.
		holder.image.setTag(R.id.image, url);
		Bitmap bitMap1 = abl.loadBitmap(holder.image,
				url, new AsynImageLoader.ImageCallback() {

					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						if (url.equals(imageView.getTag(R.id.image))) {
							imageView.setImageBitmap(bitmap);
						}
					}

				});
		
		
		if (bitMap1 != null) {
			holder.image.setImageBitmap(bitMap1);
		} else {
			holder.image.setImageBitmap(null);
		}
		// Name and course are looked up by position in the shared teacher list again rather than
		// through getItem. Both are set on every bind, so a recycled row shows only its new
		// teacher's text.
		holder.name.setText(((Teacher) InfoLogic.getIns().getTeacher().get(position)).getName());
		holder.course.setText(((Teacher) InfoLogic.getIns().getTeacher().get(position)).getCourse());
		holder.next.setBackgroundResource(R.drawable.bt3);
		
		// Even positions use bg5_selector and odd positions use bg61_selector, so rows 0, 2 and 4
		// share the first background and rows 1, 3 and 5 share the second.
		if(position % 2 == 0){
			convertView.setBackgroundResource(R.drawable.bg5_selector);
		}else{
			convertView.setBackgroundResource(R.drawable.bg61_selector);
		}
		return convertView;
	}

	public final class ItemHolder {
		public ImageView image;
		public TextView name;
		public TextView course;
		public ImageView next;
	}
}
