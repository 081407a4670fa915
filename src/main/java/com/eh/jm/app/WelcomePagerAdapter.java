/*
 * Supplies one page per string of the welcome_pages array, inflating the welcome_page layout and
 * setting its text. Each page view is added to the pager when created and removed when destroyed.
 * The view serves as its own key, which isViewFromObject checks by identity.
 */
package com.eh.jm.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eh.jm.R;

/**
 * The Welcome screen's pages, one for each text of {@code R.array.welcome_pages} and each
 * button of the page indicator.
 */
public class WelcomePagerAdapter extends PagerAdapter {

    private final WelcomeActivity activity;
    private final String[] pages;

    public WelcomePagerAdapter(WelcomeActivity activity) {
        this.activity = activity;
        this.pages = activity.getResources().getStringArray(R.array.welcome_pages);
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the view is added to the container explicitly below.
        View page = activity.getLayoutInflater().inflate(R.layout.welcome_page, container, false);
        ((TextView) page.findViewById(R.id.welcome_page_text)).setText(pages[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
