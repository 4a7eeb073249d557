/*
 * Shows Pictureitem entries in a grid of square cells, each half the window width minus 5 pixels,
 * with pictures loaded asynchronously by AsynImageLoader. The list comes from setArrayList, and
 * the constructor casts its context to Activity to measure the window. A cell's current URL is
 * tagged on its image view, and callbacks that arrive for any other URL are dropped. A true flag
 * gives the frame a solid color, and false gives it a drawable.
 */
package com.example.wk.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.example.wk.activity.R;
import com.example.wk.application.AppApplication;
import com.example.wk.bean.Pictureitem;
import com.example.wk.util.AsynImageLoader;

import java.util.ArrayList;

public class PictureShowYuanquAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	ArrayList<Pictureitem> arrayList = new ArrayList<Pictureitem>();
	/**
	 * The context is kept as an Activity; a context of any other kind throws at the cast in the
	 * constructor.
	 */
	Activity activity;
	private AsynImageLoader imageLoader;
	int width;
	public PictureShowYuanquAdapter(Context ctx) {
		this.activity = (Activity) ctx;
		inflater = LayoutInflater.from(ctx);
		imageLoader = new AsynImageLoader();
		// With a 1080-pixel-wide window, width is 540 and each cell is laid out at 535 by 535.
		width = AppApplication.getIns().getWindowWidth(activity)/2 ;
	}

	public ArrayList<Pictureitem> getArrayList() {
		return arrayList;
	}

	/**
	 * Keeps the given list by reference, so the grid reflects it after the data-changed notice.
	 */
	public void setArrayList(ArrayList<Pictureitem> arrayList) {
		this.arrayList = arrayList;
	}

	public int getCount() {
		return arrayList.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		// All rows report id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		// Only new cells are inflated; recycled cells reuse their holder from the tag.
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.picture_show_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.imageFrame = (RelativeLayout) convertView.findViewById(R.id.imageFrame);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		Pictureitem pictureType = arrayList.get(position);
		final String url = pictureType.getPhoto2();
		// Stored under the R.id.image key, apart from the holder tag, so the callback can tell
		// whether this cell still shows this URL.
		holder.image.setTag(R.id.image, url);
		Bitmap bitMap1 = imageLoader.loadBitmap(holder.image,
				url, new AsynImageLoader.ImageCallback() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						// A cell reused for another photo meanwhile keeps its own.
						if (!url.equals(imageView.getTag(R.id.image))) {
							return;
						}
						// The bitmap is set as given, so a null result leaves the cell empty.
						imageView.setImageBitmap(bitmap);
					}
				});
		// A bitmap returned immediately is displayed. When there is none, the cell is cleared so
		// it does not keep the picture from before reuse.
		if (bitMap1 != null) {// 如果缓存中取到了图片，就直接显示
			holder.image.setImageBitmap(bitMap1);
		} else {
			holder.image.setImageBitmap(null);
		}
		
		// A true flag paints the frame a flat color, and false uses the xiangche_all_03 drawable.
		if(pictureType.isFlag()){
			holder.imageFrame.setBackgroundColor(Color.parseColor("#DDDDDD"));
		}else{
			holder.imageFrame.setBackgroundResource(R.drawable.xiangche_all_03);
		}
		// The square size is reapplied on every bind, overriding the inflated layout's own
		// dimensions.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(width-5, width - 5); 
		convertView.setLayoutParams(params);
		return convertView;
	}

	public final class ItemHolder {
		public ImageView image;

		RelativeLayout imageFrame;
		
	}

}
