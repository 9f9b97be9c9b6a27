/*
 * Walks the new practice home as the seeded account. It waits for the loaded totals, draws the
 * whole screen once, then uses the same subject picker from both entry buttons. The synchronous
 * button passes the chosen AccountInformationBean to SynchronousPracticeActivity. The intelligent
 * button builds a PracticeUrlParam with the intelligent flag for PracticeDoActivity. Each click's
 * result is read from the shadow's started-activity queue, so every click and its read must stay
 * paired.
 */
package com.cylalix.hxx.practicenew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.practice.PracticeTests;
import com.cylalix.hxx.practicenew.bean.PracticeUrlParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/** The new practice home "巩固练习" with its totals, and the subject picker of both practices. */
@RunWith(AppTestRunner.class)
public class PracticeMainActivityTest {

	/**
	 * NATIVE graphics mode makes the draw below render into a real bitmap, so the right-rate
	 * ring's drawing code runs.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void homeShowsTotalsAndTheSubjectPickerOpensBothPractices() throws Exception {
		TestSupport.login("13800000001", "123456");
		PracticeMainActivity main = Robolectric.buildActivity(PracticeMainActivity.class).setup().get();
		final TextView totals = (TextView) main.findViewById(R.id.today_count);
		TestSupport.waitFor(() -> totals.getText().toString().contains("累计做题28道"));
		// The whole text is compared, so the wording, the newline and the 100% line must all
		// match.
		assertEquals("今日做题0道 累计做题28道\n你已打败100%的小伙伴", totals.getText().toString());
		// the screen as drawn: the right-rate ring with its caption
		View screen = main.getWindow().getDecorView();
		// Nothing is asserted on the bitmap; the draw only has to complete without throwing.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));

		main.findViewById(R.id.synchronous_btn).performClick();
		TestSupport.waitFor(() -> PracticeTests.text("数学") != null);
		PracticeTests.text("数学").performClick();
		Intent synchronous = shadowOf(main).getNextStartedActivity();
		assertEquals(SynchronousPracticeActivity.class.getName(), synchronous.getComponent().getClassName());
		assertEquals("2", ((AccountInformationBean) synchronous.getSerializableExtra("AccountInformationBean")).getSubjectId());

		main.findViewById(R.id.intelligence_btn).performClick();
		// Unlike the first opening, the picker is not polled for here. idle alone must put 英语 on
		// screen, or text() returns null and the click throws.
		PracticeTests.idle();
		PracticeTests.text("英语").performClick();
		Intent intelligent = shadowOf(main).getNextStartedActivity();
		assertEquals(PracticeDoActivity.class.getName(), intelligent.getComponent().getClassName());
		PracticeUrlParam params = (PracticeUrlParam) intelligent.getSerializableExtra("params");
		assertEquals(PracticeUrlParam.ZHINENG_FLAG, params.flag);
		assertEquals("3", params.subjectId);
		// userCode and periodId are expected to come from the logged-in account, not from the
		// chosen subject.
		assertEquals("p1001", params.userCode);
		assertEquals("2", params.periodId);

		main.findViewById(R.id.itxt_more).performClick();
		assertTrue(shadowOf(main).getNextStartedActivity().getComponent().getClassName().endsWith("PracticeHistoryActivity"));
	}
}
