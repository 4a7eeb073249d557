/*
 * Exercises the campus album. Its grid loads 20 photos, fetches the remaining 3 when scrolled to
 * the last cell and then stops; it shows downloaded thumbnails and opens a detail pager at the
 * tapped photo. There, a swipe moves to the next photo and saving reports success. Helpers find
 * the pager's current page by scroll position and fake a finger drag. A second test removes the
 * network and expects the no-connection alert.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.example.wk.Stub;
import com.example.wk.view.ViewPager;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class YuanquPictureActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	/** The photo shown on the pager's current page, once it is downloaded. */
	static ImageViewTouch shown(PictureShowDetailActivity detail) throws Exception {
		final ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPager);
		Stub.waitFor(() -> current(pager) != null && current(pager).mBitmapDisplayed.getBitmap() != null);
		return current(pager);
	}

	private static ImageViewTouch current(ViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageViewTouch image = (ImageViewTouch) pager.getChildAt(i).findViewById(R.id.imageViewTouch);
			// A page is current when its image's left edge, offset by its page's left in the
			// pager, equals the pager's scroll; e.g. with 480-pixel pages and an image at left 0,
			// page 2 sits at 960 and is current at scrollX 960. Null means no page lines up, as
			// happens mid-scroll.
			if (image.getLeft() + pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				return image;
			}
		}
		return null;
	}

	/** A finger drawn dx pixels across the pager. */
	static void swipe(View view, int dx) {
		// The finger starts dx/2 left of centre and ends dx/2 right of it, so the drag is centred;
		// with dx -240 on a width of 480 it goes from x 360 to x 120.
		float x = view.getWidth() / 2f - dx / 2f, y = view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The drag is spread over time as ten moves 10 ms apart, with the up 10 ms after the last
		// move.
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	@Test
	public void campusAlbumPagesAsItScrollsAndAPhotoIsSwipedAndSaved() throws Exception {
		Stub.loggedInAs(2, 3, 1, "阳光幼儿园");
		YuanquPictureActivity album = Robolectric.buildActivity(YuanquPictureActivity.class).setup().get(); // HeadActivity's photo tile
		final GridView grid = (GridView) album.findViewById(R.id.PullToRefreshGridView_showPicture);
		Stub.waitFor(() -> grid.getCount() == 20);
		assertEquals("园区相册", ((android.widget.TextView) album.findViewById(R.id.wk)).getText().toString());
		grid.setSelection(19);
		Stub.waitFor(() -> grid.getCount() > 20);
		assertEquals(23, grid.getCount()); // the seeded 23, newest first; the short page was the last
		grid.setSelection(22);
		// The counter makes the wait run 40 rounds with no other way to end, a fixed pause in
		// which an unwanted load would show as a count above 23.
		final int[] idle = { 0 };
		Stub.waitFor(() -> ++idle[0] > 40); // no page past the end is asked for
		assertEquals(23, grid.getCount());
		assertEquals("开学典礼", ImageGridFragment.arrayList.get(22).getContent());
		final ImageView cell = (ImageView) grid.getChildAt(0).findViewById(R.id.image);
		Stub.waitFor(() -> cell.getDrawable().getIntrinsicWidth() == 80);
		assertEquals(80, cell.getDrawable().getIntrinsicWidth()); // the stand-in's thumbnail, not the 96 px loading image

		// The click is at position 1, the second photo, so the detail opens with index 1.
		grid.performItemClick(grid.getChildAt(0), 1, grid.getItemIdAtPosition(1));
		Intent open = shadowOf(album).getNextStartedActivity();
		assertEquals(PictureShowDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("index", -1));
		PictureShowDetailActivity detail = Robolectric.buildActivity(PictureShowDetailActivity.class, open).setup().get();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewPager);
		assertEquals(1, pager.getCurrentItem());
		assertNotNull(shown(detail));
		swipe(pager, -pager.getWidth() / 2);
		for (int i = 0; i < 60; i++) { // frames: the page scrolls into place
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			// Each 16 ms step advances the clock, and computeScroll then moves the scroll toward
			// the target page; 60 steps give about a second.
			pager.computeScroll();
		}
		assertEquals(2, pager.getCurrentItem());
		assertNotNull(shown(detail));
		detail.findViewById(R.id.save).performClick();
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());

		// photo 9 is swiped to, away and back again while it still downloads: its page gets it all the same
		detail = Robolectric.buildActivity(PictureShowDetailActivity.class, open.putExtra("index", 5)).setup().get();
		pager = (ViewPager) detail.findViewById(R.id.viewPager);
		pager.setCurrentItem(8, false);
		pager.setCurrentItem(5, false);
		pager.setCurrentItem(8, false);
		assertNotNull(shown(detail).mBitmapDisplayed.getBitmap());
	}

	@Test
	public void withoutNetworkSaysSo() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the activity sees no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(YuanquPictureActivity.class).setup();
		Stub.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("无法连接到网络，请检查您的网络环境！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
