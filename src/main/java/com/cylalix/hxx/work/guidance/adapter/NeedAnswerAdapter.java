/*
 * Binds answer beans to rows that show the author, a formatted time, optional text, a like toggle
 * with its count, and a nested list of attached files. A tap on the heart sends a request through
 * a new PraiseManager. Only when that request reports completion does the bean's like flag and
 * like list change, and notifyDataSetChanged then redraws the rows from the updated beans. The
 * current user's person id and name are read once when the adapter is built and are shared by the
 * like requests and the ownership check. On the user's own answers with fewer than 20 files, a
 * continue link opens an upload screen chosen by hwType, with a per-pick limit of at most 9.
 */
package com.cylalix.hxx.work.guidance.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cylalix.hxx.R;
import com.cylalix.hxx.accout.bean.AamUserBeanUtils;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.view.MyListView;
import com.cylalix.hxx.view.WebImageView;
import com.cylalix.hxx.work.ActionSheet;
import com.cylalix.hxx.work.AudioRecordActivity;
import com.cylalix.hxx.work.VideoChooseActivity;
import com.cylalix.hxx.work.VideoRecordActivity;
import com.cylalix.hxx.work.guidance.ChoiceFiletypeActivity;
import com.cylalix.hxx.work.guidance.HandinPicActivity;
import com.cylalix.hxx.work.guidance.bean.NewWorkGuidanceAnswerBean;
import com.cylalix.hxx.work.guidance.bean.NewWorkGuidancePraiseBean;
import com.cylalix.hxx.work.guidance.bean.PraiseBean;
import com.cylalix.hxx.work.guidance.manager.PraiseManager;
import com.cylalix.hxx.work.manager.AbstractWebLoadManager;
import com.cylalix.hxx.work.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class NeedAnswerAdapter extends BaseAdapter {

	/**
	 * Read once when the adapter is created; it is used as the requesting user for likes, as the
	 * id on new like entries, and to decide which rows belong to the current user.
	 */
	String personId = AamUserBeanUtils.getInstance().getAamUserBean().getPersonid();
	String uName = AamUserBeanUtils.getInstance().getAamUserBean().getName();
	String userType = "0";
	
	List<NewWorkGuidanceAnswerBean> list;
	Context context;
	/**
	 * Compared in the continue handler: "1" opens the document type chooser, "2" images, "3" audio
	 * and "4" video; any other value makes the link do nothing.
	 */
	String hwType;
	
	public NeedAnswerAdapter(List<NewWorkGuidanceAnswerBean> list, Context context, String hwType){
		this.list = list;
		this.context = context;
		this.hwType = hwType;
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public NewWorkGuidanceAnswerBean getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View view, ViewGroup parent) {
		
		// Captured at bind time, so the click listener picks like or unlike from the state when
		// the row was drawn; a value other than "0" or "1" leaves the icon unchanged and makes
		// taps do nothing.
		final String isPraise;
		ViewHolder holder = null; 
		
		if(view==null){
			
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.guidance_details_list_workitem, null);
			holder.imgview  = (WebImageView) view.findViewById(R.id.imgview);
			holder.username = (TextView) view.findViewById(R.id.username);
			holder.time = (TextView) view.findViewById(R.id.time);
			holder.content = (TextView) view.findViewById(R.id.content);
			holder.handinwork_listview = (MyListView) view.findViewById(R.id.handinwork_listview);
			holder.ll_praise = (LinearLayout) view.findViewById(R.id.ll_praise);
			holder.clickToPraise = (ImageView) view.findViewById(R.id.clickToPraise);
			holder.praiseCount = (TextView) view.findViewById(R.id.praiseCount);
			holder.continueAddAnswer = (TextView) view.findViewById(R.id.continueAddAnswer);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		
		String userName = getItem(pos).getUserName();
		String answerTime = getItem(pos).getAnswerTime();
		String answerContent = getItem(pos).getAnswerContent();
		
		holder.username.setText(userName);
		//时间不为空时才转换并显示
		if(!StringUtil.isNullOrEmpty(answerTime)){
    		answerTime = DateUtil.stringToString(answerTime);
    		holder.time.setText(answerTime);
		}
		
		// The VISIBLE branch is needed because a recycled row may have had its text view hidden by
		// an earlier empty answer.
		if(StringUtil.isNullOrEmpty(answerContent)){
			holder.content.setVisibility(View.GONE);
		}else{
			holder.content.setVisibility(View.VISIBLE);
			holder.content.setText(answerContent);
		}
		
		
		
		
		/**点赞功能**/
		holder.ll_praise.setVisibility(View.VISIBLE);
		isPraise = getItem(pos).getIsPraise();
		if("0".equals(isPraise)){
			holder.clickToPraise.setImageResource(R.drawable.learn_heart_gray);
		}else if("1".equals(isPraise)){
			holder.clickToPraise.setImageResource(R.drawable.learn_heart);
		}
		
		
		final int praiseCount;
		// A null like list is shown as 0; a like starts a new list and an unlike skips a null one.
		if(getItem(pos).getPraiseList() == null){
			praiseCount = 0;
		}else{
			praiseCount = getItem(pos).getPraiseList().size();
		}
		// Prefixing an empty string passes a String to setText rather than an int, which TextView
		// would treat as a resource id.
		holder.praiseCount.setText(""+praiseCount);
		
		// The new like entry carries the current user's personId.
		final NewWorkGuidancePraiseBean bean = new NewWorkGuidancePraiseBean();
		bean.setUserId(personId);
		
		
		holder.clickToPraise.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Like and unlike follow the same pattern: the local change happens only in OnEnd,
				// so when a request reports OnError the bean and the display stay as they were.
				if("0".equals(isPraise)){
					
				  PraiseManager praiseManager = new PraiseManager(); 
				  praiseManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<PraiseBean>() {
					
					 @Override
					 public void OnStart() {
						
					 }
					
					 @Override
					public void OnError(String error) {
						
					}
					
					@Override
					public void OnEnd(PraiseBean result) {
		    
						// The bean is changed in place and notifyDataSetChanged makes getView
						// rebind, which switches to the red heart and raises the count, e.g. from
						// 2 to 3.
						getItem(pos).setIsPraise("1");
						if(getItem(pos).getPraiseList() == null){
							getItem(pos).setPraiseList(new ArrayList<NewWorkGuidancePraiseBean>());
						}
						getItem(pos).getPraiseList().add(bean);
						notifyDataSetChanged();
					}
				  });
				  
				  // The like request also sends the user name; the unlike request below sends only
				  // the two ids.
				  praiseManager.request(personId, getItem(pos).getId(),uName);		  

				}else if("1".equals(isPraise)){
					
				     PraiseManager praiseManager = new PraiseManager(); 
					  praiseManager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<PraiseBean>() {
						
						 @Override
						 public void OnStart() {
							
						 }
						
						 @Override
						public void OnError(String error) {
							
						}
						
						@Override
						public void OnEnd(PraiseBean result) {
			    
							getItem(pos).setIsPraise("0");
							
							List<NewWorkGuidancePraiseBean> praiseList = getItem(pos).getPraiseList();
							// Removes only the first entry matching the current user's id,
							// mirroring the id added on like.
							for (int i = 0; praiseList != null && i < praiseList.size(); i++) {
								if(praiseList.get(i).getUserId().equals(personId)){
									praiseList.remove(i);
									break;
								}
							}
							
							
							// After the rebind the grey heart shows, and the count drops by one if
							// a matching entry was removed.
							notifyDataSetChanged();
						}
					  });
					  praiseManager.request(personId, getItem(pos).getId());
				}
			}
		});
		
		/***点赞功能**/
		
	   //如果是自己的回答，而且还没有上传20个附件，则显示继续提交作业
	   if(personId.equals(getItem(pos).getUserId()) && (getItem(pos).getFileList().size() < 20)){
		   // For example, an own answer holding 18 files shows the link, and the upload screen
		   // then gets a limit of 2.
		   holder.continueAddAnswer.setVisibility(View.VISIBLE);
		   holder.continueAddAnswer.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   // pos comes from the enclosing bind, so the file count is read from the same
				   // bean at tap time.
				   if(hwType.equals("3")){
					   toAudio();//音频的时候
				   }else if(hwType.equals("4")){
					   // For video an action sheet first asks whether to record or pick, and
					   // addAttachs acts on the chosen button.
					   showSheetDialog(3);//视频的时候
				   }else if(hwType.equals("2")){
					   toImage(getItem(pos).getFileList().size());//图片的时候					    
				   }else if(hwType.equals("1")){
					   Intent intent = new Intent(context, ChoiceFiletypeActivity.class);
					   intent.putExtra("WorkType", 2);//表示详情页继续添加答案
					   intent.putExtra("limit",getLeftExtraCount(getItem(pos).getFileList().size()));
					   context.startActivity(intent);
				   }
			   }
		    });
		   
	   }else{
		   holder.continueAddAnswer.setVisibility(View.GONE);
	   }
	   
	   // A fresh nested adapter per bind makes the inner list show only this answer's files.
	   GuidanceDetailsResouceAdapter adapter = new GuidanceDetailsResouceAdapter(getItem(pos).getFileList(), context);
	   holder.handinwork_listview.setAdapter(adapter);
	   
		return view;
	}
	
 
    
	
	//消息回复类型 1：文档，2：图片，3:音频,4:视频
	private void toAudio() {
		// Opens the audio recorder with an empty second argument and 2, the same value the other
		// continue paths send as WorkType.
		AudioRecordActivity.launchToStudentCommitWorkAnswer(context,"",2);
	}

	private void showSheetDialog(final int attchType) {
		ActionSheet.showSheetByWork(attchType, context,
				new ActionSheet.OnActionSheetSelected() {

					@Override
					public void onClick(int whichButton) {
						addAttachs(whichButton);
					}
				}, null);	 
 	}

	/**
	 * Button 0 records a new video and button 1 opens the video chooser; any other index starts
	 * nothing. The person id is fetched again here rather than taken from the field.
	 */
	private void addAttachs(int whichButton) {
		String userId = AamUserBeanUtils.getInstance().getAamUserBean()
				.getPersonid();
		if (whichButton == 0) {
			VideoRecordActivity.launchToStudentCommitHomeworkAgain(context,
					userId, "",2);
		} else if (whichButton == 1) {
			Intent intent = new Intent(context,
					VideoChooseActivity.class);
			intent.putExtra("UserId", userId);
			intent.putExtra("WorkType", 2);//详情页面继续作答
			context.startActivity(intent);
		}
	}

	private void toImage(int hasUploadExtraCount) {
		Intent cameraIntent = new Intent(context, HandinPicActivity.class);
		// The limit caps how many images may be picked this time.
		cameraIntent.putExtra("limit", getLeftExtraCount(hasUploadExtraCount));
		cameraIntent.putExtra("WorkType", 2);
		context.startActivity(cameraIntent);
	}

	//最多20个附件，每次最多选9个
	private int getLeftExtraCount(int hasUploadExtraCount) {
		// Room left under the 20-file cap, clamped to 9 per pick: 5 uploaded gives 15, which is
		// returned as 9, and 14 uploaded gives 6. Since the continue link shows only below 20
		// files, the result there is at least 1.
		int leftExtraCount = 20 - hasUploadExtraCount;
		if (leftExtraCount > 9) {
			leftExtraCount = 9;
		}
		return leftExtraCount;
	}

	/**
	 * Caches a row's child views in its tag, so recycled rows skip the findViewById lookups.
	 */
	class ViewHolder{
		WebImageView imgview;
		TextView username;
		TextView time;
		TextView content;
		MyListView handinwork_listview;
		LinearLayout ll_praise;
		ImageView clickToPraise;
		TextView praiseCount;
		TextView continueAddAnswer;
	}
	
}
