/*
 * Seeds the backend store for report tests with three kinds of record: a student cloned from the
 * seeded account, a four-question paper with its package, and submitted results. Every id derives
 * from store.nextId(), so records from different tests never collide and each test sees only the
 * scores it wrote. The usual order is paper(), then student() and result() for each student, then
 * login(). Question ids come from qId, so papers and results agree without a lookup.
 */
package com.cylalix.hxx.reporting;

import backend.Backend;
import backend.Store;

import com.cylalix.hxx.TestSupport;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * What the report and self-marking tests share: fresh students and a fresh paper in the stand-in's tables, so
 * every test's scores are its own.
 */
public final class ReportTests {

	/** The paper's time limit in seconds. */
	public static final int TIMING = 3600;

	/**
	 * Holds static helpers only and is never instantiated.
	 */
	private ReportTests() {
	}

	/** A new student (seeded like 张三) of the given school, class and grade, with a unique phone and exam number. */
	public static JsonObject student(String school, String classId, String grade) {
		Store store = Backend.shared().store;
		// deepCopy leaves the seeded account untouched. The copy keeps that account's name and
		// password, which is why login() can use a fixed password.
		JsonObject user = store.find("users", "accountId", "1001").deepCopy();
		String id = store.nextId();
		// nextId must be numeric for parseLong. For example, id 42 gives 13700000042: the id is
		// padded to eight digits, so every phone has eleven.
		String phone = "137" + String.format("%08d", Long.parseLong(id));
		user.addProperty("accountId", "r" + id);
		user.addProperty("personId", "pr" + id);
		user.addProperty("loginname", phone);
		user.addProperty("phone", phone);
		user.addProperty("examNo", "2023" + id);
		user.addProperty("school", school);
		user.addProperty("classId", classId);
		user.addProperty("grade", grade);
		store.add("users", user);
		return user;
	}

	/** Logs the student in as the app does. */
	public static void login(JsonObject user) throws Exception {
		// Logs in by phone, which student() made unique, so the session belongs to this student
		// even though the name is shared with the seeded account.
		TestSupport.login(Store.str(user, "phone"), "123456");
	}

	/**
	 * A new math paper in a new package: three multiple-choice questions of 10 points (相反数, 绝对值,
	 * 有理数的乘法) and one subjective question of 20 (一元一次方程); 50 in all. Returns the paper record.
	 */
	public static JsonObject paper() {
		return paper(null);
	}

	/** The same paper, in the given package (a new one when null). */
	public static JsonObject paper(String packageId) {
		Store store = Backend.shared().store;
		String id = store.nextId();
		// Only a null package id creates a package row. Passing an existing id adds a second paper
		// to that package.
		if (packageId == null) {
			packageId = "rpk" + id;
			JsonObject pack = new JsonObject();
			pack.addProperty("package_id", packageId);
			pack.addProperty("package_name", "2023年光谷第一中学七年级单元测验");
			// Every package made here belongs to school s001, grade 7.
			pack.addProperty("school_id", "s001");
			pack.addProperty("grade_id", "7");
			pack.addProperty("eType", "1");
			pack.addProperty("update_time", "2023-12-01");
			store.add("paperPackages", pack);
		}
		JsonObject paper = new JsonObject();
		paper.addProperty("ep_id", "rp" + id);
		paper.addProperty("package_id", packageId);
		paper.addProperty("ep_title", "有理数单元测验");
		paper.addProperty("ep_subject_id", "2");
		paper.addProperty("ep_subject_name", "数学");
		paper.addProperty("ep_timing", TIMING);
		JsonArray groups = new JsonArray();
		groups.add(group(1, "选择题"));
		groups.add(group(2, "解答题"));
		paper.add("groups", groups);
		store.add("examPapers", paper);
		String[] knowledge = {"相反数", "绝对值", "有理数的乘法", "一元一次方程"};
		String[] body = {"−5的相反数是（　　）", "|−3| 的值是（　　）", "(−2)×3 的结果是（　　）", "解方程：3x − 7 = 2x + 5"};
		for (int i = 0; i < 4; i++) {
			JsonObject q = new JsonObject();
			q.addProperty("q_id", qId(paper, i));
			q.addProperty("ep_id", "rp" + id);
			// The first three questions are objective (q_type 1, group 1, 10 points each) and the
			// fourth is subjective (q_type 2, group 2, 20 points), so the total is 3×10 + 20 = 50.
			q.addProperty("qg_id", i < 3 ? 1 : 2);
			q.addProperty("sort", i + 1);
			q.addProperty("q_type", i < 3 ? 1 : 2);
			q.addProperty("score", i < 3 ? 10 : 20);
			q.addProperty("q_body", body[i]);
			if (i < 3) {
				q.addProperty("options_1", "5");
				q.addProperty("options_2", "−5");
				q.addProperty("options_3", "3");
				q.addProperty("options_4", "−6");
			}
			// Indexed by i like knowledge and body. result() repeats the same three letters to
			// mark an objective answer correct.
			q.addProperty("q_answer", new String[]{"A", "C", "D", "移项得 x = 12"}[i]);
			q.addProperty("q_analysis", "见教材例题。");
			q.addProperty("knowledge_name", knowledge[i]);
			q.addProperty("q_chapter_name", "有理数");
			store.add("examQuestions", q);
		}
		return paper;
	}

	/**
	 * A group record only; each question's qg_id links to it.
	 */
	private static JsonObject group(int qgId, String name) {
		JsonObject g = new JsonObject();
		g.addProperty("qg_id", qgId);
		g.addProperty("group_name", name);
		return g;
	}

	/** Id of the paper's question number i (0-based; 3 is the subjective one). */
	public static int qId(JsonObject paper, int i) {
		// Strips the two-letter prefix of ep_id and appends i + 1, so ep_id rp42 gives 421 to 424.
		// This relies on ep_id having exactly two leading letters and on a paper having fewer than
		// ten questions. Both hold for papers made here.
		return Integer.parseInt(Store.str(paper, "ep_id").substring(2)) * 10 + i + 1;
	}

	/**
	 * The student's submitted paper with the given points per question (null: the subjective one not marked
	 * yet, marking_status "2"); finished 2023-12-01 10:00, with usedSeconds of the time limit spent.
	 */
	public static JsonObject result(JsonObject user, JsonObject paper, Integer q1, Integer q2, Integer q3, Integer q4,
			int usedSeconds) {
		// q1 to q3 are unboxed below, so only q4 may be null.
		Integer[] points = {q1, q2, q3, q4};
		JsonObject r = new JsonObject();
		r.addProperty("accountId", Store.str(user, "accountId"));
		r.addProperty("ep_id", Store.str(paper, "ep_id"));
		r.addProperty("package_id", Store.str(paper, "package_id"));
		// Status "4" marks a fully marked paper. Status "2" marks one whose subjective answer
		// still waits for marking.
		r.addProperty("marking_status", q4 == null ? "2" : "4");
		r.addProperty("pauseId", "");
		// timing holds the seconds left, not those used: using 600 of 3600 leaves 3000.
		r.addProperty("timing", TIMING - usedSeconds);
		r.addProperty("finish_time", 1701396000000L);
		JsonArray answers = new JsonArray();
		int kgt = 0;
		for (int i = 0; i < 4; i++) {
			JsonObject a = new JsonObject();
			a.addProperty("q_id", qId(paper, i));
			a.addProperty("q_type", i < 3 ? 1 : 2);
			if (i < 3) {
				// A positive score gets the paper's correct letter and is_true 1. A zero gets B,
				// which is wrong for all three questions.
				a.addProperty("answer", points[i] > 0 ? new String[]{"A", "C", "D"}[i] : "B");
				a.addProperty("is_true", points[i] > 0 ? 1 : 0);
				a.addProperty("score", points[i]);
				kgt += points[i];
			} else {
				a.addProperty("answer", "3x − 2x = 5 + 7，x = 12");
				// With q4 null, the score property is left out rather than set to 0.
				if (q4 != null) {
					a.addProperty("score", q4);
				}
			}
			answers.add(a);
		}
		r.add("answers", answers);
		r.addProperty("kgt_score", kgt);
		r.addProperty("zgt_score", q4 == null ? 0 : q4);
		// The total is objective plus subjective. For example, 10, 10, 0, 20 gives kgt 20, zgt 20
		// and score 40.
		r.addProperty("score", kgt + (q4 == null ? 0 : q4));
		Backend.shared().store.add("examResults", r);
		return r;
	}
}
