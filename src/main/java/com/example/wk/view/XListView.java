/*
 * A ListView with a header that is pulled down to refresh and a footer that is pulled up to, or
 * tapped, to load more. onTouchEvent tracks finger movement: it grows the header, marks a pull at
 * the end of the list, and on release starts a refresh or a load through the listener. The
 * refreshing and loading flags block a second start until stopRefresh or stopLoadMore is called,
 * which the owner should do when its work ends. The header is opened and closed by changing its
 * content's layout height.
 */
package com.example.wk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.activity.R;

/**
 * A list pulled down at its top to refresh and up at its end (or its footer tapped) to load more.
 * Header and footer are not list items: item clicks carry the adapter's ids.
 */
public class XListView extends ListView {

	/** Pull distance over header movement. */
	private static final float OFFSET_RADIO = 1.8f;

	private final View headerContent, footerContent;
	private final TextView headerHint, headerTime, footerHint;
	private final View headerProgress, footerProgress;
	/**
	 * The height the header must pass to trigger a refresh: 60 dp, so 120 px at density 2.
	 */
	private final int headerHeight;
	private IXListViewListener listener;
	/**
	 * pullUp records that an upward move reached the last item during the current touch.
	 */
	private boolean pullRefresh, pullLoad, refreshing, loading, pullUp;
	/**
	 * -1 means no touch is being tracked.
	 */
	private float lastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
		// The header starts collapsed to height 0.
		setHeaderHeight(0);
		// Both header and footer are added as not selectable, so they cannot be chosen as list
		// items.
		addHeaderView(header, null, false);
		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		// The footer stays hidden until setPullLoadEnable(true).
		footerContent.setVisibility(View.GONE);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefresh = enable;
		// INVISIBLE keeps the header's space while hiding its content.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoad = enable;
		footerContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void stopRefresh() {
		refreshing = false;
		// Collapsing the header also hides its progress bar.
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		loading = false;
		footerProgress.setVisibility(View.GONE);
		footerHint.setVisibility(View.VISIBLE);
		footerHint.setText(R.string.xlistview_footer_hint_normal);
	}

	/** Shown under the header's hint as the time of the last refresh. */
	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The first event of a touch, or one arriving with no tracked position, sets the start
		// point.
		if (lastY == -1 || ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getRawY();
			pullUp = false;
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			// delta is positive when the finger moves down.
			float delta = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			int header = headerContent.getLayoutParams().height;
			// The header follows the finger only when refresh is enabled and idle, the first row
			// is showing, and the finger moves down or the header is already open.
			if (pullRefresh && !refreshing && getFirstVisiblePosition() == 0 && (delta > 0 || header > 0)) {
				// The pull is damped. For example, a 90 px move adds 90 / 1.8 = 50 px, and the
				// height never goes below 0.
				setHeaderHeight(Math.max(0, header + (int) (delta / OFFSET_RADIO)));
				headerHint.setText(headerContent.getLayoutParams().height > headerHeight
						? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
				// Keeps the list at its top while the header grows.
				setSelection(0);
			} else if (pullLoad && !loading && delta < 0 && getLastVisiblePosition() == getCount() - 1) {
				footerHint.setText(R.string.xlistview_footer_hint_ready);
				pullUp = true;
			}
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			lastY = -1;
			// On release, a header past the threshold starts a refresh at full height; a shorter
			// header collapses.
			if (!refreshing && headerContent.getLayoutParams().height > 0) {
				if (pullRefresh && headerContent.getLayoutParams().height > headerHeight) {
					refreshing = true;
					setHeaderHeight(headerHeight);
					headerHint.setText(R.string.xlistview_header_hint_loading);
					headerProgress.setVisibility(View.VISIBLE);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			} else if (pullLoad && pullUp && getLastVisiblePosition() == getCount() - 1 && getCount() > 2) {
				startLoadMore();
			}
		}
		// The list always handles the event itself as well, so normal scrolling and clicks still
		// work.
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = headerContent.getLayoutParams();
		lp.height = height;
		headerContent.setLayoutParams(lp);
		// A collapsed header never shows its progress bar.
		if (height == 0) {
			headerProgress.setVisibility(View.GONE);
		}
	}

	private void startLoadMore() {
		// A load already running, or load-more being disabled, makes both the footer tap and the
		// pull do nothing.
		if (!pullLoad || loading) {
			return;
		}
		loading = true;
		footerHint.setVisibility(View.GONE);
		footerProgress.setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
