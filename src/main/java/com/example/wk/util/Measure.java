/*
 * Holds one static helper that takes a ListView.
 */
package com.example.wk.util;

import android.widget.ListView;

public class Measure {

	public static void setListViewHeightBasedOnChildren(ListView listView) {
	}
}
