/*
 * Tests the parent's teacher list and the profile it opens; each test starts from the shared
 * helper, which logs a parent in, checks the class's three teachers and taps the first name. The
 * tests then check liking, opening letters, dialling, the album and the photo panel's back steps.
 * These steps read and set app-wide state in InfoLogic, MainLogic, MyLogic and Constant.type. That
 * state outlives one test, so a test sets what it relies on, as the photo test does with
 * Constant.type and the photos.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.Stub;
import com.example.wk.bean.Teacher;
import com.example.wk.logic.InfoLogic;
import com.example.wk.logic.MainLogic;
import com.example.wk.logic.MyLogic;
import com.example.wk.util.Constant;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeacherMainActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	/** Parent 张小明 (大一班) opens 给老师留言 and taps the first teacher's name: 李老师's profile. */
	private static TeacherMainActivity firstTeachersProfile() throws Exception {
		Stub.loggedInAs(2, 3, 1, "阳光幼儿园");
		TeacherMainActivity activity = Robolectric.buildActivity(TeacherMainActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.teacherlist).findViewById(R.id.listview);
		Stub.waitFor(() -> list.getAdapter() != null);
		assertEquals(3, list.getCount()); // 李老师, 孙老师 and 钱老师 teach 大一班
		// A row view is built through the adapter and its left part clicked, which opens the
		// profile rather than the letters that the row's next icon opens; the name arrives later,
		// so the helper waits for it.
		list.getAdapter().getView(0, null, list).findViewById(R.id.left_layout).performClick();
		Stub.waitFor(() -> text(activity, R.id.name).length() > 0);
		assertEquals(View.GONE, activity.findViewById(R.id.teacherlist).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.teacherinfo).getVisibility());
		assertEquals("李老师", text(activity, R.id.name));
		return activity;
	}

	/**
	 * Looks the id up inside the teacherinfo panel, so an id that other layouts also use resolves
	 * to the profile's copy.
	 */
	private static String text(TeacherMainActivity activity, int id) {
		return ((TextView) activity.findViewById(R.id.teacherinfo).findViewById(id)).getText().toString();
	}

	@Test
	public void parentLikesATeacherAndWritesToHer() throws Exception {
		TeacherMainActivity activity = firstTeachersProfile();
		assertEquals("语文、音乐", text(activity, R.id.coursecontent));
		assertEquals(View.GONE, activity.findViewById(R.id.sayrel).getVisibility());
		// The like count is read rather than assumed, and one tap on toprel must raise it by
		// exactly one, e.g. 4 becomes 5.
		final int likes = Integer.parseInt(text(activity, R.id.top_num));
		activity.findViewById(R.id.toprel).performClick();
		Stub.waitFor(() -> text(activity, R.id.top_num).equals(String.valueOf(likes + 1)));
		assertEquals(String.valueOf(likes + 1), text(activity, R.id.top_num));

		activity.findViewById(R.id.rback).performClick(); // back to the list, the profile read again
		assertEquals(View.VISIBLE, activity.findViewById(R.id.teacherlist).getVisibility());
		ListView list = (ListView) activity.findViewById(R.id.teacherlist).findViewById(R.id.listview);
		list.getAdapter().getView(0, null, list).findViewById(R.id.left_layout).performClick();
		Stub.waitFor(() -> text(activity, R.id.name).length() > 0);
		// Reopening the profile after going back still shows likes + 1, so the like was stored and
		// read back, not only drawn in the view.
		assertEquals(String.valueOf(likes + 1), text(activity, R.id.top_num));

		// Back from the profile returns to the list, where the row's icon can be tapped.
		activity.onBackPressed();
		list.getAdapter().getView(0, null, list).findViewById(R.id.next).performClick(); // the row's msg icon
		Intent letters = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyLettrerActivity.class.getName(), letters.getComponent().getClassName());
		assertEquals(1, letters.getIntExtra("type", 0));
		// Besides opening the letters screen with type 1, the tap leaves MainLogic's position on
		// the first teacher in InfoLogic's list, whose id is 2.
		assertEquals(2, ((Teacher) InfoLogic.getIns().getTeacher().get(MainLogic.getIns().getPosition())).getId());
	}

	@Test
	public void teachersProfileDialsAndOpensHerAlbum() throws Exception {
		TeacherMainActivity activity = firstTeachersProfile();
		activity.findViewById(R.id.telrel).performClick();
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000002", dial.getDataString());

		activity.findViewById(R.id.photoFrame).performClick();
		assertEquals(MyPhotoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Tapping the photo frame leaves Constant.type at "1", app-wide state that the photo panel
		// test below sets by hand.
		assertEquals("1", Constant.type);
	}

	@Test
	public void photoPanelShowsTheTeachersPhotosAndStepsBack() throws Exception {
		TeacherMainActivity activity = firstTeachersProfile();
		Constant.type = "1"; // as the profile's photo frame sets it
		// Photos are cleared first, so the wait below passes only once a fresh set has been
		// stored.
		MyLogic.getIns().setPhotos(null);
		activity.showPhoto();
		TeacherMainActivity.sendHandlerMessage(273, null);
		Stub.waitFor(() -> MyLogic.getIns().getPhotos() != null);
		assertEquals(View.GONE, activity.findViewById(R.id.teacherlist).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.teacherinfo).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.myphoto).getVisibility());
		// The grid has one cell per stored photo.
		assertEquals(MyLogic.getIns().getPhotos().length, ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount());

		activity.onBackPressed(); // photo -> profile, the photos dropped (274)
		Stub.waitFor(() -> MyLogic.getIns().getPhotos() == null);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.teacherinfo).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.myphoto).getVisibility());
		activity.onBackPressed(); // profile -> list, the profile cleared (275)
		Stub.waitFor(() -> text(activity, R.id.name).isEmpty());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.teacherlist).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.teacherinfo).getVisibility());
	}
}
