/*
 * Lists the user's archived notebooks in a two-column grid and lets them be reactivated. onRefresh
 * loads the archive list for the cached UserModel and rebuilds mDataList, which the
 * CollectionAdapter shares. A long press toggles the adapter's checkbox mode and the activate
 * button together; in that mode taps toggle NoteInfo.check, guarded by hasSameNoteId and a
 * non-empty archiveTime. The button gathers the checked notes' ids into a CloudSyncTask, and
 * onCloudSyncfinish, called through CloudSyncImp, leaves selection mode, reloads the list and
 * broadcasts "action_pen_collection".
 */
package com.cylalix.bluetooth.note.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.adapter.CollectionAdapter;
import com.cylalix.bluetooth.note.cloudapi.CloudSyncImp;
import com.cylalix.bluetooth.note.cloudapi.CloudSyncTask;
import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.common.DialogUtils;
import com.cylalix.bluetooth.note.common.JumpClass;
import com.cylalix.bluetooth.note.common.ToastUtil;
import com.cylalix.bluetooth.note.model.BaseModel;
import com.cylalix.bluetooth.note.model.BookCover;
import com.cylalix.bluetooth.note.model.UserModel;
import com.cylalix.bluetooth.note.url.UrlUtil;
import com.cylalix.bluetooth.note.util.NoteInfo;
import com.cylalix.bluetooth.note.util.PenDataStorageUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.http.body.StringBody;

/**
 * 收藏柜页面：显示已归档的笔记本，可选择后激活
 */
public class CollectionBookActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, CloudSyncImp {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Button activebutton;
    /**
     * Created in initAdapter over mDataList, and cast to CollectionAdapter wherever checkbox mode
     * is read or set.
     */
    BaseQuickAdapter homeAdapter;
    View notDataView;
    UserModel userModel;
    /**
     * Shared with the adapter, so it is cleared and refilled in place rather than replaced; each
     * entry's check flag marks it as selected for activation.
     */
    private ArrayList<NoteInfo> mDataList = new ArrayList<NoteInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_activity_collection);

        // userModel may stay null here. The screen still opens, onRefresh then stops its spinner
        // and returns without a request, and the confirm-dialog path skips activation.
        Object o = ACache.get(this).getAsObject("UserModel.key");
        if (o != null && o instanceof UserModel) {
            userModel = (UserModel) o;
        }
        initView();
        initAdapter();
        onRefresh();
        setAppTitle("收藏柜");
        connectionByAddress(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        activebutton = (Button) findViewById(R.id.button);
        // The activate button stays hidden until a long press turns on selection mode.
        activebutton.setVisibility(View.GONE);


        // 设置RecyclerView 布局方式为2列网格方式布局
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));

        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));
        activebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // existCount counts checked notes for which PenDataStorageUtil.hashPageImagePaths
                // returns 1; any such note makes the user confirm that the existing notebook will
                // be overwritten.
                int existCount = (int) 0;
                ArrayList<String> archiveNoteIdarray = new ArrayList<String>();
                if (mDataList != null && mDataList.size() > 0) {
                    for (NoteInfo noteInfo : mDataList) {
                        if (noteInfo.check) {
                            if (PenDataStorageUtil.hashPageImagePaths(noteInfo) == 1) {
                                existCount++;
                            }
                            // Each checked note adds two ids in a row: noteId joined to
                            // archiveTime with an underscore, then archiveNoteId. Two checked
                            // notes therefore give a four-element array.
                            String noteId = noteInfo.noteId + "_" + noteInfo.archiveTime;
                            archiveNoteIdarray.add(noteId);
                            archiveNoteIdarray.add(noteInfo.archiveNoteId);
                        }
                    }
                    // A non-empty list with nothing checked lands here; an empty mDataList skips
                    // the whole block without a message.
                    if (archiveNoteIdarray.isEmpty()) {
                        ToastUtil.showToast("请选择需要激活的本子");
                    } else {
                        final String[] archivenoteIds = new String[archiveNoteIdarray.size()];
                        archiveNoteIdarray.toArray(archivenoteIds);
                        // When at least one notebook overlaps, a confirm dialog is shown and only
                        // its right button starts the task; otherwise the task starts at once.
                        if (existCount > 0) {
                            String content = "亲，有" + existCount + "个收藏的笔记本与现有笔记本相同，如果激活会将现有笔记本覆盖，是否继续激活";
                            DialogUtils.showMessageDialog(CollectionBookActivity.this,
                                    content,
                                    new DialogUtils.MessageDialogListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog, boolean isbtn) {

                                        }

                                        @Override
                                        public void onClickLeft(View v) {
                                        }

                                        @Override
                                        public void onClickRight(View v) {
                                            // Activation from the dialog also requires a cached
                                            // user; cancelling or pressing the left button does
                                            // nothing.
                                            if (userModel != null) {
                                                new CloudSyncTask(CollectionBookActivity.this, 4, true).execute(archivenoteIds);
                                            }
                                        }
                                    });
                        }else {
                            new CloudSyncTask(CollectionBookActivity.this, 4, true).execute(archivenoteIds);
                        }
                    }
                }
            }
        });

    }

    /**
     * 初始化adapter
     */
    private void initAdapter() {
        homeAdapter = new CollectionAdapter(R.layout.note_book_collection_view, mDataList, this);
        homeAdapter.openLoadAnimation();
        mRecyclerView.setAdapter(homeAdapter);

        // The empty view starts invisible and is shown only from onFinished, so it does not appear
        // while the first load is running.
        notDataView = getLayoutInflater().inflate(R.layout.note_collection_empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        homeAdapter.setEmptyView(notDataView);
        notDataView.setVisibility(View.INVISIBLE);
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                NoteInfo noteInfo = mDataList.get(position);
                // Outside selection mode a tap opens ItemClickActivity with the note under "bean";
                // inside it, the tap toggles the note's check.
                if (!((CollectionAdapter) homeAdapter).getCheckBox()) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bean", noteInfo);
                    JumpClass.page(CollectionBookActivity.this, ItemClickActivity.class, bundle);
                } else {
                    if (noteInfo != null) {
                        // A note cannot be checked while another checked note has the same noteId,
                        // and a note without archiveTime cannot be toggled at all.
                        if (hasSameNoteId(noteInfo)) {
                            ToastUtil.showToast("亲，您已经有一个同样的本子被选中，请先取消");
                        } else if (TextUtils.isEmpty(noteInfo.archiveTime)) {
                            ToastUtil.showToast("亲，该本子缺少归档信息，无法激活");
                        } else {
                            noteInfo.check = !noteInfo.check;
                        }
                    }
                    homeAdapter.notifyItemChanged(position);
                }
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                NoteInfo noteInfo = mDataList.get(position);
                // Child views react only in selection mode, with the same guards as a plain tap.
                if (((CollectionAdapter) homeAdapter).getCheckBox()) {
                    if (noteInfo != null) {
                        if (hasSameNoteId(noteInfo)) {
                            ToastUtil.showToast("亲，您已经有一个同样的本子被选中，请先取消");
                        } else if (TextUtils.isEmpty(noteInfo.archiveTime)) {
                            ToastUtil.showToast("亲，该本子缺少归档信息，无法激活");
                        } else {
                            noteInfo.check = !noteInfo.check;
                        }
                    }
                    homeAdapter.notifyItemChanged(position);
                }


            }

            @Override
            public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                // A long press flips selection mode. Leaving it clears every check and hides the
                // button; entering it checks the pressed note if it has an archiveTime and shows
                // the button.
                boolean checked = !((CollectionAdapter) homeAdapter).getCheckBox();
                ((CollectionAdapter) homeAdapter).setCheckBox(checked);
                if (!checked) {
                    for (NoteInfo info : mDataList) {
                        info.check = false;
                    }
                    activebutton.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(mDataList.get(position).archiveTime))
                        mDataList.get(position).check = true;
                    activebutton.setVisibility(View.VISIBLE);
                }
                // Every row is rebound because the mode change and the cleared checks affect all
                // of them, not just the pressed one.
                homeAdapter.notifyDataSetChanged();
            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });


        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLongClickable(true);
    }


    @Override
    public void finish() {
        super.finish();
        //退出的动画
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }


    @Override
    public void onRefresh() {

        // Without a cached user there is nothing to request, so only the pull-to-refresh spinner
        // is stopped.
        if (userModel == null) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        RequestParams params = new RequestParams(UrlUtil.getModelUrl("/note/archive/list"));
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userModel.userId);
            object.put("userPlatformCode", userModel.userPlatformCode);
            params.setRequestBody(new StringBody(object.toString(), "utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final BookCover modelNet = new BookCover();

        modelNet.model(params, new BaseModel.ModelCallback<String>() {
            @Override
            public void onSuccess(String result) {
                BookCover model = ((BookCover) modelNet.fromJson(result));
                if (model.isEffectiveData()) {
                    ArrayList<NoteInfo> netNoteInfos = new ArrayList<NoteInfo>();
                    if (model.noteList != null) {
                        NoteInfo info;
                        // Each server entry is merged onto the local note found by
                        // NoteInfo.getNoteInfoByBookId(noteId). It is then overlaid with its
                        // archive id, archive time, start and end time, and noteName as userName,
                        // and it starts unchecked.
                        for (NoteInfo infonet : model.noteList) {
                            info = new NoteInfo();
                            info.init(NoteInfo.getNoteInfoByBookId(infonet.noteId));
                            info.archiveNoteId = infonet.archiveNoteId;
                            info.archiveTime = infonet.archiveTime;
                            info.startTime = infonet.startTime;
                            info.endTime = infonet.endTime;
                            info.userName = infonet.noteName;
                            info.check = false;
                            netNoteInfos.add(info);
                        }
                    }

                    // The list is replaced only after a valid response; on an error result the
                    // current list stays and the message is toasted.
                    mDataList.clear();
                    mDataList.addAll(netNoteInfos);

                    if (homeAdapter != null)
                        homeAdapter.notifyDataSetChanged();

                } else {
                    ToastUtil.showToast(model.resultMsg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.showToast(modelNet.netThrowable(ex));
            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
                hideLoading();
                mSwipeRefreshLayout.setRefreshing(false);
                // The empty view becomes visible after every load; the adapter shows it only when
                // mDataList is empty.
                notDataView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStart() {
                showLoading("获取收藏本子");
                notDataView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * 检查是否已有另一个 noteId 相同但归档 id 不同的本子被选中
     */
    private boolean hasSameNoteId(NoteInfo noteInfo) {

        boolean hassame = false;

        for (NoteInfo note : mDataList) {
            // A match needs another checked note with the same noteId, ignoring case, but a
            // different archiveNoteId. For example, with note A (noteId n1, archive a1) checked,
            // tapping note B (n1, a2) returns true. Tapping A itself returns false, so A can still
            // be unchecked.
            if (note.check && !note.archiveNoteId.equalsIgnoreCase(noteInfo.archiveNoteId) && note.noteId.equalsIgnoreCase(noteInfo.noteId)) {
                hassame = true;
                break;
            }

        }

        return hassame;
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode and hides the button; only outside selection mode does
        // it close the screen.
        if (((CollectionAdapter) homeAdapter).getCheckBox()) {
            ((CollectionAdapter) homeAdapter).setCheckBox(false);
            activebutton.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCloudSyncfinish(int success) {
        // A positive success count ends selection mode, reloads the archive list and notifies
        // other components through a local broadcast; zero or less leaves the screen as it was.
        if (success > 0) {
            ((CollectionAdapter) homeAdapter).setCheckBox(false);
            activebutton.setVisibility(View.GONE);
            onRefresh();
            localBroadcastManager.sendBroadcast(new Intent("action_pen_collection"));
        }
    }
}
