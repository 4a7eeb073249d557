/*
 * Walks the teacher's exam flow across four activities, each built from the intent its predecessor
 * started: the exam chooser for a class, an exam's ranked scores, one student's score history, and
 * a notice prefilled from the exam. A parent login then sees that notice at the top of the class
 * notices. open sets MainLogic's exam class id as well as the id and name extras. A second test
 * checks that a class with no exams shows the server's message and gets no adapter.
 */
package com.example.wk.activity;

import static com.example.wk.Stub.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.wk.Stub;
import com.example.wk.logic.MainLogic;
import com.example.wk.pull.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScoreChooceExamActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	/** As ClassChooseActivity's "成绩管理" row starts it: extras id and name, and the exam class in MainLogic. */
	private static ScoreChooceExamActivity open(int classId, String name) {
		MainLogic.getIns().setExamClassId(classId);
		Intent intent = new Intent().putExtra("id", classId).putExtra("name", name);
		return Robolectric.buildActivity(ScoreChooceExamActivity.class, intent).setup().get();
	}

	@Test
	public void teacherReadsAnExamsClassScoresAStudentsHistoryAndNotifiesTheClass() throws Exception {
		Stub.loggedInAs(1, 2, 1, "阳光幼儿园");
		ScoreChooceExamActivity chooser = open(1, "大一班");
		final ListView subjects = (ListView) chooser.findViewById(R.id.subjectList);
		final ListView exams = (ListView) chooser.findViewById(R.id.examList);
		Stub.waitFor(() -> exams.getAdapter() != null);
		assertEquals("大一班成绩管理", ((TextView) chooser.findViewById(R.id.wk)).getText().toString());
		assertEquals(2, subjects.getCount()); // 语文, 数学: the subjects with exams in 大一班
		// With no subject picked, the exam list holds all 17 of the class's exams.
		assertEquals(17, exams.getCount());
		// Picking the second subject narrows the exams to its 2.
		subjects.performItemClick(null, 1, 1);
		assertEquals(2, exams.getCount());
		assertEquals("数学期中考试", text(exams, 0, R.id.name));

		exams.performItemClick(null, 0, 0);
		// Building the next activity from the chooser's started intent tests the extras the
		// chooser really sends.
		ScoreExamActivity exam = Robolectric.buildActivity(ScoreExamActivity.class,
				shadowOf(chooser).getNextStartedActivity()).setup().get();
		final ListView scores = (ListView) exam.findViewById(R.id.scorelist);
		Stub.waitFor(() -> scores.getAdapter() != null);
		String summary = ((TextView) exam.findViewById(R.id.headtext)).getText().toString();
		// Only the start of the summary is fixed; the average 91.5 is (95 + 88) / 2 over the two
		// students who took it.
		assertTrue(summary, summary.startsWith("数学期中考试：参考2人，平均分91.5"));
		assertEquals("刘小红", text(scores, 0, R.id.name));
		assertEquals("95", text(scores, 0, R.id.score));
		// Rows are ranked by score, highest first.
		assertEquals("1", text(scores, 0, R.id.rank));

		scores.performItemClick(null, 1, 1); // 张小明
		ScoreHisActivity history = Robolectric.buildActivity(ScoreHisActivity.class,
				shadowOf(exam).getNextStartedActivity()).setup().get();
		final ListView his = (ListView) history.findViewById(R.id.scorelist);
		Stub.waitFor(() -> his.getAdapter() != null);
		assertEquals("张小明  历史成绩", ((TextView) history.findViewById(R.id.wk)).getText().toString());
		// The student's history has two rows, and row 1 is this exam.
		assertEquals(2, his.getCount());
		assertEquals("数学期中考试", text(his, 1, R.id.name));
		assertEquals("88", text(his, 1, R.id.score));
		assertEquals("91.5", text(his, 1, R.id.average));
		// The student's 88 is below the 91.5 average and ranks 2nd of 2.
		assertEquals("2", text(his, 1, R.id.rank));

		exam.findViewById(R.id.notifyBtn).performClick();
		AddClassNoticeActivity notice = Robolectric.buildActivity(AddClassNoticeActivity.class,
				shadowOf(exam).getNextStartedActivity()).setup().get();
		// The notice title is prefilled from the exam name.
		assertEquals("数学期中考试考试成绩统计", ((EditText) notice.findViewById(R.id.title)).getText().toString());
		notice.findViewById(R.id.send_msg_btn).performClick();
		// Sending is asynchronous, and the form finishes once the notice is posted.
		Stub.waitFor(notice::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		Stub.loggedInAs(2, 3, 1, "阳光幼儿园"); // a parent of 大一班 sees it among the class notices
		ClassNoticeMainActivity parent = Robolectric.buildActivity(ClassNoticeMainActivity.class).setup().get();
		final ListView notices = ((PullToRefreshListView) parent.findViewById(R.id.listview)).getRefreshableView();
		Stub.waitFor(() -> notices.getCount() > 0);
		assertEquals("数学期中考试考试成绩统计", text(notices, 0, R.id.title));
	}

	@Test
	public void aClassWithNoExamsShowsTheServersMessage() throws Exception {
		Stub.loggedInAs(1, 2, 1, "阳光幼儿园");
		ScoreChooceExamActivity chooser = open(2, "大二班");
		Stub.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("该班级还没有考试成绩", ShadowToast.getTextOfLatestToast());
		// No adapter is set when the server reports that the class has no exams.
		assertEquals(null, ((ListView) chooser.findViewById(R.id.examList)).getAdapter());
	}
}
