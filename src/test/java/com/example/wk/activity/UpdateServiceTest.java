/*
 * Checks the portal's update dialog against releases that the test publishes with a POST whose
 * action_flag is releaseVersions. An optional release (isMust 1) can be dismissed, and the portal
 * keeps running. A forced one (isMust 0) cannot be cancelled and closes the portal when refused;
 * when accepted, it downloads the apk and starts an install intent. After each test, 1.22 with
 * isMust 1 is published again, so every test starts from the same release.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.example.wk.Stub;
import com.example.wk.util.ConfigApp;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The portal's version check against a release published on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	@After
	public void back() throws Exception {
		publish("1.22", 1);
	}

	private static void publish(String versions, int isMust) throws Exception {
		// Writes the form body as a POST; any response other than 200 fails the test before a
		// portal is built.
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.school.example/servlet/LoginAction").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("action_flag=releaseVersions&versions=" + versions + "&isMust=" + isMust).getBytes());
		}
		assertEquals(200, c.getResponseCode());
	}

	/** The portal and the update dialog it shows. */
	private static AlertDialog offer(HeadActivity portal) throws InterruptedException {
		// The portal may first show a progress dialog while it checks, so the wait lasts until the
		// latest dialog is something else: the update offer.
		Stub.waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("软件更新", shadowOf(dialog).getTitle().toString());
		return dialog;
	}

	@Test
	public void anOptionalUpdateCanWait() throws Exception {
		publish("1.23", 1);
		HeadActivity portal = Robolectric.buildActivity(HeadActivity.class).setup().get();
		AlertDialog dialog = offer(portal);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs the work the click posted before the dialog and portal are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(portal.isFinishing());
		assertNull(shadowOf(portal).getNextStartedActivity());
	}

	@Test
	public void aForcedUpdateDownloadsAndAsksToInstall() throws Exception {
		publish("1.23", 0);
		HeadActivity refused = Robolectric.buildActivity(HeadActivity.class).setup().get();
		AlertDialog dialog = offer(refused);
		// A forced update's dialog cannot be cancelled, and its negative button finishes the
		// portal.
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(refused.isFinishing());

		final HeadActivity portal = Robolectric.buildActivity(HeadActivity.class).setup().get();
		offer(portal).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("正在更新", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		Stub.waitFor(() -> shadowOf(portal).peekNextStartedActivity() != null);
		Intent install = shadowOf(portal).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals("wk-1.23.apk", apk.getName());
		// The file must have its full length: 11 characters of name times 4096 bytes, i.e. 45056
		// bytes.
		assertEquals("wk-1.23.apk".length() * 4096, apk.length()); // the stand-in's placeholder, whole
		// After the download, the progress setting is left at -1.
		assertEquals(-1, ConfigApp.getConfig().getInt("progress", 0));
	}
}
