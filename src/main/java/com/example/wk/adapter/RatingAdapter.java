/*
 * Lists the RatingBean entries in MainLogic's shared rating list, one name and RatingBar per row,
 * and writes every rating change straight back into that row's bean. The list is fetched from
 * MainLogic.getIns() on every call instead of being held, so it must be filled before the list is
 * shown. The beans themselves carry the edited ratings back to whoever reads the list.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.wk.activity.R;
import com.example.wk.bean.RatingBean;
import com.example.wk.logic.MainLogic;

/**
 * 老师写成长档案：每个评价项目一行星级，选中的星级写回RatingBean
 */
public class RatingAdapter extends BaseAdapter {

	private Context context;
	/** 为false时星级只显示不能修改 */
	private boolean editable;

	public RatingAdapter(Context context, boolean editable) {
		this.context = context;
		this.editable = editable;
	}

	@Override
	public int getCount() {
		return MainLogic.getIns().getRblist().size();
	}

	@Override
	public Object getItem(int position) {
		return MainLogic.getIns().getRblist().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.rating_item, null);
		}
		// Declared final so the listener below captures this row's bean.
		final RatingBean rb = MainLogic.getIns().getRblist().get(position);
		TextView name = (TextView) convertView.findViewById(R.id.ratingName);
		RatingBar bar = (RatingBar) convertView.findViewById(R.id.ratingbar);
		name.setText(rb.getName());
		// Cleared first because the view may be recycled: setRating would otherwise fire the
		// previous row's listener and overwrite that other bean with this row's value.
		bar.setOnRatingBarChangeListener(null);
		// As an indicator the bar ignores touches, so read-only rows never reach the listener.
		bar.setIsIndicator(!editable);
		bar.setRating(rb.getRating());
		bar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// The cast drops any fraction: a rating of 3.5 is stored as 3.
				rb.setRating((int) rating);
			}
		});
		return convertView;
	}
}
