/*
 * Shows a two-button result dialog as soon as it is constructed: cancel dismisses it, while the ok
 * button does nothing until a non-null listener is supplied through setOkOnClick.
 */
package com.cylalix.hxx.practicenew;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.cylalix.hxx.R;

public class PracticeResultDialog extends AlertDialog implements
		View.OnClickListener{
	private TextView cancelbtn;
	private TextView okbtn;

	private TextView tipcontent;

	public PracticeResultDialog(Context context) {

		super(context);

		// show() must come before setContentView, because AlertDialog builds its own layout when
		// first shown and would replace this one; the findViewById calls below depend on that
		// order.
		show();
		setContentView(R.layout.practice_result_dialog);
		cancelbtn = (TextView) findViewById(R.id.cancelbtn);
		okbtn = (TextView) findViewById(R.id.loginbtn);

		tipcontent = (TextView) findViewById(R.id.tipcontent);

		cancelbtn.setOnClickListener(this);
	}

	public void setOkOnClick(View.OnClickListener onClickListener) {
		if (onClickListener != null) {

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
