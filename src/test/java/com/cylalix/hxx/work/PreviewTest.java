/*
 * Opens the seeded guidance g1001 as a student, taps a resource in its grid and follows the
 * started intent into a preview screen. Pictures go to the slide preview, whose title tracks the
 * pager. Documents go to the document preview. Its download is checked byte for byte against the
 * object store, and its open button hands the saved file to a viewer.
 */
package com.cylalix.hxx.work;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.work.guidance.GuidanceDetailsActivity;
import com.cylalix.hxx.work.guidance.GuidancePreviewActivity;
import com.cylalix.hxx.work.guidance.bean.GuidanceExtraBean;
import com.cylalix.hxx.work.guidance.bean.ImagePackage;
import com.cylalix.hxx.work.view.SlidePreviewImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

/** Previewing the pictures and documents of a guidance, from its resource grid. */
@RunWith(AppTestRunner.class)
public class PreviewTest {

	/**
	 * Taps ll_expand first, then builds each cell from the adapter and finds the one showing the
	 * name. performItemClick goes through the grid's item listener with the cell's position as
	 * both position and id. The helper returns the intent the activity then started.
	 */
	static Intent tap(GuidanceDetailsActivity activity, String name) {
		GridView grid = (GridView) WorkTests.find(WorkTests.screen(activity), R.id.mResouceGridView);
		WorkTests.find(WorkTests.screen(activity), R.id.ll_expand).performClick();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (!WorkTests.texts(cell, name).isEmpty()) {
				grid.performItemClick(cell, i, i);
				return shadowOf(activity).getNextStartedActivity();
			}
		}
		throw new AssertionError("no resource " + name);
	}

	/**
	 * g1001 holds two pictures and the tapped one is second, so the slide preview starts at index
	 * 1. Paging back to 0 retitles it to the first picture.
	 */
	@Test
	public void picturesOpenInTheSlidePreviewAtTheTappedOne() throws Exception {
		WorkTests.freshStudent();
		GuidanceDetailsActivity detail = GuidanceDetailsActivityTest.open("g1001", "有理数的加法 课前导学");
		Intent opened = tap(detail, "加法法则.png");
		assertEquals(SlidePreviewImageActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra("index", -1));
		assertEquals(2, ((ImagePackage) opened.getSerializableExtra("imagePackage")).getUrls().size());

		SlidePreviewImageActivity preview = Robolectric.buildActivity(SlidePreviewImageActivity.class, opened).setup().get();
		TextView title = (TextView) preview.findViewById(R.id.pic_title);
		assertEquals("加法法则.png", title.getText().toString());
		ViewPager pager = (ViewPager) preview.findViewById(R.id.viewpage);
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		assertEquals("数轴示意图.jpg", title.getText().toString());
	}

	@Test
	public void aDocumentIsShownThenDownloadedAndOpened() throws Exception {
		WorkTests.freshStudent();
		GuidanceDetailsActivity detail = GuidanceDetailsActivityTest.open("g1001", "有理数的加法 课前导学");
		Intent opened = tap(detail, "有理数的加法导学案.pdf");
		assertEquals(GuidancePreviewActivity.class.getName(), opened.getComponent().getClassName());
		GuidanceExtraBean bean = (GuidanceExtraBean) opened.getSerializableExtra("GuidanceExtraBean");
		// The saved name is the resource id followed directly by the resource name. The file is
		// deleted first so the preview starts without a local copy and offers the download.
		File saved = new File(com.cylalix.hxx.work.util.FileUtil.getWorkGuidanceFilePath(), bean.getResourceId() + bean.getResourceName());
		saved.delete();

		GuidancePreviewActivity preview = Robolectric.buildActivity(GuidancePreviewActivity.class, opened).setup().get();
		assertEquals("有理数的加法导学案.pdf", ((TextView) preview.findViewById(R.id.title)).getText().toString());
		// The document is shown from fileUrl4 in the preview's WebView.
		assertEquals(bean.getFileUrl4(), shadowOf((WebView) preview.findViewById(R.id.guidancewebview)).getLastLoadedUrl());
		TextView download = (TextView) preview.findViewById(R.id.download);
		assertEquals(View.VISIBLE, download.getVisibility());

		download.performClick();
		// The open button shows once the download finishes, and the saved bytes must equal what
		// the object store holds for the resource.
		TestSupport.waitFor(() -> preview.findViewById(R.id.open_file).getVisibility() == View.VISIBLE);
		assertArrayEquals(WorkTests.stored(bean.getResourceId()), Files.readAllBytes(saved.toPath()));

		preview.findViewById(R.id.open_file).performClick();
		Intent view = shadowOf(preview).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
	}
}
