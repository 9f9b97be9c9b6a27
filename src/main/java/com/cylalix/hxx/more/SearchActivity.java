/*
 * Search screen for exam paper packages. On each text change with non-empty input it sends a form
 * request carrying the text as "packageName". The returned packages replace the shared
 * paperPackage list, and a new SearchAdapter is built over that list. Tapping a row reads the same
 * list by position and opens NameTicketDetailsActivity with that package's id and name. The back
 * button closes the screen and the delete icon clears the input.
 */
package com.cylalix.hxx.more;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.adapter.SearchAdapter;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.http.utils.UrlUtil;
import com.cylalix.hxx.http.utils.ZBasicNameValuePair;
import com.cylalix.hxx.more.bean.RecommendedVolumeBean;
import com.cylalix.hxx.more.bean.RecommendedVolumeListBean;
import com.cylalix.hxx.more.manager.RecommendedVolumeWebManager;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    @ViewInject(R.id.btn_common)
    private ImageButton mBack;
    @ViewInject(R.id.iv_delete)
    private ImageView mDelete;
    @ViewInject(R.id.et_search)
    private EditText mSearch;
    @ViewInject(R.id.lv_search)
    private ListView mRecommende;


    private SearchAdapter mAdapter;
    /**
     * Latest non-empty query text, handed to each new SearchAdapter; it stays empty until the user
     * first types something.
     */
    private String mPut = "";

    /**
     * Shared by the response handler, which refills it, and onItemClick, which reads it by
     * position; the adapter is built over this same instance, so row positions match list indexes.
     */
    private List<RecommendedVolumeListBean> paperPackage = new ArrayList<RecommendedVolumeListBean>();

    private View navigation_view;
    private View status_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call has to stay
        // ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hxx_search);

        // Injection needs the inflated layout, so it follows setContentView; init then uses the
        // injected fields.
        x.view().inject(this);
        init();
    }

    private void init() {
        setTintResource(R.drawable.bg_top);

        // From API 19 up, the placeholder views are resized to the heights reported by the
        // BaseActivity helpers for the status and navigation bars.
        if (Build.VERSION.SDK_INT >= 19) {
            navigation_view = findViewById(R.id.navigation_view);
            status_view = findViewById(R.id.status_view);
            int statusheight = getStatusHeight(SearchActivity.this);
            int navigationheight = getNavigationHeight(SearchActivity.this);
            status_view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, statusheight));
            navigation_view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, navigationheight));
        }

        mRecommende.setOnItemClickListener(this);
        mBack.setImageResource(R.drawable.ic_back);
        mSearch.setHint("请输入试卷或学校名称");

        mSearch.addTextChangedListener(textWatcher);

    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Empty text sends no request, so clearing the field leaves the last results on
            // screen.
            if (!TextUtils.isEmpty(mSearch.getText().toString())) {
                mPut = mSearch.getText().toString();
                // Each non-empty change, one per keystroke, starts its own request through a fresh
                // manager.
                getReVo(mSearch.getText().toString());
            }



        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 获取推荐套卷列表
     */
    private void getReVo(String packageName) {

        LogUtils.d("HXX", "packageName = " + packageName);

        RecommendedVolumeWebManager reVoManager = new RecommendedVolumeWebManager(SearchActivity.this, UrlUtil.ROOT_URL);
        reVoManager.setManagerListener(new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

            @Override
            public void OnStart() {
                showDialog(SearchActivity.this);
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
                // A null or empty code counts as success; the result is then cast to
                // RecommendedVolumeBean.
                if (t != null && StringUtil.isNullOrEmpty(t.getCode())) {
                    RecommendedVolumeBean rvBean = (RecommendedVolumeBean) t.getResult();
                    if (paperPackage != null) {
                        // The list is cleared before the refill, so it holds only the newest
                        // response; if that response has no package list, the list stays empty.
                        paperPackage.clear();
                    }
                    if (rvBean.getPaperPackage() != null) {
                        paperPackage.addAll(rvBean.getPaperPackage());
                    }

                    if (paperPackage != null) {
                        // mPut is read when the response arrives, so the adapter gets the latest
                        // typed text, which may be newer than the text this request sent.
                        mAdapter = new SearchAdapter(SearchActivity.this, paperPackage, mPut);
                        mRecommende.setAdapter(mAdapter);
                    }
                }

            }
        });

        reVoManager.startManager(reVoBuildHttpEntity(packageName));

    }

    /**
     * Wraps the query in a UTF-8 form body after UrlUtil.dealParams adds the
     * "hks.queryExamPackage" method name. UTF-8 is a charset every Java platform supports, so the
     * catch branch, which would leave the entity null, is not expected to run.
     */
    private HttpEntity reVoBuildHttpEntity(String packageName) {

        HttpEntity entity = null;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(ZBasicNameValuePair.createBasicNameValuePair("packageName", packageName));

        try {
            entity = new UrlEncodedFormEntity(UrlUtil.dealParams(params, "hks." + "queryExamPackage", SearchActivity.this), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        LogUtils.d("hxx", "多条件查询套卷---entity" + params.toString());
        return entity;
    }


    /**
     * xUtils binds clicks on both ids to this method when x.view().inject runs.
     */
    @Event(value = {R.id.iv_delete, R.id.btn_common})
    private void deleteOnClick(View v) {
        switch (v.getId()) {
            case R.id.btn_common:
                finish();
                break;
            case R.id.iv_delete:
                if (!TextUtils.isEmpty(mSearch.getText().toString())) {
                    // Clearing the text fires onTextChanged, but the empty-text check there stops
                    // any request.
                    mSearch.setText("");
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes paperPackage directly; for example, tapping the third row gives
        // position 2 and sends paperPackage.get(2)'s id and name.
        Intent nameIntent = new Intent(SearchActivity.this, NameTicketDetailsActivity.class);
        nameIntent.putExtra("package_id", paperPackage.get(position).getPackage_id());
        nameIntent.putExtra("package_name", paperPackage.get(position).getPackage_name());
        startActivity(nameIntent);
    }
}
