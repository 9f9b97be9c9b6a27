/*
 * Covers the course detail screen: its chapter, description and review tabs, collecting and
 * reviewing a course, and playing chapters under the mobile-data prompt. open(), screen(),
 * tapChapter() and chapter() are shared with the other shop tests and drive the screen the same
 * way in each. Tests that need an owned course create an order at the gateway first. Tests that
 * play video turn CANNOWIFI off, so every chapter tap raises a dialog that the test cancels.
 * Playback is judged by each chapter bean's is_playing flag, the visibility of the video layouts
 * and the media player's data source.
 */
package com.cylalix.hxx.find;

import static com.cylalix.hxx.find.ShopTests.row;
import static com.cylalix.hxx.find.ShopTests.rows;
import static com.cylalix.hxx.find.ShopTests.settle;
import static com.cylalix.hxx.find.ShopTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import backend.Backend;
import backend.Store;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.find.bean.CourseDetailChildBean;
import com.cylalix.hxx.find.huischool.HuiSchoolCoursesDetailActivity;
import com.cylalix.hxx.markexampapers.VideoPlayer;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.cylalix.hxx.view.AutoListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** A course's chapters, description and reviews; collecting it; playing a chapter. */
@RunWith(AppTestRunner.class)
public class CourseDetailTest {

	/**
	 * Builds the detail activity from a COURSE_ID extra and returns only after the first load has
	 * finished.
	 */
	static HuiSchoolCoursesDetailActivity open(String courseId) throws Exception {
		Intent intent = new Intent().putExtra("COURSE_ID", courseId);
		HuiSchoolCoursesDetailActivity detail = Robolectric.buildActivity(HuiSchoolCoursesDetailActivity.class, intent)
				.setup().get();
		settle();
		// the first load ends with the review count on the third tab
		TestSupport.waitFor(() -> ShopTests.text(screen(detail), R.id.tab3_reviewcount).startsWith("("));
		return detail;
	}

	static View screen(HuiSchoolCoursesDetailActivity detail) {
		return detail.getWindow().getDecorView();
	}

	/** Taps a chapter (group, child) of the directory tab. */
	static void tapChapter(HuiSchoolCoursesDetailActivity detail, int group, int child) {
		ExpandableListView chapters = (ExpandableListView) screen(detail).findViewById(R.id.expandableListView1);
		// performItemClick needs the flat list position, which counts group headers and expanded
		// children, not just the child index. The row view passed with it is built from the
		// adapter.
		int flat = chapters.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		View row = chapters.getExpandableListAdapter().getChildView(group, child, false, null, chapters);
		chapters.performItemClick(row, flat, 0);
	}

	/**
	 * Reads the bean behind a chapter directly from the adapter, so flags such as is_playing can
	 * be checked without any view.
	 */
	static CourseDetailChildBean chapter(HuiSchoolCoursesDetailActivity detail, int group, int child) {
		ExpandableListView chapters = (ExpandableListView) screen(detail).findViewById(R.id.expandableListView1);
		return (CourseDetailChildBean) chapters.getExpandableListAdapter().getChild(group, child);
	}

	@Test
	public void showsChaptersDescriptionAndReviews() throws Exception {
		// The seeded account 13800000001 owns hc01 with progress recorded. The detail therefore
		// shows where study stopped and hides the sell layout.
		TestSupport.login("13800000001", "123456");
		final HuiSchoolCoursesDetailActivity detail = open("hc01");
		// The review count arrives after the first load, so the test waits for exactly "(3)".
		TestSupport.waitFor(() -> "(3)".equals(text(screen(detail), R.id.tab3_reviewcount)));
		assertEquals("上次学到:1.2 有理数", text(screen(detail), R.id.course_tip));
		assertEquals(View.GONE, screen(detail).findViewById(R.id.sell_layout).getVisibility());
		ExpandableListView chapters = (ExpandableListView) screen(detail).findViewById(R.id.expandableListView1);
		assertEquals(2, chapters.getExpandableListAdapter().getGroupCount());
		// Chapter 1.3 is child 2 of group 0, and its row shows the download icon.
		assertEquals("1.3 有理数的加减法", chapter(detail, 0, 2).getDirectory_name());
		View row = chapters.getExpandableListAdapter().getChildView(0, 2, false, null, chapters);
		assertEquals(View.VISIBLE, row.findViewById(R.id.down_icon).getVisibility());
		assertEquals("七年级数学同步精讲（上）", text(screen(detail), R.id.description_coursename));
		assertEquals("5课时", text(screen(detail), R.id.tv_video_count));
		assertEquals("365天有效期", text(screen(detail), R.id.tv_useful_life));

		// The reviews load only after tab 3 is tapped, hence the wait for 3 rows.
		screen(detail).findViewById(R.id.ll_tab3).performClick();
		final AutoListView reviews = (AutoListView) screen(detail).findViewById(R.id.review_list);
		TestSupport.waitFor(() -> rows(reviews) == 3);
		assertEquals("张三", text(row(reviews, 0), R.id.review_name));
		assertEquals("讲得很细，有理数加减法终于弄懂了。", text(row(reviews, 0), R.id.review_content));
	}

	@Test
	public void collectUncollectAndReview() throws Exception {
		String accountId = ShopTests.freshStudent();
		String courseId = ShopTests.freshCourse("4900");
		Store store = Backend.shared().store;
		final HuiSchoolCoursesDetailActivity detail = open(courseId);
		assertEquals("¥49.00", text(screen(detail), R.id.sellview));
		assertEquals("你还没有开始学习", text(screen(detail), R.id.course_tip));

		// back_btn toggles the collection: the first tap adds one shopCollections record for the
		// student, and the second tap removes it.
		screen(detail).findViewById(R.id.back_btn).performClick();
		settle();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, store.all("shopCollections", "accountId", accountId).size());
		screen(detail).findViewById(R.id.back_btn).performClick();
		settle();
		assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, store.all("shopCollections", "accountId", accountId).size());

		screen(detail).findViewById(R.id.ll_tab3).performClick();
		screen(detail).findViewById(R.id.addreviewbtn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// An empty review is rejected before anything is sent, so this toast needs no settle.
		dialog.findViewById(R.id.sendreviewbtn).performClick();
		assertEquals("评价不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.reviewedt)).setText("几何图形讲得清楚");
		dialog.findViewById(R.id.sendreviewbtn).performClick();
		settle();
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		final AutoListView reviews = (AutoListView) screen(detail).findViewById(R.id.review_list);
		TestSupport.waitFor(() -> rows(reviews) == 1);
		assertEquals("几何图形讲得清楚", text(row(reviews, 0), R.id.review_content));
		// The tab's review count follows the new review and changes to "(1)".
		assertEquals("(1)", text(screen(detail), R.id.tab3_reviewcount));
		JsonObject stored = store.find("shopReviews", "course_id", courseId);
		assertEquals(accountId, Store.str(stored, "accountId"));
	}

	@Test
	public void aTrialChapterPlaysWithoutBuyingAndABoughtOneIsRecorded() throws Exception {
		final String accountId = ShopTests.freshStudent();
		// With CANNOWIFI false, every chapter tap raises the prompt, and each tap below cancels
		// it.
		PreferenceUtils.getInstance().SetSettingBoolean("CANNOWIFI", false);
		HuiSchoolCoursesDetailActivity detail = open(ShopTests.freshCourse("4900"));

		// on mobile data every chapter tap asks first; cancelling goes on without changing the setting
		tapChapter(detail, 0, 1);
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertNotNull(prompt.findViewById(R.id.tv_tishi));
		prompt.findViewById(R.id.tv_cancel).performClick();
		// not bought: a locked chapter does not play, the trial chapter does
		assertFalse(chapter(detail, 0, 1).isIs_playing());
		assertEquals(View.VISIBLE, screen(detail).findViewById(R.id.video_img_layout).getVisibility());
		tapChapter(detail, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
		// Chapter (0,0) is the trial chapter. It plays, and the image layout gives way to the
		// video layout.
		assertTrue(chapter(detail, 0, 0).isIs_playing());
		assertEquals(View.GONE, screen(detail).findViewById(R.id.video_img_layout).getVisibility());
		assertEquals(View.VISIBLE, screen(detail).findViewById(R.id.ll_video).getVisibility());

		// bought (a free course): the chapter's play goes into the history, and the detail then shows it
		String free = ShopTests.freshCourse("0");
		// Creating an order for the free course at the gateway makes the student its owner before
		// the detail screen opens.
		TestSupport.gateway("create.order", "sessionId", ShopTests.session(), "orderName", "x", "orderPrice", "0",
				"relType", "1", "relId", free);
		detail = open(free);
		tapChapter(detail, 0, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
		// The play is recorded asynchronously as one shopStudy record for this student. A freshly
		// opened detail then shows 上次学到:角 for the tapped chapter (0,2).
		TestSupport.waitFor(() -> Backend.shared().store.all("shopStudy", "accountId", accountId).size() == 1);
		assertEquals("上次学到:角", text(screen(open(free)), R.id.course_tip));
	}

	@Test
	public void aChapterTappedAfterStartingPlaysThatChapter() throws Exception {
		ShopTests.freshStudent();
		String free = ShopTests.freshCourse("0");
		TestSupport.gateway("create.order", "sessionId", ShopTests.session(), "orderName", "x", "orderPrice", "0",
				"relType", "1", "relId", free);
		PreferenceUtils.getInstance().SetSettingBoolean("CANNOWIFI", false);
		// Each chapter's video is registered at the backend URL plus course id plus "-n.mp4" for n
		// from 1 to 3. The MediaInfo gives it a length of 60000 ms and no preparation delay, so
		// the shadow player can load it.
		String video = Backend.shared().url() + "/shop/video/" + free + "-";
		for (int n = 1; n <= 3; n++) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video + n + ".mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		HuiSchoolCoursesDetailActivity detail = open(free);

		screen(detail).findViewById(R.id.start_btn).performClick();
		assertEquals(View.VISIBLE, screen(detail).findViewById(R.id.ll_video).getVisibility());
		// the video area's surface comes up
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) screen(detail)
				.findViewById(R.id.video_detail_surface_view)).getFakeSurfaceHolder();
		// The fake surface never reports itself created, so its callbacks are called by hand. The
		// callback list is copied first in case a callback changes it during the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
		}
		// The VideoPlayer sits in the private field play. Its mediaPlayer's data source shows
		// which file is loaded: chapter 1 after start_btn.
		MediaPlayer player = ((VideoPlayer) ReflectionHelpers.getField(detail, "play")).mediaPlayer;
		assertEquals(DataSource.toDataSource(video + "1.mp4"), shadowOf(player).getDataSource());

		tapChapter(detail, 0, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
		assertTrue(chapter(detail, 0, 2).isIs_playing());
		// Tapping chapter (0,2) while the first chapter plays switches the same player to file 3.
		assertEquals(DataSource.toDataSource(video + "3.mp4"), shadowOf(player).getDataSource());
	}
}
