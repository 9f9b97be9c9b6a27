/*
 * Shows the practice home screen: on creation it requests the user's exercise totals and renders
 * them into one styled text line plus the LoopView rate gauge. It re-requests those totals
 * whenever the "action.refresh.practicemain" broadcast arrives. The two practice buttons share one
 * subject list cached per grade id. On a cache miss they fetch subjects, and the response listener
 * opens SubjectAlertDialog with whatever type the last button press stored in mType. Both requests
 * go through manager objects whose listeners show and dismiss the loading dialog, and the refresh
 * receiver lives from onCreate to onDestroy.
 */
package com.cylalix.hxx.practicenew;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.practice.bean.TotalNoteBean;
import com.cylalix.hxx.practicenew.manager.SubjectListManager;
import com.cylalix.hxx.practicenew.manager.TotalNoteBeanManager;
import com.cylalix.hxx.utils.DisplayUtil;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.view.LoopView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PracticeMainActivity extends BaseActivity implements View.OnClickListener{

    @ViewInject(R.id.btn_common)
    private ImageButton mBack;
    @ViewInject(R.id.back_btn)
    private ImageButton mNews;
    @ViewInject(R.id.ibtn_search)
    private ImageButton mSearch;
    @ViewInject(R.id.itxt_more)
    private TextView mItxt_more;
    @ViewInject(R.id.tv_title_name)
    private TextView mTitle;

    @ViewInject(R.id.intelligence_btn)
    private Button mIntelligence_btn;
    @ViewInject(R.id.synchronous_btn)
    private Button mSynchronous_btn;
    @ViewInject(R.id.today_count)
    private TextView mToday_count;

    private View navigation_view;
    private View status_view;
    private LoopView rightrate_view;

    /**
     * Subjects cached for current_gradeId; cleared when the user's grade no longer matches, and
     * refilled only by a successful, non-empty subjects response.
     */
    private List<AccountInformationBean> mSubjectList = new ArrayList<AccountInformationBean>();
    /**
     * Grade id the cache belongs to; empty until the first subjects request, and set before that
     * request returns, so a failed request leaves an empty cache that forces a new fetch on the
     * next click.
     */
    private String current_gradeId = "";
    /**
     * Type of the latest practice button press, "synchronous" or "intelligence"; the subjects
     * listener reads it when the reply arrives, not when the request was sent.
     */
    private String mType;

    /**
     * Template whose ***, ### and &&& placeholders setTotalNote replaces with today's count, the
     * cumulative count and the beaten percentage; the span offsets there depend on the exact
     * characters around each placeholder.
     */
    private String today_total_string = "今日做题***道 累计做题###道\n你已打败&&&的小伙伴";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content view is set, so this call comes
        // ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.practice_main_new);
        // Fills the @ViewInject fields; init dereferences them right after, so injection has to
        // happen first.
        x.view().inject(this);
        init();
        getTotalNote();

        // Lets other screens trigger a totals refresh; paired with unregisterReceiver in
        // onDestroy.
        IntentFilter mfilter = new IntentFilter();
        mfilter.addAction("action.refresh.practicemain");
        registerReceiver(refreshReceiver,mfilter);
    }

    private void init() {

        setTintResource(R.drawable.bg_top);
        // From KitKat on, the two spacer views take the heights returned by getStatusHeight and
        // getNavigationHeight.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            navigation_view = (View) findViewById(R.id.navigation_view);
            status_view = (View) findViewById(R.id.status_view);
            int statusheight = getStatusHeight(this);
            int navigationheight = getNavigationHeight(this);
            status_view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,statusheight));
            navigation_view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,navigationheight));

        }

        rightrate_view = (LoopView)findViewById(R.id.rightrate_view);

        // The btn_common button acts as back (finish in onClick), back_btn and search are hidden,
        // and the itxt_more text opens PracticeHistoryActivity.
        mBack.setImageResource(R.drawable.ic_back);
        mSearch.setVisibility(View.INVISIBLE);
        mNews.setVisibility(View.INVISIBLE);
        mItxt_more.setVisibility(View.VISIBLE);
        mTitle.setText("巩固练习");
        mItxt_more.setText("历史");

        mBack.setOnClickListener(this);
        mItxt_more.setOnClickListener(this);
        mSynchronous_btn.setOnClickListener(this);
        mIntelligence_btn.setOnClickListener(this);
    }

    /**
     * Starts the totals request; mListener then calls setTotalNote on success, on error and on a
     * non-empty result code, while a cancel only closes the loading dialog.
     */
    private void getTotalNote() {
        TotalNoteBeanManager manager = new TotalNoteBeanManager(PracticeMainActivity.this.getActivity(),
                UrlUtil.ROOT_URL);
        manager.setManagerListener(mListener);
        manager.startManager(buildHttpEntity());
    }

    /**
     * Form body for the "exercise.total" request with the current session id; if the UTF-8
     * encoding throws, null is returned and passed to startManager as is.
     */
    private HttpEntity buildHttpEntity() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
                AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));

        List<NameValuePair> newparams = UrlUtil.dealParams(params, "exercise.total",PracticeMainActivity.this.getActivity());
        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(newparams, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d("hxx", "------查询用户做题统计信息----");

        return entity;
    }

    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mListener = new AbstractWebLoadManager.OnWebLoadListener< ResultBean >() {

        @Override
        public void OnStart() {
            showDialog(PracticeMainActivity.this);
        }

        @Override
        public void OnCancel() {
            dismissLoaddialog();
        }

        @Override
        public void OnError(String error) {
            dismissLoaddialog();
            setTotalNote(null);
            Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void OnPaserComplete(ResultBean t) {
            dismissLoaddialog();
            // An empty code means success; a null bean or any non-empty code falls back to zero
            // values and shows the no-data toast.
            if(t != null && TextUtils.isEmpty(t.getCode())) {
                setTotalNote((TotalNoteBean)t.getResult());
            } else {
                setTotalNote(null);
                Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Fills the template, enlarges each inserted number to 20dp and colours all three by correct
     * rate: below 60 uses #ef4846, otherwise #0fc899. A null bean renders zeros, and "0%" sets the
     * gauge to 0.
     */
    private void setTotalNote(TotalNoteBean t) {
        String dayNumber;
        String totalNumber;
        String rightRate;
        String defeatNumber;
        if(t != null) {
            dayNumber = t.getDayNumber();
            totalNumber = t.getTotalNumber();
            rightRate = t.getRightrate();
            defeatNumber = t.getDefeatNumber();

        } else {
            dayNumber = "0";
            totalNumber = "0";
            rightRate = "0%";
            defeatNumber = "0%";
        }

        String today_total_stringnew = today_total_string;
        today_total_stringnew = today_total_stringnew.replace("***", dayNumber);
        today_total_stringnew = today_total_stringnew.replace("###", totalNumber);
        today_total_stringnew = today_total_stringnew.replace("&&&", defeatNumber);
        SpannableString msp = new SpannableString(today_total_stringnew);
        // Today's count starts at index 4 because four characters precede ***; for dayNumber "12"
        // the span covers indices 4 to 6, end exclusive.
        msp.setSpan(new AbsoluteSizeSpan(DisplayUtil.dip2px(getActivity(), 20)), 4, 4+dayNumber.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The last 题 in the filled string is the one just before the cumulative count, so its span
        // starts one past it; this holds as long as the inserted values contain no 题.
        msp.setSpan(new AbsoluteSizeSpan(DisplayUtil.dip2px(getActivity(), 20)), today_total_stringnew.lastIndexOf("题") + 1, today_total_stringnew.lastIndexOf("题") + 1 + totalNumber.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The percentage follows the only 败 in the template; with defeatNumber "35%" the span
        // covers all three characters, percent sign included.
        msp.setSpan(new AbsoluteSizeSpan(DisplayUtil.dip2px(getActivity(), 20)), today_total_stringnew.indexOf("败") + 1, today_total_stringnew.indexOf("败") + 1 + defeatNumber.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int rightRate_int = 0;
        // The text before the first % is parsed and truncated, so "85.5%" gives 85 and a gauge of
        // 85 out of 100; without a %, the gauge keeps its old value and rightRate_int stays 0,
        // which picks the below-60 colour.
        if(rightRate != null && rightRate.contains("%")) {
            double rightRate_double = Double.parseDouble(rightRate.substring(0, rightRate.indexOf("%")));
            rightRate_int = (int)rightRate_double;
            rightrate_view.setCount(rightRate_int,100);
        }

        // The threshold applies to the truncated rate, so "59.9%" becomes 59 and still counts as
        // below 60.
        if(rightRate_int < 60) {
            msp.setSpan(new ForegroundColorSpan(Color.parseColor("#ef4846")), 4, 4 + dayNumber.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //设置部分文字的前景色
            msp.setSpan(new ForegroundColorSpan(Color.parseColor("#ef4846")), today_total_stringnew.lastIndexOf("题") + 1, today_total_stringnew.lastIndexOf("题") + 1 + totalNumber.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //设置部分文字的前景色
            msp.setSpan(new ForegroundColorSpan(Color.parseColor("#ef4846")), today_total_stringnew.indexOf("败") + 1, today_total_stringnew.indexOf("败")+1+defeatNumber.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //设置部分文字的前景色
        } else {
            msp.setSpan(new ForegroundColorSpan(Color.parseColor("#0fc899")), 4, 4 + dayNumber.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //设置部分文字的前景色
            msp.setSpan(new ForegroundColorSpan(Color.parseColor("#0fc899")), today_total_stringnew.lastIndexOf("题") + 1, today_total_stringnew.lastIndexOf("题") + 1 + totalNumber.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //设置部分文字的前景色
            msp.setSpan(new ForegroundColorSpan(Color.parseColor("#0fc899")), today_total_stringnew.indexOf("败") + 1, today_total_stringnew.indexOf("败")+1+defeatNumber.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); //设置部分文字的前景色
        }

        mToday_count.setText(msp);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.synchronous_btn:
                mType = "synchronous";
                String user_gradeId = AamUserBeanUtils.getInstance().getAamUserBean().getGradeid();
                if("".equals(current_gradeId) || !user_gradeId.equals(current_gradeId)) {
                    //如果修改过年级，则重新查询当前年级的学科信息
                    mSubjectList.clear();

                }
                // A non-empty cache for the same grade opens the dialog directly, with no network
                // call.
                if(mSubjectList != null && mSubjectList.size()>0) {
                    new SubjectAlertDialog(getActivity(), mSubjectList, mType);
                    return;
                }

                // The grade id is recorded before the fetch; the dialog appears from
                // mSubjectsManagerListener once the subjects arrive.
                current_gradeId = AamUserBeanUtils.getInstance().getAamUserBean().getGradeid();
                getSubjectsList(current_gradeId);
                break;
            case R.id.intelligence_btn:
                mType = "intelligence";

                // The cached list is checked against the user's grade as in the synchronous branch.
                String user_gradeId1 = AamUserBeanUtils.getInstance().getAamUserBean().getGradeid();
                if("".equals(current_gradeId) || !user_gradeId1.equals(current_gradeId)) {
                    mSubjectList.clear();
                }
                if(mSubjectList != null && mSubjectList.size()>0) {
                    new SubjectAlertDialog(getActivity(), mSubjectList, mType);
                    return;
                }
                current_gradeId = AamUserBeanUtils.getInstance().getAamUserBean().getGradeid();
                getSubjectsList(current_gradeId);

                break;
            case R.id.btn_common:
                finish();
                break;
            case R.id.itxt_more:
                Intent historyIntent = new Intent(getActivity(), PracticeHistoryActivity.class);
                startActivity(historyIntent);
                break;

            default:
                break;
        }
    }


    /**
     * Requests the subjects for gradeId; mSubjectsManagerListener handles the reply.
     */
    private void getSubjectsList(String gradeId) {
        SubjectListManager subjectsManager = new SubjectListManager(PracticeMainActivity.this.getActivity(),
                UrlUtil.ROOT_URL);
        subjectsManager.setManagerListener(mSubjectsManagerListener);
        subjectsManager.startManager(buildHttpEntity(gradeId));
    }

    /**
     * Same form body as the totals request but for "temporary.subject", with the grade id sent
     * under the key gardeId.
     */
    private HttpEntity buildHttpEntity(String gradeId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
                AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));

        params.add(ZBasicNameValuePair.createBasicNameValuePair("gardeId",
                gradeId));

        List<NameValuePair> newparams = UrlUtil.dealParams(params, "temporary.subject", PracticeMainActivity.this.getActivity());
        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(newparams, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d("------根据年级查学科----", "gardeId=" + gradeId);

        return entity;
    }

    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mSubjectsManagerListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

        @Override
        public void OnStart() {
            showDialog(PracticeMainActivity.this);
        }

        @Override
        public void OnCancel() {
            dismissLoaddialog();
        }

        @Override
        public void OnError(String error) {
            dismissLoaddialog();
            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void OnPaserComplete(ResultBean mResultBean) {
            dismissLoaddialog();

            // On success with a non-empty list the cache is replaced and the dialog opens with the
            // current mType; an empty list or an error code returns silently, without a toast,
            // leaving the cache empty so the next click retries.
            if(mResultBean != null && TextUtils.isEmpty(mResultBean.getCode())) {
                List<AccountInformationBean> t = (List)mResultBean.getResult();

                if(t!=null && t.size()>0) {
                    mSubjectList.clear();
                    mSubjectList.addAll(t);
                }else {
                    return;
                }
            }else {
                return;
            }

            new SubjectAlertDialog(getActivity(),mSubjectList,mType);
        }
    };


    /**
     * Runs getTotalNote again when the refresh action arrives, so the text line and gauge show the
     * new totals.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {//内部类

        @Override

        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if ("action.refresh.practicemain".equals(action)) {

                //刷新

                getTotalNote();

            }

        }

    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate; without this, Android reports a leaked
        // receiver when the activity is destroyed.
        unregisterReceiver(refreshReceiver);
    }
}
