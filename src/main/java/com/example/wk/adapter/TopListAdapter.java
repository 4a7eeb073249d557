/*
 * Shows InfoLogic's top array in rank order and re-reads it on every call. Each row binds its
 * avatar through AsynImageLoader and tags the ImageView with the avatar URL under key R.id.image,
 * so a late callback only paints a view that still shows that URL. Rank, name, time and count are
 * plain text, and row backgrounds alternate by position parity.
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
import com.example.wk.bean.Top;
import com.example.wk.logic.InfoLogic;
import com.example.wk.util.AsynImageLoader;
import com.example.wk.util.Constant;

/**
 * 点赞排行：每行一个InfoLogic中的Top（名次、头像、姓名、时间、赞数），每次都重新读取
 */
public class TopListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private AsynImageLoader abl;

	public TopListAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
		// One loader per adapter, shared by all rows.
		abl = new AsynImageLoader();
	}

	@Override
	public int getCount() {
		return InfoLogic.getIns().getTop().length;
	}

	@Override
	public Object getItem(int position) {
		return InfoLogic.getIns().getTop()[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.toplistlistview, null);
		}
		// The rank shown is position + 1, so the first row reads 1.
		Top top = InfoLogic.getIns().getTop()[position];
		ImageView image = (ImageView) convertView.findViewById(R.id.image);
		// The avatar path is appended to Constant.Url.
		final String url = Constant.Url + top.getGravatar();
		image.setTag(R.id.image, url);
		Bitmap bitmap = abl.loadBitmap(image, url,
				new AsynImageLoader.ImageCallback() {
					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						// A recycled view now tagged with another URL drops this stale bitmap.
						if (url.equals(imageView.getTag(R.id.image))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
		// Applies loadBitmap's immediate result now, which also replaces the avatar a recycled
		// view showed for its previous row.
		image.setImageBitmap(bitmap);
		((TextView) convertView.findViewById(R.id.rank)).setText(String.valueOf(position + 1));
		((TextView) convertView.findViewById(R.id.name)).setText(top.getName());
		((TextView) convertView.findViewById(R.id.time)).setText(top.getTime());
		((TextView) convertView.findViewById(R.id.num)).setText(String.valueOf(top.getNum()));
		// Even positions (ranks 1, 3, 5…) get bg5_selector and odd ones get bg61_selector.
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.bg5_selector);
		} else {
			convertView.setBackgroundResource(R.drawable.bg61_selector);
		}
		return convertView;
	}
}
