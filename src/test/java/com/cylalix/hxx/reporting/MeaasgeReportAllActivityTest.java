/*
 * Drives the score-message report screen from a MessageBean that carries a package id and a
 * subject id. The results it reads are written into the backend store by ReportTests. Each test
 * seeds a fresh paper and students, logs in, and builds the activity through its full lifecycle.
 * It then polls with TestSupport.waitFor, because the report loads asynchronously. The first test
 * checks the figures and the close button. The second starts with no result, sees the reload
 * panel, then adds a result and reloads.
 */
package com.cylalix.hxx.reporting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.more.bean.MessageBean;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The report detail of a score message (a class exam: exam = paper package, subject = the paper's). */
@RunWith(AppTestRunner.class)
public class MeaasgeReportAllActivityTest {

	/**
	 * Report type "1" and subject "2" match the paper's ep_subject_id. The exam id is the package
	 * id, not the ep_id. setup() runs create, start and resume, so loading has already begun when
	 * this returns.
	 */
	private static MeaasgeReportAllActivity open(String examId, String subjectId) {
		MessageBean message = new MessageBean();
		message.setId("m1");
		message.setReportType("1");
		message.setExamId(examId);
		message.setSubjectId(subjectId);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MeaasgeReportAllActivity.class);
		intent.putExtra("messageBean", message);
		return Robolectric.buildActivity(MeaasgeReportAllActivity.class, intent).setup().get();
	}

	/**
	 * Inflates a fresh row, with no convertView, and joins its title and value texts, so a row
	 * reads as one string such as the title followed by 40.
	 */
	private static String row(ListView list, int position) {
		View item = list.getAdapter().getView(position, null, list);
		return ((TextView) item.findViewById(R.id.item_title)).getText() + ""
				+ ((TextView) item.findViewById(R.id.item_value)).getText();
	}

	@Test
	public void reportShowsScoreAgainstClassAndGrade() throws Exception {
		JsonObject paper = ReportTests.paper();
		JsonObject me = ReportTests.student("s001", "c701", "7");
		// Own score is 10+10+0+20 = 40. Class c701 holds 40 and 20, so its average is 30. School
		// s001 grade 7 holds 40, 20 and 50, giving 110 / 3 = 36.7. The s002 student's 0 enters
		// neither average.
		ReportTests.result(me, paper, 10, 10, 0, 20, 600);
		ReportTests.result(ReportTests.student("s001", "c701", "7"), paper, 10, 0, 0, 10, 600);
		ReportTests.result(ReportTests.student("s001", "c702", "7"), paper, 10, 10, 10, 20, 600);
		ReportTests.result(ReportTests.student("s002", "c801", "7"), paper, 0, 0, 0, 0, 600);
		ReportTests.login(me);

		final MeaasgeReportAllActivity report = open(Store.str(paper, "package_id"), "2");
		final ListView list = (ListView) report.findViewById(R.id.subjectListView);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals("详情", ((TextView) report.findViewById(R.id.tv_title_name)).getText().toString());
		assertEquals("有理数单元测验", ((TextView) report.findViewById(R.id.exam_title)).getText().toString());
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("我的得分:40", row(list, 0));
		assertEquals("试卷满分:50", row(list, 1));
		assertEquals("班级平均分:30", row(list, 2));
		assertEquals("年级平均分:36.7", row(list, 3));
		// There is one other classmate (20), and all of them are beaten, hence 100%. There are two
		// other s001 grade students (20 and 50), and one is beaten, hence 50%.
		assertEquals("你击败了100%的同班同学", ((TextView) report.findViewById(R.id.beat_class)).getText().toString());
		assertEquals("你击败了50%的年级同学", ((TextView) report.findViewById(R.id.beat_school)).getText().toString());
		assertEquals(R.drawable.report_1,
				shadowOf(((ImageView) report.findViewById(R.id.leve_img)).getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, report.findViewById(R.id.message_layout).getVisibility());

		report.findViewById(R.id.btn_common).performClick();
		assertTrue(report.isFinishing());
	}

	@Test
	public void subjectWithoutScoreOffersReload() throws Exception {
		JsonObject paper = ReportTests.paper();
		JsonObject me = ReportTests.student("s001", "c701", "7");
		ReportTests.login(me);

		final MeaasgeReportAllActivity report = open(Store.str(paper, "package_id"), "2");
		// No result exists yet, so the load ends on the no-network panel instead of the message
		// layout.
		TestSupport.waitFor(() -> report.findViewById(R.id.lly_no_network).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, report.findViewById(R.id.message_layout).getVisibility());

		// The score arrives (the paper is marked); reloading shows it.
		ReportTests.result(me, paper, 10, 10, 10, 0, 600);
		// Reloading queries again. The result now present is 10+10+10+0 = 30, with the subjective
		// 0 set rather than null, so the panels swap and the first row shows 30.
		report.findViewById(R.id.reloadbtn).performClick();
		TestSupport.waitFor(() -> report.findViewById(R.id.message_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, report.findViewById(R.id.lly_no_network).getVisibility());
		assertEquals("我的得分:30", row((ListView) report.findViewById(R.id.subjectListView), 0));
	}
}
