/*
 * Shows one subject's wrong questions as a paged list that can be refreshed, extended page by page
 * and filtered by source through a popup. initView wires the list, and loadData sends a form
 * request through WrongBySubjectManager. The shared listener copies the returned page into
 * wbsListTemp and posts the message code held in what. The handler then replaces (0) or extends
 * (1) wbsList, which the list adapter reads directly. Each caller must set what before calling
 * loadData, and currentPage/totalPage are shared between onLoad and the listener.
 */
package com.cylalix.hxx.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.bean.WrongBySubjectBean;
import com.cylalix.hxx.more.bean.WrongBySubjectInfoBean;
import com.cylalix.hxx.more.bean.WrongSourceBean;
import com.cylalix.hxx.more.manager.WrongBySubjectManager;
import com.cylalix.hxx.utils.DensityUtil;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.UIHelper;
import com.cylalix.hxx.view.AutoListView;
import com.cylalix.hxx.view.MyWebView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;

public class WrongBySubjectActivity extends BaseActivity implements
        View.OnClickListener, AutoListView.OnRefreshListener, AutoListView.OnLoadListener {
    private TextView title;
    private TextView right_button;
    private ImageView left_button;
    private WrongListAdapter wrongListAdapter;
    /**
     * Source options for the popup; cleared and refilled each time the popup opens.
     */
    private ArrayList<WrongSourceBean> sourceList = new ArrayList<WrongSourceBean>();

    /**
     * Empty until a source is picked in the popup; it is sent as the sourcecode parameter of every
     * request.
     */
    private String sourceCode = "";

    /**
     * Holds only the most recently received page, never the accumulated rows.
     */
    private List<WrongBySubjectInfoBean> wbsListTemp = new ArrayList<WrongBySubjectInfoBean>();
    /**
     * The same list object the adapter holds, so changes here appear once notifyDataSetChanged
     * runs.
     */
    private List<WrongBySubjectInfoBean> wbsList = new ArrayList<WrongBySubjectInfoBean>();

    private AutoListView mAutoListView;

    /**
     * Advanced by onLoad before a request, overwritten by the server's value on success and
     * stepped back on a failed append.
     */
    private int currentPage = 1;
    private int totalPage = 1;

    /**
     * Mode of the pending request: 0 replaces the rows, 1 appends a page. It doubles as the
     * handler's message code; -1 reaches the handler's default branch.
     */
    private int what = -1;

    private View navigation_view, status_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wrong_by_subject);
        initView();
    }

    @SuppressLint("NewApi")
    private void initView() {
        title = (TextView) findViewById(R.id.title);
        // The ternary covers only the concatenation: a missing name gives an empty title, while
        // "数学" gives "数学错题".
        title.setText(getIntent().getStringExtra("subjectName") == null ? "" : getIntent().getStringExtra("subjectName") + "错题");

        left_button = (ImageView) findViewById(R.id.left_btn);
        right_button = (TextView) findViewById(R.id.right_btn);
        left_button.setOnClickListener(this);
        right_button.setOnClickListener(this);

        setTintResource(R.drawable.bg_top);
        // From KITKAT on, the spacer views are sized to the status and navigation bar heights so
        // content is not drawn under the bars.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            navigation_view = (View) findViewById(R.id.navigation_view);
            status_view = (View) findViewById(R.id.status_view);
            int statusheight = getStatusHeight(this);
            int navigationheight = getNavigationHeight(this);
            status_view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
            navigation_view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
        }

        mAutoListView = (AutoListView) findViewById(R.id.mAutoListView);
        mAutoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Resolving the row through parent.getAdapter() lets the list's own adapter map
                // the position, which matters if header or footer rows are added.
                WrongBySubjectInfoBean bean = (WrongBySubjectInfoBean) parent.getAdapter().getItem(position);
                Intent wrongdetailIntent = new Intent(WrongBySubjectActivity.this, AnalyticalWrongDetailsActivity.class);
                // Passing the bean as an extra requires WrongBySubjectInfoBean to be Serializable
                // or Parcelable.
                wrongdetailIntent.putExtra("WrongBySubjectInfoBean", bean);
                startActivity(wrongdetailIntent);
            }
        });
        mAutoListView.setOnLoadListener(this);
        mAutoListView.setOnRefreshListener(this);
        wrongListAdapter = new WrongListAdapter(wbsList);
        mAutoListView.setAdapter(wrongListAdapter);

        // The first load replaces the (empty) rows and starts at page 1.
        what = 0;
        loadData("1");
    }

    /**
     * The parameter shadows the currentPage field and carries the page number as text; a fresh
     * manager is built per request, but all share one listener.
     */
    private void loadData(String currentPage) {
        // The logged-in user's personid is what goes out as usercode.
        String loginname = AamUserBeanUtils.getInstance().getAamUserBean().getPersonid();
        String subjectCode = getIntent().getStringExtra("subjectCode");
        WrongBySubjectManager wbsManager = new WrongBySubjectManager(this,
                UrlUtil.ROOT_URL);
        wbsManager.setManagerListener(onwbsListenerad);
        wbsManager.startManager(buildHttpEntity(loginname, subjectCode, sourceCode, currentPage));
    }

    /**
     * Puts the page that arrived in wbsListTemp and hands it to the handler under the current
     * mode, which replaces or extends the rows.
     */
    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> onwbsListenerad = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

        @Override
        public void OnStart() {
            // The dialog opened here is closed on every end path: cancel, error (through OnCancel)
            // and parse completion.
            showDialog(WrongBySubjectActivity.this);
        }

        @Override
        public void OnCancel() {
            dismissLoaddialog();
            // An append had already incremented currentPage in onLoad, so it is rolled back to
            // retry the same page; e.g. 2 becomes 3 in onLoad and returns to 2 here.
            if (what == 1) {
                currentPage--;
                mAutoListView.onLoadComplete();
            } else {
                mAutoListView.onRefreshComplete();
            }
        }

        @Override
        public void OnError(String error) {
            // Errors are handled exactly like cancellation; the error text is not used.
            OnCancel();
        }

        @Override
        public void OnPaserComplete(ResultBean t) {
            dismissLoaddialog();
            // Cleared even when the result is null, so the handler then sees an empty page and
            // reports a result size of 0.
            wbsListTemp.clear();
            if (t != null && t.getResult() != null) {
                WrongBySubjectBean wrongBySubjectBean = (WrongBySubjectBean) t.getResult();
                // The server's page counters replace the local ones, keeping onLoad's comparison
                // in step with the response.
                currentPage = wrongBySubjectBean.getCurrentPage();
                totalPage = wrongBySubjectBean.getTotalPage();
                if (wrongBySubjectBean.getData() != null) {
                    wbsListTemp.addAll(wrongBySubjectBean.getData());
                }
            }
            // UI changes happen in the handler, selected by the mode that was set before the
            // request.
            handler.sendEmptyMessage(what);
        }
    };

    /**
     * Builds the URL-encoded form body for one page of results.
     */
    private HttpEntity buildHttpEntity(String userCode, String subjectCode,
                                       String sourceCode, String currentPage) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(ZBasicNameValuePair.createBasicNameValuePair("usercode",
                userCode));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("sourcecode",
                sourceCode));
        params.add(ZBasicNameValuePair.createBasicNameValuePair(
                "subject_code", subjectCode));
        // The three filter parameters go through dealParams under the method name
        // "errornote.query"; page and pageSize are added afterwards, so dealParams does not
        // process them.
        List<NameValuePair> newparams = UrlUtil.dealParams(params, "errornote.query", this);
        newparams.add(ZBasicNameValuePair.createBasicNameValuePair("page",
                currentPage));
        // Pages are fixed at 10 rows.
        newparams.add(ZBasicNameValuePair.createBasicNameValuePair("pageSize",
                "10"));
        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(newparams, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Logs only the three filter parameters, not the page values.
        LogUtils.d("------获取错题列表----", params.toString());
        return entity;
    }

    @Override
    @SuppressLint("NewApi")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn:
                showPop(right_button);
                break;
            case R.id.left_btn:
                finish();
                break;
        }
    }

    @SuppressWarnings("deprecation")
    private void showPop(View view) {
        // Clearing first keeps repeated opens from duplicating the options.
        sourceList.clear();
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_wrong_source, null);
        // The popup is 80 by 108 dp, converted to pixels for the current density.
        final PopupWindow popupWindow = new PopupWindow(contentView, DensityUtil.dip2px(this, 80), DensityUtil.dip2px(this, 108));
        ListView mListView = (ListView) contentView.findViewById(R.id.mListView);
        sourceList.addAll(WrongSourceBean.setListData());
        PopWrongAdapter adapter = new PopWrongAdapter(sourceList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                WrongSourceBean bean = (WrongSourceBean) parent.getAdapter().getItem(position);
                // Picking a source relabels the button, stores its code and reloads from page 1 in
                // replace mode.
                right_button.setText(bean.getSourceName());
                sourceCode = bean.getSourceCode();
                what = 0;
                loadData("1");
            }
        });

        // Focusable plus outside-touchable with a background drawable lets a tap outside the popup
        // dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Positions the popup in screen coordinates, 10 dp left of the button's left edge and 45
        // dp below its top.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0]
                - DensityUtil.dip2px(this, 10), location[1]
                + DensityUtil.dip2px(this, 45));
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh always restarts at page 1 and replaces the rows.
        what = 0;
        loadData("1");
    }

    @Override
    public void onLoad() {
        // Requests a page only while pages remain; with currentPage 3 and totalPage 3 it reports 0
        // results instead of sending a request.
        if (this.currentPage < this.totalPage) {
            what = 1;
            // Incremented before the request so loadData receives the next page; OnCancel undoes
            // this if the request fails.
            ++this.currentPage;
            loadData(this.currentPage + "");
        } else {
            mAutoListView.setResultSize(0);
        }
    }

    /**
     * Created as a field during activity construction, so it is bound to the main thread's looper
     * and its handling runs on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Mode 0 ends the refresh indicator and swaps in the new page as the whole
                    // list.
                    mAutoListView.onRefreshComplete();
                    wbsList.clear();
                    wbsList.addAll(wbsListTemp);
                    break;
                case 1:
                    // Mode 1 ends the load-more indicator and appends the page to the existing
                    // rows.
                    mAutoListView.onLoadComplete();
                    wbsList.addAll(wbsListTemp);
                    break;
                default:
                    break;
            }
            wrongListAdapter.notifyDataSetChanged();
            // Tells the list view how many rows the last page held.
            mAutoListView.setResultSize(wbsListTemp.size());
        }
    };

    /**
     * Wraps wbsList by reference rather than copying it.
     */
    class WrongListAdapter extends BaseAdapter {
        List<WrongBySubjectInfoBean> list;

        public WrongListAdapter(List<WrongBySubjectInfoBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public WrongBySubjectInfoBean getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Inflates and configures a row only when no recycled view is supplied; otherwise it
            // reuses the holder stored in the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(WrongBySubjectActivity.this)
                        .inflate(R.layout.wrong_by_subject_item, null);
                holder.main = (LinearLayout) convertView
                        .findViewById(R.id.main);
                holder.qBody = (MyWebView) convertView.findViewById(R.id.qBody);
                holder.qTitle = (MyWebView) convertView.findViewById(R.id.qTitle);
                // Web view settings are applied once per inflated row, not on every bind.
                UIHelper.webViewSetting(holder.qBody);
                UIHelper.webViewSetting(holder.qTitle);
                holder.time = (TextView) convertView.findViewById(R.id.time);
                holder.sourceLogo = (ImageView) convertView
                        .findViewById(R.id.sourceLogo);
                holder.qBody1 = (TextView) convertView.findViewById(R.id.qBody1);
                holder.qTitle1 = (TextView) convertView.findViewById(R.id.qTitle1);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Body and title are rendered as HTML in the web views, with no base URL, and also set
            // as plain text in the TextViews.
            holder.qBody.loadDataWithBaseURL(null,getItem(position).getQ_body(), "text/html", "charset=UTF-8", null);
            holder.qTitle.loadDataWithBaseURL(null, getItem(position).getQ_title(), "text/html", "charset=UTF-8", null);
            holder.time.setText(getItem(position).getCtime());
            holder.qBody1.setText(getItem(position).getQ_body());
            holder.qTitle1.setText(getItem(position).getQ_title());
            return convertView;
        }

        class ViewHolder {
            LinearLayout main;
            MyWebView qBody;
            MyWebView qTitle;
            TextView qBody1;
            TextView qTitle1;
            TextView time;
            ImageView sourceLogo;
        }
    }

    /**
     * Lists the source options shown in the filter popup, showing only each option's name.
     */
    class PopWrongAdapter extends BaseAdapter {
        List<WrongSourceBean> list;

        public PopWrongAdapter(List<WrongSourceBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public WrongSourceBean getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Follows the same view-recycling pattern as the question list, keeping the name
            // TextView in the view's tag.
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(WrongBySubjectActivity.this)
                        .inflate(R.layout.pop_wrong_source_item, null);
                holder.sourceName = (TextView) convertView
                        .findViewById(R.id.sourceName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.sourceName.setText(getItem(position).getSourceName());
            return convertView;
        }

        class ViewHolder {
            TextView sourceName;
        }
    }
}
