/*
 * Logs in as each role through Stub.logIn, then checks where the returned intent leads and what
 * the login stored in ConfigApp and in static fields. The principal test goes on through the
 * school list into one school's menu, and the failure test types credentials into LoginActivity
 * itself. The logout test goes from the parent menu through MyMainActivity back to LoginActivity,
 * and checks that the push alias and badge counts are reset on the way.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.Stub;
import com.example.wk.util.ConfigApp;
import com.example.wk.util.Constant;

import cn.jpush.android.api.JPushInterface;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	@Test
	public void aParentReachesTheMenuOfHerSchool() throws Exception {
		Intent parent = Stub.logIn("jiazhang", "jz123");
		assertEquals(MainActivity.class.getName(), parent.getComponent().getClassName());
		// The intent Stub.logIn hands back targets the role's next screen, and a parent login
		// stores root 2.
		assertEquals(2, ConfigApp.getConfig().getInt("root", -1));
		assertEquals("阳光幼儿园", ConfigApp.getConfig().getString("schoolName", ""));
		// Constant.Root_Url is a static field, so the value written by this login stays in place
		// for any later test in the same process.
		assertEquals("http://campus.school.example/servlet/starShineJsonAction", Constant.Root_Url);
	}

	@Test
	public void aTeacherReachesTheMenu() throws Exception {
		Intent teacher = Stub.logIn("laoshi", "ls123");
		assertEquals(MainActivity.class.getName(), teacher.getComponent().getClassName());
		// Only the teacher login is checked for the head-teacher flag, which is stored as 1.
		assertEquals(1, ConfigApp.getConfig().getInt("isheadteacher", 0));
	}

	@Test
	public void aPrincipalPicksASchool() throws Exception {
		Intent principal = Stub.logIn("yuanzhang", "yz123");
		assertEquals(HeadMainActivity.class.getName(), principal.getComponent().getClassName());
		HeadMainActivity schools = Robolectric.buildActivity(HeadMainActivity.class, principal).setup().get();
		ListView list = (ListView) schools.findViewById(R.id.listview);
		// Three school rows followed by four more rows, which matches the seven entries the
		// principal walk in MainActivityTest expects.
		assertEquals(3 + 4, list.getAdapter().getCount());
		// Row 1 is the second school, and its menu shows that school's name and seven rows.
		list.performItemClick(null, 1, 1);
		Intent school = shadowOf(schools).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), school.getComponent().getClassName());
		MainActivity menu = Robolectric.buildActivity(MainActivity.class, school).setup().get();
		assertEquals("星星小学", ((TextView) menu.findViewById(R.id.schoolname)).getText().toString());
		assertEquals(7, ((ListView) menu.findViewById(R.id.listview)).getAdapter().getCount());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The screen opens with a dialog, so the fields are filled only once it has closed.
		Stub.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		((EditText) login.findViewById(R.id.uname)).setText("jiazhang");
		((EditText) login.findViewById(R.id.upassword)).setText("wrong");
		login.findViewById(R.id.loginin).performClick();
		Stub.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// A failed login leaves the islogin flag false.
		assertFalse(ConfigApp.getConfig().getBoolean("islogin", false));
	}

	@Test
	public void aLoggedInUserIsForwarded() throws Exception {
		Stub.logIn("laoshi", "ls123");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With a saved login, LoginActivity finishes itself and forwards to MainActivity without
		// any input.
		Stub.waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void logoutClearsThePushAliasAndTheBadges() throws Exception {
		MainActivity menu = Robolectric.buildActivity(MainActivity.class, Stub.logIn("jiazhang", "jz123")).setup().get();
		assertEquals("3", JPushInterface.alias);
		// Badge counts are seeded so the logout below can be shown to zero them.
		ConfigApp.getNoticeConfig().edit().putInt("StudentNotice", 2).putInt("Letter", 1).commit();
		((ListView) menu.findViewById(R.id.listview)).performItemClick(null, 3, 3); // 我的主页
		final MyMainActivity mine = Robolectric.buildActivity(MyMainActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
		Stub.waitFor(() -> ((TextView) mine.findViewById(R.id.name)).length() > 0);
		mine.findViewById(R.id.loginout).performClick();
		Stub.waitFor(mine::isFinishing);
		Intent logout = shadowOf(mine).getNextStartedActivity();
		// Logout finishes MyMainActivity and starts the login screen with flag set to loginout.
		assertEquals("loginout", logout.getStringExtra("flag"));
		assertFalse(ConfigApp.getConfig().getBoolean("islogin", true));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, logout).setup().get();
		// Building the login screen from that intent resets the alias to "0" and both counts, and
		// the screen stays open instead of forwarding.
		assertEquals("0", JPushInterface.alias);
		assertEquals(0, ConfigApp.getNoticeConfig().getInt("StudentNotice", -1) + ConfigApp.getNoticeConfig().getInt("Letter", -1));
		assertFalse(login.isFinishing());
		Robolectric.buildActivity(HeadActivity.class).setup(); // back to the portal
		// Opening the portal afterwards leaves the alias at "0", since islogin is now false.
		assertEquals("0", JPushInterface.alias);
	}
}
