/*
 * Entrance effect: the view swings in from 90° about its vertical axis while sliding from 300 px
 * left into place, fading in over 1.5 times the duration.
 */
package com.cylalix.hxx.work.dialog.effects;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public class RotateLeft extends BaseEffects{
	
	@Override
	protected void setupAnimation(View view) {
		getAnimatorSet().playTogether(
				ObjectAnimator.ofFloat(view, "rotationY", 90,0).setDuration(
						mDuration),
				ObjectAnimator.ofFloat(view, "translationX", -300, 0)
						.setDuration(mDuration),
				ObjectAnimator.ofFloat(view, "alpha", 0, 1).setDuration(
						mDuration * 3 / 2));

	}
}
