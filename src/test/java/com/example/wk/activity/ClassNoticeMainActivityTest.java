/*
 * Robolectric tests of class notices: paging and reading as a parent, posting through the class
 * chooser and the add form, deleting as author, and the read statistics. The list, detail and
 * statistics panels live in one activity and switch by visibility, and onBackPressed steps back
 * through them. Notices posted by tests stay on the server, so a title made unique with
 * System.nanoTime marks each one. The statistics test depends on a parent's opening of the detail
 * being recorded by the server.
 */
package com.example.wk.activity;

import static com.example.wk.Stub.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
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
public class ClassNoticeMainActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	private static ListView list(ClassNoticeMainActivity activity) {
		return ((PullToRefreshListView) activity.findViewById(R.id.listview)).getRefreshableView();
	}

	/** The notice list as MainActivity (parent, no extras) or ClassChooseNoticeActivity (teacher, class id) opens it. */
	private static ClassNoticeMainActivity open(Intent intent) throws Exception {
		ClassNoticeMainActivity activity = Robolectric.buildActivity(ClassNoticeMainActivity.class, intent).setup().get();
		final ListView list = list(activity);
		Stub.waitFor(() -> list.getCount() > 0);
		return activity;
	}

	/** Taps row `row`, waits for its detail and returns the detail's title. */
	private static String openDetail(ClassNoticeMainActivity activity, int row) throws Exception {
		list(activity).performItemClick(null, row, row);
		final TextView title = (TextView) activity.findViewById(R.id.detail_title);
		// The detail is filled once its title is non-empty, so the returned title is the loaded
		// one.
		Stub.waitFor(() -> title.length() > 0);
		return title.getText().toString();
	}

	@Test
	public void parentPagesThroughClassNoticesAndReadsOne() throws Exception {
		Stub.loggedInAs(2, 3, 1, "阳光幼儿园");
		ClassNoticeMainActivity activity = open(new Intent());
		final ListView list = list(activity);
		assertEquals(10, list.getCount());
		// With 10 rows now, all is 11, so at least one more row must arrive from page two.
		final int all = Math.max(11, list.getCount());
		list.setSelection(9);
		Stub.waitFor(() -> list.getLastVisiblePosition() == 9);
		Stub.drag(activity.findViewById(R.id.listview), -400);
		Stub.waitFor(() -> list.getCount() > 10);
		assertTrue(list.getCount() >= all);

		String title = text(list.getAdapter().getView(0, null, list), R.id.title);
		assertEquals(title, openDetail(activity, 0));
		// A parent reading a teacher's notice sees neither the delete button nor the statistics
		// button.
		assertEquals(View.GONE, activity.findViewById(R.id.del).getVisibility()); // not the author
		assertEquals(View.GONE, activity.findViewById(R.id.detail_tongji).getVisibility());
		activity.onBackPressed();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.classnotice).getVisibility());
	}

	@Test
	public void teacherPostsToAClassTheParentSeesItAndTheAuthorDeletesIt() throws Exception {
		Stub.loggedInAs(1, 2, 1, "阳光幼儿园");
		ClassChooseNoticeActivity chooser = Robolectric.buildActivity(ClassChooseNoticeActivity.class).setup().get();
		final ListView classes = (ListView) chooser.findViewById(R.id.listview);
		Stub.waitFor(() -> classes.getAdapter() != null);
		// Row 0 is the posting entry and one row per class follows, so row 1 opens the first
		// class's list.
		assertEquals(3, classes.getCount()); // "发送作业和通知", 大一班, 大二班
		assertEquals("大一班的通知列表", text(classes.getAdapter().getView(1, null, classes), R.id.title));

		classes.performItemClick(null, 1, 1);
		// That class's list stays open while posting, so the test can watch it reload after the
		// send.
		ClassNoticeMainActivity open = open(shadowOf(chooser).getNextStartedActivity()); // 大一班's list, left open
		classes.performItemClick(null, 0, 0);
		Intent add = shadowOf(chooser).getNextStartedActivity();
		AddClassNoticeActivity form = Robolectric.buildActivity(AddClassNoticeActivity.class, add).setup().get();
		assertEquals("发推送", text(form.getWindow().getDecorView(), R.id.wk));
		form.findViewById(R.id.send_msg_btn).performClick();
		// An empty title or content is reported before a missing class, and neither sends.
		assertEquals("标题或内容为空", ShadowToast.getTextOfLatestToast());
		final String title = "明天秋游 " + System.nanoTime();
		((EditText) form.findViewById(R.id.title)).setText(title);
		((EditText) form.findViewById(R.id.content)).setText("早上八点在校门口集合");
		form.findViewById(R.id.send_msg_btn).performClick();
		assertEquals("未选择发布的班级", ShadowToast.getTextOfLatestToast());
		GridView grid = (GridView) form.findViewById(R.id.gridview);
		// Grid position 0 selects the first class as the target.
		grid.performItemClick(null, 0, 1); // 大一班
		form.findViewById(R.id.send_msg_btn).performClick();
		Stub.waitFor(form::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		// The list opened earlier refreshes by itself, so the new title reaches its top row
		// without reopening it.
		Stub.waitFor(() -> title.equals(text(list(open).getAdapter().getView(0, null, list(open)), R.id.title)));
		assertEquals(title, text(list(open).getAdapter().getView(0, null, list(open)), R.id.title)); // reloaded

		Stub.loggedInAs(2, 3, 1, "阳光幼儿园"); // 张小明's parent, 大一班
		// A parent of that class, opening with no extras, sees the same notice first.
		ClassNoticeMainActivity parent = open(new Intent());
		assertEquals(title, text(list(parent).getAdapter().getView(0, null, list(parent)), R.id.title));

		Stub.loggedInAs(1, 2, 1, "阳光幼儿园");
		ClassNoticeMainActivity teacher = open(new Intent().putExtra("id", 1));
		assertEquals(title, openDetail(teacher, 0));
		assertEquals("早上八点在校门口集合", text(teacher.getWindow().getDecorView(), R.id.detail_detail));
		// As author, the teacher sees the delete button. After deleting, the activity returns to
		// the list, whose top row is no longer the deleted notice.
		assertEquals(View.VISIBLE, teacher.findViewById(R.id.del).getVisibility());
		teacher.findViewById(R.id.del).performClick();
		Stub.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		Stub.waitFor(() -> !title.equals(text(list(teacher).getAdapter().getView(0, null, list(teacher)), R.id.title)));
		assertEquals(View.VISIBLE, teacher.findViewById(R.id.classnotice).getVisibility());
		assertTrue(!title.equals(text(list(teacher).getAdapter().getView(0, null, list(teacher)), R.id.title)));
	}

	@Test
	public void teacherSeesWhoHasNotReadANotice() throws Exception {
		Stub.loggedInAs(1, 2, 1, "阳光幼儿园");
		ClassNoticeMainActivity teacher = open(new Intent().putExtra("id", 2)); // 大二班: one parent, 周小刚
		String title = openDetail(teacher, 0);
		teacher.findViewById(R.id.detail_tongji).performClick();
		final TextView statics = (TextView) teacher.findViewById(R.id.statics);
		Stub.waitFor(() -> statics.length() > 0);
		// Before the parent reads it: 0 read and 1 unread out of the class's single parent, listed
		// by name, with the shows view visible.
		assertEquals("此通知,已读0人,未读1人", statics.getText().toString());
		ListView unread = (ListView) teacher.findViewById(R.id.classnoticetongji).findViewById(R.id.listview);
		assertEquals("周小刚", text(unread.getAdapter().getView(0, null, unread), R.id.name));
		assertEquals(View.VISIBLE, teacher.findViewById(R.id.shows).getVisibility());

		Stub.loggedInAs(2, 7, 1, "阳光幼儿园"); // 周小刚's parent reads it
		ClassNoticeMainActivity parent = open(new Intent());
		// Opening the detail as that parent is what marks the notice read.
		assertEquals(title, openDetail(parent, 0));

		Stub.loggedInAs(1, 2, 1, "阳光幼儿园");
		// Back goes from statistics to detail. The teacher screen is then rebuilt so the counts
		// are fetched anew.
		teacher.onBackPressed(); // statistics → detail
		assertEquals(View.VISIBLE, teacher.findViewById(R.id.classnoticedetail).getVisibility());
		teacher = open(new Intent().putExtra("id", 2));
		openDetail(teacher, 0);
		teacher.findViewById(R.id.detail_tongji).performClick();
		final TextView again = (TextView) teacher.findViewById(R.id.statics);
		Stub.waitFor(() -> again.length() > 0);
		// Now 1 read and 0 unread: the unread list is empty and shows is hidden.
		assertEquals("此通知,已读1人,未读0人", again.getText().toString());
		unread = (ListView) teacher.findViewById(R.id.classnoticetongji).findViewById(R.id.listview);
		assertEquals(0, unread.getCount());
		assertEquals(View.GONE, teacher.findViewById(R.id.shows).getVisibility());
	}
}
