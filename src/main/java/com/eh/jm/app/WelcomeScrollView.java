package com.eh.jm.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * Custom scroll view. Intercepts touch events only while scrolling is enabled.
 */
public class WelcomeScrollView extends ScrollView {
	
	/**
	 * Starts false, so the view intercepts nothing until setScrollEnabled(true) is called.
	 */
	private boolean isScrollEnabled;

	public WelcomeScrollView(Context context) {
		super(context);
	}
	
	public WelcomeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public WelcomeScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While disabled, touches are never intercepted and reach child views such as the pager.
		return isScrollEnabled ? super.onInterceptTouchEvent(ev) : false;
	}
	
	/**
	 * Returns true if scrolling is enabled, false otherwise
	 */
	public boolean isScrollEnabled() {
		return isScrollEnabled;
	}
	
	/**
	 * Specify if scrolling is enabled
	 * @param isScrollEnabled true to enable scrolling, false otherwise
	 */
	public void setScrollEnabled(boolean isScrollEnabled) {
		this.isScrollEnabled = isScrollEnabled;
	}
	
}
