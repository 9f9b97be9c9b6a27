/*
 * Shows the signed-in user's wrong-answer subjects as a list and starts a photo flow for adding a
 * wrong question. On create it reads the user's person id and, if it is non-empty, posts a form
 * request through AnalyticalWrongWebManager; the shared listener then shows either the list or the
 * no-data layout. Tapping a subject opens WrongListActivity for that subject. The photo view runs
 * camera, then system crop, then UpdateWrongPhtoActivity, chained through onActivityResult request
 * codes. A broadcast on "action.wrong.pic" reloads the list, so the receiver registered in
 * onCreate must stay paired with the unregister in onDestroy.
 */
package com.cylalix.hxx.more;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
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
import com.cylalix.hxx.more.adapter.AnalyticalWrongAdapter;
import com.cylalix.hxx.more.bean.AnalyticalWrongBean;
import com.cylalix.hxx.more.manager.AnalyticalWrongWebManager;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.AnalyWrongLayout;

import java.io.File;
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

public class AnalyticalWrongAcitivity extends BaseActivity implements AdapterView.OnItemClickListener{
    @ViewInject(R.id.back_btn)
    private ImageButton mNews;

    @ViewInject(R.id.ibtn_search)
    private ImageButton mSearch;

    @ViewInject(R.id.btn_common)
    private ImageButton mBack;

    @ViewInject(R.id.tv_title_name)
    private TextView mTitle;

    @ViewInject(R.id.contact_list)
    private AnalyWrongLayout mRecommende;

    @ViewInject(R.id.lly_no_network)
    private LinearLayout nodata;

    @ViewInject(R.id.rt_content)
    private View rt_content;

    private View status_view, navigation_view;

    private AnalyticalWrongAdapter mAdapter;

    private ArrayList<AnalyticalWrongBean> mentity;

    @ViewInject(R.id.iv_phto)
    private View iv_phto;

    // 照片存储的路径
    File tempFile;
    /**
     * onActivityResult switches on these codes (1 camera, 0 gallery, 2 crop), so they must stay
     * distinct.
     */
    private final int PIC_FROM_CAMERA = 1;
    private final int PIC_FROM＿LOCALPHOTO = 0;
    private static final int PHOTO_REQUEST_CUT = 2;// 结果
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    Bitmap bitmap;
    String loginname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before setContentView adds content, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.analytical_wrong);
        // Injection must come before init, which reads the injected views.
        x.view().inject(this);
        init();
        // The person id is sent as "usercode"; when it is empty no request is made and both the
        // list and the no-data layout stay hidden as init left them.
        loginname = AamUserBeanUtils.getInstance().getAamUserBean().getPersonid();
        LogUtils.d("HXX", "loginname = " + loginname);
        if(!TextUtils.isEmpty(loginname)) {
            getAnalyticalWrong(loginname);
        }

        // The action string has to match the one the sender broadcasts, or the list never reloads.
        registerReceiver(upLoadReceiver, new IntentFilter("action.wrong.pic"));

    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so this
        // relies on the register in onCreate.
        unregisterReceiver(upLoadReceiver);
    }

    BroadcastReceiver upLoadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads with the loginname field read in onCreate.
            getAnalyticalWrong(loginname);
        }
    };

    /*
     * 拍照
     */
    @Event(R.id.iv_phto)
    private void onClick(View view) {
        camera();//照相
    }
    /*
     * 获取照片
     */
    public void camera() {
        // EXTRA_OUTPUT makes the camera write the full image to tempFile instead of returning it
        // in the result Intent, which is why the camera branch rebuilds the file path rather than
        // reading data.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        tempFile = new File(Environment.getExternalStorageDirectory(),PHOTO_FILE_NAME);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tempFile));
        startActivityForResult(intent, PIC_FROM_CAMERA);
    }
    /*
        * 判断sdcard是否被挂载
        */
    private boolean hasSdcard() {
        // Only the MEDIA_MOUNTED state counts as usable; read-only or removed storage returns
        // false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
    /*
    * 处理页面跳转
    */
    @Override
    public void onActivityResult(int requestCode, int resultCode,Intent data) {
        // Cancelled or failed results fall through, so nothing happens when the user backs out of
        // camera, gallery or crop.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PIC_FROM_CAMERA:
                    // 用户点击了从照相机获取
                    if (hasSdcard()) {
                        // Rebuilds the same temp_photo.jpg path the camera wrote to, so crop reads
                        // the captured image.
                        tempFile = new File(Environment.getExternalStorageDirectory(),
                                PHOTO_FILE_NAME);
                        //裁剪照片
                        crop(Uri.fromFile(tempFile));
                    } else {
                        Toast.makeText(this, "未找到存储卡，无法存储照片！",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                // A gallery pick returns its image Uri in data; a null data Intent is skipped
                // silently.
                case PIC_FROM＿LOCALPHOTO:
                    // 用户点击了从图库选择图片
                    if (data != null) {
                        tempFile = new File(Environment.getExternalStorageDirectory(),
                                PHOTO_FILE_NAME);
                        Uri uri = data.getData();
                        crop(uri);
                    }
                    break;
                // Crop finished; the upload screen is started with no extras, and any exception
                // from starting it is only logged.
                case PHOTO_REQUEST_CUT:
                    try {
                        Intent intent = new Intent(AnalyticalWrongAcitivity.this , UpdateWrongPhtoActivity.class);
                        startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                    }
                    break;
                }
            }
        }
    /*
    * 调用系統裁剪
    */
    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        // 裁剪框的比例
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 0);
        intent.putExtra("outputY", 0);
        intent.putExtra("scale", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }


    private void init() {
        setTintResource(R.drawable.bg_top);
        // From KitKat on, the placeholder views are sized to the status bar and navigation bar
        // heights so page content sits between the system bars.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            navigation_view = findViewById(R.id.navigation_view);
            status_view = findViewById(R.id.status_view);
            //获取顶部状态栏的高度
            int statusheight = getStatusHeight(this);
            //获取底部状态栏的高度
            int navigationheight = getNavigationHeight(this);
            status_view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusheight));
            navigation_view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navigationheight));
        }
        mBack.setImageResource(R.drawable.ic_back);
        mSearch.setVisibility(View.INVISIBLE);
        mNews.setVisibility(View.INVISIBLE);
        mTitle.setText("我的错题");
        // Both stay hidden until a response arrives; OnPaserComplete decides which one appears.
        mRecommende.setVisibility(View.GONE);
        nodata.setVisibility(View.GONE);

    }

    private void getAnalyticalWrong(String loginname) {
        StringUtil.createId();
        // A new manager is built on every load, and each one shares the same listener field.
        AnalyticalWrongWebManager reVoManager = new AnalyticalWrongWebManager(this,UrlUtil.ROOT_URL);
        reVoManager.setManagerListener(onReVoListenerad);
        // The person id goes in as usercode together with a fixed second argument, passed as the
        // source code.
        reVoManager.startManager(buildHttpEntity(loginname,"SP1460533119748"));
    }

    /**
     * Shows the loading dialog on start, and each end path (cancel, error, parsed) dismisses it.
     */
    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> onReVoListenerad = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

        @Override
        public void OnStart() {
            showDialog(AnalyticalWrongAcitivity.this);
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
            if (t != null){
                // The result is cast unchecked; it must actually be an ArrayList, or the cast to
                // mentity throws ClassCastException.
                List<AnalyticalWrongBean> list = (List<AnalyticalWrongBean>) t.getResult();
                mRecommende.setVisibility(View.VISIBLE);
                nodata.setVisibility(View.GONE);
                mentity = (ArrayList<AnalyticalWrongBean>) list;
                // An empty or null list hides rt_content and shows no-data, even though
                // mRecommende was just made visible.
                if (mentity != null && mentity.size() > 0) {
                    // A fresh adapter replaces any earlier one on each non-empty response;
                    // mAdapter stays null until the first one, which onItemClick checks.
                    mAdapter = new AnalyticalWrongAdapter(AnalyticalWrongAcitivity.this,mentity);
                    mRecommende.setAdapter(mAdapter);
                    mRecommende.setOnItemClickListener(AnalyticalWrongAcitivity.this);
                    rt_content.setVisibility(View.VISIBLE);
                    nodata.setVisibility(View.GONE);
                }else{
                    rt_content.setVisibility(View.GONE);
                    nodata.setVisibility(View.VISIBLE);
                }
            }else{
                rt_content.setVisibility(View.GONE);
                nodata.setVisibility(View.VISIBLE);
            }
        }
    };


    /**
     * Builds a UTF-8 form body from usercode and the user's grade id, routed by UrlUtil.dealParams
     * under the method name "errornote.queryErrorNoteBySemester". It returns null only if the
     * encoding is rejected.
     */
    private HttpEntity buildHttpEntity(String userCode,String sourcecode) {
        HttpEntity entity = null;
        // 构造参数
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(ZBasicNameValuePair.createBasicNameValuePair("usercode", userCode));

        String grade = AamUserBeanUtils.getInstance().getAamUserBean().getGradeid();

        params.add(ZBasicNameValuePair.createBasicNameValuePair("grade", grade));

        try {
            List<NameValuePair> list = UrlUtil.dealParams(params, "errornote.queryErrorNoteBySemester", this);
            entity = new UrlEncodedFormEntity(list, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d("------获取错题科目----", params.toString());
        return entity;
    }

    @Event(R.id.btn_common)
    private void backClick(View v) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps before the first non-empty response are ignored.
        if (mAdapter !=null){
            AnalyticalWrongBean mAnalyticalWrongBean = (AnalyticalWrongBean) mAdapter.getItem(position);
            Intent intent = new Intent(this,WrongListActivity.class);
            // positionStr is derived from the subject name, and the title appends "错题", so the
            // subject "数学" gives the title "数学错题".
            intent.putExtra("positionStr", AnalyticalWrongAdapter.findPos(mAnalyticalWrongBean.getSubject_name()));
            intent.putExtra("subjectCode", mAnalyticalWrongBean.getSubject_code());
            intent.putExtra("title", mAnalyticalWrongBean.getSubject_name() + "错题");
            startActivity(intent);
        }
    }


}
