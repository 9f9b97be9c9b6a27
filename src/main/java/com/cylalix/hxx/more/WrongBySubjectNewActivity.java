/*
 * Shows the wrong answers for one subject in a WebView, one question at a time, and can play a
 * question's video and record it in the user's viewing history. The first network result loads a
 * local HTML page, which then pulls questions through the "Demo" JavaScript bridge by 1-based
 * index. Each page of results is appended to wbsList, and the next page is fetched in advance as
 * the page nears the end of that list. The page reports each question's video through the bridge,
 * which shows the video button; tapping it checks the network, may ask before using mobile data,
 * then plays the video and posts a history record.
 */
package com.cylalix.hxx.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.browser.BrowserActivity;
import com.cylalix.hxx.exam.bean.VideoStudyBean;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.bean.WrongBySubjectBean;
import com.cylalix.hxx.more.bean.WrongBySubjectInfoBean;
import com.cylalix.hxx.more.manager.WrongBySubjectManager;
import com.cylalix.hxx.practice.manager.EditionAddManager;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.utils.UIHelper;
import com.cylalix.hxx.view.CommonDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;

public class WrongBySubjectNewActivity extends BaseActivity implements View.OnClickListener {

    private WebView mWebView;
    private TextView title;
    private ImageView left_button;
    private ImageView right_button;
    private View navigation_view, status_view;
    private ImageButton video;
    private CommonDialog mCustomMenu;

    /**
     * Every page fetched so far, appended in server order, so position i - 1 holds the question
     * the page asks for as index i.
     */
    private List<WrongBySubjectInfoBean> wbsList = new ArrayList<WrongBySubjectInfoBean>();

    // 分页
    private int currentPage = 1, totalPage = 1;
    /**
     * Taken from the latest response and returned to the page through totalRecord().
     */
    private int totalRecord = 0;
    /**
     * Stays true until a response carries a non-null data list, so the HTML page is loaded only
     * once and later pages only grow wbsList.
     */
    private boolean firstIn = true;
    /**
     * These two are set by showVideoBtn from the page and read by play(); they keep the last
     * non-empty values even after the button is hidden.
     */
    private String video_url = "";
    private String q_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title window feature has to be requested before any content is set, so it comes
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrong_by_subject_h5);
        initView();
    }

    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    private void initView() {
        title = (TextView) findViewById(R.id.title);
        // With no subjectName extra the title is blank; otherwise the name is followed by the
        // wrong-questions suffix.
        title.setText(getIntent().getStringExtra("subjectName") == null ? "" : getIntent().getStringExtra(
                "subjectName")
                + "错题");
        left_button = (ImageView) findViewById(R.id.left_btn);
        right_button = (ImageView) findViewById(R.id.right_btn);
        left_button.setOnClickListener(this);
        right_button.setVisibility(View.GONE);
        setTintResource(R.drawable.bg_top);
        // The spacer views take the measured status bar and navigation bar heights only from
        // KitKat on; older versions leave their layout sizes as they are.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            navigation_view = findViewById(R.id.navigation_view);
            status_view = findViewById(R.id.status_view);
            int statusheight = getStatusHeight(this);
            int navigationheight = getNavigationHeight(this);
            status_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
            navigation_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
        }

        video = (ImageButton) findViewById(R.id.video);
        video.setOnClickListener(this);
        video.setVisibility(View.GONE);
        mWebView = (WebView) findViewById(R.id.mWebView);

        // The first page is requested before the WebView is set up; the HTML page itself is only
        // loaded once that request succeeds.
        loadData(1);

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 站外链接在网页浏览页打开，不在带 Demo 接口的本页加载
                BrowserActivity.openLink(WrongBySubjectNewActivity.this, view, url);
                // Returning true for every navigation stops this WebView from loading the URL
                // itself, so only the local page keeps the Demo bridge.
                return true;
            }
        });

        mWebView.addJavascriptInterface(new WrongJSInterface(), "Demo");
        mWebView.setWebChromeClient(new MyWebChromeClient());
    }

    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> onwbsListenerad = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

        @Override
        public void OnStart() {
            showDialog(WrongBySubjectNewActivity.this);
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
            // An empty or null code marks success; any other code, or a null result, is dropped
            // without telling the user.
            if (t != null && StringUtil.isNullOrEmpty(t.getCode())) {
                WrongBySubjectBean wrongBySubjectBean = (WrongBySubjectBean) t.getResult();
                // The paging fields are overwritten by each response, so after page 2 arrives
                // currentPage is 2 and wrongJson can decide whether a page 3 exists.
                currentPage = wrongBySubjectBean.getCurrentPage();
                totalPage = wrongBySubjectBean.getTotalPage();
                totalRecord = wrongBySubjectBean.getTotalResult();
                if (wrongBySubjectBean.getData() != null) {
                    wbsList.addAll(wrongBySubjectBean.getData());
                    if (firstIn) {
                        mWebView.loadUrl("file:///android_asset/exam_module/error.html");
                    }
                    firstIn = false;
                }
            }
        }
    };

    /**
     * Every call makes a new manager that reports to the same listener, so each page's result goes
     * to OnPaserComplete and is appended to wbsList.
     */
    private void loadData(int currentPage) {
        String loginname = AamUserBeanUtils.getInstance().getAamUserBean().getPersonid();
        // 通过传入的subjectCode获取对应的错题信息
        String subjectCode = getIntent().getStringExtra("subjectCode");
        WrongBySubjectManager wbsManager = new WrongBySubjectManager(this, UrlUtil.ROOT_URL);
        wbsManager.setManagerListener(onwbsListenerad);
        // The user's person id goes in as usercode, with a fixed source code and the subjectCode
        // extra from the intent.
        wbsManager.startManager(buildHttpEntity(loginname, subjectCode, "SP1460533119748", currentPage));
    }

    private HttpEntity buildHttpEntity(String userCode, String subjectCode, String sourceCode, int currentPage) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(ZBasicNameValuePair.createBasicNameValuePair("usercode", userCode));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("sourcecode", sourceCode));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("subject_code", subjectCode));
        // page and pageSize are added to the list dealParams returns, not to params, so they are
        // not part of what dealParams handles; the log below also leaves them out.
        List<NameValuePair> newparams = UrlUtil.dealParams(params, "errornote.query", this);
        newparams.add(ZBasicNameValuePair.createBasicNameValuePair("page", currentPage + ""));
        // With 10 per page, the first response fills indexes 1 to 10, and the page asking for
        // index 8 starts the fetch of page 2.
        newparams.add(ZBasicNameValuePair.createBasicNameValuePair("pageSize", "10"));

        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(newparams, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d("------获取错题列表----", params.toString());
        // Null only if UTF-8 encoding fails; the null is still passed on to startManager.
        return entity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video:
                showVideo();
                break;
            case R.id.left_btn:
                finish();
                break;
        }
    }

    /**
     * Three outcomes: with no active network a toast asks the user to check it; on a non-Wi-Fi
     * network with the CANNOWIFI setting off a confirm dialog appears; otherwise the video plays
     * at once.
     */
    private void showVideo() {
        boolean isCanNoWifi = PreferenceUtils.getInstance().getSettingBool("CANNOWIFI", false);
        // 检查网络是否连接
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // 判断网络是否连接
        if (networkInfo == null) {
            Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();
        } else {
            // 判断用户是否在wifi条件设置播放视频下进行重复的wifi判断，如果当前没有wifi则弹出对话框提示
            if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI && !isCanNoWifi) {
                // The dialog is built once and reused, and its text and click listeners are set
                // again on each showing.
                if (mCustomMenu == null) {
                    mCustomMenu = new CommonDialog(this, R.style.Loading, R.layout.tishi_dialog);// 创建Dialog并设置样式主题
                }
                TextView tishi = (TextView) mCustomMenu.findViewById(R.id.tv_tishi);
                tishi.setText("当前无wifi，是否允许用流量播放？");
                TextView setok = (TextView) mCustomMenu.findViewById(R.id.tv_ok);
                TextView setcancel = (TextView) mCustomMenu.findViewById(R.id.tv_cancel);
                setok.setText("确定");
                setok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        play();
                    }
                });
                setcancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                });
                mCustomMenu.setparams();
                mCustomMenu.show();

            } else {
                play();
            }
        }

    }

    /**
     * Starts playback of the stored video_url first, then builds the history record stamped with
     * the current time in milliseconds.
     */
    public void play() {
        UIHelper.playVideo(this, video_url);
        VideoStudyBean vsBean = new VideoStudyBean();
        vsBean.setQ_id(q_id);
        vsBean.setQ_video_url(video_url);
        String ep_subject_id = "";
        String ep_subject_name = "";
        Date date = new Date();
        long time = date.getTime();
        vsBean.setTime(String.valueOf(time));

        // Scans the whole list without stopping, so if several entries share the same id the last
        // one supplies the subject and knowledge name; with no match the subject fields are sent
        // empty.
        for (int i = 0; i < wbsList.size(); i++) {
            WrongBySubjectInfoBean bean = wbsList.get(i);
            if (q_id.equals(bean.getE_id())) {
                ep_subject_id = bean.getSubject_code();
                ep_subject_name = bean.getSubject_name();
                vsBean.setKnowledge_name(bean.getKnowledge_name());
            }
        }
        addVideoHistory(ep_subject_id, ep_subject_name, vsBean);
    }

    protected void dismissDialog() {
        if (mCustomMenu != null && mCustomMenu.isShowing()) {
            mCustomMenu.dismiss();
        }
    }

    /**
     * Turns page alert() calls into toasts, and cancels the JsResult so the script goes on without
     * a native dialog.
     */
    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Toast.makeText(WrongBySubjectNewActivity.this, message, Toast.LENGTH_SHORT).show();
            result.cancel();
            return true;
        }
    }

    /**
     * Exposed to the page as "Demo"; its methods run on the WebView's bridge thread, not the UI
     * thread, so each view change is posted through mWebView.
     */
    private final class WrongJSInterface {

        WrongJSInterface() {
        }

        @JavascriptInterface
        public int totalRecord() {
            return totalRecord;
        }

        /**
         * 页面WebView调用，传递错题json
         */
        @JavascriptInterface
        public String wrongJson(int index) {
            // Hides the video button for every question asked for; the page calls showVideoBtn to
            // show it again when the question has a video.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    video.setVisibility(View.GONE);
                }
            });
            String questionJson = "";
            // Indexes are 1-based: with 10 loaded, 1 to 10 return JSON and 0 or 11 return an empty
            // string.
            if (index > 0 && index <= wbsList.size()) {
                if (index >= 1 && index <= wbsList.size()) {
                    WrongBySubjectInfoBean bean = wbsList.get(index - 1);
                    Gson gson = new Gson();
                    questionJson = gson.toJson(bean);
                    LogUtils.d("hxx", "--wrongJson---" + questionJson);
                }
            }

            // Prefetch happens only when the index is exactly size - 2 and more pages remain, e.g.
            // index 18 with 20 loaded and currentPage 2 of 3 requests page 3.
            if (index == wbsList.size() - 2 && currentPage < totalPage) {
                loadData(currentPage + 1);
            }
            return questionJson;
        }

        // 显示视频播放按钮
        @JavascriptInterface
        public void showVideoBtn(String qId, String videoUrl) {
            // An empty URL hides the button and leaves the earlier q_id and video_url in place.
            if (!StringUtil.isNullOrEmpty(videoUrl)) {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        video.setVisibility(View.VISIBLE);
                    }
                });
                video_url = videoUrl;
                q_id = qId;
            } else {
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        video.setVisibility(View.GONE);
                    }
                });
            }
        }

    }

    /**
     * Sends the record through its own manager to mAddVideoListener, whose callbacks do nothing,
     * so no outcome reaches the user.
     */
    private void addVideoHistory(String subjectCode, String subjectName, VideoStudyBean mVideoStudyBean) {
        EditionAddManager manager = new EditionAddManager(this, UrlUtil.ROOT_URL);
        manager.setManagerListener(mAddVideoListener);
        manager.startManager(buildAddVideoHttpEntity(subjectCode, subjectName, mVideoStudyBean));
    }

    private HttpEntity buildAddVideoHttpEntity(String subjectCode, String subjectName, VideoStudyBean mVideoStudyBean) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // sessionId has to stay the first entry, because the log line below skips index 0 to keep
        // it out of the log.
        params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId", AamUserBeanUtils.getInstance()
                .getAamUserBean().getSessionId()));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("subjectName", subjectName));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("subjectCode", subjectCode));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("url", mVideoStudyBean.getQ_video_url()));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("title", mVideoStudyBean.getKnowledge_name()));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("resId", mVideoStudyBean.getQ_id()));
        // imgurl and instroduction are always sent as empty strings.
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
}
