/*
 * Wraps a plain ListView for PullToRefreshBase. It reports whether a pull may start: pull down
 * needs the list empty or scrolled to its very top, and pull up needs it empty or scrolled to its
 * very bottom.
 */
package com.example.wk.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载更多的ListView
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		View first = refreshableView.getChildAt(0);
		// A null first child means no rows are laid out, so an empty list allows a pull either
		// way.
		return first == null || (refreshableView.getFirstVisiblePosition() == 0 && first.getTop() >= 0);
	}

	@Override
	protected boolean isReadyForPullUp() {
		View last = refreshableView.getChildAt(refreshableView.getChildCount() - 1);
		return last == null || (refreshableView.getLastVisiblePosition() == refreshableView.getCount() - 1
				&& last.getBottom() <= refreshableView.getHeight());
	}
}
