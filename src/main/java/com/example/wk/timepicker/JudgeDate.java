/*
 * Tests whether a whole string is a date or time in a given SimpleDateFormat pattern.
 */
package com.example.wk.timepicker;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;

/**
 * 判断一段文字是否为指定格式的日期或时间
 */
public class JudgeDate {

	public static boolean isDate(String value, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		// Strict parsing rejects values such as month 13, and the index check rejects trailing
		// text, such as "2014-01-05x" for "yyyy-MM-dd".
		return format.parse(value, pos) != null && pos.getIndex() == value.length();
	}
}
