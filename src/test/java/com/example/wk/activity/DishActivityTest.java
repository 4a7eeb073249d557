/*
 * Checks the daily menu screen. It waits for today's staple dish, steps forward and expects the
 * date label to show tomorrow's year, month and day with a different staple. Stepping back should
 * restore today's staple. With no active network the screen shows an alert instead.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.example.wk.Stub;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DishActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	@Test
	public void showsTodaysMenuAndStepsOneDay() throws Exception {
		Stub.loggedInAs(2, 3, 1, "阳光幼儿园");
		DishActivity activity = Robolectric.buildActivity(DishActivity.class).setup().get();
		final TextView staple = (TextView) activity.findViewById(R.id.mainname);
		TextView day = (TextView) activity.findViewById(R.id.day);
		Stub.waitFor(() -> staple.length() > 0);
		final String today = staple.getText().toString();

		activity.findViewById(R.id.next).performClick();
		// The wait is for the staple text to change, because the old text is still shown right
		// after the click.
		Stub.waitFor(() -> !staple.getText().toString().equals(today));
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		// Calendar.MONTH is zero-based, so 1 is added. For example, 31 January plus one day gives
		// month index 1, shown as 2月1日.
		assertEquals(tomorrow.get(Calendar.YEAR) + "年" + (tomorrow.get(Calendar.MONTH) + 1) + "月"
				+ tomorrow.get(Calendar.DATE) + "日", day.getText().toString());
		assertNotEquals(today, staple.getText().toString());

		activity.findViewById(R.id.pre).performClick();
		// Stepping back is expected to restore exactly the staple text captured for today.
		Stub.waitFor(() -> staple.getText().toString().equals(today));
		assertEquals(today, staple.getText().toString());
	}

	@Test
	public void withoutNetworkSaysSo() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With a null active network the screen is expected to show an alert during setup, so no
		// waiting is needed before reading the latest alert's message.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(DishActivity.class).setup();
		assertEquals("无法连接到网络，请检查您的网络环境！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
