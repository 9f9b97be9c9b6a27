/*
 * Two-button prompt with a tip text, an OK button whose action the caller supplies, and a cancel
 * button that dismisses it. Constructing it also displays it, so callers set the texts and the OK
 * listener afterward.
 */
package com.cylalix.hxx.practice;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cylalix.hxx.R;

/**
 * 公共自定义Dialog，
 */
public class PracticeResultDialog extends AlertDialog implements View.OnClickListener {

	private TextView cancelbtn;
	private TextView okbtn;
	private TextView tipcontent;
	protected PracticeResultDialog(Context context) {
		super(context);
		// show() runs before setContentView so the custom layout becomes the dialog's content, and
		// the findViewById calls below rely on it.
		show();
		setContentView(R.layout.practice_result_dialog);
		cancelbtn=(TextView)findViewById(R.id.cancelbtn);
		okbtn=(TextView)findViewById(R.id.loginbtn);
		tipcontent=(TextView)findViewById(R.id.tipcontent);
		cancelbtn.setOnClickListener(this);
	}
	public void setOkOnClick(View.OnClickListener onClickListener){
		// A null listener is ignored, leaving OK with whatever listener it already had.
		if(onClickListener!=null){
			okbtn.setOnClickListener(onClickListener);
		}
	}

	public void setOkbtnText(String text){
		okbtn.setText(text);
	}
	public void setCancelbtnText(String text){
		cancelbtn.setText(text);
	}
	public void setTipContentText(String text){
		tipcontent.setText(text);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancelbtn:
			dismiss();
			break;
		default:
			break;
		}
	}
}
