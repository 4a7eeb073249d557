/*
 * Stand-in for part of Baidu's map SDK (v2 API), which no registry serves: only the members the
 * app calls, doing their work plainly. Not the real SDK.
 */
package com.baidu.mapapi.map;

public interface PopupClickListener {
	void onClickedPopup(int index);
}
