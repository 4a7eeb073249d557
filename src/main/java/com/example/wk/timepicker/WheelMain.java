/*
 * Wires the WheelView wheels found in a given view into a date picker (year, month, day) or a time
 * picker (hour, minute), and reads the choice back as formatted text. Initialise a picker before
 * calling its getter. Set screenheight before initialising if the wheel text should scale with the
 * screen.
 */
package com.example.wk.timepicker;

import android.app.Activity;
import android.view.View;

import com.example.wk.activity.R;

import java.util.Calendar;

/**
 * 日期（年、月、日）或时间（时、分）滚轮：datepicker / timepicker 布局中的 WheelView
 */
public class WheelMain {
	private static final int START_YEAR = 1900, END_YEAR = 2100;
	private View view;
	private WheelView wvYear, wvMonth, wvDay, wvHour, wvMinute;
	public int screenheight;

	public WheelMain(View view) {
		this.view = view;
	}

	/** month从0开始（Calendar.MONTH） */
	public void initDateTimePicker(int year, int month, int day) {
		wvYear = (WheelView) view.findViewById(R.id.year);
		wvMonth = (WheelView) view.findViewById(R.id.month);
		wvDay = (WheelView) view.findViewById(R.id.day);
		wvYear.setRange(START_YEAR, END_YEAR, "%d年");
		wvYear.setCurrentItem(year);
		wvMonth.setRange(1, 12, "%02d月");
		// The wheel shows months 1 to 12 while Calendar counts 0 to 11, hence the +1 here and the
		// -1 in days.
		wvMonth.setCurrentItem(month + 1);
		// Sets the day range to the chosen month's length, such as 29 for February 2012 and 28 for
		// February 2013. setRange clamps the current day, so a 31 becomes 30 on moving to a 30-day
		// month.
		Runnable days = new Runnable() {
			public void run() {
				Calendar cal = Calendar.getInstance();
				cal.clear();
				cal.set(wvYear.getCurrentItem(), wvMonth.getCurrentItem() - 1, 1);
				wvDay.setRange(1, cal.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d日");
			}
		};
		// Run before setting the day, because a wheel whose range is still 0 to 0 would clamp any
		// day to 0.
		days.run();
		wvDay.setCurrentItem(day);
		wvYear.setOnChange(days);
		wvMonth.setOnChange(days);
		textSize(wvYear, wvMonth, wvDay);
	}

	public void initTimePicker(Activity activity, int hour, int minute) {
		wvHour = (WheelView) view.findViewById(R.id.hour);
		wvMinute = (WheelView) view.findViewById(R.id.minites);
		wvHour.setRange(0, 23, "%02d");
		wvHour.setCurrentItem(hour);
		wvMinute.setRange(0, 59, "%02d");
		wvMinute.setCurrentItem(minute);
		textSize(wvHour, wvMinute);
	}

	private void textSize(WheelView... wheels) {
		if (screenheight > 0) {
			for (WheelView wheel : wheels) {
				// Integer division happens first: screenheight 1280 gives 12 * 3 = 36 px.
				wheel.setTextSize(screenheight / 100 * 3);
			}
		}
	}

	/** "yyyy年MM月dd日" */
	public String getDate() {
		return String.format("%d年%02d月%02d日", wvYear.getCurrentItem(),
				wvMonth.getCurrentItem(), wvDay.getCurrentItem());
	}

	/** "HH:mm" */
	public String getTime() {
		return String.format("%02d:%02d", wvHour.getCurrentItem(), wvMinute.getCurrentItem());
	}
}
