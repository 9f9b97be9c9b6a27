/*
 * Shows the subjects of one grade as a foldable list, lets the user pick a textbook edition for
 * each subject, and saves the picks to the local database and the server. The PracticeSubjectBean
 * extra supplies the subject list and grade id once in init. Opening a subject with no editions
 * yet loaded requests them through EditionsManager, and the reply rebuilds the list adapter.
 * Tapping an edition changes the shared mSubjectList and sets isChangeEdition. Back then finishes
 * at once, or first runs editionAdd, which posts every subject's edition and finishes in the reply
 * listener.
 */
package com.cylalix.hxx.practice;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.db.HxxLocalDatabase;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.practice.bean.EditionsBean;
import com.cylalix.hxx.practice.bean.PracticeSubjectBean;
import com.cylalix.hxx.practice.manager.EditionAddManager;
import com.cylalix.hxx.practice.manager.EditionsManager;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.view.MyGridView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TextbookVersionActivity extends BaseActivity {
    @ViewInject(R.id.ibtn_search)
    private ImageButton mSearch;
    @ViewInject(R.id.tv_title_name)
    private TextView mTitle;
    @ViewInject(R.id.back_btn)
    private ImageButton mNews;
    @ViewInject(R.id.btn_common)
    private ImageButton mBack;
    @ViewInject(R.id.testbookListView1)
    private ListView mtestbookListView1;

    private PracticeSubjectBean mPracticeSubjectBean;
    private List<AccountInformationBean> mSubjectList;
    private BookVersionAdapter mBookVersionAdapter;
    private ItemVersionGridViewAdapter mItemVersionGridViewAdapter;
    private String gradeId;
    /**
     * Set only by an edition tap in the grid adapter; it decides whether the back button uploads
     * before closing or simply finishes.
     */
    private boolean isChangeEdition = false;
    public String current_volumeName;
    public String current_volumeId;
    /**
     * Row of the last opened subject, set in the row click before the edition request so that the
     * reply in onEditionsListener knows which subject gets the editions.
     */
    private int indexPosition;
    private View status_view;
    private View navigation_view;

    @Override
    protected void onCreate(Bundle arg0) {
        // The window feature must be requested before super.onCreate and setContentView add
        // content, because Android rejects feature requests once content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(arg0);
        setContentView(R.layout.textbook_version);
        // Injection runs after setContentView so that the @ViewInject fields resolve against the
        // inflated layout.
        x.view().inject(this);
        init();
    }

    private void init() {
        setTintResource(R.drawable.bg_top);
        // Only from KitKat on are the status and navigation spacer views resized, to the heights
        // reported by getStatusHeight and getNavigationHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            navigation_view=(View)findViewById(R.id.navigation_view);
            status_view=(View)findViewById(R.id.status_view);
            int statusheight = getStatusHeight(this);
            int navigationheight = getNavigationHeight(this);
            LinearLayout.LayoutParams statusRL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,statusheight);
            LinearLayout.LayoutParams navigationRL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,navigationheight);
            status_view.setLayoutParams(statusRL);
            navigation_view.setLayoutParams(navigationRL);
        }
        mBack.setImageResource(R.drawable.ic_back);
        mSearch.setVisibility(View.INVISIBLE);
        mNews.setVisibility(View.INVISIBLE);
        mTitle.setText("教材版本");
        // The field bound to btn_common acts as the back button here; with pending edition changes
        // it leaves closing to the upload listener.
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChangeEdition) {
                    editionAdd();
                } else {
                    finish();
                }
            }
        });
        mPracticeSubjectBean = (PracticeSubjectBean) getIntent().getSerializableExtra("PracticeSubjectBean");
        // Without the extra, no adapter is set and mSubjectList and gradeId stay null.
        if (mPracticeSubjectBean != null) {
            mSubjectList = mPracticeSubjectBean.getmAccountInformationBean();
            gradeId = mPracticeSubjectBean.getGradeId();
            mBookVersionAdapter = new BookVersionAdapter(this, mSubjectList);
            mtestbookListView1.setAdapter(mBookVersionAdapter);
        }
    }

    /**
     * Listener for the per-subject edition request; each reply targets the subject at
     * indexPosition.
     */
    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> onEditionsListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

        @Override
        public void OnStart() {
            showDialog(TextbookVersionActivity.this);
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
            // Here an empty result code counts as success, unlike mEditionAddListener, which wants
            // code "0".
            if (null != mResultBean && TextUtils.isEmpty(mResultBean.getCode())) {
                List<EditionsBean> editions = (List<EditionsBean>) mResultBean.getResult();
                if (editions != null && editions.size() > 0) {
                    // Stores the editions on the subject, whose fold flag the click has already
                    // cleared. The new adapter starts with an empty view cache, so each row is
                    // rebuilt and the opened row now gets its grid. setSelection then returns the
                    // list to that row.
                    mSubjectList.get(indexPosition).setmEditionsList(editions);
                    BookVersionAdapter adapter = new BookVersionAdapter(TextbookVersionActivity.this, mSubjectList);
                    mtestbookListView1.setAdapter(adapter);
                    mtestbookListView1.setSelection(indexPosition);
                }
            }
        }

    };

    /**
     * 获取教材版本
     * gradeId  年级id
     * subjectId  学科id
     */
    private void getEditionsList(String gradeId, String subjectId) {
        EditionsManager manager = new EditionsManager(TextbookVersionActivity.this, UrlUtil.ROOT_URL);
        manager.setManagerListener(onEditionsListener);
        manager.startManager(buildHttpEntity(gradeId, subjectId));
    }

    private HttpEntity buildHttpEntity(String gradeId, String subjectId) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // The key is sent as spelled, "gardeId", next to "subjectId".
        params.add(ZBasicNameValuePair.createBasicNameValuePair("gardeId", gradeId));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("subjectId", subjectId));
        List<NameValuePair> newparams = UrlUtil.dealParams(params, "temporary.edition", TextbookVersionActivity.this);
        HttpEntity entity = null;
        try {
            // If UTF-8 is reported unsupported, the exception is only printed and a null entity is
            // returned to startManager.
            entity = new UrlEncodedFormEntity(newparams, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Logs the two caller parameters, not the list returned by dealParams.
        LogUtils.d("------根据学科查教材版本----", params.toString());
        return entity;
    }


    /**
     * Renders one row per subject: a header with its name and fold icon, and a grid of editions
     * shown only while the row is open.
     */
    class BookVersionAdapter extends BaseAdapter {
        List<AccountInformationBean> list;
        Context context;
        /**
         * Row views are kept per position and the ListView's convertView is ignored, so each row
         * keeps its listeners and current fold look. Under WeakHashMap rules an entry can still be
         * dropped, and the row is then rebuilt from the bean's saved fold flag.
         */
        WeakHashMap<Integer, View> map = new WeakHashMap<Integer, View>();

        public BookVersionAdapter(Context context, List<AccountInformationBean> list) {
            this.list = list;
            this.context = context;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final AccountInformationBean bean = (AccountInformationBean) getItem(position);
            convertView = map.get(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.testbookversion_parent_item, null);
                LinearLayout subject_name_layout = (LinearLayout) convertView.findViewById(R.id.subject_name_layout);
                ImageView subjectIcon = (ImageView) convertView.findViewById(R.id.subject_icon);
                final ImageView unfoldIcon = (ImageView) convertView.findViewById(R.id.unfold_icon);
                final TextView name = (TextView) convertView.findViewById(R.id.testbook_name);
                final MyGridView mMyGridView = (MyGridView) convertView.findViewById(R.id.testbook_gridview);
                // The header reads "Subject(Edition)" once an edition name is set; for example,
                // subject Math with edition E shows "Math(E)".
                if (bean.getEditionName() != null) {
                    name.setText(bean.getSubjectName() + "(" + bean.getEditionName() + ")");

                } else {
                    name.setText(bean.getSubjectName());
                }
                List<EditionsBean> editionList = bean.getmEditionsList();
                // Without loaded editions the grid has no adapter and stays empty even when shown;
                // the edition reply later rebuilds the row with one.
                if (editionList != null && editionList.size() > 0) {

                    mItemVersionGridViewAdapter = new ItemVersionGridViewAdapter(context, bean.getmEditionsList(), position, mMyGridView, name);
                    mMyGridView.setAdapter(mItemVersionGridViewAdapter);
                }

                // The fold flag on the bean is the lasting state. The grey colour and unfold icon
                // mean closed, the orange colour and fold icon mean open.
                if (bean.isIsfold()) {
                    name.setTextColor(getResources().getColor(R.color.color_bdbdbd));
                    unfoldIcon.setImageResource(R.drawable.testbook_version_unfold);
                    mMyGridView.setVisibility(View.GONE);
                } else {
                    name.setTextColor(getResources().getColor(R.color.color_ff6d3e));
                    unfoldIcon.setImageResource(R.drawable.testbook_version_fold);
                    mMyGridView.setVisibility(View.VISIBLE);
                }

                subject_name_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saved first, because the edition request below is answered
                        // asynchronously and the listener reads this index.
                        indexPosition = position;
                        if (mSubjectList.get(position).isIsfold()) {
                            List<EditionsBean> editionlist = mSubjectList.get(position).getmEditionsList();
                            // Editions are fetched only once per subject, the first time it is
                            // opened; later opens reuse the stored list.
                            if (editionlist == null || editionlist.size() == 0) {
                                getEditionsList(gradeId, bean.getSubjectId());
                            }
                            name.setTextColor(getResources().getColor(R.color.color_ff6d3e));
                            unfoldIcon.setImageResource(R.drawable.testbook_version_fold);
                            mMyGridView.setVisibility(View.VISIBLE);
                            // The bean flag is updated along with the views so that a rebuilt row,
                            // or the one created after the edition reply, opens in the same state.
                            mSubjectList.get(position).setIsfold(false);
                            if (position == list.size() - 1) {
                                mtestbookListView1.setSelection(mtestbookListView1.getBottom());
                            }
                        } else {
                            name.setTextColor(getResources().getColor(R.color.color_bdbdbd));
                            unfoldIcon.setImageResource(R.drawable.testbook_version_unfold);
                            mMyGridView.setVisibility(View.GONE);
                            mSubjectList.get(position).setIsfold(true);
                        }

                    }
                });
                // Only views built on this pass are cached; a cached row is returned unchanged,
                // without rereading its bean.
                map.put(position, convertView);

            }

            return convertView;
        }
    }

    /**
     * Grid of editions for one subject. It holds the parent row index and header label so that a
     * tap can update the shared subject and its title directly.
     */
    class ItemVersionGridViewAdapter extends BaseAdapter {
        List<EditionsBean> list;
        Context context;
        int mParentPosition;
        MyGridView mMyGridView;
        TextView mparentNameView;

        public ItemVersionGridViewAdapter(Context context, List<EditionsBean> list, int parentPosition, MyGridView mMyGridView, TextView parentNameView) {
            this.list = list;
            this.context = context;
            this.mParentPosition = parentPosition;
            this.mMyGridView = mMyGridView;
            this.mparentNameView = parentNameView;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final EditionsBean bean = (EditionsBean) getItem(position);
            // A new cell is inflated on every call, so the highlight below is always recomputed
            // from the current subject edition.
            convertView = LayoutInflater.from(context).inflate(R.layout.testbookversion_gridview_item, null);
            final TextView name = (TextView) convertView.findViewById(R.id.gridview_item);
            name.setText(bean.getEditionName());
            name.setClickable(true);
            // A cell is highlighted when its edition id equals the one stored on the parent
            // subject, so at most the matching cells appear selected.
            if (bean.getEditionId().equals(mSubjectList.get(mParentPosition).getEditionId())) {
                name.setBackgroundResource(R.drawable.testbook_box_selected);
                name.setTextColor(getResources().getColor(R.color.white));
            } else {
                name.setBackgroundResource(R.drawable.testbook_box);
                name.setTextColor(getResources().getColor(R.color.color_bdbdbd));
            }

            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the edition that is already selected does nothing; any other edition
                    // becomes the subject's choice.
                    if (!bean.getEditionId().equals(mSubjectList.get(mParentPosition).getEditionId())) {
                        name.setBackgroundResource(R.drawable.testbook_box_selected);
                        name.setTextColor(getResources().getColor(R.color.white));
                        String subjectName = mSubjectList.get(mParentPosition).getSubjectName();
                        mparentNameView.setText(subjectName + "(" + bean.getEditionName() + ")");
                        mSubjectList.get(mParentPosition).setEditionName(bean.getEditionName());
                        mSubjectList.get(mParentPosition).setEditionId(bean.getEditionId());
                        // Marks the screen as changed so that back will upload the whole list
                        // through editionAdd.
                        isChangeEdition = true;
                        // Redraws the grid so the old selection loses its highlight. For example,
                        // with editions A and B and subject on A, tapping B stores B, and the
                        // redraw shows B selected and A plain.
                        ItemVersionGridViewAdapter.this.notifyDataSetChanged();
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * 添加教材版本
     */
    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mEditionAddListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

        @Override
        public void OnStart() {
            showDialog(TextbookVersionActivity.this);
        }

        @Override
        public void OnCancel() {
            dismissLoaddialog();
        }

        @Override
        public void OnError(String error) {
            // Even after a failed upload, the result is set and the screen closes; the local
            // database was already written in editionAdd.
            dismissLoaddialog();
            Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            // -1 is the value of Activity.RESULT_OK, so the caller sees OK on failure as well as
            // on success.
            setResult(-1);
            finish();
        }

        @Override
        public void OnPaserComplete(ResultBean resultBean) {
            dismissLoaddialog();
            // Only code "0" counts as success; a null bean or an empty code gets the same failure
            // toast as any other code.
            if (null != resultBean && !TextUtils.isEmpty(resultBean.getCode())) {
                if (resultBean.getCode().equals("0")) {
                    Toast.makeText(getActivity(), "教材版本设置成功", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "教材版本设置失败", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getActivity(), "教材版本设置失败", Toast.LENGTH_LONG).show();
            }
            setResult(-1);
            finish();
        }
    };

    private void editionAdd() {
        // The local save comes before the request, so it happens whatever the server replies.
        HxxLocalDatabase.getInstence(this).initSubjectEditionList(getActivity(), mSubjectList);
        EditionAddManager manager = new EditionAddManager(TextbookVersionActivity.this, UrlUtil.ROOT_URL);
        manager.setManagerListener(mEditionAddListener);
        manager.startManager(buildEditionAddHttpEntity());
    }

    private HttpEntity buildEditionAddHttpEntity() {
        // Builds {"data":[…]} with one object per subject, holding subjectCode, subjectName,
        // editionId and editionName; two subjects give a two-element array.
        JSONObject param = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            for (AccountInformationBean bean : mSubjectList) {
                JSONObject object = new JSONObject();
                object.put("subjectCode", bean.getSubjectId());
                object.put("subjectName", bean.getSubjectName());
                object.put("editionId", bean.getEditionId());
                object.put("editionName", bean.getEditionName());
                array.put(object);
            }
            param.put("data", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        // Only the session id passes through dealParams with the method name
        // "exercise.addEditionBatch".
        params.add(ZBasicNameValuePair.createBasicNameValuePair("sessionId", AamUserBeanUtils.getInstance().getAamUserBean().getSessionId()));

        List<NameValuePair> newparams = UrlUtil.dealParams(params, "exercise.addEditionBatch", this);
        // The JSON text is appended after dealParams, so it is not part of the parameters that
        // call handles.
        newparams.add(ZBasicNameValuePair.createBasicNameValuePair("data", param.toString()));
        HttpEntity entity = null;
        try {
            entity = new UrlEncodedFormEntity(newparams, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Only the edition data is logged; the request params carry the session id
        LogUtils.d("------记录用户学科教材版本信息----", param.toString());
        return entity;
    }

}
