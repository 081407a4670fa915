/*
 * A TabHost that reports a tap on the tab already selected to a listener instead of selecting it
 * again. The tag and index setters both compare against the current tab. Only a different target
 * reaches TabHost's own switching and its tab-change callback. TextUtils.equals also treats two
 * null tags as equal.
 */
package com.eh.jm.journal.food;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TabHost;

public class JournalFoodTabHost extends TabHost {

	private OnSelectedTabClicListener listener;

	public JournalFoodTabHost(Context context) {
		super(context);
	}

	public JournalFoodTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCurrentTabByTag(String tag) {

		if (TextUtils.equals(tag, getCurrentTabTag())) {

			if (listener != null) {
				listener.onSelectedTabClick();
			}

		} else {
			super.setCurrentTabByTag(tag);
		}
	}

	@Override
	public void setCurrentTab(int index) {

		if (index == getCurrentTab()) {

			if (listener != null) {
				listener.onSelectedTabClick();
			}

		} else {
			super.setCurrentTab(index);
		}
	}

	public void setOnSelectedTabClicListener(OnSelectedTabClicListener l) {
		listener = l;
	}

	/**
	 * Listener interface for selected tab click
	 */
	public interface OnSelectedTabClicListener {

		/**
		 * Method invoked in case user click on selected tab
		 */
		void onSelectedTabClick();

	}
}
