/*
 * Lists the attachment resources of a guidance item, each row showing a file-type icon chosen by
 * resource extension and the formatted file size. Tapping a row picks a viewer by extension.
 * Images open in a gallery built from all jpg and png items in the list, and video and audio open
 * in players. Any other file opens the preview screen only when it has a fid; otherwise a toast is
 * shown. The preview is told whether a local copy already exists under the guidance file
 * directory.
 */
package com.cylalix.hxx.work.guidance.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cylalix.hxx.R;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.work.WorkExtraUtil;
import com.cylalix.hxx.work.bean.NewWorkExtraBean;
import com.cylalix.hxx.work.guidance.GuidancePreviewActivity;
import com.cylalix.hxx.work.guidance.bean.GuidanceExtraBean;
import com.cylalix.hxx.work.guidance.bean.ImagePackage;
import com.cylalix.hxx.work.util.FileUtil;
import com.cylalix.hxx.work.util.ToolsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GuidanceDetailsResouceAdapter extends BaseAdapter {
    List<NewWorkExtraBean> list;
    Context context;

    public GuidanceDetailsResouceAdapter(List<NewWorkExtraBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public NewWorkExtraBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        // Rows are recycled. A new view is inflated only when convertView is null, and the child
        // views found once are kept in a ViewHolder tag so reused rows skip findViewById.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.guidance_details_list_workitem_handin, null);
            holder.worktype_icon = (ImageView) convertView.findViewById(R.id.worktype_icon);
            holder.workfile_size = (TextView) convertView.findViewById(R.id.workfile_size);
            holder.main = (LinearLayout) convertView.findViewById(R.id.main);
            convertView.setTag(holder);
        } else
            holder = (ViewHolder) convertView.getTag();

        // Final because the click listener below reads it. Extension matching is exact and
        // case-sensitive, so "JPG" falls through to the generic icon.
        final String resourceExt = getItem(pos).getResourceExt();
        if (!StringUtil.isNullOrEmpty(resourceExt)) {
            if ("ppt".equals(resourceExt) || "pptx".equals(resourceExt)) {
                holder.worktype_icon.setImageResource(R.drawable.small_icon_work_extra_ppt_1);
            } else if ("doc".equals(resourceExt) || "docx".equals(resourceExt)) {
                holder.worktype_icon.setImageResource(R.drawable.small_icon_work_extra_doc_1);
            } else if ("xls".equals(resourceExt) || "xlsx".equals(resourceExt)) {
                holder.worktype_icon.setImageResource(R.drawable.small_icon_work_extra_xls_1);
            } else if ("pdf".equals(resourceExt)) {
                holder.worktype_icon.setImageResource(R.drawable.small_icon_work_extra_pdf_1);
            } else if ("jpg".equals(resourceExt) || "png".equals(resourceExt) || "gif".equals(resourceExt)) {
                holder.worktype_icon.setImageResource(R.drawable.small_icon_work_extra_image_1);
            } else if ("mp3".equals(resourceExt)) {
                holder.worktype_icon.setImageResource(R.drawable.small_icon_work_extra_audio_1);
            } else if ("mp4".equals(resourceExt)) {
                holder.worktype_icon.setImageResource(R.drawable.small_icon_work_extra_video_1);
            } else if ("html".equals(resourceExt)) {
                holder.worktype_icon.setImageResource(R.drawable.small_icon_work_extra_html_1);
            } else if ("txt".equals(resourceExt)) {
                holder.worktype_icon.setImageResource(R.drawable.small_icon_work_extra_txt_1);
            } else if ("zip".equals(resourceExt)) {
                holder.worktype_icon.setImageResource(R.drawable.small_icon_work_extra_zip_1);
            } else {
                holder.worktype_icon.setImageResource(R.drawable.small_icon_work_extra_other_1);
            }
        }

        long resouceSize = getItem(pos).getResourceSize();
        // The raw byte count is turned into display text by ToolsUtil.formetFileSize.
        String sizeStr = ToolsUtil.formetFileSize(resouceSize);
        holder.workfile_size.setText(sizeStr);

        // A new listener is set on every bind, so a recycled row always acts on its current
        // position.
        holder.main.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The gallery gets the fileUrl2 of every jpg or png item in list order. Its start
                // index is the first URL equal to the tapped item's, or 0 if none matches. For
                // items png, pdf and jpg with the jpg tapped, urls has two entries and the index
                // is 1.
                if (FileUtil.isSupportPic(resourceExt)) {
                    List<String> urls = new ArrayList<String>();
                    for (int i = 0; i < list.size(); i++) {
                        NewWorkExtraBean newWorkExtraBean = list.get(i);
                        if ("jpg".equals(newWorkExtraBean.getResourceExt()) || "png".equals(newWorkExtraBean.getResourceExt())) {
                            urls.add(newWorkExtraBean.getFileUrl2());
                        }
                    }
                    int index = 0;
                    for (int i = 0; i < urls.size(); i++) {
                        if (getItem(pos).getFileUrl2().equals(urls.get(i))) {
                            index = i;
                            break;
                        }
                    }

                    ImagePackage imagePackage = new ImagePackage();
                    imagePackage.setUrls(urls);
                    WorkExtraUtil.openPic(context, imagePackage, index);

                } else if (FileUtil.isSupportVideo(resourceExt)) {
                    WorkExtraUtil.openVideo(context, getItem(pos).getFileUrl2(), "");
                } else if (FileUtil.isSupportAudio(resourceExt)) {
                    WorkExtraUtil.openAudio(context, getItem(pos).getFileUrl2(), "");
                } else {
                    NewWorkExtraBean bean = getItem(pos);
                    String fid = bean.getFid();
                    // The expected local copy is named by the resource id followed directly by the
                    // original file name, inside the guidance file directory.
                    String filePath = FileUtil.getWorkGuidanceFilePath() + File.separator + bean.getResourceId()
                            + bean.getResourceOldName();
                    // Without a fid the file is not previewed, and only a toast is shown.
                    if (TextUtils.isEmpty(fid)) {
                        Toast.makeText(context, R.string.guidance_tips2, Toast.LENGTH_SHORT).show();
                    } else {
                        boolean isExist = FileUtil.checkFileExist(filePath);
                        GuidancePreviewActivity.launch(context, convertGuidanceBean(bean), isExist, true, true);
                    }

                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        LinearLayout main;
        ImageView worktype_icon;
        TextView workfile_size;
    }

    /**
     * Copies the fields the preview screen needs into a GuidanceExtraBean, using the original file
     * name as the resource name.
     */
    private GuidanceExtraBean convertGuidanceBean(NewWorkExtraBean bean) {
        GuidanceExtraBean guidanceExtraBean = new GuidanceExtraBean();
        guidanceExtraBean.setResourceId(bean.getResourceId());
        guidanceExtraBean.setResourceName(bean.getResourceOldName());
        guidanceExtraBean.setResourceSize(bean.getResourceSize());
        guidanceExtraBean.setResourceExt(bean.getResourceExt());
        guidanceExtraBean.setFileUrl1(bean.getFileUrl1());
        guidanceExtraBean.setFileUrl2(bean.getFileUrl2());
        guidanceExtraBean.setFileUrl4(bean.getFileUrl4());
        return guidanceExtraBean;
    }
}
