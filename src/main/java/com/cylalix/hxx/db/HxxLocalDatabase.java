/*
 * Keeps the app's local SQLite store behind one shared helper. getInstence builds it on the
 * application context, onCreate makes seven tables, and paired methods write and read each table.
 * Grade, school and both subject tables are refreshed by deleting all rows and inserting the new
 * list in one transaction, then read ordered by _id, so they come back in write order. The
 * practice edition table keeps at most one row per person and subject, while push messages
 * accumulate and are read newest first.
 */
package com.cylalix.hxx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cylalix.hxx.bean.InitClassBean;
import com.cylalix.hxx.bean.InitSchoolBean;
import com.cylalix.hxx.bean.PushMessageBean;
import com.cylalix.hxx.exam.bean.VideoStudyBean;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.practicenew.bean.EditionVolumeDBBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库: 年级、学校、学科版本、练习版本、推送消息与视频学习记录
 */
public class HxxLocalDatabase extends SQLiteOpenHelper {

	/**
	 * Schema version handed to SQLiteOpenHelper. onUpgrade has no body, so raising this number
	 * alone alters no existing table.
	 */
	private static final int VERSION = 1;
	/**
	 * The order of these names fixes the cursor indexes in querySubjects: index 0 is subject_id,
	 * through index 6 for volume_name. Reordering the array shifts every field.
	 */
	private static final String[] SUBJECT_COLUMNS = { "subject_id", "subject_name", "sort_num", "edition_id",
			"edition_name", "volume_id", "volume_name" };
	/**
	 * The order of these names fixes the cursor indexes in getPushMessage, from 0 for type to 8
	 * for time.
	 */
	private static final String[] PUSH_COLUMNS = { "type", "package_id", "package_name", "exam_count",
			"avg_score", "max_score", "ep_id", "read", "time" };

	/**
	 * Single shared helper, created lazily by getInstence.
	 */
	private static HxxLocalDatabase mInstance;

	/**
	 * Private, so getInstence is the only way to obtain a helper.
	 */
	private HxxLocalDatabase(Context context) {
		super(context, ConstSQLite.HXX_DB, null, VERSION);
	}

	/**
	 * synchronized, so two threads calling at once cannot build two helpers. The application
	 * context is stored instead of the caller's context.
	 */
	public static synchronized HxxLocalDatabase getInstence(Context context) {
		if (mInstance == null) {
			mInstance = new HxxLocalDatabase(context.getApplicationContext());
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not yet exist. Each table's INTEGER PRIMARY KEY
		// _id aliases the SQLite rowid, so a new row normally gets one more than the largest
		// existing id; after a full delete, numbering starts again at 1.
		db.execSQL("CREATE TABLE " + ConstSQLite.HXX_CLASS_TABLE
				+ " (_id INTEGER PRIMARY KEY, grade_id TEXT, grade_name TEXT, sort_num TEXT)");
		db.execSQL("CREATE TABLE " + ConstSQLite.HXX_SCHOOL_TABLE
				+ " (_id INTEGER PRIMARY KEY, school_id TEXT, school_name TEXT, school_code TEXT)");
		// Both subject tables share one layout through createSubjectTable, which lets
		// replaceSubjects and querySubjects serve either table by name.
		createSubjectTable(db, ConstSQLite.HXX_SUBJECT_EDITION);
		createSubjectTable(db, ConstSQLite.HXX_ACCOUNT_INFORMATION);
		// Practice editions are keyed by person_id and subject_id; insertPracticeEditionBean keeps
		// at most one row per pair.
		db.execSQL("CREATE TABLE " + ConstSQLite.HXX_PRACTICE_EDITION
				+ " (_id INTEGER PRIMARY KEY, person_id TEXT, subject_id TEXT, edition_id TEXT, edition_name TEXT,"
				+ " volume_id TEXT, volume_name TEXT)");
		db.execSQL("CREATE TABLE " + ConstSQLite.HXX_PUSH_MESSAGE + " (_id INTEGER PRIMARY KEY, type TEXT,"
				+ " package_id TEXT, package_name TEXT, exam_count TEXT, avg_score TEXT, max_score TEXT, ep_id TEXT,"
				+ " read TEXT, time TEXT)");
		db.execSQL("CREATE TABLE " + ConstSQLite.HXX_VIDEO_RECORDING + " (_id INTEGER PRIMARY KEY, q_id TEXT,"
				+ " knowledge_name TEXT, pkg_name TEXT, sub_name TEXT, q_video_url TEXT, q_vedio_image_url TEXT,"
				+ " q_body TEXT, q_answer TEXT, q_analysis TEXT, time TEXT, study_time TEXT)");
	}

	private void createSubjectTable(SQLiteDatabase db, String table) {
		db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, subject_id TEXT, subject_name TEXT,"
				+ " sort_num TEXT, edition_id TEXT, edition_name TEXT, volume_id TEXT, volume_name TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 年级列表，整表替换 */
	public void initClassData(Context context, List<InitClassBean> list) {
		// The delete and the inserts share one transaction. If anything throws before
		// setTransactionSuccessful, endTransaction rolls back and the old rows stay; a null list
		// fails at the loop in exactly this way.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// A null where clause removes every row, so an empty list leaves the table empty.
			db.delete(ConstSQLite.HXX_CLASS_TABLE, null, null);
			for (InitClassBean bean : list) {
				ContentValues values = new ContentValues();
				values.put("grade_id", bean.getGradeId());
				values.put("grade_name", bean.getGradeName());
				values.put("sort_num", bean.getSortNum());
				db.insert(ConstSQLite.HXX_CLASS_TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public List<InitClassBean> getClassBean() {
		List<InitClassBean> list = new ArrayList<InitClassBean>();
		// Ordered by _id, so rows return in the order initClassData inserted them; an empty table
		// yields an empty list, not null.
		Cursor cursor = getReadableDatabase().query(ConstSQLite.HXX_CLASS_TABLE,
				new String[] { "grade_id", "grade_name", "sort_num" }, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			InitClassBean bean = new InitClassBean();
			bean.setGradeId(cursor.getString(0));
			bean.setGradeName(cursor.getString(1));
			bean.setSortNum(cursor.getString(2));
			list.add(bean);
		}
		cursor.close();
		return list;
	}

	/** 学校列表，整表替换 */
	public void initSchoolData(Context context, List<InitSchoolBean> list) {
		// Same delete-then-insert transaction as initClassData, applied to the school table.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(ConstSQLite.HXX_SCHOOL_TABLE, null, null);
			for (InitSchoolBean bean : list) {
				ContentValues values = new ContentValues();
				values.put("school_id", bean.getSchool_id());
				values.put("school_name", bean.getSchool_name());
				values.put("school_code", bean.getSchool_code());
				db.insert(ConstSQLite.HXX_SCHOOL_TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public List<InitSchoolBean> getSchoolBean() {
		List<InitSchoolBean> list = new ArrayList<InitSchoolBean>();
		// Ordered by _id, so schools return in insertion order; an empty table gives an empty
		// list.
		Cursor cursor = getReadableDatabase().query(ConstSQLite.HXX_SCHOOL_TABLE,
				new String[] { "school_id", "school_name", "school_code" }, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			InitSchoolBean bean = new InitSchoolBean();
			bean.setSchool_id(cursor.getString(0));
			bean.setSchool_name(cursor.getString(1));
			bean.setSchool_code(cursor.getString(2));
			list.add(bean);
		}
		cursor.close();
		return list;
	}

	/** 登录时返回的学科教材版本，整表替换 */
	public void initSubjectEditionList(Context context, List<AccountInformationBean> list) {
		// Delegates to replaceSubjects, so this table gets the same all-or-nothing replacement as
		// the grade table.
		replaceSubjects(ConstSQLite.HXX_SUBJECT_EDITION, list);
	}

	public List<AccountInformationBean> getSubjectEditionList() {
		return querySubjects(ConstSQLite.HXX_SUBJECT_EDITION);
	}

	/** 个人学科信息，整表替换 */
	public void initAccountInformationData(Context context, List<AccountInformationBean> list) {
		// Same shared path as the subject edition table, but writes to the account information
		// table.
		replaceSubjects(ConstSQLite.HXX_ACCOUNT_INFORMATION, list);
	}

	public List<AccountInformationBean> getAccountInformation() {
		return querySubjects(ConstSQLite.HXX_ACCOUNT_INFORMATION);
	}

	/**
	 * Takes the table name as an argument because table names cannot be bound as ? parameters;
	 * every caller here passes a ConstSQLite name.
	 */
	private void replaceSubjects(String table, List<AccountInformationBean> list) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete(table, null, null);
			for (AccountInformationBean bean : list) {
				ContentValues values = new ContentValues();
				values.put("subject_id", bean.getSubjectId());
				values.put("subject_name", bean.getSubjectName());
				values.put("sort_num", bean.getSortNum());
				values.put("edition_id", bean.getEditionId());
				values.put("edition_name", bean.getEditionName());
				values.put("volume_id", bean.getVolumeId());
				values.put("volume_name", bean.getVolumeName());
				db.insert(table, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private List<AccountInformationBean> querySubjects(String table) {
		List<AccountInformationBean> list = new ArrayList<AccountInformationBean>();
		// Reads the SUBJECT_COLUMNS in array order, sorted by _id so the list keeps the order in
		// which it was written.
		Cursor cursor = getReadableDatabase().query(table, SUBJECT_COLUMNS, null, null, null, null, "_id");
		while (cursor.moveToNext()) {
			AccountInformationBean bean = new AccountInformationBean();
			bean.setSubjectId(cursor.getString(0));
			bean.setSubjectName(cursor.getString(1));
			bean.setSortNum(cursor.getString(2));
			bean.setEditionId(cursor.getString(3));
			bean.setEditionName(cursor.getString(4));
			bean.setVolumeId(cursor.getString(5));
			bean.setVolumeName(cursor.getString(6));
			// No column holds this flag, so every bean read back gets true, whatever value it had
			// when it was written.
			bean.setIsfold(true);
			list.add(bean);
		}
		cursor.close();
		return list;
	}

	/** 某人某学科所选的练习版本，没有时为 null */
	public EditionVolumeDBBean getEditionVolumeDBBean(String personId, String subjectId) {
		EditionVolumeDBBean bean = null;
		// Both ids are bound as ? arguments. Only the first matching row is used, and with no
		// match the method returns null rather than an empty bean.
		Cursor cursor = getReadableDatabase().query(ConstSQLite.HXX_PRACTICE_EDITION,
				new String[] { "edition_id", "edition_name", "volume_id", "volume_name" },
				"person_id = ? AND subject_id = ?", new String[] { personId, subjectId }, null, null, null);
		if (cursor.moveToFirst()) {
			// The bean returned carries edition and volume values only; person and subject ids are
			// not filled in from the row.
			bean = new EditionVolumeDBBean();
			bean.setEditionId(cursor.getString(0));
			bean.setEditionName(cursor.getString(1));
			bean.setVolumeId(cursor.getString(2));
			bean.setVolumeName(cursor.getString(3));
		}
		cursor.close();
		return bean;
	}

	/** 保存练习版本，替换此人此学科原有的一条 */
	public void insertPracticeEditionBean(EditionVolumeDBBean bean) {
		SQLiteDatabase db = getWritableDatabase();
		// Removing the existing row for this person and subject first keeps one row per pair. The
		// delete and the insert run as two separate statements, outside any transaction.
		db.delete(ConstSQLite.HXX_PRACTICE_EDITION, "person_id = ? AND subject_id = ?",
				new String[] { bean.getPerson_id(), bean.getSubjectId() });
		ContentValues values = new ContentValues();
		values.put("person_id", bean.getPerson_id());
		values.put("subject_id", bean.getSubjectId());
		values.put("edition_id", bean.getEditionId());
		values.put("edition_name", bean.getEditionName());
		values.put("volume_id", bean.getVolumeId());
		values.put("volume_name", bean.getVolumeName());
		db.insert(ConstSQLite.HXX_PRACTICE_EDITION, null, values);
	}

	/**
	 * Appends a new row on every call without checking for duplicates, so a message pushed twice
	 * is stored twice. The new row takes the next _id, which puts it first in getPushMessage.
	 */
	public void insertPushMessage(PushMessageBean bean) {
		ContentValues values = new ContentValues();
		values.put("type", bean.getType());
		values.put("package_id", bean.getPackage_id());
		values.put("package_name", bean.getPackage_name());
		values.put("exam_count", bean.getExam_count());
		values.put("avg_score", bean.getAvg_score());
		values.put("max_score", bean.getMax_score());
		values.put("ep_id", bean.getEp_id());
		values.put("read", bean.getRead());
		values.put("time", bean.getTime());
		getWritableDatabase().insert(ConstSQLite.HXX_PUSH_MESSAGE, null, values);
	}

	/** 推送消息，最新的在前 */
	public List<PushMessageBean> getPushMessage() {
		List<PushMessageBean> list = new ArrayList<PushMessageBean>();
		// "_id DESC" returns the most recent insert first: rows with ids 1, 2 and 3 come back as
		// 3, 2, 1.
		Cursor cursor = getReadableDatabase().query(ConstSQLite.HXX_PUSH_MESSAGE, PUSH_COLUMNS, null, null, null,
				null, "_id DESC");
		while (cursor.moveToNext()) {
			PushMessageBean bean = new PushMessageBean();
			bean.setType(cursor.getString(0));
			bean.setPackage_id(cursor.getString(1));
			bean.setPackage_name(cursor.getString(2));
			bean.setExam_count(cursor.getString(3));
			bean.setAvg_score(cursor.getString(4));
			bean.setMax_score(cursor.getString(5));
			bean.setEp_id(cursor.getString(6));
			bean.setRead(cursor.getString(7));
			bean.setTime(cursor.getString(8));
			list.add(bean);
		}
		cursor.close();
		return list;
	}

	/** 按编号更新一条消息的已读标记 */
	public void updataPushMessage(int id, PushMessageBean bean) {
		// Passes on only the bean's read value; the bean's other fields are not written.
		updataPushMessage(id, bean.getRead());
	}

	public void updataPushMessage(int id, String read) {
		ContentValues values = new ContentValues();
		values.put("read", read);
		// Updates the read column of the row whose _id matches. An id with no row changes nothing
		// and raises no error.
		getWritableDatabase().update(ConstSQLite.HXX_PUSH_MESSAGE, values, "_id = ?",
				new String[] { String.valueOf(id) });
	}

	/** 所有消息的已读标记 */
	public void updataPushMessage(String read) {
		ContentValues values = new ContentValues();
		values.put("read", read);
		// With no where clause, every stored message receives the same read value.
		getWritableDatabase().update(ConstSQLite.HXX_PUSH_MESSAGE, values, null, null);
	}

	public void clearPushMessage() {
		// Deletes all push messages. Later inserts can then reuse low _id values, because the key
		// has no AUTOINCREMENT.
		getWritableDatabase().delete(ConstSQLite.HXX_PUSH_MESSAGE, null, null);
	}

	/** 视频学习记录 */
	public void insertVideoMessage(VideoStudyBean bean) {
		// Appends one row per call; each column name here must match onCreate exactly, including
		// q_vedio_image_url.
		ContentValues values = new ContentValues();
		values.put("q_id", bean.getQ_id());
		values.put("knowledge_name", bean.getKnowledge_name());
		values.put("pkg_name", bean.getPkg_name());
		values.put("sub_name", bean.getSub_name());
		values.put("q_video_url", bean.getQ_video_url());
		values.put("q_vedio_image_url", bean.getQ_vedio_image_url());
		values.put("q_body", bean.getQ_body());
		values.put("q_answer", bean.getQ_answer());
		values.put("q_analysis", bean.getQ_analysis());
		values.put("time", bean.getTime());
		values.put("study_time", bean.getStudy_time());
		getWritableDatabase().insert(ConstSQLite.HXX_VIDEO_RECORDING, null, values);
	}
}
