/*
 * Robolectric tests for MyPhotoActivity, the album screen, whose behaviour depends on the static
 * Constant.type and on who is logged in. open() builds the album with an empty intent and waits
 * until the progress view pro is hidden, which marks the load as done. Photos are read back as
 * file names from the static ImageGridFragment3.arrayList, which the tests inspect directly. The
 * own-album test uploads one photo from the gallery and deletes it again, leaving the list as it
 * started. The other tests check a read-only album and the offline alert.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.GridView;

import com.example.wk.Stub;
import com.example.wk.bean.Discuss;
import com.example.wk.bean.ImageEntity;
import com.example.wk.logic.MainLogic;
import com.example.wk.util.Constant;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyPhotoActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	/** The album as the photo frame opens it (no extras), loaded. */
	private static MyPhotoActivity open() throws Exception {
		MyPhotoActivity album = Robolectric.buildActivity(MyPhotoActivity.class, new Intent()).setup().get();
		Stub.waitFor(() -> album.findViewById(R.id.pro).getVisibility() == View.GONE);
		return album;
	}

	/**
	 * Keeps the part of each path after its last '/', so a path ending in /user01.png gives
	 * user01.png. A path with no '/' is kept whole, because lastIndexOf returns -1.
	 */
	private static List<String> photos() {
		List<String> files = new ArrayList<String>();
		for (ImageEntity photo : ImageGridFragment3.arrayList) {
			files.add(photo.getPhoto().substring(photo.getPhoto().lastIndexOf('/') + 1));
		}
		return files;
	}

	@Test
	public void ownAlbumAddsAPhotoThenChoosesAndDeletesIt() throws Exception {
		Stub.loggedInAs(2, 3, 1, "阳光幼儿园");
		// Constant.type is static and outlives a test, so every test sets it before opening the
		// album.
		Constant.type = "0"; // MyView's photo frame
		MyPhotoActivity album = open();
		// Captured before the upload so that the final check can compare the whole list, order
		// included.
		final List<String> before = photos();
		assertTrue(before.containsAll(List.of("user01.png", "user02.png")));
		assertEquals(View.VISIBLE, album.findViewById(R.id.photo).getVisibility());

		album.findViewById(R.id.photo).performClick(); // BaseActivity.selectPhoto: camera or gallery
		Stub.pickFromGallery(album, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)); // BaseActivity decodes it 500 ms later
		// The upload counts as done once the list has grown by exactly one.
		Stub.waitFor(() -> photos().size() == before.size() + 1);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		String added = photos().get(0); // newest first
		assertTrue(!before.contains(added));

		// Deleting with nothing chosen only toasts. Choose is then pressed before grid item 0, the
		// new photo, is clicked, so the next delete removes it.
		album.findViewById(R.id.del).performClick();
		assertEquals("请选择要删除的照片！", ShadowToast.getTextOfLatestToast());
		album.findViewById(R.id.choose).performClick();
		GridView grid = (GridView) album.findViewById(R.id.PullToRefreshGridView_showPicture);
		grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
		album.findViewById(R.id.del).performClick();
		Stub.waitFor(() -> !photos().contains(added));
		// List equality checks order as well as content, so the delete must leave exactly the
		// earlier album.
		assertEquals(before, photos());
	}

	@Test
	public void anotherUsersAlbumIsReadOnly() throws Exception {
		Stub.loggedInAs(1, 2, 1, "阳光幼儿园");
		// MainLogic's shared discussion list is cleared and given one thread by user 3 at position
		// 0. With type 6 the album should show that user's photos rather than the logged-in
		// teacher's.
		Discuss thread = new Discuss(); // a forum thread by the parent, opened in StudentInfoView
		thread.setUserInformationId(3);
		MainLogic.getIns().getDiscuss().clear();
		MainLogic.getIns().getDiscuss().add(thread);
		MainLogic.getIns().setPosition(0);
		Constant.type = "6"; // StudentInfoView's photo frame, topType "discuss"
		MyPhotoActivity album = open();
		assertTrue(photos().containsAll(List.of("user01.png", "user02.png")));
		assertTrue(!photos().contains("user03.png")); // the teacher's own
		// An album that is not the viewer's own hides all three editing controls.
		for (int id : new int[] { R.id.photo, R.id.del, R.id.choose }) {
			assertEquals(View.GONE, album.findViewById(id).getVisibility());
		}
	}

	@Test
	public void withoutNetworkSaysSo() throws Exception {
		Stub.loggedInAs(2, 3, 1, "阳光幼儿园");
		Constant.type = "0";
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, opening the album should raise the offline alert instead of
		// loading.
		shadowOf(cm).setActiveNetworkInfo(null);
		open();
		assertEquals("无法连接到网络，请检查您的网络环境！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
