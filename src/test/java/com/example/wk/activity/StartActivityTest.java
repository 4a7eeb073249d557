/*
 * Tests the first-launch guide: three pages with one dot each, and a full dot that follows the
 * current page. A tap on the last page starts the portal, finishes the guide and stores
 * isfirstlogin as false. A second launch then skips the guide and goes straight to the portal.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.wk.util.ConfigApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	private static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	private static int dot(LinearLayout dots, int i) {
		// Reads back the drawable resource the dot's image was created from, so a full dot can be
		// told from an empty one.
		return shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theGuideLeadsToThePortalOnce() throws Exception {
		StartActivity start = Robolectric.buildActivity(StartActivity.class, launcher()).setup().get();
		ViewPager pager = (ViewPager) start.findViewById(R.id.vp);
		LinearLayout dots = (LinearLayout) start.findViewById(R.id.dot_layout);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		assertEquals(R.drawable.head_dot_full, dot(dots, 0));
		// A tap on the first page must not leave the guide.
		pager.findViewWithTag(0).performClick();
		assertFalse(start.isFinishing());

		// Jumping to page 2 without animation moves the full dot there and empties the first one.
		pager.setCurrentItem(2, false);
		assertEquals(R.drawable.head_dot_empty, dot(dots, 0));
		assertEquals(R.drawable.head_dot_full, dot(dots, 2));
		pager.findViewWithTag(2).performClick();
		assertTrue(start.isFinishing());
		assertEquals(HeadActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
		// The default of true makes this check fail if the flag was never written.
		assertFalse(ConfigApp.getConfig().getBoolean("isfirstlogin", true));

		StartActivity again = Robolectric.buildActivity(StartActivity.class, launcher()).setup().get();
		// The stored flag makes the second launch finish at once and start the portal.
		assertTrue(again.isFinishing());
		assertEquals(HeadActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}
}
