/*
 * Checks a teacher opening a class album. A school list is saved and the class is picked first.
 * The folder list should then show two folders. Tapping the first starts the picture screen with
 * folder id 1, and its grid should hold exactly the two expected captions.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.Stub;
import com.example.wk.bean.ImageEntity;
import com.example.wk.bean.SchoolInfo;
import com.example.wk.util.ConfigApp;

import java.util.ArrayList;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClassPicturesActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	@Test
	public void teacherOpensAFolderOfTheClassAlbum() throws Exception {
		Stub.loggedInAs(1, 2, 1, "阳光幼儿园");
		SchoolInfo school = new SchoolInfo();
		school.setId(1);
		ArrayList<SchoolInfo> schools = new ArrayList<SchoolInfo>();
		schools.add(school);
		ConfigApp.pushSchoolsToFile(schools, RuntimeEnvironment.getApplication()); // as the login does
		Intent picked = PictureShowActivityTest.teacherPicked(0); // 大一班
		ClassPicturesActivity folders = Robolectric.buildActivity(ClassPicturesActivity.class, picked).setup().get();
		final ListView list = (ListView) folders.findViewById(R.id.listView_showPicture);
		// The folder list fills in after the activity is set up, so the count is checked only once
		// the condition given to Stub.waitFor holds.
		Stub.waitFor(() -> list.getCount() > 0);
		assertEquals(2, list.getCount());
		assertEquals("日常生活", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.name)).getText());

		// A click with a null view still reaches the list's item listener for position 0. The
		// started intent can then be read from the shadow without launching the next screen.
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(folders).getNextStartedActivity();
		assertEquals(1, open.getIntExtra("classFileid", -1));
		PictureShowActivityTest.open(open);
		HashSet<String> shown = new HashSet<String>();
		// Captions are compared as a set, so the grid's order does not matter. Only both expected
		// captions, and no others, must appear.
		for (ImageEntity photo : ImageGridFragment2.arrayList) {
			shown.add(photo.getContent());
		}
		assertEquals(new HashSet<String>(java.util.Arrays.asList("小朋友们在做早操", "午餐时间")), shown);
	}
}
