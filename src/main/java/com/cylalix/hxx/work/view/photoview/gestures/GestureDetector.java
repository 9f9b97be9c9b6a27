/*
 * Contract for a touch detector that takes motion events and reports gestures to a listener it is
 * given.
 */
package com.cylalix.hxx.work.view.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    public boolean onTouchEvent(MotionEvent ev);

    public boolean isScaling();

    public void setOnGestureListener(OnGestureListener listener);

}
