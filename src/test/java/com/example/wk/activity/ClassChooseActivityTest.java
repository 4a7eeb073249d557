/*
 * Robolectric tests of the teacher's class picker, which starts a different screen for each menu
 * type. It passes the chosen class either as an id extra or through MainLogic's stored position.
 * pick opens the picker, selects the second class and returns the started intent, and opens checks
 * that intent's target class and id extra.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.Stub;
import com.example.wk.logic.MainLogic;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassChooseActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	/** Opens the picker for type as MainActivity / MyTeacherView do, picks 大二班 and returns what it starts. */
	private static Intent pick(String type) throws Exception {
		ClassChooseActivity picker = Robolectric.buildActivity(ClassChooseActivity.class,
				new Intent().putExtra("type", type)).setup().get();
		// The type extra also becomes the title text.
		assertEquals(type, ((TextView) picker.findViewById(R.id.wk)).getText().toString());
		final ListView classes = (ListView) picker.findViewById(R.id.listview);
		Stub.waitFor(() -> classes.getAdapter() != null);
		assertEquals(2, classes.getCount());
		assertEquals("大二班", ((TextView) classes.getAdapter().getView(1, null, classes).findViewById(R.id.title)).getText().toString());
		classes.performItemClick(null, 1, 1);
		// The tapped row's index is stored in MainLogic before the next screen starts.
		assertEquals(1, MainLogic.getIns().getPosition());
		return shadowOf(picker).getNextStartedActivity();
	}

	private static void opens(Intent intent, Class<? extends Activity> screen, int id) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// getIntExtra returns the default of -1 when there is no id extra, so expecting -1 asserts
		// that the extra is absent.
		assertEquals(id, intent.getIntExtra("id", -1));
	}

	@Test
	public void teacherPicksAClassForEachScreen() throws Exception {
		Stub.loggedInAs(1, 2, 1, "阳光幼儿园"); // 李老师: 大一班, 大二班 (id 2)
		opens(pick("考勤统计"), AttendanceListActivity.class, 2);
		opens(pick("请假管理"), LeaveManageActivity.class, -1); // reads the class at MainLogic's position
		opens(pick("学生信息"), StudentMainActivity.class, -1);
		Intent album = pick("班级相册");
		opens(album, PictureShowActivity.class, 2);
		assertEquals(2, album.getIntExtra("type", 0));
		assertEquals("班级相册", album.getStringExtra("title"));
		opens(pick("班级论坛"), DiscussMainActivity.class, 2);
		Intent scores = pick("成绩管理");
		opens(scores, ScoreChooceExamActivity.class, 2);
		assertEquals("大二班", scores.getStringExtra("name"));
		// For scores, the chosen class id is also kept in MainLogic as the exam class.
		assertEquals(2, MainLogic.getIns().getExamClassId());
		Intent course = pick("课程表老师");
		opens(course, CourseListActivity.class, -1);
		assertEquals("大二班", course.getStringExtra("name"));
	}

	@Test
	public void classesAreAskedForOnceAfterALogin() throws Exception {
		// loggedInAs clears MainLogic's classes, so the first picker fetches them. The second
		// picker has its one row immediately, with no wait, which shows the list came from
		// MainLogic rather than from a new request.
		Stub.loggedInAs(1, 4, 1, "阳光幼儿园"); // 赵老师: 中一班
		ClassChooseActivity picker = Robolectric.buildActivity(ClassChooseActivity.class,
				new Intent().putExtra("type", "考勤统计")).setup().get();
		final ListView classes = (ListView) picker.findViewById(R.id.listview);
		Stub.waitFor(() -> classes.getAdapter() != null);
		assertEquals(1, classes.getCount());
		ClassChooseActivity again = Robolectric.buildActivity(ClassChooseActivity.class,
				new Intent().putExtra("type", "请假管理")).setup().get();
		assertEquals(1, ((ListView) again.findViewById(R.id.listview)).getCount()); // from MainLogic, at once
		assertFalse(again.isFinishing());
	}
}
