/*
 * Starts the app as a launcher would and records the screen it reaches. It finds the launcher
 * activity in the app's own package, builds it, then sleeps past its timer and idles the main
 * looper so the timer's posted task runs. It then builds the activity that was started, prints its
 * visible texts and writes a PNG of its window to target/launcher.png. Native graphics mode makes
 * the drawing produce real pixels. start turns an intent into a running activity; print walks the
 * view tree.
 */
package com.cylalix.hxx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README): the backend stand-in, then the manifest's launcher activity; the splash timer runs
 * out and opens the next screen, whose class and texts are printed and whose picture is saved as
 * target/launcher.png. Left out of the default test run.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		System.out.println("backend stand-in: " + Backend.shared().url());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityInfo app = null;
		// the manifest also names the notebook's own launcher: start the app's, the one in its package
		for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0)) {
			// Keeps the last activity whose name begins with its package name plus a dot; if none
			// does, app stays null and the next step fails.
			if (info.activityInfo.name.startsWith(info.activityInfo.packageName + ".")) {
				app = info.activityInfo;
			}
		}
		Activity splash = start(launch.setClassName(app.packageName, app.name));
		System.out.println("started: " + splash.getClass().getName());
		// 2.5 s is longer than the splash's 2 s timer; idling the looper afterwards runs the task
		// the timer posted.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		// Taking the started intent from the splash's shadow builds the screen the splash opened.
		Activity reached = start(shadowOf(splash).getNextStartedActivity());
		System.out.println("reached: " + reached.getClass().getName());
		print(reached.getWindow().getDecorView());
		View root = reached.getWindow().getDecorView();
		// The decor view has its size from setup, so the bitmap matches the laid-out window.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/launcher.png")) {
			// PNG is lossless, so the quality 100 argument doesn't change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved: target/launcher.png");
	}

	private static Activity start(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		// Runs the work that the activity posted while it was created, before the caller inspects
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static void print(View view) {
		// A view that isn't visible is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
