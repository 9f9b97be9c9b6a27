/*
 * A LinearLayout subclass holding one string constant; the constructor only passes the context to
 * the superclass.
 */
package com.cylalix.whtydown.appview;

import android.content.Context;
import android.widget.LinearLayout;

public class AppIconView extends LinearLayout {
	public static final String DOWNLAOD = "app.wgt.download";
	
	public AppIconView(Context context) {
		super(context);
	}
}
