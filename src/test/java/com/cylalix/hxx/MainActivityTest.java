/*
 * Tests MainActivity after login. The drawer shows the signed-in student's details and follows a
 * login broadcast, and the drawer's wifi switch, clear-cache dialog and links work. The grade
 * picker dialog keeps the chosen grade. A test logs in through TestSupport.login or
 * MainTests.freshStudent before MainTests.open builds the activity. The subject and grade lists
 * arrive in the background, so tests wait for the ACache entry or the local database before
 * checking them.
 */
package com.cylalix.hxx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.GridView;

import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.model.Subject;
import com.cylalix.hxx.accout.AccountSecurityActivity;
import com.cylalix.hxx.accout.BasicInformationActivity;
import com.cylalix.hxx.bean.InitClassBean;
import com.cylalix.hxx.db.HxxLocalDatabase;
import com.cylalix.hxx.fragment.MainTests;
import com.cylalix.hxx.more.VideoRecordingActivity;
import com.cylalix.hxx.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The main shell after login, its drawer and settings. */
@RunWith(AppTestRunner.class)
public class MainActivityTest {

	@Test
	@SuppressWarnings("unchecked")
	public void drawerShowsTheStudentAndTheGradeSubjectsAreCached() throws Exception {
		// Signs in the backend's seeded account, whose name, school, class and number the drawer
		// must show.
		TestSupport.login("13800000001", "123456");
		final MainActivity main = MainTests.open();
		assertEquals("张三", MainTests.text(main.getWindow().getDecorView(), R.id.tv_login_name));
		assertEquals("光谷第一中学", MainTests.text(main.getWindow().getDecorView(), R.id.schoolName));
		assertEquals("七年级(1)班", MainTests.text(main.getWindow().getDecorView(), R.id.className));
		assertEquals("学号:20230701", MainTests.text(main.getWindow().getDecorView(), R.id.examNo));

		// The subject list is cached in the background after the main screen opens, in the
		// server's order.
		TestSupport.waitFor(() -> ACache.get(main).getAsObject(Subject.key) != null);
		List<String> names = new ArrayList<String>();
		for (Subject s : (List<Subject>) ACache.get(main).getAsObject(Subject.key)) {
			names.add(s.subjectName);
		}
		assertEquals("[语文, 数学, 英语, 历史]", names.toString());
	}

	@Test
	public void drawerFollowsANewLogin() throws Exception {
		MainTests.freshStudent("李雷");
		MainActivity main = MainTests.open();
		assertEquals("李雷", MainTests.text(main.getWindow().getDecorView(), R.id.tv_login_name));

		// The second student only shows once the activity receives the login broadcast; until then
		// the drawer keeps the first name.
		MainTests.freshStudent("韩梅梅");
		main.sendBroadcast(new Intent("action.loginsuccess"));
		TestSupport.waitFor(() -> "韩梅梅".equals(MainTests.text(main.getWindow().getDecorView(), R.id.tv_login_name)));
	}

	@Test
	public void drawerSettingsAndLinks() throws Exception {
		TestSupport.login("13800000001", "123456");
		final MainActivity main = MainTests.open();

		CheckBox wifi = (CheckBox) main.findViewById(R.id.wifi_switch);
		// The switch starts unchecked, and a click writes CANNOWIFI at once, without waiting.
		assertFalse(wifi.isChecked());
		wifi.performClick();
		assertTrue(PreferenceUtils.getInstance().getSettingBool("CANNOWIFI", false));

		PreferenceUtils.getInstance().SetSettingString("homeData", "{\"banners\":[]}");
		main.findViewById(R.id.rly_clean_cache).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		// Clearing leaves homeData stored as "" rather than removed, since the "x" default isn't
		// returned.
		assertEquals("", PreferenceUtils.getInstance().getSettingStr("homeData", "x"));

		main.findViewById(R.id.lly_videoHistory).performClick();
		// getNextStartedActivity also removes the intent, so each check sees only the activity its
		// own click opened.
		assertEquals(VideoRecordingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.lly_xinxi).performClick();
		assertEquals(BasicInformationActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.rly_account_safe).performClick();
		assertEquals(AccountSecurityActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void gradePickerKeepsTheChosenGrade() throws Exception {
		TestSupport.login("13800000001", "123456");
		final MainActivity main = MainTests.open();
		// The three grades must be in the local database before the picker opens, or its grid
		// would be short.
		TestSupport.waitFor(() -> HxxLocalDatabase.getInstence(main).getClassBean().size() == 3);

		main.findViewById(R.id.lly_grade).performClick();
		GridView grades = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gview);
		assertEquals(3, grades.getAdapter().getCount());
		InitClassBean eighth = (InitClassBean) grades.getAdapter().getItem(1);
		assertEquals("八年级", eighth.getGradeName());
		// A click on position 1 (八年级) stores grade id 8 and its name, and closes the dialog.
		grades.performItemClick(grades.getAdapter().getView(1, null, grades), 1, 1);
		assertEquals("8", PreferenceUtils.getInstance().getSettingStr("GradeId", ""));
		assertEquals("八年级", PreferenceUtils.getInstance().getSettingStr("GradeName", ""));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
