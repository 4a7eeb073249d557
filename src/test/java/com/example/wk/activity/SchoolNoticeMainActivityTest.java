/*
 * Tests the news list with no login. It loads a first page of ten items. A pull-up at the bottom
 * appends a second page of two, a further pull-up finds no third page, and a pull-down at the top
 * reloads page one. Opening a row swaps to a detail panel in the same activity that shows the row
 * title and web content, and back returns to the list panel.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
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
public class SchoolNoticeMainActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	@Test
	public void pagesThroughTheNewsAndOpensOne() throws Exception {
		// logged out, as from the portal's news tile
		SchoolNoticeMainActivity activity = Robolectric.buildActivity(SchoolNoticeMainActivity.class).setup().get();
		final PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(R.id.listview);
		final ListView list = pull.getRefreshableView();
		// The adapter is set only when the first page arrives.
		Stub.waitFor(() -> list.getAdapter() != null);
		assertEquals(10, list.getCount());

		list.setSelection(9);
		// Row 9 must be the last visible row before the drag, so the list is at its bottom where a
		// negative drag acts as a pull-up.
		Stub.waitFor(() -> list.getLastVisiblePosition() == 9);
		Stub.drag(pull, -400); // pull up: page 2
		Stub.waitFor(() -> list.getCount() == 12);
		assertEquals(12, list.getCount());
		list.setSelection(11);
		Stub.waitFor(() -> list.getLastVisiblePosition() == 11);
		Stub.drag(pull, -400); // no page 3
		// A pull-up past the last page only shows a toast, checked right after the drag.
		assertEquals("没有更多数据", ShadowToast.getTextOfLatestToast());

		list.setSelection(0);
		Stub.waitFor(() -> list.getFirstVisiblePosition() == 0);
		Stub.drag(pull, 400); // pull down: page 1 again
		// The pull-down replaces the list with page one, so the count drops from 12 back to 10.
		Stub.waitFor(() -> list.getCount() == 10);
		assertEquals(10, list.getCount());

		String title = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString();
		list.performItemClick(null, 0, 0);
		final TextView detailTitle = (TextView) activity.findViewById(R.id.detail_title);
		Stub.waitFor(() -> detailTitle.length() > 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.schoolnoticedetail).getVisibility());
		assertEquals(title, detailTitle.getText().toString());
		assertEquals("集团办公室", ((TextView) activity.findViewById(R.id.detail_publish)).getText().toString());
		// The body reaches the WebView as loaded data, so the shadow's last load is searched for a
		// word from the fixture text.
		assertTrue(shadowOf((android.webkit.WebView) activity.findViewById(R.id.detail_detail)).getLastLoadData().data.contains("寒假"));

		activity.onBackPressed();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.schoolnotice).getVisibility());
		// Back hides the detail panel and shows the list panel without leaving the activity.
		assertEquals(View.GONE, activity.findViewById(R.id.schoolnoticedetail).getVisibility());
	}
}
