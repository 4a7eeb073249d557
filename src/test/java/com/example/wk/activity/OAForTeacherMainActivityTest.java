/*
 * Robolectric tests for the staff-notice screen, run against the Stub backend that the class
 * starts once before its tests. A teacher login checks that notices list and open to a detail
 * view, that back returns to the list, and that the send and delete controls stay hidden. A
 * principal login walks the send flow: pick recipients from the school picker, get the toasts for
 * an empty picker and empty text, and post a uniquely titled notice. The test then switches to a
 * teacher to read it, and back to the principal to see the read count. The helpers open the
 * activity with no extras and wait for rows before any assertion.
 */
package com.example.wk.activity;

import static com.example.wk.Stub.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.Stub;
import com.example.wk.pull.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OAForTeacherMainActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		// Stub.start runs in @BeforeClass, so every test in the class uses the same stub backend;
		// each test switches logins with loggedInAs.
		Stub.start();
	}

	private static ListView list(OAForTeacherMainActivity activity) {
		// The listview id holds a pull-to-refresh wrapper, and the rows live in its inner
		// refreshable ListView, so clicks and adapter reads must go through getRefreshableView.
		return ((PullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView();
	}

	private static String row(ListView list, int row) {
		// Builds a fresh row view from the adapter instead of reading a laid-out child, so it
		// works for rows that are not on screen.
		return text(list.getAdapter().getView(row, null, list), R.id.title);
	}

	/** As MainActivity (teacher, grid item 5) and HeadMainActivity (principal) open it: no extras. */
	private static OAForTeacherMainActivity open() throws Exception {
		OAForTeacherMainActivity activity = Robolectric.buildActivity(OAForTeacherMainActivity.class, new Intent())
				.setup().get();
		final ListView list = list(activity);
		// The list fills asynchronously after setup, so returning before a row arrives would make
		// row(list, 0) fail.
		Stub.waitFor(() -> list.getCount() > 0);
		return activity;
	}

	private static String openDetail(OAForTeacherMainActivity activity, int row) throws Exception {
		final TextView title = (TextView) activity.findViewById(R.id.detail_title);
		// The click goes to the inner list with the row index as both position and id; the detail
		// loads after the click, so a non-empty title marks it ready.
		list(activity).performItemClick(null, row, row);
		Stub.waitFor(() -> title.length() > 0);
		return title.getText().toString();
	}

	@Test
	public void teacherReadsAStaffNotice() throws Exception {
		Stub.loggedInAs(1, 2, 1, "阳光幼儿园");
		OAForTeacherMainActivity activity = open();
		// Under a teacher login the send button is gone.
		assertEquals(View.GONE, activity.findViewById(R.id.send).getVisibility());
		String title = row(list(activity), 0);
		// The detail title must equal the row title, which proves the click opened the notice that
		// was tapped.
		assertEquals(title, openDetail(activity, 0));
		assertEquals("王园长", text(activity.getWindow().getDecorView(), R.id.detail_publish));
		assertEquals(View.GONE, activity.findViewById(R.id.del).getVisibility());
		// Back from the detail returns to the list panel inside the same activity.
		activity.onBackPressed();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.oaforteacher).getVisibility());
	}

	@Test
	public void principalSendsToTheTeachersOfASchoolAndSeesWhoRead() throws Exception {
		Stub.loggedInAs(0, 1, 1, "阳光幼儿园");
		final OAForTeacherMainActivity head = open();
		head.findViewById(R.id.send).performClick();
		final ViewGroup schools = (ViewGroup) head.findViewById(R.id.teacher_lin_school1);
		// The school picker is filled asynchronously after the send click.
		Stub.waitFor(() -> schools.getChildCount() > 0);
		// Committing before any school is tapped is refused with a toast.
		head.findViewById(R.id.commit).performClick();
		assertEquals("未选择发送对象", ShadowToast.getTextOfLatestToast());
		assertEquals("阳光幼儿园", ((TextView) schools.getChildAt(0)).getText().toString());
		schools.getChildAt(0).performClick(); // 老师 of 阳光幼儿园: 李老师, 赵老师, 孙老师, 钱老师
		head.findViewById(R.id.commit).performClick();
		assertEquals(View.VISIBLE, head.findViewById(R.id.addoaforteacher).getVisibility());
		head.findViewById(R.id.send_msg_btn).performClick();
		assertEquals("标题或内容为空", ShadowToast.getTextOfLatestToast());
		// A time-based suffix keeps the title unique across runs, so the first-row check finds
		// this run's notice and not an older one left on the stub.
		final String title = "教研会 " + System.nanoTime() % 10000;
		((EditText) head.findViewById(R.id.addoaforteacher).findViewById(R.id.title)).setText(title);
		((EditText) head.findViewById(R.id.addoaforteacher).findViewById(R.id.content)).setText("周三下午教研会");
		head.findViewById(R.id.send_msg_btn).performClick();
		// Both the success toast and the new notice at the top of the reloaded list must appear
		// before the test goes on.
		Stub.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()) && title.equals(row(list(head), 0)));
		assertEquals(title, row(list(head), 0));

		final View picked = schools.getChildAt(0);
		head.findViewById(R.id.send).performClick(); // the picker starts again with nothing picked
		// A different first child proves the picker was rebuilt, so the earlier pick is gone and
		// commit is refused again.
		Stub.waitFor(() -> schools.getChildCount() > 0 && schools.getChildAt(0) != picked);
		head.findViewById(R.id.commit).performClick();
		assertEquals("未选择发送对象", ShadowToast.getTextOfLatestToast());
		head.onBackPressed();

		Stub.loggedInAs(1, 2, 1, "阳光幼儿园"); // 李老师 reads it
		OAForTeacherMainActivity teacher = open();
		assertEquals(title, openDetail(teacher, 0));

		Stub.loggedInAs(0, 1, 1, "阳光幼儿园");
		// Reopened as the author, the principal sees the delete button and can ask for read
		// statistics.
		OAForTeacherMainActivity again = open();
		assertEquals(title, openDetail(again, 0));
		assertEquals(View.VISIBLE, again.findViewById(R.id.del).getVisibility());
		again.findViewById(R.id.detail_tongji).performClick();
		final TextView statics = (TextView) again.findViewById(R.id.statics);
		Stub.waitFor(() -> statics.length() > 0);
		// One of the school's four teachers has read it, so the count is 1 read and 3 unread.
		assertEquals("此通知,已读1人,未读3人", statics.getText().toString());
		ListView unread = (ListView) again.findViewById(R.id.oaforteachertongji).findViewById(R.id.listview);
		// The teacher who read the notice drops out of the unread list, so its first row is the
		// next of the four.
		assertEquals("赵老师", text(unread.getAdapter().getView(0, null, unread), R.id.name));
		assertEquals(View.VISIBLE, again.findViewById(R.id.shows).getVisibility());
	}
}
