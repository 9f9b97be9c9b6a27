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
import com.cylalix.bluetooth.note.model.UserLoginRememberInfo;
import com.cylalix.bluetooth.note.model.UserModel;
import com.cylalix.bluetooth.note.ui.BaseActivity;
import com.cylalix.bluetooth.note.ui.EditBookPageActivity;
import com.cylalix.bluetooth.note.util.NoteInfo;
import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.TestSupport;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Issue 12 job 6: the pages of a book, opening one, and handing pages in as homework. */
@RunWith(AppTestRunner.class)
public class PageListTest {

	private BookPageListActivity pages;
	private RecyclerViewPager pager;

	@Before
	public void setUp() throws Exception {
		NoteTests.reset();
		// the student of the host app, entered from its home tile
		TestSupport.login("13800000001", "123456");
		JsonObject user = new JsonObject();
		user.addProperty("userId", "p1001");
		user.addProperty("userPlatformCode", "420000");
		user.addProperty("penMac", "");
		user.addProperty("email", "");
		UserModel model = NoteTests.signIn(user);
		model.userSessionId = "u1001";
		model.userLoginRememberKey = "tpUserLoginRememberInfo.key";
		ACache.get(RuntimeEnvironment.getApplication()).put("UserModel.key", model);
		UserLoginRememberInfo remembered = new UserLoginRememberInfo();
		remembered.userAccount = "13800000001";
		remembered.platformCode = "420000";
		ACache.get(RuntimeEnvironment.getApplication()).put("tpUserLoginRememberInfo.key", remembered);
		BaseActivity.isLogining = true;
		NoteTests.localPage("3_27_606", 1);
		NoteTests.localPage("3_27_606", 2);

		NoteInfo book = NoteInfo.getNoteInfoByBookId("3_27_606");
		book.userName = "作文练习";
		Bundle bundle = new Bundle();
		bundle.putSerializable("bean", book);
		pages = Robolectric.buildActivity(BookPageListActivity.class, new Intent().putExtra("bundle", bundle)).setup().get();
		pager = (RecyclerViewPager) pages.findViewById(R.id.viewpager);
		TestSupport.waitFor(() -> pager.getChildCount() > 0);
	}

	@Test
	public void tappingAPageOpensItInTheEditor() throws Exception {
		assertEquals(2, pager.getAdapter().getItemCount());
		assertEquals("作文练习", ((TextView) pages.findViewById(R.id.nav_bar_title)).getText().toString());
		pager.getChildAt(0).performClick();

		Intent opened = shadowOf(pages).getNextStartedActivity();
		assertEquals(EditBookPageActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(606, opened.getIntExtra("bookcodeId", -1));
		assertEquals(1, opened.getIntExtra("page_number", -1));
	}

	@Test
	public void handInAPageAsHomework() throws Exception {
		pager.getChildAt(0).performLongClick();
		assertEquals(View.VISIBLE, pages.findViewById(R.id.nav_bar_righttv).getVisibility());
		pages.findViewById(R.id.nav_bar_righttv).performClick();

		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.rv_list) != null);
		RecyclerView homework = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_list);
		TestSupport.waitFor(() -> homework.getChildCount() > 0);
		int english = -1;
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
		assertEquals("com.cylalix.hxx.work.guidance.HandinWorkActivity", next[0].getComponent().getClassName());
		assertEquals("h2004", next[0].getStringExtra("gudanceId"));
		assertEquals("2", next[0].getStringExtra("AnswerType"));
		ArrayList<String> infos = next[0].getStringArrayListExtra("extra_infos");
		assertEquals(1, infos.size());
		String fid = new JSONObject(infos.get(0)).getString("resourceId");
		JsonObject file = NoteTests.store().find("workFiles", "fid", fid);
		assertEquals("1.png", Store.str(file, "fileName"));
		assertEquals(1, next[0].getStringArrayListExtra("list").size());
	}
}
