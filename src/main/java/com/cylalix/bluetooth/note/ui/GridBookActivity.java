/*
 * Shows the locally cached notebooks in a two-column grid, newest first, and lets the user archive
 * the checked ones. Data flows from the ACache entry under NoteInfo.key() through initData into
 * mDataList, which the GridAdapter renders. Tapping a book opens its page list, and tapping a
 * child view toggles that book's check flag. The button collects the checked books, asks for
 * confirmation and starts a CloudSyncTask. When onCloudSyncfinish later reports a positive count,
 * the unchecked books are written back to the cache, the grid reloads, and the screen closes two
 * seconds later.
 */
package com.cylalix.bluetooth.note.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.adapter.GridAdapter;
import com.cylalix.bluetooth.note.cloudapi.CloudSyncImp;
import com.cylalix.bluetooth.note.cloudapi.CloudSyncTask;
import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.common.DialogUtils;
import com.cylalix.bluetooth.note.common.JumpClass;
import com.cylalix.bluetooth.note.common.ToastUtil;
import com.cylalix.bluetooth.note.ever.NoteGuid;
import com.cylalix.bluetooth.note.model.UserModel;
import com.cylalix.bluetooth.note.util.NoteInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GridBookActivity extends BaseActivity implements CloudSyncImp {

    private RecyclerView mRecyclerView;

    /**
     * The same list instance is handed to GridAdapter, so it is cleared and refilled in place and
     * never reassigned.
     */
    private ArrayList<NoteInfo> mDataList = new ArrayList<>();

    BaseQuickAdapter homeAdapter;

    /**
     * Book passed in through the "bean" bundle entry and forwarded to GridAdapter; a child click
     * clears the adapter's copy.
     */
    NoteInfo info;

    /**
     * Grid position to scroll to once the adapter is attached; it defaults to 0 when no bundle is
     * given.
     */
    int point;

    /**
     * Read from the cache; when it is absent, confirming the archive dialog does nothing.
     */
    UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_activity_book);
        Bundle b = getIntent().getBundleExtra("bundle");
        if (b != null) {
            info = (NoteInfo) b.getSerializable("bean");
            point = b.getInt("point", 0);
        }
        Object o = ACache.get(this).getAsObject("UserModel.key");
        if (o != null && o instanceof UserModel) {
            userModel = (UserModel) o;
        }
        // The order matters: initAdapter needs the RecyclerView found by initView, and initData
        // fills the list only after the adapter exists, hence the notify below.
        initView();
        initAdapter();
        setAppTitle("所有笔记");
        connectionByAddress(true);
        initData();
        if (homeAdapter != null) {
            homeAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Sorts books by createTime descending using plain string order. Books with an empty
     * createTime are placed after all others and compare equal to each other.
     */
    static final Comparator<NoteInfo> NEWEST_FIRST = new Comparator<NoteInfo>() {

        @Override
        public int compare(NoteInfo t, NoteInfo t1) {
            if (TextUtils.isEmpty(t.createTime) || TextUtils.isEmpty(t1.createTime)) {
                if (TextUtils.isEmpty(t.createTime) && TextUtils.isEmpty(t1.createTime)) {
                    return 0;
                }
                // Mixed case: an empty createTime returns 1, so that book sorts after the dated
                // one.
                return TextUtils.isEmpty(t.createTime) ? 1 : -1;
            }
            // Arguments are reversed for a descending order, e.g. "b" versus "a" puts the "b" book
            // first.
            return t1.createTime.compareTo(t.createTime);
        }
    };

    private void initData() {
        try {
            // If loading, casting or sorting throws, the exception is swallowed and mDataList
            // keeps its previous contents.
            Object o = ACache.get(this).getAsObject(NoteInfo.key());
            if (null != o) {
                ArrayList<NoteInfo> books = (ArrayList<NoteInfo>) o;
                if (null != books) {
                    Collections.sort(books, NEWEST_FIRST);
                    mDataList.clear();
                    mDataList.addAll(books);
                }
            }
        } catch (Exception e) {

        }
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                collection(v);
            }
        });
    }

    /**
     * 设置适配器
     */
    private void initAdapter() {
        homeAdapter = new GridAdapter(R.layout.note_book_item_view, mDataList, this, info);
        homeAdapter.openLoadAnimation();
        mRecyclerView.setAdapter(homeAdapter);
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {

            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The position indexes mDataList directly, so the adapter's rows must map
                // one-to-one onto the list.
                NoteInfo obj = mDataList.get(position);
                // In checkbox mode a tap on an already checked book is ignored; any other tap
                // opens that book's page list with the book as "bean".
                if (((GridAdapter) homeAdapter).getCheckBox() && obj.check) {

                } else {
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("bean", obj);
                    // The "com.cylalix.hxx" package opens its own BookPageListActivity variant.
                    if (getPackageName().equalsIgnoreCase("com.cylalix.hxx")) {
                        JumpClass.page(GridBookActivity.this, com.cylalix.bluetooth.note.hx.BookPageListActivity.class, mBundle);
                    } else {
                        JumpClass.page(GridBookActivity.this, BookPageListActivity.class, mBundle);
                    }
                }
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                ((GridAdapter) homeAdapter).info = null;
                NoteInfo info = mDataList.get(position);
                if (info != null) {
                    // Toggling the flag marks the book for collection(); only this row is redrawn.
                    info.check = !info.check;
                }

                homeAdapter.notifyItemChanged(position);
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {

            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLongClickable(true);
        // Posted so the scroll runs after the first layout pass, when the adapter's items exist.
        mRecyclerView.post(new Runnable() {

            @Override
            public void run() {
                mRecyclerView.scrollToPosition(point);
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // The fade transition applies to every finish, including the delayed one after archiving.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void collection(View v) {
        // This first pass only decides whether anything is selected; the ids are gathered again
        // when the dialog is confirmed.
        ArrayList<String> noteIdarray = new ArrayList<>();
        for (NoteInfo obj : mDataList) {
            if (obj.check) {
                noteIdarray.add(obj.noteId);
            }
        }
        if (noteIdarray.isEmpty()) {
            ToastUtil.showToast("请选择需要归档的本子");
        } else {
            String content = "笔记本归档收藏后，笔记不能编辑，如查看可以进入收藏夹，归档操作智能笔将暂时中断连接！";
            DialogUtils.showMessageDialog(this, content, new DialogUtils.MessageDialogListener() {

                @Override
                public void onClickRight(View v) {
                    if (userModel != null) {
                        ArrayList<String> noteIdarray = new ArrayList<>();
                        for (NoteInfo obj : mDataList) {
                            if (obj.check) {
                                noteIdarray.add(obj.noteId);
                                // 将笔记本id从guid文件中删除
                                NoteGuid.getInstance(GridBookActivity.this).removeGuid(obj.noteId, GridBookActivity.this);
                            }
                        }
                        final String[] noteIds = new String[noteIdarray.size()];
                        noteIdarray.toArray(noteIds);
                        // The selected ids go to a CloudSyncTask built with this activity, which
                        // implements CloudSyncImp.
                        new CloudSyncTask(GridBookActivity.this, 3, true).execute(noteIds);
                    }

                }

                @Override
                public void onClickLeft(View v) {
                }

                @Override
                public void onCancel(DialogInterface dialog, boolean isbtn) {
                }
            });
        }
    }

    @Override
    public void onCloudSyncfinish(int count) {
        // A count of zero or less leaves the cache, the list and the screen unchanged.
        if (count > 0) {
            ArrayList<NoteInfo> books = new ArrayList<>();
            for (NoteInfo obj : mDataList) {
                // Books still checked are treated as archived and are dropped from the cached
                // list.
                if (!obj.check) {
                    books.add(obj);
                }
            }
            ACache.get(this).put(NoteInfo.key(), books);
            localBroadcastManager.sendBroadcast(new Intent("action_pen_collection"));
            // initData reloads from the cache just written, so the grid shows only the remaining
            // books.
            initData();
            if (homeAdapter != null) {
                homeAdapter.notifyDataSetChanged();
            }
            // After 2000 ms the dialog is closed and the activity finishes.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    CloseDialogNoWait();
                    finish();
                }
            }, 2000);
        }
    }

}
