/*
 * Turns a view's touch stream into four swipe callbacks. onTouch feeds each event to a
 * GestureDetector, whose onFling picks the dominant axis, checks distance and speed, and calls one
 * of the empty onSwipe hooks that subclasses override.
 */
package com.eh.jm.wearable.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports flings up, down, left and right. It never consumes the touch, so
 * the pager still gets horizontal drags and the view still gets its clicks and long clicks.
 */
public class OnSwipeListener implements View.OnTouchListener {

    /**
     * Minimum travel in pixels along the chosen axis; SWIPE_VELOCITY is the minimum fling speed
     * along that axis in pixels per second. Both tests are strict comparisons.
     */
    private static final int SWIPE_DISTANCE = 50;
    private static final int SWIPE_VELOCITY = 50;

    private final GestureDetector gestureDetector;

    public OnSwipeListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Either event can be null, and then no swipe is reported.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // The longer axis decides. For dx 120 and dy -30 the swipe is horizontal, and with
                // velocityX above 50 it reports a right swipe. Equal lengths fall to the vertical
                // branch.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                        if (dx > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        return true;
                    }
                } else if (Math.abs(dy) > SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
                    if (dy > 0) {
                        onSwipeBottom();
                    } else {
                        onSwipeTop();
                    }
                    return true;
                }
                return false;
            }
        });
        // Long presses are left to the view's own OnLongClickListener.
        gestureDetector.setIsLongpressEnabled(false);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return false;
    }

    /**
     * Empty hooks, called from onTouch while a fling is handled; override the ones you need.
     */
    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }
}
