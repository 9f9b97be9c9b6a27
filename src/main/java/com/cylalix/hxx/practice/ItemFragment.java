/*
 * Shows the chapters of the textbook matching the user's edition, subject, grade, volume and
 * period in an expandable list, loading them through two chained requests each time the page
 * becomes visible. setUserVisibleHint reads the fragment arguments and starts the textbook lookup;
 * mTextbooksListener records the returned textbook id on the shared account bean and starts the
 * chapter query; mListener feeds the chapter list to the adapter or shows the no-data image. Both
 * listeners drive the loading dialog through the host, which must be a SynchronousGradeActivity.
 */
package com.cylalix.hxx.practice;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import android.support.v4.app.Fragment;
import com.cylalix.hxx.BaseActivity;
import com.cylalix.hxx.R;
import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.more.bean.AccountInformationBean;
import com.cylalix.hxx.practice.adapter.SubjectChooseAdapter;
import com.cylalix.hxx.practice.bean.ChaptersParentBean;
import com.cylalix.hxx.practice.bean.TextbooksBean;
import com.cylalix.hxx.practice.manager.ChaptersBeanManager;
import com.cylalix.hxx.practice.manager.TextbooksListManager;
import com.cylalix.hxx.utils.IPUtils;
import com.cylalix.hxx.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemFragment extends Fragment{
	/**
	 * Set once the views are inflated; the chapter listener touches the list only after this is
	 * true.
	 */
	private boolean isPrepared = false;
	
	private ExpandableListView mExpandableListView;
	
	private SubjectChooseAdapter adapter;
	
	/**
	 * Read from the arguments on each visible pass, updated with the textbook id, and handed to
	 * the adapter.
	 */
	private AccountInformationBean mAccountInformationBean;
	
	public String gradeId;
	private String volumeId, periodId;
	private ImageView nodataView;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View contextView = inflater.inflate(R.layout.subjectchoose_layout, container,false);
		
		mExpandableListView = (ExpandableListView) contextView.findViewById(R.id.expandableListView1);
		nodataView = (ImageView) contextView.findViewById(R.id.nodata_tip);
		
		isPrepared = true;
		// The list stays hidden until a non-empty chapter list arrives.
		mExpandableListView.setVisibility(View.GONE);
		
		return contextView;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The pager marks its current page visible before the page is attached; it loads now.
		if (getUserVisibleHint()) {
			setUserVisibleHint(true);
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Returning here leaves the load to the later call made from onActivityCreated.
			if (getActivity() == null) {
				return;
			}
			Bundle mBundle = getArguments();
			// Every visible pass re-reads the arguments and starts a fresh textbook request;
			// edition and subject come from the account bean, the rest from the bundle.
			mAccountInformationBean = (AccountInformationBean) mBundle.get("AccountInformation"); //获取账号信息
			gradeId = (String) mBundle.get("GradeId");
			volumeId = (String) mBundle.get("VolumeId");
			periodId = (String) mBundle.get("PeriodsId");
			getTextbooksList(mAccountInformationBean.getEditionId(),volumeId, periodId,gradeId,mAccountInformationBean.getSubjectId());
		} else {
			// Leaving the page closes any loading dialog still showing, through the shared
			// activity instance.
			BaseActivity.getInstacne.dismissLoaddialog();
		}
	}
	
	private void setChaptersData(List<ChaptersParentBean> list) {
		mExpandableListView.setGroupIndicator(null);//取消自带的默认箭头
		// A new adapter replaces the old one on each result, so an empty list clears chapters left
		// from an earlier load.
		adapter = new SubjectChooseAdapter(getActivity(),list,mAccountInformationBean,gradeId);
		mExpandableListView.setAdapter(adapter);
	}
	
	/**
     * 获取章节列表
     */  
    private void getChaptersList(String parentId) {
    	ChaptersBeanManager manager = new ChaptersBeanManager(getActivity(), IPUtils.HXX_QUERYCHAPTERS);
    	manager.setManagerListener(mListener);
    	HttpEntity entity =buildHttpEntity(parentId);
    	manager.startManager(entity);
    }

    private HttpEntity buildHttpEntity(String parentId) {
    	JSONObject params = new JSONObject();  
    	try { 
			// The chapter query sends the textbook id as parentId, with parentType and retType
			// fixed at "0".
			params.put("parentType", "0");
			params.put("parentId", parentId);
			params.put("retType", "0");
			return  new StringEntity(params.toString(),"UTF-8"); 
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	// Null is returned only if building the JSON fails.
    	return null;
    }
    
    private AbstractWebLoadManager.OnWebLoadListener<ResultBean> mListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			((SynchronousGradeActivity) getActivity()).showDialog(getActivity());
		}

		@Override
		public void OnCancel() {
			((SynchronousGradeActivity) getActivity()).dismissLoaddialog();
		}

		@Override
		public void OnError(String ex) {
			((SynchronousGradeActivity) getActivity()).dismissLoaddialog();
            mExpandableListView.setVisibility(View.GONE);
            nodataView.setVisibility(View.VISIBLE);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void OnPaserComplete(ResultBean mResultBean) {
			// A reply arriving after the fragment has been detached is dropped before any activity
			// cast or view access.
			if (getActivity() == null) {
				return;
			}
			((SynchronousGradeActivity) getActivity()).dismissLoaddialog();
			if(isPrepared) {
                if (mResultBean != null) {
                    // The result is taken to be a list of ChaptersParentBean, hence the unchecked
                    // cast.
                    List<ChaptersParentBean> t = (List<ChaptersParentBean>) mResultBean.getResult();
                    if (t != null && t.size() > 0) {
                        mExpandableListView.setVisibility(View.VISIBLE);
                        nodataView.setVisibility(View.GONE);
                        setChaptersData(t);
                    } else {
                        // Empty and null results both install an empty adapter and show the
                        // no-data image.
                        setChaptersData(new ArrayList<ChaptersParentBean>());
                        mExpandableListView.setVisibility(View.GONE);
                        nodataView.setVisibility(View.VISIBLE);
                    }
                } else {
                    setChaptersData(new ArrayList<ChaptersParentBean>());
                    mExpandableListView.setVisibility(View.GONE);
					nodataView.setVisibility(View.VISIBLE);
                }
            }
		}
    };
    
    private HttpEntity buildTextbooksHttpEntity(String editionId,String volumeId,String periodId,String gradeId,String subjectId) {
    	JSONObject params = new JSONObject();  
    	try { 
			 params.put("volumeId",volumeId);
			 params.put("periodId", periodId);
			 params.put("editionId", editionId);
			 // The grade is left out only when periodId is exactly "pg"; a null periodId still
			 // sends it, since equals is called on the literal. For periodId "pg" the body holds
			 // volumeId, periodId, editionId and subjectId only.
			 if(
					 !"pg".equals(periodId)
			   ){
				 params.put("aamGradeId", gradeId);
			 }
			 params.put("subjectId", subjectId);
			 LogUtils.d("hxx","params.toString()=="+ params.toString());
			 HttpEntity entity = new StringEntity(params.toString(),"UTF-8");
			return  entity; 
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return null;
    }
    
    public void getTextbooksList(String editionId,String volumeId,String periodId,String gradeId,String subjectId) {
    	// The textbook lookup is the first of the two chained requests; its listener starts the
    	// chapter request.
    	TextbooksListManager manager = new TextbooksListManager(getActivity(), IPUtils.HXX_TEXTBOOKSLIST);
    	manager.setManagerListener(mTextbooksListener);
    	HttpEntity entity =buildTextbooksHttpEntity(editionId,volumeId,periodId,gradeId,subjectId);
    	manager.startManager(entity);
    }
    
    
   
    private  AbstractWebLoadManager.OnWebLoadListener<ResultBean> mTextbooksListener = new AbstractWebLoadManager.OnWebLoadListener<ResultBean>() {

		@Override
		public void OnStart() {
			((SynchronousGradeActivity) getActivity()).showDialog(getActivity());
		}

		@Override
		public void OnCancel() {
			((SynchronousGradeActivity) getActivity()).dismissLoaddialog();
		}

		@Override
		public void OnError(String ex) {
			((SynchronousGradeActivity) getActivity()).dismissLoaddialog();
            mExpandableListView.setVisibility(View.GONE);
            nodataView.setVisibility(View.VISIBLE);
		}

		@Override
		public void OnPaserComplete(ResultBean mResultBean) {
			if (getActivity() == null) {
				return;
			}
			((SynchronousGradeActivity) getActivity()).dismissLoaddialog();
	        if(mResultBean != null){//教材版本Id
	        	TextbooksBean t = (TextbooksBean) mResultBean.getResult();
	        	if(t != null) { 
	        		// The id is stored on the account bean before the chapter query, so the
	        		// adapter later built from that same bean sees it.
	        		mAccountInformationBean.setTextbooksId(t.getTextbookId());
	        		getChaptersList(t.getTextbookId());
				}else {
					// With no textbook, no chapter request is made and the page shows the no-data
					// image.
					mExpandableListView.setVisibility(View.GONE);
					nodataView.setVisibility(View.VISIBLE);
				}
	         }else{
	        	 mExpandableListView.setVisibility(View.GONE);
	        	 nodataView .setVisibility(View.VISIBLE);
	         }
		}
};


}
