/*
 * Tests the student directory. A parent login lists the classmates in their child's class and
 * opens one's profile panel. A teacher login lists the class picked in MainLogic and opens a
 * student's growth record. From the profile, the phone row dials and the photo frame opens the
 * album, and a missing network raises the no-network dialog during setup. classmatesProfile is the
 * shared parent path, asserting the list and the opened profile before the later tests add their
 * own checks.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.Stub;
import com.example.wk.bean.ClassInfo;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.Constant;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class StudentMainActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	private static ListView students(StudentMainActivity activity) throws Exception {
		// The list lies inside the studentlist panel, so the lookup is scoped to it, and the
		// adapter arrives only after the load.
		final ListView list = (ListView) activity.findViewById(R.id.studentlist).findViewById(R.id.listview);
		Stub.waitFor(() -> list.getAdapter() != null);
		return list;
	}

	private static String text(StudentMainActivity activity, int id) {
		// The lookup is scoped to the profile panel because ids such as name also occur in the
		// list rows.
		return ((TextView) activity.findViewById(R.id.studentinfo).findViewById(id)).getText().toString();
	}

	private static String name(ListView list, int row) {
		// A row view is built from the adapter, so its text can be read without the row on screen.
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.name)).getText().toString();
	}

	/** Parent 张小明 opens 我的同学 and taps 刘小红. */
	private static StudentMainActivity classmatesProfile() throws Exception {
		Stub.loggedInAs(2, 3, 1, "阳光幼儿园");
		StudentMainActivity activity = Robolectric.buildActivity(StudentMainActivity.class).setup().get();
		ListView list = students(activity);
		assertEquals(1, list.getCount()); // 大一班 without his own child
		assertEquals("刘小红", name(list, 0));
		list.performItemClick(null, 0, 0);
		// The profile fills asynchronously after the tap.
		Stub.waitFor(() -> text(activity, R.id.name).length() > 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.studentinfo).getVisibility());
		assertEquals("刘小红", text(activity, R.id.name));
		return activity;
	}

	@Test
	public void parentSeesAClassmatesProfile() throws Exception {
		StudentMainActivity activity = classmatesProfile();
		assertEquals("大一班", text(activity, R.id.classcontent));
		assertEquals("刘芳(妈妈)", text(activity, R.id.familycontent));
		assertEquals("北京市朝阳区花园路6号", text(activity, R.id.addresscontent));
	}

	@Test
	public void teacherOpensAStudentsProfileAndGrowthRecord() throws Exception {
		Stub.loggedInAs(1, 2, 1, "阳光幼儿园");
		ClassInfo one = new ClassInfo(), two = new ClassInfo();
		one.setId(1);
		two.setId(2);
		// With the array ordered id 2 then id 1, position 1 selects id 1, and indexing any other
		// way would load the other class.
		MainLogic.getIns().setClassInfo(new ClassInfo[] { two, one }); // as ClassChooseActivity leaves them
		MainLogic.getIns().setPosition(1); // 大一班 picked
		StudentMainActivity activity = Robolectric.buildActivity(StudentMainActivity.class).setup().get();
		ListView list = students(activity);
		// The teacher sees both students, including the parent's child, which the parent's list
		// leaves out.
		assertEquals(2, list.getCount());
		assertEquals("张小明", name(list, 0));
		assertEquals("刘小红", name(list, 1));

		list.performItemClick(null, 0, 0);
		Stub.waitFor(() -> text(activity, R.id.name).length() > 0);
		assertEquals("张小明", text(activity, R.id.name));
		assertEquals("张伟(爸爸)", text(activity, R.id.familycontent));
		// Back swaps the profile panel for the list panel.
		activity.onBackPressed();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.studentlist).getVisibility());

		// The row's next button, not the row itself, opens the growth record, and the start is
		// awaited.
		list.getAdapter().getView(0, null, list).findViewById(R.id.next).performClick();
		Stub.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent record = shadowOf(activity).getNextStartedActivity();
		assertEquals(ChengZhangDangAnActivity.class.getName(), record.getComponent().getClassName());
		// A default of 0 makes a missing studentId extra fail the check.
		assertEquals(3, record.getIntExtra("studentId", 0));
	}

	@Test
	public void classmatesProfileDialsAndOpensTheAlbum() throws Exception {
		StudentMainActivity activity = classmatesProfile();
		activity.findViewById(R.id.telrel).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000006", dial.getDataString());

		activity.findViewById(R.id.photoFrame).performClick();
		assertEquals(MyPhotoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Opening the album also sets the static Constant.type, checked here as "2".
		assertEquals("2", Constant.type);
	}

	@Test
	public void withoutNetworkSaysSo() {
		Stub.loggedInAs(2, 3, 1, "阳光幼儿园");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the dialog appears during setup, so no wait is needed.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(StudentMainActivity.class).setup();
		assertEquals("无法连接到网络，请检查您的网络环境！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
