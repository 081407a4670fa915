/*
 * Turns a request for the tab that is already selected into a reselect callback instead of a
 * normal tab change. Both setCurrentTab and setCurrentTabByTag compare the request with the
 * current tab, call the registered OnTabReselectedListener on a match, and otherwise defer to
 * TabHost. With no listener set, reselecting does nothing.
 */
package com.eh.jm.recipes;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TabHost;

public class RecipesTabHost extends TabHost {

    private OnTabReselectedListener listener;

    public RecipesTabHost(final Context context) {
        super(context);
    }

    public RecipesTabHost(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void setCurrentTabByTag(final String tag) {
        // TextUtils.equals treats two null tags as equal.
        if (TextUtils.equals(tag, getCurrentTabTag())) {
            if (listener != null) {
                listener.onTabReselectedClick(getCurrentTab());
            }
        } else  {
            super.setCurrentTabByTag(tag);
        }
    }

    @Override
    public void setCurrentTab(final int index) {
        if (index == getCurrentTab()) {
            if (listener != null) {
                listener.onTabReselectedClick(index);
            }
        } else {
            super.setCurrentTab(index);
        }
    }


    public void setOnTabReselectedClicListener(final OnTabReselectedListener listener) {
        this.listener = listener;
    }


    /**
     * Receives the index of the current tab when it is selected again.
     */
    public static interface OnTabReselectedListener {

        void onTabReselectedClick(int index);

    }
}
