/*
 * Lays out a per-account folder tree under the app's private files directory, and reads, moves and
 * lists the page images and stroke files kept there. Each path is built from the lazily created
 * root, then the account and platform code joined with no separator, then a notebooks,
 * archivebooks or errorbooks folder, a note folder and a page file. The listing methods walk that
 * tree into BookPage lists or Sync* records, sorted by page or id. Strokes use a binary page
 * format with a three-byte magic, little-endian numbers and per-dot time bytes. saveToFile writes
 * that format and readFromFile parses it, both under the class lock. Small zip and byte-order
 * helpers sit alongside.
 */
package com.cylalix.bluetooth.note.util;

import android.text.TextUtils;
import android.util.Log;

import com.cylalix.bluetooth.note.AppContext;
import com.cylalix.bluetooth.note.cloudapi.SyncErrorNotesInfo;
import com.cylalix.bluetooth.note.cloudapi.SyncErrorPageInfo;
import com.cylalix.bluetooth.note.cloudapi.SyncNoteInfo;
import com.cylalix.bluetooth.note.cloudapi.SyncNotesInfo;
import com.cylalix.bluetooth.note.cloudapi.SyncPageInfo;
import com.cylalix.bluetooth.note.common.DateTimeUtils;
import com.cylalix.bluetooth.note.common.RegexUtils;
import com.cylalix.bluetooth.note.model.BookPage;
import com.cylalix.bluetooth.note.ui.EditBookPageActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import kr.neolab.sdk.ink.structure.Dot;
import kr.neolab.sdk.ink.structure.Stroke;

public class PenDataStorageUtil {
    /**
     * Format versions read back from a stroke file header. saveToFile always writes FILE_VERSION2,
     * and readFromFile decodes any other value the way version 1 stored dot times.
     */
    static final int FILE_VERSION = 1;
    static final int FILE_VERSION2 = 2;
    static final int BUFFERSIZE = 8192;
    /**
     * Tag for the Log calls in readFromFile and saveToFile.
     */
    static final String TAG = PenDataStorageUtil.class.getSimpleName();

    /**
     * Cached absolute root path. It is filled on the first PenStrokesRootPATH call and then kept
     * for the life of the process.
     */
    private static String PenStrokesRootPATH;

    /**
     * Folder name under the root for note configuration, created on demand by getNoteConfigsPath.
     */
    private static final String CONFIGPATH = "noteconfigs";
    /**
     * Read by every path method below. The two values are formatted side by side with no separator
     * to name the account folder, so setUserAccount decides which account's tree all later calls
     * touch. Until they are set, String.format writes each null as the text null.
     */
    public static String userAccount = null;
    public static String userPlatformCode = null;


    public static String PenStrokesRootPATH() {
        // Only the first call builds the path string. The root directory itself is still checked
        // and created on every call, so it is made again if it was removed while the process runs.
        if (TextUtils.isEmpty(PenStrokesRootPATH)) {
            //文件输出到/data/data/com.example.xx/files目录下
            File rootDirectory = AppContext.getInstance().getFilesDir();
            if (!rootDirectory.exists()) {
                rootDirectory.mkdirs();
            }
            PenStrokesRootPATH = rootDirectory.getAbsolutePath() + File.separator + "whty_notes";
        }
        final File root = new File(PenStrokesRootPATH);
        if (!root.exists()) {
            root.mkdirs();
        }
        return PenStrokesRootPATH;
    }

    public static String getPenStrokesStoragePath() {
        // Root with a trailing separator, so readFromFile and saveToFile append the account folder
        // with no slash of their own.
        return PenStrokesRootPATH() + File.separator;
    }

    /**
     * Sets both parts of the account folder name together, so every path built afterwards points
     * into that account's tree.
     */
    public static void setUserAccount(String user, String platformCode) {
        userAccount = user;
        userPlatformCode = platformCode;
    }


    public static String getNoteConfigsPath() {
        // Unlike the note folders, the configs folder sits directly under the root and does not
        // depend on the account fields.
        String configspath = PenStrokesRootPATH() + File.separator + CONFIGPATH;
        File configpath = new File(configspath);
        if (!configpath.exists()) {
            configpath.mkdirs();
        }
        return configspath;
    }


    /**
     * Names of the three per-account folders. errorbooks is the folder getErrorBookPageImagePath
     * builds its paths under.
     */
    public static final String notebooksDir = "notebooks";//正常笔记
    public static final String archivebooksDir = "archivebooks";//收藏笔记
    public static final String errorbooksDir = "errorbooks";//错题笔记

    /*
    *通过笔记簿id,获得笔记簿路径
    */
    public static String getLocalNoteBookPathById(String noteId) {
        // Only builds the string and creates no directories, unlike the image path helpers.
        // Example: root R, account a, platform p and note 7 give R/ap/notebooks/7.
        String archivepath = String.format("%s/%s%s/%s/%s",
                PenStrokesRootPATH(), userAccount, userPlatformCode, notebooksDir, noteId);
        return archivepath;
    }

    /*
    *通过笔记簿id,获得收藏笔记簿路径
    */
    public static String getLocalArchivePathById(String noteIdwitharchiveTime) {
        // The argument is the whole folder name. archiveNoteByNoteId names these folders
        // noteId_archiveTime, so note 7 archived with time t must be passed as 7_t.
        String archivepath = String.format("%s/%s%s/%s/%s",
                PenStrokesRootPATH(), userAccount, userPlatformCode, archivebooksDir, noteIdwitharchiveTime);
        return archivepath;
    }

    //get pageImagePath
    public static String getPageImagePath(int sectionId, int ownerId, int noteId, int pageId) {
        // The note folder is named sectionId_ownerId_noteId, the same folder readFromFile and
        // saveToFile use, so a page's image and strokes sit side by side. For example,
        // 3_27_601/5.png sits next to 3_27_601/5.data. The parent folder is created so the caller
        // can write the image straight away.
        String path = String.format("%s/%s%s/%s/%d_%d_%d/%d.png",
                PenStrokesRootPATH(), userAccount, userPlatformCode, notebooksDir, sectionId, ownerId, noteId, pageId);
        File strokesfile = new File(path);
        if (!strokesfile.getParentFile().exists()) {
            strokesfile.getParentFile().mkdirs();
        }
        return path;
    }

    /*
    *获得错题笔记薄页面png路径
    */
    public static String getErrorBookPageImagePath(String noteId, int pageId, int topicId) {

        // One image per page and topic inside the note's errorbooks folder: page 4 with topic 12
        // gives 4_12.png. Creates the note folder if needed.
        String path = String.format("%s/%s%s/%s/%s/%d_%d.png",
                PenStrokesRootPATH(), userAccount, userPlatformCode, errorbooksDir, noteId, pageId, topicId);
        File strokesfile = new File(path);
        if (!strokesfile.getParentFile().exists()) {
            strokesfile.getParentFile().mkdirs();
        }
        return path;
    }

    //get pageImagePath
    public static String getPageImagePathByPage(String noteId, String pageId) {
        // String-id counterpart of getPageImagePath. noteId must already be the full folder name,
        // such as 3_27_601, to reach the same file.
        String path = String.format("%s/%s%s/%s/%s/%s.png",
                PenStrokesRootPATH(), userAccount, userPlatformCode, notebooksDir, noteId, pageId);
        File strokesfile = new File(path);
        if (!strokesfile.getParentFile().exists()) {
            strokesfile.getParentFile().mkdirs();
        }
        return path;
    }

    //get strokes_pageDataPath
    public static String getPageDataPathByPage(String noteId, String pageId) {
        // The .data sibling of getPageImagePathByPage in the same note folder. It creates the
        // folder but not the file.
        String path = String.format("%s/%s%s/%s/%s/%s.data",
                PenStrokesRootPATH(), userAccount, userPlatformCode, notebooksDir, noteId, pageId);
        File strokesfile = new File(path);
        if (!strokesfile.getParentFile().exists()) {
            strokesfile.getParentFile().mkdirs();
        }
        return path;
    }

    //get TempPagePath
    public static String getTempPagePath(String filepath) {
        // Keeps only the file name, so files with the same name from different folders map to the
        // same temp path. When filepath has no '/', lastIndexOf gives -1 and the whole string is
        // used as the name.
        String filename = filepath.substring(filepath.lastIndexOf('/') + 1);
        String path = String.format("%s/temp/%s",
                PenStrokesRootPATH(), filename);
        File tempfile = new File(path);
        if (!tempfile.getParentFile().exists()) {
            tempfile.getParentFile().mkdirs();
        }
        return path;
    }

    /**
     * Returns the newest modification time, in milliseconds, among the .png files directly inside
     * the note folder. If the folder is missing or holds no image, time stays 0 and the current
     * time is returned instead, so the result is never 0. Example: images modified at 1000 and
     * 1500 give 1500.
     */
    public static long getLastModified(NoteInfo noteInfo) {
        String path = String.format("%s/%s%s/%s/%s",
                PenStrokesRootPATH(), userAccount, userPlatformCode, notebooksDir, noteInfo.noteId);
        long time = 0;
        File strokesfile = new File(path);
        // Creates the notebooks folder, not the note folder, so a missing note stays missing and
        // isDirectory below is false.
        if (!strokesfile.getParentFile().exists()) {
            strokesfile.getParentFile().mkdirs();
        }
        if (strokesfile.isDirectory()) {
            for (File file : strokesfile.listFiles()) {
                String pathpng = file.getAbsolutePath();
                //判断路径下的所有文件是否存在".png"格式的文件，如果有执行里面的程序
                if (pathpng.endsWith(".png")) {
                    if (file.lastModified() > time)
                        time = file.lastModified();
                }
            }
        }
        if (time == 0) time = System.currentTimeMillis();
        return time;
    }

    //get ALL pageImagePaths
    public static ArrayList<BookPage> getPageImagePaths(NoteInfo noteInfo, final EditBookPageActivity.PageNumListener listener) {
        // Page numbers are pushed in the order listFiles returns the files, not in the sorted
        // order of the returned list.
        Stack<String> stringStack = new Stack<String>();
        String path = String.format("%s/%s%s/%s/%s",
                PenStrokesRootPATH(), userAccount, userPlatformCode, notebooksDir, noteInfo.noteId);
        ArrayList<BookPage> mDataList = new ArrayList<BookPage>();
        File strokesfile = new File(path);
        if (!strokesfile.getParentFile().exists()) {
            strokesfile.getParentFile().mkdirs();
        }
        if (strokesfile.isDirectory()) {
            //获取指定文件夹路径所下的所有文件
            File[] childfiles = strokesfile.listFiles();
            for (File file : childfiles) {
                String pathpng = file.getAbsolutePath();
                //判断路径下的所有文件是否存在".png"格式的文件，如果有执行里面的程序
                if (pathpng.endsWith(".png")) {
                    String name = file.getName();
                    BookPage bookPage = new BookPage();
                    bookPage.noteInfo = noteInfo;
                    String pageNum = name.substring(0, name.length() - 4);
                    // Skips images whose name before .png is empty or not accepted by
                    // RegexUtils.isNumericS, such as cover.png, so that Integer.parseInt below
                    // only parses accepted names.
                    if (TextUtils.isEmpty(pageNum)) continue;
                    if (!RegexUtils.isNumericS(pageNum)) continue;
                    bookPage.page = Integer.parseInt(name.substring(0, name.length() - 4));
                    bookPage.pathImage = pathpng;
                    bookPage.lastModified = file.lastModified();
                    stringStack.push(String.valueOf(bookPage.page));
                    mDataList.add(bookPage);
                }
            }
        }
        // Ascending by page number: files 10.png, 2.png and 7.png come back as pages 2, 7 and 10.
        Collections.sort(mDataList, new Comparator<BookPage>() {
            @Override
            public int compare(BookPage t, BookPage t1) {
                return t.page - t1.page;
            }
        });
        // The listener runs on the calling thread before the list is returned, and it still
        // receives the stack when no page was found.
        if (listener != null) {
            listener.pageNumStringStack(stringStack);
        }
        return mDataList;
    }

    //get ALL collectionPageImagePaths
    public static ArrayList<BookPage> getCollectionPageImagePaths(NoteInfo noteInfo) {
        Stack<String> stringStack = new Stack<String>();
        // Looks in the archive folder that archiveNoteByNoteId creates, named noteId_archiveTime.
        String path = String.format("%s/%s%s/%s/%s_%s",
                PenStrokesRootPATH(), userAccount, userPlatformCode, archivebooksDir, noteInfo.noteId, noteInfo.archiveTime);
        ArrayList<BookPage> mDataList = null;
        File strokesfile = new File(path);
        // A missing archive folder gives null, while an existing folder with no pages gives an
        // empty list, so callers must handle both.
        if (!strokesfile.exists()) {
            return mDataList;
        }
        mDataList = new ArrayList<BookPage>();
        if (strokesfile.isDirectory()) {
            //获取指定文件夹路径所下的所有文件
            File[] childfiles = strokesfile.listFiles();
            for (File file : childfiles) {
                try {
                    String pathpng = file.getAbsolutePath();
                    //判断路径下的所有文件是否存在".png"格式的文件，如果有执行里面的程序
                    if (pathpng.endsWith(".png") || pathpng.endsWith(".note")) {
                        String name = file.getName();
                        BookPage bookPage = new BookPage();
                        bookPage.noteInfo = noteInfo;
                        String pageNum = name.substring(0, name.lastIndexOf("."));
                        if (TextUtils.isEmpty(pageNum)) continue;
                        if (!RegexUtils.isNumericS(pageNum)) continue;
                        bookPage.page = Integer.parseInt(pageNum);
                        bookPage.pathImage = pathpng;
                        bookPage.lastModified = file.lastModified();
                        stringStack.push(String.valueOf(bookPage.page));
                        mDataList.add(bookPage);
                    }
                } catch (Exception ex) {
                    //最容易忽略的Exception，发现时忽略便好
                }
            }
            // Sorting happens only when the path is a directory. A plain file at that path gives
            // an empty list.
            Collections.sort(mDataList, new Comparator<BookPage>() {
                @Override
                public int compare(BookPage t, BookPage t1) {
                    return t.page - t1.page;
                }
            });
        }
        return mDataList;
    }

    //get ALL pageImagePaths
    public static int hashPageImagePaths(NoteInfo noteInfo) {
        // Returns 1 as soon as one .png is found in the note folder, and 0 otherwise, including
        // when the folder does not exist. Nothing is hashed; it only tests whether an image is
        // present.
        String path = String.format("%s/%s%s/%s/%s",
                PenStrokesRootPATH(), userAccount, userPlatformCode, notebooksDir, noteInfo.noteId);
        File strokesfile = new File(path);
        if (!strokesfile.getParentFile().exists()) {
            strokesfile.getParentFile().mkdirs();
        }
        if (strokesfile.isDirectory()) {
            for (File file : strokesfile.listFiles()) {
                String pathpng = file.getAbsolutePath();
                if (pathpng.endsWith(".png")) {
                    return 1;
                }
            }
        }
        return 0;
    }

    //get ALL pageImagePaths
    public static ArrayList<BookPage> getPageImagePaths(NoteInfo noteInfo) {
        // Same listing with no listener, so the page stack is built and then dropped.
        return getPageImagePaths(noteInfo, null);
    }

    /**
     * Walks every note folder under the account's notebooks folder and records each plain file in
     * it as a page. A missing folder gives a record with an empty page list rather than null.
     */
    public static SyncNotesInfo getLocalPageList() {
        String path = String.format("%s/%s%s/%s",
                PenStrokesRootPATH(), userAccount, userPlatformCode, notebooksDir);
        SyncNotesInfo syncNotesInfo = new SyncNotesInfo();

        syncNotesInfo.userAccount = userAccount;
        syncNotesInfo.userPlatformCode = userPlatformCode;

        syncNotesInfo.pageList = new ArrayList<SyncPageInfo>();

        File accountPath = new File(path);

        if (accountPath.exists() && accountPath.isDirectory()) {
            //获取指定文件夹路径所下的所有文件
            File[] notesFiles = accountPath.listFiles();
            for (File noteFile : notesFiles) {
                if (noteFile.exists() && noteFile.isDirectory()) {
                    String noteId = noteFile.getName();
                    File[] pagesFiles = noteFile.listFiles();
                    for (File pageFile : pagesFiles) {
                        if (pageFile.isFile()) {
                            String pagePath = pageFile.getAbsolutePath();
                            String pageId = pageFile.getName();
                            // The page id is the name up to the first dot, so 5.data and 5.png
                            // both give 5 and become two entries, told apart by the type flag
                            // below.
                            pageId = pageId.substring(0, pageId.indexOf('.'));
                            long fileLength = pageFile.length();
                            long updateTime = pageFile.lastModified();
                            // Type 0 marks stroke data files and 1 marks any other file in the
                            // folder, images included.
                            int i = pagePath.endsWith(".data") ? 0 : 1;
                            SyncPageInfo syncPageinfo = new SyncPageInfo(noteId, pageId, i, pagePath, fileLength, updateTime);
                            syncNotesInfo.pageList.add(syncPageinfo);
                        }
                    }
                }
            }
        }

        // Ids compare as strings, so within a note page 10 sorts before page 9, and notes are
        // ordered by folder name.
        if (syncNotesInfo.pageList.size() > 0)
            Collections.sort(syncNotesInfo.pageList, new Comparator<SyncPageInfo>() {
                @Override
                public int compare(SyncPageInfo t, SyncPageInfo t1) {
                    return t.noteId.equals(t1.noteId) ? t.pageId.compareTo(t1.pageId) : t.noteId.compareTo(t1.noteId);
                }
            });
        return syncNotesInfo;
    }

    /**
     * Same walk as getLocalPageList but over any folder name under the account, so each of the
     * per-account folders can be listed the same way.
     */
    public static SyncNotesInfo getLocalPageListBy(String sDir) {
        String path = String.format("%s/%s%s/%s",
                PenStrokesRootPATH(), userAccount, userPlatformCode, sDir);
        SyncNotesInfo syncNotesInfo = new SyncNotesInfo();

        syncNotesInfo.userAccount = userAccount;
        syncNotesInfo.userPlatformCode = userPlatformCode;

        syncNotesInfo.pageList = new ArrayList<SyncPageInfo>();

        File accountPath = new File(path);

        if (accountPath.exists() && accountPath.isDirectory()) {
            //获取指定文件夹路径所下的所有文件
            File[] notesFiles = accountPath.listFiles();
            for (File noteFile : notesFiles) {
                if (noteFile.exists() && noteFile.isDirectory()) {
                    String noteId = noteFile.getName();
                    File[] pagesFiles = noteFile.listFiles();
                    for (File pageFile : pagesFiles) {
                        if (pageFile.isFile()) {
                            String pagePath = pageFile.getAbsolutePath();
                            String pageId = pageFile.getName();
                            pageId = pageId.substring(0, pageId.indexOf('.'));
                            long fileLength = pageFile.length();
                            long updateTime = pageFile.lastModified();
                            int i = pagePath.endsWith(".data") ? 0 : 1;
                            SyncPageInfo syncPageinfo = new SyncPageInfo(noteId, pageId, i, pagePath, fileLength, updateTime);
                            syncNotesInfo.pageList.add(syncPageinfo);
                        }
                    }
                }
            }
        }

        if (syncNotesInfo.pageList.size() > 0)
            Collections.sort(syncNotesInfo.pageList, new Comparator<SyncPageInfo>() {
                @Override
                public int compare(SyncPageInfo t, SyncPageInfo t1) {
                    return t.noteId.equals(t1.noteId) ? t.pageId.compareTo(t1.pageId) : t.noteId.compareTo(t1.noteId);
                }
            });
        return syncNotesInfo;
    }

    /**
     * Builds upload records only for notes that appear in hashtable with a non-null NoteInfo.
     * Returns null for a null or empty map, and a record with an empty page list when the folder
     * is missing.
     */
    public static SyncErrorNotesInfo getLocalErrorPageListBy(String sDir, HashMap<String, NoteInfo> hashtable) {
        if (hashtable == null || hashtable.isEmpty())
            return null;
        String path = String.format("%s/%s%s/%s",
                PenStrokesRootPATH(), userAccount, userPlatformCode, sDir);
        SyncErrorNotesInfo syncNotesInfo = new SyncErrorNotesInfo();

        syncNotesInfo.userAccount = userAccount;
        syncNotesInfo.userPlatformCode = userPlatformCode;

        syncNotesInfo.pageList = new ArrayList<SyncErrorPageInfo>();

        File accountPath = new File(path);

        if (accountPath.exists() && accountPath.isDirectory()) {
            //获取指定文件夹路径所下的所有文件
            File[] notesFiles = accountPath.listFiles();
            for (File noteFile : notesFiles) {
                if (noteFile.exists() && noteFile.isDirectory()) {
                    String noteId = noteFile.getName();
                    if (hashtable.containsKey(noteId) && hashtable.get(noteId) != null) {
                        File[] pagesFiles = noteFile.listFiles();
                        for (File pageFile : pagesFiles) {
                            if (pageFile.isFile()) {
                                String pagePath = pageFile.getAbsolutePath();
                                int i = pagePath.endsWith(".data") ? 0 : 1;
                                // .data files are skipped, so only images and other non-data files
                                // become records.
                                if (i == 0)
                                    continue;
                                NoteInfo subject = hashtable.get(noteId);
                                // Files of a note with no subjectId are skipped one by one,
                                // because the paper code below is built from the subjectId.
                                if (TextUtils.isEmpty(subject.subjectId))
                                    continue;
                                String qType = pageFile.getName();
                                // The name before the first dot is stored as qType, so a file
                                // named 4_12.png gives 4_12.
                                qType = qType.substring(0, qType.indexOf('.'));
                                long fileLength = pageFile.length();
                                long updateTime = pageFile.lastModified();
                                // ctime comes from the file's modification time. Both paper fields
                                // come from the note's createTime, parsed with pattern code 8 and
                                // formatted with codes 9 and 10 as defined in DateTimeUtils.
                                String ctime = DateTimeUtils.Datetime2String(new Date(updateTime), 11);
                                String time1 = DateTimeUtils.Datetime2String(DateTimeUtils.ConverToDate(subject.createTime,
                                        8), 9);
                                String time2 = DateTimeUtils.Datetime2String(DateTimeUtils.ConverToDate(subject.createTime,
                                        8), 10);
                                // Every page of one note gets the same paperCode (subjectId, BJ,
                                // time1) and paperName (subjectName, 笔记错题, time2), so all of a
                                // note's pages share one paper.
                                String paperCode = String.format("%s%s%s", subject.subjectId, "BJ", time1);
                                String paperName = String.format("%s%s%s", subject.subjectName, "笔记错题", time2);
                                SyncErrorPageInfo syncPageinfo = new SyncErrorPageInfo(ctime, subject.subjectId,
                                        paperCode, paperName, pagePath, qType, fileLength, subject.subjectName);
                                syncNotesInfo.pageList.add(syncPageinfo);
                            }
                        }
                    }
                }
            }
        }

        if (syncNotesInfo.pageList.size() > 0)
            Collections.sort(syncNotesInfo.pageList, new Comparator<SyncErrorPageInfo>() {
                @Override
                public int compare(SyncErrorPageInfo t, SyncErrorPageInfo t1) {
                    // Orders records by qType compared as strings, across all notes together.
                    return t.qType.equals(t1.qType) ? t.qType.compareTo(t1.qType) : t.qType.compareTo(t1.qType);
                }
            });
        return syncNotesInfo;
    }


    /**
     * Lists one note folder the same way getLocalPageList lists all of them. Pages are sorted by
     * page id as a string, so 10 comes before 9, and noteId must be the full folder name.
     */
    public static SyncNoteInfo getLocalPageListbyNoteId(String noteId) {
        String path = String.format("%s/%s%s/%s/%s",
                PenStrokesRootPATH(), userAccount, userPlatformCode, notebooksDir, noteId);
        SyncNoteInfo syncNoteInfo = new SyncNoteInfo();

        syncNoteInfo.userAccount = userAccount;
        syncNoteInfo.userPlatformCode = userPlatformCode;
        syncNoteInfo.noteId = noteId;

        syncNoteInfo.pageList = new ArrayList<SyncPageInfo>();

        File noteFile = new File(path);

        if (noteFile.exists() && noteFile.isDirectory()) {
            //获取指定文件夹路径所下的所有文件
            File[] pagesFiles = noteFile.listFiles();
            for (File pageFile : pagesFiles) {
                if (pageFile.isFile()) {
                    String pagePath = pageFile.getAbsolutePath();
                    String pageId = pageFile.getName();
                    pageId = pageId.substring(0, pageId.indexOf('.'));
                    long fileLength = pageFile.length();
                    long updateTime = pageFile.lastModified();
                    int i = pagePath.endsWith(".data") ? 0 : 1;
                    SyncPageInfo syncPageinfo = new SyncPageInfo(noteId, pageId, i, pagePath, fileLength, updateTime);
                    syncNoteInfo.pageList.add(syncPageinfo);
                }
            }
        }

        if (syncNoteInfo.pageList.size() > 0)
            Collections.sort(syncNoteInfo.pageList, new Comparator<SyncPageInfo>() {
                @Override
                public int compare(SyncPageInfo t, SyncPageInfo t1) {
                    return t.pageId.compareTo(t1.pageId);
                }
            });
        return syncNoteInfo;
    }

    /**
     * Returns the text after the last '/', the whole string when there is no '/', and null for
     * null or empty input.
     */
    public static String getFileName(String filepath) {
        return TextUtils.isEmpty(filepath) ? null : filepath.substring(filepath.lastIndexOf('/') + 1);
    }

    public static boolean isFileExist(String filepath) {
        File file = new File(filepath);
        return file.exists();
    }

    //for zip
    public static byte[] compressForZip(byte[] data) {
        // Wraps data as a single zip entry named 0. Empty input or any exception gives null; a
        // null array also gives null, because its length check throws inside the try.
        byte[] output = null;
        try {
            if (data.length > 0) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ZipOutputStream zip = new ZipOutputStream(baos);
                ZipEntry entry = new ZipEntry("0");
                zip.putNextEntry(entry);
                zip.write(data);
                zip.closeEntry();
                // Closing the zip stream writes the archive's central directory, which must happen
                // before toByteArray reads the finished bytes.
                zip.close();
                baos.flush();
                output = baos.toByteArray();
                baos.close();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }


    /**
     * 通过笔记本id归档笔记
     *
     * @param noteId
     */
    public static void archiveNoteByNoteId(String noteId, String archiveTime) {
        // Moves each file of notebooks/noteId into archivebooks/noteId_archiveTime, replacing any
        // file of the same name there. It then drops the old path from the bitmap cache so the
        // moved page is not served from the cache under its old path.
        String path = String.format("%s/%s%s/%s/%s",
                PenStrokesRootPATH(), userAccount, userPlatformCode, notebooksDir, noteId);
        String archivepath = String.format("%s/%s%s/%s/%s_%s",
                PenStrokesRootPATH(), userAccount, userPlatformCode, archivebooksDir, noteId, archiveTime);
        File noteFile = new File(path);
        if (noteFile != null && noteFile.isDirectory() && noteFile.exists()) {
            //获取指定文件夹路径所下的所有文件
            File[] files = noteFile.listFiles();
            for (File childfile : files) {
                String archivefilepath = archivepath + File.separator + childfile.getName();
                File archivefile = new File(archivefilepath);
                if (archivefile.exists()) {
                    archivefile.delete();
                } else {
                    if (!archivefile.getParentFile().exists()) {
                        archivefile.getParentFile().mkdirs();
                    }
                }
                childfile.renameTo(archivefile);

                BitmapUtil.RemoveBitmapFromCache(childfile.getAbsolutePath());
            }
        }
        // File.delete removes a directory only when it is empty, so the note folder goes away only
        // if every file was moved out.
        noteFile.delete();
    }


    /**
     * 通过归档笔记本id激活归档笔记
     *
     * @param noteId
     */
    public static void activateArchiveToNoteByNoteId(String noteId, String archiveTime) {
        // Reverse of archiveNoteByNoteId. It moves the archived files back into notebooks/noteId,
        // replacing same-named files, and evicts each destination path from the bitmap cache,
        // where an older image of that page may still be held.
        String path = String.format("%s/%s%s/%s/%s",
                PenStrokesRootPATH(), userAccount, userPlatformCode, notebooksDir, noteId);
        String archivepath = String.format("%s/%s%s/%s/%s_%s",
                PenStrokesRootPATH(), userAccount, userPlatformCode, archivebooksDir, noteId, archiveTime);
        File archivenoteFile = new File(archivepath);
        if (archivenoteFile != null && archivenoteFile.isDirectory() && archivenoteFile.exists()) {
            //获取指定文件夹路径所下的所有文件
            File[] files = archivenoteFile.listFiles();
            for (File childfile : files) {
                String notefilepath = path + File.separator + childfile.getName();
                File notefile = new File(notefilepath);
                if (notefile.exists()) {
                    notefile.delete();
                } else {
                    if (!notefile.getParentFile().exists()) {
                        notefile.getParentFile().mkdirs();
                    }
                }
                childfile.renameTo(notefile);

                BitmapUtil.RemoveBitmapFromCache(notefilepath);
            }
        }
        // As in archiveNoteByNoteId, the archive folder is removed only if it was emptied.
        archivenoteFile.delete();
    }

    /**
     * 删除文件和文件夹
     *
     * @param file
     */
    public static void deleteFile(File file) {
        // Works depth first: children are deleted before their directory, because File.delete
        // fails on a non-empty directory. A null or missing file is ignored.
        if (file != null && file.exists()) {
            if (file.isDirectory()) {
                //获取指定文件夹路径所下的所有文件
                File[] files = file.listFiles();
                for (File childfile : files) {
                    deleteFile(childfile);
                }
                file.delete();
            } else {
                file.delete();
            }
        }
    }

    /**
     * 拷贝文件
     *
     * @param source
     * @param dest
     */
    public static boolean copyFile(String source, String dest) {
        // Copies through a 1 MiB buffer and overwrites dest if it already exists. Returns false on
        // any exception, which can leave a partial dest; both streams are closed in finally either
        // way.
        InputStream is = null;
        OutputStream os = null;
        boolean success = true;
        try {
            is = new FileInputStream(new File(source));
            os = new FileOutputStream(new File(dest));
            byte[] buf = new byte[1024 * 1024];// 1M
            int len;
            // read returns -1 at end of file, which ends the loop.
            while ((len = is.read(buf)) > 0) {
                os.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return success;
    }


    //for zip
    public static byte[] decompressForZip(byte[] zipbuf) {
        byte[] output = null;
        // Empty input or an IOException gives null.
        if (zipbuf.length > 0) {
            try {
                final int MAXTAGLEN = 0x08;
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Skips the first eight bytes (MAXTAGLEN), so the zip data must start at offset 8.
                // The length argument is clamped by ByteArrayInputStream to the end of the array.
                // Only the first entry is read.
                ByteArrayInputStream bais = new ByteArrayInputStream(zipbuf, MAXTAGLEN, zipbuf.length);
                ZipInputStream zip = new ZipInputStream(bais);
                zip.getNextEntry();
                byte[] tmp = new byte[8192];
                int tmplen;
                while ((tmplen = zip.read(tmp, 0, tmp.length)) > 0) {
                    baos.write(tmp, 0, tmplen);
                }
                zip.close();
                bais.close();
                baos.close();
                output = baos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return output;
    }

    /**
     * Little-endian, lowest byte first: 0x01020304 gives {0x04, 0x03, 0x02, 0x01}, the order
     * readFromFile's LITTLE_ENDIAN ByteBuffer expects.
     */
    public static byte[] intToByte(final int data) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (data & 0xff);
        bytes[1] = (byte) ((data >> 8) & 0xff);
        bytes[2] = (byte) ((data >> 16) & 0xff);
        bytes[3] = (byte) ((data >> 24) & 0xff);
        return bytes;
    }

    public static int byteToInt(final byte[] bytes, int off) {
        // Reads four bytes from off, as the inverse of intToByte. Each shifted byte is masked
        // because Java bytes are signed: byte 0xFF is -1, and -1 << 8 sets every high bit, while &
        // 0xff00 keeps only 0xFF00.
        return bytes[off++] & 0xff | (bytes[off++] << 8) & 0xff00 | (bytes[off++] << 16) & 0xff0000 | (bytes[off] << 24) & 0xff000000;
    }

    public static float byteToFloat(final byte[] bytes, int off) {
        // Same four-byte assembly as byteToInt, after which the bits are reinterpreted as a float;
        // inverse of floatToByte.
        return Float.intBitsToFloat(bytes[off++] & 0xff | (bytes[off++] << 8) & 0xff00 | (bytes[off++] << 16) & 0xff0000 | (bytes[off] << 24) & 0xff000000);
    }

    public static byte[] floatToByte(final float data) {
        byte[] bytes = new byte[4];
        // Stores the raw IEEE 754 bits, so each value round-trips exactly; any NaN is stored as
        // the single canonical NaN pattern.
        final int intbits = Float.floatToIntBits(data);
        bytes[0] = (byte) (intbits & 0xff);
        bytes[1] = (byte) ((intbits >> 8) & 0xff);
        bytes[2] = (byte) ((intbits >> 16) & 0xff);
        bytes[3] = (byte) ((intbits >> 24) & 0xff);
        return bytes;
    }

    public static byte[] longToByte(final long data) {
        // Eight bytes, lowest first, read back by readFromFile with getLong.
        byte[] bytes = new byte[8];
        bytes[0] = (byte) (data & 0xff);
        bytes[1] = (byte) ((data >> 8) & 0xff);
        bytes[2] = (byte) ((data >> 16) & 0xff);
        bytes[3] = (byte) ((data >> 24) & 0xff);
        bytes[4] = (byte) ((data >> 32) & 0xff);
        bytes[5] = (byte) ((data >> 40) & 0xff);
        bytes[6] = (byte) ((data >> 48) & 0xff);
        bytes[7] = (byte) ((data >> 56) & 0xff);
        return bytes;
    }

    public static long byteToLong(final byte[] bytes, int off) {
        // Each byte is widened to long before shifting, because an int shift by 32 or more uses
        // only the low five bits of the distance and would put the upper four bytes in the wrong
        // place.
        return bytes[off++] & 0xffL | ((long) bytes[off++] << 8) & 0xff00L | ((long) bytes[off++] << 16) & 0xff0000L | ((long) bytes[off++] << 24) & 0xff000000L
                | ((long) bytes[off++] << 32) & 0xff00000000L | ((long) bytes[off++] << 40) & 0xff0000000000L | ((long) bytes[off++] << 48) & 0xff000000000000L | ((long) bytes[off] << 56) & 0xff00000000000000L;
    }


    /**
     * Parses one page's stroke file into Stroke objects holding Dot lists. Returns null when the
     * file is missing, a magic byte differs, the trailing guid size runs past the file size, or
     * reading fails, which includes running off the end of a short file. A valid file with no
     * strokes gives an empty list. The method is synchronized on the class together with
     * saveToFile, so a read cannot run while saveToFile is writing.
     */
    public static synchronized ArrayList<Stroke> readFromFile(int sectionId, int ownerId, int noteId, int pageId) {
        Log.i(TAG, "readFromeFile:" + pageId);
        ArrayList<Stroke> list = new ArrayList<>();
        // Same folder as getPageImagePath, with .data as the extension. The storage path already
        // ends with a separator, hence %s%s with no slash between them.
        String strokespath = String.format("%s%s%s/%s/%d_%d_%d/%d.data",
                getPenStrokesStoragePath(), userAccount, userPlatformCode, notebooksDir, sectionId, ownerId, noteId, pageId);
        File strokesfile = new File(strokespath);
        if (!strokesfile.exists()) {
            return null;
        }
        int offset = 0;
        try {
            FileInputStream fin = new FileInputStream(strokespath);
            int filesize = fin.available();
            byte[] buff = new byte[filesize];
            fin.read(buff);
            fin.close();
            ByteBuffer bytebuff = ByteBuffer.wrap(buff);
            // All multi-byte fields are little-endian, matching intToByte, floatToByte and
            // longToByte in saveToFile.
            bytebuff.order(ByteOrder.LITTLE_ENDIAN);
            byte neo = bytebuff.get();
            // The three magic bytes must be 0x6E, 0x65 and 0x6F in that order, the same array
            // saveToFile writes first.
            if (neo != 0x6E) {
                return null;
            }
            neo = bytebuff.get();
            if (neo != 0x65) {
                return null;
            }
            neo = bytebuff.get();
            if (neo != 0x6F) {
                return null;
            }
            // The version tells how the dot times are stored. The two longs are read only to step
            // past them.
            int version = bytebuff.getInt();//version
            offset += 4;
            float width = bytebuff.getFloat();
            offset += 4;
            float height = bytebuff.getFloat();
            offset += 4;

            final float baseheight = Math.max(width, height);//MAXHEIGHT
            bytebuff.getLong();
            offset += 8;
            bytebuff.getLong();
            offset += 8;

            // Single flag byte; saveToFile writes 0, and the value is not used here.
            bytebuff.get();//compress

            int strokeCount = bytebuff.getInt();//strokeCount
            offset += 4;
            // The header read so far is 36 bytes: 3 magic, 4 version, 4 + 4 size, 8 + 8 longs, 1
            // flag and 4 count. Each stroke then takes 18 bytes plus 13 per dot.
            for (int strokeIndex = 0; strokeIndex < strokeCount; strokeIndex++) {
                // The pen tip byte is skipped; saveToFile writes 0 there.
                bytebuff.get();//penTip
                int penColor = bytebuff.getInt();//penColor
                offset += 4;
                Stroke stroke = new Stroke(sectionId, ownerId, noteId, pageId, penColor);
                // Thickness is one byte, the low byte of the value saveToFile wrote.
                stroke.thickness = bytebuff.get();//thickness
                int nodeCount = bytebuff.getInt();//nodeCount
                offset += 4;
                long start_time = bytebuff.getLong();//start_time
                stroke.timeStampStart = start_time;
                offset += 8;
                long timestamp = start_time;
                for (int dotIndex = 0; dotIndex < nodeCount; dotIndex++) {
                    float x = bytebuff.getFloat();//x
                    offset += 4;
                    float y = bytebuff.getFloat();//y
                    offset += 4;
                    // Pressure is stored as a fraction and scaled back: 0.5 gives 127.5, which the
                    // int cast below truncates to 127.
                    float pressure = bytebuff.getFloat() * 255.0f;//pressure
                    offset += 4;
                    // Version 2 stores the gap to the previous dot in one unsigned byte, 0..255 ms,
                    // and the gaps add up. Version 1 stored the offset from the stroke start in one
                    // signed byte, so only offsets of 0..127 ms come back as written.
                    byte timeDiff = bytebuff.get();//timeDiff
                    timestamp = version == FILE_VERSION2 ? timestamp + (timeDiff & 0xff) : start_time + timeDiff;
                    Dot dot = new Dot(x, y, (int) pressure, 18, timestamp, sectionId, ownerId, noteId, pageId, penColor, 0, 0, 0, 0);
                    stroke.add(dot);
                }
                list.add(stroke);
            }
            // saveToFile writes a guid size of 0, so for its files this check passes once the
            // header and strokes have been read.
            int guidSize = bytebuff.getInt();//guidSize
            offset += 4;
            if (offset + guidSize > filesize) {
                return null;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            list = null;
        } catch (IOException e) {
            e.printStackTrace();
            list = null;
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        }

        return list;
    }

    /**
     * Writes the strokes to the page's .data file in the format readFromFile parses, always as
     * version 2. Returns 0 on success and -1 on any exception. Example: one stroke of two dots
     * takes 36 header + 18 stroke + 26 dot + 4 trailing bytes, 84 in all.
     */
    public static synchronized int saveToFile(int sectionId, int ownerId, int noteId, int pageId, final List<Stroke> strokes) {
        Log.i(TAG, "saveToFile:" + pageId);
        int status = 0;
        String strokespath = String.format("%s%s%s/%s/%d_%d_%d/%d.data",
                getPenStrokesStoragePath(), userAccount, userPlatformCode, notebooksDir, sectionId, ownerId, noteId, pageId);
        File strokesfile = new File(strokespath);
        // Parent folders are created first, because createNewFile and FileOutputStream fail when
        // the note folder is missing.
        if (!strokesfile.exists()) {
            strokesfile.getParentFile().mkdirs();
        }
        try {
            if (!strokesfile.exists()) {
                strokesfile.createNewFile();
            }
            FileOutputStream fout = new FileOutputStream(strokesfile);
            // The whole file is built in memory and then written with one call. Opening fout has
            // already truncated any existing file, which stays empty until that write.
            ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
            byte[] neo = {0x6E, 0x65, 0x6F};
            dataOut.write(neo, 0, 3);
            dataOut.write(intToByte(FILE_VERSION2));
            // Fixed page width and height, the same for every page saved here.
            dataOut.write(floatToByte(62.43f));
            dataOut.write(floatToByte(88.58f));
            // The first long is always 0 and the second is the save time in milliseconds;
            // readFromFile skips both.
            dataOut.write(longToByte(0));
            dataOut.write(longToByte(System.currentTimeMillis()));
            dataOut.write(0);
            int strokesCount = strokes.size();
            dataOut.write(intToByte(strokesCount));
            for (int strokeIndex = 0; strokeIndex < strokesCount; strokeIndex++) {
                final Stroke stroke = strokes.get(strokeIndex);
                dataOut.write(0);
                // The color takes four bytes. Thickness on the next line goes through
                // ByteArrayOutputStream.write(int), which keeps only the low byte.
                dataOut.write(intToByte(stroke.color));
                dataOut.write(stroke.thickness);
                int nodeCount = stroke.getDots().size();
                dataOut.write(intToByte(nodeCount));
                dataOut.write(longToByte(stroke.timeStampStart));
                // lastTime starts at the stroke start, so the first dot stores its offset from
                // timeStampStart and each later dot stores its gap from the dot before. Example:
                // start 1000 with dots at 1000, 1005 and 1012 stores 0, 5 and 7, and readFromFile
                // adds them back up to 1000, 1005 and 1012.
                long lastTime = stroke.timeStampStart;
                for (int dotIndex = 0; dotIndex < nodeCount; dotIndex++) {
                    final Dot dot = stroke.getDots().get(dotIndex);
                    dataOut.write(floatToByte(dot.x));
                    dataOut.write(floatToByte(dot.y));
                    // Pressure is divided by 255 into a fraction, which readFromFile multiplies
                    // back.
                    dataOut.write(floatToByte(dot.pressure * 1.0f / 255));
                    // The gap to the previous dot (to the stroke start for the first dot) fits the
                    // one byte, where an offset from the stroke start of more than 127 ms would not.
                    dataOut.write((int) (dot.timestamp - lastTime));
                    lastTime = dot.timestamp;
                }
            }
            // Four zero bytes, read back by readFromFile as a guid size of 0.
            final byte[] oldfileguid = {0x00, 0x00, 0x00, 0x00};
            dataOut.write(oldfileguid);
            dataOut.flush();
            fout.write(dataOut.toByteArray());
            dataOut.close();
            fout.flush();
            fout.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            status = -1;
        } catch (IOException e) {
            e.printStackTrace();
            status = -1;
        } catch (Exception e) {
            e.printStackTrace();
            status = -1;
        }
        return status;
    }

}
