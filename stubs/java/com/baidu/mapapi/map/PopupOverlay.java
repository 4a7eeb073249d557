/*
 * Stand-in for part of Baidu's map SDK (v2 API), which no registry serves: only the members the
 * app calls, doing their work plainly. Not the real SDK.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** A picture shown above a point of the map (the map holds one at a time); a tap on it calls the listener. */
public class PopupOverlay {
	private final MapView mapView;
	private final ImageView view;

	public PopupOverlay(MapView mapView, final PopupClickListener listener) {
		this.mapView = mapView;
		view = new ImageView(mapView.getContext());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClickedPopup(0);
			}
		});
	}

	/** Shows bitmap with its bottom centre yOffset pixels above point. */
	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
		view.setImageBitmap(bitmap);
		mapView.showPopup(view, point, yOffset);
	}

	public void hidePop() {
		mapView.removeView(view);
	}
}
