/*
 * Builds the cloud storage keys for a user's notebooks, archives and error books, all under
 * "mnote/" followed by account and platform joined with no separator, plus the full URL of a key.
 * Every directory key ends in a slash.
 */
package com.cylalix.bluetooth.note.util;

public class CloudSyncUtil {

	public static final String RecoverFromCloudKEY = "recover.key";

	static final String archivebooks = "archivebooks";
	static final String notebooks = "notebooks";
	static final String errorbooks = "errorbooks";
	static final String appfolder = "mnote";

	static final String cloudUrlprefix = com.cylalix.hxx.http.utils.UrlUtil.server("http://cloud-bucket.example/");
	public static final String BucketName = "whty";

	public static String getCloudNotePath(String account, String platform, String noteId) {

		StringBuilder result = new StringBuilder();
		// For account "s1", platform "p2" and note "n9" the result is "mnote/s1p2/notebooks/n9/".
		String accountkey = String.format("%s/%s%s/", appfolder, account, platform);
		result.append(accountkey);
		// notebook
		result.append(notebooks + '/');
		result.append(noteId + '/');
		return result.toString();
	}

	public static String getCloudArchiveNotePath(String account, String platform, String noteId, String archiveTime) {

		StringBuilder result = new StringBuilder();
		String accountkey = String.format("%s/%s%s/", appfolder, account, platform);
		result.append(accountkey);
		// archivebook
		result.append(archivebooks + '/');
		// Each archive gets its own folder, for example "mnote/s1p2/archivebooks/n9_t1/" for
		// archive time "t1".
		result.append(noteId + "_" + archiveTime + '/');
		return result.toString();
	}

	public static String getCloudErrorNotePath(String account, String platform, String subjectid_note_time) {

		StringBuilder result = new StringBuilder();
		String accountkey = String.format("%s/%s%s/", appfolder, account, platform);
		result.append(accountkey);
		// errorbook
		result.append(errorbooks + '/');
		// The caller's single string names the folder; no parts are joined here.
		result.append(subjectid_note_time + '/');
		return result.toString();

	}

	public static String getCloudAccountPath(String account, String platform) {
		return String.format("%s/%s%s/", appfolder, account, platform) + notebooks + '/';
	}

	public static String getCloudAccountErrorPath(String account, String platform) {
		return String.format("%s/%s%s/", appfolder, account, platform) + errorbooks + '/';
	}

	/**
	 * //获取该学生的归档列表
	 * 
	 * @param account
	 * @param platform
	 * @return
	 */
	public static String getCloudAcountArchivePath(String account, String platform) {
		return String.format("%s/%s%s/", appfolder, account, platform) + archivebooks + '/';
	}

	/**
	 * //获取该学生某个笔记本的归档目录
	 * 
	 * 
	 * @param account
	 * @param platform
	 * @param noteId
	 * @return
	 */
	public static String getCloudAcountArchivePathByNoteId(String account, String platform, String noteId) {
		// This yields ".../archivebooks/n9/", a folder named by the note id alone, unlike the
		// "n9_time" folders of getCloudArchiveNotePath.
		return String.format("%s/%s%s/", appfolder, account, platform) + archivebooks + '/' + noteId + '/';
	}

	/**
	 * //拼出一个文件或文件夹在云端的url
	 * 
	 * 
	 * @param path
	 * @return
	 */
	public static String getCloudFilePath(String path) {
		// The key is appended to the prefix as is, with no separator or encoding added.
		return String.format("%s%s", cloudUrlprefix, path);
	}

}
