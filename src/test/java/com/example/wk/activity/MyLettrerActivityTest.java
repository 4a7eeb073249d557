/*
 * Exercises the letter screens between a parent and a teacher: writing text letters, rejecting
 * empty ones, reading and replying, and recording and playing voice messages. parent() and
 * teacher() switch the logged-in user by calling Stub.loggedInAs and writing a name into
 * ConfigApp. This lets a test change sides midway and reopen the same letter intent to see the
 * other party's view. Voice tests install a synthetic ShadowAudioRecord source with microphone()
 * and press the talk button with hold(). The @After method clears that source so it does not carry
 * into the next test.
 */
package com.example.wk.activity;

import static com.example.wk.Stub.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.Stub;
import com.example.wk.bean.Teacher;
import com.example.wk.logic.InfoLogic;
import com.example.wk.logic.MainLogic;
import com.example.wk.pull.PullToRefreshListView;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.FileUtil;
import com.example.wk.util.Md5Encode;
import com.google.gson.Gson;
import com.lanvomex.talk.MessageInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MyLettrerActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	@After
	public void quiet() {
		ShadowAudioRecord.clearSource();
	}

	/** Parent 张小明 (3) on the row of teacher 李老师 (2), as TeacherListAdapter leaves it. */
	private static void parent() {
		Stub.loggedInAs(2, 3, 1, "阳光幼儿园");
		ConfigApp.getConfig().edit().putString("name", "张小明").commit();
		// Clearing before adding keeps exactly one teacher in this shared singleton, whatever
		// earlier tests left there.
		InfoLogic.getIns().getTeacher().clear();
		InfoLogic.getIns().getTeacher().add(new Gson().fromJson("{\"id\":2}", Teacher.class));
		MainLogic.getIns().setPosition(0);
	}

	private static void teacher() {
		Stub.loggedInAs(1, 2, 1, "阳光幼儿园");
		ConfigApp.getConfig().edit().putString("name", "李老师").commit();
	}

	private static ListView letters(Activity activity) throws Exception {
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.pullToRefreshListView_showletter)).getRefreshableView();
		// Waits until the pull-to-refresh list has rows before returning its inner ListView.
		Stub.waitFor(() -> list.getCount() > 0);
		return list;
	}

	/**
	 * A linear search by content text, returning -1 when no row matches.
	 */
	private static int row(ListView list, String content) {
		for (int i = 0; i < list.getCount(); i++) {
			if (text(list, i, R.id.t_listitemcontent).equals(content)) {
				return i;
			}
		}
		return -1;
	}

	private static ListView thread(Activity activity) throws Exception {
		final ListView talk = (ListView) activity.findViewById(R.id.listViewTalk);
		Stub.waitFor(() -> talk.getCount() > 0);
		return talk;
	}

	private static MessageInfo last(ListView talk) {
		// The newest message is the last row of the thread.
		return (MessageInfo) talk.getAdapter().getItem(talk.getCount() - 1);
	}

	/** A microphone that hears a 440 Hz tone, at the pace a real one delivers it. */
	private static void microphone() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			long sample;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					// At 16000 samples a second of 16-bit audio, a real device delivers 32000
					// bytes a second, or 32 bytes per ms. A 3200-byte read therefore sleeps 100
					// ms.
					Thread.sleep(size / 32);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				// Writes 16-bit samples low byte first, and the i + 1 bound skips a trailing odd
				// byte. The sample counter is a field of the source, so the sine wave carries on
				// across reads instead of restarting.
				for (int i = offset; i + 1 < offset + size; i += 2, sample++) {
					// An amplitude of 8000 stays well inside the short range.
					short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000));
					data[i] = (byte) v;
					data[i + 1] = (byte) (v >> 8);
				}
				return size;
			}
		});
	}

	/** Holds the talk button for ms milliseconds and lets go on it. */
	private static void hold(View talk, long ms) {
		long t = SystemClock.uptimeMillis();
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		try {
			// The sleep is real time, so the recorder runs for about ms milliseconds between the
			// two events, and the up event is stamped t + ms to match.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		talk.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void parentWritesALetterToATeacher() throws Exception {
		parent();
		MyLettrerActivity letters = Robolectric.buildActivity(MyLettrerActivity.class, new Intent().putExtra("type", 1)).setup().get();
		ListView list = letters(letters);
		// The last row's time label is the teacher's name and the time, separated by " /".
		assertEquals("李老师 /2026-12-08 19:20", text(list, list.getCount() - 1, R.id.t_time));

		letters.findViewById(R.id.save).performClick();
		// The write screen is started for a result, and its intent is kept so that result can be
		// delivered back later.
		Intent write = shadowOf(letters).getNextStartedActivityForResult().intent;
		EditLetterActivity edit = Robolectric.buildActivity(EditLetterActivity.class, write).setup().get();
		// The nanosecond suffix makes the content unique, so row() finds this letter and not one
		// from an earlier run.
		String content = "明天小明要早点接走，谢谢老师。" + System.nanoTime();
		((EditText) edit.findViewById(R.id.text)).setText(content);
		edit.findViewById(R.id.save).performClick();
		Stub.waitFor(edit::isFinishing);
		// A successful send finishes the editor with result code 123.
		assertEquals(123, shadowOf(edit).getResultCode());
		assertEquals("发送成功！", ShadowToast.getTextOfLatestToast());

		// After the 123 result reaches the list, the new letter is waited for at row 0, where it
		// must be marked as unanswered.
		shadowOf(letters).receiveResult(write, 123, null);
		Stub.waitFor(() -> row(list, content) == 0);
		assertEquals("未回复", text(list, 0, R.id.t_hasan));
	}

	@Test
	public void emptyLetterIsNotSent() throws Exception {
		parent();
		EditLetterActivity edit = Robolectric.buildActivity(EditLetterActivity.class).setup().get();
		((EditText) edit.findViewById(R.id.text)).setText("  ");
		edit.findViewById(R.id.save).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
	}

	@Test
	public void teacherReadsANewLetterAndReplies() throws Exception {
		teacher();
		MyLettrerActivity inbox = Robolectric.buildActivity(MyLettrerActivity.class, new Intent().putExtra("type", 2)).setup().get();
		ListView list = letters(inbox);
		// The letter is found by its content, and its status label marks it as new.
		int row = row(list, "请问明天需要带水彩笔吗？");
		assertEquals("新留言", text(list, row, R.id.t_hasan));
		list.performItemClick(null, row, row);
		ShadowActivity.IntentForResult started = shadowOf(inbox).getNextStartedActivityForResult();
		assertEquals(123, started.requestCode); // a new letter is opened for a result
		Intent open = started.intent;

		// The letter screen is built from the intent the inbox started for a result.
		showLetterActivity letter = Robolectric.buildActivity(showLetterActivity.class, open).setup().get();
		ListView talk = thread(letter);
		assertEquals("刘小红", ((TextView) talk.getAdapter().getView(0, null, talk).findViewById(R.id.team_singlechat_id_listiteam_name)).getText().toString());
		((EditText) letter.findViewById(R.id.editText_show)).setText("需要的，请带一盒水彩笔。");
		letter.findViewById(R.id.imageView_send).performClick();
		// Sending grows the thread from the one incoming message to two, and the reply is labeled
		// as the user's own.
		Stub.waitFor(() -> talk.getCount() == 2);
		assertEquals("我", ((TextView) talk.getAdapter().getView(1, null, talk).findViewById(R.id.team_singlechat_id_listiteam_name)).getText().toString());
		letter.onBackPressed();
		// Backing out of a replied letter returns 124, and passing that result to the inbox clears
		// the row's status label.
		assertEquals(124, shadowOf(letter).getResultCode());
		shadowOf(inbox).receiveResult(open, 124, shadowOf(letter).getResultIntent());
		assertEquals("", text(list, row, R.id.t_hasan));

		// Switches to user 6, the letter's author, who opens the same intent with type 1, the
		// parent's side.
		Stub.loggedInAs(2, 6, 1, "阳光幼儿园");
		ConfigApp.getConfig().edit().putString("name", "刘小红").commit();
		// putExtra changes the same intent object, so open carries type 1 from here on.
		showLetterActivity parents = Robolectric.buildActivity(showLetterActivity.class, open.putExtra("type", 1)).setup().get();
		ListView parentsTalk = thread(parents);
		assertEquals(2, parentsTalk.getCount());
		assertEquals("需要的，请带一盒水彩笔。", last(parentsTalk).getMsg());
	}

	@Test
	public void voiceLetterAndVoiceReplyPlayBack() throws Exception {
		microphone();
		parent();
		Intent write = new Intent(RuntimeEnvironment.getApplication(), EditLetterActivity.class);
		EditLetterActivity edit = Robolectric.buildActivity(EditLetterActivity.class, write).setup().get();
		// radio1 switches the editor to voice mode, which shows the talk panel.
		edit.findViewById(R.id.radio1).performClick();
		assertEquals(View.VISIBLE, edit.findViewById(R.id.rl_layout_right).getVisibility());
		// A 1200 ms hold is long enough to be sent, and sending finishes the editor with 123, as
		// it does for a text letter.
		hold(edit.findViewById(R.id.image_talk), 1200);
		Stub.waitFor(edit::isFinishing);
		assertEquals(123, shadowOf(edit).getResultCode());

		teacher();
		MyLettrerActivity inbox = Robolectric.buildActivity(MyLettrerActivity.class, new Intent().putExtra("type", 2)).setup().get();
		ListView list = letters(inbox);
		// The voice letter is the newest, at row 0, listed with fixed text and a visible call
		// icon.
		assertEquals("语音留言", text(list, 0, R.id.t_listitemcontent));
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewCall).getVisibility());
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(inbox).getNextStartedActivityForResult().intent;
		showLetterActivity reply = Robolectric.buildActivity(showLetterActivity.class, open).setup().get();
		ListView talk = thread(reply);
		assertTrue(last(talk).getIsVoice());
		// imageView_changetype switches the reply box from text input to the talk button.
		reply.findViewById(R.id.imageView_changetype).performClick();
		assertEquals(View.VISIBLE, reply.findViewById(R.id.image_talk).getVisibility());
		hold(reply.findViewById(R.id.image_talk), 2100);
		Stub.waitFor(() -> talk.getCount() == 2);
		assertTrue(ShadowToast.showedToast("发送成功"));
		// A 2100 ms hold is reported as a sound time of "2", in whole seconds.
		assertEquals("2", last(talk).getSoundTime());
		// The file the recorder left on disk is read here, to compare with the copy the parent
		// side later plays.
		byte[] sent = Files.readAllBytes(new File("/mnt/sdcard/WK/Voice//rawtomp3.mp3").toPath());
		assertEquals((byte) 0xFF, sent[0]); // an MPEG audio frame

		parent();
		final List<DataSource> played = new ArrayList<DataSource>();
		// The provider records every source the player is given and reports a 2000 ms duration
		// with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(2000, 0);
		});
		showLetterActivity parents = Robolectric.buildActivity(showLetterActivity.class, open.putExtra("type", 1)).setup().get();
		ListView parentsTalk = thread(parents);
		MessageInfo voice = last(parentsTalk);
		assertEquals("李老师", voice.getName());
		View row = parentsTalk.getAdapter().getView(1, null, parentsTalk);
		// The row shows the sound time followed by two apostrophes.
		assertEquals("2''", ((TextView) row.findViewById(R.id.t_miao_text)).getText().toString());
		row.findViewById(R.id.voicelayout).performClick();
		// The cached copy is named by the MD5 of the message path, under the mp3Voice folder of
		// FileUtil.APP_ROOT_PATH.
		File cached = new File(FileUtil.APP_ROOT_PATH + "/mp3Voice/" + Md5Encode.MD5Encode(voice.getPath()) + ".mp3");
		Stub.waitFor(() -> !played.isEmpty());
		assertEquals(DataSource.toDataSource(cached.getAbsolutePath()), played.get(0));
		// The played source is the cached copy, and it holds the same bytes as the recording, so
		// the voice came back unchanged.
		assertArrayEquals(sent, Files.readAllBytes(cached.toPath()));
	}

	@Test
	public void tooShortRecordingIsNotSent() throws Exception {
		microphone();
		parent();
		showLetterActivity letter = Robolectric.buildActivity(showLetterActivity.class,
				new Intent().putExtra("type", 1).putExtra("id", 1).putExtra("position", 0)).setup().get();
		ListView talk = thread(letter);
		int count = talk.getCount();
		letter.findViewById(R.id.imageView_changetype).performClick();
		// A 200 ms hold is too short and is rejected with a toast.
		hold(letter.findViewById(R.id.image_talk), 200);
		assertEquals("时间太短！", ShadowToast.getTextOfLatestToast());
		Thread.sleep(500);
		// The half-second sleep and the looper idle let any delayed work on the main thread run,
		// so an unchanged count shows nothing was added late.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(count, talk.getCount());
	}
}
