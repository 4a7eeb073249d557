/*
 * Drives the principal's teacher list through a running activity. Teachers come 20 a page, and
 * pulling up at the end appends the rest. An empty search and a pull-down each return to a first
 * page of 20, and a name search narrows the list to one teacher, whose profile panel then shows.
 * Each step waits for the list's count to change before asserting the exact count.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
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

@RunWith(RobolectricTestRunner.class)
public class TeacherForHeadMainActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	/**
	 * Scrolls to the last row and waits until that row is visible, because pulling up only loads
	 * more once the list sits at its end; the negative drag then pulls upward.
	 */
	private static void pullUp(PullToRefreshListView pull, ListView list) throws Exception {
		list.setSelection(list.getCount() - 1);
		Stub.waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		Stub.drag(pull, -300); // the list is short under the search bar
	}

	@Test
	public void principalPagesSearchesAndOpensATeacher() throws Exception {
		Stub.loggedInAs(0, 1, 1, "阳光幼儿园");
		TeacherForHeadMainActivity activity = Robolectric.buildActivity(TeacherForHeadMainActivity.class).setup().get();
		final PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.listview);
		final ListView list = pull.getRefreshableView();
		Stub.waitFor(() -> list.getAdapter() != null);
		assertEquals(20, list.getCount()); // 21 teachers at 阳光幼儿园, 20 a page
		pullUp(pull, list);
		Stub.waitFor(() -> list.getCount() == 21);
		assertEquals(21, list.getCount());

		activity.findViewById(R.id.searchback).performClick(); // an empty search: all teachers from page 1
		// Waits for the count to leave 21 rather than to reach 20, so a reload to any other size
		// still ends the wait and the next assert reports it.
		Stub.waitFor(() -> list.getCount() != 21);
		assertEquals(20, list.getCount());

		pullUp(pull, list);
		Stub.waitFor(() -> list.getCount() == 21);
		// The pull-down needs the list at its top, so the first row is made visible before
		// dragging.
		list.setSelection(0);
		Stub.waitFor(() -> list.getFirstVisiblePosition() == 0);
		Stub.drag(pull, 300); // pull down: page 1 again
		Stub.waitFor(() -> list.getCount() != 21);
		assertEquals(20, list.getCount());

		((EditText) activity.findViewById(R.id.searchcontent)).setText("赵");
		activity.findViewById(R.id.searchback).performClick();
		Stub.waitFor(() -> list.getCount() == 1);
		assertEquals(1, list.getCount());
		// Clicking row 0 of the one-row result opens that teacher's profile; its name is filled in
		// later, hence the wait on its length.
		list.performItemClick(null, 0, 0);
		final TextView name = (TextView) activity.findViewById(R.id.teacherinfo).findViewById(R.id.name);
		Stub.waitFor(() -> name.length() > 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.teacherinfo).getVisibility());
		assertEquals("赵老师", name.getText().toString());
		assertEquals("数学", ((TextView) activity.findViewById(R.id.coursecontent)).getText().toString());
	}
}
