/*
 * Turns a chapter response into a two-level tree. Each entry whose "chapterPid" is "0" becomes a
 * ChaptersParentBean, and each depth-2 entry becomes a ChaptersBean under the parent whose
 * chapterId matches its chapterPid. paserListJSON does the parsing, and paserJSON, the overridden
 * base-class hook, stores its list in the ResultBean. Entries are parsed only when the response's
 * "result" field equals "000000".
 */
package com.cylalix.hxx.practice.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.practice.bean.ChaptersBean;
import com.cylalix.hxx.practice.bean.ChaptersParentBean;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChaptersBeanManager extends
		AbstractWebLoadManager<ResultBean> {


	public ChaptersBeanManager(Context context,String serverUrl) {
		super(context,serverUrl);
	}


	/**
	 * Returns null for an empty string, invalid JSON or any other result code, and an empty list
	 * when "data" or "list" is missing or empty. Parents and children are handled in two passes
	 * over the array, so a child still finds its parent when the parent is listed after it.
	 */
	protected List<ChaptersParentBean> paserListJSON(String result) {
		if (!StringUtil.isNullOrEmpty(result)) {
			JSONObject jObject;
			try {
				jObject = new JSONObject(result);
				if (jObject != null) {
					String resultCode = jObject.optString("result");
					if ("000000".equals(resultCode)) {
						List<ChaptersParentBean> list = new ArrayList<ChaptersParentBean>();
						JSONObject object = jObject.optJSONObject("data");

						// A missing "data" object is treated like a missing "list".
						JSONArray jArray = object != null ? object.optJSONArray("list") : null;
						if (jArray != null && jArray.length() != 0) {
							for (int i = 0; i < jArray.length(); i++) {
								ChaptersParentBean parentbean = new ChaptersParentBean();

								 object = jArray.optJSONObject(i);
								String chapterPid = object.optString("chapterPid");
								// optString yields an empty string when "chapterPid" is absent, so
								// such an entry is not a root. Each root starts with an empty
								// child list, which the second pass fills.
								if("0".equals(chapterPid)){
									 parentbean.setChapterId(object.optString("chapterId"));
									 parentbean.setChapterTitle(object.optString("chapterTitle"));
									 parentbean.setChapterPid(object.optString("chapterPid"));
									 parentbean.setChapterPtitle(object.optString("chapterPtitle"));
									 parentbean.setTextbookId(object.optString("textbookId"));
									 parentbean.setChapterLevel(object.optInt("chapterLevel"));
									 parentbean.setDepth(object.optInt("depth"));
									 parentbean.setIsLeaf(object.optString("isLeaf"));
									 parentbean.setChildlist(new ArrayList<ChaptersBean>());
									 list.add(parentbean);
								}
							
								
							}
							
							for (int i = 0; i < jArray.length(); i++) {
								
								JSONObject object1 = jArray.optJSONObject(i);
							String	chapterPid = object1.optString("chapterPid");
								 int depth = object1.optInt("depth");
								// Entries at any other depth are dropped, as are children whose
								// chapterPid matches no root. Example: with roots of chapterId "1"
								// and "2", an entry with chapterPid "2" and depth 2 lands in the
								// second root's child list.
								if(!"0".equals(chapterPid) && depth ==2){
									
									for(int j=0;j<list.size();j++){
										 String pId = list.get(j).getChapterId();
										 if(chapterPid.equals(pId)){
											 ChaptersBean childbean = new ChaptersBean();
											 childbean.setChapterId(object1.optString("chapterId"));
											 childbean.setChapterTitle(object1.optString("chapterTitle"));
											 childbean.setChapterPid(object1.optString("chapterPid"));
											 childbean.setChapterPtitle(object1.optString("chapterPtitle"));
											 childbean.setTextbookId(object1.optString("textbookId"));
											 childbean.setChapterLevel(object1.optInt("chapterLevel"));
											 childbean.setDepth(object1.optInt("depth"));
											 childbean.setIsLeaf(object1.optString("isLeaf"));
											 list.get(j).getChildlist().add(childbean);
											 // Stops at the first matching root, so when two roots
											 // share a chapterId only the earlier one receives
											 // children.
											 break;
										 }
									}
									
									
								}
						
							}
						}
						return list;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	@Override
	protected ResultBean paserJSON(ResultBean resultBean, String result) {
		// Stores the list or null without checking any code already set on resultBean.
		resultBean.setResult(paserListJSON(result));
		return resultBean;
	}

}
