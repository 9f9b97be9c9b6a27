/*
 * Turns the flat chapterList array of a chapter-tree response into a two-level list. Roots are the
 * entries whose chapterPid is "0", and each root collects the depth-2 entries that name it as
 * their parent. The list is set on the ResultBean only when its code is reported empty.
 */
package com.cylalix.hxx.practicenew.manager;

import android.content.Context;

import com.cylalix.hxx.http.utils.AbstractWebLoadManager;
import com.cylalix.hxx.http.utils.ResultBean;
import com.cylalix.hxx.practice.bean.ChaptersBean;
import com.cylalix.hxx.practice.bean.ChaptersParentBean;
import com.cylalix.hxx.utils.LogUtils;
import com.cylalix.hxx.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryChapterManager extends AbstractWebLoadManager<ResultBean> {

	public QueryChapterManager(Context context, String data_url) {
		super(context, data_url);
	}

	@Override
	protected ResultBean paserJSON(ResultBean resultBean, String json) {
		LogUtils.d("hxx", "--------------2.1.1.1.2.章节树数据--------------" + json);
		if (StringUtil.isNullOrEmpty(resultBean.getCode())) {
			resultBean.setResult(paserListJSON(json));
		}
		return resultBean;
	}

	/**
	 * Returns null for text StringUtil reports empty or for invalid JSON, but an empty list when
	 * chapterList is missing or empty.
	 */
	protected List<ChaptersParentBean> paserListJSON(String json) {
		List<ChaptersParentBean> list;
		if (!StringUtil.isNullOrEmpty(json)) {
			JSONObject obj;
			try {
				obj = new JSONObject(json);
				if (obj != null) {
					// Two passes are needed because a child may appear in the array before its
					// parent; the first pass creates every root with an empty child list so the
					// second pass can attach to it.
					list = new ArrayList<ChaptersParentBean>();
					JSONArray jArray = obj.optJSONArray("chapterList");
					if (jArray != null && jArray.length() != 0) {
						for (int i = 0; i < jArray.length(); i++) {
							ChaptersParentBean parentbean = new ChaptersParentBean();
							JSONObject object = jArray.optJSONObject(i);
							String chapterPid = object.optString("chapterPid");
							if ("0".equals(chapterPid)) {
								parentbean.setChapterId(object.optString("chapterId"));
								parentbean.setChapterTitle(object.optString("chapterTitle"));
								parentbean.setChapterPid(object.optString("chapterPid"));
								parentbean.setDepth(object.optInt("depth"));
								parentbean.setIsLeaf(object.optString("isLeaf"));
								parentbean.setChildlist(new ArrayList<ChaptersBean>());
								list.add(parentbean);
							}
						}
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject object = jArray.optJSONObject(i);
							String chapterPid = object.optString("chapterPid");
							int depth = object.optInt("depth");
							// Entries at other depths, or whose parent is not a root, are dropped:
							// for A (pid 0), B (pid A, depth 2) and C (pid B, depth 3), the result
							// is A with child B, and C is lost.
							if (!"0".equals(chapterPid) && depth==2 ) {
								for(int j =0; j<list.size(); j++){
									String pId = list.get(j).getChapterId();
									if(chapterPid.equals(pId)){
										ChaptersBean childbean = new ChaptersBean();
										childbean.setChapterId(object.optString("chapterId"));
										childbean.setChapterTitle(object.optString("chapterTitle"));
										childbean.setChapterPid(object.optString("chapterPid"));
										childbean.setDepth(object.optInt("depth"));
										childbean.setIsLeaf(object.optString("isLeaf"));
										list.get(j).getChildlist().add(childbean);
										// Stops at the first root with a matching chapterId, so if
										// root ids repeat, only the earlier root receives the
										// children.
										break;
									}
								}
							}
						
						}
					}
					return list;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
