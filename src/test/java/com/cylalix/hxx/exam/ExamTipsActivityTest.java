/*
 * Opens the exam tips from a paper's detail screen and pages through them. There are three pages.
 * The control label stays the same on the first two and changes on the last. Tapping the layout
 * then closes the tips without starting any other screen.
 */
package com.cylalix.hxx.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.view.MyScrollLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The exam tips, opened from the paper's detail screen. */
@RunWith(AppTestRunner.class)
public class ExamTipsActivityTest {

	@Test
	public void threePagesThenEnterClosesTheTips() throws Exception {
		ExamTests.freshStudent();
		SingleTestDetailsActivity details = ExamTests.details("pk101", "e101");
		// On the detail screen the right button opens the tips rather than the exam.
		details.findViewById(R.id.right_btn).performClick();
		Intent intent = shadowOf(details).getNextStartedActivity();
		assertEquals(ExamTipsActivity.class.getName(), intent.getComponent().getClassName());

		ExamTipsActivity tips = Robolectric.buildActivity(ExamTipsActivity.class, intent).setup().get();
		TextView control = (TextView) tips.findViewById(R.id.tv_control);
		MyScrollLayout pages = (MyScrollLayout) tips.findViewById(R.id.ScrollLayout);
		assertEquals(3, pages.getChildCount());
		assertEquals("跳过", control.getText().toString());
		// snapToScreen moves the pager directly; the label changes only when the last page, index
		// 2, is reached.
		pages.snapToScreen(1);
		assertEquals("跳过", control.getText().toString());
		pages.snapToScreen(2);
		assertEquals("进入", control.getText().toString());

		// Tapping the layout finishes the tips and starts nothing, so the user returns to the
		// detail screen.
		tips.findViewById(R.id.llayout).performClick();
		assertTrue(tips.isFinishing());
		assertNull(shadowOf(tips).getNextStartedActivity());
	}
}
