/*
 * Turns a date into its Chinese weekday name, using the default time zone.
 */
package com.example.wk.util;

import java.util.Calendar;
import java.util.Date;

/**
 * 日期对应的星期
 */
public class Week {

	private static final String[] WEEKS = { "星期天", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	public static String getWeekOfDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes WEEKS, which starts on
		// Sunday.
		return WEEKS[cal.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
