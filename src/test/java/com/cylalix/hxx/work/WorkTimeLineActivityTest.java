/*
 * Tests the study-record screen against the seeded backend. open builds the activity and waits
 * until the outer list's adapter holds at least one day. days reads the day beans back out of that
 * adapter, and row renders every day view and its nested list to find the item whose content text
 * matches. The first test checks the day labels and that tapping a row starts the guidance,
 * homework or exam screen with the right extras. The second checks paging, from 10 items to 11
 * after onLoadMore, and how finished items are shown. Each test sets the login first, then opens.
 */
package com.cylalix.hxx.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.work.bean.NewHomeWorkItem;
import com.cylalix.hxx.work.bean.WorkTimeLineBean;
import com.cylalix.hxx.work.exam.ExamAnswerQuestionActivity;
import com.cylalix.hxx.work.guidance.GuidanceDetailsActivity;
import com.cylalix.hxx.work.homework.HomeWorkDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The study record, grouped by day and paged, whose rows open the right detail screen. */
@RunWith(AppTestRunner.class)
public class WorkTimeLineActivityTest {

	private WorkTimeLineActivity open() throws Exception {
		// setup() takes the activity through create, start and resume. The record arrives later,
		// so waitFor polls until the first day is in the adapter; without it days() would read an
		// empty list.
		final WorkTimeLineActivity activity = Robolectric.buildActivity(WorkTimeLineActivity.class).setup().get();
		TestSupport.waitFor(() -> days(activity).size() > 0);
		return activity;
	}

	private static List<WorkTimeLineBean> days(WorkTimeLineActivity activity) {
		ListAdapter adapter = ((ListView) activity.findViewById(R.id.mListView)).getAdapter();
		List<WorkTimeLineBean> days = new ArrayList<WorkTimeLineBean>();
		// The null check lets days return an empty list before the activity has set an adapter, so
		// the waitFor predicate stays false instead of throwing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			days.add((WorkTimeLineBean) adapter.getItem(i));
		}
		return days;
	}

	/** The row of a day's list that shows the given content, as drawn on screen. */
	private static View row(WorkTimeLineActivity activity, String content) {
		ListView list = (ListView) activity.findViewById(R.id.mListView);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh view. Each day view holds its own
			// list under the same id mListView, and findViewById on the day view resolves to that
			// inner list, not the outer one.
			View day = list.getAdapter().getView(i, null, list);
			ListView items = (ListView) day.findViewById(R.id.mListView);
			for (int j = 0; j < items.getAdapter().getCount(); j++) {
				View row = items.getAdapter().getView(j, null, items);
				if (content.equals(((TextView) row.findViewById(R.id.content)).getText().toString())) {
					return row;
				}
			}
		}
		// The search takes the first match, in day order and then item order; no match fails the
		// test with the content in the message.
		throw new AssertionError("no row " + content);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void recordIsGroupedByDayAndRowsOpenTheirDetail() throws Exception {
		WorkTests.freshStudent();
		WorkTimeLineActivity activity = open();

		assertEquals("学习记录", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		List<WorkTimeLineBean> days = days(activity);
		// The newest day is labelled 今日 and starts with item g1001, the next is 昨日 with 3 items,
		// and the third day's time2 label ends in 月. The message argument shows that label if it
		// fails.
		assertEquals("今日", days.get(0).getTime1());
		assertEquals("g1001", days.get(0).getWorkItemList().get(0).getHgid());
		assertEquals("昨日", days.get(1).getTime1());
		assertEquals(3, days.get(1).getWorkItemList().size());
		assertTrue(days.get(2).getTime2(), days.get(2).getTime2().endsWith("月"));

		View guidance = row(activity, "有理数的加法 课前导学");
		assertEquals("未完成", text(guidance, R.id.hasComplete));
		assertEquals("未参与", text(row(activity, "Unit 1 单词预习"), R.id.hasComplete));
		assertEquals("未确认", text(row(activity, "本周五下午3点召开家长会，请同学们转告家长准时参加。"), R.id.hasComplete));
		View test = row(activity, "第一章 有理数 单元检测");
		assertEquals("共4题", text(test, R.id.hasSubmit));

		// getNextStartedActivity pops the intent queue, so each check below sees only the intent
		// started by its own tap.
		WorkTests.tap(guidance, guidance.findViewById(R.id.content));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(GuidanceDetailsActivity.class.getName(), opened.getComponent().getClassName());
		// A guidance row hands the whole item to the detail screen as the serializable extra
		// NewHomeWorkItem.
		assertEquals("g1001", ((NewHomeWorkItem) opened.getSerializableExtra("NewHomeWorkItem")).getHgid());

		View homework = row(activity, "完成课本第12页练习第1-4题，写在作业本上拍照上传。");
		WorkTests.tap(homework, homework.findViewById(R.id.content));
		opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(HomeWorkDetailsActivity.class.getName(), opened.getComponent().getClassName());

		WorkTests.tap(test, test.findViewById(R.id.content));
		opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(ExamAnswerQuestionActivity.class.getName(), opened.getComponent().getClassName());
		// An unfinished test opens the answering screen, with the paper id in the PaperId extra.
		assertEquals("e3001", opened.getStringExtra("PaperId"));
	}

	@Test
	public void loadingMoreAppendsTheNextPageAndDoneItemsShowTheirResult() throws Exception {
		// This account's record holds 11 items, one more than the first page shows.
		TestSupport.login("13800000001", "123456");
		WorkTimeLineActivity activity = open();
		int shown = 0;
		for (WorkTimeLineBean day : days(activity)) {
			shown += day.getWorkItemList().size();
		}
		assertEquals(10, shown);

		// onLoadMore is called directly rather than by scrolling. count reaching 11 shows the
		// second page was appended, and its single item h2005 becomes the first item of the last
		// day.
		activity.onLoadMore();
		TestSupport.waitFor(() -> count(activity) == 11);
		List<WorkTimeLineBean> days = days(activity);
		NewHomeWorkItem last = days.get(days.size() - 1).getWorkItemList().get(0);
		assertEquals("h2005", last.getHgid());
		assertEquals("已完成", text(row(activity, last.getContent()), R.id.hasComplete));

		View test = row(activity, "Unit 1 小测");
		// A finished test shows its right count and opens the analysis screen instead of the
		// answering one, still keyed by PaperId.
		assertEquals("正确1题", text(test, R.id.ringtCount));
		WorkTests.tap(test, test.findViewById(R.id.content));
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(ExamAnalyzeDetailStudentActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("e3002", opened.getStringExtra("PaperId"));
	}

	/**
	 * count sums the items across all day groups and serves as the waitFor condition after loading
	 * more.
	 */
	private static int count(WorkTimeLineActivity activity) {
		int n = 0;
		for (WorkTimeLineBean day : days(activity)) {
			n += day.getWorkItemList().size();
		}
		return n;
	}
}
