/*
 * Shows the details of one wrong question passed in as a serialized WrongBySubjectInfoBean. The
 * question title goes in a WebView header and the answer options in a ChoiceAdapter list. A
 * WebView footer holds the user's answer, the right answer, the analysis, the knowledge point and
 * the time. Options come from reflective calls to getopt_1 through getopt_9, each marked against
 * the right and wrong answer letters. When the bean has a video URL a video button appears;
 * tapping it records a VideoStudyBean with the current time in the local database and then plays
 * the video.
 */
package com.cylalix.hxx.more;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.db.HxxLocalDatabase;
import com.cylalix.hxx.exam.adpter.ChoiceAdapter;
import com.cylalix.hxx.exam.bean.ChoiceBean;
import com.cylalix.hxx.exam.bean.VideoStudyBean;
import com.cylalix.hxx.more.bean.WrongBySubjectInfoBean;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.utils.UIHelper;
import com.cylalix.hxx.view.MyWebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class AnalyticalWrongDetailsActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.back_btn)
    private ImageButton mNews;

    @ViewInject(R.id.ibtn_search)
    private ImageButton mSearch;

    @ViewInject(R.id.listView)
    private ListView listView;

    @ViewInject(R.id.btn_common)
    private ImageButton mBack;

    @ViewInject(R.id.tv_title_name)
    private TextView mTitle;


    private WrongBySubjectInfoBean mWrongBySubjectInfoBean = null;

    private View status_view, navigation_view;

    private ImageView video;

    private String vedio_url = "";
    private String video_image = "";

    /**
     * Filled in initData from the question bean and saved to the local database each time the
     * video is tapped.
     */
    VideoStudyBean vsbean = new VideoStudyBean();

    private ChoiceAdapter choiceAdapter = null;
    private List<ChoiceBean> choiceList = new ArrayList<ChoiceBean>();

    /**
     * Index i pairs letter choice[i] with getter getopt_(i+1), so "A" maps to getopt_1 and "I" to
     * getopt_9.
     */
    private String[] choice = new String[]{"A",  "B", "C", "D", "E", "F", "G", "H", "I"};// 选项

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede setContentView, as Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.analytical_wrong_details);
        x.view().inject(this);
        init();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void init(){
        setTintResource(R.drawable.bg_top);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            navigation_view = findViewById(R.id.navigation_view);
            status_view = findViewById(R.id.status_view);
            //获取顶部状态栏的高度
            int statusheight = getStatusHeight(this);
            //获取底部状态栏的高度
            int navigationheight = getNavigationHeight(this);
            status_view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusheight));
            navigation_view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navigationheight));
        }
        mBack.setImageResource(R.drawable.ic_back);
        mSearch.setVisibility(View.INVISIBLE);
        mNews.setVisibility(View.INVISIBLE);
        mTitle.setText("错题详情");

        // Looked up by hand rather than injected, and hidden until initData finds a video URL.
        video = (ImageView) findViewById(R.id.video);
        video.setOnClickListener(this);
        video.setVisibility(View.GONE);

        initData();
    }

    private void initData() {
        // Null when the extra is missing; the header and footer are still added empty and the list
        // gets an empty adapter.
        mWrongBySubjectInfoBean = (WrongBySubjectInfoBean) getIntent().getSerializableExtra("WrongBySubjectInfoBean");

        View headerView = LayoutInflater.from(this).inflate(R.layout.analytical_wrong_details_header, null);

        MyWebView qTtile = (MyWebView) headerView.findViewById(R.id.q_title);

        View footerView = LayoutInflater.from(this).inflate(R.layout.analytical_wrong_details_footer, null);
        MyWebView mAnswerTv = (MyWebView) footerView.findViewById(R.id.m_answer);
        MyWebView qAnswerTv = (MyWebView) footerView.findViewById(R.id.q_answer);
        MyWebView qAalysisTv = (MyWebView) footerView.findViewById(R.id.q_analysis);
        MyWebView knowledgeNameTv = (MyWebView) footerView.findViewById(R.id.knowledge_name);
        TextView time = (TextView) footerView.findViewById(R.id.time);

        UIHelper.webViewSetting(qTtile);
        UIHelper.webViewSetting(mAnswerTv);
        UIHelper.webViewSetting(qAalysisTv);
        UIHelper.webViewSetting(qAnswerTv);
        UIHelper.webViewSetting(knowledgeNameTv);

        // Header and footer are added before setAdapter, which older ListView versions require.
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);

        if (mWrongBySubjectInfoBean != null) {
            if (!StringUtil.isNullOrEmpty(mWrongBySubjectInfoBean.getQ_title())) {
                // Only the title is wrapped by getHtmlData; the other fields are loaded as raw
                // HTML fragments.
                String data = getHtmlData(mWrongBySubjectInfoBean.getQ_title());
                qTtile.loadDataWithBaseURL(null, data, "text/html", "charset=UTF-8", null);
            }

            if (!StringUtil.isNullOrEmpty(mWrongBySubjectInfoBean.getQ_body())) {

            }

            // 选择题情况
            for (int i = 0; i < choice.length; i++) {
                ChoiceBean bean = new ChoiceBean();
                bean.setChecked(false);
                String methodStr = "getopt_" + (i + 1);
                bean.setOption(choice[i]);
                // Exact string match, so a combined answer such as "AB" marks no option right.
                if (choice[i].equals(mWrongBySubjectInfoBean.getR_answer())) {
                    bean.setRight(true);
                } else {
                    bean.setRight(false);
                }
                if (choice[i].equals(mWrongBySubjectInfoBean.getW_answer())) {
                    bean.setWrong(true);
                } else {
                    bean.setWrong(false);
                }

                try {
                    // getDeclaredMethod only finds getters declared on the bean's own class, not
                    // inherited ones. A missing getter is logged and that option is dropped.
                    Class clazz = Class.forName(mWrongBySubjectInfoBean.getClass()
                            .getName());
                    Method getopt = clazz.getDeclaredMethod(methodStr);
                    String qbody = (String) getopt.invoke(mWrongBySubjectInfoBean);
                    // Options with null or empty bodies are left out, so filled getopt_1..getopt_4
                    // give a list of A–D in letter order.
                    if (!StringUtil.isNullOrEmpty(qbody)) {

                        bean.setOptionBody(qbody);
                        choiceList.add(bean);
                    }

                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }

            }

            // The question's e_id becomes the video record's q_id.
            vsbean.setQ_id(mWrongBySubjectInfoBean.getE_id());

            if (!StringUtil.isNullOrEmpty(mWrongBySubjectInfoBean.getQ_analysis2())) {
                qAalysisTv.loadDataWithBaseURL(null, mWrongBySubjectInfoBean.getQ_analysis2(), "text/html", "charset=UTF-8", null);
            }
            if (!StringUtil.isNullOrEmpty(mWrongBySubjectInfoBean.getKnowledge_name())) {
                knowledgeNameTv.loadDataWithBaseURL(null, mWrongBySubjectInfoBean.getKnowledge_name(), "text/html", "charset=UTF-8", null);
            }
            if (!StringUtil.isNullOrEmpty(mWrongBySubjectInfoBean.getR_answer())) {
                qAnswerTv.loadDataWithBaseURL(null, mWrongBySubjectInfoBean.getR_answer(), "text/html", "charset=UTF-8", null);
            }

            if (!StringUtil.isNullOrEmpty(mWrongBySubjectInfoBean.getW_answer())) {
                mAnswerTv.loadDataWithBaseURL(null, mWrongBySubjectInfoBean.getW_answer(), "text/html", "charset=UTF-8", null);
            }

            if (!StringUtil.isNullOrEmpty(mWrongBySubjectInfoBean.getCtime())) {
                time.setText(mWrongBySubjectInfoBean.getCtime());
            }


            // Only the video URL is kept; the image URL is set empty.
            if (!StringUtil.isNullOrEmpty(mWrongBySubjectInfoBean.getQ_video_url())) {
                video.setVisibility(View.VISIBLE);
                vsbean.setQ_vedio_image_url("");
                vedio_url = mWrongBySubjectInfoBean.getQ_video_url();
                vsbean.setQ_video_url(vedio_url);
            } else {
                video.setVisibility(View.GONE);
            }

            if (!StringUtil.isNullOrEmpty(mWrongBySubjectInfoBean.getSubject_name())) {
                // Joins subject and source with a space, for example "数学" and "期中" give "数学 期中".
                vsbean.setKnowledge_name(mWrongBySubjectInfoBean.getSubject_name()
                        + " " + mWrongBySubjectInfoBean.getSource_name());
            }
            if (!StringUtil.isNullOrEmpty(mWrongBySubjectInfoBean.getSubject_name())) {
                vsbean.setSub_name(mWrongBySubjectInfoBean.getSubject_name());
            }
        }

        // The adapter is built even when the bean was null, so the list shows only header and
        // footer.
        choiceAdapter = new ChoiceAdapter(this, choiceList, true);
        listView.setAdapter(choiceAdapter);


    }

    private String getHtmlData(String bodyHTML) {
        // The viewport meta and img max-width:100% make embedded images fit the screen width.
        String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto;height:auto;}</style></head>";
        return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
    }

    @Event(R.id.btn_common)
    private void backClick(View v) {
        finish();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.video) {
            Date date = new Date();
            // Milliseconds since the epoch, stored as a string; each tap inserts a record before
            // playback starts.
            long time = date.getTime();
            vsbean.setTime(String.valueOf(time));
            HxxLocalDatabase.getInstence(this).insertVideoMessage(vsbean);
            UIHelper.playVideo(this, vedio_url);
        }
    }
}
