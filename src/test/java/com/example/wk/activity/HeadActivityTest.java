/*
 * Tests the portal screen HeadActivity for a logged-out user, a logged-in parent and a logged-in
 * principal. Each test builds the portal through portal(), which waits until the latest dialog is
 * no longer showing. It then uses opens() to click a tile and read the class of the activity that
 * click started. Login state comes from Stub.logIn, so the welcome texts and the screen behind the
 * communication tile follow the role that logged in.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import com.example.wk.Stub;
import com.example.wk.util.ConfigApp;

import cn.jpush.android.api.JPushInterface;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HeadActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	private static HeadActivity portal() throws InterruptedException {
		HeadActivity portal = Robolectric.buildActivity(HeadActivity.class).setup().get();
		Stub.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the version check
		return portal;
	}

	/**
	 * Each click is expected to start one activity, and getNextStartedActivity also removes it
	 * from the queue, so the next call sees only the next tile's activity.
	 */
	private static String opens(HeadActivity portal, int tile) {
		portal.findViewById(tile).performClick();
		return shadowOf(portal).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void tilesOpenTheirScreensAndLoginWhenLoggedOut() throws Exception {
		HeadActivity portal = portal();
		// The latest dialog still being the progress dialog shows that no other dialog replaced it
		// once the check ended.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog); // no update offered
		assertEquals(View.VISIBLE, portal.findViewById(R.id.login).getVisibility());
		assertEquals(View.GONE, portal.findViewById(R.id.welcome).getVisibility());
		assertEquals(SchoolNoticeMainActivity.class.getName(), opens(portal, R.id.news));
		assertEquals(CompanyIntroduceActivity.class.getName(), opens(portal, R.id.info));
		assertEquals(YuanquPictureActivity.class.getName(), opens(portal, R.id.photo));
		// Logged out, the communication tile leads to the login screen instead of a menu.
		assertEquals(LoginActivity.class.getName(), opens(portal, R.id.communication));
	}

	@Test
	public void aLoggedInParentIsWelcomedAndGoesToHerMenu() throws Exception {
		Stub.logIn("jiazhang", "jz123");
		// schoolId is reset to 0 first, so the last assertion proves that 1 was written during the
		// portal flow.
		ConfigApp.getConfig().edit().putInt("schoolId", 0).commit();
		HeadActivity portal = portal();
		assertEquals("张小明", ((TextView) portal.findViewById(R.id.welcome_name)).getText().toString());
		assertEquals("同学", ((TextView) portal.findViewById(R.id.welcome_type)).getText().toString());
		assertEquals("3", JPushInterface.alias);
		assertEquals(MainActivity.class.getName(), opens(portal, R.id.communication));
		assertEquals(1, ConfigApp.getConfig().getInt("schoolId", 0));
	}

	@Test
	public void aLoggedInPrincipalGoesToHerSchools() throws Exception {
		Stub.logIn("yuanzhang", "yz123");
		HeadActivity portal = portal();
		assertEquals("老师", ((TextView) portal.findViewById(R.id.welcome_type)).getText().toString());
		assertEquals(HeadMainActivity.class.getName(), opens(portal, R.id.communication));
	}
}
