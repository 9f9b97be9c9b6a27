/*
 * Lets the user choose a textbook edition and volume for one subject, then saves that choice when
 * the user leaves. onCreate reads the subject from the intent and the period and person from the
 * logged-in user. It loads any saved edition and volume from the local database, then requests the
 * whole period/subject/edition/volume tree from the server. On a successful parse, addListData
 * narrows the tree to the user's period and subject and builds two group rows, edition and volume,
 * with check flags. It then hands those rows to the expandable list adapter. The back button
 * writes the chosen pair to the database and broadcasts a refresh, but only when the adapter
 * reports an edition change.
 */
package com.cylalix.hxx.practicenew;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.practicenew.adapter.TextbookVersionAdapter;
import com.cylalix.hxx.practicenew.bean.ChildItemBean;
import com.cylalix.hxx.practicenew.bean.EditionVolumeDBBean;
import com.cylalix.hxx.practicenew.bean.PESVBean;
import com.cylalix.hxx.practicenew.bean.PeriodBean;
import com.cylalix.hxx.practicenew.bean.PeriodChapterBean;
import com.cylalix.hxx.practicenew.bean.TextbookVersionBean;
import com.cylalix.hxx.practicenew.bean.TextbooksBean;
import com.cylalix.hxx.practice.bean.VolumeBean;
import com.cylalix.hxx.practicenew.manager.QueryPSEVManager;
import com.cylalix.hxx.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TextbookVersionActivity extends BaseActivity {
    /**
     * These views are filled by x.view().inject(this) in onCreate, so they stay null until that
     * call has run.
     */
    @ViewInject(R.id.btn_common)
    private ImageButton mBack;
    @ViewInject(R.id.ibtn_search)
    private ImageButton mSearch;
    @ViewInject(R.id.back_btn)
    private ImageButton mNews;
    @ViewInject(R.id.tv_title_name)
    private TextView mTitle;
    @ViewInject(R.id.expandableListView)
    private ExpandableListView mExpandableListView;
    /**
     * Stays null until a server response has been shown; the back handler reads null as "nothing
     * loaded" and just finishes.
     */
    private TextbookVersionAdapter mTextbookVersionAdapter;
    private List<TextbooksBean> textbooksList;
    /**
     * Built by addListData with exactly two entries: index 0 is the edition group and index 1 is
     * the volume group. The back handler reads the saved ids and names from these positions.
     */
    private List<PESVBean> pestlist;
    private View status_view;  //状态栏摆设
    private View navigation_view; //虚拟按键view

    /**
     * Comes from the "SubjectId" intent extra. It must be non-null before addListData runs,
     * because that method calls subjectId.equals on it.
     */
    private String subjectId;
    /**
     * 该用户学段Id
     */
    private String periodId;
    /**
     * 该用户person_Id
     */
    private String personId;
    /**
     * 换的教材的版本
     */
    private String editionId;
    /**
     * 换的教材的册别
     */
    private String volumeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before setContentView, so it comes first here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.practice_version);
        // Injection must run before init(), which calls methods on mBack, mSearch, mNews and
        // mTitle.
        x.view().inject(this);
        subjectId = getIntent().getStringExtra("SubjectId");
        periodId = AamUserBeanUtils.getInstance().getAamUserBean().getPeriodsid();
        personId = AamUserBeanUtils.getInstance().getAamUserBean().getPersonid();
        init();
        //判断这个学科在数据库中有没有出现过，在没有出现的情况下，默认一个教材第一个一个册别的
        EditionVolumeDBBean editionVolumeDBBean = HxxLocalDatabase.getInstence(this).getEditionVolumeDBBean(personId, subjectId);
        // With no saved row, editionId and volumeId stay null. addListData then preselects the
        // first edition and its first volume.
        if (editionVolumeDBBean != null) {
            editionId = editionVolumeDBBean.getEditionId();
            volumeId = editionVolumeDBBean.getVolumeId();
        }
        // The request starts only after editionId and volumeId are set, so the response handler
        // can mark the saved choice.
        getPeriodSubjectEditionVolume();
    }

    private void init() {
        setTintResource(R.drawable.bg_top);
        // On KitKat and later, two placeholder views are resized to the status bar and navigation
        // bar heights, so the layout reserves that space.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            navigation_view = (View) findViewById(R.id.navigation_view);
            status_view = (View) findViewById(R.id.status_view);
            int statusheight = getStatusHeight(this);//获取状态栏高度
            int navigationheight = getNavigationHeight(this);//获取虚拟按键高度
            status_view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
            navigation_view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
        }
        mBack.setImageResource(R.drawable.ic_back);
        mSearch.setVisibility(View.INVISIBLE);
        mNews.setVisibility(View.INVISIBLE);
        mTitle.setText("选择教材");
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // A null adapter means the list was never built, so there is no selection to save.
                if (mTextbookVersionAdapter == null) {
                    finish();
                    return;
                }
                if (mTextbookVersionAdapter.isChangeEdition) {
                    // addListData always adds two groups, so this check only fails when the
                    // response never produced a list.
                    if (pestlist!=null&&pestlist.size() == 2) {
                        String volumeId = pestlist.get(1).getItemId();
                        String volumeName = pestlist.get(1).getItemValue();
                        // An empty volume id or name means no volume is selected, so nothing is
                        // stored and no broadcast is sent.
                        if (!"".equals(volumeId) && !"".equals(volumeName)) {
                            EditionVolumeDBBean editionVolumeDBBean = new EditionVolumeDBBean();
                            editionVolumeDBBean.setSubjectId(subjectId);
                            editionVolumeDBBean.setPerson_id(AamUserBeanUtils.getInstance().getAamUserBean().getPersonid());
                            editionVolumeDBBean.setEditionId(pestlist.get(0).getItemId());
                            editionVolumeDBBean.setEditionName(pestlist.get(0).getItemValue());
                            editionVolumeDBBean.setVolumeId(volumeId);
                            editionVolumeDBBean.setVolumeName(volumeName);
                            // onCreate reads this row back through
                            // getEditionVolumeDBBean(personId, subjectId), so the next visit
                            // preselects the stored edition and volume.
                            HxxLocalDatabase.getInstence(TextbookVersionActivity.this).insertPracticeEditionBean(editionVolumeDBBean);
                            // Receivers registered for "action.refresh.practive" are told to
                            // reload with the new edition and volume.
                            Intent intent = new Intent("action.refresh.practive");
                            sendBroadcast(intent);
                        }
                    }
                    finish();
                } else {
                    finish();
                }

            }
        });

    }

    /**
     * dealParams starts from an empty list and adds the parameters for the
     * "cms.queryPeriodSubjectEditionVolume" method. If encoding fails, the returned entity is
     * null.
     */
    private HttpEntity buildPeriodSubjectEditionVolumeHttpEntity() {
        List<NameValuePair> newparams = UrlUtil.dealParams(new ArrayList<NameValuePair>(), "cms.queryPeriodSubjectEditionVolume", this);

        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(newparams, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d("------2.1.1.1.6.学段、学科、教材、册别四级联动----", newparams.toString());

        return entity;
    }

    private void getPeriodSubjectEditionVolume() {
        // The manager posts the entity to ROOT_URL and reports progress and results through
        // mListener.
        QueryPSEVManager manager = new QueryPSEVManager(getActivity(), UrlUtil.ROOT_URL);
        manager.setManagerListener(mListener);
        manager.startManager(buildPeriodSubjectEditionVolumeHttpEntity());
    }

    /**
     * OnStart shows the loading dialog, and each finishing callback (cancel, error, parse
     * complete) dismisses it.
     */
    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {
        @Override
        public void OnStart() {
            showDialog(getActivity());
        }

        @Override
        public void OnCancel() {
            dismissLoaddialog();
        }

        @Override
        public void OnError(String error) {
            dismissLoaddialog();
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void OnPaserComplete(ResultBean resultBean) {
            dismissLoaddialog();
            if (resultBean != null) {
                // Only an empty code counts as success. A non-empty code leaves the screen
                // unchanged and shows no message.
                if(TextUtils.isEmpty(resultBean.getCode())){
                    // The result is cast to PeriodChapterBean; a null result builds no list.
                    PeriodChapterBean mPeriodChapterBean = (PeriodChapterBean)resultBean.getResult();
                    if(mPeriodChapterBean!=null){
                        addListData(mPeriodChapterBean);
                    }
                }
            }

        }

    };

    /**
     * Filters in two steps. First it takes the subjects of the period whose id equals periodId,
     * then the editions of the subject whose id equals subjectId. For each step only the first
     * match is used, and no match leaves textbooksList empty.
     */
    private void addListData(PeriodChapterBean mPeriodChapterBean) {
        textbooksList = new ArrayList<TextbooksBean>();
        List<TextbookVersionBean> subjectBeanList = new ArrayList<TextbookVersionBean>();

        List<PeriodBean> periodBeanList = mPeriodChapterBean.getPeriodChapterList();
        if (periodBeanList != null && periodBeanList.size() > 0) {
            for (int i = 0; i < periodBeanList.size(); i++) {
                PeriodBean periodBean = periodBeanList.get(i);
                if (periodId.equals(periodBean.getPeriodId())) {
                    subjectBeanList.addAll(periodBean.getChild());
                    break;
                }
            }
        }

        if (subjectBeanList != null && subjectBeanList.size() > 0) {
            for (int j = 0; j < subjectBeanList.size(); j++) {
                TextbookVersionBean textbookVersionBean = subjectBeanList.get(j);
                if (subjectId.equals(textbookVersionBean.getSubjectId())) {
                    textbooksList.addAll(textbookVersionBean.getChild());
                    break;
                }
            }
        }
        // Group 0 lists editions and group 1 lists volumes. Each child has a check flag, "1" for
        // the selected item and "0" otherwise.
        pestlist = new ArrayList<PESVBean>();
        PESVBean mPESVBean1 = new PESVBean();
        mPESVBean1.setItemImg("practice_version");
        mPESVBean1.setItemName("教材");
        PESVBean mPESVBean2 = new PESVBean();
        mPESVBean2.setItemImg("practice_class");
        mPESVBean2.setItemName("册别");

        List<ChildItemBean> classChildList1 = new ArrayList<ChildItemBean>();
        List<ChildItemBean> classChildList2 = new ArrayList<ChildItemBean>();

        if (textbooksList != null && textbooksList.size() > 0) {
            for (int i = 0; i < textbooksList.size(); i++) {
                ChildItemBean childItemBean = new ChildItemBean();
                TextbooksBean mTextbooksBean = textbooksList.get(i);
                if (mTextbooksBean != null) {
                    childItemBean.setChildid(mTextbooksBean.getEditionId());
                    childItemBean.setChildValue(mTextbooksBean.getEditionName());
                    // When a saved edition exists, only the edition whose id matches is checked.
                    // Only that edition's volumes go into the volume group.
                    if (editionId != null && !"".equals(editionId)) {
                        if (mTextbooksBean.getEditionId().equals(editionId)) {
                            childItemBean.setChildCheck("1");
                            mPESVBean1.setItemValue(mTextbooksBean.getEditionName());
                            mPESVBean1.setItemId(mTextbooksBean.getEditionId());
                            List<VolumeBean> volumeBeanList = textbooksList.get(i).getChild();
                            if (volumeBeanList != null) {
                                for (int j = 0; j < volumeBeanList.size(); j++) {
                                    ChildItemBean mChildItemBean2 = new ChildItemBean();
                                    mChildItemBean2.setChildValue(volumeBeanList.get(j).getVolumeName());
                                    mChildItemBean2.setChildid(volumeBeanList.get(j).getVolumeId());
                                    // A volume is checked only if its id equals the saved
                                    // volumeId. If none matches, the volume group keeps no item
                                    // value or id, and the back handler will not save.
                                    if (textbooksList.get(i).getChild().get(j).getVolumeId().equals(volumeId)) {
                                        mChildItemBean2.setChildCheck("1");
                                        mPESVBean2.setItemValue(volumeBeanList.get(j).getVolumeName());
                                        mPESVBean2.setItemId(volumeBeanList.get(j).getVolumeId());
                                    } else {
                                        mChildItemBean2.setChildCheck("0");
                                    }
                                    classChildList2.add(mChildItemBean2);
                                }
                            }
                        } else {
                            childItemBean.setChildCheck("0");
                        }
                    } else {
                        // With no saved edition, the first edition and its first volume are
                        // chosen. For example, editions A and B, with A holding volumes 1 and 2,
                        // give A "1", B "0", volume 1 "1" and volume 2 "0".
                        if (i == 0) {
                            childItemBean.setChildCheck("1");
                            mPESVBean1.setItemValue(mTextbooksBean.getEditionName());
                            mPESVBean1.setItemId(mTextbooksBean.getEditionId());
                            List<VolumeBean> volumeBeanList = textbooksList.get(i).getChild();
                            if (volumeBeanList != null) {
                                for (int j = 0; j < volumeBeanList.size(); j++) {
                                    ChildItemBean mChildItemBean2 = new ChildItemBean();
                                    mChildItemBean2.setChildValue(volumeBeanList.get(j).getVolumeName());
                                    mChildItemBean2.setChildid(volumeBeanList.get(j).getVolumeId());
                                    if (j == 0) {
                                        mChildItemBean2.setChildCheck("1");
                                        mPESVBean2.setItemValue(volumeBeanList.get(j).getVolumeName());
                                        mPESVBean2.setItemId(volumeBeanList.get(j).getVolumeId());
                                    } else {
                                        mChildItemBean2.setChildCheck("0");
                                    }
                                    classChildList2.add(mChildItemBean2);
                                }
                            }

                        } else {
                            childItemBean.setChildCheck("0");
                        }
                    }

                    classChildList1.add(childItemBean);
                }
            }
            // Child lists are attached only when at least one edition was found; otherwise both
            // groups have no children.
            mPESVBean1.setChildList(classChildList1);
            mPESVBean2.setChildList(classChildList2);
        }
        // Both groups are always added, even when empty, which keeps pestlist at size 2.
        pestlist.add(mPESVBean1);
        pestlist.add(mPESVBean2);
        setLoadData(pestlist, textbooksList);

    }

    /**
     * addListData always passes a non-null list, so the adapter is created even when that list is
     * empty. setGroupIndicator(null) removes the default expand arrow.
     */
    private void setLoadData(List<PESVBean> mlist, List<TextbooksBean> textbooksList) {
        if (textbooksList != null) {
            mExpandableListView.setGroupIndicator(null);
            mTextbookVersionAdapter = new TextbookVersionAdapter(this, mlist, textbooksList);
            mExpandableListView.setAdapter(mTextbookVersionAdapter);
        }
    }
}
