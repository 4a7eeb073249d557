/*
 * Draws a month grid of seven columns and seven rows: a header of weekday names, Sunday first,
 * then six rows of day cells. It maps taps back to those cells. The month field holds the first
 * day of the shown month. fill rebuilds all 42 cells from it at construction and on each month
 * step, filling the leading and trailing cells with days of the adjacent months as GrayCell.
 * onDraw marks today when the current month is shown.
 */
package com.example.wk.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

/**
 * 月历：首行为星期，下面6行42格；本月的日子黑色，前后月份的日子为灰格（GrayCell）。
 * 月份与Calendar.MONTH相同，为0-11。点一格时通知OnCellTouchListener。
 */
public class CalendarView extends View {

	public interface OnCellTouchListener {
		void onTouch(Cell cell);
	}

	/**
	 * 相邻月份的日子
	 */
	public static class GrayCell extends Cell {
		public GrayCell(int dayOfMonth) {
			super(dayOfMonth);
		}
	}

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	private final Calendar month = Calendar.getInstance();
	private final Cell[] cells = new Cell[42];
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnCellTouchListener onCellTouchListener;

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		// Keeping the day at 1 gives fill the weekday of the month's first day and keeps add from
		// clamping the day.
		month.set(Calendar.DAY_OF_MONTH, 1);
		fill();
	}

	private void fill() {
		// DAY_OF_WEEK is 1 for Sunday, so a month starting on a Wednesday (4) gets 3 leading
		// cells.
		int offset = month.get(Calendar.DAY_OF_WEEK) - 1;
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		Calendar pre = (Calendar) month.clone();
		pre.add(Calendar.MONTH, -1);
		int preDays = pre.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < cells.length; i++) {
			if (i < offset) {
				// The last days of the previous month: with 30 days before and an offset of 3,
				// cells 0 to 2 get 28, 29 and 30.
				cells[i] = new GrayCell(preDays - offset + i + 1);
			} else if (i < offset + days) {
				cells[i] = new Cell(i - offset + 1);
			} else {
				// Trailing cells count up from 1 into the next month. The 42 cells hold any month,
				// because the offset is at most 6 and a month has at most 31 days.
				cells[i] = new GrayCell(i - offset - days + 1);
			}
		}
		invalidate();
	}

	public void setOnCellTouchListener(OnCellTouchListener onCellTouchListener) {
		this.onCellTouchListener = onCellTouchListener;
	}

	public int getYear() {
		return month.get(Calendar.YEAR);
	}

	public int getMonth() {
		return month.get(Calendar.MONTH);
	}

	public void previousMonth() {
		month.add(Calendar.MONTH, -1);
		fill();
	}

	public void nextMonth() {
		month.add(Calendar.MONTH, 1);
		fill();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each of the 7 rows is a seventh of the height; row 0 is the header, so cell i sits in
		// row i / 7 + 1.
		float w = getWidth() / 7f, h = getHeight() / 7f;
		paint.setTextSize(h * 0.4f);
		Calendar today = Calendar.getInstance();
		boolean thisMonth = today.get(Calendar.YEAR) == getYear() && today.get(Calendar.MONTH) == getMonth();
		for (int i = 0; i < 7; i++) {
			paint.setColor(Color.parseColor("#e65303"));
			canvas.drawText(WEEK[i], (i + 0.5f) * w, h * 0.65f, paint);
		}
		for (int i = 0; i < cells.length; i++) {
			Cell cell = cells[i];
			// Gray cells are excluded, so a day of an adjacent month with the same number is not
			// marked as today.
			boolean isToday = thisMonth && !(cell instanceof GrayCell)
					&& cell.getDayOfMonth() == today.get(Calendar.DAY_OF_MONTH);
			paint.setColor(cell instanceof GrayCell ? Color.LTGRAY
					: Color.parseColor(isToday ? "#ff6000" : "#3e3a39"));
			canvas.drawText(String.valueOf(cell.getDayOfMonth()), (i % 7 + 0.5f) * w, (i / 7 + 1.65f) * h, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && onCellTouchListener != null) {
			int col = (int) (event.getX() * 7 / getWidth());
			// Subtracting 1 skips the header, where a tap gives row -1 and is ignored. On a 700 px
			// tall view, y = 250 gives 2 - 1 = 1, the second week.
			int row = (int) (event.getY() * 7 / getHeight()) - 1;
			if (row >= 0 && row < 6 && col >= 0 && col < 7) {
				onCellTouchListener.onTouch(cells[row * 7 + col]);
			}
		}
		return true;
	}
}
