/*
 * Robolectric tests for MyMapActivity, which shows a popup over the map for the logged-in child's
 * location. The popup is found as an ImageView child of the map view, and its bitmap is compared
 * with a pop_item the test inflates and draws with the expected text. Back presses are layered:
 * one closes an open popup without finishing, and the activity finishes only on a back press with
 * no popup shown. A second test clears the network and expects the offline alert.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wk.Stub;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Native graphics make drawing caches and Bitmap.sameAs reflect real pixels, which the popup
 * comparison needs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyMapActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	/** The popup the map shows: an ImageView over the map (its other children are the zoom buttons). */
	private static ImageView popup(ViewGroup map) {
		// Returns the first ImageView in child order, or null when there is none, which the test
		// reads as the popup being closed.
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i) instanceof ImageView) {
				return (ImageView) map.getChildAt(i);
			}
		}
		return null;
	}

	/** pop_item showing text, drawn the way MyMapActivity draws its popup. */
	private static Bitmap popItem(Context context, String text) {
		View view = LayoutInflater.from(context).inflate(R.layout.pop_item, null);
		((TextView) view.findViewById(R.id.text)).setText(text);
		// Measuring with UNSPECIFIED gives the view its natural size. Laying it out at that size
		// and building the drawing cache then yields a bitmap sameAs can match, since sameAs needs
		// equal size and pixels.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	private static void tap(View view, float x, float y) {
		// DOWN and UP share one time and position, so the map sees a tap and not a drag. Idling
		// the looper lets posted click handling run before the caller checks.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsTheChildsPointAndItsAddress() throws Exception {
		Stub.loggedInAs(2, 3, 1, "阳光幼儿园");
		MyMapActivity activity = Robolectric.buildActivity(MyMapActivity.class).setup().get();
		// The map is the first child of the content frame, which is the activity's root view.
		final ViewGroup map = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// The popup appears only after the location and address arrive, so the test waits for it.
		Stub.waitFor(() -> popup(map) != null);
		// the server holds 39.914889, 116.404269 for user 3; its address comes up by itself
		Bitmap address = popItem(activity, "北纬39.914889° 东经116.404269°");
		assertTrue(((BitmapDrawable) popup(map).getDrawable()).getBitmap().sameAs(address));

		// The first back press closes the popup and leaves the activity open.
		activity.onBackPressed();
		assertNull(popup(map));
		assertFalse(activity.isFinishing());

		tap(map, map.getWidth() / 2, map.getHeight() / 2 - 2); // the marker stands on the map's centre
		assertTrue(((BitmapDrawable) popup(map).getDrawable()).getBitmap().sameAs(address));

		// The first press closes the popup the tap reopened, and only the second finishes the
		// activity.
		activity.onBackPressed();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutNetworkSaysSo() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the activity see no connection, so it shows the alert
		// checked below.
		shadowOf(cm).setActiveNetworkInfo(null);
		Robolectric.buildActivity(MyMapActivity.class).setup();
		assertEquals("无法连接到网络，请检查您的网络环境！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
