/*
 * Reaches the principal's own page as the app does, by clicking the last row of HeadMainActivity
 * once a school list has been saved with ConfigApp.pushSchoolsToFile. It then checks the profile
 * name and the password editor's validation. The editor is a view inside MyHeadMainActivity, and
 * its rback view returns to the page without leaving the activity.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.Stub;
import com.example.wk.bean.SchoolInfo;
import com.example.wk.util.ConfigApp;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The principal's own page: the last row of HeadMainActivity's list. */
@RunWith(RobolectricTestRunner.class)
public class MyHeadMainActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	@Test
	public void profileShowsAndThePasswordEditorChecksItsFields() throws Exception {
		Stub.loggedInAs(0, 1, 1, "阳光幼儿园");
		SchoolInfo school = new SchoolInfo(); // the schools list LoginActivity saves for a principal
		school.setId(1);
		school.setName("阳光幼儿园");
		ConfigApp.pushSchoolsToFile(new ArrayList<>(Collections.singletonList(school)), RuntimeEnvironment.getApplication());
		HeadMainActivity main = Robolectric.buildActivity(HeadMainActivity.class).setup().get();
		ListView list = (ListView) main.findViewById(R.id.listview);
		// The last adapter row opens the principal's own page.
		int last = list.getAdapter().getCount() - 1;
		list.performItemClick(null, last, last);
		MyHeadMainActivity activity = Robolectric.buildActivity(MyHeadMainActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		TextView name = (TextView) activity.findViewById(R.id.name);
		Stub.waitFor(() -> name.length() > 0);
		// The name comes back with a space and the 老师 suffix.
		assertEquals("王园长 老师", name.getText().toString());

		activity.findViewById(R.id.passwordrel).performClick();
		Stub.waitFor(() -> true);
		View editor = activity.findViewById(R.id.editpassword);
		assertEquals(View.VISIBLE, editor.getVisibility());
		((EditText) editor.findViewById(R.id.oldpassword)).setText("yz123");
		editor.findViewById(R.id.save).performClick();
		// With only the old password filled in, save stops at the empty new password and shows
		// this toast.
		assertEquals("新密码不能会空", ShadowToast.getTextOfLatestToast());
		editor.findViewById(R.id.rback).performClick();
		// Going back from the editor shows the myhead view again.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.myhead).getVisibility());
	}
}
