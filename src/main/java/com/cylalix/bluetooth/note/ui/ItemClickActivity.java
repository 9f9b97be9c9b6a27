/*
 * Shows the pages of one archived notebook in two horizontal pagers that share one data list: a
 * small strip and a full-size viewer. The viewer counts as hidden while it is shrunk to 1×1
 * pixels, and tapping a strip item expands it with a fade. Pages come first from locally stored
 * archive images when the book has an archiveTime. Otherwise they come from a POST to the archive
 * page-list endpoint. Page changes on the strip update the page-number and last-updated labels.
 * Each pager moves the other one, depending on whether the viewer is showing, and back first
 * closes the viewer.
 */
package com.cylalix.bluetooth.note.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.adapter.CollectionFullItemAdapter;
import com.cylalix.bluetooth.note.adapter.CollectionItemAdapter;
import com.cylalix.bluetooth.note.common.ACache;
import com.cylalix.bluetooth.note.common.DateTimeUtils;
import com.cylalix.bluetooth.note.common.ToastUtil;
import com.cylalix.bluetooth.note.exrecyclerview.RecyclerViewPager;
import com.cylalix.bluetooth.note.model.BaseModel;
import com.cylalix.bluetooth.note.model.BookPage;
import com.cylalix.bluetooth.note.model.CollectionItemModel;
import com.cylalix.bluetooth.note.model.CollectionModel;
import com.cylalix.bluetooth.note.model.UserModel;
import com.cylalix.bluetooth.note.url.UrlUtil;
import com.cylalix.bluetooth.note.util.NoteInfo;
import com.cylalix.bluetooth.note.util.PenDataStorageUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.http.body.StringBody;

public class ItemClickActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerViewPager mRecyclerView;

    private BaseQuickAdapter itemClickAdapter;

    private BaseQuickAdapter fullitemClickAdapter;

    private RecyclerViewPager fullviewpager;

    private static final int PAGE_SIZE = 10;

    /**
     * Backs both adapters; it is mutated in place and both adapters are notified after each
     * change.
     */
    private ArrayList<CollectionItemModel> mDataList = new ArrayList<>();
    NoteInfo noteInfo;

    private static String TAG = "RecyclerClickItemActivity";

    SwipeRefreshLayout mSwipeRefreshLayout;

    TextView noteName, time;

    UserModel userModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_activity_item_page);
        initView();
        Object o = ACache.get(this).getAsObject("UserModel.key");
        if (o != null && o instanceof UserModel) {
            userModel = (UserModel) o;
        }
        // The book comes as the serializable "bean" in the "bundle" extra; a null book ends the
        // activity before any view or listener is set up.
        noteInfo = (NoteInfo) getIntent().getBundleExtra("bundle").getSerializable("bean");
        if (noteInfo == null) {
            finish();
        } else {
            setAppTitle(noteInfo.getUserName());
            mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
            mSwipeRefreshLayout.setOnRefreshListener(this);
            mSwipeRefreshLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

            noteName = (TextView) findViewById(R.id.noteName);
            time = (TextView) findViewById(R.id.time);

            mRecyclerView = (RecyclerViewPager) findViewById(R.id.viewpager);
            fullviewpager = (RecyclerViewPager) findViewById(R.id.fullviewpager);

            // Both pagers scroll horizontally, so positions in one map directly onto the other.
            LinearLayoutManager layout1 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            LinearLayoutManager fulllayout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            mRecyclerView.setLayoutManager(layout1);

            fullviewpager.setLayoutManager(fulllayout);
            initAdapter();
            mRecyclerView.addOnItemTouchListener(new OnItemClickListener() {

                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // If the viewer is on a different page, it is scrolled first and shown on the
                    // next message-loop pass so it opens on the tapped page.
                    if (fullviewpager.getCurrentPosition() != position) {
                        fullviewpager.scrollToPosition(position);
                        fullviewpager.post(new Runnable() {
                            @Override
                            public void run() {
                                showFullviewpager();
                            }
                        });
                    } else {
                        showFullviewpager();
                    }
                }

                @Override
                public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                }

                @Override
                public void onItemLongClick(BaseQuickAdapter adapter, View view, int position) {

                }

                @Override
                public void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position) {

                }
            });
            // Called only after both adapters and the strip listener exist, so the loaded data is
            // rendered and labelled.
            getPage();

            fullviewpager.addOnItemTouchListener(new OnItemClickListener() {

                @Override
                public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // A tap anywhere on the full viewer collapses it again.
                    hindFullviewpager();
                }
            });
        }

    }

    private void initView() {

    }

    /**
     * 设置适配器
     */
    private void initAdapter() {
        itemClickAdapter = new CollectionItemAdapter(R.layout.note_page_singleitem_view, mDataList, this);
        // The parent is used only for layout parameters; the view is not attached here but handed
        // to the adapter as its empty view.
        View notDataView = getLayoutInflater().inflate(R.layout.note_collection_empty_view, (ViewGroup) mRecyclerView.getParent(), false);
        itemClickAdapter.setEmptyView(notDataView);
        itemClickAdapter.openLoadAnimation();
        mRecyclerView.setAdapter(itemClickAdapter);

        // The strip drives the header labels and moves the viewer only while the viewer is not
        // visible.
        mRecyclerView.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {

            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {

                changeNoteMessage(newPosition);

                if (fullviewpager.getVisibility() != View.VISIBLE) {
                    fullviewpager.scrollToPosition(newPosition);
                }
            }
        });

        fullitemClickAdapter = new CollectionFullItemAdapter(R.layout.note_full_imgage_collection, mDataList, this);
        fullviewpager.setAdapter(fullitemClickAdapter);
        fullviewpager.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {

            @Override
            public void OnPageChanged(int oldPosition, int newPosition) {
                // The reverse link: while the viewer is visible its swipes move the strip, so the
                // labels follow through the strip's listener.
                if (fullviewpager.getVisibility() == View.VISIBLE) {
                    mRecyclerView.scrollToPosition(newPosition);
                }
            }
        });
    }

    private void changeNoteMessage(int point) {
        // An out-of-range position, such as -1 or any index into an empty list, clears both
        // labels.
        if (point >= 0 && point < mDataList.size()) {

            // A pageNum of 0 shows no page label instead of a page number of zero.
            if (mDataList.get(point).pageNum == 0) {
                noteName.setText("");
            } else {
                noteName.setText("第" + mDataList.get(point).pageNum + "页");
            }

            // lastModified is passed to Date as epoch milliseconds and formatted by DateTimeUtils.
            time.setText("最后更新：" + DateTimeUtils.Datetime2String(new Date(mDataList.get(point).lastModified), 4));
        } else {
            noteName.setText("");
            time.setText("");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private void getPage() {
        // Once pages are loaded, a pull-to-refresh only stops the spinner; the data is not fetched
        // again.
        if (!mDataList.isEmpty()) {
            mSwipeRefreshLayout.setRefreshing(false);
            return;
        }
        // 优先加载本地持久化的数据
        if (!TextUtils.isEmpty(noteInfo.archiveTime)) {
            ArrayList<BookPage> archiveBookPages = PenDataStorageUtil.getCollectionPageImagePaths(noteInfo);
            if (archiveBookPages != null && archiveBookPages.size() > 0) {
                mDataList.clear();
                for (BookPage bookpage : archiveBookPages) {
                    // Page numbers are made relative to the book, e.g. page 105 with startPageId
                    // 100 gives 105 - 100 + 1 = 6, so the first page is 1.
                    CollectionItemModel item = new CollectionItemModel(bookpage.page - noteInfo.startPageId + 1, bookpage.pathImage, bookpage.lastModified);
                    mDataList.add(item);
                }
                if (itemClickAdapter != null) {
                    itemClickAdapter.notifyDataSetChanged();
                    fullitemClickAdapter.notifyDataSetChanged();
                    // Posted so the current position is read after the pager has laid out the new
                    // items.
                    mRecyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            changeNoteMessage(mRecyclerView.getCurrentPosition());
                        }
                    });
                }
                mSwipeRefreshLayout.setRefreshing(false);
                return;
            }
        }

        RequestParams params = new RequestParams(UrlUtil.getModelUrl("/note/archive/pageList"));

        JSONObject object = new JSONObject();
        try {
            // Without a cached user, empty strings are sent for the user id and platform code.
            object.put("userId", userModel != null ? userModel.userId : "");
            object.put("archiveNoteId", noteInfo.archiveNoteId);
            object.put("userPlatformCode", userModel != null ? userModel.userPlatformCode : "");
            // If building the JSON or body throws, the error is printed and the request still goes
            // out, without this body.
            params.setRequestBody(new StringBody(object.toString(), "utf-8"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        final CollectionModel modelNet = new CollectionModel();
        modelNet.model(params, new BaseModel.ModelCallback<String>() {

            @Override
            public void onStart() {
                showLoading("获取本子");
            }

            @Override
            public void onSuccess(String result) {
                CollectionModel model = (CollectionModel) modelNet.fromJson(result);
                // The list is replaced only for valid data with a non-null pageList; otherwise the
                // server's message is toasted and the old list stays.
                if (model.isEffectiveData() && model.pageList != null) {
                    mDataList.clear();
                    mDataList.addAll(model.pageList);
                    if (itemClickAdapter != null) {
                        itemClickAdapter.notifyDataSetChanged();
                        fullitemClickAdapter.notifyDataSetChanged();
                        mRecyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                changeNoteMessage(mRecyclerView.getCurrentPosition());
                            }
                        });
                    }
                } else {
                    ToastUtil.showToast(model.resultMsg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

                // The toast text comes from CollectionModel's mapping of the network error.
                ToastUtil.showToast(modelNet.netThrowable(ex));
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error, so the loading dialog and the refresh spinner
                // always stop.
                hideLoading();
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onRefresh() {
        getPage();
    }

    @Override
    public void onBackPressed() {
        // A width of 1 is the collapsed marker set by hindFullviewpager; any other width means the
        // viewer is open, so back closes it instead of leaving.
        if (fullviewpager.getLayoutParams().width != 1) {
            hindFullviewpager();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 隐藏放大后图片的viewPager
     */
    private void hindFullviewpager() {
        // The viewer fades out over 300 ms and is resized only after the animation ends, so it
        // stays full size while fading.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out_full);
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fullviewpager.post(new Runnable() {

                    @Override
                    public void run() {
                        // The viewer is collapsed to a centred 1×1 view instead of being hidden or
                        // removed.
                        FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) fullviewpager.getLayoutParams();
                        params.height = 1;
                        params.width = 1;
                        params.gravity = Gravity.CENTER;
                        fullviewpager.setLayoutParams(params);
                    }
                });
            }
        });
        fullviewpager.startAnimation(animation);
    }

    /**
     * 显示放大后图片的viewPager
     */
    private void showFullviewpager() {
        // The viewer is expanded before the animation starts, so the fade-in plays on the
        // full-size view.
        FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) fullviewpager.getLayoutParams();
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.gravity = Gravity.CENTER;
        fullviewpager.setLayoutParams(params);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in_full);
        animation.setDuration(300);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Visibility is set at animation start so the first frame is drawn.
                fullviewpager.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fullviewpager.post(new Runnable() {

                    @Override
                    public void run() {

                    }
                });
            }
        });
        fullviewpager.startAnimation(animation);

    }

}
