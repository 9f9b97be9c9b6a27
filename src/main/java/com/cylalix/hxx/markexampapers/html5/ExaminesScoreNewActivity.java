/*
 * Shows an exam paper for marking inside a WebView and keeps each question's marks in memory.
 * getExamInfo posts the exam id, package id and session to the server, reads a download URL from
 * the answer and hands it to DownLoadDialog. Once the file has been fetched and extracted under
 * HStudy/ on external storage, handlerOver receives the file name, parses every line into an
 * ExamListBean and loads readover.html. From then on the page drives the screen through the "Demo"
 * JavaScript bridge: it reads questions as JSON, writes marks back into examList, shows the video
 * button and opens the directory screen. examList is the shared state: the bridge reads and
 * changes it, the directory screen gets it as an extra, and that screen's answer returns through
 * onActivityResult as a qRedirect call into the page.
 */
package com.cylalix.hxx.markexampapers.html5;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.browser.BrowserActivity;
import com.cylalix.hxx.exam.bean.VideoStudyBean;
import com.cylalix.hxx.exam.h5bean.ExamDataBean;
import com.cylalix.hxx.exam.h5bean.ExamListBean;
import com.cylalix.hxx.exam.h5bean.QListBean;
import com.cylalix.hxx.exam.h5manager.ExamInfoManager;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager.OnWebLoadListener;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.markexampapers.ExaminesScoreDetailsActivity;
import com.cylalix.hxx.markexampapers.bean.ScoreBean;
import com.cylalix.hxx.practice.manager.EditionAddManager;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.PreferenceUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.utils.UIHelper;
import com.cylalix.hxx.view.CommonDialog;
import com.cylalix.hxx.view.DownLoadDialog;
import com.cylalix.hxx.view.ZipExtractorTask;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;

/**
 * 批阅打分试卷
 */
public class ExaminesScoreNewActivity extends BaseActivity implements OnClickListener {

  //默认路径
  private static String SDCardPATH = Environment.getExternalStorageDirectory() + "/";

  /**
   * Assigned in onCreate, so it refers to the most recently created instance of this screen;
   * nothing here clears it.
   */
  public static ExaminesScoreNewActivity instance = null;

  private ImageView left_button;

  private ImageView right_button;

  private WebView mWebView;

  /**
   * Last segment of the download URL's path; filePath joins it to the HStudy folder.
   */
  private String fileName = "";

  private String filePath = "";

  private String ep_id = "";

  private String packageId = "";

  private String epTitle = "";

  private String ep_subject_name = "";

  private String ep_subject_id = "";

  /**
   * Raw lines read from the extracted file, where each line holds one JSON-encoded ExamListBean.
   */
  private List<String> jsonList = new ArrayList<String>();

  /**
   * Comes from the "group" extra and is not read here, only forwarded to the details screen.
   */
  private List<String> groupList = new ArrayList<String>();

  private List<ScoreBean> scoreList = new ArrayList<ScoreBean>();

  /**
   * Top-level exam entries in file order. An entry whose qList is null is a single question;
   * otherwise its qList holds the sub-questions. Marks sent by the page are stored on these beans.
   */
  private List<ExamListBean> examList = new ArrayList<ExamListBean>();

  private ImageButton video;

  /**
   * Video URL and question id last reported by showVideoBtn; play() uses both, for playback and
   * for the history record.
   */
  private String video_url = "";

  private String q_id = "";

  // 状态栏填充view
  private View status_view;

  // 底部导航栏填充view
  private View navigation_view;

  /**
   * Used for both ways of opening ExaminesScoreDetailsActivity; onActivityResult reacts only to
   * results carrying this code.
   */
  public static final int REQUEST_CODE = 0;

  /**
   * Wifi warning dialog, built on first use and reused afterwards.
   */
  private CommonDialog mCustomMenu; // 自定义菜单栏

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Window features must be requested before any content is set, so this call comes before
    // setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.examines_score_new);
    instance = this;
    initView();
  }

  private void initView() {
    setTintResource(R.drawable.bg_top);
    // From API 19 the two filler views are sized to the status bar and navigation bar heights, so
    // the content sits between the system bars.
    if (Build.VERSION.SDK_INT >= 19) {
      navigation_view = (View) findViewById(R.id.navigation_view);
      status_view = (View) findViewById(R.id.status_view);
      int statusheight = getStatusHeight(this);
      int navigationheight = getNavigationHeight(this);
      LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, statusheight);
      status_view.setLayoutParams(params);
      LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, navigationheight);
      navigation_view.setLayoutParams(params1);
    }
    left_button = (ImageView) findViewById(R.id.left_btn);
    right_button = (ImageView) findViewById(R.id.right_btn);
    left_button.setOnClickListener(this);
    right_button.setOnClickListener(this);
    // Enabled only in handlerOver after examList has been filled, so the button cannot open the
    // details screen with an empty list.
    right_button.setEnabled(false);
    video = (ImageButton) findViewById(R.id.video);
    video.setOnClickListener(this);
    video.setVisibility(View.GONE);
    mWebView = (WebView) findViewById(R.id.mWebView);
    // The page itself is not loaded here; handlerOver loads it only after the paper has been
    // downloaded and parsed.
    getExamInfo();
    WebSettings settings = mWebView.getSettings();
    settings.setJavaScriptEnabled(true);
    // 覆写shouldOverrideUrlLoading实现内部显示网页
    mWebView.setWebViewClient(new WebViewClient() {
      // The app's own pages stay inside this WebView; a link to an outside page opens in BrowserActivity.
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 本地页面在当前界面显示,站外网页在网页浏览页打开,而不跳转到新的浏览器中
        BrowserActivity.openLink(ExaminesScoreNewActivity.this, view, url);
        // Returning true stops the WebView from loading the URL itself after BrowserActivity has
        // handled it.
        return true;
      }
    });

    // Only methods annotated with @JavascriptInterface are reachable from the page's script.
    mWebView.addJavascriptInterface(
        new ExamJSInterface(),
        "Demo");//Demo对应了网页中的window.Demo.XXX函数
    mWebView.setWebChromeClient(new MyWebChromeClient());
  }

  /**
   * webView支持alert弹窗
   */
  final class MyWebChromeClient extends WebChromeClient {
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      Toast.makeText(ExaminesScoreNewActivity.this, message, Toast.LENGTH_SHORT).show();
      // cancel() completes the script's alert without a native dialog, and returning true tells
      // the WebView the alert was handled, so the script goes on at once after the toast.
      result.cancel();
      return true;
    }
  }

  /**
   * Bridge for the marking page. WebView calls these methods on its own background thread, not the
   * UI thread, which is why every change to the video button goes through mWebView.post.
   */
  private final class ExamJSInterface {

    ExamJSInterface() {
    }

    @android.webkit.JavascriptInterface
    public int questionCount() {
      // Counts single questions as one each and groups by their sub-question count; for entries
      // [single, group of 3, single] the result is 1 + 3 + 1 = 5.
      int count = 0;
      if (examList != null) {
        for (int i = 0; i < examList.size(); i++) {
          ExamListBean bean = examList.get(i);
          if (bean.getqList() == null) {
            count++;
          } else {
            count += bean.getqList().size();
          }
        }
      } else {
        count = 0;
      }
      return count;
    }

    @android.webkit.JavascriptInterface
    public String questionJson(int sort) {
      mWebView.post(new Runnable() {
        @Override
        public void run() {
          video.setVisibility(View.GONE);
        }
      });
      String questionJson = "";
      // sort is 1-based over the top-level entries; a value outside 1..size returns the empty
      // string.
      if (sort >= 1 && sort <= examList.size()) {
        ExamListBean bean = examList.get(sort - 1);
        if (bean.getqList() != null) {
          bean.setSort(0);
        }
        // The index is the overall number of the entry's first question. Earlier entries add 1 or
        // their group size, and the requested entry adds 1. For [single, group of 3, single], sort
        // 2 gives 1 + 1 = 2 and sort 3 gives 1 + 3 + 1 = 5.
        int count = 0;
        if (examList != null) {
          for (int i = 0; i < sort; i++) {
            ExamListBean b = examList.get(i);
            if (b.getqList() == null) {
              count++;
            } else {
              if (i < sort - 1) {
                count += b.getqList().size();
              } else {
                count += 1;
              }
            }
          }
          bean.setIndex(count);
        }
        Gson gson = new Gson();
        questionJson = gson.toJson(bean);
      }
      return questionJson;
    }

    @android.webkit.JavascriptInterface
    public void toDirectory() {
      // Does the same as the right button; the directory screen's choice returns through
      // onActivityResult.
      Intent intent = new Intent(ExaminesScoreNewActivity.this,
                                 ExaminesScoreDetailsActivity.class);
      intent.putExtra("groupList", (Serializable) groupList);
      intent.putExtra("examList", (Serializable) examList);
      intent.putExtra("ep_id", ep_id);
      intent.putExtra("packageId", packageId);
      intent.putExtra("epTitle", epTitle);
      startActivityForResult(intent, REQUEST_CODE);
    }

    @android.webkit.JavascriptInterface
    public int totalNum() { // 总题号
      // Counts top-level entries only, whereas questionCount also counts sub-questions.
      return examList != null ? examList.size() : 0;
    }

    @android.webkit.JavascriptInterface
    public void showVideoBtn(String qId, String videoUrl) {
      // An empty URL only hides the button; video_url and q_id keep the values from the last
      // question that had a video.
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

    @JavascriptInterface
    public void getMarkingScores(String q_id, String sub_score, boolean isReadOver) {
      LogUtils.d("hxx", "q_id--" + q_id + "sub_score--" + sub_score + "isReadOver--" + isReadOver);
      // Ids are compared as strings against the int ids in the beans, and every match at either
      // level is updated. The parameter q_id hides the field, so the field is not changed here.
      for (int i = 0; i < examList.size(); i++) {
        ExamListBean bean = examList.get(i);
        if (bean.getqList() != null) {
          for (int j = 0; j < bean.getqList().size(); j++) {
            QListBean qListBean = bean.getqList().get(j);
            if (q_id.equals("" + qListBean.getQ_id())) {
              //获取到子题的打分项
              qListBean.setUser_score(sub_score);
              qListBean.setReadOver(isReadOver);
            }
          }

        } else {
          int qId = bean.getQ_id();
          if (q_id.equals("" + qId)) {
            bean.setUser_score(sub_score);
            bean.setReadOver(isReadOver);
          }
        }
      }
    }
  }

  public void getExamInfo() {

    // Every extra read here is used by createExamInfoEntity or forwarded to the details screen, so
    // they must be set before the request starts below.
    epTitle = getIntent().getStringExtra("epTitle");
    ep_id = getIntent().getStringExtra("ep_id");
    packageId = getIntent().getStringExtra("package_id");
    groupList = (List<String>) getIntent().getSerializableExtra("group");
    ep_subject_name = getIntent().getStringExtra("ep_subject_name");
    ep_subject_id = getIntent().getStringExtra("ep_subject_id");
    ExamInfoManager mEditionManager = new ExamInfoManager(this, UrlUtil.ROOT_URL);
    mEditionManager.setManagerListener(new OnWebLoadListener<ResultBean>() {
      @Override
      public void OnError(String errInfo) {
        dismissLoaddialog();
        if (!StringUtil.isNullOrEmpty(errInfo)) {
          Toast.makeText(ExaminesScoreNewActivity.this, errInfo, Toast.LENGTH_SHORT).show();
        }

      }

      @Override
      public void OnStart() {
        ExaminesScoreNewActivity.this.showDialog(ExaminesScoreNewActivity.this);
      }

      @Override
      public void OnCancel() {
        dismissLoaddialog();
      }

      @Override
      public void OnPaserComplete(ResultBean resultBean) {

        // An empty result code counts as success; any other code only closes the loading dialog.
        if (resultBean != null && TextUtils.isEmpty(resultBean.getCode())) {
          ExamDataBean bean = (ExamDataBean) resultBean.getResult();
          String path = bean.getExam_down_url();
          try {
            if (!StringUtil.isNullOrEmpty(path)) {
              url = new URL(path);
              // For a URL whose path ends in /papers/123.zip, getFile() gives that path and
              // getName() keeps 123.zip, so filePath becomes the external storage root plus
              // HStudy/123.zip.
              fileName =
                  new File(url.getFile()).getName();
              filePath = SDCardPATH + "HStudy/" + fileName;
              // The loading dialog is not closed on this path; handlerOver closes it once the
              // extracted file's name arrives.
              doDownLoadWork(path);
            } else {
              dismissLoaddialog();
              Toast.makeText(ExaminesScoreNewActivity.this, "网络不佳，请稍后重试!", Toast.LENGTH_SHORT).show();
            }
          } catch (MalformedURLException e) {
            e.printStackTrace();
          }

        } else {
          dismissLoaddialog();
        }

      }
    });

    // Called after the extras and the listener are set, because the request body and the callbacks
    // depend on both.
    mEditionManager.startManager(createExamInfoEntity());

  }


  private URL url;

  /**
   * Builds the form for the server method "hks.examdata" and returns null if UTF-8 encoding fails.
   */
  private HttpEntity createExamInfoEntity() {
    List<NameValuePair> params = new ArrayList<>();
    params.add(ZBasicNameValuePair.createBasicNameValuePair("ep_id", ep_id));
    params.add(ZBasicNameValuePair.createBasicNameValuePair("package_id", packageId));
    params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId",
                                                            AamUserBeanUtils.getInstance()
                                                                .getAamUserBean().getSessionId()));
    params.add(ZBasicNameValuePair.createBasicNameValuePair("flag", "2"));

    HttpEntity entity = null;
    try {
      entity = new UrlEncodedFormEntity(UrlUtil.dealParams(params, "hks.examdata", this),
                                        HTTP.UTF_8);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    LogUtils.d("hxx", "批阅打分---" + params.toString());
    return entity;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.left_btn:
        finish();
        break;
      case R.id.right_btn:
        gotoExaminesScoreDetail();
        break;
      case R.id.video:
        showVideo();
        break;
    }
  }

  private void gotoExaminesScoreDetail() {
    Intent intent = new Intent(ExaminesScoreNewActivity.this,
                               ExaminesScoreDetailsActivity.class);
    intent.putExtra("groupList", (Serializable) groupList);
    intent.putExtra("examList", (Serializable) examList);
    intent.putExtra("ep_id", ep_id);
    intent.putExtra("packageId", packageId);
    intent.putExtra("epTitle", epTitle);
    startActivityForResult(intent, REQUEST_CODE);
  }

  private void showVideo() {
    // With no active network a toast is shown. On a non-wifi network the user confirms first,
    // unless the CANNOWIFI setting is true. On wifi, playback starts directly.
    boolean isCanNoWifi = PreferenceUtils.getInstance().getSettingBool("CANNOWIFI", false);
    ConnectivityManager connectivityManager = (ConnectivityManager) this
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
    if (networkInfo == null) {
      Toast.makeText(getActivity(), "请检查网络连接", Toast.LENGTH_SHORT).show();
    } else if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI && !isCanNoWifi) {
      // The dialog is reused, but its text and both click listeners are set again on every call.
      if (mCustomMenu == null) {
        mCustomMenu = new CommonDialog(this, R.style.Loading, R.layout.tishi_dialog);
      }
      TextView tv_tishi = (TextView) (mCustomMenu.findViewById(R.id.tv_tishi));
      tv_tishi.setText("当前无wifi，是否允许用流量播放？");
      TextView setok = (TextView) mCustomMenu.findViewById(R.id.tv_ok);
      TextView setcancel = (TextView) mCustomMenu.findViewById(R.id.tv_cancel);

      setok.setText("确定");
      setok.setOnClickListener(new OnClickListener() {

        @Override
        public void onClick(View v) {
          dismissDialog();
          play();
        }
      });

      setcancel.setOnClickListener(new OnClickListener() {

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

  public void play() {

    // Playback starts first; the history record is then built and posted to the server.
    UIHelper.playVideo(ExaminesScoreNewActivity.this, video_url);
    //埋点
    VideoStudyBean vsBean = new VideoStudyBean();
    vsBean.setQ_id(q_id);
    vsBean.setQ_video_url(video_url);
    vsBean.setSub_name(ep_subject_name);
    Date date = new Date();
    long time = date.getTime();
    vsBean.setTime(String.valueOf(time));
    // Searches both levels for the current q_id; if several entries match, the last one's
    // knowledge name is kept.
    for (int i = 0; i < examList.size(); i++) {
      ExamListBean elBean = examList.get(i);
      if (elBean.getqList() == null) {
        int qId = elBean.getQ_id();
        if (q_id.equals("" + qId)) {
          vsBean.setKnowledge_name(elBean.getKnowledge_name());
        }
      } else {
        List<QListBean> qList = elBean.getqList();
        for (int j = 0; j < qList.size(); j++) {
          QListBean qlbean = qList.get(j);
          int qId = qlbean.getQ_id();
          if (q_id.equals("" + qId)) {
            vsBean.setKnowledge_name(qlbean.getKnowledge_name());
          }
        }
      }
    }

    addVideoHistory(ep_subject_id, ep_subject_name, vsBean);


  }

  protected void dismissDialog() {
    // Does nothing when the dialog was never built or is already hidden.
    if (mCustomMenu != null && mCustomMenu.isShowing()) {
      mCustomMenu.dismiss();
    }

  }


  private void doDownLoadWork(String url) {

    // Passes the URL and the value 1 to DownLoadDialog; no reference to the dialog is kept here.
    DownLoadDialog dialog = new DownLoadDialog(ExaminesScoreNewActivity.this, url, 1);
  }

  public void doZipExtractorWork(String filePath) {

    // Extracts into the same HStudy folder from which handlerOver reads the file.
    ZipExtractorTask task = new ZipExtractorTask(filePath, SDCardPATH + "HStudy/",
                                                 ExaminesScoreNewActivity.this,
                                                 true, 1);
    task.execute();
  }

  /**
   * Created on the main thread without an explicit Looper, so handleMessage runs on the UI thread
   * and may touch views. msg.obj must be a file name relative to HStudy/; a message with a null
   * obj is ignored and leaves the loading dialog open.
   */
  public Handler handlerOver = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.obj != null) {
        dismissLoaddialog();
        String fileNaneStr = (String) msg.obj;
        jsonList = UIHelper.ReadTxtFile(SDCardPATH + "HStudy/" + fileNaneStr);
        if (jsonList != null && jsonList.size() > 0) {
          int sum = jsonList.size();
          Gson gson = new Gson();
          for (int i = 0; i < sum; i++) {
            ExamListBean bean = gson.fromJson(jsonList.get(i), ExamListBean.class);
            if (bean.getqList() == null) {
              // Every question starts as not read over, whatever the file says.
              bean.setReadOver(false);
            } else {
              List<QListBean> list = bean.getqList();
              for (int j = 0; j < list.size(); j++) {
                QListBean qlBean = list.get(j);
                qlBean.setReadOver(false);
              }
            }
            // Entries are appended and examList is never cleared, so a second message would add
            // the same questions again.
            examList.add(bean);
          }
          right_button.setEnabled(true);

          // Loaded only after examList is filled, so the page's first bridge calls already see the
          // questions.
          mWebView.loadUrl("file:///android_asset/exam_module/readover.html");
        } else {
          Toast.makeText(ExaminesScoreNewActivity.this, "试卷解析失败,请稍后重试!", Toast.LENGTH_SHORT)
              .show();
        }

      }
    }
  };


  //视频
  private void addVideoHistory(String subjectCode, String subjectName, VideoStudyBean mBean) {
    // The request runs in the background and its result is ignored, because every callback of
    // mAddVideoListener is empty.
    EditionAddManager manage = new EditionAddManager(this, UrlUtil.ROOT_URL);
    manage.setManagerListener(mAddVideoListener);
    manage.startManager(buildAddVideoHttpEntity(subjectCode, subjectName, mBean));
  }

  private HttpEntity buildAddVideoHttpEntity(String subjectCode, String subjectName,
                                             VideoStudyBean mVideoStudyBean) {
    List<NameValuePair> params = new ArrayList<>();
    // The session id comes from preferences here, while createExamInfoEntity reads it from
    // AamUserBeanUtils.
    params.add(ZBasicNameValuePair
                   .createBasicNameValuePair("sessionId", PreferenceUtils
                       .getInstance().getSettingStr("sessionId", "")));
    params.add(ZBasicNameValuePair.createBasicNameValuePair("subjectName", subjectName));
    params.add(ZBasicNameValuePair.createBasicNameValuePair("subjectCode", subjectCode));
    params
        .add(ZBasicNameValuePair.createBasicNameValuePair("url", mVideoStudyBean.getQ_video_url()));
    params.add(ZBasicNameValuePair
                   .createBasicNameValuePair("title", mVideoStudyBean.getKnowledge_name()));
    params.add(ZBasicNameValuePair
                   .createBasicNameValuePair("resId", mVideoStudyBean.getQ_id()));
    params
        .add(ZBasicNameValuePair.createBasicNameValuePair("imgurl", ""));
    params
        .add(ZBasicNameValuePair.createBasicNameValuePair("instroduction", ""));

    HttpEntity entity = null;
    try {
      // Same form encoding as createExamInfoEntity, for the server method "hxtVideo.addHistory";
      // returns null if encoding fails.
      entity = new UrlEncodedFormEntity(UrlUtil.dealParams(params, "hxtVideo.addHistory", this),
                                        HTTP.UTF_8);
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
    }
    LogUtils.d("hxx", "--添加视频记录---" + params.toString());
    return entity;
  }

  /**
   * Accepts every callback and does nothing, so the history request fails or succeeds silently.
   */
  private OnWebLoadListener<ResultBean> mAddVideoListener = new OnWebLoadListener<ResultBean>() {
    public void OnStart() {

    }

    public void OnCancel() {

    }

    public void OnError(String errInfo) {

    }

    @Override
    public void OnPaserComplete(ResultBean t) {

    }

  };

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // 是否触发按键为back键
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // Back closes the screen and returns false, so the key never reaches the superclass handler.
      finish();
      return false;
    } else {
      // 如果不是back键正常响应
      return super.onKeyDown(keyCode, event);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The details screen returns the chosen entry plus index and flag; missing ints default to -1.
    if (requestCode == REQUEST_CODE && data != null) {
      ExamListBean bean = (ExamListBean) data.getSerializableExtra("examListBean");
      int flag = data.getIntExtra("flag", -1);
      int index = data.getIntExtra("index", -1);
      Gson gson = new Gson();
      String questionJson = gson.toJson(bean);
      // The Gson output is inserted into the call as a JavaScript object literal, for example
      // qRedirect({...},2,1); a missing bean serializes as null.
      mWebView.loadUrl("javascript:qRedirect(" + questionJson + "," + index + "," + flag + ")");
    }
  }
}
