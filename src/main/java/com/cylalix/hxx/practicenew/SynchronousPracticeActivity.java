/*
 * Shows a subject's chapter tree for practice after choosing which textbook edition and volume to
 * query. On creation it reads a stored edition/volume pair for this person and subject from the
 * local database. When both names are present it labels the header and requests the chapter tree
 * directly; otherwise it first fetches the period, subject, edition and volume hierarchy, narrows
 * it to the user's period and subject, and takes the first textbook's first volume. Both requests
 * run through manager objects whose listeners show a loading dialog, then fill the expandable list
 * or show the no-data view. A receiver registered in onCreate and unregistered in onDestroy
 * re-reads the stored pair and queries again.
 */
package com.cylalix.hxx.practicenew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.db.HxxLocalDatabase;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager.OnWebLoadListener;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.practicenew.adapter.ChapterChooseAdapter;
import com.cylalix.hxx.practice.bean.ChaptersParentBean;
import com.cylalix.hxx.practicenew.bean.EditionVolumeDBBean;
import com.cylalix.hxx.practicenew.bean.PeriodBean;
import com.cylalix.hxx.practicenew.bean.PeriodChapterBean;
import com.cylalix.hxx.practicenew.bean.TextbookVersionBean;
import com.cylalix.hxx.practicenew.bean.TextbooksBean;
import com.cylalix.hxx.practice.bean.VolumeBean;
import com.cylalix.hxx.practicenew.manager.QueryChapterManager;
import com.cylalix.hxx.practicenew.manager.QueryPSEVManager;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/*同步练习*/
public class SynchronousPracticeActivity extends BaseActivity implements OnClickListener {

    @ViewInject(R.id.version_name)
    private TextView version_nameView;
    @ViewInject(R.id.ibtn_search)
    private ImageButton mSearch;
    @ViewInject(R.id.tv_title_name)
    private TextView mTitle;
    @ViewInject(R.id.back_btn)
    private ImageButton mNews;
    @ViewInject(R.id.btn_common)
    private ImageButton mBack;
    @ViewInject(R.id.currentversion_layout)
    private LinearLayout currentversionLayout;
    @ViewInject(R.id.expandableListView1)
    private ExpandableListView mExpandableListView;
    @ViewInject(R.id.nodata_tip)
    private LinearLayout nodataView;

    /**
     * Passed in by the caller as an intent extra. It supplies the subject id and subject name and
     * is handed on to each chapter adapter.
     */
    private AccountInformationBean mAccountInformationBean;
    private String subjectId;
    private String periodId;
    private ChapterChooseAdapter adapter;
    private String personId;
    private View navigation_view;
    private View status_view;

    /**
     * Current edition/volume selection, set from the database row or, for the volume fields and
     * editionName, from the first entry of the fetched hierarchy.
     */
    private String editionId;
    private String volumeId;
    private String editionName;
    private String volumeName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, as Android only accepts window features before content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.practice_synchrounous);
        // Fills the @ViewInject fields from the layout just set, so it must follow setContentView
        // and precede init and every view access below.
        x.view().inject(this);
        // The caller must supply this extra. A missing one yields null and the next line then
        // throws.
        mAccountInformationBean = (AccountInformationBean) getIntent().getSerializableExtra(
                "AccountInformationBean");
        subjectId = mAccountInformationBean.getSubjectId();
        periodId = AamUserBeanUtils.getInstance().getAamUserBean().getPeriodsid();
        personId = AamUserBeanUtils.getInstance().getAamUserBean().getPersonid();
        // Runs after the account bean is read because init builds the title from its subject name.
        init();
        EditionVolumeDBBean bean = HxxLocalDatabase.getInstence(this).getEditionVolumeDBBean(personId, subjectId);
        if (bean != null) {
            editionId = bean.getEditionId();
            volumeId = bean.getVolumeId();
            editionName = bean.getEditionName();
            volumeName = bean.getVolumeName();
            // Chapters are queried straight away only when both stored names are non-empty. For
            // volume "V1" and edition "E1" the label reads "V1(E1)". Otherwise the hierarchy is
            // fetched and the first volume is chosen from it.
            if (!(StringUtil.isNullOrEmpty(editionName) || StringUtil.isNullOrEmpty(volumeName))) {
                version_nameView.setText(volumeName + "(" + editionName + ")");
                queryChapter(editionId, volumeId);
            } else {
                getPeriodSubjectEditionVolume();
            }
        } else {
            getPeriodSubjectEditionVolume();
        }

        IntentFilter mfilter = new IntentFilter();
        mfilter.addAction("action.refresh.practive");
        // Registered last in onCreate; the matching unregister is in onDestroy, so each created
        // instance holds exactly one registration.
        registerReceiver(refreshReceiver, mfilter);
    }

    private void init() {
        setTintResource(R.drawable.bg_top);
        // 适配4.4顶部透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            navigation_view = findViewById(R.id.navigation_view);
            status_view = findViewById(R.id.status_view);
            int statusheight = getStatusHeight(this);
            int navigationheight = getNavigationHeight(this);
            LinearLayout.LayoutParams params_status = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, statusheight);
            LinearLayout.LayoutParams params_status_1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, navigationheight);
            status_view.setLayoutParams(params_status);
            navigation_view.setLayoutParams(params_status_1);
        }
        mBack.setImageResource(R.drawable.ic_back);

        mSearch.setVisibility(View.INVISIBLE);
        mNews.setVisibility(View.INVISIBLE);
        mTitle.setText(mAccountInformationBean.getSubjectName() + "同步练习");
        mBack.setOnClickListener(this);
        currentversionLayout.setOnClickListener(this);

    }

    /**
     * Refreshes the chapter list when the "action.refresh.practive" broadcast arrives while this
     * activity is registered.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action.refresh.practive".equals(action)) {
                reloadData();
            }
        }
    };

    /**
     * Re-reads the stored pair like onCreate, but with no stored row or an empty name it does
     * nothing. It does not fall back to fetching the hierarchy, so the previous list stays on
     * screen.
     */
    private void reloadData() {
        EditionVolumeDBBean bean = HxxLocalDatabase.getInstence(this)
                .getEditionVolumeDBBean(personId, subjectId);
        if (null != bean) {
            editionId = bean.getEditionId();
            volumeId = bean.getVolumeId();
            editionName = bean.getEditionName();
            volumeName = bean.getVolumeName();
            if (!(StringUtil.isNullOrEmpty(editionName) || StringUtil.isNullOrEmpty(volumeName))) {
                version_nameView.setText(volumeName + "(" + editionName + ")");
                queryChapter(editionId, volumeId);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.currentversion_layout:
                // Opens the textbook version screen for the same subject; this activity stays
                // underneath and only changes its list when the refresh broadcast arrives.
                Intent intent = new Intent(SynchronousPracticeActivity.this,
                        TextbookVersionActivity.class);
                intent.putExtra("SubjectId", mAccountInformationBean.getSubjectId());
                startActivity(intent);
                break;
            case R.id.btn_common:
                finish();
                break;
            default:
                break;
        }
    }

    /*----------------2.1.1.1.6.学段、学科、教材、册别四级联动---------------------*/
    private HttpEntity buildPeriodSubjectEditionVolumeHttpEntity() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The request has no parameters of its own; only what dealParams adds for the
        // "cms.queryPeriodSubjectEditionVolume" method is sent.
        List<NameValuePair> newparams = UrlUtil.dealParams(params,
                "cms.queryPeriodSubjectEditionVolume", this);
        HttpEntity entity = null;
        try {
            // UTF-8 is always supported in Java, so the catch does not run in practice. If it did,
            // a null entity would be returned to startManager.
            entity = new UrlEncodedFormEntity(newparams, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        LogUtils.d("------2.1.1.1.6.学段、学科、教材、册别四级联动----", newparams.toString());
        return entity;
    }

    private void getPeriodSubjectEditionVolume() {
        // A new manager is built per request and wired to mListener before it starts, so the
        // callbacks below handle this request.
        QueryPSEVManager manager = new QueryPSEVManager(getActivity(), UrlUtil.ROOT_URL);
        manager.setManagerListener(mListener);
        manager.startManager(buildPeriodSubjectEditionVolumeHttpEntity());
    }

    private OnWebLoadListener<ResultBean> mListener = new OnWebLoadListener<ResultBean>() {

        @Override
        public void OnStart() {
            showDialog(getActivity());
        }

        @Override
        public void OnCancel() {
            dismissLoaddialog();
        }

        @Override
        public void OnError(String result) {
            dismissLoaddialog();
            Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void OnPaserComplete(ResultBean result) {
            dismissLoaddialog();
            if (result != null && TextUtils.isEmpty(result.getCode())) {
                PeriodChapterBean mPeriodChapterBean = (PeriodChapterBean) result.getResult();
                if (mPeriodChapterBean != null) {
                    addListData(mPeriodChapterBean);
                }
            }
        }
    };

    /**
     * Narrows the hierarchy in three steps, each taking only the first match. Among the periods,
     * the first whose id equals periodId contributes its subjects. Among those, the first whose id
     * equals subjectId contributes its textbooks. The first volume of the first textbook is then
     * queried. For example, with periods P1 and P2 and periodId P2, only P2's subjects are
     * searched.
     */
    private void addListData(PeriodChapterBean mPeriodChapterBean) {

        List<TextbooksBean> textbooksList = new ArrayList<TextbooksBean>();
        List<TextbookVersionBean> subjectBeanList = new ArrayList<TextbookVersionBean>();
        List<PeriodBean> periodBeanList = mPeriodChapterBean.getPeriodChapterList();

        // 根据periodId获取学科列表
        if (periodBeanList != null && periodBeanList.size() > 0) {
            for (int i = 0; i < periodBeanList.size(); i++) {
                PeriodBean periodBean = periodBeanList.get(i);
                // periodId is read from the user bean in onCreate and must be non-null here, as
                // equals is called on it.
                if (periodId.equals(periodBean.getPeriodId())) {
                    subjectBeanList.addAll(periodBean.getChild());
                    break;
                }
            }
        }
        // 根据学科获取教材列表
        if (subjectBeanList != null && subjectBeanList.size() > 0) {
            for (int j = 0; j < subjectBeanList.size(); j++) {
                TextbookVersionBean textbookVersionBean = subjectBeanList.get(j);
                if (subjectId.equals(textbookVersionBean.getSubjectId())) {
                    textbooksList.addAll(textbookVersionBean.getChild());
                    break;
                }
            }
        }

        // 将用户的第一个教材第一个册别上
        if (textbooksList != null && textbooksList.size() > 0) {
            // This local shadows the field. It is what queryChapter receives, while the editionId
            // field keeps its earlier value.
            String editionId = textbooksList.get(0).getEditionId();
            editionName = textbooksList.get(0).getEditionName();
            List<VolumeBean> volumeBeanList = textbooksList.get(0).getChild();
            if (volumeBeanList != null && volumeBeanList.size() > 0) {
                volumeId = volumeBeanList.get(0).getVolumeId();
                volumeName = volumeBeanList.get(0).getVolumeName();
                version_nameView.setText(volumeName + "(" + editionName + ")");
                queryChapter(editionId, volumeId);
            } else {
                // The first textbook has no volumes, so the header gets a fixed notice and the
                // list is swapped for the no-data view.
                version_nameView.setText("暂无教材信息");
                setNodataView();
            }
        }
    }

    /*----------------2.1.1.1.2.章节树数据---------------------*/
    private HttpEntity buildQueryChapterHttpEntity(String editionId, String volumeId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Period and subject come from the fields set in onCreate; edition and volume come from
        // the arguments, which may differ from the fields.
        params.add(ZBasicNameValuePair.createBasicNameValuePair("periodId", periodId));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("subjectId", subjectId));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("editionId", editionId));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("volumeId", volumeId));
        List<NameValuePair> newparams = UrlUtil.dealParams(params, "cms.queryChapter", this);
        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(newparams, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d("------2.1.1.1.2.章节树数据----", newparams.toString());
        return entity;
    }

    /**
     * Like getPeriodSubjectEditionVolume, this builds a fresh manager per call, here reporting to
     * mqueryChapterListener.
     */
    private void queryChapter(String editionId, String volumeId) {
        QueryChapterManager queryChapterManager = new QueryChapterManager(getActivity(),
                UrlUtil.ROOT_URL);
        queryChapterManager.setManagerListener(mqueryChapterListener);
        queryChapterManager.startManager(buildQueryChapterHttpEntity(editionId, volumeId));
    }

    /**
     * The no-data view and the list are shown one at a time; setChaptersData reverses both
     * visibilities.
     */
    private void setNodataView() {
        nodataView.setVisibility(View.VISIBLE);
        mExpandableListView.setVisibility(View.GONE);
    }

    private void setChaptersData(List<ChaptersParentBean> list) {
        nodataView.setVisibility(View.GONE);
        mExpandableListView.setVisibility(View.VISIBLE);
        // A null indicator hides the default expand arrow of each group.
        mExpandableListView.setGroupIndicator(null);
        // A new adapter replaces the old one on each load, so a refresh rebuilds the list from the
        // new data.
        adapter = new ChapterChooseAdapter(SynchronousPracticeActivity.this, list,
                mAccountInformationBean);
        mExpandableListView.setAdapter(adapter);

    }

    private OnWebLoadListener<ResultBean> mqueryChapterListener = new OnWebLoadListener<ResultBean>() {

        @Override
        public void OnStart() {
            showDialog(getActivity());
        }

        @Override
        public void OnCancel() {
            dismissLoaddialog();
        }

        @Override
        public void OnError(String result) {
            dismissLoaddialog();
            Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void OnPaserComplete(ResultBean result) {
            dismissLoaddialog();
            if (result != null && TextUtils.isEmpty(result.getCode())) {
                // The cast is unchecked. It assumes QueryChapterManager puts a List of
                // ChaptersParentBean into the result.
                List<ChaptersParentBean> list = (List<ChaptersParentBean>) result.getResult();
                if (list != null && list.size() > 0) {
                    setChaptersData(list);
                } else {
                    setNodataView();
                }
            } else {
                setNodataView();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onCreate so no broadcast reaches this activity after
        // it is destroyed.
        unregisterReceiver(refreshReceiver);
    }
}
