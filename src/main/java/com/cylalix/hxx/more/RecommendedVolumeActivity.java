/*
 * Shows a list of paper packages from the server and lets the user narrow it by grade, exam type,
 * year and subject through three popups. initData starts four requests at once under one loading
 * dialog: grades, exam types, and years with subjects, plus the package query itself. Three flags
 * record which of the first three replies have come back, and the shared dialog is closed only
 * when all three have. Picking a grade or type row, or pressing finish in the year/subject popup,
 * calls getReVo, which reads the current selections, posts a form entity and refills the list in
 * place. A popup tapped before its data exists is remembered in clickPop and popAnchor, and
 * openPendingPop shows it once the fetches are done.
 */
package com.cylalix.hxx.more;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.manager.AllGradeManager;
import com.cylalix.hxx.bean.InitClassBean;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager.OnWebLoadListener;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.adapter.GridCommonAdapter;
import com.cylalix.hxx.more.adapter.RecommendedSchoolsDetailsAdapter;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.more.bean.ExamTypeBean;
import com.cylalix.hxx.more.bean.RecommendedVolumeBean;
import com.cylalix.hxx.more.bean.RecommendedVolumeListBean;
import com.cylalix.hxx.more.bean.TemporaryScreenBean;
import com.cylalix.hxx.more.bean.YearsBean;
import com.cylalix.hxx.more.manager.DictionaryInfoWebManager;
import com.cylalix.hxx.more.manager.RecommendedVolumeWebManager;
import com.cylalix.hxx.more.manager.TemporaryScreenManager;
import com.cylalix.hxx.utils.LoadingDialog;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.MyGridView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The activity is its own listener for both interfaces: a list tap opens that package's details,
 * and view clicks go to the switch in onClick, which the year/subject popup's reset and finish
 * buttons are wired to.
 */
public class RecommendedVolumeActivity extends BaseActivity implements OnItemClickListener,OnClickListener {

    @ViewInject(R.id.coupon_new_btn)
    private TextView coupon_new_btn;
    @ViewInject(R.id.btn_common)
    private ImageButton mBack;
    @ViewInject(R.id.iv_delete)
    private ImageView mDelete;
    @ViewInject(R.id.et_search)
    private EditText mSearch;
    @ViewInject(R.id.layout_areatype)
    private LinearLayout mClass;
    @ViewInject(R.id.tv_class)
    private TextView mClassTv;
    @ViewInject(R.id.layout_category)
    private LinearLayout mEx;
    @ViewInject(R.id.tv_ex)
    private TextView mExTv;
    @ViewInject(R.id.layout_order)
    private LinearLayout mFilter;
    @ViewInject(R.id.contact_list)
    private ListView mRecommende;

    /**
     * Year and subject popup anchored to mFilter; getPopupWindowInstance treats a non-null value
     * as open and dismisses it instead of opening another.
     */
    private PopupWindow mPopupWindow;
    private PopupWindow mClsPopupWindow;//学段
    private PopupWindow mExPopupWindow;//类型
    private GridCommonAdapter mFilterAdapter1, mFilterAdapter2;
    private RecommendedSchoolsDetailsAdapter mAdapter;
    /**
     * getReVo sends gradeId, typeId, yearsId and subjectName from here. An empty value is also
     * what the synthetic "all" rows carry, so picking one of those sends an empty string.
     */
    private String packageName = "", gradeId = "", typeId = "", schoolId = "", yearsId = "", subjectName = "";
    /**
     * The reset branch writes -1 to both and hands them to the grid adapters' setPosition.
     */
    private int yearPosition = -1, subjectPosition = -1;
    private int currentPage = 0;
    Resources resource = null;
    /**
     * Red text colour applied to the popup row whose name matches the current label; the popups
     * check it for null before using it.
     */
    ColorStateList csl = null;
    /**
     * After a successful grade load, index 0 is a synthetic "全部年级" row with an empty id and the
     * server rows follow; the popup rows are built in this order.
     */
    List<InitClassBean> mgradeList = new ArrayList<InitClassBean>();
    List<ExamTypeBean> mExamType = new ArrayList<ExamTypeBean>();
    List<YearsBean> mYear = new ArrayList<YearsBean>();
    /**
     * Subjects for the filter grid. Each bean carries its own select flag, and getReVo reads the
     * first selected one.
     */
    List<AccountInformationBean> mAccountInformationBean = new ArrayList<AccountInformationBean>();
    //三个筛选接口均返回后才关闭加载框
    private boolean flaggrade =false;
    private boolean flagtype =false;
    private boolean flagyearsubject =false;
    /**
     * True only between initData's package query and its first reply. While it is set, that query
     * neither shows nor closes the dialog, because the dialog opened in initData is shared with
     * the three dictionary fetches and is closed by them.
     */
    private boolean firstIn = false;
    @ViewInject(R.id.left_btn)
    private ImageView left_btn;
    @ViewInject(R.id.right_btn)
    private ImageView right_btn;

    /**
     * Backing list for mAdapter. It is cleared and refilled in place, never reassigned, and then
     * the adapter is notified.
     */
    private List<RecommendedVolumeListBean> paperPackage = new ArrayList<RecommendedVolumeListBean>();
    private LoadingDialog dialog;
    /**
     * requestWindowFeature has to run before any content is set, or Android throws, so it comes
     * before setContentView.
     */
    protected void onCreate(Bundle savedInstanceState) {
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommended_volume);
        // The xUtils injection fills the @ViewInject fields and binds the @Event methods from the
        // layout just set. init uses those fields, so it must run after this line.
        x.view().inject(this);
        init();
    }

    private View navigation_view,status_view;
    private String classname = "",mExam = "";
    private void init() {
        setTintResource(R.drawable.bg_top);
        // On API 19 and above, the two spacer views are resized to the heights that
        // getStatusHeight and getNavigationHeight return.
        if (Build.VERSION.SDK_INT >= 19) {
            navigation_view = findViewById(R.id.navigation_view);
            status_view = findViewById(R.id.status_view);
            int statusheight = getStatusHeight(this);
            int navigationheight = getNavigationHeight(this);
            status_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
            navigation_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
        }

        mSearch.setHint("请输入试卷或学校名称");
        mExTv.setText("全部分类");
        // These default labels are compared against row names when the grade and type popups open.
        // "全部年级" equals the synthetic grade row, so that row starts highlighted.
        mClassTv.setText("全部年级");
        resource = getBaseContext().getResources();
        csl = resource.getColorStateList(R.color.txt_red);
        // The adapter receives paperPackage itself, and later updates only notify it.
        mAdapter = new RecommendedSchoolsDetailsAdapter(getActivity(), paperPackage);
        mRecommende.setOnItemClickListener(this);
        mRecommende.setAdapter(mAdapter);
        initData();
    }

    /**
     * Opens the dialog once, then starts the three dictionary fetches and the package query
     * without waiting on one another.
     */
    private void initData() {
        showDialog(this);
        getGradeList();
        initExamType();
        getYearAndSubject();
        // Set just before getReVo so that its OnStart and first reply see it as true.
        firstIn = true;
        getReVo();
    }

    /**
     * Toggles the year/subject popup. If it is open, it is closed. Otherwise the arrow on
     * coupon_new_btn switches to the pressed icon, and the popup is built now if both lists have
     * data, or after a fresh fetch if either is empty.
     */
    private void getPopupWindowInstance(final View v) {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.select_pressed);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

            coupon_new_btn.setCompoundDrawables(null, null, drawable, null);
            if (mAccountInformationBean == null || mAccountInformationBean.size() == 0
                    || mYear == null || mYear.size() == 0) {
                // This flag is set before the fetch so that the load callback knows the user is
                // waiting for the popup.
                clickPop = true;
                popAnchor = v;
                getYearAndSubject();
            } else {
                initPopuptWindow(v);
            }
        }
    }

    /**
     * Same toggle for the grade popup. A missing list triggers a refetch and a deferred open
     * through openPendingPop.
     */
    private void getClsPopupWindowInstance(final View v) {
        if (mClsPopupWindow != null) {
            mClsPopupWindow.dismiss();
            mClsPopupWindow = null;
        } else {
            if (mgradeList == null || mgradeList.size() == 0) {
                clickPop = true;
                popAnchor = v;
                getGradeList();
            } else {
                initClsPopuptWindow(v);
            }
        }
    }

    /**
     * Same toggle for the exam-type popup, deferring the open when mExamType is empty.
     */
    private void getExPopupWindowInstance(final View v) {
        if (mExPopupWindow != null) {
            mExPopupWindow.dismiss();
            mExPopupWindow = null;
        } else {
            if (mExamType == null || mExamType.size() == 0) {
                clickPop = true;
                popAnchor = v;
                initExamType();
            } else {
                initExPopuptWindow(v);
            }
        }
    }

    /**
     * Builds fresh adapters over mYear and mAccountInformationBean each time it opens. Their reset
     * and finish buttons route to onClick. Dismissing the popup puts the unpressed arrow and the
     * checked background back.
     */
    private void initPopuptWindow(View v) {
        // 获取自定义布局文件的视图
        View popupWindow = LayoutInflater.from(this).inflate(R.layout.filter_dialog, null);
        MyGridView mMyGridView = (MyGridView)popupWindow.findViewById(R.id.gview);
        MyGridView mMyGridView1 = (MyGridView)popupWindow.findViewById(R.id.gview1);
        mFilterAdapter1 = new GridCommonAdapter(this, mYear);
        mFilterAdapter2 = new GridCommonAdapter(this, mAccountInformationBean);
        mMyGridView.setAdapter(mFilterAdapter1);
        mMyGridView1.setAdapter(mFilterAdapter2);

        TextView mReset = (TextView) popupWindow.findViewById(R.id.tv_reset);
        TextView mFinish = (TextView) popupWindow.findViewById(R.id.tv_finish);
        mReset.setOnClickListener(this);
        mFinish.setOnClickListener(this);
        // 创建PopupWindow实例
        mPopupWindow = new PopupWindow(popupWindow,
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());// 点击其他地方消失
        mPopupWindow.setOutsideTouchable(true);//点击其他地方能关闭

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {

                Drawable drawable = getResources().getDrawable(R.drawable.select_unpressed);
                // 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());

                coupon_new_btn.setCompoundDrawables(null, null, drawable, null);
                mFilter.setBackgroundResource(R.drawable.recommended_volume_check);
            }
        });
        // The bar shows the unchecked background only while the popup is up; the dismiss listener
        // above restores it.
        mFilter.setBackgroundResource(R.drawable.recommended_volume_uncheck);
        mPopupWindow.showAsDropDown(v, 0, 0);
    }

    /**
     * Inflates one row per grade into lly_content and gives each row its own click handler, so no
     * ids from onClick are involved.
     */
    private void initClsPopuptWindow(View v) {
        // 获取自定义布局文件的视图
        View popupWindow = LayoutInflater.from(this).inflate(R.layout.video_subject_item, null);
        LinearLayout mContent = (LinearLayout)popupWindow.findViewById(R.id.lly_content);
            // String.replace("", " ") puts a space around every character, so "AB" becomes " A B
            // ". Both sides get the same change, which makes the comparison below equal to a
            // case-insensitive comparison of the raw names.
            String timevalue = mClassTv.getText().toString().replace(""," ");
            for (int i = 0; i < mgradeList.size(); i++) {
                View view = LayoutInflater.from(this).inflate(R.layout.video_content_item, null);
                TextView mTitle = (TextView) view.findViewById(R.id.tv_content);
                mTitle.setText(mgradeList.get(i).getGradeName());
                // Row 0 gets the visible arrow icon and every other row gets the transparent
                // variant.
                if (i == 0) {
                    Drawable drawable = getResources().getDrawable(R.drawable.select_pressed);// 这一步必须要做,否则不会显示.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mTitle.setCompoundDrawables(null, null, drawable, null);
                } else {
                    Drawable drawable = getResources().getDrawable(R.drawable.select_pressed_transparent);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    mTitle.setCompoundDrawables(null, null, drawable, null);
                }
                // The row matching the current label gets the grey background and red text. For
                // example, the initial "全部年级" matches the synthetic row 0.
                if (timevalue.equalsIgnoreCase(mgradeList.get(i).getGradeName().replace(""," "))) {
                    mTitle.setBackgroundResource(R.drawable.drawable_f2f2);
                    if(csl != null){
                        mTitle.setTextColor(csl);
                    }
                }

                // Copied into a final local so that each anonymous listener captures its own
                // index.
                final int position = i;
                mTitle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // classname and gradeId both take the row's grade id; row 0 gives an empty
                        // string.
                        classname = mgradeList.get(position).getGradeId();
                        gradeId = mgradeList.get(position).getGradeId();
                        mClassTv.setText(mgradeList.get(position).getGradeName());
                        // The popup is closed and the field cleared before refetching, so the next
                        // bar tap builds a new popup rather than toggling this one.
                        mClsPopupWindow.dismiss();
                        mClsPopupWindow = null;
                        getReVo();
                    }
                });
                mContent.addView(view);
            }

        // 创建PopupWindow实例
        mClsPopupWindow = new PopupWindow(popupWindow,
                v.getWidth(), LayoutParams.WRAP_CONTENT);
        mClsPopupWindow.setBackgroundDrawable(new BitmapDrawable());// 点击其他地方消失
        mClsPopupWindow.setOutsideTouchable(true);//点击其他地方能关闭

        mClsPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                mClsPopupWindow = null;
            }
        });
        // A y offset of minus the anchor height minus 2 moves the popup up from the anchor's
        // bottom edge, so it starts 2px above the bar's top and covers it.
        mClsPopupWindow.showAsDropDown(v, 0, -v.getHeight() - 2);
    }

    /**
     * Mirrors the grade popup over mExamType. Until a type is picked the label reads "全部分类", which
     * differs from the synthetic "全部类型" row, so no row is highlighted at first.
     */
    private void initExPopuptWindow(View v) {
        // 获取自定义布局文件的视图
        View popupWindow = LayoutInflater.from(this).inflate(R.layout.video_subject_item, null);
        LinearLayout mContent = (LinearLayout)popupWindow.findViewById(R.id.lly_content);
        String timevalue = mExTv.getText().toString().replace(""," ");
        for (int i = 0; i < mExamType.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.video_content_item, null);
            TextView mTitle = (TextView) view.findViewById(R.id.tv_content);
            mTitle.setText(mExamType.get(i).getName());
            if (i == 0) {
                Drawable drawable = getResources().getDrawable(R.drawable.select_pressed);// 这一步必须要做,否则不会显示.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mTitle.setCompoundDrawables(null, null, drawable, null);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.select_pressed_transparent);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                mTitle.setCompoundDrawables(null, null, drawable, null);
            }
            if (timevalue.equalsIgnoreCase(mExamType.get(i).getName().replace(""," "))) {
                mTitle.setBackgroundResource(R.drawable.drawable_f2f2);
                if(csl != null){
                    mTitle.setTextColor(csl);
                }
            }

            final int position = i;
            mTitle.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The synthetic "全部类型" row has an empty id, so choosing it sends an empty
                    // typeId.
                    typeId =mExamType.get(position).getId();
                    mExTv.setText(mExamType.get(position).getName());
                    mExPopupWindow.dismiss();
                    mExPopupWindow = null;
                    getReVo();
                }
            });
            mContent.addView(view);
        }
        // 创建PopupWindow实例
        mExPopupWindow = new PopupWindow(popupWindow,
                v.getWidth(), LayoutParams.WRAP_CONTENT);
        mExPopupWindow.setBackgroundDrawable(new BitmapDrawable());// 点击其他地方消失
        mExPopupWindow.setOutsideTouchable(true);//点击其他地方能关闭
        mExPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                mExPopupWindow = null;
            }
        });
        mExPopupWindow.showAsDropDown(v, 0, -v.getHeight() - 2);
    }

    @Event(R.id.btn_common)
    private void backClick(View v) {
        // Both the common back button and left_btn just close the activity.
        finish();
    }

    //点击搜索
    @Event(R.id.right_btn)
    private void rightClick(View v) {
        // Opens SearchActivity; nothing from this screen is put in the intent.
        Intent searchIntent = new Intent(getActivity(),SearchActivity.class);
        getActivity().startActivity(searchIntent);

    }

  //返回
    @Event(R.id.left_btn)
    private void leftClick(View v) {
        finish();
    }

    @Event(R.id.layout_order)
    private void filterOnClick(View v) {
        // Unlike the grade and type bars, there is no data check here; an empty year or subject
        // list sends getPopupWindowInstance down its fetch-and-defer path.
        getPopupWindowInstance(mFilter);
    }

    @Event(R.id.layout_areatype)
    private void classOnClick(View v) {
        // A tap is ignored while the grade list is empty, so this bar does nothing until a grade
        // load succeeds with rows.
        if (mgradeList != null&&mgradeList.size() >0) {
            getClsPopupWindowInstance(mClass);
        }
    }

    @Event(R.id.layout_category)
    private void exOnClick(View v) {
        if (mExamType != null&&mExamType.size() >0) {
            getExPopupWindowInstance(mEx);
        }
    }

    @Event(R.id.iv_delete)
    private void deleteOnClick(View v) {
        // Only clears the box when it holds text; the search text is not part of getReVo's query.
        if (!TextUtils.isEmpty(mSearch.getText().toString())) {
            mSearch.setText("");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent nameIntent = new Intent(this, NameTicketDetailsActivity.class);
        nameIntent.putExtra("package_id", paperPackage.get(position).getPackage_id());
        nameIntent.putExtra("package_name", paperPackage.get(position).getPackage_name());
        startActivity(nameIntent);
    }

    /**
     * Takes the first year flagged as selected and the first subject flagged as selected. If none
     * is flagged, for example after reset, the fields keep their previous values, which reset has
     * already cleared to "".
     */
    private void getReVo() {
        if(mYear != null&& mYear.size() >0){
            for(int i =0;i<mYear.size();i++){
                if(mYear.get(i).isSelect()){
                    // After a year load, row 0 is the synthetic "全部" entry with an empty id and is
                    // the only one selected, so the default query sends an empty yearsId.
                    yearsId = mYear.get(i).getId();
                    break;
                }
            }
        }
        if(mAccountInformationBean != null&& mAccountInformationBean.size() >0){
            for(int i =0;i<mAccountInformationBean.size();i++){
                if(mAccountInformationBean.get(i).isSelect()){
                    subjectName = mAccountInformationBean.get(i).getSubjectName();
                    // Subjects are sent by name rather than id, so the synthetic "全部" name is
                    // turned into an empty string here.
                    if("全部".equals(subjectName)){
                        subjectName = "";
                    }
                    break;
                }
            }
        }
        // A new manager and listener are made for each query.
        RecommendedVolumeWebManager reVoManager = new RecommendedVolumeWebManager(this, UrlUtil.ROOT_URL);
        reVoManager.setManagerListener(new OnWebLoadListener<ResultBean>() {

            @Override
            public void OnStart() {
                if(!firstIn){
                    showDialog(RecommendedVolumeActivity.this);
                }
            }

            @Override
            public void OnPaserComplete(ResultBean t) {
                // On the first reply firstIn is only cleared, because initData's dialog is closed
                // by the dictionary callbacks. Later replies close the dialog their own OnStart
                // opened.
                if(!firstIn){
                    dismissLoaddialog();
                }else{
                    firstIn=false;
                }
                 // Cleared before the outcome is checked, so a reply with a non-empty code leaves
                 // the list empty. An empty or null code counts as success.
                 paperPackage.clear();
                if (t != null&&StringUtil.isNullOrEmpty(t.getCode())) {
                    RecommendedVolumeBean rvBean = (RecommendedVolumeBean)t.getResult();
                    if (rvBean.getPaperPackage() != null) {
                        paperPackage.addAll(rvBean.getPaperPackage());
                    }
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void OnError(String error) {
                // On error or cancel the dialog is handled the same way, but paperPackage is left
                // as it was.
                if(!firstIn){
                    dismissLoaddialog();
                }else{
                    firstIn=false;
                }
            }

            @Override
            public void OnCancel() {
                if(!firstIn){
                    dismissLoaddialog();
                }else{
                    firstIn=false;
                }
            }
        });
        // The package name and school arguments are always passed as empty strings here.
        reVoManager.startManager(reVoBuildHttpEntity(gradeId, typeId, "", "", yearsId, subjectName));

    }

    /**
     * Collects the six filters in a fixed order and passes them through UrlUtil.dealParams with
     * the method name before form-encoding as UTF-8. If the encoding throws, the stack trace is
     * printed and null is returned.
     */
    private HttpEntity reVoBuildHttpEntity(String gradeId, String typeId, String packageName, String schoolId, String yearsId, String subjectName){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(ZBasicNameValuePair.createBasicNameValuePair("gradeId", gradeId));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("typeId", typeId));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("packageName", packageName));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("schoolId", schoolId));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("yearsId", yearsId));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("subjectName", subjectName));
        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(UrlUtil.dealParams(params, "hks.queryExamPackage",this),
                    HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Logs the raw params as they were before dealParams processed them.
        LogUtils.d("hxx","多条件查询套卷---entity"+params.toString());
        return entity;
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_cls1:
            case R.id.tv_cls2:
            case R.id.tv_cls3:
            case R.id.tv_cls4:
            case R.id.tv_cls5:
            case R.id.tv_cls6:

                // In these branches the label text itself is stored as gradeId or typeId, whereas
                // the row listeners in the popups store ids. The list is not refetched here.
                if(v instanceof TextView) {
                    mClassTv.setText(((TextView) v).getText().toString());
                    gradeId = ((TextView) v).getText().toString();
                }
                if (mClsPopupWindow != null) {
                    mClsPopupWindow.dismiss();
                    mClsPopupWindow = null;
                }
                break;
            case R.id.tv_ex1:
            case R.id.tv_ex2:
            case R.id.tv_ex3:
            case R.id.tv_ex4:
                if(v instanceof TextView) {
                    mExTv.setText(((TextView) v).getText().toString());
                    typeId = ((TextView) v).getText().toString();
                }
                if (mExPopupWindow != null) {
                    mExPopupWindow.dismiss();
                    mExPopupWindow = null;
                }
                break;
            // Reset only clears the selections; no query runs until finish is pressed.
            case R.id.tv_reset:
                yearPosition = -1;
                subjectPosition = -1;
                yearsId = "";
                subjectName = "";
                // Years and subjects carry their own selected flags, which getReVo reads, so
                // those are cleared too.
                for (int i = 0; i < mYear.size(); i++) {
                    mYear.get(i).setSelect(false);
                }
                for (int i = 0; i < mAccountInformationBean.size(); i++) {
                    mAccountInformationBean.get(i).setSelect(false);
                }
                // The adapters get position -1 and redraw, so no cell shows as chosen.
                mFilterAdapter1.setPosition(yearPosition);
                mFilterAdapter1.notifyDataSetChanged();

                mFilterAdapter2.setPosition(subjectPosition);
                mFilterAdapter2.notifyDataSetChanged();
                break;
            // Closes the popup and then queries, so getReVo reads whatever select flags the year
            // and subject beans carry at this point.
            case R.id.tv_finish:
                if (mPopupWindow != null) {
                    mPopupWindow.dismiss();
                    mPopupWindow = null;
                }
                getReVo();
                break;
            default:
                break;
        }

    }

    /**
     * 全部类型
     */
    private void initExamType() {
        DictionaryInfoWebManager reVoManager1 = new DictionaryInfoWebManager(getActivity(), UrlUtil.ROOT_URL);
        reVoManager1.setManagerListener(onDirInfo);
        // The reply goes to onDirInfo, which follows the same three-flag dialog rule as the other
        // two dictionary fetches.
        reVoManager1.startManager(buildHttpEntity("4"));
    }

    /**
     * The three dictionary listeners share one pattern. OnStart shows the dialog only if all three
     * flags are already true, which happens only after the first round because the flags are never
     * reset. Each completion sets its own flag and closes the dialog once all three are set.
     */
    private OnWebLoadListener<ResultBean> onDirInfo = new OnWebLoadListener<ResultBean>() {

        @Override
        public void OnStart() {
            if(flaggrade&&flagyearsubject&&flagtype){
                showDialog(RecommendedVolumeActivity.this);
            }
        }

        @Override
        public void OnPaserComplete(ResultBean t) {
            // The flag is set before the check, so whichever of the three replies comes last
            // closes the dialog.
            flagtype =true;
            if(flaggrade&&flagyearsubject&&flagtype){
                dismissLoaddialog();
            }
            if (t != null&&StringUtil.isNullOrEmpty(t.getCode())) {
                List<ExamTypeBean> typeList = (List<ExamTypeBean>)t.getResult();
                // The list is replaced on any success code: the synthetic "全部类型" row with empty
                // fields goes first, then the server's types.
                mExamType.clear();
                ExamTypeBean mExamTypeBean = new ExamTypeBean();
                mExamTypeBean.setIcon("");
                mExamTypeBean.setId("");
                mExamTypeBean.setIntroduction("");
                mExamTypeBean.setName("全部类型");
                mExamTypeBean.setParent_id("");
                mExamTypeBean.setpId("");
                mExamType.add(mExamTypeBean);
                mExamType.addAll(typeList);
            }
            // Called only on the success path, so after an error or cancel the pending popup stays
            // pending until a later successful reply.
            openPendingPop();
        }

        @Override
        public void OnError(String error) {
            flagtype =true;
            if(flaggrade&&flagyearsubject&&flagtype){
                dismissLoaddialog();
            }
        }

        @Override
        public void OnCancel() {
            flagtype =true;
            if(flaggrade&&flagyearsubject&&flagtype){
                dismissLoaddialog();
            }
        }
    };

    /**
     * A tap that found its data missing sets clickPop and records the bar in popAnchor;
     * openPendingPop clears it once all three loads have finished.
     */
    private boolean clickPop = false;
    private View popAnchor = null;

    /**
     * The anchor is matched by identity: mClass opens the grade popup, mEx the type popup, and
     * anything else the year/subject popup on mFilter.
     */
    private void openPendingPop() {
        if (flaggrade && flagyearsubject && flagtype && clickPop) {
            clickPop = false;
            if (popAnchor == mClass) {
                initClsPopuptWindow(mClass);
            } else if (popAnchor == mEx) {
                initExPopuptWindow(mEx);
            } else {
                initPopuptWindow(mFilter);
            }
        }
    }

    private HttpEntity buildHttpEntity(String queryId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(ZBasicNameValuePair.createBasicNameValuePair("queryId", "4"));
        // UrlUtil.dealParams is given the query list together with the method name, and its result
        // is what gets encoded.
        List<NameValuePair> newparams = UrlUtil.dealParams(params, "temporary.dictionary",this);
        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(newparams,
                    HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d("hxx","---查全部类型---"+params.toString());
        return entity;
    }

    /**
     * 全部年级
     */
    private void getGradeList() {
        // The reply goes to onReScistenerad, which applies the shared three-flag dialog rule.
        AllGradeManager reVoManager = new AllGradeManager(this, UrlUtil.ROOT_URL);
        reVoManager.setManagerListener(onReScistenerad);
        reVoManager.startManager(createGradeListEntity());
    }

    private OnWebLoadListener<ResultBean> onReScistenerad = new OnWebLoadListener<ResultBean>() {

        @Override
        public void OnStart() {
            if(flaggrade&&flagyearsubject&&flagtype){
                showDialog(RecommendedVolumeActivity.this);
            }
        }

        @Override
        public void OnPaserComplete(ResultBean t) {
            flaggrade =true;
            if(flaggrade&&flagyearsubject&&flagtype){
                dismissLoaddialog();
            }
            if (t != null&&StringUtil.isNullOrEmpty(t.getCode())) {
                List<InitClassBean> mList = (List<InitClassBean>) t.getResult();
                // The list is replaced only when the server returns rows. An empty or missing list
                // keeps the previous contents, so classOnClick keeps ignoring taps if none ever
                // arrived.
                if(mList != null && mList.size() >0){
                    mgradeList.clear();
                    InitClassBean mInitClassBean = new InitClassBean();
                    mInitClassBean.setGradeId("");
                    mInitClassBean.setGradeName("全部年级");
                    mInitClassBean.setSortNum("");
                    mgradeList.add(mInitClassBean);
                    mgradeList.addAll(mList);
                }
            }
            // Runs after a successful reply even when the list stayed unchanged, so a deferred
            // grade popup may still open on another popup's data.
            openPendingPop();
        }

        @Override
        public void OnError(String error) {
            flaggrade =true;
            if(flaggrade&&flagyearsubject&&flagtype){
                dismissLoaddialog();
            }

        }

        @Override
        public void OnCancel() {
            flaggrade =true;
            if(flaggrade&&flagyearsubject&&flagtype){
                dismissLoaddialog();
            }
        }
    };

    private HttpEntity createGradeListEntity() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // No query parameters are added; only the method name goes through dealParams.
        List<NameValuePair> newparams = UrlUtil.dealParams(params, "temporary.allGrade",this);
        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(newparams,
                    HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d("hxx","---查全部年级---"+params.toString());
        return entity;
    }

    //获取年和学科
    public void getYearAndSubject() {
        // The listener is anonymous but follows the same flag and dialog rule, using
        // flagyearsubject.
        TemporaryScreenManager ysManager = new TemporaryScreenManager(this, UrlUtil.ROOT_URL);
        ysManager.setManagerListener(new OnWebLoadListener<ResultBean>() {
            @Override
            public void OnStart() {
                if(flaggrade&&flagyearsubject&&flagtype){
                    showDialog(RecommendedVolumeActivity.this);
                }
            }

            @Override
            public void OnPaserComplete(ResultBean t) {
                flagyearsubject =true;
                if(flaggrade&&flagyearsubject&&flagtype){
                    dismissLoaddialog();
                }
                if (t != null&&StringUtil.isNullOrEmpty(t.getCode())) {
                    TemporaryScreenBean tsBean = (TemporaryScreenBean)t.getResult();
                    if (tsBean != null) {
                        // Years are replaced only when the reply has a screen bean with a year
                        // list. Row 0 becomes the selected "全部" entry and every server year is
                        // deselected.
                        List<YearsBean> mList = tsBean.getYear();
                        if (mList != null) {
                            mYear.clear();
                            YearsBean yearsBean = new YearsBean();
                            yearsBean.setIcon("");
                            yearsBean.setId("");
                            yearsBean.setIntroduction("");
                            yearsBean.setName("全部");
                            yearsBean.setParent_id("");
                            yearsBean.setpId("");
                            mYear.add(yearsBean);
                            mYear.addAll(mList);
                            if(mYear != null&&mYear.size() >0){
                                for(int i =0;i<mYear.size();i++){
                                    if(i == 0){
                                        mYear.get(i).setSelect(true);
                                    }else{
                                        mYear.get(i).setSelect(false);
                                    }
                                }
                            }
                        }
                    }

                    // On any success code the subject list is cleared and reseeded with "全部", even
                    // if no screen bean came back. Select flags are set, with row 0 selected, only
                    // when the server sent subjects.
                    List<AccountInformationBean> mList1 = tsBean != null ? tsBean.getSubject() : null;
                    mAccountInformationBean.clear();
                    AccountInformationBean mAccountInformationBeanTemp = new AccountInformationBean();
                    mAccountInformationBeanTemp.setSortNum("");
                    mAccountInformationBeanTemp.setSubjectId("");
                    mAccountInformationBeanTemp.setSubjectName("全部");
                    mAccountInformationBean.add(mAccountInformationBeanTemp);
                    if (mList1 != null) {
                        mAccountInformationBean.addAll(mList1);
                        if(mAccountInformationBean != null&&mAccountInformationBean.size() >0){
                            for(int i =0;i<mAccountInformationBean.size();i++){
                                if(i == 0){
                                    mAccountInformationBean.get(i).setSelect(true);
                                }else{
                                    mAccountInformationBean.get(i).setSelect(false);
                                }
                            }
                        }
                    }
                }
                openPendingPop();
            }

            @Override
            public void OnError(String error) {
                flagyearsubject =true;
                if(flaggrade&&flagyearsubject&&flagtype){
                    dismissLoaddialog();
                }

            }

            @Override
            public void OnCancel() {
                flagyearsubject =true;
                if(flaggrade&&flagyearsubject&&flagtype){
                    dismissLoaddialog();
                }
            }
        });
        ysManager.startManager(createYSEntity());
    }

    private HttpEntity createYSEntity() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Sent through dealParams under the method name temporary.screen, like the other
        // dictionary requests.
        params.add(ZBasicNameValuePair.createBasicNameValuePair("queryId", "10"));
        List<NameValuePair> newparams = UrlUtil.dealParams(params, "temporary.screen",this);
        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(newparams,
                    HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d("hxx","---查全部年和学科---"+params.toString());
        return entity;
    }
}
