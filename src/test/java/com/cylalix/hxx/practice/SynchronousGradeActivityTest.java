/*
 * Exercises the old synchronous practice screen. The activity takes its starting volume, grade and
 * period from PreferenceUtils, so each test writes those keys before building it. The pager's
 * second page holds the chapter lists that openChapter expands. The first test goes as a guest
 * from a chapter section to the PracticeDoActivity intent, then switches the volume from the
 * picker. The second changes the textbook edition through TextbookVersionActivity, checks that the
 * change reached the user record in the Backend store, and feeds the result back so the screen
 * shows the new edition's chapters.
 */
package com.cylalix.hxx.practice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.HStudyApplication;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.db.HxxLocalDatabase;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.practice.bean.ChaptersBean;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** Synchronous practice by subject and chapter, changing the volume and the textbook edition. */
@RunWith(AppTestRunner.class)
public class SynchronousGradeActivityTest {

	@Test
	public void guestOpensAChapterAndChangesTheVolume() throws Exception {
		HStudyApplication.isLogin = false;
		// These keys must be written before buildActivity; the title check below shows that setup
		// reads the saved volume name.
		PreferenceUtils.getInstance().SetSettingString("SYNCHRONOUS_VOLUMEID", "V027");
		PreferenceUtils.getInstance().SetSettingString("SYNCHRONOUS_VOLUMENAME", "七年级上册");
		PreferenceUtils.getInstance().SetSettingString("SYNCHRONOUS_GRADEID", "7");
		PreferenceUtils.getInstance().SetSettingString("SYNCHRONOUS_PERIODSID", "cz");
		SynchronousGradeActivity sync = Robolectric.buildActivity(SynchronousGradeActivity.class).setup().get();
		assertEquals("七年级上册", ((TextView) sync.findViewById(R.id.tv_title_name)).getText().toString());
		// Waiting for the first page to load before moving the pager keeps the chapter wait below
		// from racing the initial load.
		TestSupport.waitFor(() -> PracticeTests.text("第一单元") != null);

		((ViewPager) sync.findViewById(R.id.pager)).setCurrentItem(1);
		// The second pager page holds the chapter lists; the started intent below shows their
		// subject is 数学.
		TestSupport.waitFor(() -> PracticeTests.text("第一章 有理数") != null);
		openChapter(sync, "第一章 有理数", "1.1 正数和负数");
		Intent practice = shadowOf(sync).getNextStartedActivity();
		assertEquals(PracticeDoActivity.class.getName(), practice.getComponent().getClassName());
		// Chapter practice uses type 3 here, against 4 for the intelligent practice in
		// PracticeMainActivityTest.
		assertEquals(3, practice.getIntExtra("EXERCISE_TYPE", 0));
		ChaptersBean chapter = (ChaptersBean) practice.getSerializableExtra("CHAPTERSBEAN");
		assertEquals("c010101", chapter.getChapterId());
		// The grade id matches the 7 written under SYNCHRONOUS_GRADEID above.
		assertEquals("7", chapter.getSynchronousGradeId());
		assertEquals("数学", ((AccountInformationBean) practice.getSerializableExtra("SUBJECTBEAN")).getSubjectName());

		sync.findViewById(R.id.subject_gradechoose_btn).performClick();
		TestSupport.waitFor(() -> PracticeTests.text("七年级下册") != null);
		// The volume list lives in the picker's own window, so it is reached from the found text's
		// root view and not from the activity.
		ListView volumes = (ListView) PracticeTests.text("七年级下册").getRootView().findViewById(R.id.grade_choose_listView);
		// Position 1 selects the second entry of the list; the view and id are passed to the item
		// listener as given.
		volumes.performItemClick(PracticeTests.text("七年级下册"), 1, 1);
		assertEquals("七年级下册", ((TextView) sync.findViewById(R.id.tv_title_name)).getText().toString());
		// Choosing a volume both retitles the screen and saves its id, V028 here, under
		// SYNCHRONOUS_VOLUMEID.
		assertEquals("V028", PreferenceUtils.getInstance().getSettingStr("SYNCHRONOUS_VOLUMEID", ""));
		// Both conditions are needed: the absence of 第一单元 shows the old list was replaced, and 数学
		// on screen shows that new content has arrived before the pager moves again.
		TestSupport.waitFor(() -> PracticeTests.text("第一单元") == null && PracticeTests.screen().contains("数学"));
		((ViewPager) sync.findViewById(R.id.pager)).setCurrentItem(1);
		TestSupport.waitFor(() -> PracticeTests.text("第五章 相交线与平行线") != null);
	}

	@Test
	public void changedEditionIsSavedAndItsChaptersShown() throws Exception {
		// The edition change lands on a new user record, so the seeded user stays as the other
		// tests expect.
		String personId = PracticeTests.freshStudent();
		HxxLocalDatabase.getInstence(RuntimeEnvironment.getApplication())
				.initSubjectEditionList(RuntimeEnvironment.getApplication(), new ArrayList<AccountInformationBean>());
		PreferenceUtils.getInstance().SetSettingString("SYNCHRONOUS_VOLUMEID", "V027");
		PreferenceUtils.getInstance().SetSettingString("SYNCHRONOUS_GRADEID", "7");
		PreferenceUtils.getInstance().SetSettingString("SYNCHRONOUS_PERIODSID", "cz");
		SynchronousGradeActivity sync = Robolectric.buildActivity(SynchronousGradeActivity.class).setup().get();
		TestSupport.waitFor(() -> PracticeTests.text("第一单元") != null);

		sync.findViewById(R.id.textbook_version_btn).performClick();
		Intent versionIntent = shadowOf(sync).getNextStartedActivity();
		// Robolectric does not start activities on its own, so the version screen is built by hand
		// from the captured intent.
		TextbookVersionActivity version = Robolectric.buildActivity(TextbookVersionActivity.class, versionIntent).setup().get();
		View row = PracticeTests.text("数学(人教课标版)");
		// The click is taken by the enclosing row with id subject_name_layout. If no ancestor has
		// that id, the climb reaches the root and throws.
		while (row.getId() != R.id.subject_name_layout) {
			row = (View) row.getParent();
		}
		row.performClick();
		TestSupport.waitFor(() -> PracticeTests.text("北师大课标版") != null);
		PracticeTests.text("北师大课标版").performClick();
		// The row reads 数学(北师大课标版) as soon as the edition is picked, before anything is saved.
		assertNotNull(PracticeTests.text("数学(北师大课标版)"));
		version.findViewById(R.id.btn_common).performClick();
		// The toast, result code and store are checked only once the version screen is finishing.
		TestSupport.waitFor(version::isFinishing);
		assertEquals("教材版本设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(version).getResultCode());
		Store store = Backend.shared().store;
		// The user's subjects are scanned for subjectCode 2, whose editionId must now be bb02; if
		// no subject has that code, the loop asserts nothing.
		for (JsonElement s : store.find("users", "personId", personId).getAsJsonArray("subjects")) {
			if ("2".equals(Store.str(s.getAsJsonObject(), "subjectCode"))) {
				assertEquals("bb02", Store.str(s.getAsJsonObject(), "editionId"));
			}
		}

		// Results are not passed between activities here, so the synchronous screen is handed
		// RESULT_OK by hand, which makes it reload its chapters.
		shadowOf(sync).receiveResult(versionIntent, Activity.RESULT_OK, null);
		((ViewPager) sync.findViewById(R.id.pager)).setCurrentItem(1);
		TestSupport.waitFor(() -> PracticeTests.text("第一章 丰富的图形世界") != null);
		// The old edition's 第一章 有理数 must be gone, which shows the list was replaced rather than
		// added to.
		assertTrue(PracticeTests.text("第一章 有理数") == null);
	}

	/** Opens the chapter's group in the list shown and taps the practice button of the section. */
	static void openChapter(Activity activity, String chapter, String section) throws Exception {
		TextView group = PracticeTests.text(chapter);
		View list = group;
		// Climbs from the chapter's text to the ExpandableListView that holds it, so the right
		// list is used among the pager's pages. If the chapter is not on screen, text() returns
		// null and this throws.
		while (!(list instanceof ExpandableListView)) {
			list = (View) list.getParent();
		}
		ExpandableListView chapters = (ExpandableListView) list;
		// Every group is expanded, not only the named chapter, so the section is found whichever
		// group holds it.
		for (int i = 0; i < chapters.getExpandableListAdapter().getGroupCount(); i++) {
			chapters.expandGroup(i);
		}
		TestSupport.waitFor(() -> PracticeTests.text(section) != null);
		View row = PracticeTests.text(section);
		// The section's row is the nearest ancestor containing child_checkbox; clicking that
		// button, not the row, starts the practice.
		while (row.findViewById(R.id.child_checkbox) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.child_checkbox).performClick();
	}
}
