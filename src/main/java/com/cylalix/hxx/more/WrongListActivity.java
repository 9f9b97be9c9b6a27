/*
 * Shows a subject's wrong-question papers fetched from the server, filtered by a semester tab and
 * a source category chosen in a drop-down popup. onCreate reads the position, subject code and
 * title from the intent extras and requests the list with the default semester "1" and empty
 * source code. Each request goes through a new WrongListNewManager whose callback,
 * onReVoListenerad, either builds a fresh WrongListBaseAdapter or shows the empty view. In the
 * popup, tabs change only the semester and the grid highlight; a grid button tap sends a new
 * request with the current semester and chosen source code, records that pair, and closes the
 * popup. Tapping a row opens WrongBySubjectWebActivity with that row's bean.
 */
package com.cylalix.hxx.more;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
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
import com.cylalix.hxx.more.bean.WrongListNewBean;
import com.cylalix.hxx.more.bean.WrongListResp;
import com.cylalix.hxx.more.manager.WrongListNewManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//错题首页
public class WrongListActivity extends BaseActivity {
    @ViewInject(R.id.tv_title_name)
    private TextView mTitle;
    @ViewInject(R.id.lly_no_network)
    private LinearLayout nodata;
    private ListView lst;
    /**
     * 错题列表
     */
    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> onReVoListenerad = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {
        @Override
        public void OnStart() {
            showDialog(WrongListActivity.this);
        }

        @Override
        public void OnCancel() {
            dismissLoaddialog();
        }

        @Override
        public void OnError(String errorStr) {
            dismissLoaddialog();
        }

        @Override
        public void OnPaserComplete(ResultBean t) {
            dismissLoaddialog();
            if (t != null){
                WrongListResp resp = (WrongListResp) t.getResult();
                ArrayList<WrongListNewBean> list = null;
                if (resp != null){
                    list = resp.datas;
                }
                if (list!=null && list.size()>0) {
                    // A new adapter replaces the old one on each load; the row click listener
                    // reads mAdapter, which is only set here, so rows can be clicked only after a
                    // successful load.
                    mAdapter = new WrongListBaseAdapter(list);
                    lst.setAdapter(mAdapter);
                    lst.setVisibility(View.VISIBLE);
                    nodata.setVisibility(View.GONE);
                }else {
                    lst.setVisibility(View.GONE);
                    nodata.setVisibility(View.VISIBLE);
                }
            }else{
                lst.setVisibility(View.GONE);
                nodata.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Index from the "positionStr" extra that picks the row text color and icon; TextColors and
     * DrawableIds each have 10 entries, so it must lie in 0 to 9.
     */
    int posStr;
    String subjectCode;
    WrongListBaseAdapter mAdapter;
    private View navigation_view;
    private View status_view;
    /**
     * Index of the highlighted popup tab; it starts at 0 to match the default semester "1".
     */
    private int curPos = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView because a window feature must be
        // requested before any content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_list);
        // Fills the @ViewInject fields mTitle and nodata; it must run before init(), which uses
        // nodata.
        x.view().inject(this);
        init();
        lst = (ListView) findViewById(R.id.lt);
        Intent intent = getIntent();
        posStr = intent.getExtras().getInt("positionStr");
        subjectCode = intent.getExtras().getString("subjectCode");
        mTitle.setText(intent.getExtras().getString("title"));

        lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WrongListNewBean bean = (WrongListNewBean) mAdapter.getItem(position);
                Intent intent = new Intent(WrongListActivity.this,WrongBySubjectWebActivity.class);
                intent.putExtra("bean",bean);
                startActivity(intent);
            }
        });
        // The first load uses the field defaults, semester "1" and sourceCode "", so no sourceCode
        // parameter is sent.
        getWrongList(semester,sourceCode);
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_choose:
                showPupWindow(v);
                break;
        }
    }
    /**
     * The semester and source code of the last request made from the grid, kept so that switching
     * back to that semester's tab can highlight the active source again.
     */
    private String savedSemeter = "1";
    private String savedSourceCode = "";
    /**
     * The three popup semester tabs, filled the first time the popup is built; a tab's array index
     * is also its tag and the pos passed to onPupWindowTabChange.
     */
    TextView[] tabs = new TextView[3];
    private void init() {
        setTintResource(R.drawable.bg_top);
        // On API 19 and above, the spacer views are sized to the heights returned by
        // getStatusHeight and getNavigationHeight.
        if (Build.VERSION.SDK_INT >= 19) {
            navigation_view=findViewById(R.id.navigation_view);
            status_view=findViewById(R.id.status_view);
            int statusheight=getStatusHeight(this);
            int navigationheight=getNavigationHeight(this);
            LinearLayout.LayoutParams paparams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,statusheight);
            status_view.setLayoutParams(paparams);
            paparams=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,navigationheight);
            navigation_view.setLayoutParams(paparams);
        }
        // The empty view stays hidden until the first response decides between it and the list.
        nodata.setVisibility(View.GONE);
    }

    /**
     * 获取错题列表
     * @param semester
     */
    public void getWrongList(String semester, String sourceCode){
        // A new manager is created for every call, and results always arrive through
        // onReVoListenerad; overlapping calls are not merged or cancelled here.
        WrongListNewManager reVoManager = new WrongListNewManager(WrongListActivity.this, UrlUtil.ROOT_URL);
        reVoManager.setManagerListener(onReVoListenerad);
        reVoManager.startManager(buildHttpEntity(semester,sourceCode));

    }

    /**
     * 纯获取错题的请求数据
     *
     * @return
     */
    private HttpEntity buildHttpEntity(String semester,String sourcecode) {
        // The user's personid is sent as "usercode" together with the subjectCode taken from the
        // intent.
        String loginname = AamUserBeanUtils.getInstance().getAamUserBean().getPersonid();
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(ZBasicNameValuePair.createBasicNameValuePair("usercode", loginname));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("subjectCode", subjectCode));
        UrlEncodedFormEntity entity = null;
        try {
            // dealParams receives only usercode and subjectCode with the method name; semester and
            // sourceCode are appended after it returns, so they are not part of what it processes.
            params = UrlUtil.dealParams(params,"errornote.queryErrorNoteStatisticsBySSS",this);

            params.add(ZBasicNameValuePair.createBasicNameValuePair("semester", semester));
            // An empty code, as for the first grid entry, leaves out sourceCode altogether instead
            // of sending an empty value.
            if (!TextUtils.isEmpty(sourcecode)) {
                params.add(ZBasicNameValuePair.createBasicNameValuePair("sourceCode", sourcecode));
            }

            entity = new UrlEncodedFormEntity(params, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If encoding fails, entity stays null and null is what startManager receives.
            e.printStackTrace();
        }
        return entity;
    }


    /**
     * ChooseStrs and sourceCodes are parallel arrays of 7: grid button i shows ChooseStrs[i] and
     * requests sourceCodes[i]. TextColors and DrawableIds are parallel arrays of 10, indexed by
     * posStr.
     */
    public static final String[] ChooseStrs = {"全部", "作业", "测验", "考试", "练习", "笔记", "手机"};
    public static final int[] TextColors = {0xffffc381, 0xff84cdff, 0xffffa8a8, 0xffc7b2f7, 0xff65dfa2, 0xff5eddde, 0xfff0d774, 0xfff3bafc, 0xff81deef, 0xff81b2ef};
    public static final int[] DrawableIds = {R.drawable.icon_11, R.drawable.icon_22,
            R.drawable.icon_3, R.drawable.icon_4, R.drawable.icon_5, R.drawable.icon_6, R.drawable.icon_7,
            R.drawable.icon_8, R.drawable.icon_9, R.drawable.icon_10};

    public static final ArrayList<String> strs = new ArrayList<String>();

    class WrongListBaseAdapter extends BaseAdapter {
        private ArrayList<WrongListNewBean> datas;

        public WrongListBaseAdapter(ArrayList<WrongListNewBean> datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row view is inflated on every call, so the layout listener below is attached
            // once per fresh view.
            convertView = LayoutInflater.from(WrongListActivity.this).inflate(
                    R.layout.wrong_list_item, null);
            final TextView tv = (TextView) convertView
                    .findViewById(R.id.tv_subject);
            final ImageView iv = (ImageView) convertView.findViewById(R.id.iv_flag);
            TextView tv_errorCount = (TextView) convertView.findViewById(R.id.tv_errorCount);
            ViewTreeObserver vto = tv.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Once layout is done, the flag icon is stretched to the subject text's height
                    // plus 10 px, keeping its measured width. The listener then goes, since the new
                    // size asks for another layout pass, which would call it again.
                    tv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iv.getWidth(), tv.getHeight() + 10);
                    iv.setLayoutParams(layoutParams);

                }
            });
            WrongListNewBean bean = datas.get(position);
            tv.setText(bean.paperName + "");
            // Shows the paper's errorCount inside the sentence, for example 3 gives "还有3道错题".
            tv_errorCount.setText("还有" + bean.errorCount + "道错题");
            // Every row uses the same color and icon, chosen by the activity's posStr rather than
            // by the row position.
            tv.setTextColor(TextColors[posStr]);
            iv.setBackgroundResource(DrawableIds[posStr]);
            return convertView;
        }
    }

    public static final String[] sourceCodes = {"", "SP1458819124839", "SP1488953094179", "SP1488953110911",
            "SP1460533119748", "SP1488953149669", "SP1488953161722"};
    public boolean pupWindowIsShow = false;
    PopupWindow popUpWindow = null;

    /**
     * Switches the highlighted tab and semester without sending a request. pos becomes semester
     * pos + 1, so pos 0 gives "1" and pos 2 gives "3". If that semester is the saved one, the
     * saved source code is highlighted again. Otherwise sourceCode becomes "No Data", which
     * matches no entry in sourceCodes, so no button is green and any grid tap will send a request.
     * Tapping the tab that is already current does nothing.
     */
    public void onPupWindowTabChange(int pos){
        if (curPos != pos) {
            semester = pos + 1 + "";
            if (semester.equals(savedSemeter)) {
                sourceCode = savedSourceCode;
            } else {
                sourceCode = "No Data";
            }

            // Redraws the grid so the green button follows the new sourceCode.
            gridViewadapter.notifyDataSetChanged();
            for (int i = 0; i < tabs.length; i++) {
                if (i == pos) {
                    tabs[pos].setBackgroundColor(0xfff0eee5);
                    tabs[pos].setTextColor(0xff535353);
                } else {
                    tabs[i].setBackgroundColor(0xffdad8d1);
                    tabs[i].setTextColor(0xffb3b0b0);
                }
            }
            curPos = pos;
        }

    }

    public void showPupWindow(View triggerView) {
        // The popup and its tab listeners are built once, on the first call, and then reused.
        if (popUpWindow == null) {
            final View contentView = LayoutInflater.from(this).inflate(R.layout.wrong_popup_item, null);

            GridView gv = (GridView) contentView.findViewById(R.id.gv);
            gv.setAdapter(gridViewadapter);

            tabs[0] = (TextView) contentView.findViewById(R.id.tab1);
            tabs[1] = (TextView) contentView.findViewById(R.id.tab2);
            tabs[2] = (TextView) contentView.findViewById(R.id.tab3);
            int count = 0;
            for (TextView tv : tabs) {
                // Each listener reads the tag set here, so tab i reports pos i.
                final int tag = count++;
                tv.setTag(tag);
                tv.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                       onPupWindowTabChange((Integer)v.getTag());
                    }
                });
            }
            popUpWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // A background drawable is set so that touching outside the popup or pressing back
            // dismisses it.
            popUpWindow.setBackgroundDrawable(new BitmapDrawable(null, ""));
            popUpWindow.setFocusable(true);
            popUpWindow.setOutsideTouchable(true);
            popUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Clearing the flag on every dismissal, whether from outside, back or a grid
                    // tap, lets the next choose tap show the popup again.
                    pupWindowIsShow = false;
                }
            });
        }
        // Stops a second tap from calling showAsDropDown on a popup that is already showing.
        if (!pupWindowIsShow) {
            popUpWindow.showAsDropDown(triggerView);
            pupWindowIsShow = true;
        }
    }

    /**
     * The current selection: semester changes only through the tabs, while sourceCode changes on a
     * grid tap or a tab switch.
     */
    private String semester = "1";
    private String sourceCode = "";
    BaseAdapter gridViewadapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return ChooseStrs.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Button button = new Button(WrongListActivity.this);
            button.setBackgroundResource(R.drawable.round_white_shape);
            button.setText(ChooseStrs[position]);
            // The button whose code equals the current sourceCode is drawn green; with "No Data"
            // none is.
            if (sourceCodes[position].equals(sourceCode)) {
                button.setTextColor(0xff7fb453);
            } else {
                button.setTextColor(0xff535353);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the source that is already active does nothing and leaves the popup
                    // open.
                    if (!sourceCodes[position].equals(sourceCode)) {
                        // The request takes the new code as an argument, so it is sent before the
                        // fields change. The fields and the saved pair are then updated, so a
                        // later tab switch can restore this highlight.
                        getWrongList(semester,sourceCodes[position]);

                        sourceCode = sourceCodes[position];
                        savedSemeter = semester;
                        savedSourceCode = sourceCode;

                        popUpWindow.dismiss();
                    }
                }
            });
            return button;
        }
    };

}
