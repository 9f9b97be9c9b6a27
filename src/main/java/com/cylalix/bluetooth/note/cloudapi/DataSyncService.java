/*
 * Uploads locally stored pen-note pages to a BOS bucket and to Evernote, running as an
 * IntentService. onHandleIntent picks one of three paths from the intent extras: the error-book
 * upload, the Evernote sync, or the regular page upload followed by a saved timestamp. Both
 * uploads compare the current local page list with the last snapshot cached in ACache. They upload
 * only new or resized files, post the resulting cloud paths to a server, and replace the snapshot
 * only when the reply's result matches the fixed code. The Evernote sync lists notebooks
 * asynchronously and fills the two Hashtable fields, which the helper methods then read. An xUtils
 * background task then creates any missing notebooks and one note per page image.
 */
package com.cylalix.bluetooth.note.cloudapi;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.baidubce.BceClientException;
import com.baidubce.services.bos.BosClient;
import com.baidubce.services.bos.model.PutObjectResponse;
import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.asyncclient.EvernoteCallback;
import com.evernote.client.android.asyncclient.EvernoteNoteStoreClient;
import com.evernote.client.android.asyncclient.EvernoteSearchHelper;
import com.evernote.client.android.type.NoteRef;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteFilter;
import com.evernote.edam.type.NoteSortOrder;
import com.evernote.edam.type.Notebook;
import com.evernote.thrift.TException;
import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.common.DateTimeUtils;
import com.cylalix.bluetooth.note.ever.CreateNewNoteTask;
import com.cylalix.bluetooth.note.ever.NoteGuid;
import com.cylalix.bluetooth.note.model.BaseModel;
import com.cylalix.bluetooth.note.model.BookPage;
import com.cylalix.bluetooth.note.model.UpSet;
import com.cylalix.bluetooth.note.model.UserModel;
import com.cylalix.bluetooth.note.url.UrlUtil;
import com.cylalix.bluetooth.note.util.CloudSyncUtil;
import com.cylalix.bluetooth.note.util.HttpUtil;
import com.cylalix.bluetooth.note.util.NoteInfo;
import com.cylalix.bluetooth.note.util.PenDataStorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.xutils.x;

public class DataSyncService extends IntentService {

    private final static String TAG = DataSyncService.class.getSimpleName();

    /**
     * ACache key under which the time of the last regular upload that returned status 0 is stored
     * as bytes.
     */
    private static final String lastUploadTimeConfig = "DataSyncSUpload.key";
    private long lastUploadTime = 0;
    /**
     * Stack assigned to every notebook that createNewNotebook creates.
     */
    private static final String EVERNOTESTACKNAME = "墨香笔记";
    /**
     * Set inside the background Evernote task and cleared after the notes loop or on an exception;
     * upDataEver returns at once while it is true.
     */
    boolean isSendEvering;
    /**
     * Latest nonzero value returned by CreateNewNoteTask.checkedExecute; when nonzero it is saved
     * to ACache as the Evernote sync time after a pass.
     */
    long time;
    /**
     * Notebooks keyed by guid, rebuilt from listNotebooksAsync on each pass and extended with any
     * notebook created during it.
     */
    Hashtable<String, Notebook> hashtable = new Hashtable<String, Notebook>();
    /**
     * The same listed notebooks keyed by name, which createNewNotebook uses to detect a title
     * clash.
     */
    Hashtable<String, Notebook> titletable = new Hashtable<String, Notebook>();

    /**
     * The platform creates the service through this no-argument constructor; the string passed to
     * super names the worker thread.
     */
    public DataSyncService() {
        super("DataSyncService");
    }

    public DataSyncService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * IntentService calls this on its single worker thread, one intent at a time, so the upload
     * paths never run in parallel with each other.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            boolean isError = intent.getBooleanExtra("isError", false);
            // A missing or empty map sends the intent down the Evernote or regular path even when
            // isError is true.
            HashMap<String, NoteInfo> hashtable = (HashMap<String, NoteInfo>) intent.getSerializableExtra("hashtable");
            if (isError && hashtable != null && !hashtable.isEmpty()) {
                upErrorBookLocalData(hashtable);
            } else {
                boolean isEver = intent.getBooleanExtra("isEver", false);
                if (isEver) {
                    upDataEver();
                } else {
                    boolean syncEdu = intent.getBooleanExtra("syncedu", false);
                    byte[] timebyte = ACache.get(this).getAsBinary(lastUploadTimeConfig);
                    if (timebyte != null) {
                        PenDataStorageUtil.byteToLong(timebyte, 0);
                    }
                    // Status 0 covers both a finished upload and the early return for a non-Wi-Fi
                    // network under the Wi-Fi-only setting, so the timestamp is written in both
                    // cases.
                    int ret = updateLocalData();
                    if (ret == 0) {
                        ACache.get(this).put(lastUploadTimeConfig, PenDataStorageUtil.longToByte(System.currentTimeMillis()));
                        if (syncEdu) {
                            syncEduCloud();
                        }
                    }
                    Log.i(TAG, "updateLocalData:" + ret);
                }
            }
        }
    }

    /**
     * Uploads new or changed regular pages. It returns 0 when done or skipped for the network,
     * -1001 when there are no local pages, -1 on a BceClientException and -2 on any other
     * exception.
     */
    private int updateLocalData() {
        int   statuscode = -1;
        UpSet upSet = (UpSet) ACache.get(this).getAsObject(UpSet.key());
        // With UpSet.wifi set, the upload is skipped only when an active network exists and is not
        // Wi-Fi; with no active network, netInfo is null and the upload goes ahead.
        if (upSet != null && upSet.wifi) {
            ConnectivityManager cm =
                    (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                return 0;
            }
        }
        SyncNotesInfo localNoteInfo = PenDataStorageUtil.getLocalPageList();
        if (localNoteInfo == null || localNoteInfo.pageList == null || localNoteInfo.pageList.size() == 0) {
            return -1001;
        }
        // Snapshot of the full local page list from the last run whose server post was accepted.
        SyncNotesInfo lastUpdataNoteinfo = (SyncNotesInfo) ACache.get(getApplication()).getAsObject(SyncNotesInfo.key);
        // full upload when there is no previous record or the account changed
        boolean deleteahead = false;
        if (lastUpdataNoteinfo == null || !lastUpdataNoteinfo.userAccount.equals(localNoteInfo.userAccount)) {
            deleteahead = true;
        }

        String bucketName = "whty";
        // Account-level key; an empty object is written there before any page is uploaded.
        String key = CloudSyncUtil.getCloudAccountPath(localNoteInfo.userAccount, localNoteInfo.userPlatformCode);


        // The submission carries only the pages uploaded in this run, each with its cloud path in
        // place of the local file path.
        SyncNotesInfo pageUpdateSubmitInfo = new SyncNotesInfo();
        pageUpdateSubmitInfo.userAccount = localNoteInfo.userAccount;
        pageUpdateSubmitInfo.userPlatformCode = localNoteInfo.userPlatformCode;
        pageUpdateSubmitInfo.pageList = new ArrayList<SyncPageInfo>();
        try {
            if (localNoteInfo.pageList.size() > 0) {
                BosClient client = BosClientFactory.getBosClient();
                client.putObject(bucketName, key, "");
                // Holds the last note folder key written, so the empty folder object is put once
                // for each run of consecutive pages with the same noteId.
                String cloudnotepath = "";
                for (int i = 0; i < localNoteInfo.pageList.size(); i++) {
                    SyncPageInfo pageinfo = localNoteInfo.pageList.get(i);
                    SyncPageInfo newpageinfo;
                    if (!deleteahead) {
                        // A page is skipped only if the snapshot has the same local path with the
                        // same length. Example: 2048 bytes before and 2048 now skips it, but 3072
                        // now uploads it.
                        newpageinfo = SyncNotesInfo.getPageInfoByFilePath(lastUpdataNoteinfo.pageList, pageinfo.filePath);
                        if (newpageinfo != null && newpageinfo.fileLength == pageinfo.fileLength) {
                            continue;
                        }
                    }
                    File file = new File(pageinfo.filePath);
                    String notekey = CloudSyncUtil.getCloudNotePath(localNoteInfo.userAccount, localNoteInfo.userPlatformCode, pageinfo.noteId);
                    if (!cloudnotepath.equals(notekey)) {
                        client.putObject(bucketName, notekey, "");
                        cloudnotepath = notekey;
                    }

                    // The object key is the note folder key followed by the file's name.
                    PutObjectResponse putObjectResponseFromFile = client.putObject(bucketName, notekey + file.getName(), file);
                    if (putObjectResponseFromFile != null && putObjectResponseFromFile.getETag() != null) {
                        Log.i(TAG, pageinfo.filePath + "-" + putObjectResponseFromFile.getETag());
                    }
                    String cloudpath = CloudSyncUtil.getCloudFilePath(notekey + file.getName());
                    SyncPageInfo updatePage = new SyncPageInfo(pageinfo.noteId, pageinfo.pageId, pageinfo.mediaType, cloudpath, pageinfo.fileLength, pageinfo.lastModified);
                    pageUpdateSubmitInfo.pageList.add(updatePage);
                }

                // When every page was skipped nothing is posted, and the cached snapshot stays as
                // it was.
                if (pageUpdateSubmitInfo.pageList != null && pageUpdateSubmitInfo.pageList.size() > 0) {
                    Log.i(TAG, "update page info to server!!");
                    String result = HttpUtil.PostData(UrlUtil.PageUpdateUrl, pageUpdateSubmitInfo.toJson());
                    BaseModel resultbean = new BaseModel();
                    if (!TextUtils.isEmpty(result)) {
                        resultbean = resultbean.fromJson(result);
                    }
                    // The whole local list is cached, not just the uploaded pages, so the next run
                    // compares against every page present now; if the reply doesn't match, the
                    // next run sends the same pages again.
                    if ("000000".equals(resultbean.result)) {
                        ACache.get(getApplication()).put(SyncNotesInfo.key, localNoteInfo);
                    }
                }
            }
            // Reached even when the post was rejected or returned nothing; only an exception
            // changes the status.
            statuscode = 0;
        } catch (BceClientException e) {
            e.printStackTrace();
            statuscode = -1;
        } catch (Exception e) {
            e.printStackTrace();
            statuscode = -2;
        }
        return statuscode;
    }

    /**
     * Same flow as updateLocalData for error-book pages chosen by notenumberlist, with its own
     * snapshot key, folder paths and endpoint. It returns 0 at once unless a cached UpSet has
     * uperror set.
     */
    private int upErrorBookLocalData(HashMap<String, NoteInfo> notenumberlist) {
        int  statuscode = 0;
        UpSet upSet = (UpSet) ACache.get(this).getAsObject(UpSet.key());
        if (upSet != null && upSet.uperror) {

        } else {
            return statuscode;
        }
        if (upSet != null && upSet.wifi) {
            ConnectivityManager cm =
                    (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                return 0;
            }
        }
        // Local error pages are read from the "errorbooks" location and filtered by the map passed
        // in the intent.
        SyncErrorNotesInfo localNoteInfo = PenDataStorageUtil.getLocalErrorPageListBy("errorbooks", notenumberlist);
        if (localNoteInfo == null || localNoteInfo.pageList == null || localNoteInfo.pageList.size() == 0) {
            return -1001;
        }
        SyncErrorNotesInfo lastUpdataNoteinfo = (SyncErrorNotesInfo) ACache.get(getApplication()).getAsObject(SyncErrorNotesInfo.key);
        // full upload when there is no previous record or the account changed
        boolean deleteahead = false;
        if (lastUpdataNoteinfo == null || !lastUpdataNoteinfo.userAccount.equals(localNoteInfo.userAccount)) {
            deleteahead = true;
        }

        String bucketName = "whty";
        String key = CloudSyncUtil.getCloudAccountErrorPath(localNoteInfo.userAccount, localNoteInfo.userPlatformCode);


        SyncErrorNotesInfo pageUpdateSubmitInfo = new SyncErrorNotesInfo();
        pageUpdateSubmitInfo.userAccount = localNoteInfo.userAccount;
        pageUpdateSubmitInfo.userPlatformCode = localNoteInfo.userPlatformCode;
        pageUpdateSubmitInfo.pageList = new ArrayList<SyncErrorPageInfo>();
        try {
            if (localNoteInfo.pageList.size() > 0) {
                BosClient client = BosClientFactory.getBosClient();
                client.putObject(bucketName, key, "");
                String cloudnotepath = "";
                for (int i = 0; i < localNoteInfo.pageList.size(); i++) {
                    SyncErrorPageInfo pageinfo = localNoteInfo.pageList.get(i);
                    SyncErrorPageInfo newpageinfo;
                    if (!deleteahead) {
                        newpageinfo = SyncErrorNotesInfo.getPageInfoByFilePath(lastUpdataNoteinfo.pageList, pageinfo.filePath);
                        if (newpageinfo != null && newpageinfo.fileLength == pageinfo.fileLength) {
                            continue;
                        }
                    }
                    File file = new File(pageinfo.filePath);
                    // Error pages are grouped into folders by paperCode rather than by noteId.
                    String notekey = CloudSyncUtil.getCloudErrorNotePath(localNoteInfo.userAccount, localNoteInfo.userPlatformCode, pageinfo.paperCode);
                    if (!cloudnotepath.equals(notekey)) {
                        client.putObject(bucketName, notekey, "");
                        cloudnotepath = notekey;
                    }

                    PutObjectResponse putObjectResponseFromFile = client.putObject(bucketName, notekey + file.getName(), file);
                    if (putObjectResponseFromFile != null && putObjectResponseFromFile.getETag() != null) {
                        Log.i(TAG, pageinfo.filePath + "-" + putObjectResponseFromFile.getETag());
                    }
                    String cloudpath = CloudSyncUtil.getCloudFilePath(notekey + file.getName());
                    // getNew copies every field into a fresh object before filePath is replaced,
                    // so the local page keeps its local path in the snapshot cached below.
                    SyncErrorPageInfo netinfo = new SyncErrorPageInfo();
                    netinfo.getNew(pageinfo);
                    netinfo.filePath = cloudpath;
                    pageUpdateSubmitInfo.pageList.add(netinfo);
                    Log.i("--------error", "error cloudpath");
                }

                if (pageUpdateSubmitInfo.pageList != null && pageUpdateSubmitInfo.pageList.size() > 0) {
                    String result = HttpUtil.PostData(UrlUtil.PageErrorUpdateUrl, pageUpdateSubmitInfo.toJson());
                    Log.i("--------error", result);
                    BaseModel resultbean = new BaseModel();
                    if (!TextUtils.isEmpty(result)) {
                        resultbean = resultbean.fromJson(result);
                    }
                    if ("000000".equals(resultbean.result)) {
                        ACache.get(getApplication()).put(SyncErrorNotesInfo.key, localNoteInfo);
                    }
                }
            }
            statuscode = 0;
        } catch (BceClientException e) {
            e.printStackTrace();
            statuscode = -1;
        } catch (Exception e) {
            e.printStackTrace();
            statuscode = -2;
        }
        return statuscode;
    }

    private void syncEduCloud() {

    }

    private int updateLocalToEverData() {

        UpSet upSet = (UpSet) ACache.get(this).getAsObject(UpSet.key());
        if (upSet != null && upSet.wifi) {
            ConnectivityManager cm =
                    (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                return 0;
            }
        }

        return 0;
    }

    /**
     * Evernote sync, which runs only when not already running, the network setting allows it, the
     * session is logged in and NoteGuid reports its guids as updated.
     */
    private void upDataEver() {
        if (isSendEvering) {
            return;
        }
        UpSet upSet = (UpSet) ACache.get(this).getAsObject(UpSet.key());
        if (upSet != null && upSet.wifi) {
            ConnectivityManager cm =
                    (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                return;
            }
        }
        if (!(EvernoteSession.getInstance().isLoggedIn() && NoteGuid.getInstance(this).isNetGuidUpdated())) {
            return;
        }
        // Both tables are emptied before the asynchronous listing and refilled in onSuccess.
        hashtable.clear();
        titletable.clear();
        final EvernoteNoteStoreClient noteStoreClient = EvernoteSession.getInstance().getEvernoteClientFactory().getNoteStoreClient();
        // Returns at once; the rest of the pass runs in onSuccess, and a failure goes to
        // onException, which ends the pass without sending anything.
        noteStoreClient.listNotebooksAsync(new EvernoteCallback<List<Notebook>>() {
            @Override
            public void onSuccess(List<Notebook> result) {
                for (Notebook notebook : result) {
                    hashtable.put(notebook.getGuid(), notebook);
                    titletable.put(notebook.getName(), notebook);
                }
                // The per-note work goes to xUtils' task runner because createNewNotebook and
                // sendNoteLine make blocking Evernote calls.
                x.task().run(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            isSendEvering = true;
                            ArrayList<NoteInfo> notes = (ArrayList<NoteInfo>) ACache.get(DataSyncService.this).getAsObject(NoteInfo.key());
                            if (notes != null) {
                                for (NoteInfo noteInfo : notes) {
                                    // A note whose stored notebook guid matches a listed notebook
                                    // is sent to that notebook; otherwise a notebook is created,
                                    // and createNewNotebook records its guid.
                                    if (containsKey(hashtable, NoteGuid.getInstance(DataSyncService.this).getLoakeyGuid(noteInfo.noteId))) {
                                        sendNoteLine(noteInfo, hashtable.get(NoteGuid.getInstance(DataSyncService.this).getLoakeyGuid(noteInfo.noteId)));
                                    } else {
                                        Notebook notebook = null;
                                        try {
                                            // Any creation error is only logged; notebook stays
                                            // null and that note's pages are not sent in this
                                            // pass.
                                            notebook = createNewNotebook(noteInfo);
                                        } catch (TException e) {
                                            e.printStackTrace();
                                        } catch (EDAMUserException e) {
                                            e.printStackTrace();
                                        } catch (EDAMSystemException e) {
                                            e.printStackTrace();
                                            switch (e.getErrorCode()) {
                                                default:
                                                    break;
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        if (notebook != null) {
                                            hashtable.put(notebook.getGuid(), notebook);
                                            sendNoteLine(noteInfo, notebook);
                                        }
                                    }

                                }
                                isSendEvering = false;
                                // After all notes are handled, page guids are submitted for the
                                // cached user, and the last note time is stored under "ever_time"
                                // plus the userId.
                                x.task().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Object obj = ACache.get(DataSyncService.this).getAsObject("UserModel.key");
                                        if (obj != null && obj instanceof UserModel) {
                                            UserModel userModel = (UserModel) obj;
                                            NoteGuid.getInstance(DataSyncService.this).pageGuidSubmit(userModel.userId, DataSyncService.this);
                                            // time stays 0 when no note creation returned a value,
                                            // and then the stored sync time is left unchanged.
                                            if (time != 0)
                                                ACache.get(DataSyncService.this).put("ever_time" + userModel.userId, DateTimeUtils.Datetime2String(new Date(time), 11));
                                        }
                                    }
                                });

                            }
                        } catch (Exception e) {
                            Log.e("Exception", e.toString());
                            isSendEvering = false;
                        }
                    }
                });

            }


            @Override
            public void onException(Exception exception) {

            }
        });


    }


    /**
     * A null or empty guid gives false before the lookup, because Hashtable throws
     * NullPointerException for a null key.
     */
    private boolean containsKey(Hashtable hashtable, String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return false;
        }
        return hashtable.containsKey(uuid);
    }

    /**
     * Collects the guids of up to 100 personal notes in the notebook, newest updates first, then
     * creates one note for each page image file that exists, passing that guid list to each
     * creation.
     */
    private void sendNoteLine(NoteInfo noteInfo, Notebook mNotebook) throws Exception {
        ArrayList<BookPage> bookPages = PenDataStorageUtil.getPageImagePaths(noteInfo);
        NoteFilter mNoteFilter = new NoteFilter();
        mNoteFilter.setOrder(NoteSortOrder.UPDATED.getValue());
        String searchQuery = "";
        if (!TextUtils.isEmpty(searchQuery)) {
            mNoteFilter.setWords(searchQuery);
        }
        // With a null notebook the filter has no notebook guid, so the search spans all personal
        // notes.
        if (mNotebook != null) {
            mNoteFilter.setNotebookGuid(mNotebook.getGuid());
        }

        ArrayList<String> noteGuids = new ArrayList<>();
        final EvernoteSearchHelper.Search mSearch = new EvernoteSearchHelper.Search()
                .setOffset(0)
                .setMaxNotes(100)
                .setNoteFilter(mNoteFilter);
        mSearch.addScope(EvernoteSearchHelper.Scope.PERSONAL_NOTES);
        if (noteGuids.isEmpty()) {
            EvernoteSearchHelper.Result mResult = EvernoteSession.getInstance().getEvernoteClientFactory().getEvernoteSearchHelper().execute(mSearch);
            List<NoteRef> noteRefList = mResult.getAllAsNoteRef();
            if (noteRefList != null && !noteRefList.isEmpty()) {
                for (NoteRef noteRef : noteRefList) {
                    noteGuids.add(noteRef.getGuid());
                }

            }
        }


        // Pages with an empty image path, or whose path is not an existing regular file, are
        // skipped.
        for (BookPage bookPage : bookPages) {
            String imagePath = bookPage.pathImage;
            if (TextUtils.isEmpty(imagePath)) {
                continue;
            }
            File file = new File(imagePath);
            if (file == null || !file.exists() || !file.isFile()) {
                continue;
            }
            // The page id joins noteId and page number, so note "N1" page 12 gives "N1_12".
            String pageid = noteInfo.noteId + "_" + bookPage.page;
            // The number in the title is the page's position counted from startPageId, so page 12
            // with startPageId 10 gives 3.
            String title = "第" + (bookPage.page - noteInfo.startPageId + 1) + "页";
            createNewNote(title, pageid, file.length(), file.getAbsolutePath(), file.getName(), mNotebook, noteGuids);

        }
    }

    /**
     * Creates a notebook named noteName_noteId in the fixed stack and records its guid for the
     * note through NoteGuid. On a clash with a listed notebook, the old one is first renamed by
     * appending its serviceCreated value. Example: an existing "Math_7" created at 1500 becomes
     * "Math_7_1500" and the new one is "Math_7". If the rename throws, the new one is "Math_7_".
     */
    private Notebook createNewNotebook(NoteInfo noteInfo) throws TException, EDAMUserException, EDAMSystemException {
        final EvernoteNoteStoreClient noteStoreClient = EvernoteSession.getInstance().getEvernoteClientFactory().getNoteStoreClient();
        Notebook notebook = new Notebook();
        notebook.setStack(EVERNOTESTACKNAME);
        String title = noteInfo.noteName + "_" + noteInfo.noteId;
        if (titletable.containsKey(title)) {
            // rename the existing notebook with the same title before creating a new one
            try {
                Notebook n = titletable.get(title);
                n.setName(n.getName() + "_" + n.getServiceCreated());
                noteStoreClient.updateNotebook(titletable.get(title));
                notebook.setName(title);
            } catch (EDAMNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // isSetName stays false when updateNotebook threw, since setName(title) is then never
            // reached.
            if (!notebook.isSetName()) {
                notebook.setName(title + "_");
            }
            Notebook netnotebook = noteStoreClient.createNotebook(notebook);
            NoteGuid.getInstance(this).setLoakeyGuid(noteInfo.noteId, netnotebook.getGuid(), this);
            return netnotebook;
        } else {
            notebook.setName(title);
            Notebook netnotebook1 = noteStoreClient.createNotebook(notebook);
            NoteGuid.getInstance(this).setLoakeyGuid(noteInfo.noteId, netnotebook1.getGuid(), this);
            return netnotebook1;
        }
    }


    /**
     * Runs CreateNewNoteTask synchronously with the image as PNG data; exceptions are logged and
     * the page is skipped. The time field ends up with the last nonzero result.
     */
    private void createNewNote(String titile, String pageid, long filelength, String filepath, String filename, Notebook mNotebook, ArrayList<String> noteGuids) {
        final String mNoteTitle = titile;
        final CreateNewNoteTask.ImageData mImage = new CreateNewNoteTask.ImageData(filepath, filename, "image/png");
        CreateNewNoteTask task = null;
        try {
            task = new CreateNewNoteTask(mNoteTitle, pageid, filelength, mImage, mNotebook, null);
            long longtime = 0l;
            longtime = task.checkedExecute(noteGuids);
            if (longtime != 0) {
                this.time = longtime;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
