/*
 * Shows one exam question in a WebView page from the app's assets and records answers in the host
 * activity's mAnswerMap, keyed by question index as a string. When the page finishes loading,
 * setWebData sends the question and any stored answer to the page's init function as Base64 JSON.
 * The page calls back through the jslistener bridge: choice taps store a List<Integer> of option
 * indexes, gap edits a String[] of texts, and a tap on a question whose type is not "1" also moves
 * the pager on.
 */
package com.cylalix.hxx.work.exam;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import android.support.v4.app.Fragment;
import com.cylalix.hxx.R;
import com.cylalix.hxx.work.ExamUtil;
import com.cylalix.hxx.work.bean.ExamOptionBean;
import com.cylalix.hxx.work.bean.ExamQuestionBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ExamAnswerQuestionFragment extends Fragment {

	/**
	 * Host activity whose mAnswerMap and mAnswerList hold the answers this fragment reads and
	 * writes; the cast in onCreate requires this host type.
	 */
	private ExamAnswerQuestionActivity mActivity;
	private ExamQuestionBean mQuestionBean;
	/**
	 * Zero-based question position: isLastQuestion compares it with mTotalCount - 1, and its
	 * string form keys mAnswerMap.
	 */
	private int mIndex;
	private int mTotalCount;
	private LayoutInflater mInflater;
	private WebView mWebView;

	public static Fragment newInstance(ExamQuestionBean question, int index, int cout) {
		ExamAnswerQuestionFragment fragment = new ExamAnswerQuestionFragment();
		Bundle args = new Bundle();
		args.putSerializable("QuestionBean", question);
		args.putInt("Index", index);
		args.putInt("TotalCount", cout);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (ExamAnswerQuestionActivity) getActivity();
		initData();
		initParams();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.exam_answer_question_fragment,
				null);
		initViews(view);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * When the page becomes visible and is the last of several questions, a toast says so and the
	 * activity flag is set, suppressing the toast on later visits while it stays set.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (isLastQuestion(mIndex) && !mActivity.getFromPageFromLast() && mTotalCount != 1) {
				Toast.makeText(mActivity, "已是最后一题", Toast.LENGTH_SHORT).show();
				mActivity.setFromPageFromLast(true);
			}
		}
	}

	private void initData() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mQuestionBean = (ExamQuestionBean) bundle.getSerializable("QuestionBean");
			mIndex = bundle.getInt("Index");
			mTotalCount = bundle.getInt("TotalCount");
		}
	}

	private void initParams() {
		mInflater = LayoutInflater.from(getActivity());
	}

	/**
	 * setWebData runs from onPageFinished, so data is injected only after the asset page and its
	 * init function have loaded; the page reaches the bridge as jslistener.
	 */
	private void initViews(View view) {
		mWebView = (WebView) view.findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				setWebData();
			}
		});
		mWebView.loadUrl("file:///android_asset/exam/4.0_answerQuestion.html");
		mWebView.addJavascriptInterface(new JavaScriptInterface(), "jslistener");
	}

	/**
	 * Builds one JSON object with content, type, questionIndex, hasSubmit "0", id and optionList,
	 * whose items carry orderABC and content, plus selected for choice questions.
	 */
	private void setWebData() {
		try {
			JsonArray questionArry = new JsonArray();
			JsonObject questionObj = new JsonObject();
			JsonArray optionArry = new JsonArray();

			ExamQuestionBean formatBean = ExamUtil.formatExamQuestionBean(mQuestionBean);
			int type = mQuestionBean.getType();
			// type 3: fill-in-the-gap question
			if (type == 3) {
				String convertStr = ExamUtil.convertFillGapToHtml(
						mQuestionBean.getContent(), false);
				questionObj.addProperty("content", convertStr);

				// Fill-gap answers are a String[] with a slot per gap; three "<input" tags give
				// items "0", "1", "2", each with its saved text, or "" while the slot is null.
				String[] answerArray = (String[]) mActivity.mAnswerMap
						.get(String.valueOf(mIndex));
				int inputTagNum = getInputTagNum(convertStr);
				for (int i = 0; i < inputTagNum; i++) {
					JsonObject optionObj = new JsonObject();
					optionObj.addProperty("orderABC", String.valueOf(i));
					if (answerArray != null && answerArray[i] != null) {
						optionObj.addProperty("content", answerArray[i]);
					} else {
						optionObj.addProperty("content", "");
					}
					optionArry.add(optionObj);
				}

			} else {
				// Choice answers are a List<Integer> of zero-based option indexes; a stored [0, 2]
				// marks A and C as selected "1". Letters run A to H, so a question can have at
				// most eight options.
				List<Integer> optionList = (List<Integer>) mActivity.mAnswerMap.get(String.valueOf(mIndex));
				String[] abc = { "A", "B", "C", "D", "E", "F", "G", "H" };
				for (int i = 0; i < formatBean.getOptionList().size(); i++) {
					ExamOptionBean option = formatBean.getOptionList().get(i);

					JsonObject optionObj = new JsonObject();
					optionObj.addProperty("orderABC", abc[i]);
					optionObj.addProperty("content", option.getContent());
					optionObj.addProperty("selected", "0");
					if (type != 3) {
						if (optionList != null && optionList.size() > 0) {
							for (int j = 0; j < optionList.size(); j++) {
								if (optionList.get(j) == i) {
									optionObj.addProperty("selected", "1");
									break;
								}
							}
						}
					}
					optionArry.add(optionObj);
				}
				questionObj.addProperty("content", mQuestionBean.getContent());
			}
			questionObj.addProperty("type", type + "");
			questionObj.addProperty("questionIndex", "" + mIndex);
			questionObj.addProperty("hasSubmit", "0");
			questionObj.addProperty("id", mQuestionBean.getId());
			questionObj.add("optionList", optionArry);
			questionArry.add(questionObj);

			Log.i("peng", "-----> questionObj = " + questionObj.toString());
			// NO_WRAP Base64 uses only letters, digits, +, / and =, so the JSON, quotes and line
			// breaks included, fits inside the single-quoted javascript: literal.
			String encodeJson = Base64.encodeToString(questionObj.toString().getBytes(),Base64.NO_WRAP);
			mWebView.loadUrl("javascript:init('" + encodeJson + "');");
		} catch (Exception e) {
			Log.e("peng", e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Counts non-overlapping, case-sensitive matches of "<input", resuming each search just past
	 * the last hit; "a<input>b<input>" gives 2 and text without the tag gives 0.
	 */
	public int getInputTagNum(String str) {
		String inputstr = "<input";
		int count = 0;
		int fromindex = 0;
		while (true) {
			int index = str.indexOf(inputstr, fromindex);
			if (index == -1) {
				return count;
			}
			fromindex = index + inputstr.length();
			count++;
		}
	}

	private boolean isLastQuestion(int index) {
		return index == mTotalCount - 1;
	}

	private void setViewPagerItem(int index) {
		if (!isLastQuestion(index)) {
			mActivity.setViewPagerCurItem(index + 1);
		}
	}

	private boolean isAnswerFinished(){
		return false;
	}


	/**
	 * WebView calls these methods on its own background thread rather than the UI thread, which is
	 * why the pager move in clickOption is posted with runOnUiThread.
	 */
	private class JavaScriptInterface {
		public JavaScriptInterface() {
		}

		/**
		 * Reads questionType, questionIndex and optionIndex from the JSON string. Type "1" toggles
		 * the option: with [0, 2] stored, tapping 2 leaves [0], and removing the last option drops
		 * the map entry. Any other type replaces the answer with that one option and advances the
		 * pager.
		 */
		@JavascriptInterface
		public void clickOption(String result) {
			Log.i("peng", "clickOption---> result = " + result);
			try {
				JSONObject json = new JSONObject(result);
				String type = json.optString("questionType");
				String questionIndex = json.optString("questionIndex");
				String optionIndex = json.optString("optionIndex");
				// type "1": multiple choice, options toggle
				if (type.equals("1")) {
					List<Integer> optionList = (List<Integer>) mActivity.mAnswerMap
							.get(questionIndex);
					if (optionList == null) {
						optionList = new ArrayList<Integer>();
					} 
					// Integer arguments pick List.remove(Object), deleting the value 2 rather than
					// the item at position 2.
					if (optionList.contains(Integer.valueOf(optionIndex))) {
						optionList.remove(Integer.valueOf(optionIndex));
						if (optionList.isEmpty()) {
							mActivity.removeAnswerData(questionIndex);
						} else {
							mActivity.addAnswerData(questionIndex, optionList);
						}
					} else {
						optionList.add(Integer.valueOf(optionIndex));
						mActivity.addAnswerData(questionIndex, optionList);
					}
				} else {
					mActivity.removeAnswerData(questionIndex);
					List<Integer> optionList = new ArrayList<Integer>();
					optionList.add(Integer.valueOf(optionIndex));
					mActivity.addAnswerData(questionIndex, optionList);
					mActivity.runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							setViewPagerItem(mIndex);							
						}
					});
				}
				Log.e("peng", "clickOption--------> mActivity.mAnswerMap = " + mActivity.mAnswerMap);
			} catch (JSONException e) {
				Log.e("peng", e.getMessage());
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void fillGapFocus(String result) {
			Log.i("peng", "fillGapFocus---> result = " + result);

		}

		/**
		 * Saves one gap's text and keeps mAnswerList in step: the question is listed only while
		 * every gap holds non-empty text. With fillCount 3 and gaps 0 and 2 filled it is removed;
		 * filling gap 1 then adds it.
		 */
		@JavascriptInterface
		public void fillGapBlur(String result) {
			Log.i("peng", "fillGapBlur------> result = " + result);
			try {
				boolean answerFinished = true;
				JSONObject json = new JSONObject(result);
				String questionIndex = json.optString("questionIndex");
				// optString gives "" for a missing key, and Integer.valueOf("") throws
				// NumberFormatException, which the JSONException catch below does not handle.
				int optionIndex = Integer.valueOf(json.optString("optionIndex"));
				String answerText = json.optString("answerText");
				int fillCount = Integer.valueOf(json.optString("fillCount"));
				
				String[] answerArray = (String[]) mActivity.mAnswerMap
						.get(questionIndex);
				if (answerArray == null) {
					answerArray = new String[fillCount];
					answerArray[optionIndex] = answerText;
				} else {
					answerArray[optionIndex] = answerText;
				}
				
				for (int i = 0; i < answerArray.length; i++) {
					if (TextUtils.isEmpty(answerArray[i])) {
						answerFinished = false;
						break;
					}
				}
				
				mActivity.mAnswerMap.put(questionIndex, answerArray);				
				if (answerFinished) {
					if (!mActivity.mAnswerList.contains(questionIndex)) {
						mActivity.mAnswerList.add(questionIndex);
					}
				} else {
					mActivity.mAnswerList.remove(questionIndex);
				}
			} catch (JSONException e) {
				Log.e("peng", e.getMessage());
				e.printStackTrace();
			}
		}

		@JavascriptInterface
		public void fillGapOn(String result) {
			Log.i("peng", "fillGapOn------> result = " + result);
		}

		/**
		 * Only logs the result; no answer state changes here.
		 */
		@JavascriptInterface
		public void onSubmit(String result, int lastIndex) {
			Log.i("peng", "onSubmit------>result = " + result);
			
		}
	}

}
