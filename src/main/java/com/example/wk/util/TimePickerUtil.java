/*
 * Shows a wheel-based date or time picker in an AlertDialog and writes the chosen value into a
 * TextView. Each call inflates a fresh layout, wraps it in a WheelMain given the screen height,
 * and seeds the wheels from the passed string or else from the current moment. The wheel value is
 * copied into the TextView only when the confirm button is pressed.
 */
package com.example.wk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.example.wk.activity.R;
import com.example.wk.timepicker.JudgeDate;
import com.example.wk.timepicker.ScreenInfo;
import com.example.wk.timepicker.WheelMain;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimePickerUtil {

	// 显示日期选择器
		@SuppressLint("SimpleDateFormat")
		public static void showDatePicker(final Activity context, final TextView text,String showDate) {
			LayoutInflater inflater = LayoutInflater.from(context);
			final View datepickerview = inflater.inflate(R.layout.datepicker,
					null);
			// The wheel's screenheight is assigned before initDateTimePicker runs, so the value is
			// already set when the wheels are built.
			ScreenInfo screenInfo = new ScreenInfo(context);
			final WheelMain wheelMain = new WheelMain(datepickerview);
			wheelMain.screenheight = screenInfo.getHeight();
			// The calendar starts at the current date. It is replaced only when showDate is
			// non-empty and passes JudgeDate for the same pattern. Any parse error is swallowed,
			// so the picker falls back to today.
			Calendar calendar = Calendar.getInstance();
			DateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
			try {
				if(showDate!=null&&!"".equals(showDate)){
					if(JudgeDate.isDate(showDate, "yyyy年MM月dd日")){
						calendar.setTime(format.parse(showDate));
					}
				}
			} catch (Exception e) {
				
			}
			int year = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so March is passed to the wheels as 2.
			int month = calendar.get(Calendar.MONTH);
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			wheelMain.initDateTimePicker(year, month, day);
			new AlertDialog.Builder(context)
					.setTitle("选择日期")
					.setView(datepickerview)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The text comes from the wheels at press time, not from
									// showDate. The cancel button leaves the text unchanged.
									text.setText(wheelMain.getDate());
									
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
		}
		
		// 显示时间选择器
		@SuppressLint("SimpleDateFormat")
		public static void showTimePicker(final Activity context,
				final TextView text,String showTime) {
			LayoutInflater inflater = LayoutInflater.from(context);
			final View timepickerview = inflater.inflate(R.layout.timepicker,
					null);
			ScreenInfo screenInfo = new ScreenInfo(context);
			final WheelMain wheelMain = new WheelMain(timepickerview);
			wheelMain.screenheight = screenInfo.getHeight();
			Calendar calendar = Calendar.getInstance();
            DateFormat timeFormat= new SimpleDateFormat("HH:mm");
            // An empty or null showTime, or one rejected by JudgeDate, leaves the calendar at the
            // current time.
            if(showTime!=null&&!"".equals(showTime)){
            	try {
            		// Parsing with "HH:mm" gives a date on 1 January 1970 that has only hour and
            		// minute set. Only those two fields are read below, so "09:30" gives hour 9
            		// and minute 30.
            		if(JudgeDate.isDate(showTime, "HH:mm"))
					calendar.setTime(timeFormat.parse(showTime));
				} catch (Exception e) {
					
				}
            }
			
			// HOUR_OF_DAY is the 0–23 hour, so 2 pm reaches the wheel as 14.
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);

			wheelMain.initTimePicker(context,hour, minute);
			new AlertDialog.Builder(context)
					.setTitle("选择时间")
					.setView(timepickerview)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// The wheels' current time is written only on confirm; cancel
									// does nothing.
									text.setText(wheelMain.getTime());

								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

								}
							}).show();
		}
}
