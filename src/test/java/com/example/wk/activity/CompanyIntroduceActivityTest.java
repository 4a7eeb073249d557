/*
 * Drives the company introduction screen. It waits for the pager to create its first page and
 * checks that page's web view loaded HTML with the introduction heading. It then opens the
 * contacts panel. Tapping the first of three entries should start a dial intent, and tapping the
 * third should start nothing.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.Stub;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CompanyIntroduceActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	@Test
	public void showsThreePagesAndDialsASchool() throws Exception {
		Stub.loggedInAs(2, 3, 1, "阳光幼儿园");
		CompanyIntroduceActivity activity = Robolectric.buildActivity(CompanyIntroduceActivity.class).setup().get();
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.vp);
		// The pager adds its page views only after data arrives, so child 0 exists once the child
		// count is positive.
		Stub.waitFor(() -> pager.getChildCount() > 0);
		WebView introduce = (WebView) pager.getChildAt(0).findViewById(R.id.content);
		assertTrue(shadowOf(introduce).getLastLoadData().data.contains("集团简介"));

		activity.findViewById(R.id.contract_img).performClick();
		// Idling the main looper runs work posted by the click, so the title and contact list are
		// updated before they are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("联系我们", ((TextView) activity.findViewById(R.id.wk)).getText().toString());
		ListView contacts = (ListView) activity.findViewById(R.id.listview);
		assertEquals(3, contacts.getAdapter().getCount());
		contacts.performItemClick(null, 0, 0);
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals("tel:010-6000-0001", dial.getDataString());
		contacts.performItemClick(null, 2, 2);
		// getNextStartedActivity consumes the dial intent read above, so null here means the third
		// row started no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
