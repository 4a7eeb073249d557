/*
 * Feeds a list view with the teacher list held by the shared InfoLogic instance, showing each
 * teacher's avatar, name and course on backgrounds that alternate by position. Each row has two
 * tap targets that carry the row position as their view tag. Tapping the message icon stores that
 * position in MainLogic and opens MyLettrerActivity with extra "type" set to 1. Tapping the left
 * layout stores the position, asks the registered InfoViewChangeListener to show info, and sends a
 * message to TeacherMainActivity.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.activity.MyLettrerActivity;
import com.example.wk.activity.R;
import com.example.wk.activity.TeacherMainActivity;
import com.example.wk.bean.Teacher;
import com.example.wk.logic.InfoLogic;
import com.example.wk.logic.InfoViewChangeListener;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.AsynImageLoader;
import com.example.wk.util.Constant;

public class TeacherListAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * One avatar loader is created per adapter and shared by all its rows.
	 */
	private AsynImageLoader abl;
	private Context ctx;
	/**
	 * Set through setInfoViewChangeListener. The left-layout click calls showInfo on it, so it has
	 * to be registered before any row's left side is tapped.
	 */
	private InfoViewChangeListener infoViewChangeListener;

	public TeacherListAdapter(Context ctx) {
		inflater = LayoutInflater.from(ctx);
		abl = new AsynImageLoader();
		this.ctx = ctx;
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

		// New rows cache their image, name, course, message icon and left layout in an ItemHolder
		// kept as the row's tag, and recycled rows take the holder back from that tag.
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.teacherlistlistview, null);
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.course = (TextView) convertView.findViewById(R.id.course);
			holder.next = (ImageView) convertView.findViewById(R.id.next);
			holder.leftLayout = (RelativeLayout) convertView
					.findViewById(R.id.left_layout);
			convertView.setTag(holder);
		}

		else {
			holder = (ItemHolder) convertView.getTag();
		}

		// Positions are kept as view tags so that each click handler reads the row index from the
		// view that was actually tapped. The tag is set again on every bind, so a recycled row
		// reports its current position.
		holder.leftLayout.setTag(position);

		final String url = Constant.Url
				+ ((Teacher) InfoLogic.getIns().getTeacher().get(position))
						.getGravater();
		// As in the other avatar lists, the URL is stored under the R.id.image key. This lets the
		// async callback skip an image view that has since been rebound to another teacher. A null
		// result clears the picture until the download arrives.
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
		holder.name.setText(((Teacher) InfoLogic.getIns().getTeacher().get(position))
				.getName());
		holder.course.setText(((Teacher) InfoLogic.getIns().getTeacher().get(position))
				.getCourse());
		holder.next.setTag(position);
		holder.next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The tag is an Integer. It is turned into an int by concatenating it to "" and
				// calling parseInt, so tag 3 sets MainLogic's position to 3 before the activity is
				// started.
				if (view.getTag() != null) {
					MainLogic.getIns()
							.setPosition(Integer.parseInt("" + view.getTag()));
					Intent intent = new Intent(ctx, MyLettrerActivity.class);
					intent.putExtra("type", 1);
					ctx.startActivity(intent);
				}

			}
		});

		holder.leftLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The position is stored first. Then showInfo runs, Constant.topType is set to
				// "list", and message code 272 is sent with a null payload.
				if (view.getTag() != null) {
					MainLogic.getIns()
							.setPosition(Integer.parseInt("" + view.getTag()));
					infoViewChangeListener.showInfo();
					Constant.topType = "list";
					TeacherMainActivity.sendHandlerMessage(272,
							null);
				}
			}
		});
		// This is set on every bind, so the message icon always shows the msg drawable whatever it
		// showed in the row's earlier use.
		holder.next.setBackgroundResource(R.drawable.msg);
		if (position % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.bg5_selector);
		} else {
			convertView.setBackgroundResource(R.drawable.bg61_selector);
		}
		return convertView;
	}

	public final class ItemHolder {
		public ImageView image;
		public TextView name;
		public TextView course;
		public RelativeLayout leftLayout;
		public ImageView next;
	}

	public void setInfoViewChangeListener(
			InfoViewChangeListener infoViewChangeListener) {
		this.infoViewChangeListener = infoViewChangeListener;
	}
}
