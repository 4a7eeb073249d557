/*
 * Stand-in for part of Baidu's map SDK (v2 API), which no registry serves: only the members the
 * app calls, doing their work plainly. Not the real SDK.
 */
package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;
import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.Locale;

/**
 * Searches around the map. Only reverse geocoding is called: with no geographic database to ask,
 * the address it answers is the point itself, spelled out.
 */
public class MKSearch {
	private MKSearchListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** The page size of POI searches, which the app never runs. */
	public static void setPoiPageCapacity(int capacity) {
	}

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return manager != null;
	}

	/** Answers onGetAddrResult on the main thread; returns 0, the search was sent. */
	public int reverseGeocode(GeoPoint point) {
		final MKAddrInfo info = new MKAddrInfo();
		info.type = 1;
		info.strAddr = String.format(Locale.US, "北纬%.6f° 东经%.6f°", point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}

	/** Drops answers not yet delivered; the SDK spells this method so. */
	public void destory() {
		handler.removeCallbacksAndMessages(null);
	}
}
