/*
 * Walks each role's menu. walk() clicks every row of an activity's list and records what each
 * click starts, as the short class name followed by the extras sorted by key, and each test
 * compares that array with the expected screens. badge() reads the count shown on a row. The tests
 * seed notice counts in ConfigApp before building a menu, then check that after the walk both the
 * badges and the stored counts are zero.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.example.wk.Stub;
import com.example.wk.bean.MainItem;
import com.example.wk.util.ConfigApp;

import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One walk per role through its menu: what each row starts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	/** Clicks every row; each started screen as "Class key='text' key=number". */
	private static String[] walk(Activity menu) {
		ListView list = (ListView) menu.findViewById(R.id.listview);
		// The array has one entry per adapter row, so the expected arrays also fix how many rows
		// each menu has.
		String[] opened = new String[list.getAdapter().getCount()];
		for (int i = 0; i < opened.length; i++) {
			list.performItemClick(null, i, i);
			// getNextStartedActivity pops the intent, so every row must start one activity for
			// each iteration to read its own.
			Intent intent = shadowOf(menu).getNextStartedActivity();
			// The first character of the short class name is dropped; for classes inside the app
			// package it is a dot.
			StringBuilder s = new StringBuilder(intent.getComponent().getShortClassName().substring(1));
			Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
			// The TreeSet sorts the keys so the string does not depend on bundle order. Strings
			// are quoted and other values are printed as they are, so type='1' is a String and
			// type=2 is an int.
			for (String key : new TreeSet<String>(extras.keySet())) {
				Object v = extras.get(key);
				s.append(' ').append(key).append('=').append(v instanceof String ? "'" + v + "'" : v);
			}
			opened[i] = s.toString();
		}
		return opened;
	}

	private static int badge(Activity menu, int row) {
		// The row's item is a MainItem, and its num is the badge count.
		return ((MainItem) ((ListView) menu.findViewById(R.id.listview)).getAdapter().getItem(row)).getNum();
	}

	@Test
	public void parentMenu() throws Exception {
		Intent home = Stub.logIn("jiazhang", "jz123");
		ConfigApp.getNoticeConfig().edit().putInt("StudentNotice", 2).putInt("Letter", 1).commit();
		MainActivity menu = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		// Row 1, which opens ClassNoticeMainActivity, shows the seeded StudentNotice count of 2.
		assertEquals(2, badge(menu, 1));
		assertArrayEquals(new String[] { "AttendanceHistoryActivity", "ClassNoticeMainActivity", "TeacherMainActivity",
				"MyMainActivity", "CourseListActivity", "DishActivity", "PictureShowActivity title='班级相册' type='1'",
				"DiscussMainActivity", "StudentMainActivity", "LeaveMainActivity", "MyMapActivity", "ScoreActivity" },
				walk(menu));
		assertEquals(0, badge(menu, 1));
		assertEquals(0, ConfigApp.getNoticeConfig().getInt("StudentNotice", -1));
		assertEquals(0, ConfigApp.getNoticeConfig().getInt("Letter", -1));
	}

	@Test
	public void teacherMenu() throws Exception {
		Intent home = Stub.logIn("laoshi", "ls123");
		ConfigApp.getNoticeConfig().edit().putInt("Leave", 1).putInt("Letters", 1).putInt("TeacherNotice", 1).commit();
		MainActivity menu = Robolectric.buildActivity(MainActivity.class, home).setup().get();
		assertArrayEquals(new String[] { "ClassChooseActivity type='考勤统计'", "ClassChooseNoticeActivity",
				"ClassChooseActivity type='请假管理'", "ClassChooseActivity type='学生信息'", "MyLettrerActivity type=2",
				"OAForTeacherMainActivity", "ClassChooseActivity type='班级相册'", "ClassChooseActivity type='班级论坛'",
				"MyTeacherMainActivity", "ClassChooseActivity type='成绩管理'" }, walk(menu));
		// After the walk the badges on rows 2, 4 and 5 sum to zero, as do the three seeded counts.
		assertEquals(0, badge(menu, 2) + badge(menu, 4) + badge(menu, 5));
		assertEquals(0, ConfigApp.getNoticeConfig().getInt("Leave", -1) + ConfigApp.getNoticeConfig().getInt("Letters", -1)
				+ ConfigApp.getNoticeConfig().getInt("TeacherNotice", -1));
	}

	@Test
	public void principalMenus() throws Exception {
		Intent home = Stub.logIn("yuanzhang", "yz123");
		ConfigApp.getNoticeConfig().edit().putInt("TeacherNotice", 3).commit();
		HeadMainActivity schools = Robolectric.buildActivity(HeadMainActivity.class, home).setup().get();
		// In the principal's school list, three school rows open MainActivity and four fixed rows
		// follow them.
		assertArrayEquals(new String[] { "MainActivity", "MainActivity", "MainActivity", "OAForTeacherMainActivity",
				"OAForStudentMainActivity", "PhoneListActivity", "MyHeadMainActivity" }, walk(schools));
		assertEquals(0, ConfigApp.getNoticeConfig().getInt("TeacherNotice", -1));
		// The walk clicked each school row in turn, and the stored school name is the one from the
		// last of them, row 2.
		assertEquals("彩虹幼儿园", ConfigApp.getConfig().getString("schoolName", ""));

		((ListView) schools.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		MainActivity menu = Robolectric.buildActivity(MainActivity.class, shadowOf(schools).getNextStartedActivity())
				.setup().get();
		assertArrayEquals(new String[] { "ClassHeadChooseActivity type='考勤统计'", "ClassHeadChooseActivity type='作业和通知'",
				"DishActivity", "DiscussMainActivity name='热帖'", "TeacherForHeadMainActivity",
				"ClassHeadChooseActivity type='我的学生'", "ClassHeadChooseActivity type='课程表'" }, walk(menu));
		assertEquals(1, ConfigApp.getConfig().getInt("schoolId", 0));
	}
}
