/*
 * Stand-in for part of Baidu's location SDK, which no registry serves (the location is a device):
 * only the members the app calls. Not the real SDK.
 */
package com.baidu.location;

/** A location fix in degrees. */
public class BDLocation {
	private final double latitude;
	private final double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
