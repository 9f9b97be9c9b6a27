/*
 * Helpers shared by the main-screen tests. They make a fresh student in a class of their own and
 * log them in, seed marked score packages for that student, build MainActivity, find its
 * MainFragment host and child tab pages, and read text and data rows from lists. Everything goes
 * through the shared Backend store, with ids from nextId, so tests stay apart.
 */
package com.cylalix.hxx.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;
import backend.Store;

import com.cylalix.hxx.MainActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.TestSupport;
import com.cylalix.hxx.reporting.ReportTests;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;

/** What the main-screen tests share: a fresh student, the main screen and its tab pages. */
public final class MainTests {

	private MainTests() {
	}

	/**
	 * A new student like the seeded one (same school and grade), in a class of their own, logged in; returns the
	 * stand-in's record of them.
	 */
	public static JsonObject freshStudent(String name) throws Exception {
		Store store = Backend.shared().store;
		JsonObject user = store.find("users", "accountId", "1001").deepCopy();
		String id = store.nextId();
		// The prefix 137 is followed by the id padded to eight digits, so id 7 gives the login
		// 13700000007.
		String phone = "137" + String.format("%08d", Long.parseLong(id));
		user.addProperty("accountId", "a" + id);
		user.addProperty("personId", "p" + id);
		user.addProperty("loginname", phone);
		user.addProperty("phone", phone);
		user.addProperty("name", name);
		// Each student's class id is new, so class-scoped records such as homework only reach them
		// if they are added for this id.
		user.addProperty("classId", "c" + id);
		store.add("users", user);
		TestSupport.login(phone, "123456");
		// The object returned is the one passed to store.add.
		return user;
	}

	/**
	 * A new package of the source (eType) and name with a math paper (ReportTests.paper, 50 points) for each
	 * score given, each handed in and marked with that score (30 to 50); returns the package id.
	 */
	public static String scored(JsonObject student, String eType, String name, int... scores) {
		String packageId = null;
		for (int score : scores) {
			// The first call passes null and gets a new package. Each later call passes that
			// package's id, so every paper lands in one package.
			JsonObject paper = ReportTests.paper(packageId);
			packageId = Store.str(paper, "package_id");
			// Three parts score 10 each and the last gets the rest. For example, 45 becomes 10 +
			// 10 + 10 + 15, which is why scores run from 30 to 50.
			ReportTests.result(student, paper, 10, 10, 10, score - 30, 600);
		}
		JsonObject pack = Backend.shared().store.find("paperPackages", "package_id", packageId);
		// eType and name are set on the package record after its papers exist.
		pack.addProperty("eType", eType);
		pack.addProperty("package_name", name);
		return packageId;
	}

	/** The main screen of the logged-in student, as the login opens it. */
	public static MainActivity open() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The tab host of the main screen. */
	public static MainFragment host(MainActivity main) {
		// The host is the fragment in the content_frame container.
		return (MainFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** The tab page of that class. */
	public static <T extends Fragment> T page(MainActivity main, Class<T> type) {
		// This returns the first child page of the requested class. It throws AssertionError, so a
		// missing page fails the test instead of returning null.
		for (Fragment f : host(main).getChildFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError("no page " + type.getSimpleName());
	}

	/** Taps a tab of the tab bar. */
	public static void tab(MainActivity main, int tabId) {
		host(main).getView().findViewById(tabId).performClick();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The data rows of a list (without its header and footer rows). */
	public static int rows(ListView list) {
		// A list with no adapter counts as zero rows, and header and footer rows are taken off the
		// count.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** The row view of a data position of a list. */
	public static View row(ListView list, int position) {
		// The header count is added to the data position, and a null convertView inflates a fresh
		// row.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}
}
