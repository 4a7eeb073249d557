/*
 * Checks that ForgetActivity fills its three help lines once their text has loaded, and that
 * tapping the weekend line hands its number to the dialer.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.example.wk.Stub;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	@Test
	public void showsTheHelpLinesAndDialsThem() throws Exception {
		ForgetActivity activity = Robolectric.buildActivity(ForgetActivity.class).setup().get();
		final TextView hotline = (TextView) activity.findViewById(R.id.weekdays_content);
		// The weekday line stays empty until its content arrives, so the other fields are read
		// only after it has text.
		Stub.waitFor(() -> hotline.length() > 0);
		assertEquals("400-800-1234", hotline.getText().toString());
		assertEquals("010-6688-1234", ((TextView) activity.findViewById(R.id.weekends_content)).getText().toString());
		assertEquals("help@school.example", ((TextView) activity.findViewById(R.id.mail_content)).getText().toString());

		activity.findViewById(R.id.weekends).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the same number as the weekend line, under the tel: scheme.
		assertEquals("tel:010-6688-1234", dial.getDataString());
	}
}
