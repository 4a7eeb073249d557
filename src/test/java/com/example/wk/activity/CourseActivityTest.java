/*
 * Steps a teacher's class timetable a week at a time. MainLogic is seeded with one class at
 * position 0 before the activity is built. After each navigation click the week label is read. It
 * must start with the ISO week number of today, next week or last week, and the loaded HTML must
 * contain the first period row.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.example.wk.Stub;
import com.example.wk.bean.ClassInfo;
import com.example.wk.logic.MainLogic;

import java.time.LocalDate;
import java.time.temporal.IsoFields;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CourseActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	/**
	 * Clicks viewId unless it is 0, then returns the week label once it is non-empty. Passing 0
	 * reads the label as the activity first shows it.
	 */
	private static String weekAfter(CourseActivity activity, int viewId) throws Exception {
		final TextView week = (TextView) activity.findViewById(R.id.week);
		if (viewId != 0) {
			activity.findViewById(viewId).performClick();
		}
		Stub.waitFor(() -> week.length() > 0);
		return week.getText().toString();
	}

	@Test
	public void teacherTurnsTheWeeksOfAClassTimetable() throws Exception {
		Stub.loggedInAs(1, 2, 1, "阳光幼儿园");
		ClassInfo one = new ClassInfo();
		one.setId(1);
		MainLogic.getIns().setClassInfo(new ClassInfo[] { one });
		MainLogic.getIns().setPosition(0); // ClassChooseActivity's "课程表" row with extra id
		CourseActivity activity = Robolectric.buildActivity(CourseActivity.class, new Intent().putExtra("id", 1))
				.setup().get();
		// Expected weeks use ISO week-of-week-based-year. A date in early January can fall in week
		// 52 or 53 of the year before, so next and last are computed from real dates shifted by
		// seven days, not from now plus or minus one.
		int now = LocalDate.now().get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
		LocalDate next = LocalDate.now().plusDays(7), last = LocalDate.now().minusDays(7);
		assertTrue(weekAfter(activity, 0).startsWith("第" + now + "周"));
		String html = shadowOf((WebView) activity.findViewById(R.id.wv)).getLastLoadData().data;
		assertTrue(html, html.contains("<td>08:30-09:10</td><td>语文</td><td>数学</td>"));
		assertTrue(weekAfter(activity, R.id.next).startsWith("第" + next.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) + "周"));
		// After one next click, two pre clicks return first to the current week and then to the
		// week before it.
		assertTrue(weekAfter(activity, R.id.pre).startsWith("第" + now + "周"));
		assertTrue(weekAfter(activity, R.id.pre).startsWith("第" + last.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR) + "周"));
	}
}
