/*
 * Renders attachment beans as rows showing a type icon chosen from the file extension, along with
 * the original file name. Images and mp4 videos that have a thumbnail URL load the thumbnail
 * asynchronously and blank the name, and mp4 also turns on an extra overlay icon. Extensions are
 * matched exactly in lowercase, so an upper-case extension such as "PDF" gets the generic icon.
 */
package com.cylalix.hxx.work.guidance.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.WebImageView;
import com.cylalix.hxx.work.bean.NewWorkExtraBean;

import java.util.List;

public class ResouceAdapter extends BaseAdapter {

	List<NewWorkExtraBean> list;
	Context context;
	
	public ResouceAdapter(List<NewWorkExtraBean> list,Context context){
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
	public View getView(final int pos, View view, ViewGroup parent) {
		
ViewHolder holder = null; 
		
		if(view==null){
			
			holder = new ViewHolder();
			// Inflation happens only for a new row; recycled rows reuse the holder stored in the
			// tag.
			view = LayoutInflater.from(context).inflate(R.layout.guidance_details_resouce_item, null);
			holder.resouceLogo = (WebImageView) view.findViewById(R.id.resouceLogo);
			holder.resouceName = (TextView) view.findViewById(R.id.resouceName);
			holder.icon = (ImageView) view.findViewById(R.id.icon);

			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		//附件名称 getResourceOldName
		
		String resouceName = getItem(pos).getResourceOldName();
		if(resouceName != null){
			holder.resouceName.setText(resouceName);
		}
		String extName = getItem(pos).getResourceExt();
		// The overlay is hidden first and shown again only for an mp4 with a thumbnail, so a
		// recycled row does not keep the overlay from an earlier video.
		holder.icon.setVisibility(View.GONE);
		// With a null or empty extension the whole icon selection is skipped and no logo is set.
		if(!StringUtil.isNullOrEmpty(extName)){
			if("ppt".equals(extName) || "pptx".equals(extName)){
				holder.resouceLogo.setImageResource(R.drawable.icon_work_extra_ppt_1);
			}else if("doc".equals(extName) || "docx".equals(extName)){
				holder.resouceLogo.setImageResource(R.drawable.icon_work_extra_doc_1);
			}else if("xls".equals(extName) || "xlsx".equals(extName)){
				holder.resouceLogo.setImageResource(R.drawable.icon_work_extra_xls_1);
			}else if("pdf".equals(extName)){
				holder.resouceLogo.setImageResource(R.drawable.icon_work_extra_pdf_1);
			}else if("jpg".equals(extName) || "png".equals(extName) || "gif".equals(extName)){

				String container = getItem(pos).getThumbUrl();
				if(!StringUtil.isNullOrEmpty(container)){
					// The image icon is passed as the drawable to use with the async load, and the
					// name is blanked so the thumbnail stands alone.
					holder.resouceLogo.setURLAsync(container,R.drawable.icon_work_extra_image_1);
					holder.resouceName.setText("");
				}else{
					holder.resouceLogo.setImageResource(R.drawable.icon_work_extra_image_1);
				}
			}else if("mp3".equals(extName)){
				holder.resouceLogo.setImageResource(R.drawable.icon_work_extra_audio_1);
			}else if("mp4".equals(extName)){
				
				String thumbUrl = getItem(pos).getThumbUrl();
				if(!StringUtil.isNullOrEmpty(thumbUrl)){
					// Same handling as images, but with the video icon and the overlay shown on
					// top of the thumbnail.
					holder.resouceLogo.setURLAsync(thumbUrl,R.drawable.icon_work_extra_video_1);
					holder.resouceName.setText("");
					holder.icon.setVisibility(View.VISIBLE);
				}else{
					holder.resouceLogo.setImageResource(R.drawable.icon_work_extra_video_1);
				}
				
			}else if("html".equals(extName)){
				holder.resouceLogo.setImageResource(R.drawable.icon_work_extra_html_1);
			}else if("txt".equals(extName)){
				holder.resouceLogo.setImageResource(R.drawable.icon_work_extra_txt_1);
			}else if("zip".equals(extName)){
				holder.resouceLogo.setImageResource(R.drawable.icon_work_extra_zip_1);
			}else{
				holder.resouceLogo.setImageResource(R.drawable.icon_work_extra_other_1);
			}
		}
		
		return view;
	}
	
	/**
	 * Holds the three child views found once per inflated row and stored as its tag.
	 */
	class ViewHolder{
		WebImageView resouceLogo;
		TextView resouceName;
		ImageView icon;
	}
	

}
