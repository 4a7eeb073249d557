/*
 * Opens the weekly course list and one day's detail screen, for a parent and for a teacher. The
 * day helper checks the seven weekday rows and waits for MainLogic's syllabus. It taps a row,
 * checks the started intent carries that row's text as dayOfWeek, builds CourseDetailActivity from
 * it and returns that screen's list. The parent case passes no extras. The teacher case first
 * seeds MainLogic with two classes at position 1 and passes the class name.
 */
package com.example.wk.activity;

import static com.example.wk.Stub.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.Stub;
import com.example.wk.bean.ClassInfo;
import com.example.wk.logic.MainLogic;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CourseListActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	/** Opens the week, waits for the timetable and taps day `row`; returns that day's course list. */
	private static ListView day(Intent intent, int row) throws Exception {
		CourseListActivity week = Robolectric.buildActivity(CourseListActivity.class, intent).setup().get();
		ListView days = (ListView) week.findViewById(R.id.listview);
		assertEquals(7, days.getCount());
		// The tap waits until the syllabus has a Monday entry, so the detail screen is built after
		// the timetable has loaded.
		Stub.waitFor(() -> MainLogic.getIns().getSyllabus().getMonday() != null);
		days.performItemClick(null, row, row);
		Intent detail = shadowOf(week).getNextStartedActivity();
		// The extra must equal the tapped row's content text, and the detail screen's title is
		// then checked against that same string.
		assertEquals(text(days, row, R.id.content), detail.getStringExtra("dayOfWeek"));
		CourseDetailActivity activity = Robolectric.buildActivity(CourseDetailActivity.class, detail).setup().get();
		assertEquals(detail.getStringExtra("dayOfWeek"), ((TextView) activity.findViewById(R.id.wk)).getText().toString());
		return (ListView) activity.findViewById(R.id.listview);
	}

	@Test
	public void parentReadsADayOfTheirChildsClass() throws Exception {
		Stub.loggedInAs(2, 3, 1, "阳光幼儿园"); // 张小明, 大一班; MainActivity starts it with no extras
		ListView monday = day(new Intent(), 0);
		// Row 0 is the first weekday, which is expected to list four courses, with the first
		// period's time and subject shown in row 0.
		assertEquals(4, monday.getCount());
		assertEquals("08:30-09:10", text(monday, 0, R.id.time));
		assertEquals("语文", text(monday, 0, R.id.kemu));
	}

	@Test
	public void teacherReadsADayOfTheChosenClass() throws Exception {
		Stub.loggedInAs(1, 2, 1, "阳光幼儿园");
		ClassInfo one = new ClassInfo(), two = new ClassInfo();
		one.setId(1);
		one.setClassName("大一班");
		two.setId(2);
		two.setClassName("大二班");
		MainLogic.getIns().setClassInfo(new ClassInfo[] { one, two });
		MainLogic.getIns().setPosition(1); // ClassChooseActivity "课程表老师", row 大二班
		// Row 1 is the second weekday. The expected three courses come from the class at MainLogic
		// position 1.
		ListView tuesday = day(new Intent().putExtra("name", "大二班"), 1);
		assertEquals(3, tuesday.getCount());
		assertEquals("音乐", text(tuesday, 1, R.id.kemu));
	}
}
