/*
 * Builds the drawable with the given color and stroke. If the activity has an action bar, it shows
 * the drawable as the home icon with the up caret turned off. Transformation calls go straight
 * through to the drawable.
 */
package com.cylalix.hxx.slidingmenu;

import android.app.ActionBar;
import android.app.Activity;

/**
 * Puts a {@link MaterialMenuDrawable} as the home icon of the activity's action bar (when it has
 * one) and moves it between its shapes.
 */
public class MaterialMenuIcon {

	private final MaterialMenuDrawable drawable;

	public MaterialMenuIcon(Activity activity, int color, MaterialMenuDrawable.Stroke stroke) {
		drawable = new MaterialMenuDrawable(activity, color, stroke);
		ActionBar actionBar = activity.getActionBar();
		// getActionBar returns null when the theme has no action bar; the drawable is built
		// anyway, so setTransformationOffset still works but nothing is shown.
		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setHomeButtonEnabled(true);
			// The up caret is turned off so only the drawable's own arrow appears.
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setIcon(drawable);
		}
	}

	/**
	 * @see MaterialMenuDrawable#setTransformationOffset(MaterialMenuDrawable.AnimationState, float)
	 */
	public void setTransformationOffset(MaterialMenuDrawable.AnimationState state, float value) {
		drawable.setTransformationOffset(state, value);
	}
}
