/*
 * Opens the self-marking hub of a submitted paper through MarkingTests.hub and checks what it
 * shows and where it leads. Without a second argument, the hub offers the marking button and the
 * answer-card upload. The button opens the marking page with the paper's ids, title, subject and
 * question groups. With "3" passed, it hides that button and offers the marked view, which opens
 * the resolve screen.
 */
package com.cylalix.hxx.markexampapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import backend.Store;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.markexampapers.html5.ExaminesScoreNewActivity;
import com.cylalix.hxx.more.ResolveNewActivity;
import com.cylalix.hxx.reporting.ReportTests;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/** The self-marking hub of a submitted paper. */
@RunWith(AppTestRunner.class)
public class MarkExamPapersMainActivityTest {

	private static String text(MarkExamPapersMainActivity hub, int id) {
		return ((TextView) hub.findViewById(id)).getText().toString();
	}

	@Test
	public void hubShowsThePaperAndOpensMarking() throws Exception {
		JsonObject paper = ReportTests.paper();
		JsonObject me = ReportTests.student("s001", "c701", "7");
		ReportTests.result(me, paper, 10, 0, 10, null, 600);
		ReportTests.login(me);

		// Objective answers of 10, 0 and 10 give 得分20 out of 30. The single subjective question is
		// worth 20, which makes the 50-mark total.
		MarkExamPapersMainActivity hub = MarkingTests.hub(paper, null);
		assertEquals("试卷批阅", text(hub, R.id.title));
		assertEquals("有理数单元测验", text(hub, R.id.ep_title));
		assertEquals("总分50分", text(hub, R.id.max_score));
		assertEquals("时长60分钟", text(hub, R.id.timing));
		assertTrue(text(hub, R.id.finish_time).startsWith("交卷时间2023-12-01"));
		assertEquals("一客观题", text(hub, R.id.kgtInfo1));
		assertEquals("得分20 满分30", text(hub, R.id.kgtInfo2));
		assertEquals("二主观题(1题 共20分)", text(hub, R.id.zgtInfo));
		assertEquals(View.VISIBLE, hub.findViewById(R.id.readOver).getVisibility());
		assertEquals(View.GONE, hub.findViewById(R.id.ll_ReadOver).getVisibility());
		// isShown also requires every parent to be visible, not only the upload button itself.
		assertTrue(hub.findViewById(R.id.upLoadAnswerCard).isShown());

		// Both ids, the title, the subject and both question groups are passed along in the
		// intent.
		hub.findViewById(R.id.readOver).performClick();
		Intent marking = shadowOf(hub).getNextStartedActivity();
		assertEquals(ExaminesScoreNewActivity.class.getName(), marking.getComponent().getClassName());
		assertEquals(Store.str(paper, "ep_id"), marking.getStringExtra("ep_id"));
		assertEquals(Store.str(paper, "package_id"), marking.getStringExtra("package_id"));
		assertEquals("有理数单元测验", marking.getStringExtra("epTitle"));
		assertEquals("数学", marking.getStringExtra("ep_subject_name"));
		assertEquals("2", marking.getStringExtra("ep_subject_id"));
		assertEquals(2, ((List<?>) marking.getSerializableExtra("group")).size());
	}

	@Test
	public void paperBeingMarkedOffersTheMarkedViewInstead() throws Exception {
		JsonObject paper = ReportTests.paper();
		JsonObject me = ReportTests.student("s001", "c701", "7");
		ReportTests.result(me, paper, 10, 0, 10, null, 600);
		ReportTests.login(me);

		// "3" is passed as hub's second argument, which swaps the marking button for the marked
		// view.
		MarkExamPapersMainActivity hub = MarkingTests.hub(paper, "3");
		assertEquals(View.GONE, hub.findViewById(R.id.readOver).getVisibility());
		assertEquals(View.VISIBLE, hub.findViewById(R.id.ll_ReadOver).getVisibility());
		// The marked view opens the resolve screen for the same paper.
		hub.findViewById(R.id.ll_ReadOver).performClick();
		Intent resolve = shadowOf(hub).getNextStartedActivity();
		assertEquals(ResolveNewActivity.class.getName(), resolve.getComponent().getClassName());
		assertEquals(Store.str(paper, "ep_id"), resolve.getStringExtra("ep_id"));
	}
}
