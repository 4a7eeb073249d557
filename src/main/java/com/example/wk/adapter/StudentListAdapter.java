/*
 * Feeds a list view with the student array held by the shared InfoLogic instance, which every
 * count, item and row call reads afresh. Each row shows the student's avatar loaded through
 * AsynImageLoader, plus the name, the birthday and an arrow, on backgrounds that alternate by
 * position. When the ConfigApp "root" value is 1, the arrow is given another background and a
 * click handler that sends the student's id to StudentMainActivity.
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
import com.example.wk.activity.StudentMainActivity;
import com.example.wk.logic.InfoLogic;
import com.example.wk.util.AsynImageLoader;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;

public class StudentListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * One loader is created per adapter and shared by all the rows this adapter binds.
	 */
	private AsynImageLoader abl;
	private Context context;

	public StudentListAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
		abl = new AsynImageLoader();
		context=ctx;
	}

	public int getCount() {
		return InfoLogic.getIns().getStudent().length;
	}

	public Object getItem(int position) {
		return InfoLogic.getIns().getStudent()[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ItemHolder holder = null;

		// New rows cache their image, name, birthday and arrow views in an ItemHolder kept as the
		// row's tag, and recycled rows take the holder back from that tag.
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.studentlistlistview, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.birthday = (TextView) convertView.findViewById(R.id.birthday);
			holder.next = (ImageView) convertView.findViewById(R.id.next);
			convertView.setTag(holder);
		}

		else {
			holder = (ItemHolder) convertView.getTag();
		}

		// The avatar URL is Constant.Url followed by the student's gravatar path. It is stored on
		// the image under the R.id.image key, and the callback sets the bitmap only if that tag
		// still equals this URL, so a row rebound to another student ignores a late download.
		final String url = Constant.Url
				+ InfoLogic.getIns().getStudent()[position].getGravatar();
		holder.image.setTag(R.id.image, url);
		Bitmap bitMap1 = abl.loadBitmap(holder.image,
				url,
				new AsynImageLoader.ImageCallback() {

					public void imageLoad(ImageView imageView, Bitmap bitmap) {
						if (url.equals(imageView.getTag(R.id.image))) {
							imageView.setImageBitmap(bitmap);
						}
					}

				});
		// A bitmap returned right away is shown. Otherwise the image is cleared, so a recycled row
		// does not keep the previous student's avatar while it waits for the callback.
		if (bitMap1 != null) {
			holder.image.setImageBitmap(bitMap1);
		} else {
			holder.image.setImageBitmap(null);
		}
		holder.name.setText(InfoLogic.getIns().getStudent()[position].getName());
		holder.birthday.setText(InfoLogic.getIns().getStudent()[position]
				.getBirthday());
		holder.next.setBackgroundResource(R.drawable.bt3);

		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.bg5_selector);
		} else {
			convertView.setBackgroundResource(R.drawable.bg61_selector);
		}

		// With root 1 this replaces the bt3 background set above. The click handler captures the
		// position, reads the student array again when clicked, and passes message code 8011 with
		// that student's id.
		if (ConfigApp.getConfig().getInt("root", 0) == 1) {

			holder.next.setBackgroundResource(R.drawable.teacher_next);
			holder.next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StudentMainActivity.sendHandlerMessage(8011, InfoLogic
							.getIns().getStudent()[position].getId());
				}
			});
		}
		return convertView;
	}

	public final class ItemHolder {
		public ImageView image;
		public TextView name;
		public TextView birthday;
		public ImageView next;
	}
}
