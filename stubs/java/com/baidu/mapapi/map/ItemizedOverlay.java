/*
 * Stand-in for part of Baidu's map SDK (v2 API), which no registry serves: only the members the
 * app calls, doing their work plainly. Not the real SDK.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/** Markers drawn with one image, its bottom centre on each point; a tap on one calls onTap(index). */
public class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final Drawable marker;
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable marker, MapView mapView) {
		this.marker = marker;
	}

	public void addItem(Item item) {
		items.add(item);
	}

	protected boolean onTap(int index) {
		return false;
	}

	/** Called by MapView for a tap at pt: the topmost marker under it gets onTap(index). */
	public boolean onTap(GeoPoint pt, MapView mapView) {
		Point tap = mapView.toPixels(pt);
		for (int i = items.size() - 1; i >= 0; i--) {
			Point p = mapView.toPixels(items.get(i).point);
			int half = marker.getIntrinsicWidth() / 2;
			if (Math.abs(tap.x - p.x) <= half && tap.y <= p.y && tap.y >= p.y - marker.getIntrinsicHeight()) {
				return onTap(i);
			}
		}
		return false;
	}

	@Override
	void draw(Canvas canvas, MapView mapView) {
		for (Item item : items) {
			Point p = mapView.toPixels(item.point);
			int half = marker.getIntrinsicWidth() / 2;
			marker.setBounds(p.x - half, p.y - marker.getIntrinsicHeight(), p.x + half, p.y);
			marker.draw(canvas);
		}
	}
}
