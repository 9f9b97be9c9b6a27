/*
 * Binds each homework item to a list row, showing its subject, content, question count and owner
 * name.
 */
package com.cylalix.bluetooth.note.hx;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cylalix.bluetooth.note.R;
import com.cylalix.hxx.work.bean.NewHomeWorkItem;

import java.util.List;

public class ShareAdapter extends BaseQuickAdapter<NewHomeWorkItem, BaseViewHolder> {

    public ShareAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NewHomeWorkItem item) {
        String subject = item.getSubject();
        String content = item.getContent();
        //是否展示科目名称
        if (TextUtils.isEmpty(subject)) {
            helper.setVisible(R.id.subjectName, false);
        } else {
            helper.setVisible(R.id.subjectName, true);
            helper.setText(R.id.subjectName, subject);
        }

        helper.setText(R.id.content, content);

        // A question count of 0 hides the count view; otherwise a count of 5 shows as "共5题".
        if (item.getQuestionNum() == 0) {
            helper.setVisible(R.id.ringtCount, false);
        } else {
            helper.setVisible(R.id.ringtCount, true);
            helper.setText(R.id.ringtCount, String.format("共%d题", item.getQuestionNum()));
        }

        helper.setText(R.id.ownerName, item.getOwnerName());
    }
}
