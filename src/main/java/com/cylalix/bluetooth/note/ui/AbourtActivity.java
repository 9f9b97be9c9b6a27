/*
 * Shows an about screen whose text view holds the app's version name from SystemUtil, formatted
 * with a fixed suffix character.
 */
package com.cylalix.bluetooth.note.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.cylalix.bluetooth.note.R;
import com.cylalix.bluetooth.note.common.SystemUtil;

public class AbourtActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_activity_abourt);
		TextView textView= (TextView) findViewById(R.id.text);
		textView.setText(String.format("%s版", SystemUtil.getAppVersionName()));
	}
}
