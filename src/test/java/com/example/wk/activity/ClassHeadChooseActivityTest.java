/*
 * Robolectric tests of the principal's two-level picker: one list of grades and one of the chosen
 * grade's classes. open waits for the class list and checks the title and the preselected first
 * grade. pick taps a grade row and then that grade's first class, and returns the started intent
 * carrying the class id and name. The forum type adds a visible title and two shortcut buttons.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.Stub;
import com.example.wk.logic.MainLogic;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassHeadChooseActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	/**
	 * Builds the row through the adapter, so it works for rows that have not been laid out on
	 * screen.
	 */
	private static String title(ListView list, int row) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.title)).getText().toString();
	}

	/** The picker for type as MainActivity (or the forum's 班级 tab) opens it, once its lists are in. */
	private static ClassHeadChooseActivity open(String type) throws Exception {
		ClassHeadChooseActivity picker = Robolectric.buildActivity(ClassHeadChooseActivity.class,
				new Intent().putExtra("type", type)).setup().get();
		final ListView classes = (ListView) picker.findViewById(R.id.classlistview);
		Stub.waitFor(() -> classes.getAdapter() != null);
		assertEquals(type, ((TextView) picker.findViewById(R.id.wk)).getText().toString());
		assertEquals("大一班", title(classes, 0)); // the first grade, 大班, is preselected
		return picker;
	}

	/** Picks grade row `grade` (中班), then its first class 中一班 (id 3), and returns what that starts. */
	private static Intent pick(ClassHeadChooseActivity picker, int grade) {
		ListView grades = (ListView) picker.findViewById(R.id.gragelistview);
		// For the attendance type the grade list starts with the whole-school row, so 中班 is at row
		// 2 there and at row 1 for the other types.
		assertEquals("中班", title(grades, grade));
		grades.performItemClick(null, grade, grade);
		ListView classes = (ListView) picker.findViewById(R.id.classlistview);
		// Tapping a grade refills the class list in place; 中班 has one class.
		assertEquals(1, classes.getCount());
		classes.performItemClick(null, 0, 0);
		Intent intent = shadowOf(picker).getNextStartedActivity();
		assertEquals(3, intent.getIntExtra("id", -1));
		assertEquals("中一班", intent.getStringExtra("name"));
		return intent;
	}

	private static void opens(Intent intent, Class<? extends Activity> screen) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void principalPicksAGradeThenAClassForEachScreen() throws Exception {
		Stub.loggedInAs(0, 1, 1, "阳光幼儿园");
		ClassHeadChooseActivity attendance = open("考勤统计");
		ListView grades = (ListView) attendance.findViewById(R.id.gragelistview);
		assertEquals("全园", title(grades, 0));
		grades.performItemClick(null, 0, 0);
		Intent school = shadowOf(attendance).getNextStartedActivity();
		opens(school, AttendanceHeadActivity.class);
		// The whole-school row starts the totals screen with only a name and no id extra.
		assertEquals("全园", school.getStringExtra("name"));
		assertTrue(!school.hasExtra("id"));
		opens(pick(attendance, 2), AttendanceHeadActivity.class);

		opens(pick(open("作业和通知"), 1), ClassNoticeMainActivity.class);
		opens(pick(open("我的学生"), 1), StudentMainActivity.class);
		opens(pick(open("课程表"), 1), CourseListActivity.class);

		ClassHeadChooseActivity forum = open("班级论坛");
		// Only the forum flow shows the title view, along with the hot and new shortcuts, each of
		// which starts DiscussMainActivity with its own name.
		assertEquals(View.VISIBLE, forum.findViewById(R.id.title).getVisibility());
		forum.findViewById(R.id.hots).performClick();
		Intent hots = shadowOf(forum).getNextStartedActivity();
		opens(hots, DiscussMainActivity.class);
		assertEquals("热帖", hots.getStringExtra("name"));
		forum.findViewById(R.id.news).performClick();
		assertEquals("新帖", shadowOf(forum).getNextStartedActivity().getStringExtra("name"));
		opens(pick(forum, 1), DiscussMainActivity.class);

		// Back clears MainLogic's grade and class lists, so the next picker loads them afresh.
		forum.onBackPressed(); // leaving drops the shared grades and classes
		assertEquals(null, MainLogic.getIns().getGradeInfo());
		assertEquals(0, MainLogic.getIns().getClassInfos().size());
	}
}
