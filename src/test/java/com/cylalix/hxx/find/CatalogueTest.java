/*
 * Exercises the course catalogue and the search against the seeded courses, reading course names
 * directly from the adapter. filter() opens a filter's popup and taps one entry, handling both
 * popup layouts. names() turns the current rows into a list string for exact comparison. The tests
 * expect pages of 10 courses and expect each filter to reload from the first page.
 */
package com.cylalix.hxx.find;

import static com.cylalix.hxx.find.ShopTests.row;
import static com.cylalix.hxx.find.ShopTests.rows;
import static com.cylalix.hxx.find.ShopTests.settle;
import static com.cylalix.hxx.find.ShopTests.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.find.bean.CourseBean;
import com.cylalix.hxx.find.huischool.HuiSchoolCoursesActivity;
import com.cylalix.hxx.find.huischool.HuiSchoolCoursesDetailActivity;
import com.cylalix.hxx.find.huischool.HuiSchoolSearchActivity;
import com.cylalix.hxx.view.AutoListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The course catalogue with its grade, subject and edition filters, and the search. */
@RunWith(AppTestRunner.class)
public class CatalogueTest {

	/** Taps a filter and, in the popup it opens, the row with that text. */
	private static void filter(HuiSchoolCoursesActivity catalogue, int filterId, final String choice) throws Exception {
		// The popup already showing (or null) is remembered. The wait then ends only when a
		// different popup is showing, not on one left over from an earlier filter.
		final PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		catalogue.findViewById(filterId).performClick();
		TestSupport.waitFor(() -> {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return p != null && p != before && p.isShowing();
		});
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		List<TextView> choices = new ArrayList<>();
		ListView list = (ListView) content.findViewById(R.id.listView);
		// Some filter popups list entries through a ListView adapter, while others place the rows
		// directly in the lly_content group. In both cases the entry text sits in tv_content, and
		// that view is what gets clicked.
		if (list != null) {
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				choices.add((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_content));
			}
		} else {
			ViewGroup rows = (ViewGroup) content.findViewById(R.id.lly_content);
			for (int i = 0; i < rows.getChildCount(); i++) {
				choices.add((TextView) rows.getChildAt(i).findViewById(R.id.tv_content));
			}
		}
		for (TextView t : choices) {
			if (choice.equals(t.getText().toString())) {
				t.performClick();
				// settle() lets the reload finish before the caller counts rows.
				settle();
				return;
			}
		}
		// Failing here stops a renamed or missing choice from passing quietly with an unfiltered
		// list.
		throw new AssertionError("no choice " + choice);
	}

	private static List<String> names(AutoListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rows(list); i++) {
			// Adapter positions include header views, so index i is shifted by the header count to
			// reach the i-th course.
			names.add(((CourseBean) list.getAdapter().getItem(i + list.getHeaderViewsCount())).getCourse_name());
		}
		return names;
	}

	@Test
	public void gradeSubjectAndEditionNarrowTheCatalogue() throws Exception {
		HuiSchoolCoursesActivity catalogue = Robolectric.buildActivity(HuiSchoolCoursesActivity.class).setup().get();
		AutoListView list = (AutoListView) catalogue.findViewById(R.id.contact_list);
		settle();
		assertEquals("全部课程", text(catalogue.getWindow().getDecorView(), R.id.tv_title_name));
		// The unfiltered first page holds 10 rows. The first seeded course shows its lesson count
		// and learner count.
		assertEquals(10, rows(list));
		assertEquals("七年级数学同步精讲（上）", text(row(list, 0), R.id.tv_title));
		assertEquals("5课时", text(row(list, 0), R.id.tv_video_count));
		assertEquals("1368人在学", text(row(list, 0), R.id.tv_purchase_number));

		filter(catalogue, R.id.layout_grade, "七年级");
		assertEquals("七年级", text(catalogue.getWindow().getDecorView(), R.id.grade_btn));
		// Grade 七年级 leaves 7 courses, subject 数学 leaves 3, and edition 北师大课标版 leaves 1. Choosing
		// 全部版本 then brings back the three maths courses, so grade and subject stay applied.
		assertEquals(7, rows(list));
		filter(catalogue, R.id.layout_subject, "数学");
		assertEquals(3, rows(list));
		filter(catalogue, R.id.layout_edition, "北师大课标版");
		assertEquals("[七年级数学有理数专题]", names(list).toString());
		filter(catalogue, R.id.layout_edition, "全部版本");
		assertEquals("[七年级数学同步精讲（上）, 七年级数学有理数专题, 七年级数学几何初步]", names(list).toString());
	}

	@Test
	public void aFilterChosenAfterLoadingMoreShowsItsFirstPage() throws Exception {
		HuiSchoolCoursesActivity catalogue = Robolectric.buildActivity(HuiSchoolCoursesActivity.class).setup().get();
		AutoListView list = (AutoListView) catalogue.findViewById(R.id.contact_list);
		settle();
		// onLoad is called directly to fetch page two, giving 12 rows in all.
		catalogue.onLoad();
		settle();
		assertEquals(12, rows(list));

		filter(catalogue, R.id.layout_grade, "八年级");
		// After loading more, the grade filter must replace all 12 rows with the first page for
		// 八年级 rather than append to them. These five names are the complete expected list.
		assertEquals("[八年级数学全等三角形, 八年级物理声现象与光现象, 八年级物理运动和力, 八年级英语阅读理解提升, 八年级语文说明文阅读]",
				names(list).toString());
	}

	@Test
	public void searchFindsCoursesByNameAndOpensOne() throws Exception {
		HuiSchoolSearchActivity search = Robolectric.buildActivity(HuiSchoolSearchActivity.class).setup().get();
		AutoListView list = (AutoListView) search.findViewById(R.id.contact_list);
		EditText input = (EditText) search.findViewById(R.id.et_search);
		// The text is only set and then settled, with nothing submitted, so typing alone must
		// trigger the search.
		input.setText("物理");
		settle();
		assertEquals("[八年级物理声现象与光现象, 八年级物理运动和力]", names(list).toString());

		// Row 1 is 八年级物理运动和力, and its position is shifted by the header count. Its id, c10, must
		// reach the detail screen as COURSE_ID.
		list.performItemClick(row(list, 1), 1 + list.getHeaderViewsCount(), 0);
		Intent detail = shadowOf(search).getNextStartedActivity();
		assertEquals(HuiSchoolCoursesDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("c10", detail.getStringExtra("COURSE_ID"));
	}
}
