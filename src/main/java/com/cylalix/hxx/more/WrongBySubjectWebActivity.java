/*
 * Shows the wrong questions of one paper as swipeable pages with a position counter. The paper
 * comes from the serialized bean intent extra; its name fills the header and its paperCode drives
 * a single errornote.queryErrorNoteBySSSP request. When the response arrives, the whole question
 * list becomes a fragment adapter for the ViewPager, with one WrongSubjectWebFragment per
 * question. The counter is refreshed then and on every page change.
 */
package com.cylalix.hxx.more;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.exam.bean.VideoStudyBean;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.bean.WrongBySubjectBean;
import com.cylalix.hxx.more.bean.WrongBySubjectInfoBean;
import com.cylalix.hxx.more.bean.WrongListNewBean;
import com.cylalix.hxx.more.manager.WrongBySubjectManager;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.view.ViewPager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class WrongBySubjectWebActivity extends BaseActivity implements View.OnClickListener {

    private TextView title;
    private ImageView left_button;
    private ImageView right_button;
    private View navigation_view, status_view;

    @ViewInject(R.id.viewPager_uc_new_stu_big_pic)
    private ViewPager mViewPager;
    @ViewInject(R.id.tv_count)
    private TextView tv_count;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    /**
     * The paper passed in as the bean extra; paperName and paperCode are read from it, and a
     * missing extra leaves it null.
     */
    WrongListNewBean bean;
    /**
     * 0-based index of the current page; it starts at 0 and follows onPageSelected.
     */
    private int mPagerIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrong_subject_web);
        title = (TextView) findViewById(R.id.title);
        bean = (WrongListNewBean) getIntent().getSerializableExtra("bean");
        // Fills the @ViewInject fields; tv_name, mViewPager and tv_count stay null until this
        // runs, so it must come before the lines below that use them.
        x.view().inject(this);
        initView();
        title.setText("错题详情");
        tv_name.setText(bean.paperName);
        // All questions come in one request, with no paging.
        loadData();
        mViewPager.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Tracks the selection so setTopIndex can show position + 1.
                mPagerIndex = position;
                setTopIndex();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initView() {
        left_button = (ImageView) findViewById(R.id.left_btn);
        right_button = (ImageView) findViewById(R.id.right_btn);
        left_button.setOnClickListener(this);
        right_button.setVisibility(View.GONE);
        setTintResource(R.drawable.bg_top);
        // Same spacer sizing as the status and navigation bar handling in the other wrong-question
        // screen, on KitKat and later only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            navigation_view = findViewById(R.id.navigation_view);
            status_view = findViewById(R.id.status_view);
            int statusheight = getStatusHeight(this);
            int navigationheight = getNavigationHeight(this);
            status_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
            navigation_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
        }
    }

    private void loadData() {
        String loginname = AamUserBeanUtils.getInstance().getAamUserBean().getPersonid();
        WrongBySubjectManager wbsManager = new WrongBySubjectManager(this, UrlUtil.ROOT_URL);
        wbsManager.setManagerListener(onwbsListenerad);
        wbsManager.startManager(buildHttpEntity(loginname, bean));
    }

    /**
     * Shows the loading dialog for the request and hides it on cancel, error or completion.
     */
    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> onwbsListenerad = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

        @Override
        public void OnStart() {
            showDialog(WrongBySubjectWebActivity.this);
        }

        @Override
        public void OnCancel() {
            dismissLoaddialog();
        }

        @Override
        public void OnError(String error) {
            dismissLoaddialog();
        }

        @Override
        public void OnPaserComplete(ResultBean t) {
            dismissLoaddialog();
            // Any non-null result is used without checking its code; a null data list leaves the
            // pager with no adapter and the counter unchanged.
            if (t != null) {
                WrongBySubjectBean wrongBySubjectBean = (WrongBySubjectBean) t.getResult();
                if (wrongBySubjectBean.getData() != null) {
                    mViewPager.setAdapter(new SubjectPagerAdatper(getSupportFragmentManager(), wrongBySubjectBean
                            .getData()));
                    setTopIndex();
                }
            }
        }
    };

    private void setTopIndex() {
        // Shows the 1-based position over the question count; for example, position 2 of 5
        // questions gives 3/5. An adapter must already be set, as it is in OnPaserComplete just
        // before the call.
        String topIndexStr = String.format("%d/%d", mPagerIndex + 1, mViewPager.getAdapter().getCount());
        tv_count.setText(topIndexStr);
    }

    /**
     * FragmentStatePagerAdapter creates fragments on demand and may destroy off-screen ones while
     * keeping their saved state, so getItem can run again for a revisited position.
     */
    class SubjectPagerAdatper extends FragmentStatePagerAdapter {

        /**
         * Holds the response's own list; the count and items come straight from it.
         */
        private List<WrongBySubjectInfoBean> questionList;

        public SubjectPagerAdatper(FragmentManager fragmentManager, List<WrongBySubjectInfoBean> list) {
            super(fragmentManager);
            questionList = list;
        }

        @Override
        public Fragment getItem(int position) {
            // Each call builds a new fragment from the question at that position.
            return WrongSubjectWebFragment.newInstance(questionList.get(position));
        }

        @Override
        public int getCount() {
            return questionList.size();
        }
    }

    private HttpEntity buildHttpEntity(String userCode, WrongListNewBean bean) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(ZBasicNameValuePair.createBasicNameValuePair("usercode", userCode));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("paperCode", bean.paperCode));
        // Only usercode and paperCode are passed to dealParams, together with the method name
        // errornote.queryErrorNoteBySSSP; the entity below stays null if encoding throws.
        List<NameValuePair> newparams = UrlUtil.dealParams(params, "errornote.queryErrorNoteBySSSP", this);

        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(newparams, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d("------获取错题列表----", params.toString());
        return entity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.left_btn:
            finish();
            break;
        }
    }

    /**
     * Its callbacks are empty, so a request sent with this listener has no visible effect.
     */
    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mAddVideoListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

        @Override
        public void OnStart() {

        }

        @Override
        public void OnCancel() {

        }

        @Override
        public void OnError(String error) {

        }

        @Override
        public void OnPaserComplete(ResultBean t) {

        }
    };

    /**
     * Builds an hxtVideo.addHistory form: sessionId first, so the log line can skip index 0, then
     * subject, URL, knowledge name as title and question id, with an empty image and introduction.
     */
    private HttpEntity buildAddVideoHttpEntity(String subjectCode, String subjectName, VideoStudyBean mVideoStudyBean) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId", AamUserBeanUtils.getInstance()
                .getAamUserBean().getSessionId()));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("subjectName", subjectName));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("subjectCode", subjectCode));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("url", mVideoStudyBean.getQ_video_url()));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("title", mVideoStudyBean.getKnowledge_name()));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("resId", mVideoStudyBean.getQ_id()));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("imgurl", ""));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("instroduction", ""));

        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(UrlUtil.dealParams(params, "hxtVideo.addHistory", this), HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // sessionId 不写入日志
        LogUtils.d("hxx", "--添加视频记录---" + params.subList(1, params.size()).toString());
        return entity;
    }
}
