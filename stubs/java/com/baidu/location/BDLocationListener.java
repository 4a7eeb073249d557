/*
 * Stand-in for part of Baidu's location SDK, which no registry serves (the location is a device):
 * only the members the app calls. Not the real SDK.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation poiLocation);
}
