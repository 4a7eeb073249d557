/*
 * Robolectric test of a principal's notice to parents in OAForStudentMainActivity, with a parent's
 * ClassNoticeMainActivity used to mark the notice as read. Login is switched to the parent and
 * back through Stub.loggedInAs while the principal's activity stays open, so its later statistics
 * request is made as the principal again. Lists are PullToRefreshListView wrappers whose inner
 * ListView is read. Row titles are rendered through the adapter rather than taken from on-screen
 * children.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
public class OAForStudentMainActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	private static ListView list(View root) {
		return ((PullToRefreshListView) root.findViewById(R.id.listview)).getRefreshableView();
	}

	private static String row(ListView list, int row) {
		// Builds the row's view from the adapter without a recycled view, so it works even for
		// rows not on screen. Returns "" when the list has no such row, which lets waits poll an
		// empty list.
		return list.getCount() > row ? ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.title))
				.getText().toString() : "";
	}

	private static String openDetail(android.app.Activity activity, ListView list) throws Exception {
		// The title view is found before the click, so the wait polls the view the detail fills.
		final TextView title = (TextView) activity.findViewById(R.id.detail_title);
		list.performItemClick(null, 0, 0);
		Stub.waitFor(() -> title.length() > 0);
		return title.getText().toString();
	}

	/**
	 * Takes the expected text so the wait ends only on that exact count, not on the first count
	 * the view shows.
	 */
	private static String statistics(OAForStudentMainActivity head, final String expected) throws Exception {
		head.findViewById(R.id.detail_tongji).performClick();
		final TextView statics = (TextView) head.findViewById(R.id.statics);
		Stub.waitFor(() -> expected.equals(statics.getText().toString()));
		return statics.getText().toString();
	}

	/** HeadMainActivity opens it with no extras (principal only). */
	@Test
	public void principalSendsToParentsSeesWhoReadAndDeletesIt() throws Exception {
		Stub.loggedInAs(0, 1, 1, "阳光幼儿园");
		final OAForStudentMainActivity head = Robolectric.buildActivity(OAForStudentMainActivity.class, new Intent())
				.setup().get();
		final ListView list = list(head.findViewById(R.id.oaforstudent));
		head.findViewById(R.id.send).performClick();
		final ViewGroup schools = (ViewGroup) head.findViewById(R.id.student_lin_school1);
		Stub.waitFor(() -> schools.getChildCount() > 0);
		// Commit with no school selected is refused. Selecting the first school fills the grade
		// row, and picking its first grade selects that grade's parents.
		head.findViewById(R.id.commit).performClick();
		assertEquals("未选择发送对象", ShadowToast.getTextOfLatestToast());
		schools.getChildAt(0).performClick(); // 阳光幼儿园
		ViewGroup grades = (ViewGroup) head.findViewById(R.id.student_lin_grade1);
		assertEquals("大班", ((TextView) grades.getChildAt(0)).getText().toString());
		grades.getChildAt(0).performClick(); // its 大班 parents: 张小明, 刘小红, 周小刚
		head.findViewById(R.id.commit).performClick();
		View add = head.findViewById(R.id.addoaforstudent);
		assertEquals(View.VISIBLE, add.getVisibility());
		// A suffix from 0 to 9999 keeps this title apart from notices left by earlier runs.
		final String title = "家长会 " + System.nanoTime() % 10000;
		((EditText) add.findViewById(R.id.title)).setText(title);
		head.findViewById(R.id.send_msg_btn).performClick();
		// With only the title filled in, the send is refused before any request is made.
		assertEquals("标题或内容为空", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.content)).setText("周六上午九点开家长会");
		head.findViewById(R.id.send_msg_btn).performClick();
		// The new notice must appear as row 0, so the list shows the newest first.
		Stub.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()) && title.equals(row(list, 0)));
		assertEquals(View.VISIBLE, head.findViewById(R.id.oaforstudent).getVisibility());

		assertEquals(title, openDetail(head, list));
		assertEquals(View.VISIBLE, head.findViewById(R.id.del).getVisibility());
		// Three parents were targeted and none has opened the notice yet.
		assertEquals("此通知,已读0人,未读3人", statistics(head, "此通知,已读0人,未读3人"));
		head.onBackPressed(); // statistics → detail

		Stub.loggedInAs(2, 7, 1, "阳光幼儿园"); // 周小刚's parent, in their notice list
		ClassNoticeMainActivity parent = Robolectric.buildActivity(ClassNoticeMainActivity.class).setup().get();
		final ListView notices = list(parent.getWindow().getDecorView());
		Stub.waitFor(() -> notices.getCount() > 0);
		assertEquals(title, openDetail(parent, notices));

		// The login switches back so the statistics request is made as the principal.
		Stub.loggedInAs(0, 1, 1, "阳光幼儿园");
		// One parent opened the notice, so the counts move to one read and two unread.
		assertEquals("此通知,已读1人,未读2人", statistics(head, "此通知,已读1人,未读2人"));
		head.onBackPressed();
		head.findViewById(R.id.del).performClick();
		// After the delete, row 0 must hold a different notice or the list must be empty, since
		// row() then returns "".
		Stub.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && !title.equals(row(list, 0)));
		assertTrue(!title.equals(row(list, 0)));
	}
}
