/*
 * Tests the page list of one book as the host app's student sees it. The setup logs the student
 * in, enters the notebook through the home tile, writes images for pages 1 and 2 of book 3_27_606
 * and opens BookPageListActivity on that book. The cases tap a page to open the editor, and hand
 * both pages in as homework through the host's hand-in screen, checking the answer and its files
 * in the backend store. A last case checks that handing in with no cached user starts nothing and
 * leaves the list open.
 */
package com.cylalix.bluetooth.note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import backend.Store;

import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.exrecyclerview.RecyclerViewPager;
import com.cylalix.bluetooth.note.hx.BookPageListActivity;
import com.cylalix.bluetooth.note.model.Subject;
import com.cylalix.bluetooth.note.ui.BaseActivity;
import com.cylalix.bluetooth.note.ui.EditBookPageActivity;
import com.cylalix.bluetooth.note.util.NoteInfo;
import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.MainActivity;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.fragment.MainTests;
import com.cylalix.hxx.work.guidance.HandinWorkActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The pages of a book, opening one, and handing pages in as homework. */
@RunWith(AppTestRunner.class)
public class PageListTest {

	/**
	 * Built in setUp and shared by every case.
	 */
	private BookPageListActivity pages;
	private RecyclerViewPager pager;

	@Before
	public void setUp() throws Exception {
		NoteTests.reset();
		// the student of the host app enters the notebook from its home tile
		TestSupport.login("13800000001", "123456");
		MainActivity main = MainTests.open();
		TestSupport.waitFor(() -> ACache.get(main).getAsObject(Subject.key) != null);
		// The tap caches the notebook user for this student; the intent it starts is not used.
		NoteTests.tapNotes(main);
		BaseActivity.isLogining = true;
		// Exactly these two page images exist for the book, so the pager should show two items.
		NoteTests.localPage("3_27_606", 1);
		NoteTests.localPage("3_27_606", 2);

		NoteInfo book = NoteInfo.getNoteInfoByBookId("3_27_606");
		// The title the nav bar is expected to show.
		book.userName = "作文练习";
		Bundle bundle = new Bundle();
		bundle.putSerializable("bean", book);
		// The book travels as a Serializable "bean" inside a Bundle stored under the extra
		// "bundle".
		pages = Robolectric.buildActivity(BookPageListActivity.class, new Intent().putExtra("bundle", bundle)).setup().get();
		pager = (RecyclerViewPager) pages.findViewById(R.id.viewpager);
		// Waits until the pager has laid out at least one page view.
		TestSupport.waitFor(() -> pager.getChildCount() > 0);
	}

	@Test
	public void tappingAPageOpensItInTheEditor() throws Exception {
		assertEquals(2, pager.getAdapter().getItemCount());
		assertEquals("作文练习", ((TextView) pages.findViewById(R.id.nav_bar_title)).getText().toString());
		pager.getChildAt(0).performClick();

		Intent opened = shadowOf(pages).getNextStartedActivity();
		assertEquals(EditBookPageActivity.class.getName(), opened.getComponent().getClassName());
		// Position 0 is page 1 of book code 606, the last part of the id 3_27_606.
		assertEquals(606, opened.getIntExtra("bookcodeId", -1));
		assertEquals(1, opened.getIntExtra("page_number", -1));
	}

	@Test
	public void handInTwoPagesAsHomework() throws Exception {
		// A long click starts selection and shows the right nav-bar action; together with the
		// click below, both pages end up chosen.
		pager.getChildAt(0).performLongClick();
		assertEquals(View.VISIBLE, pages.findViewById(R.id.nav_bar_righttv).getVisibility());
		pager.scrollToPosition(1);
		// Scrolls first and waits for position 1's view holder, since only laid-out items can be
		// clicked.
		TestSupport.waitFor(() -> pager.findViewHolderForAdapterPosition(1) != null);
		pager.findViewHolderForAdapterPosition(1).itemView.performClick();
		pages.findViewById(R.id.nav_bar_righttv).performClick();

		// Waits for the dialog that holds the homework list, not just any dialog that happens to
		// be showing.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.rv_list) != null);
		RecyclerView homework = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_list);
		TestSupport.waitFor(() -> homework.getChildCount() > 0);
		int english = -1;
		// Picks the row whose text contains 介绍你自己; if several match, the last one wins.
		for (int i = 0; i < homework.getChildCount(); i++) {
			TextView content = (TextView) homework.getChildAt(i).findViewById(R.id.content);
			if (content.getText().toString().contains("介绍你自己")) {
				english = i;
			}
		}
		assertTrue("the English homework (t, not due yet) is offered", english >= 0);
		homework.getChildAt(english).performClick();

		final Intent[] next = new Intent[1];
		TestSupport.waitFor(() -> (next[0] = shadowOf(pages).getNextStartedActivity()) != null);
		assertEquals(HandinWorkActivity.class.getName(), next[0].getComponent().getClassName());
		// AnswerType 2 and a list of two paths carry the selected pages to the host screen.
		assertEquals("2", next[0].getStringExtra("AnswerType"));
		assertEquals(2, next[0].getStringArrayListExtra("list").size());

		// the host's hand-in screen opens with the two pages and hands them in
		HandinWorkActivity handin = Robolectric.buildActivity(HandinWorkActivity.class, next[0]).setup().get();
		handin.findViewById(com.cylalix.hxx.R.id.cancel).performClick();
		// The click on the view with id cancel opens a dialog, and its tv_ok leads to the success
		// toast.
		ShadowDialog.getLatestDialog().findViewById(com.cylalix.hxx.R.id.tv_ok).performClick();
		TestSupport.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// The answer to homework h2004 belongs to student p1001; its file ids are resolved to
		// names through workFiles.
		JsonObject answer = NoteTests.store().find("workHomeworkAnswers", "hwId", "h2004");
		assertEquals("p1001", Store.str(answer, "sid"));
		List<String> names = new ArrayList<>();
		for (JsonElement fid : answer.getAsJsonArray("files")) {
			names.add(Store.str(NoteTests.store().find("workFiles", "fid", fid.getAsString()), "fileName"));
		}
		// Sorted because the order of files in the answer is not part of what is checked.
		Collections.sort(names);
		assertEquals(Arrays.asList("1.png", "2.png"), names);
	}

	@Test
	public void handingInWithNoUserCachedKeepsTheListOpen() throws Exception {
		// Removes the cached user, then builds a fresh list activity so that it starts without
		// one.
		ACache.get(pages).remove("UserModel.key");
		Bundle bundle = new Bundle();
		bundle.putSerializable("bean", NoteInfo.getNoteInfoByBookId("3_27_606"));
		BookPageListActivity list = Robolectric.buildActivity(BookPageListActivity.class, new Intent().putExtra("bundle", bundle)).setup().get();
		RecyclerViewPager shown = (RecyclerViewPager) list.findViewById(R.id.viewpager);
		TestSupport.waitFor(() -> shown.getChildCount() > 0);

		shown.getChildAt(0).performLongClick();
		list.findViewById(R.id.nav_bar_righttv).performClick();
		// Waits with TestSupport.settled rather than polling, because the expected outcome is that
		// nothing happens.
		TestSupport.settled();
		assertEquals(null, shadowOf(list).getNextStartedActivity());
		assertTrue(!list.isFinishing());
	}
}
