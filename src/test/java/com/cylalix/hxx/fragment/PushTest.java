/*
 * Follows a push message from delivery to deletion. The splash test only checks that launching the
 * splash screen saves a push token in preferences. The main test logs in, opens the main screen
 * and sends a text message with a paper payload through the push manager. It then checks the
 * unread mark, the stored database row, the menu counter, the message center row, the read flag
 * after opening the paper, and clearing the messages. Each step relies on the database state the
 * previous one left.
 */
package com.cylalix.hxx.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.MainActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.SplashActivity;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.bean.PushMessageBean;
import com.cylalix.hxx.db.HxxLocalDatabase;
import com.cylalix.hxx.more.MessageCenterActivity;
import com.cylalix.hxx.more.NameTicketDetailsActivity;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.tencent.android.tpush.XGPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Push registration, a pushed message, and the message center. */
@RunWith(AppTestRunner.class)
public class PushTest {

	/**
	 * Custom content of the pushed message. The row shown for it carries package_name as its
	 * school line, and package_id is what a row click passes on to the paper details.
	 */
	private static final String PAPER = "{\"type\":\"0\",\"package_id\":\"pk101\",\"package_name\":\"2023年光谷第一中学七年级期中联考\","
			+ "\"exam_count\":\"2\",\"avg_score\":\"78.5\",\"max_score\":\"118\",\"ep_id\":\"e101\"}";

	@Test
	public void splashRegistersForPush() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// The empty default makes this fail only when nothing was saved under xingeToken.
		assertFalse(PreferenceUtils.getInstance().getSettingStr("xingeToken", "").isEmpty());
	}

	@Test
	public void aPushedMessageIsMarkedOnTheMainScreenAndListedInTheMessageCenter() throws Exception {
		TestSupport.login("13800000001", "123456");
		final MainActivity main = MainTests.open();
		final View bar = MainTests.host(main).getView();
		// Before any message arrives, the unread mark on the title bar is hidden.
		assertEquals(View.GONE, bar.findViewById(R.id.tip_message).getVisibility());

		XGPushManager.sendTextMessage(main, "有新的名校试卷发布", PAPER, "");
		// The mark appears asynchronously after the message is received, so the test polls for it
		// instead of asserting at once.
		TestSupport.waitFor(() -> bar.findViewById(R.id.tip_message).getVisibility() == View.VISIBLE);
		List<PushMessageBean> stored = HxxLocalDatabase.getInstence(main).getPushMessage();
		assertEquals(1, stored.size());
		// A freshly stored message has read flag "0"; it turns to "1" once the message is opened
		// in the message center.
		assertEquals("0", stored.get(0).getRead());

		// the title bar's menu counts the unread message and leads to the message center
		bar.findViewById(R.id.back_btn).performClick();
		// The menu is a popup window rather than a view of the activity, so it is fetched as the
		// application's latest popup. Its counter shows the single unread message as "1".
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("1", MainTests.text(menu.getContentView(), R.id.tv_info_number));
		menu.getContentView().findViewById(R.id.lly_message_center).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageCenterActivity.class.getName(), intent.getComponent().getClassName());

		// Robolectric only records started activities, so the captured intent is replayed to build
		// the message center.
		MessageCenterActivity center = Robolectric.buildActivity(MessageCenterActivity.class, intent).setup().get();
		ListView list = (ListView) center.findViewById(R.id.contact_list);
		assertEquals(1, list.getAdapter().getCount());
		// The adapter renders the row directly; the title comes from the message and the school
		// line from package_name in the payload.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("名卷发布提醒", MainTests.text(row, R.id.tv_title));
		assertEquals("2023年光谷第一中学七年级期中联考", MainTests.text(row, R.id.tv_school));
		// Clicking the row opens the paper details with its package id and marks the stored
		// message read.
		list.performItemClick(row, 0, 0);
		Intent paper = shadowOf(center).getNextStartedActivity();
		assertEquals(NameTicketDetailsActivity.class.getName(), paper.getComponent().getClassName());
		assertEquals("pk101", paper.getStringExtra("package_id"));
		assertEquals("1", HxxLocalDatabase.getInstence(main).getPushMessage().get(0).getRead());

		center.findViewById(R.id.back_btn).performClick();
		// Here back_btn opens a confirmation dialog. Confirming empties the stored push messages
		// and hides the now-empty list.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		assertEquals(0, HxxLocalDatabase.getInstence(main).getPushMessage().size());
		assertEquals(View.GONE, list.getVisibility());

		// looking at the messages tab takes the mark away
		MainTests.tab(main, R.id.tab_message);
		// Selecting the messages tab hides the mark again.
		assertEquals(View.GONE, bar.findViewById(R.id.tip_message).getVisibility());
	}
}
