/*
 * Gathers small screen helpers: a foreground check, HTML colour wrappers, reading a text file into
 * lines, opening the video player, setting up question WebViews, and debug logging. All the colour
 * helpers build their markup through strToColor with a fixed colour string; the other helpers do
 * not depend on each other.
 */
package com.cylalix.hxx.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cylalix.hxx.work.VideoPlayerActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 界面相关的公共方法
 */
public class UIHelper {

	/**
	 * True unless this app's process is in the foreground (a screen of it is shown).
	 */
	public static boolean isBackground(Context context) {
		// getMyMemoryState fills a caller-supplied RunningAppProcessInfo for this process only, so
		// no process list has to be searched.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(info);
		// Any importance other than foreground counts as background, including IMPORTANCE_VISIBLE.
		return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

	/** 红色文字(Html.fromHtml 用) */
	public static String strToRed(String str) {
		return strToColor(str, "#ff0000");
	}

	/** 绿色文字 */
	public static String strToGreen(String str) {
		return strToColor(str, "#2fcbb3");
	}

	/** 灰色文字 */
	public static String strToGrey(String str) {
		return strToColor(str, "#999999");
	}

	/** 黄色文字 */
	public static String strToYellow(String str) {
		return strToColor(str, "#ff9900");
	}

	/** #a4a4a4 色文字 */
	public static String strToa4a4a4(String str) {
		return strToColor(str, "#a4a4a4");
	}

	/**
	 * Wraps str in a font tag of the colour, e.g. "<font color='#ff0000'>5</font>".
	 */
	private static String strToColor(String str, String color) {
		// str is inserted as it is, so any markup in it reaches the HTML parser, and null appears
		// as the text "null".
		return "<font color='" + color + "'>" + str + "</font>";
	}

	/**
	 * The non-empty lines of a UTF-8 text file, in order; an empty list when it cannot be read.
	 */
	public static List<String> ReadTxtFile(String path) {
		List<String> lines = new ArrayList<String>();
		BufferedReader reader = null;
		try {
			// The charset is given explicitly, so the result does not depend on the platform's
			// default charset.
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines made only of whitespace are skipped, but the lines that are kept are not
				// trimmed.
				if (line.trim().length() > 0) {
					lines.add(line);
				}
			}
		} catch (IOException e) {
			// Lines read before an error are still returned, so a failure part way through yields
			// a partial list.
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return lines;
	}

	/**
	 * Opens the app's video player on url.
	 */
	public static void playVideo(Context context, String url) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra("VideoPlayUrl", url);
		// No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity; Android requires
		// that flag when an activity is started from any other context.
		context.startActivity(intent);
	}

	/**
	 * Settings for the web views that show question HTML: JavaScript on, UTF-8, no zoom, text
	 * laid out to the view's width, transparent background.
	 */
	public static void webViewSetting(WebView webView) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		// SINGLE_COLUMN reflows text to the view's width instead of letting the page grow wider
		// and scroll sideways.
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// A colour of 0 is fully transparent, so the parent's background shows through the page.
		webView.setBackgroundColor(0);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
	}

	/**
	 * 调试日志
	 */
	public static void log(String tag, String msg) {
		LogUtils.d(tag, msg);
	}
}
