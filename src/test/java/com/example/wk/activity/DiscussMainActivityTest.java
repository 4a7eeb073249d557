/*
 * Exercises the discussion forum across roles. It covers posting text with an expression code and
 * replying with a gallery picture. It also covers recording and playing back a voice post and
 * refusing blank input. Other cases switch between hot and new posts and between classes, open
 * poster profiles, and check where a teacher's post lands. The helpers build the activity from an
 * intent and reach each panel's inner ListView inside its PullToRefreshListView. They then wait
 * until an adapter is set, enough rows exist and no progress dialog is showing. MainLogic's post
 * and reply lists are read directly as the data behind those lists.
 */
package com.example.wk.activity;

import static com.example.wk.Stub.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.Stub;
import com.example.wk.bean.Commit;
import com.example.wk.bean.Discuss;
import com.example.wk.logic.MainLogic;
import com.example.wk.pull.PullToRefreshListView;
import com.example.wk.util.FileUtil;
import com.example.wk.util.Md5Encode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class DiscussMainActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	/**
	 * The audio source installed by the voice test is cleared after each test, so no later test
	 * records from it.
	 */
	@After
	public void quiet() {
		ShadowAudioRecord.clearSource();
	}

	/**
	 * The posts panel and the replies panel each hold a pull-to-refresh list under the same
	 * R.id.listview, so the panel id selects which one. The inner refreshable ListView is what
	 * adapters and clicks act on.
	 */
	private static ListView list(Activity activity, int panel) {
		return ((PullToRefreshListView) activity.findViewById(panel).findViewById(R.id.listview)).getRefreshableView();
	}

	/** The forum as its callers open it; waits for the first page of posts. */
	private static DiscussMainActivity open(Intent intent) throws Exception {
		DiscussMainActivity forum = Robolectric.buildActivity(DiscussMainActivity.class, intent).setup().get();
		final ListView posts = list(forum, R.id.discuss);
		Stub.waitFor(() -> posts.getAdapter() != null && posts.getCount() > 0);
		return forum;
	}

	/** A request's progress dialog is up. */
	private static boolean busy() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// True only while the latest dialog is a progress dialog that is still showing. Any other
		// latest dialog, or none, counts as idle.
		return dialog instanceof ProgressDialog && dialog.isShowing();
	}

	private static View row(ListView list, int position) {
		// Builds a fresh row view each call by passing a null convertView. The result reflects
		// current adapter data rather than the last drawn row.
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Returns the index of the first post in MainLogic whose content contains the text, or -1.
	 * Index 0 therefore means the matching post is at the top.
	 */
	private static int post(String content) {
		for (int i = 0; i < MainLogic.getIns().getDiscuss().size(); i++) {
			if (MainLogic.getIns().getDiscuss().get(i).getContent().contains(content)) {
				return i;
			}
		}
		return -1;
	}

	/** Taps a post and waits for its replies panel to load (row 0 is the post itself). */
	private static ListView replies(DiscussMainActivity forum, int position, int rows) throws Exception {
		list(forum, R.id.discuss).performItemClick(null, position, position);
		final ListView replies = list(forum, R.id.commit);
		// rows is a lower bound that counts the post itself as row 0. A value of 1 accepts no
		// replies, and 4 needs at least three. The busy check waits for the loading dialog to
		// close.
		Stub.waitFor(() -> replies.getAdapter() != null && replies.getCount() >= rows && !busy());
		assertEquals(View.VISIBLE, forum.findViewById(R.id.commit).getVisibility());
		return replies;
	}

	/** Picks a picture from the gallery through BaseActivity.selectPhoto, as the photo buttons do. */
	private static void pickPicture(DiscussMainActivity forum, View button) {
		button.performClick();
		// The click is made first, then Stub.pickFromGallery supplies a 64 by 48 bitmap as the
		// gallery result for it.
		Stub.pickFromGallery(forum, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
	}

	@Test
	public void parentPostsWithAnExpressionThenRepliesWithAPicture() throws Exception {
		Stub.loggedInAs(2, 3, 1, "阳光幼儿园"); // 张小明's parent, 大一班; MainActivity opens the forum with no extras
		DiscussMainActivity forum = open(new Intent());
		forum.findViewById(R.id.discuss).findViewById(R.id.discusssend).performClick();
		assertEquals(View.VISIBLE, forum.findViewById(R.id.discussadd).getVisibility());

		// The nanoTime suffix makes the text unique, so post(words) finds this post and not an
		// older one with the same wording.
		String words = "运动会的照片什么时候发？" + System.nanoTime();
		EditText editor = (EditText) forum.findViewById(R.id.discussadd_discuss);
		editor.setText(words);
		// The expression button opens a dialog whose content view holds a GridView. Its position 2
		// is the third face, appended to the editor as the code f003.
		forum.findViewById(R.id.discussadd).findViewById(R.id.expression).performClick();
		((GridView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0))
				.performItemClick(null, 2, 2); // f003
		assertEquals(words + "f003", editor.getText().toString());
		forum.findViewById(R.id.discussadd).findViewById(R.id.discusssend).performClick();
		Stub.waitFor(() -> post(words) == 0);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, forum.findViewById(R.id.discuss).getVisibility());
		// The stored content wraps the code in brackets, while the row shows the bare code under
		// an ImageSpan. For words of length n the single span starts at n, right after the text.
		assertEquals(words + "[f003]", MainLogic.getIns().getDiscuss().get(0).getContent());
		ListView posts = list(forum, R.id.discuss);
		TextView content = (TextView) row(posts, 0).findViewById(R.id.content);
		assertEquals(words + "f003", content.getText().toString());
		ImageSpan[] faces = ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class);
		assertEquals(1, faces.length);
		assertEquals(words.length(), ((Spanned) content.getText()).getSpanStart(faces[0]));

		// The new post sits at index 0 and has no replies yet, so only its own row is awaited.
		ListView replies = replies(forum, 0, 1);
		assertEquals("张小明    0 回复", text(row(replies, 0), R.id.name));
		View commit = forum.findViewById(R.id.commit);
		commit.findViewById(R.id.voice).performClick(); // hold-to-talk
		commit.findViewById(R.id.expression).performClick(); // back to the text box, with the faces
		ShadowDialog.getLatestDialog().dismiss();
		commit.findViewById(R.id.voice).performClick(); // hold-to-talk again
		// After voice, expression and dismissing the faces dialog, a second voice click brings
		// back the hold-to-talk view. The next voice click returns to the text box used for the
		// picture reply.
		assertEquals(View.VISIBLE, commit.findViewById(R.id.says).getVisibility());
		commit.findViewById(R.id.voice).performClick();
		pickPicture(forum, forum.findViewById(R.id.commit).findViewById(R.id.photo));
		((EditText) forum.findViewById(R.id.commitcontent)).setText("这是上次的照片");
		forum.findViewById(R.id.commitsend).performClick();
		Stub.waitFor(() -> replies.getCount() == 2);
		// The list reaching two rows means the post plus the new reply, so MainLogic's reply at
		// index 1 is the one just sent.
		Commit reply = MainLogic.getIns().getCommit().get(1);
		assertEquals("这是上次的照片", reply.getContent());
		assertTrue(reply.getPicture_full_min().endsWith(".jpg"));
		View replyRow = row(replies, 1);
		assertEquals(View.VISIBLE, replyRow.findViewById(R.id.pictureFrame).getVisibility());
		// Tapping the thumbnail starts ZoomImageActivity with the full-size picture URL, not the
		// small one the row reports.
		replyRow.findViewById(R.id.picture).performClick();
		Intent zoom = shadowOf(forum).getNextStartedActivity();
		assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
		assertEquals(reply.getPicture_full(), zoom.getStringExtra("imgurl"));
		assertEquals("张小明    1 回复", text(row(replies, 0), R.id.name));

		forum.onBackPressed(); // the list shows the new reply count
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, forum.findViewById(R.id.discuss).getVisibility());
		// After back and idling, the drawn first child of the posts list is read, so this checks
		// the re-rendered row shows the new count.
		assertEquals("1 回复", text(posts.getChildAt(0), R.id.comment));
	}

	@Test
	public void parentsVoicePostPlaysBack() throws Exception {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					// For example, a 3200-byte read sleeps 100 ms.
					Thread.sleep(size / 32); // the pace a real microphone delivers at
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				for (int i = offset; i < offset + size; i++) {
					// Fills the requested range with a varying byte pattern rather than zeros.
					data[i] = (byte) (i * 7);
				}
				return size;
			}
		});
		Stub.loggedInAs(2, 6, 1, "阳光幼儿园"); // 刘小红's parent, 大一班
		DiscussMainActivity forum = open(new Intent());
		forum.findViewById(R.id.discuss).findViewById(R.id.discusssend).performClick();
		forum.findViewById(R.id.discussadd).findViewById(R.id.voice).performClick();
		View talk = forum.findViewById(R.id.discussadd).findViewById(R.id.says);
		assertEquals(View.VISIBLE, talk.getVisibility());
		long t = SystemClock.uptimeMillis();
		// The down and up events are 2100 ms apart in event time, and the test really sleeps 2100
		// ms between them. The recording lasts about two seconds, so the post's length is 2 and
		// the row shows 2''.
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Thread.sleep(2100);
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t + 2100, MotionEvent.ACTION_UP, 10, 10, 0));
		Stub.waitFor(() -> "发表成功".equals(ShadowToast.getTextOfLatestToast()) && !busy());
		Discuss voice = MainLogic.getIns().getDiscuss().get(0);
		assertEquals(2, voice.getVoiceLength());
		assertTrue(voice.getVoice().endsWith(".mp3"));

		final List<DataSource> played = new ArrayList<DataSource>();
		// The provider records every data source the player is given and reports a 2000 ms clip,
		// so the first entry shows which file playback used.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(2000, 0);
		});
		ListView posts = list(forum, R.id.discuss);
		View row = posts.getChildAt(0);
		assertEquals("2''", text(row, R.id.t_miao_text));
		row.findViewById(R.id.voicelayout).performClick();
		Stub.waitFor(() -> !played.isEmpty());
		// Playback is expected from a cache file named by the MD5 of the voice URL under mp3Voice,
		// not from the URL itself.
		File cached = new File(FileUtil.APP_ROOT_PATH + "/mp3Voice/" + Md5Encode.MD5Encode(voice.getVoice()) + ".mp3");
		assertEquals(DataSource.toDataSource(cached.getAbsolutePath()), played.get(0));
		assertEquals(1, voice.getType()); // drawn as playing

		ListView replies = replies(forum, 0, 1); // no replies yet: the post is the only row
		// In the replies panel the post's voice row toggles: the first click should draw the
		// playing background and the second the stopped one. Idling the looper applies each change
		// before the background's resource id is read.
		int[] drawn = { R.drawable.sound_add_05sel, R.drawable.sound_add_03 }; // playing, then stopped
		for (int background : drawn) {
			replies.getChildAt(0).findViewById(R.id.voicelayout).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(background,
					shadowOf(replies.getChildAt(0).findViewById(R.id.voicelayout).getBackground()).getCreatedFromResId());
		}
	}

	@Test
	public void emptyPostOrReplyIsNotSent() throws Exception {
		Stub.loggedInAs(2, 3, 1, "阳光幼儿园");
		DiscussMainActivity forum = open(new Intent());
		int count = MainLogic.getIns().getDiscuss().size();
		forum.findViewById(R.id.discuss).findViewById(R.id.discusssend).performClick();
		((EditText) forum.findViewById(R.id.discussadd_discuss)).setText("   ");
		// Whitespace-only text counts as empty. A toast appears, no progress dialog opens, the
		// compose panel stays visible and the post count is unchanged.
		forum.findViewById(R.id.discussadd).findViewById(R.id.discusssend).performClick();
		assertEquals("发送信息为空!", ShadowToast.getTextOfLatestToast());
		assertFalse(busy());
		assertEquals(View.VISIBLE, forum.findViewById(R.id.discussadd).getVisibility());
		assertEquals(count, MainLogic.getIns().getDiscuss().size());

		forum.onBackPressed();
		ListView replies = replies(forum, 0, 1);
		int rows = replies.getCount();
		// The toast is reset so the next check sees a toast raised by the reply send, not the one
		// left from the post attempt.
		ShadowToast.reset();
		forum.findViewById(R.id.commitsend).performClick();
		assertEquals("发送信息为空!", ShadowToast.getTextOfLatestToast());
		assertFalse(busy());
		// The reply box was left empty, so the reply list must keep its row count.
		assertEquals(rows, replies.getCount());
	}

	@Test
	public void principalReadsHotAndNewPostsAndPicksAClass() throws Exception {
		Stub.loggedInAs(0, 1, 1, "阳光幼儿园");
		DiscussMainActivity forum = open(new Intent().putExtra("name", "热帖")); // MainActivity, 班级论坛
		// The principal's hot list offers no send button.
		assertEquals(View.GONE, forum.findViewById(R.id.discusssend).getVisibility());
		List<Discuss> hot = MainLogic.getIns().getDiscuss();
		// Hot posts are ordered by comment count, never rising down the list. No post may mention
		// the other school's class.
		for (int i = 1; i < hot.size(); i++) {
			assertTrue(hot.get(i - 1).getCommentNum() >= hot.get(i).getCommentNum());
		}
		assertTrue(hot.stream().noneMatch(d -> d.getContent().contains("一年级一班"))); // another school

		forum.findViewById(R.id.news).performClick();
		Stub.waitFor(() -> !busy());
		List<Discuss> news = MainLogic.getIns().getDiscuss();
		// On the new tab, ids strictly decrease down the list, so the newest post comes first.
		for (int i = 1; i < news.size(); i++) {
			assertTrue(news.get(i - 1).getId() > news.get(i).getId());
		}

		forum.findViewById(R.id.classname).performClick(); // 班级
		// Tapping the class button finishes the forum and starts the class picker with type 班级论坛.
		assertTrue(forum.isFinishing());
		Intent pick = shadowOf(forum).getNextStartedActivity();
		assertEquals(ClassHeadChooseActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals("班级论坛", pick.getStringExtra("type"));
		ClassHeadChooseActivity picker = Robolectric.buildActivity(ClassHeadChooseActivity.class, pick).setup().get();
		ListView classes = (ListView) picker.findViewById(R.id.classlistview);
		Stub.waitFor(() -> classes.getAdapter() != null);
		assertEquals(View.VISIBLE, picker.findViewById(R.id.title).getVisibility());
		classes.performItemClick(null, 1, 1); // 大二班
		// The picked class's forum shows the class name on its tab and offers a send button. Its
		// last post is the class's expected post.
		DiscussMainActivity classForum = open(shadowOf(picker).getNextStartedActivity());
		assertEquals("大二班", ((TextView) classForum.findViewById(R.id.news)).getText().toString());
		assertEquals(View.VISIBLE, classForum.findViewById(R.id.discusssend).getVisibility());
		assertEquals("明天的手工课需要准备什么材料？", MainLogic.getIns().getDiscuss().get(MainLogic.getIns().getDiscuss().size() - 1).getContent());

		classForum.findViewById(R.id.news).performClick(); // the tab turns to the school's new posts
		Stub.waitFor(() -> !busy());
		assertEquals("新帖", ((TextView) classForum.findViewById(R.id.news)).getText().toString());
	}

	@Test
	public void posterProfilesFromAPostAndFromAReply() throws Exception {
		Stub.loggedInAs(2, 3, 1, "阳光幼儿园");
		DiscussMainActivity forum = open(new Intent());
		ListView posts = list(forum, R.id.discuss);
		// The teacher's post is located by its content rather than a fixed index, since new posts
		// can be added at the top.
		int teachers = post("本周五开展亲子运动会");
		row(posts, teachers).findViewById(R.id.head).performClick(); // 李老师's post
		assertEquals(View.VISIBLE, forum.findViewById(R.id.teacherinfo).getVisibility());
		TextView teacher = (TextView) forum.findViewById(R.id.teacherinfo).findViewById(R.id.name);
		// The profile name arrives after a request, so the wait is on the text becoming non-empty.
		Stub.waitFor(() -> teacher.length() > 0);
		assertEquals("李老师", teacher.getText().toString());
		// Back closes the profile panel and returns to the posts panel it was opened from.
		forum.onBackPressed();
		assertEquals(View.VISIBLE, forum.findViewById(R.id.discuss).getVisibility());

		// At least four rows are awaited: the post plus three replies. Row 1 is another child's
		// reply and row 2 is the logged-in parent's own reply.
		ListView replies = replies(forum, teachers, 4);
		assertEquals("刘小红", text(row(replies, 1), R.id.name));
		row(replies, 1).findViewById(R.id.head).performClick();
		assertEquals(View.VISIBLE, forum.findViewById(R.id.studentinfo).getVisibility());
		TextView student = (TextView) forum.findViewById(R.id.studentinfo).findViewById(R.id.name);
		Stub.waitFor(() -> student.length() > 0);
		assertEquals("刘小红", student.getText().toString());
		forum.onBackPressed();
		// Back from the student profile returns to the replies panel, not to the posts list.
		assertEquals(View.VISIBLE, forum.findViewById(R.id.commit).getVisibility());
		row(replies, 2).findViewById(R.id.head).performClick(); // one's own reply opens nothing
		assertEquals(View.VISIBLE, forum.findViewById(R.id.commit).getVisibility());
	}

	@Test
	public void teachersPostGoesToTheClassPickedAfterTappingAPost() throws Exception {
		Stub.loggedInAs(1, 2, 1, "阳光幼儿园");
		ClassChooseActivity picker = Robolectric.buildActivity(ClassChooseActivity.class,
				new Intent().putExtra("type", "班级论坛")).setup().get();
		ListView classes = (ListView) picker.findViewById(R.id.listview);
		Stub.waitFor(() -> classes.getAdapter() != null);
		// Row 1 of the teacher's class picker opened with type 班级论坛 starts the forum for that
		// class.
		classes.performItemClick(null, 1, 1); // 大二班
		DiscussMainActivity forum = open(shadowOf(picker).getNextStartedActivity());
		replies(forum, 0, 1);
		forum.onBackPressed(); // the tapped post is now MainLogic's position 0
		forum.findViewById(R.id.discuss).findViewById(R.id.discusssend).performClick();
		String words = "手工课请带剪刀和胶水 " + System.nanoTime();
		((EditText) forum.findViewById(R.id.discussadd_discuss)).setText(words);
		forum.findViewById(R.id.discussadd).findViewById(R.id.discusssend).performClick();
		Stub.waitFor(() -> post(words) == 0);
		// The new post is at the top of a list that still holds the picked class's existing post.
		// The post therefore went to that class's forum.
		assertTrue(MainLogic.getIns().getDiscuss().stream().anyMatch(d -> d.getContent().startsWith("明天的手工课")));
	}
}
