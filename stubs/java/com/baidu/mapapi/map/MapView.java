/*
 * Stand-in for part of Baidu's map SDK (v2 API), which no registry serves: only the members the
 * app calls, doing their work plainly. Not the real SDK.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain map: a flat background with its overlays drawn at their points around the centre, at
 * 360 / (256 * 2^zoom) degrees a pixel. A tap goes to the markers, topmost first.
 */
public class MapView extends FrameLayout {
	GeoPoint center = new GeoPoint(0, 0);
	float zoom = 12;
	boolean clickEnabled;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private View popup;
	private GeoPoint popupPoint;
	private int popupOffset;
	private View zoomControls;

	public MapView(Context context) {
		super(context);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setBuiltInZoomControls(boolean on) {
		if (on && zoomControls == null) {
			zoomControls = zoomButton("+", 1, 0);
			zoomButton("-", -1, 1);
		}
	}

	private View zoomButton(String label, final int step, int index) {
		TextView button = new TextView(getContext());
		button.setText(label);
		button.setTextSize(22);
		button.setGravity(Gravity.CENTER);
		button.setTextColor(Color.WHITE);
		button.setBackgroundColor(0xff4092ce);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				controller.setZoom(zoom + step);
			}
		});
		LayoutParams params = new LayoutParams(96, 96, Gravity.BOTTOM | Gravity.RIGHT);
		params.setMargins(0, 0, 16, 16 + index * 104);
		addView(button, params);
		return button;
	}

	/**
	 * This stub ignores the argument, so double-tap zooming is never turned on; the SDK's MapView
	 * turns it on or off.
	 */
	public void setDoubleClickZooming(boolean on) {
	}

	public void refresh() {
		requestLayout();
		invalidate();
	}

	/**
	 * Empty here, unlike the SDK, whose onResume and onPause resume and pause the map with the
	 * activity.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	/** Drops the overlays and the popup; the map is not used again. */
	public void destroy() {
		overlays.clear();
		removeAllViews();
		popup = null;
	}

	private double degreesPerPixel() {
		return 360 / (256 * Math.pow(2, zoom));
	}

	Point toPixels(GeoPoint point) {
		double d = degreesPerPixel() * 1E6;
		return new Point((int) Math.round(getWidth() / 2 + (point.getLongitudeE6() - center.getLongitudeE6()) / d),
				(int) Math.round(getHeight() / 2 - (point.getLatitudeE6() - center.getLatitudeE6()) / d));
	}

	private GeoPoint fromPixels(float x, float y) {
		double d = degreesPerPixel() * 1E6;
		return new GeoPoint((int) (center.getLatitudeE6() - (y - getHeight() / 2) * d),
				(int) (center.getLongitudeE6() + (x - getWidth() / 2) * d));
	}

	void showPopup(View view, GeoPoint point, int yOffset) {
		if (popup != null) {
			removeView(popup);
		}
		popup = view;
		popupPoint = point;
		popupOffset = yOffset;
		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (popup != null && popup.getParent() == this) {
			Point p = toPixels(popupPoint);
			int w = popup.getMeasuredWidth(), h = popup.getMeasuredHeight();
			popup.layout(p.x - w / 2, p.y - popupOffset - h, p.x - w / 2 + w, p.y - popupOffset);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xffe8e6dc);
		for (Overlay overlay : new ArrayList<Overlay>(overlays)) {
			overlay.draw(canvas, this);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a lifted finger does anything in this stub: drags do not pan the map as they do in
		// the SDK's MapView, and every event is consumed.
		if (event.getAction() == MotionEvent.ACTION_UP && clickEnabled) {
			GeoPoint point = fromPixels(event.getX(), event.getY());
			for (int i = overlays.size() - 1; i >= 0; i--) {
				if (overlays.get(i) instanceof ItemizedOverlay
						&& ((ItemizedOverlay<?>) overlays.get(i)).onTap(point, this)) {
					break;
				}
			}
		}
		return true;
	}
}
