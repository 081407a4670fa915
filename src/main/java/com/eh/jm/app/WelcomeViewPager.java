/*
 * Passes every touch event to an optional listener before ViewPager's own handling. The listener
 * sees events even when the pager consumes them, and the value returned for each event is
 * unchanged.
 */
package com.eh.jm.app;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The Welcome screen's pager; it reports every touch it receives, release included, to a
 * listener.
 */
public class WelcomeViewPager extends ViewPager {

    public interface OnItrerceptTouchEventListener {
        void onInterceptTouch(MotionEvent event);
    }

    private OnItrerceptTouchEventListener onItrerceptTouchEventListener;

    public WelcomeViewPager(Context context) {
        super(context);
    }

    public WelcomeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItrerceptTouchEventListener(OnItrerceptTouchEventListener listener) {
        this.onItrerceptTouchEventListener = listener;
    }

    /**
     * Overriding dispatchTouchEvent rather than onInterceptTouchEvent means every event of a
     * gesture, up and cancel included, reaches the listener, not only those the pager intercepts.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (onItrerceptTouchEventListener != null) {
            onItrerceptTouchEventListener.onInterceptTouch(event);
        }
        return super.dispatchTouchEvent(event);
    }
}
