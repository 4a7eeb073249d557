/*
 * Lays out Pictureitem entries as square grid cells, each half the window width minus 5 pixels.
 * Every cell loads its picture asynchronously through AsynImageLoader. The list is supplied
 * through setArrayList. The context must be an Activity, because the constructor casts it and the
 * window width is measured from it. Each bind stores the cell's URL on the image view, so a late
 * callback for a URL the cell no longer shows is ignored.
 */
package com.example.wk.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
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

public class PictureShowAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	ArrayList<Pictureitem> arrayList = new ArrayList<Pictureitem>();
	/**
	 * Holds the context after the cast; any non-Activity context fails the cast with a
	 * ClassCastException.
	 */
	Activity activity;
	private AsynImageLoader imageLoader;
	int width;
	public PictureShowAdapter(Context ctx) {
		this.activity = (Activity) ctx;
		inflater = LayoutInflater.from(ctx);
		imageLoader = new AsynImageLoader();
		// Cell size is half the window width. For a 720-pixel window, width is 360 and each cell
		// is 355 by 355.
		width = AppApplication.getIns().getWindowWidth(activity)/2 ;
	}

	public ArrayList<Pictureitem> getArrayList() {
		return arrayList;
	}

	/**
	 * Swaps in the caller's list object itself. The grid redraws from it only after
	 * notifyDataSetChanged.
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
		// Every position reports id 0.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder = null;
		// New cells are inflated and searched once; recycled cells reuse the holder from the tag.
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
		// The URL is stored under the key R.id.image, which keeps it apart from the holder in the
		// view's plain tag. The callback compares this keyed tag against the URL it captured.
		holder.image.setTag(R.id.image, url);
		Bitmap bitMap1 = imageLoader.loadBitmap(holder.image,
				url, new AsynImageLoader.ImageCallback() {
					@Override
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						// A cell reused for another photo meanwhile keeps its own.
						if (!url.equals(imageView.getTag(R.id.image))) {
							return;
						}
						// A null bitmap clears the image, so a failed load shows an empty cell.
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else {
							imageView.setImageBitmap(null);
						}
					}

				});
		// A bitmap the loader returns at once is shown directly. Otherwise the cell is blanked,
		// which also hides the picture of the item it showed before reuse.
		if (bitMap1 != null) {// 如果缓存中取到了图片，就直接显示
			holder.image.setImageBitmap(bitMap1);
		} else {
			holder.image.setImageBitmap(null);
		}
		
		// A true flag uses the bg22 frame, and false uses xiangche_all_03.
		if(pictureType.isFlag()){
			holder.imageFrame.setBackgroundResource(R.drawable.bg22);
		}else{
			holder.imageFrame.setBackgroundResource(R.drawable.xiangche_all_03);
		}
		// Square layout params of width minus 5 on each side are set on every bind, overriding
		// whatever size the inflated layout had.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(width-5, width - 5);
		convertView.setLayoutParams(params);
		return convertView;
	}

	/**
	 * Caches the image view and its frame for one grid cell.
	 */
	public final class ItemHolder {
		public ImageView image;

		RelativeLayout imageFrame;
		
	}

}
