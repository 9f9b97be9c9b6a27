/*
 * Adapter that shows a list of NewWorkExtraBean attachments as rows, each with an icon picked from
 * the file extension and a formatted size. Tapping a row dispatches on extension. Images open as a
 * gallery of the list's jpg and png items, video and audio go to WorkExtraUtil players, and other
 * files open GuidancePreviewActivity with a converted GuidanceExtraBean and a flag for whether a
 * local copy exists. Rows are recycled through a ViewHolder stored in the view's tag.
 */
package com.cylalix.hxx.work.homework.adapter;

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

public class AffirmDetailsResouceAdapter extends BaseAdapter {
	/**
	 * The constructor stores the caller's list reference without copying it; getCount and getItem
	 * read it on every call.
	 */
	List<NewWorkExtraBean> list;
	Context context;
	public AffirmDetailsResouceAdapter(List<NewWorkExtraBean> list, Context context) {
		this.list=list;
		this.context=context;
	}
	public int getCount() {
		return list.size();
	}

	public NewWorkExtraBean getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled view is reused as is, so every field below is set again on each bind.
	 */
	public View getView(final int pos, View view, ViewGroup parent) {
		ViewHolder holder = null;
		/** 如果view未被实例化过，缓存池中没有对应的缓存 */
		if (view == null) {
			holder = new ViewHolder();
			/** 由于我们只需要将XML转化为View，并不涉及到具体的布局，所以第二个参数通常设置为null */
			view = LayoutInflater.from(context).inflate(
					R.layout.guidance_details_list_workitem_handin, null);
			// /以下是findViewById()代码
			holder.worktype_icon = (ImageView) view
					.findViewById(R.id.worktype_icon);
			holder.workfile_size = (TextView) view
					.findViewById(R.id.workfile_size);
			/** 将设置好的布局保存到缓存中，并将其设置在Tag里，以便后面方便取出Tag */
			holder.main=(LinearLayout) view.findViewById(R.id.main);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// Declared final so the click listener can capture the extension of this row.
		final String resourceExt=getItem(pos).getResourceExt();
		if (!StringUtil.isNullOrEmpty(resourceExt)) {
			// Matching is exact and case-sensitive, so for example "PNG" falls through to the
			// generic icon.
			if ("ppt".equals(resourceExt) || "pptx".equals(resourceExt)) {
				holder.worktype_icon.setImageResource(R.drawable.small_icon_work_extra_ppt_1);
			} else if ("doc".equals(resourceExt)
					|| "docx".equals(resourceExt)) {
				holder.worktype_icon.setImageResource(R.drawable.small_icon_work_extra_doc_1);
			} else if ("xls".equals(resourceExt)
					|| "xlsx".equals(resourceExt)) {
				holder.worktype_icon
						.setImageResource(R.drawable.small_icon_work_extra_xls_1);
			} else if ("pdf".equals(resourceExt)) {
				holder.worktype_icon
						.setImageResource(R.drawable.small_icon_work_extra_pdf_1);
			} else if ("jpg".equals(resourceExt)
					|| "png".equals(resourceExt)
					|| "gif".equals(resourceExt)) {
				holder.worktype_icon
						.setImageResource(R.drawable.small_icon_work_extra_image_1);
			} else if ("mp3".equals(resourceExt)) {
				holder.worktype_icon
						.setImageResource(R.drawable.small_icon_work_extra_audio_1);
			} else if ("mp4".equals(resourceExt)) {
				holder.worktype_icon
						.setImageResource(R.drawable.small_icon_work_extra_video_1);
			}else if ("html".equals(resourceExt)) {
				holder.worktype_icon.setImageResource(R.drawable.small_icon_work_extra_html_1);
			}else if ("txt".equals(resourceExt)) {
				holder.worktype_icon.setImageResource(R.drawable.small_icon_work_extra_txt_1);
			}else if ("zip".equals(resourceExt)) {
				holder.worktype_icon.setImageResource(R.drawable.small_icon_work_extra_zip_1);
			} else {
				holder.worktype_icon
						.setImageResource(R.drawable.small_icon_work_extra_other_1);
			}
		}
		long resouceSize = getItem(pos).getResourceSize();
		String sizeStr = ToolsUtil.formetFileSize(resouceSize);
		holder.workfile_size.setText(sizeStr);
		// The listener is replaced on every bind so that a recycled row acts on its current
		// position.
		holder.main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(FileUtil.isSupportPic(resourceExt)){
					//查看图片
					List<String> urls = new ArrayList<String>();
					int index = 0;
					//取出图片集合
					for(int i=0;i<list.size();i++){
						NewWorkExtraBean extraBean = list.get(i);
						if("jpg".equals(extraBean.getResourceExt()) 
								|| "png".equals(extraBean.getResourceExt())){
							urls.add(extraBean.getFileUrl2());
						}
					}
					//找到下标
					for(int i=0;i<urls.size();i++){
						if(getItem(pos).getFileUrl2().equals(urls.get(i))){
							index = i;
							break;
						}
					}
					ImagePackage imagePackage = new ImagePackage();
					imagePackage.setUrls(urls);
					WorkExtraUtil.openPic(context, imagePackage, index);
				} else if(FileUtil.isSupportVideo(resourceExt)){
					//查看视频
					WorkExtraUtil.openVideo(context, getItem(pos).getFileUrl2(), "");
				} else if(FileUtil.isSupportAudio(resourceExt)){
					//查看音频
					WorkExtraUtil.openAudio(context, getItem(pos).getFileUrl2(), "");
				}else{
					//其他文件
					NewWorkExtraBean extraBean = getItem(pos);
					String fileId = extraBean.getFid();
					// The local path is the guidance folder, a separator, then resourceId directly
					// followed by the original file name, with no separator between those two.
					String filePath = FileUtil.getWorkGuidanceFilePath() + File.separator + extraBean.getResourceId() + extraBean.getResourceOldName();
					
					// Without a file id only a tip is shown and no preview is opened.
					if(TextUtils.isEmpty(fileId)){
						Toast.makeText(context, R.string.guidance_tips2, Toast.LENGTH_SHORT).show();
					} else {
						// The preview learns whether the file is already on disk at the path built
						// above.
						boolean file = FileUtil.checkFileExist(filePath);
						GuidancePreviewActivity.launch(context, convertGuidanceBean(extraBean), file,true , false);
					}
				}
				
			}
		});
		return view;
	}
	class ViewHolder {
		ImageView worktype_icon;
		TextView workfile_size;
		LinearLayout main;
	}
	/**
	 * Copies only the id, name, size, extension and URLs 1, 2 and 4; the file id and other fields
	 * are not carried over.
	 */
	private GuidanceExtraBean convertGuidanceBean(NewWorkExtraBean extraBean) {
		GuidanceExtraBean extraBean2 = new GuidanceExtraBean();
		extraBean2.setResourceId(extraBean.getResourceId());
		extraBean2.setResourceName(extraBean.getResourceOldName());
		extraBean2.setResourceSize(extraBean.getResourceSize());
		extraBean2.setResourceExt(extraBean.getResourceExt());
		extraBean2.setFileUrl1(extraBean.getFileUrl1());
		extraBean2.setFileUrl2(extraBean.getFileUrl2());
		extraBean2.setFileUrl4(extraBean.getFileUrl4());
		return extraBean2;
	}
}
