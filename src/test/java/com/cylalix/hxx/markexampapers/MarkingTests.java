/*
 * Drives the self-marking flow the way a user would, one screen at a time. hub builds the marking
 * hub from a paper's package and paper ids. markingPage clicks the hub's marking button and builds
 * the activity that click started, and sheet goes one step further from that page in the same way.
 * Each step pops the next started Intent from the Robolectric shadow, so the previous click must
 * have started an activity. demo reaches the page's JavaScript "Demo" bridge by reflection.
 */
package com.cylalix.hxx.markexampapers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import backend.Store;

import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.markexampapers.html5.ExaminesScoreNewActivity;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** What the self-marking tests share: the way from the marking hub into the marking page, and the page's bridge. */
public final class MarkingTests {

	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private MarkingTests() {
	}

	/** Opens the marking hub of a paper as the exam history does and waits for the paper's details. */
	public static MarkExamPapersMainActivity hub(JsonObject paper, String examStatus) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarkExamPapersMainActivity.class);
		intent.putExtra("packageId", Store.str(paper, "package_id"));
		intent.putExtra("epId", Store.str(paper, "ep_id"));
		// A null status leaves the "exam_status" extra unset rather than putting a null value into
		// the Intent.
		if (examStatus != null) {
			intent.putExtra("exam_status", examStatus);
		}
		final MarkExamPapersMainActivity hub = Robolectric.buildActivity(MarkExamPapersMainActivity.class, intent)
				.setup().get();
		// The title is filled in after the paper's details arrive asynchronously, so non-empty
		// title text is what marks the hub as loaded.
		TestSupport.waitFor(() -> ((TextView) hub.findViewById(R.id.ep_title)).getText().length() > 0);
		return hub;
	}

	/** Taps 批阅 on the hub and opens the marking page it starts; waits until the paper is downloaded and read. */
	public static ExaminesScoreNewActivity markingPage(JsonObject paper) throws Exception {
		// The hub opens here without an exam status.
		MarkExamPapersMainActivity hub = hub(paper, null);
		hub.findViewById(R.id.readOver).performClick();
		// getNextStartedActivity pops the Intent the click produced. If the click started nothing,
		// it is null and the build below fails.
		Intent intent = shadowOf(hub).getNextStartedActivity();
		final ExaminesScoreNewActivity page = Robolectric.buildActivity(ExaminesScoreNewActivity.class, intent)
				.setup().get();
		// The right button being enabled is the page's sign that the paper has been downloaded and
		// read; until then sheet cannot open anything.
		TestSupport.waitFor(() -> page.findViewById(R.id.right_btn).isEnabled());
		return page;
	}

	/** Opens the marking sheet from the marking page's right button. */
	public static ExaminesScoreDetailsActivity sheet(ExaminesScoreNewActivity page) {
		page.findViewById(R.id.right_btn).performClick();
		Intent intent = shadowOf(page).getNextStartedActivity();
		return Robolectric.buildActivity(ExaminesScoreDetailsActivity.class, intent).setup().get();
	}

	/** Calls a method of the page's "Demo" bridge as readover.html does. */
	public static Object demo(ExaminesScoreNewActivity page, String name, Object... args) throws Exception {
		Object bridge = shadowOf((WebView) page.findViewById(R.id.mWebView)).getJavascriptInterface("Demo");
		// Methods are matched only by name and argument count, so the first declared overload with
		// that count wins. setAccessible allows non-public methods, and invoke throws if the
		// argument types do not fit.
		for (Method m : bridge.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
				m.setAccessible(true);
				return m.invoke(bridge, args);
			}
		}
		// Reached only when no declared method has that name and arity.
		throw new NoSuchMethodException(name);
	}
}
