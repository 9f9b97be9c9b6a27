/*
 * Shows a paged list of courses that the user can narrow by subject, grade and textbook edition,
 * each picked from a dropdown popup above the list. Picking a filter stores its id in subjectCode,
 * gradeId or editionId, clears the list and requests page 1. Scrolling to the end makes
 * AutoListView call onLoad, which requests the next page. Each request goes through a manager
 * object and a listener; the course listener copies a page into mCourseBeanListTemp and posts a
 * message whose what code, 0 to replace or 1 to append, tells the handler how to merge it. Grade,
 * subject and edition choices come from the server, each with an "all" entry placed first whose id
 * is empty.
 */
package com.cylalix.hxx.find.huischool;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.HStudyApplication;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.LoginActivity;
import com.cylalix.hxx.accout.manager.AllGradeManager;
import com.cylalix.hxx.bean.InitClassBean;
import com.cylalix.hxx.db.HxxLocalDatabase;
import com.cylalix.hxx.find.adapter.HuiSchoolCoursesListAdapter;
import com.cylalix.hxx.find.bean.CourseBean;
import com.cylalix.hxx.find.bean.CourseListBean;
import com.cylalix.hxx.find.manager.HuiSchoolCoursesListManager;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.practice.bean.EditionsBean;
import com.cylalix.hxx.practice.manager.EditionsManager;
import com.cylalix.hxx.practice.manager.SubjectListManager;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.AutoListView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 全部课程主界面
 */
public class HuiSchoolCoursesActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, AutoListView.OnLoadListener {
    @ViewInject(R.id.contact_list)
    private AutoListView mCoursesListView;
    @ViewInject(R.id.ibtn_search)
    private ImageButton mSearch;
    @ViewInject(R.id.tv_title_name)
    private TextView mTitle;
    @ViewInject(R.id.btn_common)
    private ImageButton mBack;
    @ViewInject(R.id.edition_btn)
    private TextView mEditionName;
    @ViewInject(R.id.grade_btn)
    private TextView mGradeValue;
    @ViewInject(R.id.subject_btn)
    private TextView mSubjectName;
    @ViewInject(R.id.itxt_more)
    private TextView mMore;
    @ViewInject(R.id.back_btn)
    private ImageButton mNews;
    @ViewInject(R.id.search_btn)
    private ImageButton mSearch_btn;
    @ViewInject(R.id.layout_subject)
    private LinearLayout mSubject;
    @ViewInject(R.id.layout_grade)
    private LinearLayout mGrade;
    @ViewInject(R.id.layout_edition)
    private LinearLayout mEdition;
    /**
     * Backing list of the course adapter; the handler refills or extends this same instance, so
     * notifyDataSetChanged is enough for the list to show the change.
     */
    List<CourseBean> mCourseBeanList = new ArrayList<>();
    /**
     * Holds only the latest page from the server. The course listener fills it and the handler
     * reads it later, so nothing may clear it between the two.
     */
    List<CourseBean> mCourseBeanListTemp = new ArrayList<>();
    /**
     * Grade choices with "全部年级" first. Once filled they are reused, so grades are fetched again
     * only while the list is still empty.
     */
    List<InitClassBean> mgradeList = new ArrayList<>();
    /**
     * Subject choices. They start with the rows from the local database and are replaced, with
     * "全部学科" first, on every subject fetch.
     */
    List<AccountInformationBean> mAccountInformationBean = new ArrayList<>();
    /**
     * Edition choices, rebuilt on every edition fetch.
     */
    List<EditionsBean> mEditionsList = new ArrayList<>();
    private HuiSchoolCoursesListAdapter adapter;
    /**
     * mPopupWindow serves both the grade and the subject dropdowns, and mExPopupWindow serves the
     * edition dropdown; each is set back to null when its popup closes.
     */
    private PopupWindow mPopupWindow, mExPopupWindow;
    Resources resource = null;
    ColorStateList csl = null;
    /**
     * Filter ids sent with the course search. An empty value leaves that filter out of the
     * request, which is what the "all" entries select.
     */
    private String subjectCode = "";
    private String gradeId = "";
    private String editionId = "";
    /**
     * Both page fields are overwritten with the server's numbers after each successful course
     * load, and onLoad compares them to decide whether another page exists.
     */
    private int currentPage = 1;
    private int totalPage = 1;
    /**
     * Merge mode for the next course result: 0 replaces the list and 1 appends to it. It is -1
     * only until initData runs.
     */
    private int what = -1;
    private View navigation_view;
    private View status_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set. Injection
        // follows setContentView so the annotated views exist, and initData must run before the
        // first request because the result needs the adapter and what = 0.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huischool_courses);
        x.view().inject(this);
        init();
        initData();
        getCoursesList(currentPage);
    }

    private void init() {
        setTintResource(R.drawable.bg_top);
        // On API 19 and above, the two spacer views are sized to the heights returned by
        // getStatusHeight and getNavigationHeight.
        if (Build.VERSION.SDK_INT >= 19) {
            navigation_view = findViewById(R.id.navigation_view);
            status_view = findViewById(R.id.status_view);
            int statusheight = getStatusHeight(this);
            int navigationheight = getNavigationHeight(this);
            status_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
            navigation_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
        }
        mBack.setImageResource(R.drawable.ic_back);
        mSearch.setVisibility(View.INVISIBLE);
        mNews.setVisibility(View.INVISIBLE);
        mTitle.setText("全部课程");
        mBack.setOnClickListener(this);
        mSubject.setOnClickListener(this);
        mGrade.setOnClickListener(this);
        mEdition.setOnClickListener(this);
        mMore.setVisibility(View.VISIBLE);
        mMore.setClickable(true);
        mMore.setOnClickListener(this);
        mSearch_btn.setOnClickListener(this);
    }

    private void initData() {
        // Subjects cached in the local database fill the list first; a tap on the subject header
        // still fetches from the server and replaces them.
        List<AccountInformationBean> subjectlist = HxxLocalDatabase.getInstence(this).getAccountInformation();
        if (subjectlist != null && subjectlist.size() > 0) {
            mAccountInformationBean.addAll(subjectlist);
        }
        adapter = new HuiSchoolCoursesListAdapter(this, mCourseBeanList, 1);
        mCoursesListView.setOnItemClickListener(this);
        mCoursesListView.setOnLoadListener(this);
        // Pull-to-refresh is off, so the list only grows through next-page loading in onLoad.
        mCoursesListView.setRefreshEnable(false);
        mCoursesListView.setAdapter(adapter);
        // The first course request that onCreate makes replaces the list.
        what = 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_grade:
                // Grades come from the cache after the first fetch. Subjects and editions are
                // fetched on every tap, and their popup opens from the response listener.
                if (mgradeList != null && mgradeList.size() > 0) {
                    getPopupWindowInstance(mGrade, mGradeValue, mgradeList);
                } else {
                    getGradeList();
                }
                break;
            case R.id.layout_subject:
                getSubjectsList();
                break;
            case R.id.layout_edition:
                // The edition request is narrowed by whatever grade and subject are already
                // chosen.
                getEditionsList(gradeId, subjectCode);
                break;
            case R.id.search_btn:
                Intent intent = new Intent(getActivity(), HuiSchoolSearchActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_common:
                finish();
                break;
            case R.id.itxt_more://我的全部课程按钮
                // The user's own course list needs a login; without one the login screen opens
                // instead.
                if (HStudyApplication.isLogin) {
                    Intent moreIntent = new Intent(getActivity(), HuiSchoolCourseMoreAvtivity.class);
                    startActivity(moreIntent);
                } else {
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                }
                break;
        }
    }

    /**
     * Works as a toggle: if either grade or subject popup is open, the tap only closes it. For
     * example, with the subject popup open, a grade tap closes it without opening grades, and a
     * second tap opens them.
     */
    private <T> void getPopupWindowInstance(View v, View nameV, List<T> list) {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        } else {
            initPopuptWindow(v, nameV, list);
        }
    }

    private void getEditionPopuptWindowInstance(View v, List<EditionsBean> list) {
        if (mExPopupWindow != null) {
            mExPopupWindow.dismiss();
            mExPopupWindow = null;
        } else {
            // While the edition popup is open the header arrow shows the pressed drawable; the
            // popup's dismiss listener puts back the unpressed one.
            Drawable drawable = getResources().getDrawable(R.drawable.select_pressed);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            mEditionName.setCompoundDrawables(null, null, drawable, null);
            initEditionPopuptWindow(v, list);
        }
    }

    /**
     * Builds one row per element. The row text and the value applied on click are read from the
     * activity's own list for the element's type at the same index, so list must be
     * mAccountInformationBean, mgradeList or mEditionsList.
     */
    private <T> void initPopuptWindow(View v, View vvalue, List<T> list) {
        View popupWindow = LayoutInflater.from(this).inflate(
                R.layout.video_subject_item, null);
        LinearLayout mContent = (LinearLayout) popupWindow.findViewById(R.id.lly_content);
        // The label text goes through the same replace as each row's text below, so the comparison
        // matches a row whose name equals the label, ignoring case.
        final String timevalue = ((TextView) vvalue).getText().toString().replace("", " ");
        for (int i = 0; i < list.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.huischoolcoures_dialog_listitem, null);
            TextView mTitle = (TextView) view.findViewById(R.id.tv_content);
            final T t = list.get(i);
            if (t instanceof AccountInformationBean) {
                mTitle.setText(mAccountInformationBean.get(i).getSubjectName());
            } else if (t instanceof InitClassBean) {
                mTitle.setText(mgradeList.get(i).getGradeName());
            } else if (t instanceof EditionsBean) {
                mTitle.setText(mEditionsList.get(i).getEditionName());
            }
            // Only the first row, the "all" entry, gets the visible check drawable; every other
            // row gets the transparent one.
            if (i == 0) {
                Drawable drawable = getResources().getDrawable(R.drawable.select_pressed);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mTitle.setCompoundDrawables(null, null, drawable, null);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.select_pressed_transparent);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mTitle.setCompoundDrawables(null, null, drawable, null);
            }
            // Highlights the row for the current choice. For example, with "全部年级" on the grade
            // label, the first grade row is highlighted, and csl recolours its text when it is
            // set.
            if (timevalue.equalsIgnoreCase(mTitle.getText().toString().replace("", " "))) {
                mTitle.setBackgroundResource(R.drawable.drawable_f2f2);
                if (csl != null) {
                    mTitle.setTextColor(csl);
                }
            }
            // Captures the index so the click listener can read the matching list entry.
            final int position = i;
            mTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (t instanceof AccountInformationBean) {
                        mSubjectName.setText(mAccountInformationBean.get(position).getSubjectName());
                        subjectCode = mAccountInformationBean.get(position).getSubjectId();
                    } else if (t instanceof InitClassBean) {
                        mGradeValue.setText(mgradeList.get(position).getGradeName());
                        gradeId = mgradeList.get(position).getGradeId();
                    } else if (t instanceof EditionsBean) {
                        mEditionName.setText(mEditionsList.get(position).getEditionName());
                        editionId = mEditionsList.get(position).getEditionId();
                    }
                    // Picking a row closes the popup, clears the visible courses, and reloads
                    // the first page using the current filter ids.
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                    mCourseBeanList.clear();
                    adapter.notifyDataSetChanged();
                    what = 0;
                    currentPage = 1;
                    getCoursesList(currentPage);
                }
            });
            mContent.addView(view);
        }
        // The popup is as wide as its header. The y offset of minus the header height minus 2
        // pulls it up over the header, so for a 40 px header it is drawn 42 px above the header's
        // bottom edge.
        mPopupWindow = new PopupWindow(popupWindow, v.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);
        // Giving the popup a background together with outside-touchable lets a tap outside close
        // it; older Android versions do not dismiss a popup that has no background.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        // Clearing the field here also covers outside taps, so the next header tap builds a new
        // popup instead of only dismissing.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {//设置PopupWindow的消失监听事件
            @Override
            public void onDismiss() {
                mPopupWindow = null;
            }
        });
        mPopupWindow.showAsDropDown(v, 0, -v.getHeight() - 2);
    }

    /**
     * The edition dropdown is a full-width ListView backed by ListViewAdapter and dropped directly
     * below the header.
     */
    private void initEditionPopuptWindow(View v, List<EditionsBean> list) {
        View popupWindow = LayoutInflater.from(this).inflate(
                R.layout.huischoolcoures_dialog_list, null);
        ListView listView = (ListView) popupWindow.findViewById(R.id.listView);
        final ListViewAdapter mListViewAdapter = new ListViewAdapter(this, list);
        listView.setAdapter(mListViewAdapter);
        mExPopupWindow = new PopupWindow(popupWindow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mExPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mExPopupWindow.setOutsideTouchable(true);
        mExPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {//设置PopupWindow的消失监听事件
            @Override
            public void onDismiss() {
                // Besides clearing the field, the listener restores the unpressed arrow that
                // getEditionPopuptWindowInstance replaced.
                mExPopupWindow = null;
                Drawable drawable = getResources().getDrawable(R.drawable.select_unpressed);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mEditionName.setCompoundDrawables(null, null, drawable, null);
            }
        });
        mExPopupWindow.showAsDropDown(v, 0, 0);
    }


    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> onReScistenerad = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {
        public void OnStart() {
        }

        public void OnCancel() {
        }

        public void OnError(String error) {

        }

        @Override
        public void OnPaserComplete(ResultBean t) {
            // A null or empty code marks success. On an error or an empty list the cached grades
            // stay as they were and no message is shown.
            if (t != null && StringUtil.isNullOrEmpty(t.getCode())) {
                List<InitClassBean> mList = (List<InitClassBean>) t.getResult();
                if (mList != null && mList.size() > 0) {
                    mgradeList.clear();
                    // The "all" entry has an empty id, so choosing it clears gradeId and the
                    // course search drops the grade filter.
                    InitClassBean mInitClassBean = new InitClassBean();
                    mInitClassBean.setGradeId("");
                    mInitClassBean.setGradeName("全部年级");
                    mInitClassBean.setSortNum("");
                    mgradeList.add(mInitClassBean);
                    mgradeList.addAll(mList);
                    getPopupWindowInstance(mGrade, mGradeValue, mgradeList);
                }
            }
        }
    };
    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mSubjectsManagerListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {
        @Override
        public void OnStart() {

        }

        @Override
        public void OnCancel() {

        }

        @Override
        public void OnError(String error) {
            Toast.makeText(getApplication(), error, Toast.LENGTH_LONG)
                    .show();
        }

        @Override
        public void OnPaserComplete(ResultBean mResultBean) {
            // Same success test as for grades, but errors here are shown in a toast.
            if (mResultBean != null && TextUtils.isEmpty(mResultBean.getCode())) {
                List<AccountInformationBean> t = (List<AccountInformationBean>) mResultBean.getResult();
                if (t != null && t.size() > 0) {
                    mAccountInformationBean.clear();
                    AccountInformationBean mAccountInformationBeanTemp = new AccountInformationBean();
                    mAccountInformationBeanTemp.setSortNum("");
                    mAccountInformationBeanTemp.setSubjectId("");
                    mAccountInformationBeanTemp.setSubjectName("全部学科");
                    mAccountInformationBean.add(mAccountInformationBeanTemp);
                    mAccountInformationBean.addAll(t);
                    getPopupWindowInstance(mSubject, mSubjectName, mAccountInformationBean);
                }
            }
        }
    };
    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> onEditionsListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {
        public void OnStart() {
        }

        public void OnCancel() {
        }

        public void OnError(String error) {
            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
        }

        @Override
        public void OnPaserComplete(ResultBean mResultBean) {
            if (mResultBean != null && TextUtils.isEmpty(mResultBean.getCode())) {
                List<EditionsBean> t = (List<EditionsBean>) mResultBean.getResult();
                // The list is cleared before the size check, so an empty response leaves no
                // editions and opens no popup.
                mEditionsList.clear();
                if (t != null && t.size() > 0) {
                    EditionsBean bean = new EditionsBean();
                    bean.setEditionId("");
                    bean.setEditionName("全部版本");
                    mEditionsList.add(bean);
                    mEditionsList.addAll(t);
                    getEditionPopuptWindowInstance(mEdition, mEditionsList);
                }
            }
        }
    };

    /**
     * 获取年级列表
     */
    private void getGradeList() {
        // The response goes to onReScistenerad, which fills mgradeList and opens the grade popup.
        AllGradeManager reVoManager = new AllGradeManager(this, UrlUtil.ROOT_URL);
        reVoManager.setManagerListener(onReScistenerad);
        reVoManager.startManager(createGradeListEntity());
    }

    /**
     * 生产年级接口所需的httpentity
     */
    private HttpEntity createGradeListEntity() {
        HttpEntity entity = null;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Only the method name "temporary.allGrade" is passed to dealParams. The entity stays null
        // only if UTF-8 encoding is rejected.
        List<NameValuePair> newparams = UrlUtil.dealParams(params, "temporary.allGrade", this);
        try {
            entity = new UrlEncodedFormEntity(newparams, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d("hxx", "---查全部年级---" + params.toString());
        return entity;
    }

    /**
     * 获取学科列表
     */
    private void getSubjectsList() {

        SubjectListManager mSubjectsManager = new SubjectListManager(this, UrlUtil.ROOT_URL);
        mSubjectsManager.setManagerListener(mSubjectsManagerListener);
        mSubjectsManager.startManager(buildHttpEntity());
    }

    private HttpEntity buildHttpEntity() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        HttpEntity entity = null;
        // When a grade is chosen, the subject request is narrowed to it under the key "gardeId".
        if (!StringUtil.isNullOrEmpty(gradeId)) {
            params.add(ZBasicNameValuePair.createBasicNameValuePair("gardeId", gradeId));
        }
        List<NameValuePair> newparams = UrlUtil.dealParams(params, "temporary.subject", this);
        try {
            entity = new UrlEncodedFormEntity(newparams, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d("------根据年级查学科----", newparams.toString());
        return entity;
    }

    /**
     * 获取教材版本
     */
    private void getEditionsList(String gradeId, String subjectId) {
        EditionsManager manager = new EditionsManager(this, UrlUtil.ROOT_URL);
        manager.setManagerListener(onEditionsListener);
        // The response goes to onEditionsListener, which opens the edition popup when editions
        // come back.
        manager.startManager(buildHttpEntity(gradeId, subjectId));
    }

    /**
     * Edition query: each of grade and subject is added only when non-empty, so with neither
     * chosen only the method name is sent.
     */
    private HttpEntity buildHttpEntity(String gradeId, String subjectId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        HttpEntity entity = null;
        if (!StringUtil.isNullOrEmpty(gradeId)) {
            params.add(ZBasicNameValuePair.createBasicNameValuePair("gardeId", gradeId));
        }
        if (!StringUtil.isNullOrEmpty(subjectId)) {
            params.add(ZBasicNameValuePair.createBasicNameValuePair("subjectId", subjectId));
        }
        List<NameValuePair> newparams = UrlUtil.dealParams(params, "temporary.edition", this);
        try {
            entity = new UrlEncodedFormEntity(newparams, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d("------根据学科查教材版本----", params.toString());
        return entity;
    }

    /**
     * The page number arrives as a string because getCoursesList converts it before calling.
     */
    private HttpEntity createCoursesEntity(String currentPage) {
        HttpEntity entity = null;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (!StringUtil.isNullOrEmpty(subjectCode)) {
            params.add(ZBasicNameValuePair.createBasicNameValuePair("subjectId", subjectCode));
        }
        if (!StringUtil.isNullOrEmpty(gradeId)) {
            params.add(ZBasicNameValuePair.createBasicNameValuePair("gradeId", gradeId));
        }
        if (!StringUtil.isNullOrEmpty(editionId)) {
            params.add(ZBasicNameValuePair.createBasicNameValuePair("editionId", editionId));
        }
        List<NameValuePair> newparams = UrlUtil.dealParams(params, "course.searchCourse", this);
        // Paging fields are appended to the list that dealParams returns rather than passed into
        // it, so that list must accept add. Pages hold 10 courses.
        newparams.add(ZBasicNameValuePair.createBasicNameValuePair("pageSize", "10"));
        newparams.add(ZBasicNameValuePair.createBasicNameValuePair("page", currentPage));
        try {
            entity = new UrlEncodedFormEntity(newparams, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d("------搜索课程和选课程接口----", newparams.toString());
        return entity;
    }

    private void getCoursesList(int currentPage) {
        HuiSchoolCoursesListManager manager = new HuiSchoolCoursesListManager(this, UrlUtil.ROOT_URL);
        manager.setManagerListener(mCoursesListListener);
        // The result is handled by mCoursesListListener, which uses the what field set before this
        // call.
        manager.startManager(createCoursesEntity(currentPage + ""));
    }


    /**
     * Binds the rows of the edition popup. Selection is handled by a click listener on each row's
     * text view, not by the ListView's item click.
     */
    class ListViewAdapter extends BaseAdapter {
        List<EditionsBean> datalist;
        Context mContext;

        public ListViewAdapter(Context mContext, List<EditionsBean> list) {
            this.datalist = list;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            return datalist.size();
        }

        @Override
        public EditionsBean getItem(int position) {
            return datalist.get(position);
        }

        @Override
        public long getItemId(int i) {
            // Every row reports id 0; rows are identified by position only.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // A holder is made on every call but is replaced by the tagged one when a row view is
            // reused.
            ListViewAdapter.ListViewItem item = new ListViewAdapter.ListViewItem();
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.huischoolcoures_dialog_listitem, null);
                item.mName = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(item);
            } else {
                item = (ListViewItem) convertView.getTag();
            }
            if (convertView != null) {
                final EditionsBean mEditionsBean = getItem(position);
                item.mName.setText(mEditionsBean.getEditionName());
                // The listener is set again on every bind, so a reused row acts on the bean now at
                // its position.
                item.mName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mEditionName.setText(mEditionsBean.getEditionName());
                        editionId = mEditionsBean.getEditionId();
                        // Dismissing runs the dismiss listener, which clears mExPopupWindow and
                        // restores the arrow, before the list is reset and page 1 is requested.
                        mExPopupWindow.dismiss();
                        mCourseBeanList.clear();
                        adapter.notifyDataSetChanged();
                        what = 0;
                        currentPage = 1;
                        getCoursesList(currentPage);
                    }
                });
            }
            return convertView;
        }

        class ListViewItem {
            TextView mName;
        }
    }

    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mCoursesListListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {
        @Override
        public void OnStart() {
            // A loading dialog is shown when a request starts; each of the other three callbacks
            // dismisses it.
            showDialog(getActivity());
        }

        @Override
        public void OnCancel() {
            dismissLoaddialog();
            onCoursesLoadFailed();
        }

        @Override
        public void OnError(String error) {
            dismissLoaddialog();
            onCoursesLoadFailed();
        }

        @Override
        public void OnPaserComplete(ResultBean t) {
            dismissLoaddialog();
            // The temp list is cleared first, and every branch below posts a message, even with an
            // empty page, so the refresh or footer state of the list always ends.
            mCourseBeanListTemp.clear();
            if (t != null && TextUtils.isEmpty(t.getCode())) {
                CourseListBean mCourseListBean = (CourseListBean) t.getResult();
                if (mCourseListBean != null) {
                    // The server's page number replaces the local counter, so the next onLoad
                    // counts on from the page actually returned.
                    currentPage = mCourseListBean.getPage();
                    totalPage = mCourseListBean.getTotalPage();
                    if (mCourseListBean.getData() != null) {
                        mCourseBeanListTemp.addAll(mCourseListBean.getData());
                        Message msg = handler.obtainMessage();
                        msg.what = what;
                        handler.sendMessage(msg);
                    } else {
                        mCourseBeanListTemp.addAll(new ArrayList<CourseBean>());
                        Message msg = handler.obtainMessage();
                        msg.what = what;
                        handler.sendMessage(msg);
                    }
                } else {
                    mCourseBeanListTemp.addAll(new ArrayList<CourseBean>());
                    Message msg = handler.obtainMessage();
                    msg.what = what;
                    handler.sendMessage(msg);
                }
            } else {
                mCourseBeanListTemp.addAll(new ArrayList<CourseBean>());
                Message msg = handler.obtainMessage();
                msg.what = what;
                handler.sendMessage(msg);
            }
        }
    };

    /**
     * Ends the footer's loading state after a next-page request that did not complete, and puts
     * the page counter back so the same page is requested again.
     */
    private void onCoursesLoadFailed() {
        if (what == 1) {
            currentPage--;
            mCoursesListView.onLoadComplete();
        }
    }

    @Override
    public void onLoad() {
        // For example, with totalPage 3, pages 2 and then 3 are requested. At page 3 nothing more
        // is requested, and a result size of 0 is passed to the list instead.
        if (currentPage < totalPage) {
            what = 1;
            currentPage++;
            getCoursesList(currentPage);
        } else {
            mCoursesListView.setResultSize(0);
        }
    }

    /**
     * Created as a field, so it runs on the main thread's looper. That lets the merged list and
     * adapter be changed where the views live.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Mode 0 ends the refresh state and replaces the whole list with the new page.
                    mCoursesListView.onRefreshComplete();
                    mCourseBeanList.clear();
                    mCourseBeanList.addAll(mCourseBeanListTemp);
                    break;
                case 1:
                    // Mode 1 ends the footer's loading state and appends the page after the
                    // courses already shown.
                    mCoursesListView.onLoadComplete();
                    mCourseBeanList.addAll(mCourseBeanListTemp);
                    break;

            }
            adapter.notifyDataSetChanged();
            // Passes the size of the latest page, not the total, so a full page of 10 and a short
            // page of 4 are reported differently.
            mCoursesListView.setResultSize(mCourseBeanListTemp.size());
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // The item is read through the view's own adapter, and a null item is ignored. Only the
        // course id is passed on, under "COURSE_ID".
        CourseBean bean = (CourseBean) adapterView.getAdapter().getItem(position);
        if (bean != null) {
            Intent intent = new Intent(getActivity(), HuiSchoolCoursesDetailActivity.class);
            intent.putExtra("COURSE_ID", bean.getCourse_id());
            startActivity(intent);
        }
    }

}
