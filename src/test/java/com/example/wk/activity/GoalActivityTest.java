/*
 * Two small screen checks: GoalActivity shows the goal string from its intent and closes from its
 * rmain view, and MapRegisterActivity closes from its rback view. Neither test calls Stub.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoalActivityTest {

	@Test
	public void showsTheGivenGoalAndGoesBack() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoalActivity.class).putExtra("goal", "学会自己穿衣服");
		GoalActivity activity = Robolectric.buildActivity(GoalActivity.class, intent).setup().get();
		// The extra named goal is copied to the content view unchanged.
		assertEquals("学会自己穿衣服", ((TextView) activity.findViewById(R.id.content)).getText().toString());
		activity.findViewById(R.id.rmain).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void mapRegisterOpensAndCloses() {
		MapRegisterActivity activity = Robolectric.buildActivity(MapRegisterActivity.class).setup().get();
		activity.findViewById(R.id.rback).performClick();
		assertTrue(activity.isFinishing());
	}
}
