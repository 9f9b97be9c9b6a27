/*
 * Shows the pages of one note as a horizontal, page-by-page list and keeps a header with the
 * current page's number and last update time. The page list is reloaded from local storage on
 * every resume, and a local "action_page_updated" broadcast redraws the one matching row. Taps
 * open a page for editing unless the adapter is in checkbox mode, where taps toggle each page's
 * check flag; a long press switches that mode. Sharing takes two presses of the share button: the
 * first turns on checkbox mode, the second collects the checked image files (at most 9) and asks
 * the server for a homework list. Picking an item in that dialog uploads the files one at a time
 * from a shared stack, then opens an activity in another app with the upload results and the local
 * paths.
 */
package com.cylalix.bluetooth.note.hx;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.adapter.PageAdapter;
import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.common.DialogUtils;
import com.cylalix.bluetooth.note.common.SystemUtil;
import com.cylalix.bluetooth.note.common.ToastUtil;
import com.cylalix.bluetooth.note.exrecyclerview.RecyclerViewPager;
import com.cylalix.bluetooth.note.model.BaseModel;
import com.cylalix.bluetooth.note.model.BookPage;
import com.cylalix.bluetooth.note.model.UserLoginRememberInfo;
import com.cylalix.bluetooth.note.model.UserModel;
import com.cylalix.bluetooth.note.ui.BaseActivity;
import com.cylalix.bluetooth.note.ui.EditBookPageActivity;
import com.cylalix.bluetooth.note.url.UrlUtil;
import com.cylalix.bluetooth.note.util.NoteInfo;
import com.cylalix.bluetooth.note.util.PenDataStorageUtil;
import com.cylalix.hxx.work.bean.NewHomeWorkItem;
import com.cylalix.hxx.work.manager.UploadFileManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.body.StringBody;

public class BookPageListActivity extends BaseActivity {
    public static final int WORK_TYPE_GUIDANCE = 0;
    public static final int WORK_TYPE_HOMEWORK = 1;
    public static final int WORK_TYPE_CONTINUE = 2;


    /**
     * Backing list shared with PageAdapter; onResume refills it in place so the adapter keeps the
     * same reference, and each BookPage's check field holds the selection.
     */
    private ArrayList<BookPage> mDataList = new ArrayList<BookPage>();
    /**
     * Last list received from the server; the share dialog's item positions index into it.
     */
    List<NewHomeWorkItem> newHomeWorkItems;
    protected TextView noteName;
    protected TextView pageupdateTime;
    protected RecyclerViewPager mRecyclerView;
    BaseQuickAdapter pageAdapter;
    NoteInfo noteInfo;


    /**
     * Stays null unless the cache holds a UserModel, in which case getHomeWorkList returns without
     * a request.
     */
    UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_activity_book_page);

        final Object object = ACache.get(this).getAsObject("UserModel.key");
        if (object != null && object instanceof UserModel)
            userModel = (UserModel) object;

        initView();
        // The note comes as the Serializable "bean" inside the "bundle" extra; without it the
        // activity finishes and pageAdapter stays null, so the refresh in onResume is skipped.
        noteInfo = (NoteInfo) getIntent().getBundleExtra("bundle").getSerializable("bean");
        if (noteInfo == null) {
            finish();
        } else {
            setAppTitle(noteInfo.getUserName());
            initViewPager();
            // The receiver is registered only on this path, which is why deiniBroadcastFilter
            // checks it for null.
            initBroadcastFilter();
            // The share button starts hidden; showShare switches its visibility.
            findViewById(R.id.nav_bar_right).setVisibility(View.INVISIBLE);
            findViewById(R.id.nav_bar_righttv).setVisibility(View.INVISIBLE);
            findViewById(R.id.nav_bar_righttv).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareImage(view);
                }
            });
        }
    }

    private void initView() {
        noteName = (TextView) findViewById(R.id.noteName);
        pageupdateTime = (TextView) findViewById(R.id.time);
        mRecyclerView = (RecyclerViewPager) findViewById(R.id.viewpager);
        findViewById(R.id.nav_bar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                penBack(v);
            }
        });
    }

    public void showShare(boolean show) {
        if (show) {
            findViewById(R.id.nav_bar_righttv).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.nav_bar_righttv).setVisibility(View.INVISIBLE);
        }
    }


    /**
     * The first press only enters checkbox mode; a later press turns the checked pages into the
     * upload stack and fetches the homework list.
     */
    private void shareImage(View v) {
        stackPath.clear();
        if (!((PageAdapter) pageAdapter).getCheckBox()) {
            ((PageAdapter) pageAdapter).setCheckBox(true);
        } else {
            for (BookPage name : mDataList) {
                String path = name.pathImage;
                if (!TextUtils.isEmpty(path) && name.check) {
                    final File f = new File(path);
                    // Only existing regular files are pushed, so a checked page with no image file
                    // is skipped without notice.
                    if (null != f && f.exists() && f.isFile()) {
                        stackPath.push(path);
                    }
                }
            }
            // With nothing to send, checkbox mode is left so the list goes back to normal taps.
            if (stackPath.isEmpty()) {
                if (((PageAdapter) pageAdapter).getCheckBox()) {
                    ((PageAdapter) pageAdapter).setCheckBox(false);
                }
            } else {
                // For example, 10 usable pages give a toast and nothing is sent, and the selection
                // and checkbox mode stay as they are.
                if (stackPath.size() > 9) {
                    ToastUtil.showToast("最多提交9页笔记数据");
                } else {
                    // sendIntent rebuilds the stack when an item is chosen, so what is pushed here
                    // only decides whether the request is made.
                    getHomeWorkList();
                }

            }


        }
    }

    private void penBack(View v) {
        finish();
    }

    /**
     * Paths still to upload. Pages are pushed in list order and popped from the top, so checked
     * pages A, B, C upload as C, B, A.
     */
    private Stack<String> stackPath = new Stack<>();

    /**
     * Upload result strings, appended in the same order as listPathLocation, so matching indexes
     * refer to the same page.
     */
    private ArrayList<String> listextrainfo = new ArrayList<>();

    private ArrayList<String> listPathLocation = new ArrayList<>();

    /**
     * Rebuilds the stack from the current check flags and clears both result lists, so no paths or
     * results from an earlier run reach the next launch.
     */
    private void sendIntent(final NewHomeWorkItem info) {
        if (!((PageAdapter) pageAdapter).getCheckBox()) {
            ((PageAdapter) pageAdapter).setCheckBox(true);
        } else {
            stackPath.clear();
            listPathLocation.clear();
            listextrainfo.clear();
            for (BookPage name : mDataList) {
                String path = name.pathImage;
                if (!TextUtils.isEmpty(path) && name.check) {
                    final File f = new File(path);
                    if (null != f && f.exists() && f.isFile()) {
                        stackPath.push(path);
                    }
                }
            }
            if (stackPath.isEmpty()) {
                if (((PageAdapter) pageAdapter).getCheckBox()) {
                    ((PageAdapter) pageAdapter).setCheckBox(false);
                }
            } else {
                if (stackPath.size() > 9) {
                    ToastUtil.showToast("最多提交9页笔记数据");
                } else {
                    // The loading view stays up for the whole chain and is hidden on the last
                    // success or on any error.
                    showLoading();
                    upLoadPicHomework(info);
                }

            }
        }
    }


    public void shareMsg(List<NewHomeWorkItem> homeWorkItems) {
        newHomeWorkItems = homeWorkItems;
        DialogUtils.showDialogShare(this, new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                // Ignores positions outside the stored list, including the case where the list is
                // null or empty.
                if (newHomeWorkItems != null && !newHomeWorkItems.isEmpty() && newHomeWorkItems.size() > position) {
                    NewHomeWorkItem info = newHomeWorkItems.get(position);
                    sendIntent(info);
                }
            }
        }, newHomeWorkItems);


    }

    @Override
    public void onBackPressed() {

        // Back first leaves checkbox mode and only closes the activity when that mode is off.
        if (((PageAdapter) pageAdapter).getCheckBox()) {
            ((PageAdapter) pageAdapter).setCheckBox(false);
        } else
            super.onBackPressed();
    }

    /**
     * viewpager初始化
     */
    protected void initViewPager() {
        LinearLayoutManager layout1 = new LinearLayoutManager(BookPageListActivity.this, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(layout1);
        pageAdapter = new PageAdapter(R.layout.note_page_singleitem_view, mDataList, this);
        // Item gestures are handled here rather than by the adapter; positions index mDataList
        // directly.
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                BookPage info = mDataList.get(position);

                // In checkbox mode a tap only toggles the selection; showCheck then leaves the
                // mode if no page is checked.
                if (((PageAdapter) pageAdapter).getCheckBox()) {
                    if (info != null) {
                        info.check = !info.check;
                    }
                    pageAdapter.notifyItemChanged(position);
                    showCheck();
                } else {
                    // The note id must have three parts split by "_"; "1_2_3" opens the editor
                    // with 1, 2 and 3. Any other shape, or a part that is not an integer, does
                    // nothing.
                    String[] in = info.noteInfo.noteId.split("_");
                    if (in.length == 3) {
                        try {
                            EditBookPageActivity.startBookMainActivity(BookPageListActivity.this, Integer.parseInt(in[0]), Integer.parseInt(in[1]), Integer.parseInt(in[2]), info.page, true, noteInfo);
                        } catch (NumberFormatException e) {

                        }
                    }
                }
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {

                // A tap on a child view toggles selection whether or not checkbox mode is on.
                BookPage info = mDataList.get(position);
                if (info != null) {
                    info.check = !info.check;
                }
                pageAdapter.notifyItemChanged(position);
                showCheck();
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {

                // Marks the pressed page and flips the mode. The first long press enters checkbox
                // mode with this page checked; a long press while the mode is on turns it off and
                // leaves the check flags set.
                BookPage info = mDataList.get(position);
                if (info != null) {
                    info.check = true;
                }
                ((PageAdapter) pageAdapter).setCheckBox(!((PageAdapter) pageAdapter).getCheckBox());
                showCheck();
            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {

            }
        });
        mRecyclerView.setAdapter(pageAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLongClickable(true);

        // Keeps the header in step with the page in view.
        mRecyclerView.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                changeNoteMessage(newPosition);
            }
        });
    }

    /**
     * Turns checkbox mode off when it is on and no page is checked, or when the list is empty; the
     * loop returns at the first checked page.
     */
    private void showCheck() {
        if (((PageAdapter) pageAdapter).getCheckBox()) {
            if (!mDataList.isEmpty()) {
                for (BookPage bookPage : mDataList) {
                    if (bookPage.check) {
                        return;
                    }
                }
                ((PageAdapter) pageAdapter).setCheckBox(false);
            } else {
                ((PageAdapter) pageAdapter).setCheckBox(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != pageAdapter) {
            // Reloads the pages on each resume, so pages changed while the activity was in the
            // background are shown.
            final ArrayList<BookPage> bookPages = PenDataStorageUtil.getPageImagePaths(noteInfo);
            mDataList.clear();
            mDataList.addAll(bookPages);
            pageAdapter.notifyDataSetChanged();

            // Posted so that it runs after the data change is handed to the view, then reads the
            // pager's current position.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    changeNoteMessage(mRecyclerView.getCurrentPosition());
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    /**
     * Clears the page name and, when point is inside the list, sets it and the update time. A
     * point outside the list leaves the name empty and the time unchanged.
     */
    private void changeNoteMessage(int point) {
        noteName.setText("");
        if (null != mDataList && point < mDataList.size()) {
            BookPage bookPage = mDataList.get(point);
            if (null != bookPage) {

                // The number counts from the note's first page: with startPageId 5, page 7 shows
                // as "第3页". A page one below startPageId gives 0 and the name stays empty.
                int pageNum = bookPage.page - noteInfo.startPageId + 1;
                if (pageNum == 0) {
                    noteName.setText("");
                } else {
                    noteName.setText("第" + (bookPage.page - noteInfo.startPageId + 1) + "页");
                }


                // lastModified is read as milliseconds since the epoch and shown in the device's
                // default time zone.
                final Date date = new Date(bookPage.lastModified);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
                String strDate = "最后更新: " + dateFormat.format(date);
                pageupdateTime.setText(strDate);

            }

        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate.
        deiniBroadcastFilter();
    }


    private BroadcastReceiver broadcastReceiver = null;


    private void initBroadcastFilter() {
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String noteId = intent.getStringExtra("noteId");
                int pageId = intent.getIntExtra("pageId", -1);
                // Acts only when the broadcast carries a note id and a page id; the id is compared
                // with the first page's note, so all rows are taken to belong to one note.
                if (!mDataList.isEmpty()&&!TextUtils.isEmpty(noteId) && pageId != -1) {
                    if(noteId.equals(mDataList.get(0).noteInfo.noteId)){

                        // Redraws the first row whose page number matches, then stops.
                        for(int i=0;i<mDataList.size();i++) {
                            BookPage page =   mDataList.get(i);
                            if(page.page == pageId){
                                pageAdapter.notifyItemChanged(i);
                                break;
                            }
                        }

                    }


                }
            }
        };
        IntentFilter filter = new IntentFilter("action_page_updated");
        localBroadcastManager.registerReceiver(broadcastReceiver, filter);
    }

    private void deiniBroadcastFilter() {
        if (null != broadcastReceiver) {
            localBroadcastManager.unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    private void getHomeWorkList() {

        UserLoginRememberInfo userLoginRememberInfo = null;
        try {
            // Any failure to read the cache counts as not logged in, and the method returns
            // without a request or a message.
            userLoginRememberInfo = (UserLoginRememberInfo) ACache.get(this).getAsObject("tpUserLoginRememberInfo.key");
        } catch (Exception e) {
        }
        if (userLoginRememberInfo == null || userModel == null) {
            return;
        }
        String userType = "0";

        // The request asks for the first page of up to 200 items, with userType "0" and hasSubmit
        // "1".
        RequestParams params = new RequestParams(UrlUtil.HWGUIDANCELISTNEW);
        JSONObject json = new JSONObject();
        try {
            // userModel is only set when the cache held a UserModel. If the cache had none, the
            // method has already returned above.
            json.put("userId", userModel.userId);
            json.put("platformCode", userModel.userPlatformCode);
            json.put("userSessionId", userModel.userSessionId);
            json.put("loginPlatformCode", userLoginRememberInfo.platformCode);
            json.put("userType", userType);
            json.put("versionPoint", "1");
            json.put("hasSubmit", "1");
            JSONObject pageJson = new JSONObject();
            pageJson.put("currPage", 1);
            pageJson.put("pageSize", 200);
            json.put("pageInfo", pageJson);

            params.setBodyContent(json.toString());
            // The JSON is sent as a UTF-8 string body; if building it throws, the exception is
            // printed and the request still goes out.
            StringBody me=new StringBody(json.toString(),"utf-8");
            params.setRequestBody(me);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        params.setAsJsonContent(true);
        final BaseModel modelNet = new BaseModel();
        modelNet.model(params, new BaseModel.ModelCallback<String>() {
            @Override
            public void onSuccess(String string) {
                NewHomeworkList result = null;
                JSONObject jsonObject = JSONUtils.stringToJsonObject(string);
                if (jsonObject != null) {

                    // paserShareWorkList gets the null result and returns the parsed list.
                    result = NewHomeworkList.paserShareWorkList(result, jsonObject);

                }
                // Only a null result or a null item list gives the toast; an empty list still
                // opens the dialog.
                if (result != null && result.getHomeWorkItems() != null) {

                    shareMsg(result.getHomeWorkItems());
                } else {
                    ToastUtil.showToast("没有发现未完成的作业，请稍后再试！");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast(modelNet.netThrowable(ex));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

                // Hides the loading view shown in onStart, whether the request succeeded or
                // failed.
                hideLoading();
            }

            @Override
            public void onStart() {

                showLoading();
            }
        });

    }

    /**
     * 根据网络路径的出入类型。返回不同的int值。
     */
    public static int getNetFromType(String type) {
        // "1" maps to 0 and any other value, null included, maps to 1.
        if ("1".equals(type)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Uploads one popped path per call and calls itself from the success callback, so only one
     * upload runs at a time until the stack is empty.
     */
    private void upLoadPicHomework(NewHomeWorkItem info) {
        if (!stackPath.isEmpty()) {
            final String newPath = stackPath.pop();
            // The path is recorded before its upload finishes; after a failure listPathLocation
            // can hold one entry more than listextrainfo.
            listPathLocation.add(newPath);


            final UploadFileManager manager = new UploadFileManager();
            final File file = new File(newPath);
            manager.info = info;
            // userModel is dereferenced without a check here, so this path relies on
            // getHomeWorkList having found a cached UserModel.
            manager.uploadBaiduCloud(file, userModel.userId, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // If the activity is finishing, the result is dropped and the chain stops with
                    // the loading view still shown.
                    if (!isFinishing()) {
                        listextrainfo.add(result);
                        // An empty stack means this was the last file, so the hand-in screen is
                        // opened; otherwise the next file is uploaded.
                        if (stackPath.isEmpty()) {
                            hideLoading();
                            Intent intent = new Intent();
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Launches an activity of another app by explicit component; NEW_TASK
                            // is set on the intent.
                            final ComponentName comp = new ComponentName("com.cylalix.hxx",
                                    "com.cylalix.hxx.work.guidance.HandinWorkActivity");
                            intent.setComponent(comp);
                            // The receiving activity gets the homework id, a work type from
                            // getNetFromType, the upload results and the local paths as extras.
                            intent.putExtra("AnswerType", "2");
                            intent.putExtra("gudanceId", manager.info.getHgid());
                            intent.putExtra("WorkType",
                                    getNetFromType(manager.info.getFromType()));
                            intent.putExtra("extra_infos", listextrainfo);
                            intent.putExtra("list", listPathLocation);
                            // When no app can handle the intent, only a toast is shown, but
                            // checkbox mode is still turned off.
                            if (SystemUtil.isIntentAvailable(
                                    BookPageListActivity.this, intent)) {
                                startActivity(intent);
                            } else {
                                ToastUtil.showToast("请用慧学打开");
                            }
                            ((PageAdapter) pageAdapter).setCheckBox(false);
                        } else {
                            // The same homework item goes on to the next upload.
                            upLoadPicHomework(manager.info);
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    // On failure the loading view is hidden and any remaining paths stay on the
                    // stack; checkbox mode stays on, and the next sendIntent clears the stack.
                    hideLoading();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        }

    }


}
