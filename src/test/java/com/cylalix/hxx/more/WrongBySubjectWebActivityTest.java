/*
 * Shows the wrong questions of one paper, one WebView page per question in a ViewPager. A tv_count
 * label tracks the current page. The test passes a paper bean for the seeded account, waits for
 * the counter, checks the first page's HTML, then moves the pager.
 */
package com.cylalix.hxx.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.TextView;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.more.bean.WrongListNewBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The wrong questions of a paper, one page each. */
@RunWith(AppTestRunner.class)
public class WrongBySubjectWebActivityTest {

	@Test
	public void eachWrongQuestionOfThePaperIsAPage() throws Exception {
		TestSupport.login("13800000001", "123456");
		// Only paperCode and paperName are set; the screen loads the questions by the code and
		// shows the name.
		WrongListNewBean bean = new WrongListNewBean();
		bean.paperCode = "LX2023101";
		bean.paperName = "有理数的加减法练习";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WrongBySubjectWebActivity.class);
		intent.putExtra("bean", bean);
		WrongBySubjectWebActivity screen = Robolectric.buildActivity(WrongBySubjectWebActivity.class, intent).setup().get();
		final TextView count = (TextView) screen.findViewById(R.id.tv_count);
		// 1/2 means the paper's two wrong questions have loaded and the first is showing.
		TestSupport.waitFor(() -> "1/2".equals(count.getText().toString()));
		assertEquals("有理数的加减法练习", ((TextView) screen.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("错题详情", ((TextView) screen.findViewById(R.id.title)).getText().toString());

		ViewPager pager = (ViewPager) screen.findViewById(R.id.viewPager_uc_new_stu_big_pic);
		// Page views are created only after the adapter is set, so the pager may have no children
		// at first.
		TestSupport.waitFor(() -> pager.getChildCount() > 0);
		String page = shadowOf((WebView) pager.getChildAt(0)).getLastLoadDataWithBaseURL().data;
		// The page HTML carries the question text, the student's answer B and the correct answer
		// C.
		assertTrue(page, page.contains("计算 (−3) + 5 的结果是") && page.contains("我的答案：B") && page.contains("正确答案：C"));

		pager.setCurrentItem(1);
		// Moving the pager updates the counter at once, so no wait is needed.
		assertEquals("2/2", count.getText().toString());
	}
}
