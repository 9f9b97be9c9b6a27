/*
 * Builds a one-page exam list in memory and shows it in the question-analysis pager. The list
 * holds a reading question whose only sub-question is a two-option choice. The list reaches
 * `AllAnalyticalFragment` in one of two ways: as the fragment argument `"examPerPageList"` via
 * `shownIn`, or as the `TestActivity` extra `"examPerPageListAnalytical"`. The tests check the
 * group header, the nested pager of sub-questions and the highlight on the right option. They also
 * check that a detach/attach rebuild keeps one page per question and that a stop/restart keeps the
 * current page.
 */
package com.cylalix.hxx.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.exam.bean.ComplexProblemContentBean;
import com.cylalix.hxx.exam.bean.ExamPerPageBean;
import com.cylalix.hxx.exam.bean.ProblemContentBean;
import com.cylalix.hxx.exam.bean.ProblemTitleBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

/** The question-analysis pager (a reading question with a choice sub-question). */
@RunWith(AppTestRunner.class)
public class AllAnalyticalFragmentTest {

	/**
	 * Returns a new list on each call, so callers can append one list to another and get
	 * independent pages. The page is flagged complex and not objective. Its title declares one
	 * question, and that question holds exactly one sub-question.
	 */
	private static ArrayList<ExamPerPageBean> reading() {
		ProblemTitleBean title = new ProblemTitleBean();
		title.setGroup_name("阅读理解");
		title.setQuestions_count(1);
		title.setIntroduction("阅读短文，回答问题。");
		ComplexProblemContentBean sub = new ComplexProblemContentBean();
		sub.setQ_id(5201);
		sub.setQ_type(1);
		sub.setSort(1);
		sub.setQ_body("文中“它”指的是（　　）");
		sub.setOptions_1("春风");
		sub.setOptions_2("春雨");
		// This key is what puts the right-option background on the second option row in the first
		// test.
		sub.setQ_answer("B");
		ProblemContentBean question = new ProblemContentBean();
		question.setQ_id(5200);
		question.setQ_type(3);
		question.setSort(1);
		question.setQ_body("阅读《春》的选段。");
		// The parent question has an empty key; the answer that gets marked lives on the
		// sub-question.
		question.setQ_answer("");
		question.setqList(new ArrayList<ComplexProblemContentBean>(Arrays.asList(sub)));
		ExamPerPageBean page = new ExamPerPageBean();
		page.setPtBean(title);
		page.setPcBean(question);
		page.setComplex(true);
		page.setObjective(false);
		return new ArrayList<ExamPerPageBean>(Arrays.asList(page));
	}

	@Test
	public void aSubQuestionMarksItsOwnRightOption() throws Exception {
		TestActivity host = Robolectric.buildActivity(TestActivity.class).setup().get();
		AllAnalyticalFragment fragment = shownIn(host);

		View root = fragment.getView();
		// The header is the group name followed by position and question count: "阅读理解" plus
		// "(1/1)".
		assertEquals("阅读理解(1/1)", ((TextView) root.findViewById(R.id.testing_types)).getText().toString());
		ViewPager pages = (ViewPager) root.findViewById(R.id.viewpager);
		// Calling `instantiateItem` directly builds the page view without scrolling or waiting for
		// a layout pass.
		View page = (View) pages.getAdapter().instantiateItem(pages, 0);
		ViewPager subs = (ViewPager) page.findViewById(R.id.pager);
		View sub = (View) subs.getAdapter().instantiateItem(subs, 0);
		ListView options = (ListView) sub.findViewById(R.id.mListView1);
		// Adapter rows 1 and 2 hold options A and B. Row 2's checkbox text is asserted to be "B".
		View a = options.getAdapter().getView(1, null, options).findViewById(R.id.mCheckBox);
		View b = options.getAdapter().getView(2, null, options).findViewById(R.id.mCheckBox);
		assertEquals("B", ((TextView) b).getText().toString());
		// Only the option matching the sub-question's key "B" gets the `options_for` background;
		// option A must not have it.
		assertEquals(R.drawable.options_for, shadowOf(b.getBackground()).getCreatedFromResId());
		assertNotEquals(R.drawable.options_for, shadowOf(a.getBackground()).getCreatedFromResId());
	}

	@Test
	public void aViewBuiltAgainKeepsOnePagePerQuestion() throws Exception {
		TestActivity host = Robolectric.buildActivity(TestActivity.class).setup().get();
		AllAnalyticalFragment fragment = shownIn(host);
		// Back from the back stack the fragment builds its view again on the same instance.
		host.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
		host.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();

		ViewPager pages = (ViewPager) fragment.getView().findViewById(R.id.viewpager);
		assertEquals(1, pages.getAdapter().getCount());
	}

	@Test
	public void theActivityBuildsThePagesFromItsExtras() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class);
		// The activity reads a different key from the fragment argument used in `shownIn`.
		intent.putExtra("examPerPageListAnalytical", reading());
		TestActivity screen = Robolectric.buildActivity(TestActivity.class, intent).setup().get();
		assertEquals("阅读理解(1/1)", ((TextView) screen.findViewById(R.id.testing_types)).getText().toString());
		assertEquals("阅读短文，回答问题。", ((TextView) screen.findViewById(R.id.testing_title)).getText().toString());
		assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getAdapter().getCount());
	}

	@Test
	public void theActivityKeepsItsPageWhenTheUserComesBack() throws Exception {
		ArrayList<ExamPerPageBean> pages = reading();
		// Two copies give the pager a page at index 1 to return to.
		pages.addAll(reading());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestActivity.class);
		intent.putExtra("examPerPageListAnalytical", pages);
		ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class, intent).setup();
		ViewPager pager = (ViewPager) controller.get().findViewById(R.id.viewpager);
		// Passing `false` skips the smooth scroll, so the current item changes at once.
		pager.setCurrentItem(1, false);

		// The activity goes through a full stop and restart without being recreated, and page 1
		// must still be showing afterwards.
		controller.pause().stop().restart().start().resume();
		assertEquals(1, ((ViewPager) controller.get().findViewById(R.id.viewpager)).getCurrentItem());
	}

	/** The analysis pager of the reading question, shown in the host. */
	private static AllAnalyticalFragment shownIn(TestActivity host) {
		AllAnalyticalFragment fragment = new AllAnalyticalFragment();
		Bundle args = new Bundle();
		args.putSerializable("examPerPageList", reading());
		fragment.setArguments(args);
		// `commitNow` runs the transaction synchronously, so the fragment's view exists when this
		// method returns.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}
}
