/*
 * Displays the goal text passed in the launching intent under the extra "goal". The header and
 * button are styled by the stored "root" value: 2, 1 and 0 each get their own drawables and
 * pressed-state swap, and any other value keeps the layout defaults with no touch feedback.
 * Tapping the button area closes the screen.
 */
package com.example.wk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.wk.util.ConfigApp;

/**
 * 目标界面
 */
public class GoalActivity extends BaseActivity {
	private RelativeLayout rmain;
	private RelativeLayout top;
	private TextView contentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goal_layout);

		rmain = (RelativeLayout) findViewById(R.id.rmain);
		top = (RelativeLayout) findViewById(R.id.top);
		contentView = (TextView) findViewById(R.id.content);
		// If the extra is absent, getStringExtra returns null and the text view shows nothing.
		contentView.setText(getIntent().getStringExtra("goal"));

		// The preference is re-read in each else-if; its default of 0 sends a missing value to the
		// third style.
		if (ConfigApp.getConfig().getInt("root", 0) == 2) {
			top.setBackgroundResource(R.drawable.bg1);
			rmain.setBackgroundResource(R.drawable.bt4);
			rmain.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						arg0.findViewById(R.id.main).setBackgroundResource(
								R.drawable.bt4_1);
					} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
						arg0.findViewById(R.id.main).setBackgroundResource(
								R.drawable.bt4);
					}
					// Returning false keeps the event flowing to the click listener, so the tap
					// still finishes the activity.
					return false;
				}

			});
		} else if (ConfigApp.getConfig().getInt("root", 0) == 1) {
			top.setBackgroundResource(R.drawable.ls_bg1);
			rmain.setBackgroundResource(R.drawable.ls_bt4);
			rmain.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						arg0.findViewById(R.id.main).setBackgroundResource(
								R.drawable.ls_bt4_1);
					} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
						arg0.findViewById(R.id.main).setBackgroundResource(
								R.drawable.ls_bt4);
					}
					return false;
				}

			});
		} else if (ConfigApp.getConfig().getInt("root", 0) == 0) {
			top.setBackgroundResource(R.drawable.yz_bg1);
			rmain.setBackgroundResource(R.drawable.yz_bta7);
			rmain.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
						arg0.findViewById(R.id.main).setBackgroundResource(
								R.drawable.yz_bta7_2);
					} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
						arg0.findViewById(R.id.main).setBackgroundResource(
								R.drawable.yz_bta7);
					}
					return false;
				}

			});
		}

		// Attached outside the branches, so closing works for every root value, even those without
		// touch feedback.
		rmain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
	}

	@Override
	public void getSelBitmap(Bitmap bitmap) {

	}
}
