/*
 * Shows one wrong question as an HTML page in a WebView. newInstance stores the question bean in
 * the fragment arguments, onCreate reads it back, and onCreateView builds the HTML from it and
 * loads it. Because the bean travels as Serializable inside the Bundle, it is still there when the
 * system re-creates the fragment.
 */
package com.cylalix.hxx.more;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cylalix.hxx.more.bean.WrongBySubjectInfoBean;
import com.cylalix.hxx.utils.StringUtil;
import com.cylalix.hxx.utils.UIHelper;

/**
 * 错题详情 - 一道错题一页（WebView）：题目、选项、我的答案、正确答案、解析、知识点
 */
public class WrongSubjectWebFragment extends Fragment {

    private WrongBySubjectInfoBean mBean;

    /**
     * Letters label the options by position; the nine letters match the nine option fields.
     */
    private String[] choice = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I"};// 选项

    public static Fragment newInstance(WrongBySubjectInfoBean bean) {
        WrongSubjectWebFragment fragment = new WrongSubjectWebFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("WrongBySubjectInfoBean", bean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created through newInstance; without arguments, getArguments()
        // returns null here.
        mBean = (WrongBySubjectInfoBean) getArguments().getSerializable("WrongBySubjectInfoBean");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(getActivity());
        UIHelper.webViewSetting(webView);
        // With no base URL, relative links in the content have nothing to resolve against. The
        // page is passed as a string and read as UTF-8, so the Chinese text shows correctly.
        webView.loadDataWithBaseURL(null, getHtmlData(), "text/html", "UTF-8", null);
        return webView;
    }

    private String getHtmlData() {
        // The option fields are listed in order 1 to 9, so index i pairs with choice[i].
        String[] opts = new String[]{mBean.getopt_1(), mBean.getopt_2(), mBean.getopt_3(), mBean.getopt_4(),
                mBean.getopt_5(), mBean.getopt_6(), mBean.getopt_7(), mBean.getopt_8(), mBean.getopt_9()};
        StringBuilder body = new StringBuilder();
        // Title and body go in unescaped, so any markup they hold, such as images, is rendered.
        body.append("<div>").append(mBean.getQ_title()).append("</div>");
        if (!StringUtil.isNullOrEmpty(mBean.getQ_body())) {
            body.append("<div>").append(mBean.getQ_body()).append("</div>");
        }
        for (int i = 0; i < opts.length; i++) {
            // An empty option is skipped but keeps its letter. For example, empty opt_2 with
            // filled opt_1 and opt_3 shows A, then C.
            if (!StringUtil.isNullOrEmpty(opts[i])) {
                body.append("<p>").append(choice[i]).append(". ").append(opts[i]).append("</p>");
            }
        }
        body.append("<p>我的答案：").append(mBean.getW_answer()).append("</p>");
        body.append("<p>正确答案：").append(mBean.getR_answer()).append("</p>");
        if (!StringUtil.isNullOrEmpty(mBean.getQ_analysis2())) {
            body.append("<p>解析：").append(mBean.getQ_analysis2()).append("</p>");
        }
        if (!StringUtil.isNullOrEmpty(mBean.getKnowledge_name())) {
            body.append("<p>知识点：").append(mBean.getKnowledge_name()).append("</p>");
        }
        // The viewport fits the page to the screen width, and the style scales wide images down to
        // fit.
        String head = "<head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto;height:auto;}</style></head>";
        return "<html>" + head + "<body>" + body + "</body></html>";
    }
}
