/*
 * Robolectric tests of a teacher editing a class notice and of picking students for a new one, run
 * after Stub.start has been called once for the class. The edit test first opens the notice list,
 * so that ClassNoticeMainActivity.ins refers to a live instance. It then edits through
 * EditClassNoticeActivity, checks that saving finished both screens, and checks that a freshly
 * built list shows the new title. The picking test drives the class tree of
 * ClassSingleChooseActivity and reads the ids carried to the next screen.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.wk.Stub;
import com.example.wk.pull.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditClassNoticeActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	/**
	 * Builds the notice list for id 2 and returns its inner ListView only after Stub.waitFor has
	 * seen at least one row, so callers can read rows that load after setup.
	 */
	private static ListView openTeachersList() throws Exception {
		ClassNoticeMainActivity notices = Robolectric.buildActivity(ClassNoticeMainActivity.class,
				new Intent().putExtra("id", 2)).setup().get();
		final ListView list = ((PullToRefreshListView) notices.findViewById(R.id.listview)).getRefreshableView();
		Stub.waitFor(() -> list.getCount() > 0);
		return list;
	}

	@Test
	public void teacherEditsANotice() throws Exception {
		Stub.loggedInAs(1, 2, 1, "阳光幼儿园");
		openTeachersList();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditClassNoticeActivity.class)
				.putExtra("id", 12).putExtra("isImportant", 0)
				.putExtra("title", "明天有雨，请带好雨具").putExtra("content", "明天有雨，请给孩子带好雨衣和雨靴。");
		EditClassNoticeActivity edit = Robolectric.buildActivity(EditClassNoticeActivity.class, intent).setup().get();
		// The notice was passed with isImportant 0, and the screen is expected to show that as the
		// imp button being checked.
		assertTrue(((RadioButton) edit.findViewById(R.id.imp)).isChecked());
		((EditText) edit.findViewById(R.id.title)).setText("明天有大雨，请带好雨具");
		((RadioButton) edit.findViewById(R.id.notimp)).performClick();
		edit.findViewById(R.id.commit).performClick();
		Stub.waitFor(edit::isFinishing);
		// Committing the edit also finishes the list screen opened at the start, reached through
		// its static ins field.
		assertTrue(ClassNoticeMainActivity.ins.isFinishing());
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());

		// A second list is built because the first one was finished, and its row 0 must carry the
		// edited title.
		ListView list = openTeachersList();
		assertEquals("明天有大雨，请带好雨具", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.title)).getText().toString());
	}

	@Test
	public void teacherPicksStudentsClassByClass() throws Exception {
		Stub.loggedInAs(1, 2, 1, "阳光幼儿园");
		ClassSingleChooseActivity choose = Robolectric.buildActivity(ClassSingleChooseActivity.class).setup().get();
		final ExpandableListView list = (ExpandableListView) choose.findViewById(R.id.buddy_expandablelistview);
		Stub.waitFor(() -> list.getExpandableListAdapter() != null);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount()); // 大一班, 大二班
		// Flat positions after expanding group 0 are 0 for the group row and 1 and 2 for its first
		// two children.
		list.expandGroup(0);
		list.performItemClick(null, 1, 0); // 张小明
		list.performItemClick(null, 2, 0); // 刘小红
		list.performItemClick(null, 2, 0); // 刘小红 again: not picked
		choose.findViewById(R.id.commit).performClick();
		Intent next = shadowOf(choose).getNextStartedActivity();
		assertEquals(AddClassNoticeActivity.class.getName(), next.getComponent().getClassName());
		// A click toggles a child, so the second tap on position 2 drops it again and only the
		// first child's id is carried, written as a bracketed list string.
		assertEquals("[3]", next.getStringExtra("studentIds"));
	}
}
