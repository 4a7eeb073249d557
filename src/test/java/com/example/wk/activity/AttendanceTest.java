/*
 * Robolectric tests of the attendance screens, each run against the local server that Stub.start
 * brings up once per class. A test sets the role through Stub.loggedInAs, whose first argument the
 * tests use as 0 principal, 1 teacher and 2 parent, opens a screen, and waits on Stub.waitFor for
 * worker-thread results. The roll-call test commits to the server and reads the result back on the
 * totals screen, so it relies on the server keeping state between requests.
 */
package com.example.wk.activity;

import static com.example.wk.Stub.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.example.wk.Stub;
import com.example.wk.pull.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Attendance: the parent's history, a teacher's class list, the principal's totals and the roll call. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	/**
	 * The history sits inside a PullToRefreshListView, so rows are counted on its inner ListView.
	 */
	private static ListView history(AttendanceHistoryActivity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView();
	}

	/** The day's totals as ClassHeadChooseActivity opens them: a class (id, name) or only name "全园". */
	private static AttendanceHeadActivity totals(Intent intent) throws Exception {
		final AttendanceHeadActivity activity = Robolectric.buildActivity(AttendanceHeadActivity.class, intent).setup().get();
		// waitFor stops once the sum TextView is non-empty, so the returned screen already shows
		// the day's totals.
		Stub.waitFor(() -> text(activity.getWindow().getDecorView(), R.id.sum).length() > 0);
		return activity;
	}

	@Test
	public void parentPagesThroughTheChildsAttendance() throws Exception {
		Stub.loggedInAs(2, 3, 1, "阳光幼儿园");
		AttendanceHistoryActivity activity = Robolectric.buildActivity(AttendanceHistoryActivity.class).setup().get();
		final ListView list = history(activity);
		Stub.waitFor(() -> list.getCount() > 0);
		assertEquals(10, list.getCount());
		// The first page holds 10 rows. Scrolling so the tenth is visible and then dragging up 400
		// px pulls past the end, which loads the next page.
		list.setSelection(9);
		Stub.waitFor(() -> list.getLastVisiblePosition() == 9);
		Stub.drag(activity.findViewById(R.id.listview), -400);
		Stub.waitFor(() -> list.getCount() > 10);
		// At least 12 rows after paging, and the last row carries the earliest seeded day, so days
		// come newest first.
		assertTrue(list.getCount() >= 12);
		assertEquals("2026-11-01", text(list, list.getCount() - 1, R.id.time)); // the oldest seeded day comes last
		assertEquals("08:01 到校", text(list, list.getCount() - 1, R.id.detail));
	}

	@Test
	public void teacherOpensAStudentsHistoryFromTheClassList() throws Exception {
		Stub.loggedInAs(1, 2, 1, "阳光幼儿园");
		AttendanceListActivity activity = Robolectric.buildActivity(AttendanceListActivity.class,
				new Intent().putExtra("id", 1)).setup().get(); // as ClassChooseActivity opens it for 大一班
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		Stub.waitFor(() -> list.getCount() > 0);
		assertEquals(2, list.getCount());
		assertEquals("张小明", text(list, 0, R.id.name));
		String latest = text(list, 0, R.id.detail);

		// The tapped row starts the history screen for that student. Its newest day must match the
		// list row's detail, which the list shows as time and detail joined by a space.
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(AttendanceHistoryActivity.class.getName(), next.getComponent().getClassName());
		final ListView days = history(Robolectric.buildActivity(AttendanceHistoryActivity.class, next).setup().get());
		Stub.waitFor(() -> days.getCount() > 0);
		assertEquals(latest, text(days, 0, R.id.time) + " " + text(days, 0, R.id.detail));
	}

	@Test
	public void principalSeesTodaysTotalsForAClassAndTheSchool() throws Exception {
		Stub.loggedInAs(0, 1, 1, "阳光幼儿园");
		AttendanceHeadActivity one = totals(new Intent().putExtra("id", 1).putExtra("name", "大一班"));
		assertEquals("大一班统计", text(one.getWindow().getDecorView(), R.id.count));
		assertEquals("2", text(one.getWindow().getDecorView(), R.id.sum));
		AttendanceHeadActivity all = totals(new Intent().putExtra("name", "全园"));
		assertEquals("全园统计", text(all.getWindow().getDecorView(), R.id.count));
		assertEquals("3", text(all.getWindow().getDecorView(), R.id.sum));
	}

	@Test
	public void teacherCallsTheRollAndTheTotalsFollow() throws Exception {
		Stub.loggedInAs(1, 2, 1, "阳光幼儿园");
		AttendanceActivity activity = Robolectric.buildActivity(AttendanceActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.listview);
		// Child 2 of the list's parent is the bar of whole-class buttons. findViewById on the
		// activity could return a row's box instead, since both use the same ids.
		View bar = ((ViewGroup) list.getParent()).getChildAt(2); // the buttons, not the rows' boxes of the same ids
		View in = bar.findViewById(R.id.in), out = bar.findViewById(R.id.out);
		Stub.waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getCount()); // 大一班 and 大二班
		assertEquals("张小明", text(list, 0, R.id.name));

		// Marking everyone out and committing should leave 0 present in the first class. The
		// totals are read under the principal login, so the role is switched.
		out.performClick();
		activity.findViewById(R.id.commit).performClick();
		Stub.waitFor(() -> "考勤成功".equals(ShadowToast.getTextOfLatestToast()));
		Stub.loggedInAs(0, 1, 1, "阳光幼儿园");
		assertEquals("0", text(totals(new Intent().putExtra("id", 1).putExtra("name", "大一班")).getWindow().getDecorView(), R.id.in));

		Stub.loggedInAs(1, 2, 1, "阳光幼儿园");
		// Clearing toasts makes the next wait end on this commit's own success toast rather than
		// the earlier one.
		ShadowToast.reset();
		in.performClick();
		View first = list.getAdapter().getView(0, null, list);
		// A fresh getView still shows the box checked, so the adapter must keep each row's state
		// outside its views.
		first.findViewById(R.id.out).performClick(); // 张小明 goes home, the others stay
		assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.out)).isChecked());
		activity.findViewById(R.id.commit).performClick();
		Stub.waitFor(() -> "考勤成功".equals(ShadowToast.getTextOfLatestToast()));
		Stub.loggedInAs(0, 1, 1, "阳光幼儿园");
		View school = totals(new Intent().putExtra("name", "全园")).getWindow().getDecorView();
		// All in, then one of the three students out: the school totals read 2 in and 1 out.
		assertEquals("2", text(school, R.id.in));
		assertEquals("1", text(school, R.id.out));
	}
}
