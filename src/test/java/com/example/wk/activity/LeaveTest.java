/*
 * Drives the leave screens through a parent's application and a teacher's reading of requests. The
 * parent test fills LeaveMainActivity, using pick() and tap() to touch cells of its CalendarView,
 * and checks each validation toast in turn. It then submits and finds the same request in a new
 * instance's records list and detail view. The teacher test seeds MainLogic with classes and a
 * position as the class chooser would. It finds the first unread request and opens its detail
 * screen from the started intent, then checks that after returning the row is marked read and
 * recolored.
 */
package com.example.wk.activity;

import static com.example.wk.Stub.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.Stub;
import com.example.wk.bean.ClassInfo;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.CalendarView;

import java.util.Calendar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Leave: a parent applies and reads the records; a teacher reads a class's requests. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	/** Taps cell `index` (0..41, Sunday first) of the month the calendar shows. */
	private static void tap(CalendarView calendar, int index) {
		// The view is split into seven equal columns, and rows are offset by one and a half row
		// heights, so the top band is skipped. Index 41 gives column 6 and row 5, so x is 6.5/7 of
		// the width and y is 6.5/7 of the height.
		float x = (index % 7 + 0.5f) * calendar.getWidth() / 7, y = (index / 7 + 1.5f) * calendar.getHeight() / 7;
		long t = SystemClock.uptimeMillis();
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 50 ms after the down at the same point, so the pair forms a tap on
		// one cell.
		calendar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Opens the calendar from the date image and picks `day` of the shown month (-1: the last, gray cell). */
	private static void pick(LeaveMainActivity activity, int image, int day) throws Exception {
		activity.findViewById(image).performClick();
		Stub.waitFor(() -> true);
		CalendarView calendar = (CalendarView) activity.findViewById(R.id.calendar);
		Calendar first = Calendar.getInstance();
		first.set(calendar.getYear(), calendar.getMonth(), 1);
		// The cell index is the weekday offset of the month's first day plus day minus one. For a
		// month starting on a Wednesday (DAY_OF_WEEK 4), day 10 maps to 3 + 9 = 12, which is
		// column 5 of row 1. Cell 41 always lies past the month's end, since at most 6 + 31 = 37
		// cells are used.
		tap(calendar, day < 0 ? 41 : first.get(Calendar.DAY_OF_WEEK) - 1 + day - 1);
		Stub.waitFor(() -> true);
	}

	@Test
	public void parentAppliesForLeaveAndReadsItInTheRecords() throws Exception {
		Stub.loggedInAs(2, 3, 1, "阳光幼儿园");
		LeaveMainActivity activity = Robolectric.buildActivity(LeaveMainActivity.class).setup().get();
		View commit = activity.findViewById(R.id.commit);
		commit.performClick();
		assertEquals("类型未选择", ShadowToast.getTextOfLatestToast());
		activity.findViewById(R.id.radio0).performClick(); // 病假

		// a gray cell is a day of the next month; the calendar stays on its month
		CalendarView calendar = (CalendarView) activity.findViewById(R.id.calendar);
		Calendar shown = Calendar.getInstance();
		pick(activity, R.id.startdateimage, -1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.leave).getVisibility());
		shown.add(Calendar.MONTH, 1);
		// The expected prefix is the following month as year, dot, zero-padded month, dot, which
		// is eight characters for a four-digit year and matches the substring taken below.
		String next = String.format("%d.%02d.", shown.get(Calendar.YEAR), shown.get(Calendar.MONTH) + 1);
		assertEquals(next, text(activity.findViewById(R.id.leave), R.id.startdate).substring(0, 8));
		activity.findViewById(R.id.startdateimage).performClick();
		// One tap on next from the reopened calendar reaches the following month only if the gray
		// tap left the calendar on the current one.
		activity.findViewById(R.id.next).performClick();
		assertEquals(shown.get(Calendar.YEAR) + "年" + (shown.get(Calendar.MONTH) + 1) + "月", text(activity.findViewById(R.id.date), R.id.datecontent));
		assertEquals(shown.get(Calendar.MONTH), calendar.getMonth());

		// These picks land in the following month, because the calendar now shows it.
		pick(activity, R.id.startdateimage, 10);
		pick(activity, R.id.enddateimage, 5);
		commit.performClick();
		// An end day before the start day is rejected before the reason is checked.
		assertEquals("日期有误", ShadowToast.getTextOfLatestToast());
		pick(activity, R.id.enddateimage, 12);
		assertEquals(next + "10", text(activity.findViewById(R.id.leave), R.id.startdate));
		assertEquals(next + "12", text(activity.findViewById(R.id.leave), R.id.enddate));
		commit.performClick();
		assertEquals("请填写请假原因!", ShadowToast.getTextOfLatestToast());
		// The nanosecond suffix keeps the reason unique, so the record found below is the one just
		// submitted and not one left by an earlier run.
		String reason = "发烧去医院 " + System.nanoTime();
		((EditText) activity.findViewById(R.id.content)).setText(reason);
		commit.performClick();
		Stub.waitFor(activity::isFinishing);
		assertEquals("请假已提交", ShadowToast.getTextOfLatestToast());

		LeaveMainActivity again = Robolectric.buildActivity(LeaveMainActivity.class).setup().get(); // MainActivity's "我要请假"
		again.findViewById(R.id.leaverecord).performClick();
		final ListView records = (ListView) again.findViewById(R.id.leaverecords).findViewById(R.id.listview);
		Stub.waitFor(() -> records.getAdapter() != null);
		// Row 0 is expected to be the newest record.
		View row = records.getAdapter().getView(0, null, records);
		assertEquals(reason, text(row, R.id.explain));
		records.performItemClick(null, 0, 0);
		final View detail = again.findViewById(R.id.leaverecordsdetail);
		Stub.waitFor(() -> text(detail, R.id.explain).length() > 0);
		assertEquals(View.VISIBLE, detail.getVisibility());
		assertEquals(reason, text(detail, R.id.explain));
		assertEquals("病假", text(detail, R.id.type));
		assertEquals("张小明", text(detail, R.id.name));
		assertEquals("大一班", text(detail, R.id.classname));
		// The detail time joins the start and end dates with a hyphen, and the days are not
		// padded.
		assertEquals(next + "10-" + next + "12", text(detail, R.id.time));
		// Back from the detail returns to the records list within the same activity.
		again.onBackPressed();
		assertEquals(View.VISIBLE, again.findViewById(R.id.leaverecords).getVisibility());
	}

	@Test
	public void teacherReadsARequestWhichThenShowsAsRead() throws Exception {
		Stub.loggedInAs(1, 2, 1, "阳光幼儿园");
		ClassInfo one = new ClassInfo(), two = new ClassInfo();
		one.setId(1);
		two.setId(2);
		// LeaveManageActivity reads the chosen class from MainLogic, so the class array and
		// position are set before it is built.
		MainLogic.getIns().setClassInfo(new ClassInfo[] { one, two }); // as ClassChooseActivity leaves them
		MainLogic.getIns().setPosition(0); // 大一班 tapped
		ActivityController<LeaveManageActivity> controller = Robolectric.buildActivity(LeaveManageActivity.class).setup();
		final ListView list = (ListView) controller.get().findViewById(R.id.listview);
		Stub.waitFor(() -> list.getAdapter() != null);
		int unread = 0;
		// Scans the leave data in MainLogic, loaded together with the list, for the first request
		// whose isRead is 0.
		while (MainLogic.getIns().getLeaveManage()[unread].getIsRead() != 0) {
			unread++;
		}
		final int row = unread;
		String name = MainLogic.getIns().getLeaveManage()[row].getName();
		TextView shown = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.name);
		// Unread names are drawn in the highlight color #25b0cd.
		assertEquals(Color.parseColor("#25b0cd"), shown.getCurrentTextColor());

		list.performItemClick(null, row, row);
		LeaveManageDetailActivity detail = Robolectric.buildActivity(LeaveManageDetailActivity.class,
				shadowOf(controller.get()).getNextStartedActivity()).setup().get();
		final View page = detail.getWindow().getDecorView();
		Stub.waitFor(() -> text(page, R.id.name).length() > 0);
		assertEquals("姓名：" + name, text(page, R.id.name));
		assertEquals("请假时间：", text(page, R.id.time).substring(0, 5));

		// Cycling the first controller through pause, stop, restart and resume imitates coming
		// back from the detail screen. The read flag is then waited for rather than checked at
		// once.
		controller.pause().stop().restart().resume(); // back to the list
		Stub.waitFor(() -> MainLogic.getIns().getLeaveManage()[row].getIsRead() == 1);
		shown = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.name);
		assertEquals(Color.parseColor("#3e3a39"), shown.getCurrentTextColor());
	}
}
