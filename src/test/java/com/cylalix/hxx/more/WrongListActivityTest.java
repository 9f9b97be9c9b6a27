/*
 * Lists a subject's wrong papers and filters them by semester tab and source through a popup.
 * open() starts the screen with the Intent extras it reads. choose() taps the popup the way a user
 * would: it opens the popup, picks a semester tab, then a source cell. The tests then wait for the
 * first paper's name to change and open a paper into the question viewer.
 */
package com.cylalix.hxx.more;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.more.bean.WrongListNewBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The wrong papers of a subject, by semester and source. */
@RunWith(AppTestRunner.class)
public class WrongListActivityTest {

	private static WrongListActivity open(String subjectCode, String title, int pos) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WrongListActivity.class);
		// positionStr is put as an int, not a String.
		intent.putExtra("positionStr", pos);
		intent.putExtra("subjectCode", subjectCode);
		intent.putExtra("title", title);
		return Robolectric.buildActivity(WrongListActivity.class, intent).setup().get();
	}

	private static String firstPaper(ListView list) {
		// Returns null while the adapter is unset, so waitFor can poll this before the first load.
		return list.getAdapter() == null ? null : ((WrongListNewBean) list.getAdapter().getItem(0)).paperName;
	}

	/** Taps 选择, a semester tab (0..2) and a source button (0..6) of the popup. */
	private static void choose(WrongListActivity screen, int tab, int source) {
		screen.findViewById(R.id.tv_choose).performClick();
		// The tab index picks one of the three tab ids, so only 0 to 2 are valid.
		screen.popUpWindow.getContentView().findViewById(new int[]{R.id.tab1, R.id.tab2, R.id.tab3}[tab]).performClick();
		// Builds the source cell from the screen's grid adapter with no parent and taps it, so its
		// own click listener applies the filter.
		screen.gridViewadapter.getView(source, null, null).performClick();
	}

	@Test
	public void papersOfTheSemesterAndSourceOpenTheirQuestions() throws Exception {
		TestSupport.login("13800000001", "123456");
		WrongListActivity screen = open("2", "数学错题", 1);
		final ListView list = (ListView) screen.findViewById(R.id.lt);
		TestSupport.waitFor(() -> "有理数的加减法练习".equals(firstPaper(list)));
		assertEquals("数学错题", ((TextView) screen.findViewById(R.id.tv_title_name)).getText().toString());
		View row = list.getAdapter().getView(0, null, list);
		// The row reports how many wrong questions of the paper remain.
		assertEquals("还有2道错题", ((TextView) row.findViewById(R.id.tv_errorCount)).getText().toString());
		assertEquals(1, list.getAdapter().getCount());

		// Second semester tab and source 1 give a different single paper, whose code the opened
		// viewer receives.
		choose(screen, 1, 1);
		TestSupport.waitFor(() -> "一元一次方程课后作业".equals(firstPaper(list)));
		assertEquals(1, list.getAdapter().getCount());

		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(WrongBySubjectWebActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("ZY2023031", ((WrongListNewBean) next.getSerializableExtra("bean")).paperCode);
	}

	@Test
	public void theNotesSourceFindsTheNotesPapers() throws Exception {
		TestSupport.login("13800000001", "123456");
		WrongListActivity screen = open("3", "英语错题", 2);
		final ListView list = (ListView) screen.findViewById(R.id.lt);
		TestSupport.waitFor(() -> list.getAdapter() != null);

		choose(screen, 0, 2);
		// Source 2 has no papers for this subject, and the screen hides the list rather than
		// showing it empty.
		TestSupport.waitFor(() -> list.getVisibility() == View.GONE);
		choose(screen, 0, 5);
		// Source 5 finds the notes paper, and the list shows again.
		TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE);
		assertEquals("Starter Unit 笔记", firstPaper(list));
	}
}
