/*
 * Stand-in for part of Baidu's map SDK (v2 API), which no registry serves: only the members the
 * app calls, doing their work plainly. Not the real SDK.
 */
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** A marked point with a title and a snippet. */
public class OverlayItem {
	final GeoPoint point;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		this.point = point;
	}
}
