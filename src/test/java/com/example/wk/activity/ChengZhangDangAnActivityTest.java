/*
 * Robolectric tests of the growth-record screen, used as a parent and as a teacher, against the
 * local test server. They read loaded records through MainLogic's shared list, which the activity
 * fills from worker threads. They find the list, detail, reply and picture panels by view id
 * inside the one activity, since those panels switch by visibility. Replies and new records add
 * data on the server, so texts made unique with System.nanoTime keep the assertions apart.
 */
package com.example.wk.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.wk.Stub;
import com.example.wk.bean.ChengZhangDangAnEntity;
import com.example.wk.logic.MainLogic;
import com.example.wk.view.ViewPager;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChengZhangDangAnActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		Stub.start();
	}

	/**
	 * The activity keeps its records in MainLogic's singleton, so the tests read them there rather
	 * than through the adapter.
	 */
	private static List<ChengZhangDangAnEntity> records() {
		return MainLogic.getIns().getChengZhangEntitys();
	}

	/** The growth records opened as their caller opens them, first page loaded. */
	private static ChengZhangDangAnActivity open(Intent intent) throws Exception {
		ChengZhangDangAnActivity archive = Robolectric.buildActivity(ChengZhangDangAnActivity.class, intent).setup().get();
		// Waits until the first page has arrived; a screen that loads nothing keeps waitFor going
		// for its full 10 s.
		Stub.waitFor(() -> !records().isEmpty());
		return archive;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		// Idles the main looper so whatever the click posts runs before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the list row of record id (the list has a pull header at position 0) and waits for its detail. */
	private static void openRecord(ChengZhangDangAnActivity archive, int id) throws Exception {
		ListView list = (ListView) archive.findViewById(R.id.dang_an_list);
		int row = 0;
		// Linear search over the loaded records; an id that is not among them runs past the end
		// and throws.
		while (records().get(row).getId() != id) {
			row++;
		}
		final String comment = records().get(row).getContent();
		// List position 0 is the pull header, so record index row sits at list position row + 1.
		list.performItemClick(null, row + 1, list.getItemIdAtPosition(row + 1));
		final TextView school = (TextView) archive.findViewById(R.id.xiao_yuan_zhong_de_wo_tv);
		// The detail is ready once its school-comment TextView shows that record's content.
		Stub.waitFor(() -> comment.equals(school.getText().toString()));
		assertEquals(comment, school.getText().toString());
		assertEquals(View.VISIBLE, archive.findViewById(R.id.cheng_zhang_detail_view).getVisibility());
	}

	/** After a tap on a photo slot: BaseActivity.selectPhoto's dialog, gallery, a picture picked. */
	private static void pickPhoto(ChengZhangDangAnActivity archive) {
		Stub.pickFromGallery(archive, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
	}

	private static void layout(View v) {
		// A forced 720x1200 measure and layout makes the ListViews create their child rows, which
		// getChildAt needs.
		v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 720, 1200);
	}

	@Test
	public void parentPagesThroughTheRecordsAndOpensTheTappedPhoto() throws Exception {
		Stub.loggedInAs(2, 3, 1, "阳光幼儿园");
		ChengZhangDangAnActivity archive = open(new Intent()); // MyMainActivity, 8000: no extras
		assertEquals(10, records().size());
		// The footer click loads page 2. Records run newest first, so after paging the last one
		// has id 1.
		archive.findViewById(R.id.xlistview_footer_content).performClick(); // load more
		Stub.waitFor(() -> records().size() > 10);
		assertEquals(1, records().get(records().size() - 1).getId()); // the oldest, on page 2

		openRecord(archive, 11);
		ViewGroup school = (ViewGroup) archive.findViewById(R.id.xiao_yuan_img_layout);
		// Record 11 has three school photos. Tapping the third opens the picture pager at index 2,
		// and back returns to the detail panel rather than leaving.
		assertEquals(3, school.getChildCount());
		school.getChildAt(2).findViewById(R.id.sig_img).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, archive.findViewById(R.id.cheng_zhang_picture_view).getVisibility());
		assertEquals(2, ((ViewPager) archive.findViewById(R.id.viewPager)).getCurrentItem());
		archive.onBackPressed();
		assertEquals(View.VISIBLE, archive.findViewById(R.id.cheng_zhang_detail_view).getVisibility());
	}

	@Test
	public void parentRepliesWithTextAndAPhoto() throws Exception {
		Stub.loggedInAs(2, 3, 1, "阳光幼儿园");
		ChengZhangDangAnActivity archive = open(new Intent());
		int id = 0;
		for (ChengZhangDangAnEntity record : records()) {
			// Keeps the last record whose reply is 0. If none qualifies, id stays 0 and openRecord
			// finds no row.
			if (record.getReply() == 0) {
				id = record.getId();
			}
		}
		openRecord(archive, id);
		assertEquals(View.VISIBLE, archive.findViewById(R.id.save).getVisibility()); // 回复
		click(archive, R.id.save);
		assertEquals(View.VISIBLE, archive.findViewById(R.id.cheng_zhang_reply_view).getVisibility());

		click(archive, R.id.up);
		// Sending empty text gives this toast and sends nothing.
		assertEquals("评价内容不能为空", ShadowToast.getTextOfLatestToast()); // an empty reply is not sent

		final String reply = "谢谢老师，在家也很乖 " + System.nanoTime();
		((EditText) archive.findViewById(R.id.text)).setText(reply);
		click(archive, R.id.rightBtn);
		click(archive, R.id.photo1);
		pickPhoto(archive);
		// Picking a picture for the first slot makes the second slot visible.
		assertEquals(View.VISIBLE, archive.findViewById(R.id.photo2).getVisibility());
		click(archive, R.id.up);
		final TextView home = (TextView) archive.findViewById(R.id.zai_jia_li_de_wo_tv);
		Stub.waitFor(() -> reply.equals(home.getText().toString()));
		assertEquals(reply, home.getText().toString());
		assertEquals(View.VISIBLE, archive.findViewById(R.id.cheng_zhang_detail_view).getVisibility());
		// After the reply, the detail shows the reply text with one home photo, and the reply
		// button is hidden.
		assertEquals(1, ((ViewGroup) archive.findViewById(R.id.zai_jia_li_de_wo_layout)).getChildCount());
		assertEquals(View.GONE, archive.findViewById(R.id.save).getVisibility());
	}

	@Test
	public void teacherWritesARecordWithStarsAPhraseACommentAndAPhoto() throws Exception {
		Stub.loggedInAs(1, 2, 1, "阳光幼儿园");
		// StudentMainActivity, 8011 from StudentListAdapter: 刘小红
		ChengZhangDangAnActivity archive = open(new Intent().putExtra("studentId", Integer.valueOf(6)));
		assertEquals(View.VISIBLE, archive.findViewById(R.id.write).getVisibility());
		click(archive, R.id.write);
		assertEquals(View.GONE, archive.findViewById(R.id.cheng_zhang_list_view).getVisibility());
		final ListView ratings = (ListView) archive.findViewById(R.id.ratingList);
		Stub.waitFor(() -> ratings.getCount() == 4);
		// A layout pass is needed before getChildAt can reach the rating rows.
		layout(archive.getWindow().getDecorView());
		((RatingBar) ratings.getChildAt(0).findViewById(R.id.ratingbar)).setRating(1); // 1,5,5,5: 4 overall

		click(archive, R.id.midBtn);
		EditText text = (EditText) archive.findViewById(R.id.text);
		text.setText("今天很乖。");
		// The tip button offers three phrase groups. The second group loads its phrases, and
		// tapping the first phrase appends it to the typed text.
		click(archive, R.id.textTishi);
		ViewGroup groups = (ViewGroup) archive.findViewById(R.id.rg);
		assertEquals(3, groups.getChildCount());
		groups.getChildAt(1).performClick(); // 鼓励
		final ListView phrases = (ListView) archive.findViewById(R.id.textList);
		Stub.waitFor(() -> "继续加油，你是最棒的！".equals(phrases.getAdapter().getItem(0)));
		layout(archive.getWindow().getDecorView());
		phrases.getChildAt(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final String comment = "今天很乖。继续加油，你是最棒的！";
		assertEquals(comment, text.getText().toString());

		click(archive, R.id.rightBtn);
		click(archive, R.id.photo1);
		pickPhoto(archive);
		click(archive, R.id.up);
		// The new record comes first in the reloaded list with the averaged star count, while its
		// detail keeps each category's own stars, the first being 1.
		Stub.waitFor(() -> !records().isEmpty() && comment.equals(records().get(0).getContent()));
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, archive.findViewById(R.id.cheng_zhang_list_view).getVisibility());
		assertEquals(comment, records().get(0).getContent());
		assertEquals(4, records().get(0).getStar());

		openRecord(archive, records().get(0).getId());
		assertEquals(1, ((ViewGroup) archive.findViewById(R.id.xiao_yuan_img_layout)).getChildCount());
		assertEquals(1, MainLogic.getIns().getXiaoYuanBiaoXianEntitys().get(0).getStar());

		click(archive, R.id.rback); // back to the list, and a second record: the groups are not added again
		click(archive, R.id.write);
		Stub.waitFor(() -> ratings.getCount() == 4);
		assertEquals(3, groups.getChildCount());
	}
}
