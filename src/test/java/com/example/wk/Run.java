/*
 * Opens whatever activity the manifest marks as launcher, under Robolectric and with the local
 * test server running, waits for its background work, then prints the visible texts and saves a
 * PNG of the window. launcher does the resolving, waiting and capture, and texts walks the view
 * tree depth-first into the StringBuilder that launcher prints.
 */
package com.example.wk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's run command (not part of the test suite): starts the backend stand-in, opens the
 * manifest's launcher activity in Robolectric, prints what its screen shows and saves it as
 * target/run.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Run {

	@Test
	public void launcher() throws Exception {
		Stub.start();
		Context app = RuntimeEnvironment.getApplication();
		// resolveActivity supplies the class name, and setClassName points the intent at it so the
		// built activity receives the same launch intent.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		main.setClassName(app, launcher.activityInfo.name);
		Activity activity = Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get();
		// Thirty rounds of 100 ms simulated looper time and a 50 ms real sleep: 3 s for posted
		// callbacks to run, and about 1.5 s of wall time for worker threads to answer.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		View root = activity.getWindow().getDecorView();
		StringBuilder shown = new StringBuilder(launcher.activityInfo.name + "\n");
		texts(root, shown);
		System.out.println(shown);
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/run.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void texts(View view, StringBuilder shown) {
		// A hidden view's whole subtree is skipped, and an empty TextView adds no line.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).length() > 0) {
			shown.append("  ").append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), shown);
			}
		}
	}
}
