/*
 * Keeps one shared stack of activities so that screens can be looked up or finished from anywhere
 * in the app. Callers push with add and drop entries with remove or the finish methods. The
 * private finish removes an entry before calling Activity.finish, and returnFirst and finishAll
 * both go through it from the top of the stack down.
 */
package com.cylalix.bluetooth.note.ui;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity栈
 */
public class ActivityStack {
	private Stack<Activity> stack;

	private ActivityStack() {
		this.stack = new Stack<Activity>();
	}

	/**
	 * The holder class is initialised on the first getInstance call, so the single instance is
	 * created lazily and only once, following the JVM's class-initialisation rules.
	 */
	private static class ActivityStackHolder {
		static final ActivityStack INSTANCE = new ActivityStack();
	}

	public static ActivityStack getInstance() {
		return ActivityStackHolder.INSTANCE;
	}

	public void add(Activity activity) {
		stack.add(activity);
	}

	/**
	 * lastElement throws NoSuchElementException on an empty stack, and so does finish() below.
	 */
	public Activity current() {
		Activity activity = stack.lastElement();
		return activity;
	}

	public void finish() {
		Activity activity = stack.lastElement();
		finish(activity);
	}

	public void remove(Activity act) {
		if (act != null) {
			stack.remove(act);
		}
	}

	private void finish(Activity activity) {
		if (null != activity) {
			stack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * Matches the first entry whose exact class equals cls, so subclasses do not match. If nothing
	 * matches, finish(null) does nothing.
	 */
	public void finish(Class<?> cls) {
		Activity activity = null;
		for (Activity mActivity : stack) {
			if (mActivity.getClass().equals(cls)) {
				activity = mActivity;
				break;
			}
		}
		finish(activity);
	}

	public boolean isInStack(Class<?> cls) {
		boolean hasCls = false;
		for (Activity mActivity : stack) {
			if (mActivity.getClass().equals(cls)) {
				hasCls = true;
				break;
			}
		}
		return hasCls;
	}

	/**
	 * Acts only when the bottom entry is of class cls. For example, a stack of [Home, A, B] with
	 * cls Home finishes B, then A, and leaves [Home].
	 */
	public void returnFirst(Class<?> cls) {
		if (stack != null && !stack.isEmpty() && isHomeFirst(cls)) {
			try {
				// 只保留栈底的第一个元素
				while (stack.size() > 1) {
					Activity activity = stack.lastElement();
					finish(activity);
				}
			} catch (Exception e) {
			}
		}
	}

	private boolean isHomeFirst(Class<?> cls) {
		return (stack != null && !stack.isEmpty() && cls.equals(stack.get(0).getClass()));
	}

	public void finishAll() {
		if (stack != null && !stack.isEmpty()) {
			try {
				while (stack.size() > 0) {
					Activity activity = stack.lastElement();
					finish(activity);
				}
			} catch (Exception e) {
			}

		}
	}
}
