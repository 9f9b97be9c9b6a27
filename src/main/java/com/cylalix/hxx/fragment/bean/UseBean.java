/*
 * Describes one entry of the feature list: a string id that UseAdapter dispatches on, a label, and
 * a drawable resource id used as the background. addUse builds beans for ids "0" to "4", but the
 * list it returns holds only ids "0", "4" and "2", in that order.
 */
package com.cylalix.hxx.fragment.bean;

import com.cylalix.hxx.R;

import java.util.ArrayList;
import java.util.List;

public class UseBean {
    /**
     * UseAdapter matches this id against "0" to "4" to decide what a tap does.
     */
    private String useId;
    private String useName;
    /**
     * An Android drawable resource id, passed directly to setBackgroundResource.
     */
    private int useLogo;

    public String getUseId() {
        return useId;
    }
    public void setUseId(String useId) {
        this.useId = useId;
    }
    public String getUseName() {
        return useName;
    }
    public void setUseName(String useName) {
        this.useName = useName;
    }
    public int getUseLogo() {
        return useLogo;
    }
    public void setUseLogo(int useLogo) {
        this.useLogo = useLogo;
    }
    public static List<UseBean> addUse(){
        List<UseBean> list = new ArrayList<>();
        UseBean use5 = new UseBean();
        use5.setUseId("0");
        use5.setUseName("错题本");
        use5.setUseLogo(R.drawable.bg_1);
        UseBean use1 = new UseBean();
        use1.setUseId("1");
        use1.setUseName("成绩分析");
        use1.setUseLogo(R.drawable.bg_2);
        UseBean use2 = new UseBean();
        use2.setUseId("2");
        use2.setUseName("巩固练习");
        use2.setUseLogo(R.drawable.bg_3);
        UseBean use3 = new UseBean();
        use3.setUseId("3");
        use3.setUseName("精品课程");
        use3.setUseLogo(R.drawable.bg_4);
        UseBean use4 = new UseBean();
        use4.setUseId("4");
        use4.setUseName("笔记");
        use4.setUseLogo(R.drawable.bg_5);
        // The order of these adds sets the order in which the adapter shows the items.
        list.add(use5);
        list.add(use4);
        list.add(use2);
        return list;
    }
}
