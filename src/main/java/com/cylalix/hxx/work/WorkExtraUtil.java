/*
 * Holds constants and static helpers shared by the work screens. The work-type codes are matched
 * by VideoUploadActivity when it chooses the broadcast action for a finished upload.
 * getNetFromType maps a network-type string to local codes. The open* helpers pack extras into an
 * Intent and start an image, audio or video preview screen. openVideo checks connectivity before
 * it launches the player.
 */
package com.cylalix.hxx.work;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.cylalix.hxx.R;
import com.cylalix.hxx.utils.NetWorkUtil;
import com.cylalix.hxx.work.guidance.bean.ImagePackage;
import com.cylalix.hxx.work.view.SlidePreviewImageActivity;

import java.util.ArrayList;
import java.util.List;

public class WorkExtraUtil {

    /**
     * 启动Intent对应的作业类型
     */
    public static final int WORK_TYPE_GUIDANCE = 0;
    public static final int WORK_TYPE_HOMEWORK = 1;
    /**
     * VideoUploadActivity sends upload_success for types 0 and 1 and upload_success_continue for
     * this type.
     */
    public static final int WORK_TYPE_CONTINUE = 2;

    /**
     * 获取网络类型
     *
     * @param type 类型
     */
    public static int getNetFromType(String type) {
        // 网络类型 1=wifi；2=3G；  //0=WIFI  1=3g
        return ("1".equals(type)) ? 0 : 1;
    }

    /**
     * 预览查看图片
     *
     * @param context   上下文
     * @param images    要预览的image列表
     * @param clickItem 预览选中的item
     */
    public static void openPic(Context context, ImagePackage images, int clickItem) {
        Intent intent = new Intent(context, SlidePreviewImageActivity.class);
        intent.putExtra("imagePackage", images);
        // The preview screen opens at this position in the package's image list.
        intent.putExtra("index", clickItem);
        context.startActivity(intent);
    }

    /**
     * 预览/播放 音频
     *
     * @param context  上下文
     * @param url      要预览的音频链接
     * @param fileName 要预览的音频名字
     */
    public static void openAudio(Context context, String url, String fileName) {
        Intent mp3Intent = new Intent(context, AudioPlayActivity.class);
        mp3Intent.putExtra("filePath", url);
        mp3Intent.putExtra("title", fileName);
        // The preview action marks the launch as a preview when AudioPlayActivity starts.
        mp3Intent.setAction(AudioPlayActivity.ACTION_PREVIEW);
        context.startActivity(mp3Intent);
    }

    public static void openAudioFromLocal(Context context, String url, String fileName, boolean fromLocal) {
        Intent mp3Intent = new Intent(context, AudioPlayActivity.class);
        mp3Intent.putExtra("filePath", url);
        mp3Intent.putExtra("title", fileName);
        mp3Intent.setAction(AudioPlayActivity.ACTION_PREVIEW);
        mp3Intent.putExtra("fromLocal", true);
        context.startActivity(mp3Intent);
    }

    /**
     * 预览/播放 视频
     *
     * @param context 上下文
     * @param url     要预览的视频链接
     * @param title   视频标题
     */
    public static void openVideo(Context context, String url, String title) {
        int netType = NetWorkUtil.networkType(context);
        List<String> videoPlayList = new ArrayList<String>();
        videoPlayList.add(url);
        // When offline (-1), only a toast is shown and the player screen is not started; on any
        // other network type the url is passed as VideoPlayUrl.
        if (netType == -1) {
            Toast.makeText(context, R.string.network_offline, Toast.LENGTH_LONG).show();
        } else {
            Intent intent = new Intent(context, VideoPlayerActivity.class);
            intent.putExtra("VideoPlayUrl", url);
            context.startActivity(intent);

        }
    }
}
