/*
 * Stand-in for part of Baidu's map SDK (v2 API), which no registry serves: only the members the
 * app calls, doing their work plainly. Not the real SDK.
 */
package com.baidu.mapapi.map;

import android.graphics.Canvas;

/** Something MapView draws over the map. */
public abstract class Overlay {
	abstract void draw(Canvas canvas, MapView mapView);
}
