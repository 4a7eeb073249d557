package com.example.wk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.activity.LoginActivity;
import com.example.wk.activity.R;

import com.example.wk.logic.MainLogic;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Test aid: the backend stand-in (stubs/server.py) and the waits on the app's worker threads. */
public final class Stub {

	/** Starts stubs/server.py on port 80 unless something answers there already; one process a run. */
	public static synchronized void start() throws Exception {
		if (answers()) {
			return;
		}
		final Process server = new ProcessBuilder("python3", "stubs/server.py")
				.redirectErrorStream(true).redirectOutput(new File("target/stub-server.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 100 && !answers(); i++) {
			Thread.sleep(100);
		}
	}

	private static boolean answers() {
		try (Socket s = new Socket()) {
			String address = new String(Files.readAllBytes(Paths.get("stubs/hosts"))).split("\\s+")[0];
			s.connect(new InetSocketAddress(address, 80), 200);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Runs the main looper until done holds (requests answer on worker threads), at most 10 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stores what LoginActivity stores after a login (data.json's users), and points Constant at the domain. */
	public static void loggedInAs(int root, int userid, int schoolId, String schoolName) {
		String domain = "http://campus.school.example";
		ConfigApp.getConfig().edit().putString("domain", domain).putInt("userid", userid).putInt("root", root)
				.putBoolean("islogin", true).putInt("schoolId", schoolId).putString("schoolName", schoolName).commit();
		Constant.Root = domain;
		Constant.Root1 = domain + "/NoticeJsonAction";
		Constant.Root_Url = domain + "/servlet/starShineJsonAction";
		Constant.Url = domain + "/images/nomal/";
		Constant.Url_Min = domain + "/images/min/";
		Constant.PARENTS_PHOTO_LIST = domain + "/servlet/photoJsonAction";
		MainLogic.getIns().setClassInfo(null);
		MainLogic.getIns().setClassInfoes(null);
	}

	/**
	 * Logs in through LoginActivity, opened as the portal opens it, as an account of data.json's
	 * users; the home screen it then starts (null when it starts none).
	 */
	public static Intent logIn(String userName, String password) throws InterruptedException {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the version check
		((EditText) login.findViewById(R.id.uname)).setText(userName);
		((EditText) login.findViewById(R.id.upassword)).setText(password);
		login.findViewById(R.id.loginin).performClick();
		waitFor(login::isFinishing);
		return shadowOf(login).getNextStartedActivity();
	}

	/** The text of TextView id inside parent. */
	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The text of TextView id in row `row` of list, as its adapter builds that row. */
	public static String text(ListView list, int row, int id) {
		return text(list.getAdapter().getView(row, null, list), id);
	}

	/**
	 * In BaseActivity.selectPhoto's dialog, picks the gallery and hands picture back as the one
	 * chosen; waits the 500 ms after which the host decodes it. Returns the gallery intent.
	 */
	public static Intent pickFromGallery(Activity host, Bitmap picture) {
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
		Uri picked = Uri.parse("content://media/external/images/media/" + System.nanoTime());
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		shadowOf(host.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
		shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return pick;
	}

	/** A finger drawn dy pixels down (up when negative) over view, as a user pulls a list. */
	public static void drag(View view, int dy) {
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f - dy / 2f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
	}
}
