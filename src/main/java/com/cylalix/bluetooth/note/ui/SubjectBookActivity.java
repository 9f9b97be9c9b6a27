/*
 * Lets the user pick a subject for one note and save it. The note arrives as a serialized NoteInfo
 * under "bean" in the intent's "bundle" extra, and the user record comes from ACache. The subject
 * grid is filled from the cached subject list. Tapping a tile marks it as the adapter's selected
 * subject, and the button writes that subject into the matching cached note and posts the note to
 * "/note/add". The activity closes with RESULT_OK once that request finishes.
 */
package com.cylalix.bluetooth.note.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.adapter.SubjectGridAdapter;
import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.common.JumpClass;
import com.cylalix.bluetooth.note.common.LoadingDialog;
import com.cylalix.bluetooth.note.common.LoadingHandler;
import com.cylalix.bluetooth.note.common.ToastUtil;
import com.cylalix.bluetooth.note.model.BaseModel;
import com.cylalix.bluetooth.note.model.Subject;
import com.cylalix.bluetooth.note.model.SubjectModel;
import com.cylalix.bluetooth.note.model.UserModel;
import com.cylalix.bluetooth.note.url.UrlUtil;
import com.cylalix.bluetooth.note.util.NoteInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.body.StringBody;

public class SubjectBookActivity extends FragmentActivity {
    /**
     * Passed to the adapter at construction and refilled in place with clear/addAll, followed by
     * notifyDataSetChanged, so the grid shows the new contents.
     */
    private ArrayList<Subject> mDataList = new ArrayList<>();
    private LoadingHandler _loadingHandler;
    SubjectGridAdapter homeAdapter;
    private RecyclerView mRecyclerView;
    Subject info;
    UserModel userModel;
    NoteInfo noteInfo;

    public LoadingDialog showLoading() {
        return _loadingHandler.showLoading();
    }

    public void showLoading(String message) {
        _loadingHandler.showLoading(message);
    }

    public void updateLoading(String message) {
        _loadingHandler.updateLoading(message);
    }

    public void hideLoading() {
        _loadingHandler.hideLoading();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_activity_subject);

        // The cached user is optional here; userModel stays null when the entry is missing or of
        // another type, and pageDataSubmit then leaves the user keys out.
        Object object = ACache.get(SubjectBookActivity.this).getAsObject("UserModel.key");
        if (object != null && object instanceof UserModel) {
            userModel = (UserModel) object;
        }

        Bundle bundle = getIntent().getBundleExtra("bundle");
        // Without a "bundle" extra or a "bean" in it, the activity finishes before the loading
        // handler, views or adapter exist.
        if (bundle == null) {
            finish();
        } else {
            noteInfo = (NoteInfo) bundle.getSerializable("bean");
            if (noteInfo == null) {
                finish();
            }else{
                _loadingHandler = new LoadingHandler(this);
                // Order matters: initAdapter needs mRecyclerView from initView, and initData calls
                // notifyDataSetChanged on the adapter from initAdapter.
                initView();
                initAdapter();
                initData();
            }
        }
    }

    /**
     * Posts userId and userPlatformCode as a UTF-8 JSON body; on a valid response the subject list
     * is cached under Subject.key and replaces the grid contents.
     */
    private void loadData() {
        RequestParams requestParams = new RequestParams(UrlUtil.getModelUrl("/subject/getSubjectInfos"));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userModel.userId);
            jsonObject.put("userPlatformCode", userModel.userPlatformCode);
            StringBody stringBody = new StringBody(jsonObject.toString(), "utf-8");
            requestParams.setRequestBody(stringBody);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        final SubjectModel modelNet = new SubjectModel();
        modelNet.model(requestParams, new BaseModel.ModelCallback<String>() {
            @Override
            public void onSuccess(String result) {
                SubjectModel model = (SubjectModel) modelNet.fromJson(result);
                // A response whose list is null, or that is not effective data, leaves both the
                // cache and the grid unchanged.
                if (model.isEffectiveData() && model.list != null) {
                    ACache.get(SubjectBookActivity.this).put(Subject.key, model.list);
                    mDataList.clear();
                    mDataList.addAll(model.list);
                    homeAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onStart() {
                showLoading("获取科目");
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                hideLoading();
            }
        });
    }

    private void initData() {
        try {
            // The cache holds an untyped object, so the cast is unchecked; any exception is
            // swallowed and the list stays empty, which shows the empty view.
            ArrayList<Subject> subjects = (ArrayList<Subject>) ACache.get(SubjectBookActivity.this).getAsObject(Subject.key);
            if (subjects != null) {
                mDataList.clear();
                mDataList.addAll(subjects);
                homeAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {

        }
    }

    private void initView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_list);
        // Three columns per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(SubjectBookActivity.this, 3));
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savaSubject();
            }
        });
    }

    private void savaSubject() {
        // Re-reads the cached note list so the edited entry can be written back as part of the
        // whole list.
        ArrayList<NoteInfo> noteInfos = (ArrayList<NoteInfo>) ACache.get(SubjectBookActivity.this).getAsObject(NoteInfo.key());
        // With no cached notes the activity closes with RESULT_OK even when no subject has been
        // picked, because this check runs before the selection check.
        if (noteInfos == null || noteInfos.isEmpty()) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        // point is the subject last tapped in the grid, set through setposition; it is null until
        // the first tap.
        if (homeAdapter.point != null) {
            for (NoteInfo sub : noteInfos) {
                // Notes are matched by noteId ignoring case, and only the first match is updated.
                // If no note matches, the loop ends and the activity closes without an upload.
                if (sub.noteId.equalsIgnoreCase(noteInfo.noteId)) {
                    sub.subjectId = homeAdapter.point.subjectId;
                    sub.subjectName = homeAdapter.point.subjectName;
                    // The cache is updated before the upload, so the local subject change is kept
                    // whatever the server returns.
                    ACache.get(SubjectBookActivity.this).put(NoteInfo.key(), noteInfos);
                    pageDataSubmit(sub);
                    // Return here because pageDataSubmit closes the activity itself in its
                    // onFinished callback.
                    return;
                }
            }
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.showToast("选择科目");
        }
    }

    /**
     * 上传笔记信息
     */
    private void pageDataSubmit(NoteInfo noteInfo) {
        if (noteInfo != null) {
            RequestParams requestParams = new RequestParams(UrlUtil.getModelUrl("/note/add"));
            JSONObject jsonObject = new JSONObject();
            try {
                // org.json drops a key whose value is null, so without a cached user the body has
                // no userId or userPlatformCode keys.
                jsonObject.put("userId", userModel != null ? userModel.userId : null);
                jsonObject.put("noteId", noteInfo.noteId);
                jsonObject.put("noteName", noteInfo.getUserName());
                jsonObject.put("userPlatformCode", userModel != null ? userModel.userPlatformCode : null);
                // A createTime that is empty or the literal text "null" in any case is left out;
                // for example "NULL" is skipped, while "2020" would be sent.
                if (!TextUtils.isEmpty(noteInfo.createTime)&&!noteInfo.createTime.equalsIgnoreCase("null"))
                    jsonObject.put("createTime", noteInfo.createTime);
                if(!TextUtils.isEmpty(noteInfo.subjectId))
                    jsonObject.put("subjectId",noteInfo.subjectId);
                StringBody stringBody = new StringBody(jsonObject.toString(), "utf-8");
                requestParams.setRequestBody(stringBody);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            final BaseModel modelNet = new BaseModel();
            modelNet.model(requestParams, new BaseModel.ModelCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    BaseModel model = modelNet.fromJson(result);
                    if (model.isEffectiveData()) {
                        modelNet.result = "000000";
                    }
                }

                @Override
                public void onStart() {
                    showLoading("保存");
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Closing happens in onFinished rather than onSuccess, so the result code is
                    // RESULT_OK however the upload turned out.
                    hideLoading();
                    setResult(RESULT_OK);
                    finish();
                }

            });
        }
    }

    private void initAdapter() {
        homeAdapter = new SubjectGridAdapter(R.layout.note_subject_item, mDataList);
        homeAdapter.openLoadAnimation();
        mRecyclerView.setAdapter(homeAdapter);
        mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Selection is kept in the adapter, not here; the full refresh repaints every tile
                // so the old one loses its highlight.
                homeAdapter.setposition((Subject) adapter.getData().get(position));
                homeAdapter.notifyDataSetChanged();
            }
        });

        // The parent is passed only so the root's layout params are resolved; false keeps the view
        // detached until the adapter shows it for an empty list.
        View notDataView = getLayoutInflater().inflate(R.layout.note_collection_empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        ((TextView) notDataView.findViewById(R.id.temp_title)).setText("没有数据");
        ((TextView) notDataView.findViewById(R.id.temp_title)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showToast("请通过慧学应用获取科目");
            }
        });
        // The adapter shows this view while mDataList is empty, for example when the cache held no
        // subjects.
        homeAdapter.setEmptyView(notDataView);
        mRecyclerView.setHasFixedSize(true);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied on every finish call, including the early exits in onCreate.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private Handler tExit = new Handler();//定时器
    /**
     * Clears the back-press flag, so a second press only counts within the delay.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            isExit = false;//取消退出
        }
    };

    private boolean isExit = false;

    @Override
    public void onBackPressed() {
        // First press arms the flag and schedules the reset 700 ms later; a second press before
        // then opens LoginActivity instead of the default back behaviour.
        if (!isExit) {
            isExit = true;
            ToastUtil.showToast("连续按两次重新登录");
            tExit.postDelayed(task, 700);//两次按键间隔为700毫秒
        } else {
            JumpClass.page(SubjectBookActivity.this, LoginActivity.class);
        }
    }
}
