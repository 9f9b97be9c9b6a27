/*
 * Checks the paper detail screen in two states: a paused paper that resumes with its saved answer,
 * and an unknown paper id that cannot be started. The first test records the pause through a
 * backend call before the screen is built, so the screen loads that pause. The second test builds
 * the activity by hand with package_id and ep_id extras.
 */
package com.cylalix.hxx.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.exam.html5.ExamNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The paper's detail screen, and starting or resuming the exam from it. */
@RunWith(AppTestRunner.class)
public class SingleTestDetailsActivityTest {

	@Test
	public void pausedPaperShowsDetailsAndResumesWhereItStopped() throws Exception {
		ExamTests.freshStudent();
		// The pause stores timing 600 and one answer, B for question 4101, under pauseId 4102. The
		// detail screen must find this record to resume the paper rather than start it fresh.
		ExamTests.call("hks.pauseExam", "epId", "e104", "packageId", "pk103", "timing", "600", "pauseId", "4102",
				"answerList", "[{\"q_id\":4101,\"answer\":\"B\"}]");

		SingleTestDetailsActivity details = ExamTests.details("pk103", "e104");
		assertEquals("数学", ((TextView) details.findViewById(R.id.title)).getText().toString());
		assertEquals("数", ((TextView) details.findViewById(R.id.subjectLogo)).getText().toString());
		assertEquals("时长40分钟", ((TextView) details.findViewById(R.id.countTime)).getText().toString());
		assertEquals("20", ((TextView) details.findViewById(R.id.total_score)).getText().toString());
		assertEquals(1, ExamTests.texts(ExamTests.screen(details), "1-2题").size());
		assertEquals(1, ExamTests.texts(ExamTests.screen(details), "选择题").size());

		details.findViewById(R.id.beginTest).performClick();
		Intent exam = shadowOf(details).getNextStartedActivity();
		assertEquals(ExamNewActivity.class.getName(), exam.getComponent().getClassName());
		assertEquals("4102", exam.getStringExtra("pauseId"));
		// 2400 is the 时长40分钟 shown above expressed in seconds (40 × 60). 1800 equals 2400 minus
		// the 600 passed to the pause.
		assertEquals("1800", exam.getStringExtra("timing"));
		assertEquals("2400", exam.getStringExtra("duration"));
		@SuppressWarnings("unchecked")
		List<String> lines = (List<String>) exam.getSerializableExtra("jsonList");
		assertEquals(2, lines.size());
		assertTrue(lines.get(0).contains("\"sub_answer\":\"B\""));
		assertFalse("no answer key before the paper is handed in", lines.get(0).contains("q_answer"));
		// Starting the exam also finishes the detail screen.
		assertTrue(details.isFinishing());
	}

	@Test
	public void unknownPaperCannotBeStarted() throws Exception {
		ExamTests.freshStudent();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingleTestDetailsActivity.class);
		// pk103 is the same package that loads in the test above. Only the ep_id e999 differs.
		intent.putExtra("package_id", "pk103");
		intent.putExtra("ep_id", "e999");
		SingleTestDetailsActivity details = Robolectric.buildActivity(SingleTestDetailsActivity.class, intent)
				.setup().get();
		// The failed load shows up only as this toast, so the test waits for it before checking
		// the button.
		TestSupport.waitFor(() -> "网络不佳，稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(details.findViewById(R.id.beginTest).isEnabled());
	}
}
