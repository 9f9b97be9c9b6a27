/*
 * Shows a read-only, fully expanded summary of the marks given to an exam paper, then submits
 * them. On creation it reads the group JSON strings, the question list, the title, ep_id and
 * packageId from the launching intent. It flattens questions and their sub-questions into
 * scoreList, using -1 for an unscored item, and flags each group question as read by matching
 * question ids. Submitting checks scoreList for -1 and asks for confirmation if any remain; saving
 * turns those into 0, builds an "id#score|" string and posts it as form data. On result code "0"
 * it opens the results report, closes the two marking screens and itself, and broadcasts a
 * task-end action.
 */
package com.cylalix.hxx.markexampapers;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.exam.bean.GroupBean;
import com.cylalix.hxx.exam.bean.QuestionItemBean;
import com.cylalix.hxx.exam.bean.QuestionsBean;
import com.cylalix.hxx.exam.h5bean.ExamListBean;
import com.cylalix.hxx.exam.h5bean.QListBean;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.markexampapers.adapter.ExpandableListViewAdapter;
import com.cylalix.hxx.markexampapers.bean.ScoreBean;
import com.cylalix.hxx.markexampapers.html5.ExaminesScoreNewActivity;
import com.cylalix.hxx.markexampapers.manager.SubmitExaminesScoreNewManager;
import com.cylalix.hxx.reporting.ResultsReportingActivity;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.CommonDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

public class ExaminesScoreDetailsActivity extends BaseActivity implements View.OnClickListener {


    private ImageView left_button;
    private TextView title;
    private Button submit;
    private ExpandableListView mExpandableListView;
    private ExpandableListViewAdapter adapter = null;
    private List<String> groupList = new ArrayList<String>();
    private List<ExamListBean> examList = new ArrayList<ExamListBean>();
    /**
     * One entry per scorable question, in examList order with sub-questions expanded in place;
     * u_score -1 marks an item with no mark yet, and submit() relies on that value.
     */
    private List<ScoreBean> scoreList = new ArrayList<ScoreBean>();
    private List<GroupBean> gList = new ArrayList<>();
    /**
     * Both ids come from the intent and are sent with the submitted scores and passed on to the
     * report screen.
     */
    private String ep_id = "";
    private String packageId = "";

    /**
     * Confirmation dialog for incomplete marking; dismissDialog() resets it to null, and submit()
     * builds a new one only when it is null.
     */
    private CommonDialog mCustomMenu;
    /**
     * 状态栏的位置
     */
    private View status_view;
    /**
     * 导航栏的位置
     */
    private View navigation_view;


    private String epTitle = "";
    private TextView ep_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView adds content to the window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.examins_score_details);
        initView();
    }


    private void initView() {

        title = (TextView) findViewById(R.id.title);
        title.setText("批阅详情");
        left_button = (ImageView) findViewById(R.id.left_btn);
        left_button.setOnClickListener(this);

        setTintResource(R.drawable.bg_top);

        // From API 19 the placeholder views are resized to the real status bar and navigation bar
        // heights so the layout leaves room for the system bars.
        if (Build.VERSION.SDK_INT >= 19) {
            navigation_view = findViewById(R.id.navigation_view);
            status_view = findViewById(R.id.status_view);
            int statusheight = getStatusHeight(this);
            int navigationheight = getNavigationHeight(this);
            status_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
            navigation_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));

        }


        ep_title  = (TextView)findViewById(R.id.ep_title);

        mExpandableListView = (ExpandableListView) findViewById(R.id.mExpandableListView);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mExpandableListView.setLayoutParams(params1);

        submit = (Button) findViewById(R.id.submit);
        submit.setOnClickListener(this);

        // Called last because it writes to ep_title and mExpandableListView, which must already be
        // looked up.
        getDetailsInfo();
    }

    /**
     * 读取批阅详情，生成分数集合和分组列表
     */
    @SuppressWarnings("unchecked")
    private void getDetailsInfo() {

        // Both lists must be present in the launching intent; the loops below dereference them
        // without a null check.
        groupList = (List<String>) this.getIntent().getSerializableExtra("groupList");
        examList = (List<ExamListBean>) this.getIntent().getSerializableExtra("examList");
        epTitle = this.getIntent().getStringExtra("epTitle");
        if(epTitle!=null){
            ep_title.setText(epTitle);
        }

        ep_id = this.getIntent().getStringExtra("ep_id");
        packageId = this.getIntent().getStringExtra("packageId");

        //分数集合
        for (int i = 0; i < examList.size(); i++) {
            ExamListBean bean = examList.get(i);
            if(bean.getqList()==null){
                ScoreBean sBean  =new ScoreBean();
                sBean.setQ_id(bean.getQ_id());
                // A null or empty user_score becomes the -1 marker; otherwise the text is parsed,
                // so "4.5" becomes 4.5, and non-numeric text would throw NumberFormatException.
                if(StringUtil.isNullOrEmpty(bean.getUser_score())){
                    sBean.setU_score(-1);
                }else{
                    sBean.setU_score(Double.parseDouble(bean.getUser_score()));
                }
                sBean.setOverRead(bean.isReadOver());
                scoreList.add(sBean);
            }else{
                List<QListBean> qList = bean.getqList();
                for (int j = 0; j < qList.size(); j++) {
                    QListBean qlBean = qList.get(j);
                    ScoreBean sBean  =new ScoreBean();
                    sBean.setQ_id(qlBean.getQ_id());
                    if(StringUtil.isNullOrEmpty(qlBean.getUser_score())){
                        sBean.setU_score(-1);
                    }else{
                        sBean.setU_score(Double.parseDouble(qlBean.getUser_score()));
                    }
                    sBean.setOverRead(qlBean.isReadOver());
                    scoreList.add(sBean);
                }
            }
        }

        // Each group string is parsed into a GroupBean, and each of its questions takes the
        // overRead flag of the ScoreBean with the same id; the scan is linear, so if an id appears
        // twice the last match wins.
        for(int i = 0; i < groupList.size(); i++){
            String json = groupList.get(i);
            GroupBean bean = GroupBean.parseGroup(json);
            List<QuestionItemBean> qilist = bean.getQuestions();
            if(qilist!=null){
                for (int j = 0; j < qilist.size(); j++) {
                    QuestionItemBean qibean = qilist.get(j);
                    int qId = qibean.getqId();
                    for (int j2 = 0; j2 < scoreList.size(); j2++) {
                        ScoreBean sbean = scoreList.get(j2);
                        if(qId==sbean.getQ_id()){
                            qibean.setDo(sbean.isOverRead());
                        }
                    }
                }
            }
            // The adapter reads a group's questions from a single QuestionsBean inside qList, so
            // the flat list is re-wrapped here, even when it is null.
            List<QuestionsBean> qlist = new ArrayList<QuestionsBean>();
            QuestionsBean qbean = new QuestionsBean();
            qbean.setQuestions(qilist);
            qlist.add(qbean);
            bean.setqList(qlist);
            gList.add(bean);
        }

        ExpandableListViewAdapter adapter = new ExpandableListViewAdapter(this, gList, examList);
        mExpandableListView.setAdapter(adapter);
        //设置所有的ExpandableListView全部展开
        int groupCount = mExpandableListView.getCount();
        for (int i = 0; i < groupCount; i++) {
            mExpandableListView.expandGroup(i);
        }

        // Returning true consumes the click, so tapping a header never collapses a group.
        mExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_btn:
                this.finish();
                break;
            case R.id.submit:
                submit();
                break;
            default:
                break;
        }
    }

    /**
     * Marking counts as complete when no entry still holds -1; complete marking is saved at once,
     * otherwise the user is asked first.
     */
    private void submit() {
        boolean isComplete = true;
        for (int i = 0; i < scoreList.size(); i++) {
            ScoreBean bean = scoreList.get(i);
            if(bean.getU_score()==-1){
                isComplete = false;
                break;
            }
        }
        if(isComplete){
            saveExaminesScore();
        }else{
            // A dialog is built and shown only when none exists, so taps while one is open do
            // nothing.
            if (mCustomMenu == null) {
                mCustomMenu = new CommonDialog(getActivity(), R.style.Loading,
                        R.layout.tishi_dialog);
                TextView setText = (TextView) mCustomMenu.findViewById(R.id.tv_tishi);

                setText.setText("还有题目没有提交分数,确定提交批阅吗？");
                TextView setok = (TextView) mCustomMenu.findViewById(R.id.tv_ok);
                setok.setText("确定");
                TextView setcancel = (TextView) mCustomMenu.findViewById(R.id.tv_cancel);
                setcancel.setText("取消");
                setok.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Dismissing first also clears mCustomMenu, so a later incomplete submit
                        // can show a fresh dialog.
                        dismissDialog();
                        saveExaminesScore();
                    }
                });
                setcancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        dismissDialog();
                    }
                });
                mCustomMenu.setparams();
                mCustomMenu.show();
            }
        }
    }

    /**
     * 移除对话框
     */
    protected void dismissDialog() {
        // The reference is cleared after dismissing so submit() builds a new dialog next time.
        if (mCustomMenu != null && mCustomMenu.isShowing()) {
            mCustomMenu.dismiss();
            mCustomMenu = null;
        }
    }

    /**
     * 未打分的题目按0分计，拼接成 "题号#分数|..." 后提交
     */
    private void saveExaminesScore(){
        // Unscored entries are overwritten with 0 inside scoreList itself, so a later submit
        // treats them as complete. Scores are appended as double text: id 12 scored 4.5 and id 13
        // at -1 give "12#4.5|13#0.0|".
        String scoreStr = "";
        for (int i = 0; i < scoreList.size(); i++) {
            ScoreBean bean = scoreList.get(i);
            if(bean.getU_score()==-1){
                bean.setU_score(0);
            }
            scoreStr += bean.getQ_id()+"#"+bean.getU_score()+"|";
        }
        // Drops the trailing '|' separator before sending.
        scoreStr = scoreStr.substring(0,scoreStr.length()-1);
        if(scoreStr!=null&&ep_id!=null){
            //提交分数
            submitScore(scoreStr);

        }
    }

    private void submitScore(String scoreStr) {
        // A new manager is created for each submission against ROOT_URL; the listener below shows
        // and hides the loading dialog around the request.
        SubmitExaminesScoreNewManager manager = new SubmitExaminesScoreNewManager(ExaminesScoreDetailsActivity.this, UrlUtil.ROOT_URL);
        manager.setManagerListener(new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

            @Override
            public void OnStart() {
                showDialog(ExaminesScoreDetailsActivity.this);
            }

            @Override
            public void OnCancel() {
                dismissLoaddialog();
            }

            @Override
            public void OnError(String error) {
                dismissLoaddialog();
                if (!StringUtil.isNullOrEmpty(error)) {
                    Toast.makeText(ExaminesScoreDetailsActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void OnPaserComplete(ResultBean t) {
                dismissLoaddialog();
                // Only a non-null result with code "0" counts as success; any other code, or null,
                // shows the failure toast and keeps this screen open for another try.
                if (t != null && "0".equals(t.getCode())) {
                    Toast.makeText(ExaminesScoreDetailsActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(ExaminesScoreDetailsActivity.this,ResultsReportingActivity.class);
                    intent.putExtra("packageId",packageId);
                    intent.putExtra("ep_id",ep_id);
                    startActivity(intent);
                    // The earlier marking screens are reached through their static instance fields
                    // and finished, so going back from the report skips them.
                    if (MarkExamPapersMainActivity.instance != null) {
                        MarkExamPapersMainActivity.instance.finish();
                    }

                    if(ExaminesScoreNewActivity.instance!=null){
                        ExaminesScoreNewActivity.instance.finish();
                    }
                    ExaminesScoreDetailsActivity.this.finish();

                    // Sent after the screens are closed, so any registered receiver learns the
                    // marking task has ended.
                    Intent loginIntent = new Intent("action.tasks.begin.end");
                    sendBroadcast(loginIntent);
                } else {
                    Toast.makeText(ExaminesScoreDetailsActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
            }
        });
        manager.startManager(createSubmitEntity(scoreStr));
    }

    /**
     * Builds the form body from ep_id, packageId, the current user's session id and the rate
     * string, processed by UrlUtil.dealParams with the method name hks.subSelfRate and encoded as
     * UTF-8. If encoding fails, the stack trace is printed and null is returned to startManager.
     */
    private HttpEntity createSubmitEntity(String scoreStr) {
        List<NameValuePair> params = new ArrayList<>();
        params.add(ZBasicNameValuePair.createBasicNameValuePair("ep_id", ep_id));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("packageId", packageId));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId", AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));

        params.add(ZBasicNameValuePair.createBasicNameValuePair("rate", scoreStr));
        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(UrlUtil.dealParams(params, "hks.subSelfRate", ExaminesScoreDetailsActivity.this), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return entity;
    }

}
