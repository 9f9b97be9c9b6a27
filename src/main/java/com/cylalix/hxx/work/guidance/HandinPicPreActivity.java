/*
 * Shows a preview of the local image whose path arrives in the "fileUri" extra, and lets the user
 * cancel or upload it. Upload compresses the image, shows a loading dialog and passes the file and
 * the current user's person id to UploadFileManager. On success it broadcasts the server result
 * and compressed path, with an action chosen by the "WorkType" extra, then closes.
 */
package com.cylalix.hxx.work.guidance;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.view.WebImageView;
import com.cylalix.hxx.work.manager.UploadFileManager;
import com.cylalix.hxx.work.util.CompressImage;

import java.io.File;
import java.util.ArrayList;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HandinPicPreActivity extends BaseActivity implements View.OnClickListener {
    private View navigation_view, status_view;
    @ViewInject(R.id.pre_upload)
    private TextView pre_upload;
    @ViewInject(R.id.pre_cancel)
    private TextView pre_cancel;
    @ViewInject(R.id.pre_imgview)
    private WebImageView pre_imgview;

    private String filepath;
    /**
     * Replaced in onCreate by the extra; a missing extra yields 0, which takes the same branch as
     * 1.
     */
    private int workType = -1;
    private ArrayList<String> photos = new ArrayList<>();

    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes super.onCreate
        // and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_handin_pic_pre);
        // Fills the @ViewInject fields from the layout just set; initView relies on them, so the
        // order matters.
        x.view().inject(this);

        filepath = getIntent().getStringExtra("fileUri");
        workType = getIntent().getIntExtra("WorkType", 0);
        initView();
    }

    private void initView() {
        setTintResource(R.drawable.bg_top);
        // On API 19 and above, spacer views are resized to the heights returned by getStatusHeight
        // and getNavigationHeight.
        if (Build.VERSION.SDK_INT >= 19) {
            navigation_view = findViewById(R.id.navigation_view);
            status_view = findViewById(R.id.status_view);
            int statusheight = getStatusHeight(this);
            int navigationheight = getNavigationHeight(this);
            status_view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusheight));
            navigation_view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navigationheight));
        }
        pre_cancel.setOnClickListener(this);
        pre_upload.setOnClickListener(this);
        pre_imgview.setURLAsync("file://" + filepath, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pre_cancel:
                finish();
                break;
            case R.id.pre_upload:
                upLoadPicHomework(filepath);
                break;
            default:
                break;
        }
    }

    /**
     * 上传文件
     *
     * @param currentImgPath
     */
    private void upLoadPicHomework(String currentImgPath) {
        // An empty or null path returns early, before any dialog is shown.
        if (TextUtils.isEmpty(currentImgPath) || TextUtils.isEmpty(currentImgPath)) {
            return;
        }
        // May be the original path if compression produced nothing.
        final String newPath = compressedPath(currentImgPath);
        UploadFileManager manager = new UploadFileManager();
        showDialog(this);
        File file = new File(newPath);
        manager.uploadBaiduCloud(file, AamUserBeanUtils.getInstance().getAamUserBean().getPersonid(),
                new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The dialog is dismissed before the finishing check, so it closes even
                        // when the activity is ending.
                        dismissLoaddialog();
                        if (isFinishing()) {
                            return;
                        }
                        if (!TextUtils.isEmpty(newPath)) {
                            //图片上传完成
                            Toast.makeText(HandinPicPreActivity.this, "文件上传成功", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            // A workType of 0 or 1 sends "upload_success" and 2 sends
                            // "upload_success_continue". Any other value sends the broadcast with
                            // no action set.
                            if (workType == 0 || workType == 1) {
                                intent.setAction("com.hxx.action.upload_success");
                            } else if (workType == 2) {
                                intent.setAction("com.hxx.action.upload_success_continue");
                            }
                            // Receivers read everything from one Bundle stored under the "bundle"
                            // key.
                            Bundle bundle = new Bundle();
                            bundle.putString("extra_info", result);
                            bundle.putString("answer_type", "2");
                            bundle.putString("path", newPath);
                            intent.putExtra("bundle", bundle);
                            sendBroadcast(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // The activity stays open after a failure, so the user can press upload
                        // again.
                        Toast.makeText(HandinPicPreActivity.this, "上传失败，请稍后再试", Toast.LENGTH_SHORT).show();
                        dismissLoaddialog();

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                }
        );
    }

    /**
     * 将文件路径数组进行压缩
     *
     * @param path
     * @return
     */
    private String compressedPath(String path) {
        String newPath = path;
        // The shared list is cleared first, so only this one path is compressed. For example, a
        // null or empty result from CompressImage leaves the input path unchanged; otherwise its
        // first entry is returned.
        photos.clear();
        photos.add(path);
        ArrayList<String> compressPath = CompressImage.compressedImagesPaths(photos);
        if (compressPath != null && compressPath.size() > 0) {
            newPath = compressPath.get(0);
        }
        return newPath;
    }
}
