/*
 * Holds the icon, padding and fill colour that one AllAngleExpandableButton entry draws with;
 * buildIconButton resolves the icon resource once and the colour setters fill in the rest.
 */
package com.cylalix.bluetooth.note.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

/**
 * AllAngleExpandableButton 的一个按钮: 图标、图标内边距(dp)与圆形底色
 */
public class ButtonData {

	private Drawable icon;
	private float iconPaddingDp;
	private int backgroundColor;

	/**
	 * The colour is left at 0, a fully transparent ARGB value, so the circle is invisible until a
	 * colour is set.
	 */
	public static ButtonData buildIconButton(Context context, int iconResId, float iconPaddingDp) {
		ButtonData buttonData = new ButtonData();
		buttonData.icon = ContextCompat.getDrawable(context, iconResId);
		buttonData.iconPaddingDp = iconPaddingDp;
		return buttonData;
	}

	public Drawable getIcon() {
		return icon;
	}

	public float getIconPaddingDp() {
		return iconPaddingDp;
	}

	public void setIconPaddingDp(float iconPaddingDp) {
		this.iconPaddingDp = iconPaddingDp;
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	public void setBackgroundColorId(Context context, int backgroundColorId) {
		// The colour resource is resolved to an ARGB int once, at call time.
		this.backgroundColor = ContextCompat.getColor(context, backgroundColorId);
	}
}
