/*
 * Plays a question's explanation video in VideoStudyActivity under Robolectric's fake MediaPlayer.
 * It checks that the question and knowledge name are loaded into their WebViews and that playback
 * starts once the surface exists. It checks that the time labels follow the player's position, and
 * that pausing works. After the activity is destroyed, the position reached is read back from the
 * local database's study-time table for this question and URL.
 */
package com.cylalix.hxx.markexampapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cylalix.hxx.AppTestRunner;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.db.HxxLocalDatabase;
import com.cylalix.hxx.exam.bean.VideoStudyBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Studying a question with its explanation video. */
@RunWith(AppTestRunner.class)
public class VideoStudyActivityTest {

	/**
	 * The URL is both the key the fake player's media info is registered under and the value the
	 * study-time row is looked up by.
	 */
	private static final String VIDEO = "http://video.example/xiangfanshu.mp4";

	@Test
	public void questionAndVideoPlayAndStudyTimeIsKept() throws Exception {
		// The device's player: a two-minute 640x360 video (a device part).
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(120000, 0));
		VideoStudyBean bean = new VideoStudyBean();
		bean.setQ_id("1101");
		bean.setQ_video_url(VIDEO);
		bean.setQ_body("−3的相反数是（　　）");
		bean.setQ_answer("B");
		bean.setQ_analysis("只有符号不同的两个数互为相反数。");
		bean.setKnowledge_name("相反数");
		bean.setSub_name("数学");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoStudyActivity.class);
		intent.putExtra("videoStudyBean", bean);
		ActivityController<VideoStudyActivity> controller = Robolectric.buildActivity(VideoStudyActivity.class, intent)
				.setup();
		final VideoStudyActivity study = controller.get();
		assertEquals("−3的相反数是（　　）", shadowOf((WebView) study.findViewById(R.id.question)).getLastLoadDataWithBaseURL().data);
		assertEquals("相反数", shadowOf((WebView) study.findViewById(R.id.knowledge_name)).getLastLoadDataWithBaseURL().data);

		// The video surface is ready: playback starts.
		SurfaceView surface = (SurfaceView) study.findViewById(R.id.video_detail_surface_view);
		// The surface callback is invoked by hand; this is what creates the player and starts
		// playback.
		study.surfaceCreated(surface.getHolder());
		VideoPlayer player = ReflectionHelpers.getField(study, "play");
		MediaPlayer media = player.mediaPlayer;
		// The shadow's private width and height fields are set by reflection to 640x360 before
		// waiting for playback.
		ReflectionHelpers.setField(shadowOf(media), "videoWidth", 640);
		ReflectionHelpers.setField(shadowOf(media), "videoHeight", 360);
		TestSupport.waitFor(() -> player.isPlaying());
		assertEquals(View.GONE, study.findViewById(R.id.loading_anim).getVisibility());

		// 65000 ms is 1 min 5 s, shown as "01:05/". The 120000 ms duration is shown as "02:00".
		shadowOf(media).setCurrentPosition(65000);
		final TextView current = (TextView) study.findViewById(R.id.tv_current_play_time);
		TestSupport.waitFor(() -> "01:05/".equals(current.getText().toString()));
		assertEquals("02:00", ((TextView) study.findViewById(R.id.tv_total_play_time)).getText().toString());

		study.findViewById(R.id.tv_play_status).performClick();
		assertTrue(!player.isPlaying());

		// The full pause, stop and destroy sequence runs before the query, so the study time is
		// written by then.
		controller.pause().stop().destroy();
		Cursor c = HxxLocalDatabase.getInstence(study).getReadableDatabase().rawQuery(
				"select study_time from hxx_video_ecording where q_id = ? and q_video_url = ?",
				new String[]{"1101", VIDEO});
		// moveToLast takes the last matching row, and its study_time is the 01:05 position reached
		// above.
		assertTrue(c.moveToLast());
		assertEquals("01:05", c.getString(0));
		c.close();
	}
}
