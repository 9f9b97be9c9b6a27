/*
 * Helpers that turn exam question data into the shapes the analysis web page expects.
 * formatExamQuestionBean gives type 2 questions a generated two-option list. convertFillGapToHtml
 * replaces answer markers in fill-in-the-gap content with numbered input boxes, and
 * convertFillGapAnswer joins multi-part answers with commas. All methods are static and keep no
 * state.
 */
package com.cylalix.hxx.work;

import com.cylalix.hxx.work.bean.ExamOptionBean;
import com.cylalix.hxx.work.bean.ExamQuestionBean;
import com.cylalix.hxx.work.util.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExamUtil {
    
    /**
     * Mutates and returns the same bean. For type 2 the option list is overwritten with A and B
     * options built from the answer letters; other types pass through untouched. If the correct
     * answer maps to -1, the bean comes back as is, while an unparsable student answer only leaves
     * both options unselected.
     */
    public static ExamQuestionBean formatExamQuestionBean(ExamQuestionBean bean){
        if(bean.getType() == 2){
            String answer = bean.getAnswer();
            String userAnswer = bean.getResult().getUserAnswer();
            int rightAnswer = DateUtil.letterToNum(answer);
            int userAnswser = DateUtil.letterToNum(userAnswer);
            if(rightAnswer == -1){
                return bean;
            }
            List<ExamOptionBean> tempOptionList = new ArrayList<ExamOptionBean>();
            for(int i = 0; i < 2; i++){
                ExamOptionBean optionBean = new ExamOptionBean();
                if(i == 0){
                    optionBean.setOrderABC("A");
                    optionBean.setContent("对");
                }else{
                    optionBean.setOrderABC("B");
                    optionBean.setContent("错");
                }
                optionBean.setOrderNum(i);
                if(i == rightAnswer){
                    optionBean.setIsRight(1);
                }else{
                    optionBean.setIsRight(0);
                }
                
                if(i == userAnswser){
                    optionBean.setSelected(1);
                }else{
                    optionBean.setSelected(0);
                }
                tempOptionList.add(optionBean);
            }
            bean.setOptionList(tempOptionList);
        }
        return bean;
    }
    
    public static String convertFillGapToHtml(String content, boolean disabled) {
        // In the template, %d%% formats to a number followed by a literal percent sign; the
        // disabled variant concatenates the boolean, giving disabled="true".
        String inputString = "<input class=\"inputFill\" type=\"text\" data-index=\"%d\" style=\"width:%d%%;\">";
        if (disabled)
            inputString = "<input class=\"inputFill\" disabled=\"" + disabled + "\" type=\"text\" data-index=\"%d\" style=\"width:%d%%;\">";
        String regxTag = "data-answer=\"(.*)\"";
        StringBuilder sb = new StringBuilder();
        // Splits after each single digit followed by </pos>, so each piece holds the text before a
        // gap plus that gap's opening pos tag. A final piece without a tag is appended as plain
        // text.
        String[] s = content.split("\\d</pos>");
        for (int i = 0; i < s.length; i++) {
            String sub = s[i];
            Pattern p1 = Pattern.compile(regxTag);
            Matcher m1 = p1.matcher(sub);
            String answer = "";
            boolean hasTag = false;
            // The group (.*) is greedy, so the captured answer runs up to the last double quote in
            // the piece.
            if (m1.find()) {
                System.out.println(m1.group(1));
                answer = m1.group(1);
                hasTag = true;
            }
            String subContent = "";
            int index = sub.indexOf("<pos");
            // A piece that starts with the pos tag (index 0) adds no leading text; a piece without
            // one is kept whole.
            if (index > 0) {
                subContent = sub.substring(0, index);
            } else if (index == -1) {
                subContent = sub;
            }
            int answerLength = answer.length();
            // Box width grows by 20 percent per ten answer characters: length 3 gives (0+1)*20 =
            // 20, and length 25 gives (2+1)*20 = 60.
            int percent = (answerLength / 10 + 1) * 20;
            String subConvertStr = String.format(inputString, i, percent);
            if (hasTag) {
                sb.append(subContent).append(subConvertStr);
            } else {
                sb.append(subContent);
            }
        }
        return sb.toString();
    }
    
    public static String convertFillGapAnswer(String answer){
        return answer.replace("@@", ",");
    }
}
