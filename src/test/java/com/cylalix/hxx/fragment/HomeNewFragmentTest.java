/*
 * Checks the new home page's class homework list and the host's three shortcut tiles. The homework
 * helper writes records for the fresh student's own class into workHomeworks, with dates computed
 * from now, so due and past homework split the same way whenever the test runs. The list is ready
 * once its practice footer is attached, so the tests wait for the footer rather than for a row
 * count, because zero rows is also a valid outcome.
 */
package com.cylalix.hxx.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import backend.Backend;

import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.model.Subject;
import com.cylalix.bluetooth.note.ui.PenPairConnectionActivity;
import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.MainActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.more.AnalyticalWrongAcitivity;
import com.cylalix.hxx.practicenew.PracticeMainActivity;
import com.cylalix.hxx.practicenew.SubjectAlertDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The new home page (the class's homework, the practice footer) and the shortcut tiles. */
@RunWith(AppTestRunner.class)
public class HomeNewFragmentTest {

	/** A homework of the class due some days from now (negative: already past). */
	private static void homework(String classId, String content, int dueInDays) {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JsonObject h = new JsonObject();
		h.addProperty("hwId", "h" + Backend.shared().store.nextId());
		h.addProperty("classId", classId);
		h.addProperty("hwType", "t1");
		h.addProperty("isPublic", "Y");
		h.addProperty("subject", "数学");
		h.addProperty("ownerId", "p1002");
		h.addProperty("ownerName", "王老师");
		// The same Calendar moves twice: back three days for createTime, then forward 3 +
		// dueInDays. That puts planFinishTime dueInDays from now; dueInDays -1 gives created three
		// days ago, due yesterday.
		c.add(Calendar.DATE, -3);
		h.addProperty("createTime", f.format(c.getTime()));
		c.add(Calendar.DATE, 3 + dueInDays);
		h.addProperty("planFinishTime", f.format(c.getTime()));
		h.addProperty("content", content);
		h.add("fileResources", new JsonArray());
		Backend.shared().store.add("workHomeworks", h);
	}

	@Test
	public void homeListsTheClassHomeworkStillDue() throws Exception {
		JsonObject student = MainTests.freshStudent("李雷");
		homework(student.get("classId").getAsString(), "完成课本第20页练习", 2);
		// Already past due, so it must not be listed. That leaves one row.
		homework(student.get("classId").getAsString(), "订正第一单元测验", -1);
		MainActivity main = MainTests.open();
		final ListView works = (ListView) MainTests.page(main, HomeNewFragment.class).getView().findViewById(R.id.workListView);
		TestSupport.waitFor(() -> works.getFooterViewsCount() == 1);
		assertEquals(1, MainTests.rows(works));
		assertEquals("完成课本第20页练习", MainTests.text(MainTests.row(works, 0), R.id.workName));

		// the practice footer offers the grade's subjects
		View footer = works.getAdapter().getView(works.getAdapter().getCount() - 1, null, works);
		footer.performClick();
		// The click is followed by a poll until the newest dialog is a SubjectAlertDialog, not by
		// an immediate check.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof SubjectAlertDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void withoutHomeworkTheHomeSaysSo() throws Exception {
		MainTests.freshStudent("韩梅梅");
		MainActivity main = MainTests.open();
		final ListView works = (ListView) MainTests.page(main, HomeNewFragment.class).getView().findViewById(R.id.workListView);
		TestSupport.waitFor(() -> works.getFooterViewsCount() == 1);
		assertEquals(0, MainTests.rows(works));
		// With no homework, the empty message is carried by a header row, read at adapter position
		// 0, while the data row count stays 0.
		assertEquals(1, works.getHeaderViewsCount());
		assertEquals("老师还未布置作业!", MainTests.text(works.getAdapter().getView(0, null, works), R.id.workName));
	}

	@Test
	public void shortcutTilesOpenWrongBookNotesAndPractice() throws Exception {
		TestSupport.login("13800000001", "123456");
		final MainActivity main = MainTests.open();
		GridView tiles = (GridView) MainTests.host(main).getView().findViewById(R.id.use_grid);
		assertEquals("错题本", MainTests.text(tiles.getAdapter().getView(0, null, tiles), R.id.use));
		assertEquals("笔记", MainTests.text(tiles.getAdapter().getView(1, null, tiles), R.id.use));
		assertEquals("巩固练习", MainTests.text(tiles.getAdapter().getView(2, null, tiles), R.id.use));

		// Each tile's click handler sits on its R.id.use view inside a freshly inflated row.
		tiles.getAdapter().getView(0, null, tiles).findViewById(R.id.use).performClick();
		assertEquals(AnalyticalWrongAcitivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		tiles.getAdapter().getView(2, null, tiles).findViewById(R.id.use).performClick();
		assertEquals(PracticeMainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// the notes tile signs in to the pen part; without a paired pen it goes to pairing
		TestSupport.waitFor(() -> ACache.get(main).getAsObject(Subject.key) != null);
		tiles.getAdapter().getView(1, null, tiles).findViewById(R.id.use).performClick();
		// A one-slot array lets the lambda keep the intent, since captured locals must be
		// effectively final. The loop stops at the first non-null one.
		final Intent[] started = new Intent[1];
		TestSupport.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(PenPairConnectionActivity.class.getName(), started[0].getComponent().getClassName());
	}
}
