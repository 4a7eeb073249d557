/*
 * Shows the map_register layout with a back control. The control switches the back view's drawable
 * while pressed and closes the screen on click.
 */
package com.example.wk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class MapRegisterActivity extends BaseActivity {
	private RelativeLayout rback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_register);
		rback = (RelativeLayout) findViewById(R.id.rback);
		rback.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Searches within rback for back, setting bt4_1 on press and bt4 on release.
				// Returning false leaves the event unconsumed, so the click listener below still
				// fires and finishes.
				if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
					arg0.findViewById(R.id.back).setBackgroundResource(
							R.drawable.bt4_1);
				} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
					arg0.findViewById(R.id.back).setBackgroundResource(
							R.drawable.bt4);
				}
				return false;
			}
		});
		rback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MapRegisterActivity.this.finish();
			}
		});
	}
	/**
	 * Empty override; this screen does nothing with a bitmap passed to it.
	 */
	@Override
	public void getSelBitmap(Bitmap bitmap) {
		
	}
}
