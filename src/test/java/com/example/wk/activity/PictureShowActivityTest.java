/*
 * Tests the class photo album. A parent login views the album and opens a photo in the pager. A
 * teacher login adds a captioned photo from the gallery, sees it first in the grid, then selects
 * and deletes it. The photos are read from the static ImageGridFragment2.arrayList, which every
 * test reloads, so a pager left running from one test must be torn down before the next.
 * teacherPicked recreates the class array and picked position in MainLogic that the album reads.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.example.wk.Stub;
import com.example.wk.bean.ClassInfo;
import com.example.wk.bean.ImageEntity;
import com.example.wk.logic.MainLogic;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class PictureShowActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	static GridView grid(Activity album) {
		return (GridView) album.findViewById(R.id.PullToRefreshGridView_showPicture);
	}

	/** The class album open and loaded. */
	static PictureShowActivity open(Intent intent) throws Exception {
		PictureShowActivity album = Robolectric.buildActivity(PictureShowActivity.class, intent).setup().get();
		final GridView grid = grid(album);
		// Ready means the grid has items and the progress view is gone; checking only the count
		// could return while a load still shows progress.
		Stub.waitFor(() -> grid.getCount() > 0 && album.findViewById(R.id.pro).getVisibility() == View.GONE);
		return album;
	}

	/** The teacher has picked class `position` in ClassChooseActivity, which then opens the album. */
	static Intent teacherPicked(int position) {
		// Class ids are position + 1, so the id extra equals the id of the entry at the picked
		// position.
		ClassInfo[] classes = new ClassInfo[2];
		for (int i = 0; i < 2; i++) {
			classes[i] = new ClassInfo();
			classes[i].setId(i + 1); // 大一班, 大二班
		}
		MainLogic.getIns().setClassInfo(classes);
		MainLogic.getIns().setPosition(position);
		// Here type is the int 2, while the parent test passes the string "1".
		return new Intent().putExtra("id", position + 1).putExtra("type", 2).putExtra("title", "班级相册");
	}

	private static String content(int index) {
		return ImageGridFragment2.arrayList.get(index).getContent();
	}

	@Test
	public void parentSeesTheClassAlbumAndOpensAPhoto() throws Exception {
		Stub.loggedInAs(2, 3, 1, "阳光幼儿园");
		PictureShowActivity album = open(new Intent().putExtra("type", "1").putExtra("title", "班级相册")); // MainActivity
		// The parent's album must not contain the other class's photo.
		for (ImageEntity photo : ImageGridFragment2.arrayList) {
			assertFalse("大二班合影".equals(photo.getContent())); // 大一班's only
		}
		// A parent gets neither the add nor the delete control.
		assertEquals(View.GONE, album.findViewById(R.id.photo).getVisibility());
		assertEquals(View.GONE, album.findViewById(R.id.del).getVisibility());
		GridView grid = grid(album);
		// The child view and item id are passed so the click listener gets what a real tap would
		// send.
		grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
		Intent open = shadowOf(album).getNextStartedActivity();
		assertEquals(ImageGridFragment2.arrayList.get(0).getPhoto(), open.getStringExtra("photo"));
		ActivityController<PictureShowDetailActivity> pager = Robolectric.buildActivity(PictureShowDetailActivity.class, open).setup();
		assertNotNull(YuanquPictureActivityTest.shown(pager.get()));
		pager.pause().stop().destroy(); // its pager reads the grid's static list, which the next test reloads
	}

	@Test
	public void teacherAddsAPhotoWithACaptionThenChoosesAndDeletesIt() throws Exception {
		Stub.loggedInAs(1, 2, 1, "阳光幼儿园");
		PictureShowActivity album = open(teacherPicked(1)); // 大二班
		// The class's fixture photo is the last item, so the oldest photos sit at the end.
		assertEquals("大二班合影", content(ImageGridFragment2.arrayList.size() - 1));

		album.findViewById(R.id.photo).performClick(); // BaseActivity.selectPhoto: camera or gallery
		// pickFromGallery answers the picker with a bitmap, after which the album starts the add
		// form for a result.
		assertEquals(Intent.ACTION_GET_CONTENT, Stub.pickFromGallery(album, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)).getAction());
		IntentForResult add = shadowOf(album).getNextStartedActivityForResult();
		assertEquals(PictureAddActicity.class.getName(), add.intent.getComponent().getClassName());

		PictureAddActicity form = Robolectric.buildActivity(PictureAddActicity.class, add.intent).setup().get();
		final String caption = "大二班的手工 " + System.nanoTime();
		((EditText) form.findViewById(R.id.editText)).setText(caption);
		form.findViewById(R.id.save).performClick();
		// The upload is asynchronous, and the form finishes only after it completes.
		Stub.waitFor(form::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// The form returns code 2222, and handing that same code back through receiveResult makes
		// the album reload.
		assertEquals(2222, shadowOf(form).getResultCode());
		shadowOf(album).receiveResult(add.intent, 2222, null);
		// After the reload the new caption is first, with the newest photo at the top.
		Stub.waitFor(() -> caption.equals(content(0)));
		assertEquals(caption, content(0));

		album.findViewById(R.id.del).performClick();
		// Delete with nothing selected is refused with a toast.
		assertEquals("请选择要删除的照片！", ShadowToast.getTextOfLatestToast());
		// Choose enters selection mode, and its label switches to the cancel text.
		album.findViewById(R.id.choose).performClick();
		assertEquals("取消", ((TextView) album.findViewById(R.id.choose)).getText().toString());
		GridView grid = grid(album);
		grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
		album.findViewById(R.id.del).performClick();
		// Deleting the selected first photo leaves the fixture photo first again.
		Stub.waitFor(() -> !caption.equals(content(0)));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("大二班合影", content(0));
	}
}
