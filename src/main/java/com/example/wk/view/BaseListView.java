/*
 * Only passes its arguments to NewListView, so it measures its rows the same way.
 */
package com.example.wk.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 主菜单放在ScrollView里的列表，与NewListView一样展开到全部行
 */
public class BaseListView extends NewListView {

	public BaseListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
