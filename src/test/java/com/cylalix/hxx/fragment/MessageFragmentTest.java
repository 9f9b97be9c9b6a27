/*
 * Tests the score-release messages tab. The messages are inserted into the store's scoreMessages
 * collection for a fresh student. The tests cover paging ten at a time, opening the report
 * activity by message type, marking a message read, and showing the server's refusal once the
 * account is removed. The helper fills fields by reportType. For "2", code is the student's examNo
 * and viewUrl is built from examId and code. For any other type, code and viewUrl are empty and
 * subjectId is "2".
 */
package com.cylalix.hxx.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import backend.Backend;
import backend.Store;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.MainActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.more.bean.MessageBean;
import com.cylalix.hxx.reporting.MeaasgeReportAllActivity;
import com.cylalix.hxx.reporting.YKLXReportActivity;
import com.cylalix.hxx.view.AutoListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/** The score-release messages tab. */
@RunWith(AppTestRunner.class)
public class MessageFragmentTest {

	/**
	 * A score-release message to the student, sent on the day given (unread); a stage exam's (reportType "2")
	 * report is a web page of the package and the student's exam number. Returns the message's id.
	 */
	private static String message(JsonObject student, String title, String day, String reportType, String examId) {
		JsonObject m = new JsonObject();
		String id = "m" + Backend.shared().store.nextId();
		// examNo is read from the student's store record.
		String code = "2".equals(reportType) ? Store.str(student, "examNo") : "";
		m.addProperty("id", id);
		m.addProperty("msgId", "a" + id);
		m.addProperty("sendeeId", Store.str(student, "personId"));
		m.addProperty("title", title);
		m.addProperty("publisherId", "s001");
		m.addProperty("publisherName", "光谷第一中学教务处");
		m.addProperty("publishDate", day + " 17:30:00");
		m.addProperty("isRead", 0);
		m.addProperty("status", 0);
		m.addProperty("viewUrl", code.isEmpty() ? "" : "/yklx/report?examId=" + examId + "&code=" + code);
		m.addProperty("examId", examId);
		m.addProperty("subjectId", code.isEmpty() ? "2" : "");
		m.addProperty("code", code);
		m.addProperty("reportType", reportType);
		Backend.shared().store.add("scoreMessages", m);
		return id;
	}

	@Test
	public void messagesComeAPageAtATimeAndATapOpensTheReport() throws Exception {
		JsonObject student = MainTests.freshStudent("李雷");
		// Ten weekly messages plus the two exam messages make twelve: a first page of ten, then
		// twelve after onLoad.
		String[] weeks = {"09-22", "09-29", "10-13", "10-20", "10-27", "11-03", "11-17", "11-24", "12-01", "12-08"};
		String[] numbers = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
		String newestId = null;
		for (int i = 0; i < weeks.length; i++) {
			// newestId ends as the 12-08 message's id, which lists first.
			newestId = message(student, "七年级(1)班第" + numbers[i] + "周数学周测", "2023-" + weeks[i], "1", "wk" + (i + 1));
		}
		message(student, "2023年光谷第一中学七年级第一次月考", "2023-10-08", "2", "pk103");
		message(student, "2023年光谷第一中学七年级期中联考", "2023-11-10", "2", "pk101");
		MainActivity main = MainTests.open();
		MainTests.tab(main, R.id.tab_message);
		MessageFragment page = MainTests.page(main, MessageFragment.class);
		final AutoListView list = (AutoListView) page.getView().findViewById(R.id.contact_list);
		TestSupport.waitFor(() -> MainTests.rows(list) == 10);
		View newest = MainTests.row(list, 0);
		// The row title depends on the message type, not the stored title. The stored title shows
		// as the content.
		assertEquals("测验成绩发布啦", MainTests.text(newest, R.id.messageTitle));
		assertEquals("七年级(1)班第十周数学周测", MainTests.text(newest, R.id.messageContent));
		assertEquals("2023-12-08", MainTests.text(newest, R.id.messageTime));
		assertEquals(View.VISIBLE, newest.findViewById(R.id.unreadLine).getVisibility());

		page.onLoad();
		TestSupport.waitFor(() -> MainTests.rows(list) == 12);
		// The oldest message, from 09-22, is last at data row 11.
		assertEquals("七年级(1)班第一周数学周测", MainTests.text(MainTests.row(list, 11), R.id.messageContent));

		// performItemClick takes an adapter position, so the header count is added to data row 0.
		list.performItemClick(newest, list.getHeaderViewsCount(), 0);
		Intent report = shadowOf(main).getNextStartedActivity();
		assertEquals(MeaasgeReportAllActivity.class.getName(), report.getComponent().getClassName());
		assertEquals(newestId, ((MessageBean) report.getSerializableExtra("messageBean")).getId());
		// Re-reading row 0 after the tap shows the unread line gone.
		assertEquals(View.GONE, MainTests.row(list, 0).findViewById(R.id.unreadLine).getVisibility());

		// 期中联考 is a stage exam: its report is a web page
		View stage = MainTests.row(list, 4);
		assertEquals("考试成绩发布啦", MainTests.text(stage, R.id.messageTitle));
		list.performItemClick(stage, list.getHeaderViewsCount() + 4, 4);
		Intent yklx = shadowOf(main).getNextStartedActivity();
		assertEquals(YKLXReportActivity.class.getName(), yklx.getComponent().getClassName());
		// The URL is the backend URL with the message's viewUrl appended.
		assertEquals(Backend.shared().url() + "/yklx/report?examId=pk101&code=" + Store.str(student, "examNo"),
				yklx.getStringExtra("url"));
	}

	@Test
	public void aRefusedListShowsTheServerMessage() throws Exception {
		JsonObject student = MainTests.freshStudent("李雷");
		MainActivity main = MainTests.open();
		MainTests.tab(main, R.id.tab_message);
		final View page = MainTests.page(main, MessageFragment.class).getView();
		// A student with no messages first sees the empty panel.
		TestSupport.waitFor(() -> page.findViewById(R.id.lly_no_message).getVisibility() == View.VISIBLE);

		// the account is gone at the server: reloading is refused with its reason
		Backend.shared().store.remove("users", student);
		page.findViewById(R.id.reloadbtn).performClick();
		TestSupport.waitFor(() -> page.findViewById(R.id.lly_no_network).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, page.findViewById(R.id.contact_list).getVisibility());
		assertTrue(ShadowToast.showedToast("用户不存在"));
	}
}
