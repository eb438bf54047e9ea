/*
 * Detects a left swipe and invokes the target, but only while the public armed flag is true. start
 * creates the detector that callers feed MotionEvents to and stop drops it, so gestureDetector is
 * null before start and after stop. Every fling disarms the trigger, whether it invokes or not.
 */
package com.instabug.library.invocation.trigger;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.instabug.library.invocation.InvocationTarget;
import com.instabug.library.util.InstabugSDKLogger;

public final class GestureInvocationTrigger implements TriggerListener<MotionEvent> {
    private Context context;
    private SwipeListener listener;
    public GestureDetectorCompat gestureDetector;
    public boolean armed = false;
    InvocationTarget target;

    public GestureInvocationTrigger(Context context, InvocationTarget target) {
        this.context = context;
        this.target = target;
    }

    @Override
    public final void start() {
        listener = new SwipeListener();
        gestureDetector = new GestureDetectorCompat(context, listener);
    }

    @Override
    public final void stop() {
        listener = null;
        gestureDetector = null;
    }

    final class SwipeListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {

            boolean swipedLeft = false;

            float diffY = 0;
            float diffX = 0;
            if ((e1 != null) && (e2 != null)) {
                diffY = e1.getY() - e2.getY();
                diffX = e1.getX() - e2.getX();
                // Left means the finger moved toward smaller x, mostly horizontally: a start of
                // (300,100) and an end of (100,150) give diffX 200 and diffY -50, so the fling
                // counts.
                swipedLeft = diffX > 0 && Math.abs(diffX) >= Math.abs(diffY);
            }

            if (swipedLeft && armed) {
                InstabugSDKLogger.d(this, "Two fingers swiped left, invoking SDK");
                target.invoke(new Uri[0]);
            }

            armed = false;
            // Returning false leaves the fling unconsumed.
            return false;
        }

    }
}
