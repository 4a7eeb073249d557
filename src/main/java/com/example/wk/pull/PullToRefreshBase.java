/*
 * Places a scrollable child between a header bar and a footer bar in a vertical layout and turns
 * vertical drags into refresh requests. onInterceptTouchEvent claims a gesture once it passes the
 * touch slop while the subclass reports the content at its top (pull down) or bottom (pull up) and
 * the matching listener is set. onTouchEvent then sizes the chosen bar to half the finger's travel
 * and, on a release past the threshold, shows a progress state and calls that listener. No new
 * pull starts until onRefreshComplete hides the bars.
 */
package com.example.wk.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.wk.activity.R;

/**
 * 下拉刷新、上拉加载更多：在内容顶端下拉或在底端上拉，松开后通知对应的监听。
 * 提示栏在内容之外，不往内容（如ListView）里添加任何行。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onRefresh();
	}

	public interface OnFooterRefreshListener {
		void onRefresh();
	}

	/**
	 * 拉动超过此距离（像素）松开即刷新
	 */
	private final int threshold;
	/**
	 * The system's minimum movement for a scroll; a drag shorter than this never starts a pull.
	 */
	private final int touchSlop;
	protected final T refreshableView;
	private final View header, footer;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	/**
	 * 正在拉动的提示栏：header（下拉）、footer（上拉）或null
	 */
	private View pulling;
	/**
	 * True from a release past the threshold until onRefreshComplete is called.
	 */
	private boolean refreshing;
	/**
	 * Y of the last ACTION_DOWN seen by onInterceptTouchEvent; every pull distance is measured
	 * from it.
	 */
	private float startY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 60 dp in pixels, for example 120 px at density 2.0. Since the pull distance is half the
		// finger's travel, the finger has to move 240 px there.
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Header and footer come from the same layout, so each needs its own inflate call: adding
		// one view to a parent twice throws.
		header = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		footer = inflater.inflate(R.layout.pull_to_refresh_header, this, false);
		// Called from this constructor, before the subclass's own field initializers have run, so
		// createRefreshableView cannot rely on them.
		refreshableView = createRefreshableView(context, attrs);
		addView(header);
		// Height 0 with weight 1 gives the content all the space the visible bars leave free.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footer);
		// Starts with both bars hidden and no pull in progress.
		onRefreshComplete();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/**
	 * 内容已在顶端，可以下拉
	 */
	protected abstract boolean isReadyForPullDown();

	/**
	 * 内容已在底端，可以上拉
	 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	/**
	 * 刷新结束，收起提示栏；可在onRefresh里直接调用
	 */
	public void onRefreshComplete() {
		refreshing = false;
		pulling = null;
		header.setVisibility(GONE);
		footer.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While a refresh runs, every event passes straight to the content.
		if (refreshing) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			float dy = event.getY() - startY;
			// A positive dy is a downward drag. Example: with a slop of 16 px, a 20 px drag down
			// while the content is at its top and a header listener is set picks the header; the
			// footer needs a drag of more than 16 px upward.
			if (dy > touchSlop && headerListener != null && isReadyForPullDown()) {
				pulling = header;
			} else if (dy < -touchSlop && footerListener != null && isReadyForPullUp()) {
				pulling = footer;
			}
		}
		// Once pulling is set, returning true takes the gesture from the child: it receives
		// ACTION_CANCEL and later events arrive at onTouchEvent.
		return pulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no pull chosen, the event is not consumed here.
		if (pulling == null || refreshing) {
			return false;
		}
		// Half the travel since the down event, rounded down to whole pixels: 151 px of travel
		// gives 75. The absolute value lets one threshold serve both the header and the footer.
		int distance = (int) Math.abs(event.getY() - startY) / 2;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The bar height follows the distance, and the label switches to the release text once
			// the distance reaches the threshold.
			show(distance >= threshold ? R.string.pull_to_refresh_release_label
					: pulling == header ? R.string.pull_down_to_refresh_pull_label : R.string.pull_up_to_refresh_pull_label,
					distance, false);
			return true;
		case MotionEvent.ACTION_UP:
			if (distance >= threshold) {
				// Set before the listener is called, so a listener that calls onRefreshComplete at
				// once leaves the bar hidden instead of having it shown again afterwards.
				refreshing = true;
				// During a refresh the bar is held at exactly threshold height, with the progress
				// indicator visible.
				show(R.string.pull_to_refresh_refreshing_label, threshold, true);
				if (pulling == header) {
					headerListener.onRefresh();
				} else {
					footerListener.onRefresh();
				}
			} else {
				// A short release hides the bars and drops the pull without calling either
				// listener.
				onRefreshComplete();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture ends the same way as a short release.
			onRefreshComplete();
			return true;
		default:
			// Other actions are still consumed, so the rest of the gesture keeps arriving here.
			return true;
		}
	}

	/**
	 * Called only while pulling is set. It writes the height into the bar's existing layout
	 * params, and requestLayout makes the new height take effect.
	 */
	private void show(int label, int height, boolean progress) {
		pulling.setVisibility(VISIBLE);
		pulling.getLayoutParams().height = height;
		((TextView) pulling.findViewById(R.id.pull_to_refresh_text)).setText(label);
		// The progress indicator shows only in the refreshing state, which is the only call that
		// passes true.
		pulling.findViewById(R.id.pull_to_refresh_progress).setVisibility(progress ? VISIBLE : GONE);
		pulling.requestLayout();
	}
}
