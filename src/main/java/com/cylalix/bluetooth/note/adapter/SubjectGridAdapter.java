/*
 * Shows Subject names in a grid and disables the text view of the subject whose id matches point,
 * which is set through setposition and compared ignoring case.
 */
package com.cylalix.bluetooth.note.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.model.Subject;

import java.util.List;

public class SubjectGridAdapter extends BaseQuickAdapter<Subject, BaseViewHolder> {
    public Subject point;
    public SubjectGridAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    /**
     * Only stores the subject. No refresh is requested here, so rows already on screen change only
     * when they next bind.
     */
    public void setposition(Subject point){
        this.point = point;
    }

    @Override
    protected void convert(BaseViewHolder helper, Subject item) {
        // Enabled is set on both branches because views are recycled. A null point enables every
        // row.
        if(point != null && point.subjectId.equalsIgnoreCase(item.subjectId)){
        	helper.getView(R.id.text).setEnabled(false);
        } else{
        	helper.getView(R.id.text).setEnabled(true);
        }
        helper.setText(R.id.text, item.subjectName);
    }
}
