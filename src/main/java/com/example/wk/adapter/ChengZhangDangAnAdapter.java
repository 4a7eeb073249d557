/*
 * Draws a timeline of growth-record entries taken from a list passed in by the caller, showing
 * day, month, the teacher's name, the content, a reply-status icon and zero to five star icons per
 * entry. When every row fits on the screen, the last row's vertical layout is stretched so that it
 * reaches the bottom of the screen; otherwise isOnePage is set to false. The "root" value in
 * ConfigApp's config selects the status icons and the name colour. The adapter reads the caller's
 * list directly, so changes to that list show up after a refresh.
 */
package com.example.wk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.activity.R;
import com.example.wk.bean.ChengZhangDangAnEntity;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;

import java.util.List;

public class ChengZhangDangAnAdapter extends BaseAdapter {

	private Context context;
	private List<ChengZhangDangAnEntity> entitys;
	/**
	 * Starts true and is set false in getView once the rows are found to be taller than the
	 * available height; nothing in this class sets it back to true.
	 */
	public boolean isOnePage = true;

	public ChengZhangDangAnAdapter(Context context,
			List<ChengZhangDangAnEntity> entitys) {
		this.context = context;
		this.entitys = entitys;
	}

	@Override
	public int getCount() {
		return entitys.size();
	}

	@Override
	public Object getItem(int position) {
		return entitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View contertView, ViewGroup parent) {
		ViewHolder holder;
		if (contertView == null) {
			holder = new ViewHolder();
			contertView = LayoutInflater.from(context).inflate(
					R.layout.cheng_zhang_list_item, null);
			holder.tvDay = (TextView) contertView.findViewById(R.id.dang_an_day);
			holder.shuLayout = (RelativeLayout) contertView
					.findViewById(R.id.spit_layout);
			// Keeps the layout params the row was inflated with, so that a recycled row can be
			// restored after it served as the stretched last row.
			holder.shuParams = holder.shuLayout.getLayoutParams();
			holder.tvMonth = (TextView) contertView
					.findViewById(R.id.dang_an_month);
			holder.ivStatus = (ImageView) contertView
					.findViewById(R.id.dang_an_status);
			holder.tvName = (TextView) contertView
					.findViewById(R.id.dang_an_name);
			holder.tvContent = (TextView) contertView
					.findViewById(R.id.dang_an_content);
			holder.ivFirst = (ImageView) contertView.findViewById(R.id.first);
			holder.ivSecond = (ImageView) contertView.findViewById(R.id.second);
			holder.ivThird = (ImageView) contertView.findViewById(R.id.third);
			holder.ivFourth = (ImageView) contertView.findViewById(R.id.fourth);
			holder.ivFifth = (ImageView) contertView.findViewById(R.id.fiveth);
			contertView.setTag(holder);
		} else {
			holder = (ViewHolder) contertView.getTag();
		}
		// temp is the height of one row, and leftHeight is the screen height minus one row and a
		// fixed 80 pixels.
		float temp = context.getResources().getDimension(
				R.dimen.cheng_zhang_list_height);
		float leftHeight = MainLogic.getIns().getScreenHeight() - temp - 80;
		// A recycled view may still carry the stretched params given to the last row, so the
		// original params are put back before the stretch is checked again.
		if (holder.shuLayout.getLayoutParams() != holder.shuParams) {
			holder.shuLayout.setLayoutParams(holder.shuParams);
		}
		// With a 800-pixel screen and 100-pixel rows, leftHeight is 620. Three rows need 300,
		// which fits, so the last row's layout gets a height of 620 - 100 × (3 - 2) = 520.
		if (entitys.size() * temp < leftHeight) {
			if (pos == entitys.size() - 1) {
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						(int) (leftHeight - temp * (entitys.size() - 2)));
				// The new params replace the inflated ones entirely, so the rule that places the
				// layout to the right of the day text has to be added again.
				params.addRule(RelativeLayout.RIGHT_OF, holder.tvDay.getId());
				holder.shuLayout.setLayoutParams(params);
			}
		} else {
			isOnePage = false;
		}
		ChengZhangDangAnEntity entity = entitys.get(pos);
		// The time must contain at least three parts separated by "-": the third part is shown as
		// the day and the second as the month. A shorter string throws
		// ArrayIndexOutOfBoundsException.
		String day = entity.getTime().split("-")[2];
		String month = entity.getTime().split("-")[1];
		holder.tvDay.setText(day);
		holder.tvMonth.setText(month + "月");
		holder.tvName.setText(entity.getTeacherName() + "老师：");
		holder.tvContent.setText(entity.getContent());

		// "root" 2 and 1 each choose their own pair of replied and unreplied icons and their own
		// name colour. Other values leave the icon and colour the row already had.
		if (ConfigApp.getConfig().getInt("root",0) == 2) {
			if (entity.getReply() == 1) {// 老师回复了
				holder.ivStatus.setImageResource(R.drawable.cz_index_04);
			} else {
				holder.ivStatus.setImageResource(R.drawable.cz_index_03);
			}
			holder.tvName.setTextColor(context.getResources().getColor(
					R.color.xs_text));
		} else if (ConfigApp.getConfig().getInt("root",0) == 1) {
			if (entity.getReply() == 1) {//老师回复了
				holder.ivStatus.setImageResource(R.drawable.cz_index_ls_10);
			} else {
				holder.ivStatus.setImageResource(R.drawable.cz_index_ls_03);
			}
			holder.tvName.setTextColor(context.getResources().getColor(
					R.color.ls_text));
		}
		// A star value from 0 to 5 shows that many of the five star icons, in order. Any other
		// value leaves the visibility from a recycled row unchanged.
		if (entity.getStar() == 1) {
			holder.ivFirst.setVisibility(View.VISIBLE);
			holder.ivSecond.setVisibility(View.GONE);
			holder.ivThird.setVisibility(View.GONE);
			holder.ivFourth.setVisibility(View.GONE);
			holder.ivFifth.setVisibility(View.GONE);
		} else if (entity.getStar() == 0) {
			holder.ivFirst.setVisibility(View.GONE);
			holder.ivSecond.setVisibility(View.GONE);
			holder.ivThird.setVisibility(View.GONE);
			holder.ivFourth.setVisibility(View.GONE);
			holder.ivFifth.setVisibility(View.GONE);
		} else if (entity.getStar() == 2) {
			holder.ivFirst.setVisibility(View.VISIBLE);
			holder.ivSecond.setVisibility(View.VISIBLE);
			holder.ivThird.setVisibility(View.GONE);
			holder.ivFourth.setVisibility(View.GONE);
			holder.ivFifth.setVisibility(View.GONE);
		} else if (entity.getStar() == 3) {
			holder.ivFirst.setVisibility(View.VISIBLE);
			holder.ivSecond.setVisibility(View.VISIBLE);
			holder.ivThird.setVisibility(View.VISIBLE);
			holder.ivFourth.setVisibility(View.GONE);
			holder.ivFifth.setVisibility(View.GONE);
		} else if (entity.getStar() == 4) {
			holder.ivFirst.setVisibility(View.VISIBLE);
			holder.ivSecond.setVisibility(View.VISIBLE);
			holder.ivThird.setVisibility(View.VISIBLE);
			holder.ivFourth.setVisibility(View.VISIBLE);
			holder.ivFifth.setVisibility(View.GONE);
		} else if (entity.getStar() == 5) {
			holder.ivFirst.setVisibility(View.VISIBLE);
			holder.ivSecond.setVisibility(View.VISIBLE);
			holder.ivThird.setVisibility(View.VISIBLE);
			holder.ivFourth.setVisibility(View.VISIBLE);
			holder.ivFifth.setVisibility(View.VISIBLE);
		}
		return contertView;
	}

	/**
	 * The holder is kept in the row's tag and caches the view lookups, together with the original
	 * layout params of the vertical layout.
	 */
	private class ViewHolder {
		private TextView tvDay;
		private TextView tvMonth;
		private ImageView ivStatus;
		private TextView tvName;
		private TextView tvContent;
		private ImageView ivFirst;
		private ImageView ivSecond;
		private ImageView ivThird;
		private ImageView ivFourth;
		private ImageView ivFifth;
		private RelativeLayout shuLayout;
		private ViewGroup.LayoutParams shuParams;

	}
}
