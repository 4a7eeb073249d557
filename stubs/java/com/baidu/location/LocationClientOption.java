/*
 * Stand-in for part of Baidu's location SDK, which no registry serves (the location is a device):
 * only the members the app calls. Not the real SDK.
 */
package com.baidu.location;

/** Options of a fix; the stand-in's one fixed device location needs none of them. */
public class LocationClientOption {
	public void setOpenGps(boolean open) {
	}

	public void setAddrType(String type) {
	}

	public void setCoorType(String type) {
	}

	public void setScanSpan(int millis) {
	}

	public void disableCache(boolean disable) {
	}

	public void setPoiNumber(int number) {
	}

	public void setPoiDistance(float meters) {
	}

	public void setPoiExtraInfo(boolean extra) {
	}
}
