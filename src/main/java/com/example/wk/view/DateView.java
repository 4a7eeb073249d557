/*
 * Shows a month calendar for picking a date, with buttons that page through months and a back row
 * that returns to the leave view. year and month track the month CalendarView displays and label
 * it as year, then month plus one, since month is zero-based. Tapping a cell builds a DateOfWK for
 * that day, switches back to the leave view and posts the date to LeaveMainActivity as message 272
 * or 273, chosen by Constant.datetype.
 */
package com.example.wk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.activity.LeaveMainActivity;
import com.example.wk.activity.R;
import com.example.wk.bean.DateOfWK;
import com.example.wk.logic.LeaveViewChangeListener;
import com.example.wk.util.CalendarView;
import com.example.wk.util.Cell;
import com.example.wk.util.Constant;

public class DateView extends RelativeLayout implements
		CalendarView.OnCellTouchListener {

	private CalendarView mView = null;
	private TextView date;
	private Button pre, next;
	/**
	 * day holds the last tapped day; the button handlers keep year and month in step with
	 * mView.previousMonth and nextMonth.
	 */
	private int year, month, day;
	private RelativeLayout rback;
	private LeaveViewChangeListener leaveViewChangeListener;
	private Context ctx;

	public DateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ctx = context;
		LayoutInflater.from(context).inflate(R.layout.date, this);
		rback = (RelativeLayout) findViewById(R.id.rback);
		mView = (CalendarView) findViewById(R.id.calendar);
		mView.setOnCellTouchListener(this);
		year = mView.getYear();
		month = mView.getMonth();
		mView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});

		rback.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressed-state swap; returning false leaves the event unconsumed so the click
				// listener below still fires.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.findViewById(R.id.back).setBackgroundResource(
							R.drawable.bt4_1);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.findViewById(R.id.back).setBackgroundResource(
							R.drawable.bt4);
				}
				return false;
			}
		});

		rback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// leaveViewChangeListener has no null check, so setLeaveViewChangeListener must be
				// called before clicks arrive.
				leaveViewChangeListener.showLeave();
			}
		});
		
		pre = (Button) findViewById(R.id.pre);
		pre.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Month 0 of year Y wraps to month 11 of year Y - 1, matching the calendar's own
				// step back.
				if (month == 0) {
					month = 11;
					year = year - 1;
				} else {
					month = month - 1;
				}
				mView.previousMonth();
				date.setText(String.valueOf(year) + "年"
						+ String.valueOf(month + 1) + "月");
			}
		});

		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Month 11 of year Y wraps to month 0 of year Y + 1.
				if (month == 11) {
					month = 0;
					year = year + 1;
				} else {
					month = month + 1;
				}
				mView.nextMonth();
				date.setText(String.valueOf(year) + "年"
						+ String.valueOf(month + 1) + "月");
			}
		});

		// Assigned after the button listeners that use it; those only run on clicks, after
		// construction ends.
		date = (TextView) findViewById(R.id.datecontent);
		date.setText(String.valueOf(year) + "年" + String.valueOf(month + 1)
				+ "月");
	}

	public void setLeaveViewChangeListener(
			LeaveViewChangeListener leaveViewChangeListener) {
		this.leaveViewChangeListener = leaveViewChangeListener;
	}

	@Override
	public void onTouch(Cell cell) {
		// Local copies of the month mView shows: a gray cell's neighbouring month must not move
		// the fields, which label the month the buttons page through.
		int year = mView.getYear();
		int month = mView.getMonth();
		day = cell.getDayOfMonth();
		// Gray cells belong to the neighbouring month: early days to the next, late days to the previous
		if (cell instanceof CalendarView.GrayCell) {
			// A gray day below 15, such as 3 after the grid's month, falls in the next month; one
			// of 15 or more, such as 29 before it, falls in the previous one, wrapping the year
			// like the buttons.
			if (day < 15) {
				if (month == 11) {
					month = 0;
					year++;
				} else {
					month++;
				}
			} else {
				if (month == 0) {
					month = 11;
					year--;
				} else {
					month--;
				}
			}
		}
		DateOfWK date = new DateOfWK();
		date.setDay(day);
		date.setMonth(month);
		date.setYear(year);
		// The activity tells the two uses apart only by the message code, 272 when datetype is "1"
		// and 273 otherwise.
		if (Constant.datetype.equals("1")) {
			leaveViewChangeListener.showLeave();
			LeaveMainActivity.sendHandlerMessage(272, date);
		} else {
			leaveViewChangeListener.showLeave();
			LeaveMainActivity.sendHandlerMessage(273, date);
		}
	}

}
