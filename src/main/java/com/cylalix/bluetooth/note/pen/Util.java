/*
 * Shows a short toast with the given message in the given context.
 */
package com.cylalix.bluetooth.note.pen;

import android.content.Context;
import android.widget.Toast;

public class Util {
	   public static void showToast(Context context,String msg)
	   {
		   Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	   }
}
