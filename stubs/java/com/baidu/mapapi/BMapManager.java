/*
 * Stand-in for part of Baidu's map SDK (v2 API), which no registry serves: only the members the
 * app calls, doing their work plainly. Not the real SDK.
 */
package com.baidu.mapapi;

import android.content.Context;

/** The SDK's engine handle, which searches are bound to; the stand-in needs no engine behind it. */
public class BMapManager {
	public BMapManager(Context context) {
	}
}
