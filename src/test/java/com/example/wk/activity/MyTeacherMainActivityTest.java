/*
 * Robolectric tests for MyTeacherMainActivity, reached as MainActivity's row 8 through
 * MyMainActivityTest.menu and reusing that class's save and restore helpers. The page's own fields
 * sit inside the myteacher view, so lookups go through it with Stub.text. Edited fields get a
 * per-run suffix, are read again from a second activity, and are put back in a finally block. The
 * ranking walk is a static method that the parent's profile test also calls, and the last test
 * checks the intents started by the page's links.
 */
package com.example.wk.activity;

import static com.example.wk.Stub.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.example.wk.Stub;
import com.example.wk.bean.Top;
import com.example.wk.logic.InfoLogic;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A teacher's own page (MainActivity's row 8): profile edits, the ranking and the page's links. */
@RunWith(RobolectricTestRunner.class)
public class MyTeacherMainActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	/** 李老师 opens 我的主页; waits for the profile. */
	private static MyTeacherMainActivity open() throws Exception {
		Stub.loggedInAs(1, 2, 1, "阳光幼儿园");
		MyTeacherMainActivity activity = Robolectric.buildActivity(MyTeacherMainActivity.class, MyMainActivityTest.menu(8))
				.setup().get();
		// Sex is filled from the profile reply, so a non-empty value means the page has loaded.
		Stub.waitFor(() -> text(activity.findViewById(R.id.myteacher), R.id.sexcontent).length() > 0);
		return activity;
	}

	/**
	 * Opens the row's editor, saves the value and requires the success toast. It serves fields
	 * that need no other checks.
	 */
	private static void edit(MyTeacherMainActivity activity, int row, int editor, String value) throws Exception {
		activity.findViewById(row).performClick();
		Stub.waitFor(() -> true);
		MyMainActivityTest.save(activity, editor, value);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void profileEditsShowAndSurviveAFreshRead() throws Exception {
		try {
			// The finally block restores the sign, courses and phone, because other tests read the
			// seeded teacher.
			edits();
		} finally {
			MyMainActivityTest.restore(2, "updateUserInformation", "key", "sign", "value", "爱每一个孩子");
			MyMainActivityTest.restore(2, "updateCoursesToJson", "courses", "语文、音乐");
			MyMainActivityTest.restore(2, "updatePhoneToJson", "phone", "13900000002");
		}
	}

	private void edits() throws Exception {
		MyTeacherMainActivity activity = open();
		View page = activity.findViewById(R.id.myteacher);
		assertEquals("李老师 老师", text(page, R.id.name));
		String stamp = String.valueOf(System.nanoTime() % 100000);

		activity.findViewById(R.id.wordrel).performClick();
		Stub.waitFor(() -> true);
		View word = activity.findViewById(R.id.editword);
		((EditText) word.findViewById(R.id.content)).setText("");
		word.findViewById(R.id.save).performClick();
		assertEquals("不能会空", ShadowToast.getTextOfLatestToast());
		MyMainActivityTest.save(activity, R.id.editword, "每天进步 " + stamp);
		assertEquals("每天进步 " + stamp, text(page, R.id.wordcontent));

		edit(activity, R.id.courserel, R.id.editcourse, "美术" + stamp);
		assertEquals("美术" + stamp, text(page, R.id.coursecontent));
		edit(activity, R.id.telrel, R.id.edittel, "1390000" + stamp);
		assertEquals("1390000" + stamp, text(page, R.id.telcontent));

		// A new activity must show the server's copy of every edit.
		View fresh = open().findViewById(R.id.myteacher);
		assertEquals("每天进步 " + stamp, text(fresh, R.id.wordcontent));
		assertEquals("美术" + stamp, text(fresh, R.id.coursecontent));
		assertEquals("1390000" + stamp, text(fresh, R.id.telcontent));
	}

	@Test
	public void rankingOpensAStudentsAndATeachersProfile() throws Exception {
		MyTeacherMainActivity activity = open();
		activity.findViewById(R.id.toprel).performClick();
		rankingOpensAStudentsAndATeachersProfile(activity);
	}

	/** The ranking, as an own page shows it: a student's and a teacher's row open their profiles, back returns to it. */
	static void rankingOpensAStudentsAndATeachersProfile(Activity activity) throws Exception {
		// The ranking list sits inside toplist. The wait ends once its adapter has at least one
		// row.
		ListView list = (ListView) activity.findViewById(R.id.toplist).findViewById(R.id.listview);
		Stub.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Row positions come from InfoLogic's top array, so they match the list only while the
		// adapter shows that array in the same order.
		Top[] top = InfoLogic.getIns().getTop();
		// Root 2 is handled first and opens studentinfo, then root 1 opens teacherinfo. For each,
		// the first row with that root is clicked; if no row has it, the while loop runs past the
		// end of the array and throws ArrayIndexOutOfBoundsException.
		for (int root = 2; root >= 1; root--) {
			int row = 0;
			while (top[row].getRoot() != root) {
				row++;
			}
			list.performItemClick(null, row, row);
			View info = activity.findViewById(root == 2 ? R.id.studentinfo : R.id.teacherinfo);
			Stub.waitFor(() -> text(info, R.id.name).length() > 0);
			assertEquals(View.VISIBLE, info.getVisibility());
			// Teacher names are shown with " 老师" appended, which is stripped before comparing with
			// the ranking name.
			assertEquals(top[row].getName(), text(info, R.id.name).replace(" 老师", ""));
			activity.onBackPressed(); // back to the ranking
			assertEquals(View.VISIBLE, activity.findViewById(R.id.toplist).getVisibility());
		}
	}

	@Test
	public void attendanceTimetableAndPhoneBookOpen() throws Exception {
		MyTeacherMainActivity activity = open();
		activity.findViewById(R.id.myattendrel).performClick();
		Stub.waitFor(() -> true);
		Intent attendance = shadowOf(activity).getNextStartedActivity();
		assertEquals(AttendanceHistoryActivity.class.getName(), attendance.getComponent().getClassName());
		// The attendance history opens for the teacher's own record, flagged by teacherSelf equal
		// to 1.
		assertEquals(1, attendance.getIntExtra("teacherSelf", 0));
		activity.findViewById(R.id.mycourserel).performClick();
		Intent timetable = shadowOf(activity).getNextStartedActivity();
		assertEquals(ClassChooseActivity.class.getName(), timetable.getComponent().getClassName());
		assertEquals("课程表老师", timetable.getStringExtra("type"));
		activity.findViewById(R.id.mytelrel).performClick();
		assertEquals(PhoneListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
