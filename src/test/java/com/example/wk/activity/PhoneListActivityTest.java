/*
 * Checks the contacts screen under a principal login: the expandable list shows three school
 * groups, a tap on a contact with a number starts a dial intent, and a tap on a contact without
 * one starts nothing and shows a toast.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;

import com.example.wk.Stub;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhoneListActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	@Test
	public void schoolsOpenTheirContactsAndDial() throws Exception {
		Stub.loggedInAs(0, 1, 1, "阳光幼儿园");
		PhoneListActivity activity = Robolectric.buildActivity(PhoneListActivity.class).setup().get();
		final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.buddy_expandablelistview);
		// The adapter is set only after the contacts load, so its presence marks the data as
		// ready.
		Stub.waitFor(() -> list.getExpandableListAdapter() != null);
		assertEquals(3, list.getExpandableListAdapter().getGroupCount());

		list.expandGroup(0);
		// Flat positions count the expanded group's header as 0 and its children from 1, so 2 is
		// its second child.
		list.performItemClick(null, 2, 0); // 李老师, the second contact of the first school
		assertEquals("tel:13900000002", shadowOf(activity).getNextStartedActivity().getDataString());

		list.performItemClick(null, 3, 0); // 赵老师 has no number
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("无此联系人号码", ShadowToast.getTextOfLatestToast());
	}
}
