/*
 * Draws an integer wheel of three rows (previous, current and next value) and moves the current
 * value by one for every row-height of vertical drag. lastY and offset hold the drag state between
 * touch events. onChange runs only when a drag step changes the value, not on setCurrentItem.
 */
package com.example.wk.timepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 数字滚轮：显示当前值和上下各一个值，上下拖动改变当前值（在min到max之间）
 */
public class WheelView extends View {
	private int min, max, current;
	private String format = "%d";
	private Runnable onChange;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY, offset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
	}

	/** 取值范围和显示格式（如"%02d月"） */
	public void setRange(int min, int max, String format) {
		this.min = min;
		this.max = max;
		this.format = format;
		// Re-clamps the old value into the new range, so shrinking a range of 1 to 31 into 1 to 30
		// turns 31 into 30.
		setCurrentItem(current);
	}

	public void setCurrentItem(int value) {
		current = Math.max(min, Math.min(max, value));
		invalidate();
	}

	public int getCurrentItem() {
		return current;
	}

	public void setTextSize(float size) {
		paint.setTextSize(size);
	}

	public void setOnChange(Runnable onChange) {
		this.onChange = onChange;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float rowHeight = getHeight() / 3f;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			offset += event.getY() - lastY;
			lastY = event.getY();
			int old = current;
			// A full row of drag is a third of the view's height; dragging down shows smaller
			// values. At min or max the leftover offset is kept, and it still shifts the side
			// rows.
			while (offset >= rowHeight && current > min) {
				current--;
				offset -= rowHeight;
			}
			while (offset <= -rowHeight && current < max) {
				current++;
				offset += rowHeight;
			}
			if (current != old && onChange != null) {
				onChange.run();
			}
		} else {
			// Release or cancel snaps the side rows back into place.
			offset = 0;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float rowHeight = getHeight() / 3f;
		float x = getWidth() / 2f;
		// Centres text vertically in a row; ascent is negative, so this places the text's middle
		// at the row's middle.
		float baseline = (rowHeight - paint.ascent() - paint.descent()) / 2f;
		for (int row = -1; row <= 1; row++) {
			int value = current + row;
			if (value < min || value > max) {
				continue;
			}
			paint.setColor(row == 0 ? Color.parseColor("#e65303") : Color.parseColor("#3e3a39"));
			// Only the neighbouring rows follow the drag offset; the current row stays fixed.
			canvas.drawText(String.format(format, value), x, (row + 1) * rowHeight + baseline
					+ (row == 0 ? 0 : offset), paint);
		}
	}
}
