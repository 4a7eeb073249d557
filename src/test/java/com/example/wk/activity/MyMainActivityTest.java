/*
 * Robolectric tests for MyMainActivity, the parent's own profile screen, with Stub.start called
 * once before the class runs. The helpers build MainActivity, click its list row to get the intent
 * that launches the profile, and wait until the name field is filled. Each editor is opened by
 * clicking its row, then filled, saved and waited on until it is hidden again. A second open()
 * reads every edited value back from a fresh activity. Tests that change seeded server data put it
 * back in finally blocks through restore, because the other tests read the same records.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.Stub;
import com.example.wk.timepicker.WheelView;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A parent's own profile (MainActivity's grid item 3): view, each edit, the ranking, password and avatar. */
@RunWith(RobolectricTestRunner.class)
public class MyMainActivityTest {

	/**
	 * Runs once per class, before the first test builds any activity.
	 */
	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView, and
	 * NullPointerException if no view has that id.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Menu row `row` of MainActivity for the logged-in user: the intent it starts. */
	static Intent menu(int row) throws Exception {
		// setup() takes MainActivity through create, start and resume, so its list exists before
		// the click.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Stub.waitFor(() -> true);
		ListView list = (ListView) main.findViewById(R.id.listview);
		// A null view is passed and row is used as both position and id; MainActivity's item
		// listener decides what to start from them.
		list.performItemClick(null, row, row);
		// Returns the oldest started intent not yet consumed, or null if the click started
		// nothing.
		return shadowOf(main).getNextStartedActivity();
	}

	/** The parent 张小明 opens 我的主页 (MainActivity's row 3); waits for the profile. */
	static MyMainActivity open() throws Exception {
		// Login state is set before menu(3) builds MainActivity, so both that activity and the
		// profile start with this user logged in.
		Stub.loggedInAs(2, 3, 1, "阳光幼儿园");
		MyMainActivity activity = Robolectric.buildActivity(MyMainActivity.class, menu(3)).setup().get();
		// The profile is filled after a reply arrives, so an empty name means it has not been
		// applied yet.
		Stub.waitFor(() -> text(activity, R.id.name).length() > 0);
		return activity;
	}

	/** Types value into the editor's content, saves, and waits for the profile to show again. */
	static void save(Activity activity, int editor, String value) throws Exception {
		// Content and save are looked up inside the editor view, because the same ids repeat
		// across editors (birthday and sex use them too).
		View view = activity.findViewById(editor);
		((EditText) view.findViewById(R.id.content)).setText(value);
		view.findViewById(R.id.save).performClick();
		// A GONE editor is the signal that the save round trip has finished.
		Stub.waitFor(() -> view.getVisibility() == View.GONE);
	}

	/** Puts a seeded profile value back (other tests read them), posting to the stand-in as the editors do. */
	static void restore(int user, String action, String... pairs) throws Exception {
		// Builds a form body in which only the values are URL-encoded and keys are sent as given.
		// For example restore(3, "updatePhoneToJson", "phone", "13900000003") posts
		// userInformationId=3&action_flag=updatePhoneToJson&phone=13900000003. An odd number of
		// pairs makes pairs[i + 1] throw ArrayIndexOutOfBoundsException.
		StringBuilder form = new StringBuilder("userInformationId=" + user + "&action_flag=" + action);
		for (int i = 0; i < pairs.length; i += 2) {
			form.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
		}
		// setDoOutput(true) makes the connection send a POST with the written bytes as its body.
		HttpURLConnection post = (HttpURLConnection) new URL(Constant.Root_Url).openConnection();
		post.setDoOutput(true);
		post.getOutputStream().write(form.toString().getBytes("UTF-8"));
		// Requiring 200 makes a failed restore fail the test instead of silently leaving changed
		// data behind.
		assertEquals(200, post.getResponseCode());
		post.disconnect();
	}

	@Test
	public void profileShowsAndEditsSurviveAFreshRead() throws Exception {
		// The edits run inside try so that the finally block resets every field edits() may have
		// touched, even when an assertion fails partway through.
		try {
			edits();
		} finally {
			// Each restore uses the action flag of the matching editor. Sex and birthday go
			// through updateUserInformation with a key and value pair.
			restore(3, "updateAddressToJson", "address", "北京市朝阳区阳光路18号");
			restore(3, "updateParentTitleToJson", "parent", "张伟", "parentTitle", "爸爸");
			restore(3, "updatePhoneToJson", "phone", "13900000003");
			restore(3, "updateUserInformation", "key", "sex", "value", "男");
			restore(3, "updateUserInformation", "key", "birthday", "value", "2019年06月01日");
		}
	}

	private void edits() throws Exception {
		MyMainActivity activity = open();
		assertEquals("张小明", text(activity, R.id.name));
		assertEquals("大一班", text(activity, R.id.classcontent));
		// The suffix ranges from 0 to 99999 and varies per run, so the fresh read cannot pass on a
		// value a previous run left behind.
		String stamp = String.valueOf(System.nanoTime() % 100000);

		// Clicking a row shows its editor, which is checked before typing into it.
		activity.findViewById(R.id.addressrel).performClick();
		Stub.waitFor(() -> true);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.editaddress).getVisibility());
		save(activity, R.id.editaddress, "阳光路 " + stamp + "号");
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("阳光路 " + stamp + "号", text(activity, R.id.addresscontent));

		activity.findViewById(R.id.familyrel).performClick();
		Stub.waitFor(() -> true);
		// The relationship comes from a list dialog opened by the editor's change button. The
		// chosen item then appears in brackets after the name.
		activity.findViewById(R.id.editfamily).findViewById(R.id.change).performClick();
		AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(choice).clickOnItem(1); // 妈妈
		save(activity, R.id.editfamily, "李" + stamp);
		assertEquals("李" + stamp + "(妈妈)", text(activity, R.id.familycontent));

		activity.findViewById(R.id.telrel).performClick();
		Stub.waitFor(() -> true);
		// The phone save is only checked later, by the fresh read.
		save(activity, R.id.edittel, "1380000" + stamp);

		activity.findViewById(R.id.sexrel).performClick();
		Stub.waitFor(() -> true);
		View sex = activity.findViewById(R.id.editsex);
		// The editor saves the opposite of the shown value, so the change is visible whichever
		// value the server held. The first radio button stands for 男 and the second for 女.
		String other = "男".equals(text(activity, R.id.sexcontent)) ? "女" : "男";
		sex.findViewById("男".equals(other) ? R.id.RadioButton1 : R.id.RadioButton2).performClick();
		sex.findViewById(R.id.save).performClick();
		Stub.waitFor(() -> sex.getVisibility() == View.GONE);
		assertEquals(other, text(activity, R.id.sexcontent));

		activity.findViewById(R.id.birthdayrel).performClick(); // opens the date wheel on the shown birthday
		Stub.waitFor(() -> true);
		AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		WheelView day = (WheelView) picker.findViewById(R.id.day);
		int next = day.getCurrentItem() + 1;
		Stub.drag(day, -day.getHeight() / 3 - 4); // one row up: the next day
		// The positive button writes the picked date into the birthday editor's content, which is
		// read before saving.
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Stub.waitFor(() -> true);
		View birthday = activity.findViewById(R.id.editbirthday);
		String chosen = ((TextView) birthday.findViewById(R.id.content)).getText().toString();
		// substring(8) skips the four-digit year, 年, the two-digit month and 月. For 2019年06月02日 it
		// yields 02日, which is compared with next padded to two digits.
		assertEquals(String.format("%02d日", next), chosen.substring(8)); // the seeded 1st of the month
		birthday.findViewById(R.id.save).performClick();
		Stub.waitFor(() -> birthday.getVisibility() == View.GONE);
		assertEquals(chosen, text(activity, R.id.birthdaycontent));

		// A new activity reads the profile again, so each value below must come from the server
		// rather than from the first screen's views.
		MyMainActivity fresh = open();
		assertEquals("阳光路 " + stamp + "号", text(fresh, R.id.addresscontent));
		assertEquals("李" + stamp + "(妈妈)", text(fresh, R.id.familycontent));
		assertEquals("1380000" + stamp, text(fresh, R.id.telcontent));
		assertEquals(other, text(fresh, R.id.sexcontent));
		assertEquals(chosen, text(fresh, R.id.birthdaycontent));
	}

	@Test
	public void rankingIconOpensTheRankingAndItsProfilesStepBack() throws Exception {
		MyMainActivity activity = open();
		activity.findViewById(R.id.top_img).performClick();
		// Kept so its visibility can be checked after the final back press.
		View ranking = activity.findViewById(R.id.toplist);
		MyTeacherMainActivityTest.rankingOpensAStudentsAndATeachersProfile(activity);
		// The shared check ends with the ranking shown, and while the ranking is shown the
		// own-profile section stays hidden.
		assertEquals(View.GONE, activity.findViewById(R.id.my).getVisibility());
		activity.onBackPressed(); // back to the own page
		assertEquals(View.VISIBLE, activity.findViewById(R.id.my).getVisibility());
		assertEquals(View.GONE, ranking.getVisibility());
	}

	private static void login(LoginActivity screen, String password) throws Exception {
		// Clearing the latest toast makes the wait below end on this attempt's toast or on islogin
		// becoming true, not on a toast left by an earlier step.
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.uname)).setText("jiazhang");
		((EditText) screen.findViewById(R.id.upassword)).setText(password);
		screen.findViewById(R.id.loginin).performClick();
		Stub.waitFor(() -> ShadowToast.getTextOfLatestToast() != null || ConfigApp.getConfig().getBoolean("islogin", false));
	}

	@Test
	public void passwordChecksThenChangeLogsOutAndOnlyTheNewOneLogsIn() throws Exception {
		MyMainActivity activity = open();
		activity.findViewById(R.id.passwordrel).performClick();
		Stub.waitFor(() -> true);
		View editor = activity.findViewById(R.id.editpassword);
		EditText old = (EditText) editor.findViewById(R.id.oldpassword), fresh = (EditText) editor.findViewById(R.id.newpassword),
				confirm = (EditText) editor.findViewById(R.id.confirmpassword);
		// Failures are checked cheapest first: an empty old password, then a mismatch between new
		// and confirm (both answered at once), then a wrong old password, which needs a reply and
		// so is waited for.
		editor.findViewById(R.id.save).performClick();
		assertEquals("原密码不能会空", ShadowToast.getTextOfLatestToast());
		old.setText("jz123");
		fresh.setText("jz999");
		confirm.setText("jz998");
		editor.findViewById(R.id.save).performClick();
		assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
		old.setText("wrong");
		confirm.setText("jz999");
		editor.findViewById(R.id.save).performClick();
		Stub.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());

		// With the right old password the change goes through, the activity finishes, islogin is
		// cleared and LoginActivity is started.
		old.setText("jz123");
		editor.findViewById(R.id.save).performClick();
		Stub.waitFor(() -> activity.isFinishing());
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertFalse(ConfigApp.getConfig().getBoolean("islogin", true));
		// LoginActivity is built from the intent the profile started, as the app would launch it.
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		Stub.waitFor(() -> true);
		try {
			// The old password must now be refused and the new one accepted.
			login(screen, "jz123");
			assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
			assertFalse(ConfigApp.getConfig().getBoolean("islogin", true));
			login(screen, "jz999");
			assertTrue(ConfigApp.getConfig().getBoolean("islogin", false));
		} finally { // back to the seeded password (other tests log in with it)
			restore(3, "updatePasswordToJson", "oldPassword", "jz999", "newPassword", "jz123");
		}
	}

	@Test
	public void avatarIsPickedCroppedUploadedAndShown() throws Exception {
		MyMainActivity activity = open();
		ImageView head = (ImageView) activity.findViewById(R.id.head);
		activity.findViewById(R.id.head).performClick();
		// A solid red 300x300 bitmap, so the centre of whatever comes back can be tested for red.
		Bitmap red = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		assertEquals(Intent.ACTION_GET_CONTENT, Stub.pickFromGallery(activity, red).getAction()); // gallery

		// The pick leads the profile to start CropPictureActivity for a result. The test runs that
		// cropper, presses ok, and hands RESULT_OK back with no data intent.
		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CropPictureActivity.class.getName(), crop.intent.getComponent().getClassName());
		CropPictureActivity cropper = Robolectric.buildActivity(CropPictureActivity.class, crop.intent).setup().get();
		cropper.findViewById(R.id.ok).performClick();
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// Idles the main looper 500 ms so delayed main-thread work runs before the upload is
		// awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		Stub.waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast())
				&& head.getDrawable() instanceof BitmapDrawable);
		assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
		Bitmap shown = ((BitmapDrawable) head.getDrawable()).getBitmap();
		assertNotNull(shown);
		int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2); // the red picture, as served back
		// The thresholds (red above 200, green and blue below 60) leave room for scaling or
		// compression of the image the server returns.
		assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
	}
}
