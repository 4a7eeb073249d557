/*
 * Inflates the dot_view layout into this LinearLayout as its children, adding no behaviour of its
 * own.
 */
package com.example.wk.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.example.wk.activity.R;

public class DotView extends LinearLayout {

	public DotView(Context context) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.dot_view, this);
	}

}
