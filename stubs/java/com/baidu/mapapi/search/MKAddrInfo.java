/*
 * Stand-in for part of Baidu's map SDK (v2 API), which no registry serves: only the members the
 * app calls, doing their work plainly. Not the real SDK.
 */
package com.baidu.mapapi.search;

/** An address found for a point; type 1 is a reverse geocoding result. */
public class MKAddrInfo {
	public int type;
	public String strAddr;
}
