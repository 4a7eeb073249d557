/*
 * Stand-in for part of Baidu's location SDK, which no registry serves (the location is a device):
 * only the members the app calls. Not the real SDK.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands its listeners the device location on start and on requestLocation, on the main thread.
 * The device is the setting "device.location" ("latitude,longitude" in degrees; a fixed point
 * when unset).
 */
public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean started;

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/** Returns 0 when a fix is on its way, 1 when the client is not started. */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		String[] device = System.getProperty("device.location", "39.908692,116.397477").split(",");
		final BDLocation location = new BDLocation(Double.parseDouble(device[0]), Double.parseDouble(device[1]));
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (started) {
					for (BDLocationListener listener : listeners) {
						listener.onReceiveLocation(location);
					}
				}
			}
		});
		return 0;
	}
}
