/*
 * Tests the parent's score screen, which holds two pages in one activity: a subject list and a
 * paged score list for the chosen subject. The first test checks the first row's figures, checks
 * that reaching the end of the fifteen-row first page loads the last two rows, and checks that
 * back returns to the subjects and empties MainLogic's score list. The second test cuts the
 * network before paging to raise the no-network dialog, then restores it and shows that paging
 * still works.
 */
package com.example.wk.activity;

import static com.example.wk.Stub.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import android.view.View;
import android.widget.ListView;

import com.example.wk.Stub;
import com.example.wk.bean.Subject;
import com.example.wk.logic.MainLogic;

import java.util.ArrayList;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	@Test
	public void parentPagesThroughTheScoresOfASubject() throws Exception {
		Stub.loggedInAs(2, 3, 1, "阳光幼儿园"); // 张小明, 大一班
		MainLogic.getIns().setSubList(new ArrayList<Subject>()); // a fresh start: no cached subjects
		ScoreActivity activity = Robolectric.buildActivity(ScoreActivity.class).setup().get(); // MainActivity, no extras
		final ListView subjects = (ListView) activity.findViewById(R.id.subjectlist);
		// The subject list gets its adapter only when the load finishes.
		Stub.waitFor(() -> subjects.getAdapter() != null);
		assertEquals(3, subjects.getCount());
		assertEquals("语文", text(subjects, 0, R.id.name));

		subjects.performItemClick(null, 0, 0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.page2).getVisibility());
		final ListView scores = (ListView) activity.findViewById(R.id.scorelist);
		Stub.waitFor(() -> scores.getAdapter() != null);
		assertEquals("语文第17次测验", text(scores, 0, R.id.name)); // latest first
		assertEquals("72", text(scores, 0, R.id.score));
		// The average 78.0 is (72 + 84) / 2 over the class's two scores.
		assertEquals("78.0", text(scores, 0, R.id.average));
		assertEquals("2", text(scores, 0, R.id.rank)); // 刘小红 had 84
		scores.setSelection(scores.getCount() - 1); // the end of page 1 (15 rows) loads page 2
		// 17 rows are the 15 on page one plus 2 on page two, with the oldest test last.
		Stub.waitFor(() -> scores.getCount() == 17);
		assertEquals(17, scores.getCount());
		assertEquals("语文第1次测验", text(scores, 16, R.id.name));

		activity.onBackPressed();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.page1).getVisibility());
		// Back also clears MainLogic's score list.
		assertEquals(0, MainLogic.getIns().getScoreList().size());
	}

	@Test
	public void pagingGoesOnAfterAScrollWithoutNetwork() throws Exception {
		Stub.loggedInAs(2, 3, 1, "阳光幼儿园");
		MainLogic.getIns().setSubList(new ArrayList<Subject>());
		ScoreActivity activity = Robolectric.buildActivity(ScoreActivity.class).setup().get();
		final ListView subjects = (ListView) activity.findViewById(R.id.subjectlist);
		Stub.waitFor(() -> subjects.getAdapter() != null);
		subjects.performItemClick(null, 0, 0); // 语文
		final ListView scores = (ListView) activity.findViewById(R.id.scorelist);
		Stub.waitFor(() -> scores.getAdapter() != null);

		// The active NetworkInfo is saved so it can be restored after the offline scroll.
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = connectivity.getActiveNetworkInfo();
		ShadowConnectivityManager network = shadowOf(connectivity);
		network.setActiveNetworkInfo(null);
		scores.setSelection(scores.getCount() - 1);
		// Idling the main looper runs the scroll handling and shows the dialog without a wait.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("无法连接到网络，请检查您的网络环境！", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		network.setActiveNetworkInfo(online);
		// Scrolling to the top and then back to the end gives a new end-of-list event, which shows
		// that the failed attempt did not stop paging.
		scores.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		scores.setSelection(scores.getCount() - 1);
		Stub.waitFor(() -> scores.getCount() == 17);
		assertEquals(17, scores.getCount());
	}
}
