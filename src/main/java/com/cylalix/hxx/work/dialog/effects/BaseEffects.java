/*
 * Base for dialog entrance animations. Each subclass owns one AnimatorSet and a duration that
 * defaults to 700.
 */
package com.cylalix.hxx.work.dialog.effects;

import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

/**
 * 对话框出现动画的基类: 子类在 setupAnimation 里把动画放进 getAnimatorSet()
 */
public abstract class BaseEffects {

	protected long mDuration = 700;

	private AnimatorSet mAnimatorSet = new AnimatorSet();

	protected abstract void setupAnimation(View view);

	public AnimatorSet getAnimatorSet() {
		return mAnimatorSet;
	}
}
