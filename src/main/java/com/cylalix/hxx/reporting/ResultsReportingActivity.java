/*
 * Loads one exam report for the ep_id and packageId passed in the launching intent and shows it as
 * score text, a per-knowledge-point list, a tip naming weak points, and a four-bar histogram.
 * onCreate reads the extras, init wires the views, and getData posts a form request through
 * ResultsReportManager. The reply comes back to mListener, which stores the parsed report and
 * hands it to setData. setData also fills yData1, yData2, myScoreState and subjectId, which the
 * click handlers later reuse to redraw the chart or start practice without a second request.
 */
package com.cylalix.hxx.reporting;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.ResolveNewActivity;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.practice.PracticeDoActivity;
import com.cylalix.hxx.reporting.bean.KnowledgeInfoBean;
import com.cylalix.hxx.reporting.bean.ResultsReportBean;
import com.cylalix.hxx.reporting.manager.ResultsReportManager;
import com.cylalix.hxx.utils.DateTimeUtils;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.view.MyListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * One onClick method serves every clickable view here and dispatches on the view id.
 */
public class ResultsReportingActivity extends BaseActivity implements
        View.OnClickListener {
    @ViewInject(R.id.left_btn)
    private ImageView mBack;

    @ViewInject(R.id.title)
    private TextView mTitle;

    @ViewInject(R.id.subjectname)
    private TextView subjectnameView;

    @ViewInject(R.id.papername)
    private TextView papernameView;

    @ViewInject(R.id.time)
    private TextView timeView;

    @ViewInject(R.id.myscore)
    private TextView myscoreView;

    @ViewInject(R.id.mytip)
    private TextView mytip;

    @ViewInject(R.id.beat_school)
    private TextView beat_schoolView;


    @ViewInject(R.id.beat_online)
    private TextView beat_onlineView;


    @ViewInject(R.id.schoolmaxscore)
    private TextView schoolmaxscoreView;

    @ViewInject(R.id.schoolavgscore)
    private TextView schoolavgscoreView;


    @ViewInject(R.id.right_btn)
    private ImageView right_btn;

    @ViewInject(R.id.mListView)
    private MyListView mListView;

    @ViewInject(R.id.mListView_lastline)
    private View mListView_lastline;

    @ViewInject(R.id.goto_resolve)
    private TextView goto_resolveBtn;

    @ViewInject(R.id.startbtn)
    private Button startbtn;


    @ViewInject(R.id.onlinetab)
    private TextView onlinetab;

    @ViewInject(R.id.schooltab)
    private TextView schooltab;


    @ViewInject(R.id.time_consume)
    private TextView time_consume;

    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;

    @ViewInject(R.id.howtip)
    private TextView howtipView;

    /**
     * Spacer views for the system bars; they are looked up only on API 19 and above, so they stay
     * null on older devices.
     */
    private View navigation_view;
    private View status_view;

    /**
     * Replaced in onCreate by the intent extra, which is null when the launcher did not supply it;
     * the same value is sent in the request and forwarded to the resolve screen.
     */
    private String ep_id = "";
    private String packageId = "";
    /**
     * Filled only by setData from ep_subject_id; the start button passes it on, so it stays empty
     * until a report with exam data has loaded.
     */
    private String subjectId = "";


    /**
     * Looked up by id in init rather than injected.
     */
    private HistogramView linerView;
    /**
     * Null until a successful reply arrives; every click handler except back checks it before
     * using report data.
     */
    private ResultsReportBean mResultsReportBean;
    private KnowledgeInfoListAdapter adapter;

    /**
     * Bar labels for the four grade bands; index 0 to 3 matches excellent, good, qualified and
     * unqualified counts in both yData arrays.
     */
    String[] xData = {"优秀", "良好", "合格", "不合格"};
    /**
     * yData1 holds school counts and yData2 holds online counts as strings; both stay full of
     * nulls unless setData finds both the school and online info blocks.
     */
    String[] yData1 = new String[4];
    String[] yData2 = new String[4];
    /**
     * Copied from the report when the chart is first drawn so that tab switches can pass the same
     * marker state.
     */
    private int myScoreState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set, so this runs ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.results_reporting);
        // Binds the ViewInject fields, so it must follow setContentView and come before init,
        // which uses those fields.
        x.view().inject(this);
        ep_id = getIntent().getStringExtra("ep_id");
        packageId = getIntent().getStringExtra("packageId");
        // init runs before getData so the views and listener targets exist before any reply can
        // reach setData.
        init();
        getData();
    }

    private void init() {
        setTintResource(R.drawable.bg_top);
        // On API 19 and above the spacer views take the heights returned by the inherited
        // bar-height helpers.
        if (Build.VERSION.SDK_INT >= 19) {
            navigation_view = findViewById(R.id.navigation_view);
            status_view = findViewById(R.id.status_view);
            int statusheight = getStatusHeight(this);
            int navigationheight = getNavigationHeight(this);
            status_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
            navigation_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));

        }
        mTitle.setText("成绩报告");
        right_btn.setVisibility(View.GONE);
        mBack.setOnClickListener(this);
        startbtn.setOnClickListener(this);
        schooltab.setOnClickListener(this);
        onlinetab.setOnClickListener(this);
        goto_resolveBtn.setOnClickListener(this);
        linerView = (HistogramView) findViewById(R.id.liner);
        //动态设置x轴的长度
        if(xData.length > 6){
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            linerView.setLayoutParams(new LinearLayout.LayoutParams(((width/6)*(xData.length-6)+width),LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }
    private void getData() {
        // A new manager is built for each call; the listener is attached before startManager so
        // that every callback goes to mListener.
        ResultsReportManager mAccountInformationManager = new ResultsReportManager(
                this, UrlUtil.ROOT_URL);
        mAccountInformationManager.setManagerListener(mListener);
        HttpEntity mHttpEntity = buildHttpEntity(ep_id, packageId);
        mAccountInformationManager.startManager(mHttpEntity);
    }


    /**
     * Sends epId, the current user's sessionId and packageId; UrlUtil.dealParams then reshapes the
     * list for the "hks.singleSubReport" method before it is form-encoded as UTF-8. If encoding
     * throws, the stack trace is printed and null is returned.
     */
    private HttpEntity buildHttpEntity(String ep_id, String packageId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(ZBasicNameValuePair.createBasicNameValuePair("epId",
                ep_id));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
                AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("packageId",
                packageId));

        List<NameValuePair> newparams = UrlUtil.dealParams(params,
                "hks.singleSubReport", this);

        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(newparams, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d("------报告----", "epId=" + ep_id + ", packageId=" + packageId);
        return entity;
    }

    /**
     * The "***" placeholder is swapped for the weak-point names and the result goes through
     * Html.fromHtml, so the names show in the orange font colour.
     */
    private String source3 = "知识点<font color='#F19317'>***</font>" +
            " 还未掌握，需加强巩固练习，赶紧去练习吧~";
    /**
     * OnStart shows the loading dialog; the cancel, error and parse callbacks each dismiss it
     * before doing anything else.
     */
    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {
        @Override
        public void OnStart() {
            showDialog(ResultsReportingActivity.this);
        }

        @Override
        public void OnCancel() {
            dismissLoaddialog();
        }

        @Override
        public void OnError(final String error) {
            dismissLoaddialog();
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void OnPaserComplete(final ResultBean t) {
            dismissLoaddialog();
            // Any non-empty code in the result counts as a failure, so the user sees only the
            // generic retry toast and the screen keeps its previous contents.
            if (t == null || !TextUtils.isEmpty(t.getCode())) {
                Toast.makeText(getActivity(), "网络不佳，稍后重试", Toast.LENGTH_SHORT).show();
                return;
            }
            mResultsReportBean = (ResultsReportBean) t.getResult();
            setData(mResultsReportBean);

        }
    };

    /**
     * The parameter shadows the field of the same name; the field itself is set by the listener
     * before this call.
     */
    private void setData(final ResultsReportBean mResultsReportBean) {
        subjectnameView.setText(mResultsReportBean.ep_subject_name+"考试成绩报告");
        papernameView.setText(mResultsReportBean.ep_title);
        // Only the subject name and paper title are shown when userExamPaper is missing; all other
        // views keep their layout defaults.
        if(mResultsReportBean.userExamPaper != null) {
            timeView.setText("考试时间：" + DateTimeUtils.getDate1(mResultsReportBean.userExamPaper.finish_time));
            myscoreView.setText(mResultsReportBean.userExamPaper.score+"");
            // The beat ratios are multiplied by 100.0 and printed directly, so 0.5 is shown as
            // "50.0%".
            beat_schoolView.setText(mResultsReportBean.userExamPaper.beat_school*100.0+"%");
            beat_onlineView.setText(mResultsReportBean.userExamPaper.beat_online*100.0+"%");
            // scoreRange 1 to 4 picks the tip text; any other value leaves the tip as it was.
            if(mResultsReportBean.userExamPaper.scoreRange == 1){
                mytip.setText("要加油哦！");
            }else if(mResultsReportBean.userExamPaper.scoreRange == 2){
                mytip.setText("太棒了！");
            }else if(mResultsReportBean.userExamPaper.scoreRange == 3){
                mytip.setText("你离学霸仅一步之遥！");
            }else if(mResultsReportBean.userExamPaper.scoreRange == 4){
                mytip.setText("你就是学霸！");
            }

            //formatTime
            int ss =  (mResultsReportBean.ep_timing - mResultsReportBean.userExamPaper.timing);//耗时：秒数
            // Minutes and seconds are joined with a dot and the seconds padded to two digits, so
            // 125 seconds is shown as "2.05" and 605 seconds as "10.05".
            time_consume.setText(ss/60+"."+String.format("%02d", ss%60));


            // Without the school block, the school maximum and average keep their layout text.
            if(mResultsReportBean.userExamPaper.paperSchoolInfo != null) {
                schoolmaxscoreView.setText(mResultsReportBean.userExamPaper.paperSchoolInfo.schoolMaxScore + " ");

                schoolavgscoreView.setText(mResultsReportBean.userExamPaper.paperSchoolInfo.schoolAvgScore + " ");

            }


            List<KnowledgeInfoBean> list =mResultsReportBean.userExamPaper.knowledgeInfoList;
            // The list, its bottom divider and the weak-point tip are updated only when there is
            // at least one knowledge point.
            if( list != null && list.size() > 0) {
                adapter = new KnowledgeInfoListAdapter(mResultsReportBean.userExamPaper.knowledgeInfoList);
                mListView.setAdapter(adapter);
                mListView_lastline.setVisibility(View.VISIBLE);

                //计算弱点
                int i = 0;//弱点只显示3个
                String un_knowledge_name = "";
                // Walks from the end of the list, counting entries with score_count below 100 and
                // stopping at the third. For scores [40, 100, 90, 70] it takes 70, then 90, skips
                // 100, then takes 40. Entries with empty names still count but add no text.
                for (int m = list.size() - 1; m >= 0; m--) {
                    if (list.get(m).score_count < 100) {
                        i++;
                        if (!TextUtils.isEmpty(list.get(m).knowledge_name)) {
                            un_knowledge_name += list.get(m).knowledge_name;
                            un_knowledge_name += "、";
                        }
                        if (i == 3) {
                            break;
                        }
                    }
                }
                // Removes the separator left after the last name.
                if (un_knowledge_name.endsWith("、")) {
                    un_knowledge_name = un_knowledge_name.substring(0, un_knowledge_name.lastIndexOf("、"));
                }

                // With no entry below 100 the default tip is shown. If every counted entry had an
                // empty name, the template is shown with an empty name instead.
                if (i == 0) {
                    howtipView.setText(getResources().getString(R.string.report_tip));
                } else {
                    howtipView.setText(Html.fromHtml(source3.replace("***", un_knowledge_name)));
                }
            }

            //获取科目ID
            subjectId = mResultsReportBean.ep_subject_id;


            // The chart needs both blocks and starts on the school counts, matching the school
            // tab's selected style.
            if(mResultsReportBean.userExamPaper.paperSchoolInfo != null && mResultsReportBean.userExamPaper.paperOnlineInfo != null){
                yData1[0] = mResultsReportBean.userExamPaper.paperSchoolInfo.schoolExcellentCount + "";
                yData1[1] = mResultsReportBean.userExamPaper.paperSchoolInfo.schoolGoodCount + "";
                yData1[2] = mResultsReportBean.userExamPaper.paperSchoolInfo.schoolQualifiedCount + "";
                yData1[3] = mResultsReportBean.userExamPaper.paperSchoolInfo.schoolUnqualifiedCount + "";

               yData2[0] = mResultsReportBean.userExamPaper.paperOnlineInfo.onlineExcellentCount + "";
                yData2[1] = mResultsReportBean.userExamPaper.paperOnlineInfo.onlineGoodCount + "";
                yData2[2] = mResultsReportBean.userExamPaper.paperOnlineInfo.onlineQualifiedCount + "";
                yData2[3] = mResultsReportBean.userExamPaper.paperOnlineInfo.onlineUnqualifiedCount + "";

                linerView.setData(xData, yData1, "%",mResultsReportBean.userExamPaper.myScoreState);
                myScoreState = mResultsReportBean.userExamPaper.myScoreState;
            }



            // Returns to the top once the content has changed, because the list and tip may have
            // changed the height.
            scrollView.smoothScrollTo(0,0);


        }


    }



    /**
     * Keeps the list it is given, not a copy, and reads it on every getCount and getView call.
     */
    class KnowledgeInfoListAdapter extends BaseAdapter {

        private List<KnowledgeInfoBean> mList;

        public KnowledgeInfoListAdapter(List<KnowledgeInfoBean> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public KnowledgeInfoBean getItem(int arg0) {
            return mList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Recycled rows reuse the ViewHolder stored in the tag, so findViewById runs only when a
         * row is inflated.
         */
        @Override
        public View getView(int position, View view, ViewGroup arg2) {
            ViewHolder holder = null;
            KnowledgeInfoBean bean;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(ResultsReportingActivity.this).inflate(R.layout.results_reporting_item, null);
                holder.knowledge_name = (TextView) view.findViewById(R.id.knowledge_name);
                holder.knowledges_score = (TextView) view.findViewById(R.id.value);
                holder.score_percent = (TextView) view.findViewById(R.id.progress_value);
                holder.mProgressBar = (ProgressBar) view.findViewById(R.id.my_progress);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            bean = getItem(position);
            holder.knowledge_name.setText(bean.knowledge_name);
            holder.knowledges_score.setText(bean.knowledges_score + "");
            holder.score_percent.setText(bean.score_percent);
            // score_count sets the bar level and picks the drawable: 59 gets the progresssape
            // drawable, while 60 and above get the green one.
            holder.mProgressBar.setProgress(bean.score_count);
            if (bean.score_count < 60) {
                holder.mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progresssape));
            } else {
                holder.mProgressBar.setProgressDrawable(getResources().getDrawable(R.drawable.progresssape_green));
            }
            return view;
        }
    }

    /**
     * Caches a row's four child views so that recycled rows skip new lookups.
     */
    class ViewHolder {
        TextView knowledge_name;
        TextView knowledges_score;
        TextView score_percent;
        ProgressBar mProgressBar;
    }

    /**
     * 方法描述：手机屏幕尺寸
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                finish();
                break;
            // Passes packageId on under the key "package_id", a different key from the "packageId"
            // this screen reads.
            case R.id.goto_resolve:
                Intent intentResolve = new Intent(ResultsReportingActivity.this, ResolveNewActivity.class);
                intentResolve.putExtra("package_id",packageId);
                intentResolve.putExtra("ep_id",ep_id);
                startActivity(intentResolve);
                break;
            // The school and online tabs swap their selected styles and redraw the chart from the
            // arrays filled in setData. A tab does nothing if the report has not loaded or its info
            // block is missing; the school tab also needs the online block, as the arrays are filled
            // only when both exist.
            case R.id.schooltab:
                if(mResultsReportBean != null && mResultsReportBean.userExamPaper != null
                        && mResultsReportBean.userExamPaper.paperSchoolInfo != null
                        && mResultsReportBean.userExamPaper.paperOnlineInfo != null) {
                    schooltab.setTextColor(getResources().getColor(R.color.white));
                    schooltab.setBackgroundResource(R.drawable.cut_left_select);
                    onlinetab.setTextColor(getResources().getColor(R.color.color_ff6d3f));
                    onlinetab.setBackgroundResource(R.drawable.cut_right);
                    linerView.setData(this.xData, yData1, "%",myScoreState);
                }
                break;
            case R.id.onlinetab:
                if(mResultsReportBean != null && mResultsReportBean.userExamPaper != null
                        && mResultsReportBean.userExamPaper.paperOnlineInfo != null) {
                    onlinetab.setTextColor(getResources().getColor(R.color.white));
                    onlinetab.setBackgroundResource(R.drawable.cut_right_select);
                    schooltab.setTextColor(getResources().getColor(R.color.color_ff6d3f));
                    schooltab.setBackgroundResource(R.drawable.cut_left);
                    linerView.setData(this.xData, yData2,"%", myScoreState);
                }
                break;
            // Opens practice with exercise type 4 and a subject bean; nothing starts until a
            // report with a subject name has loaded.
            case R.id.startbtn:
                Intent intent = new Intent(ResultsReportingActivity.this, PracticeDoActivity.class);
                intent.putExtra("EXERCISE_TYPE", 4);
                if (mResultsReportBean != null && mResultsReportBean.ep_subject_name != null) {
                    AccountInformationBean bean = new AccountInformationBean();
                    bean.setSubjectId(subjectId);
                    bean.setSubjectName(mResultsReportBean.ep_subject_name);
                    intent.putExtra("SUBJECTBEAN", bean);
                    startActivity(intent);
                }
                break;
        }
    }

}
