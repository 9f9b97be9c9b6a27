/*
 * Lets a user add a photographed question to a wrong-question notebook. It shows a cropped and
 * downscaled image from a fixed file on external storage, loads the subjects for the user's grade
 * into a grid, and lets the user pick a subject and one of three question types. Saving first
 * uploads the image file through UploadFileManager, then posts the returned resourceUrl with the
 * subject, type and generated paper and question codes as an errornote.addsingle request. Camera
 * capture, cropping and the preview all share tempFile, and the chosen subject and type survive
 * recreation through the saved instance state.
 */
package com.cylalix.hxx.more;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.cylalix.hxx.more.bean.SubjectResp;
import com.cylalix.hxx.more.bean.WrongListNewBean;
import com.cylalix.hxx.more.manager.SubjectListManager;
import com.cylalix.hxx.more.manager.UploadWrongManager;
import com.cylalix.hxx.utils.DisplayUtil;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.work.manager.UploadFileManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The activity is its own click listener, and onClick dispatches by view id.
 */
public class UpdateWrongPhtoActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.back_btn)
    private ImageButton mNews;
    @ViewInject(R.id.ibtn_search)
    private ImageButton mSearch;
    @ViewInject(R.id.btn_common)
    private ImageButton mBack;
    @ViewInject(R.id.tv_title_name)
    private TextView mTitle;
    @ViewInject(R.id.bt_choose)
    private Button bt_choose;
    @ViewInject(R.id.bt_fill)
    private Button bt_fill;
    @ViewInject(R.id.bt_answer)
    private Button bt_answer;
    @ViewInject(R.id.iv)
    private ImageView iv;
    @ViewInject(R.id.gv)
    private GridView gv;
    /**
     * Selected question type, used as an index into questionsType (0, 1 or 2); -1 means none is
     * chosen, which upLoadBaidu rejects with a toast.
     */
    private int chooseType = -1;
    /**
     * Subject tapped in the grid; its choosPos records the grid position so getView can highlight
     * it. It is saved as a Serializable across recreation and stays null until a subject is
     * tapped.
     */
    private SubjectResp.PeridChilds.ChildOut.Child chooseChild;
    /**
     * Request codes for startActivityForResult: 0 for the gallery and 1 for the camera, told apart
     * in onActivityResult, with PHOTO_REQUEST_CUT for the crop step.
     */
    private final int PIC_FROM_CAMERA = 1, PIC_FROM＿LOCALPHOTO = 0;
    /**
     * 拍照图片的文件名
     */
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
    private static final int PHOTO_REQUEST_CUT = 2;
    /**
     * Rows are {q_type_code, q_type_name} indexed by chooseType: 0 gives t0, 1 gives t2 and 2
     * gives t3. The order must match the positions bt_choose, bt_fill and bt_answer pass to
     * setChoosePos.
     */
    private static final String[][] questionsType={{"t0","单项选择"},{"t2","填空"},{"t3","解答"}};

    private String gradId,userId;
    private View navigation_view;
    private View status_view;
    /**
     * Values for sendType that decide what follows a successful save: SAVE_CONTINU reopens the
     * camera, and SAVE_EXIT opens the subject's wrong-question page and finishes.
     */
    public static final int SAVE_CONTINU = 0;
    public static final int SAVE_EXIT = 1;
    public int sendType;
    /**
     * Keeps upLoadBaidu from starting a second upload while one is running; it is set when an
     * upload begins and cleared by the upload callbacks.
     */
    boolean hasSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.update_wrong_activity);
        // xUtils fills the @ViewInject fields here, so init and everything after it depend on this
        // order.
        x.view().inject(this);
        init();
        if(savedInstanceState!=null){
            // This local shadows the field while the field is still -1, so setChoosePos sees a
            // change and reapplies the saved type and its button colors.
            int chooseType=savedInstanceState.getInt("chooseType");
            chooseChild= (SubjectResp.PeridChilds.ChildOut.Child) savedInstanceState.getSerializable("chooseChild");
            if(chooseType!=-1){
                setChoosePos(chooseType);
            }
        }
        // The image always comes from the same fixed file, so a photo left there by an earlier
        // capture is shown again on creation or recreation.
        tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
        if (tempFile.exists()) {
            // scalBitMap rewrites the file first, so the preview and the upload both read the
            // scaled image.
            scalBitMap(tempFile.getAbsolutePath());
            bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
        }
        if (bitmap != null)
            iv.setImageBitmap(bitmap);
        else {
            Toast.makeText(this, "无法获取截取图片", Toast.LENGTH_SHORT).show();
        }
        // gradId selects which subjects fill the grid, and userId is sent as usercode and with the
        // file upload.
        gradId = AamUserBeanUtils.getInstance().getAamUserBean().getGradeid();
        userId = AamUserBeanUtils.getInstance().getAamUserBean().getPersonid();
        if(!TextUtils.isEmpty(gradId)) {
            getSubjectList();
        }else{
            Toast.makeText(this,"登录信息获取失败",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the system camera with its full-size output written to tempFile; the result returns
     * as PIC_FROM_CAMERA, which hands the same file to crop. This also runs after a successful
     * save in SAVE_CONTINU mode.
     */
    public void camera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 下面这句指定调用相机拍照后的照片存储的路径
        tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        startActivityForResult(intent, PIC_FROM_CAMERA);
    }

    /*
     * 判断sdcard是否被挂载
     */
    private boolean hasSdcard() {
        // Only a read-write mount counts as present; any other state, read-only included, returns
        // false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored, so the current preview and file stay as they
        // are.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 如果是直接从相册获取
                case PIC_FROM＿LOCALPHOTO:
                    // The picked image's Uri from the gallery is passed straight to crop.
                    if (data != null) {
                        tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
                        Uri uri = data.getData();
                        crop(uri);
                    }
                    break;
                // 如果是调用相机拍照时
                case PIC_FROM_CAMERA:
                    // The camera wrote into tempFile, so the crop reads that same file.
                    if (hasSdcard()) {
                        tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
                        crop(Uri.fromFile(tempFile));
                    } else {
                        Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // 取得裁剪后的图片
                case PHOTO_REQUEST_CUT:
                    try {
                        // The cropped file is downscaled and rewritten in place before decoding,
                        // so the preview and a later upload both use the smaller image. Any
                        // exception is only printed, and the earlier bitmap stays on screen.
                        if (tempFile.exists()) {
                            scalBitMap(tempFile.getAbsolutePath());
                            bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath());
                        }
                        if (bitmap != null) {
                            iv.setImageBitmap(bitmap);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /*
     * 剪切图片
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
        // Asks for the result to be written to the EXTRA_OUTPUT Uri instead of being returned as a
        // bitmap in the Intent, since onActivityResult reads the file.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }


    /***
     * 初始化标题栏
     */
    private void init() {
        setTintResource(R.drawable.bg_top);
        // Only from API 19 are the placeholder views resized to the measured status-bar and
        // navigation-bar heights.
        if (Build.VERSION.SDK_INT >= 19) {
            navigation_view = findViewById(R.id.navigation_view);
            status_view = findViewById(R.id.status_view);
            int statusheight = getStatusHeight(this);//状态栏高度
            int navigationheight = getNavigationHeight(this);//虚拟导航栏高度
            status_view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusheight));
            navigation_view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navigationheight));
        }
        mBack.setImageResource(R.drawable.ic_back);
        mBack.setOnClickListener(this);
        mSearch.setVisibility(View.INVISIBLE);
        mNews.setVisibility(View.INVISIBLE);
        mTitle.setText("添加图片");
    }

    /**
     * Requests cms.queryPeriodGradeSubject; the reply reaches onReVoListenerad, which fills the
     * subject grid.
     */
    private void getSubjectList() {
        StringUtil.createId();
        SubjectListManager reVoManager;
        reVoManager = new SubjectListManager(this, UrlUtil.ROOT_URL);
        reVoManager.setManagerListener(onReVoListenerad);
        reVoManager.startManager(buildHttpEntity());
    }

    /**
     * Shows the loading dialog while subjects load and dismisses it on cancel, error or
     * completion. On completion it picks the subjects for gradId and fills the grid, and leaves
     * the grid empty when nothing matches.
     */
    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> onReVoListenerad = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

        @Override
        public void OnStart() {
            showDialog(UpdateWrongPhtoActivity.this);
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
            if (t != null) {
                // The cast assumes SubjectListManager parses the reply into a SubjectResp.
                final SubjectResp re = (SubjectResp) t.getResult();
                SubjectResp.PeridChilds.ChildOut chids = SubjectResp.getPeridChidls(gradId, re);
                if (chids != null && chids.childs != null) {
                    gv.setAdapter(new GridViewadapter(chids));
                }
            }
        }
    };

    /**
     * Adds no parameters of its own: UrlUtil.dealParams builds the request list from the method
     * name, and the list is form-encoded as UTF-8. It returns null if encoding fails.
     */
    private HttpEntity buildHttpEntity() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        HttpEntity entity = null;
        try {
            List<NameValuePair> list = UrlUtil.dealParams(params, "cms.queryPeriodGradeSubject", UpdateWrongPhtoActivity.this);
            entity = new UrlEncodedFormEntity(list, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d("------获取所有科目----", params.toString());
        return entity;
    }

    /*
     * 科目选择列表适配器
     */
    class GridViewadapter extends BaseAdapter {
        private SubjectResp.PeridChilds.ChildOut chids;

        public GridViewadapter(SubjectResp.PeridChilds.ChildOut chids) {
            this.chids = chids;
        }

        @Override
        public int getCount() {
            return chids.childs.size();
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
            // A new Button is built on every call and convertView is not reused; the padding is
            // 15dp on the sides and 10dp on top and bottom, converted to pixels.
            Button button = new Button(UpdateWrongPhtoActivity.this);
            button.setPadding(DisplayUtil.dip2px(UpdateWrongPhtoActivity.this, 15), DisplayUtil.dip2px(UpdateWrongPhtoActivity.this, 10), DisplayUtil.dip2px(UpdateWrongPhtoActivity.this, 15), DisplayUtil.dip2px(UpdateWrongPhtoActivity.this, 10));
            button.setBackgroundResource(R.drawable.round_white_shape);
            button.setText("" + chids.childs.get(position).subjectName);
            // The highlight matches by position alone, so a chooseChild restored after recreation
            // shows at its saved choosPos.
            if(chooseChild!=null&&position == chooseChild.choosPos){
                button.setTextColor(0xff7fb453);
            }else {
                button.setTextColor(0xff9a9a9a);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is stored on the child before the redraw, so getView can
                    // compare it and onSaveInstanceState carries it along.
                    chooseChild = chids.childs.get(position);
                    chooseChild.choosPos = position;
                    notifyDataSetChanged();
                }
            });
            return button;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_common:
                finish();
                break;
            case R.id.bt_choose:
                setChoosePos(0);
                break;
            case R.id.bt_fill:
                setChoosePos(1);
                break;
            case R.id.bt_answer:
                setChoosePos(2);
                break;
            // tv_jixu and tv_save both upload the current tempFile and differ only in sendType;
            // nothing is sent if the file does not exist.
            case R.id.tv_jixu:
                sendType=SAVE_CONTINU;
                if(tempFile.exists()) {
                    upLoadBaidu(tempFile.getAbsolutePath());
                }
                break;
            case R.id.tv_save:
                sendType=SAVE_EXIT;
                if(tempFile.exists()) {
                    upLoadBaidu(tempFile.getAbsolutePath());
                }
                break;
        }
    }

    /**
     * Gives the button for pos the highlight color and grays the other two. Picking the current
     * type again does nothing.
     */
    private void setChoosePos(int pos) {
        if(chooseType!=pos) {
            switch (pos) {
                case 0:
                    bt_choose.setTextColor(0xff7fb453);
                    bt_fill.setTextColor(0xff9a9a9a);
                    bt_answer.setTextColor(0xff9a9a9a);
                    break;
                case 1:
                    bt_choose.setTextColor(0xff9a9a9a);
                    bt_fill.setTextColor(0xff7fb453);
                    bt_answer.setTextColor(0xff9a9a9a);
                    break;
                case 2:
                    bt_choose.setTextColor(0xff9a9a9a);
                    bt_fill.setTextColor(0xff9a9a9a);
                    bt_answer.setTextColor(0xff7fb453);
                    break;
            }
            chooseType = pos;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("chooseType",chooseType);
        outState.putSerializable("chooseChild", chooseChild);
    }

    /**
     * Builds the errornote.addsingle form for one question. It also replaces wrongBean with a
     * newly generated bean that OnPaserComplete later passes on, so it must run before that
     * callback. It needs a non-null chooseChild and a chooseType from 0 to 2, which upLoadBaidu
     * checks first.
     */
    private HttpEntity buildSendHttpEntity(String img_path) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        wrongBean = getWrongListNewBean();
        params.add(ZBasicNameValuePair.createBasicNameValuePair("usercode", userId));
        // ctime uses the yyyy-MM-dd HH:mm:ss pattern in the device's default time zone.
        params.add(ZBasicNameValuePair.createBasicNameValuePair("ctime", dateFormat.format(new Date())));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("subject_code", chooseChild.subjectId));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("subject_name", chooseChild.subjectName));
        // A fixed source code and name mark every entry saved here as a photo entry.
        params.add(ZBasicNameValuePair.createBasicNameValuePair("source_code", "SP1488953161722"));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("source_name", "拍照"));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("q_type_code", questionsType[chooseType][0]));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("q_type_name", questionsType[chooseType][1]));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("paper_code", wrongBean.paperCode));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("paper_name", wrongBean.paperName));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("q_code", wrongBean.q_code));
        params.add(ZBasicNameValuePair.createBasicNameValuePair("q_type", "1"));
        HttpEntity entity = null;
        try {
            List<NameValuePair> list = UrlUtil.dealParams(params, "errornote.addsingle", "2.0", UpdateWrongPhtoActivity.this);
            // img_path is added to the list that dealParams returns, not to params, so it is not
            // part of what dealParams builds.
            list.add(ZBasicNameValuePair.createBasicNameValuePair("img_path", img_path));

            entity = new UrlEncodedFormEntity(list, HTTP.UTF_8);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtils.d("------获取所有科目----", params.toString());
        return entity;
    }

    /**
     * Handles the errornote.addsingle reply, which is read as a String array whose first element
     * is "0" on success.
     */
    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> uppLoadPic = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {
        @Override
        public void OnStart() {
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
            if (t.getResult() != null) {
                String[] result = (String[]) t.getResult();
                String code = result[0];
                if ("0".equals(code)) {
                    Toast.makeText(UpdateWrongPhtoActivity.this, "文件上传成功", Toast.LENGTH_SHORT).show();
                    // Continue mode goes straight back to the camera for the next question; exit
                    // mode opens WrongBySubjectWebActivity with wrongBean and closes this screen.
                    if (sendType == SAVE_CONTINU) {
                        camera();
                    } else {
                        Intent intent = new Intent(UpdateWrongPhtoActivity.this, WrongBySubjectWebActivity.class);
                        intent.putExtra("bean", wrongBean);
                        startActivity(intent);
                        finish();
                    }
                    // action.wrong.pic is broadcast after every successful save in either mode.
                    sendBroadcast(new Intent("action.wrong.pic"));
                } else {
                    Toast.makeText(UpdateWrongPhtoActivity.this, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(UpdateWrongPhtoActivity.this, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Saves in two steps: the file is uploaded through UploadFileManager, then resourceUrl is read
     * from the JSON reply and sent with the question data. The subject and type checks run before
     * hasSend is set, so an attempt rejected there can be retried at once.
     */
    private void upLoadBaidu(String filePath) {
        if(hasSend){
            return;
        }
        if (chooseChild == null) {
            Toast.makeText(this, "请选择科目", Toast.LENGTH_SHORT).show();
        } else if (chooseType < 0) {
            Toast.makeText(this, "请选择题型", Toast.LENGTH_SHORT).show();
        } else {
            hasSend=true;
            if (!TextUtils.isEmpty(filePath)) {
                UploadFileManager upload = new UploadFileManager();
                File file = new File(filePath);
                showDialog(this);
                upload.uploadBaiduCloud(file, userId, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        dismissLoaddialog();
                        if (result != null) {
                            try {
                                // A reply that is not valid JSON is only printed, and no question
                                // record is sent.
                                String img_path = new JSONObject(result).optString("resourceUrl");
                                UploadWrongManager reVoManager = new UploadWrongManager(UpdateWrongPhtoActivity.this, UrlUtil.ROOT_URL);
                                reVoManager.setManagerListener(uppLoadPic);
                                reVoManager.startManager(buildSendHttpEntity(img_path));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        hasSend=false;
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        dismissLoaddialog();
                        hasSend=false;
                        Toast.makeText(UpdateWrongPhtoActivity.this, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                        dismissLoaddialog();
                        hasSend=false;
                    }

                    @Override
                    public void onFinished() {
                        dismissLoaddialog();
                        hasSend=false;
                    }
                });
            }
        }
    }

    /**
     * dateFormat stamps ctime, and dateFormat1 supplies the year and month used in the paper code
     * and name.
     */
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM");

    /**
     * Groups photographed questions by subject and month: every save for one subject in the same
     * month gets the same paperCode, e.g. subjectId S1 gives S1PZ followed by the four-digit year
     * and two-digit month with the dash removed. The paper name adds the month with its dash kept.
     * q_code is the current time in milliseconds as a decimal string.
     */
    public WrongListNewBean getWrongListNewBean() {
        WrongListNewBean bean = new WrongListNewBean();
        bean.paperCode = chooseChild.subjectId + "PZ" + dateFormat1.format(new Date()).replace("-", "");
        Log.d("lucifer", "papercode---->" + bean.paperCode);
        bean.paperName = chooseChild.subjectName + "拍照错题" + dateFormat1.format(new Date());
        bean.q_code = (new Date().getTime()) + "";
        return bean;
    }

    /**
     * wrongBean is set in buildSendHttpEntity and read after a successful save.
     */
    WrongListNewBean wrongBean;
    /**
     * Reassigned to the same fixed path by onCreate, camera and onActivityResult.
     */
    File tempFile;

    /**
     * Decodes the size first, then picks a sample size so the image fits the screen width and half
     * its height, and overwrites the file as a JPEG at quality 100. For example, a 3000x4000 image
     * on a 1080x1920 screen gives dw 1080 and dh 960, so hRatio is ceil(4.17)=5, wRatio is
     * ceil(2.78)=3 and inSampleSize is 5. Any exception is swallowed, so callers get no signal.
     */
    public void scalBitMap(String filePath) {
        Uri imageFileUri = Uri.fromFile(new File(filePath));
        int dw = getWindowManager().getDefaultDisplay().getWidth();
        int dh = getWindowManager().getDefaultDisplay().getHeight() / 2;
        try {
            BitmapFactory.Options factory = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated.
            factory.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(getContentResolver().openInputStream(imageFileUri), null, factory);
            int hRatio = (int) Math.ceil(factory.outHeight / (float) dh);
            int wRatio = (int) Math.ceil(factory.outWidth / (float) dw);
            System.out.println("hRatio:" + hRatio + "  wRatio:" + wRatio);
            // When both ratios are 1 or less, the image already fits and the default sample size
            // stays.
            if (hRatio > 1 || wRatio > 1) {
                if (hRatio > wRatio) {
                    factory.inSampleSize = hRatio;
                } else {
                    factory.inSampleSize = wRatio;
                }
            }
            // This must be cleared before the second decode, or that decode would return no
            // bitmap.
            factory.inJustDecodeBounds = false;
            Bitmap bmp = BitmapFactory.decodeStream(getContentResolver().openInputStream(imageFileUri), null, factory);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(new File(filePath)));
            // Recycling frees this bitmap's pixels; the preview is decoded again from the file
            // separately.
            if (!bmp.isRecycled()) {
                bmp.recycle();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Last decoded preview; if it is still null after the file check, onCreate shows a toast
     * instead of an image.
     */
    Bitmap bitmap;

}
