/*
 * A support ViewPager whose page-change listener also receives the page selected just before. The
 * adapter listener keeps the last selected position and passes it along; the scroll callbacks pass
 * through unchanged.
 */
package com.example.wk.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support library's pager; its listener is told the page selected and the one before.
 */
public class ViewPager extends android.support.v4.view.ViewPager {

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPageChangeListener(final OnPageChangeListener listener) {
		super.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
			// Starts at the page current when the listener is set, so the first selection reports
			// that page as the previous one.
			private int prePosition = getCurrentItem();

			@Override
			public void onPageSelected(int position) {
				// The old value is read before it is overwritten. For example, from page 2,
				// selecting 3 reports (3, 2), and then selecting 5 reports (5, 3).
				int pre = prePosition;
				prePosition = position;
				listener.onPageSelected(position, pre);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				listener.onPageScrollStateChanged(state);
			}
		});
	}

	public interface OnPageChangeListener {
		void onPageSelected(int position, int prePosition);

		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		/** 0 idle, 1 dragging, 2 settling. */
		void onPageScrollStateChanged(int state);
	}
}
