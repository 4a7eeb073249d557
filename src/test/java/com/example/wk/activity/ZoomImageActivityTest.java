/*
 * Opens a full-size photo and checks, by pixels, that a two-finger spread zooms it. Before the
 * gesture the top middle of the frame is black; after the fingers spread apart it is not. Native
 * graphics mode is on so that drawing the view into a bitmap gives real pixels.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.widget.LinearLayout;

import com.example.wk.Stub;
import com.example.wk.util.Constant;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoomImageActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	/** The colour drawn at the middle of the view's top edge. */
	private static int topMiddle(View view) {
		// Draws the whole view into a fresh bitmap and samples 2 pixels below the top middle,
		// which lies in the black band while the photo is fitted to the width.
		Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		return shot.getPixel(view.getWidth() / 2, 2);
	}

	private static MotionEvent touch(long t, int action, float spread, View view) {
		// A down has one pointer and every later event two, with ids 0 and 1, placed spread pixels
		// either side of the centre on one horizontal line.
		int n = action == MotionEvent.ACTION_DOWN ? 1 : 2;
		PointerProperties[] ids = new PointerProperties[n];
		PointerCoords[] at = new PointerCoords[n];
		for (int i = 0; i < n; i++) {
			ids[i] = new PointerProperties();
			ids[i].id = i;
			at[i] = new PointerCoords();
			at[i].x = view.getWidth() / 2f + (i == 0 ? -spread : spread);
			at[i].y = view.getHeight() / 2f;
		}
		return MotionEvent.obtain(t, t, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void aPhotoOpenedFullSizeZoomsWithTwoFingers() throws Exception {
		Stub.loggedInAs(2, 3, 1, "阳光幼儿园");
		Intent intent = new Intent().putExtra("imgurl", Constant.Url + "user02.png"); // as the photo panel opens it
		ZoomImageActivity zoom = Robolectric.buildActivity(ZoomImageActivity.class, intent).setup().get();
		final LinearLayout frame = (LinearLayout) zoom.findViewById(R.id.zoom_view_id);
		Stub.waitFor(() -> frame.getChildCount() == 1 && frame.getChildAt(0).getWidth() > 0);
		View image = frame.getChildAt(0);
		assertEquals(Color.BLACK, topMiddle(frame)); // 320x240 fitted to the width: black above

		long t = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 20, image));
		// The second pointer goes down with its index, 1, packed into the action's pointer-index
		// bits.
		image.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 20, image));
		for (int i = 1; i <= 10; i++) {
			// As i runs from 1 to 10, spread goes from 30 to 120, so the fingers end 240 pixels
			// apart after starting 40 apart.
			image.dispatchTouchEvent(touch(t + 20 * i, MotionEvent.ACTION_MOVE, 20 + 10 * i, image));
		}
		assertNotEquals(Color.BLACK, topMiddle(frame)); // spread fourfold: the photo fills the screen
	}
}
