/*
 * Drives the new chapter picker for a fresh student. The subject bean in the intent sets the title
 * and the initial edition. Tapping a section starts the practice with the chapter's code and the
 * student's personId. The edition screen, built from the captured intent, saves the chosen edition
 * and volume to HxxLocalDatabase under the personId and subject 2. The picker then shows the new
 * edition's chapters with no result fed back by hand.
 */
package com.cylalix.hxx.practicenew;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.db.HxxLocalDatabase;
import com.cylalix.hxx.practice.PracticeTests;
import com.cylalix.hxx.practicenew.bean.EditionVolumeDBBean;
import com.cylalix.hxx.practicenew.bean.PracticeUrlParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The chapter picker of a subject, and choosing its edition and volume (kept in the local database). */
@RunWith(AppTestRunner.class)
public class SynchronousPracticeActivityTest {

	@Test
	public void chaptersOfTheChosenEditionAndVolumeOpenThePractice() throws Exception {
		// A fresh student means the edition saved in HxxLocalDatabase is keyed to a personId that
		// no other test uses.
		String personId = PracticeTests.freshStudent();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SynchronousPracticeActivity.class);
		// The bean's edition 人教课标版 is what the version label shows until a saved choice replaces
		// it.
		intent.putExtra("AccountInformationBean", PracticeTests.subject("2", "数学", "bb08", "人教课标版"));
		SynchronousPracticeActivity sync = Robolectric.buildActivity(SynchronousPracticeActivity.class, intent).setup().get();
		final TextView version = (TextView) sync.findViewById(R.id.version_name);
		TestSupport.waitFor(() -> PracticeTests.text("第一章 有理数") != null);
		assertEquals("七年级上册(人教课标版)", version.getText().toString());
		assertEquals("数学同步练习", ((TextView) sync.findViewById(R.id.tv_title_name)).getText().toString());

		// open expands every group itself, so the section can be tapped without first finding its
		// chapter.
		open((ExpandableListView) sync.findViewById(R.id.expandableListView1), "1.1 正数和负数");
		PracticeUrlParam params = (PracticeUrlParam) shadowOf(sync).getNextStartedActivity().getSerializableExtra("params");
		assertEquals(PracticeUrlParam.TONGBU_FLAG, params.flag);
		assertEquals("c010101", params.chapterCode);
		assertEquals("1.1 正数和负数", params.chapterName);
		assertEquals(personId, params.userCode);

		sync.findViewById(R.id.currentversion_layout).performClick();
		Intent versionIntent = shadowOf(sync).getNextStartedActivity();
		// The version screen receives the subject id as a string extra, not the whole bean.
		assertEquals("2", versionIntent.getStringExtra("SubjectId"));
		TextbookVersionActivity choose = Robolectric.buildActivity(TextbookVersionActivity.class, versionIntent).setup().get();
		ExpandableListView groups = (ExpandableListView) choose.findViewById(R.id.expandableListView);
		// The adapter arrives after loading, and groups can be expanded only once it is set.
		TestSupport.waitFor(() -> groups.getExpandableListAdapter() != null);
		// Collapsed children are not laid out, so 北师大课标版 can be found only after its group is
		// expanded.
		groups.expandGroup(0);
		groups.expandGroup(1);
		PracticeTests.idle();
		row(PracticeTests.text("北师大课标版")).performClick();
		PracticeTests.idle();
		// Choosing the edition leaves group 1 with exactly one child.
		assertEquals(1, groups.getExpandableListAdapter().getChildrenCount(1));
		choose.findViewById(R.id.btn_common).performClick();
		// The choice is read back right after the click with no wait, so the save must already be
		// done by then.
		EditionVolumeDBBean saved = HxxLocalDatabase.getInstence(RuntimeEnvironment.getApplication())
				.getEditionVolumeDBBean(personId, "2");
		assertEquals("bb02", saved.getEditionId());
		// The volume stays V027 even though only the edition was picked.
		assertEquals("V027", saved.getVolumeId());

		TestSupport.waitFor(() -> PracticeTests.text("第一章 丰富的图形世界") != null);
		// The label combines the volume and the new edition, here 七年级上册 and 北师大课标版.
		assertEquals("七年级上册(北师大课标版)", version.getText().toString());
	}

	/** Expands every chapter and taps the practice button of the section. */
	static void open(ExpandableListView chapters, String section) throws Exception {
		for (int i = 0; i < chapters.getExpandableListAdapter().getGroupCount(); i++) {
			chapters.expandGroup(i);
		}
		TestSupport.waitFor(() -> PracticeTests.text(section) != null);
		View row = PracticeTests.text(section);
		// The climb stops at the first ancestor that holds child_checkbox, the section's row; its
		// button, not the text, starts the practice.
		while (row.findViewById(R.id.child_checkbox) == null) {
			row = (View) row.getParent();
		}
		row.findViewById(R.id.child_checkbox).performClick();
	}

	/** The tappable row of a choice. */
	static View row(View text) {
		View row = text;
		// A choice takes clicks on its childitemlayout row. If no ancestor has that id, the climb
		// reaches the root and throws.
		while (row.getId() != R.id.childitemlayout) {
			row = (View) row.getParent();
		}
		return row;
	}
}
