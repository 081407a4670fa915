/*
 * Onboarding screen with a swipeable page carousel, a radio-button page indicator, and sign-up and
 * sign-in buttons. The indicator and the pager drive each other: checking a radio button moves the
 * pager, and selecting a page checks the matching button and records a swipe event. The pager's
 * touch callback turns off the enclosing scroll view's interception during a pager gesture and
 * turns it back on when the finger lifts. A button click opens the profile or login fragment when
 * a network connection exists, and a no-connection dialog otherwise.
 */
package com.eh.jm.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.eh.android.utils.NetworkUtils;
import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.jm.base.JMActivity;
import com.eh.jm.base.JMAlertDialog;
import com.eh.jm.login.LoginFragment;
import com.eh.jm.onramp.YourProfileFragment;
import com.eh.shared.tracking.flurry.FlurryHelper;

/**
 * Welcome activity.
 * Onboarding for registering and signing in users.
 */
public class WelcomeActivity extends JMActivity implements View.OnClickListener {
    
    /**
     * Tracking group.
     */
    public static final String TRACKING_GROUP = "Welcome";
    
    /**
     * Tracking ID.
     */
    public static final String TRACKING_ID = "Welcome";
    
    private static final Logger LOG = Logger.getLogger(WelcomeActivity.class);
    
    private RadioGroup pagerIndicator;
    private WelcomeViewPager viewPager;
    private WelcomeScrollView scrollView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        initUI();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getTrackingEventId() {
        return TRACKING_ID;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getTrackingEventGroup() {
        return TRACKING_GROUP;
    }
    
    /**
     * Init welcome screen UI
     */
    private void initUI() {
        showActionBar(false);
        // This activity is the click listener for both buttons; onClick tells them apart by view
        // id.
        findViewById(R.id.WelcomeSignUpButton).setOnClickListener(this);
        findViewById(R.id.WelcomeSignInButton).setOnClickListener(this);
        
        scrollView = (WelcomeScrollView) findViewById(R.id.WelcomeScrollView);
        
        pagerIndicator = (RadioGroup) findViewById(R.id.welcome_pager_indicator);
        // checkedListener is an instance field initialized at construction, so it is already set
        // when onCreate reaches this call.
        pagerIndicator.setOnCheckedChangeListener(checkedListener);
        
        viewPager = (WelcomeViewPager) findViewById(R.id.welcome_view_pager);
        viewPager.setAdapter(new WelcomePagerAdapter(WelcomeActivity.this));
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The listener is detached while the button is checked, so this programmatic check
                // does not call setCurrentItem back on the pager; it is attached again afterwards.
                pagerIndicator.setOnCheckedChangeListener(null);
                pagerIndicator.check(getIdFromPosition(position));
                pagerIndicator.setOnCheckedChangeListener(checkedListener);
                
                //track the event of welcome screen swiping
                FlurryHelper.WelcomeEventTracker.trackInterstitialEvent(position);
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // stub
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
                // stub
            }
        });
        
        // let the scroll view intercept touches only once the pager touch is released
        viewPager.setOnItrerceptTouchEventListener(new WelcomeViewPager.OnItrerceptTouchEventListener() {
            
            @Override
            public void onInterceptTouch(MotionEvent event) {
                // Any action other than ACTION_UP, such as ACTION_DOWN or ACTION_MOVE during a
                // swipe, stops the scroll view from intercepting, so vertical scrolling cannot
                // take over a horizontal swipe; lifting the finger restores it.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    scrollView.setScrollEnabled(true);
                } else {
                    scrollView.setScrollEnabled(false);
                }
            }
        });
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void onClick(View view) {
        // The button is disabled to ignore repeated taps. It is enabled again only when a fragment
        // was chosen, so a click from an unknown view leaves that view disabled.
        view.setEnabled(false);
        Fragment fragment = null;
        switch (view.getId()) {
            case R.id.WelcomeSignUpButton:
                fragment = new YourProfileFragment();
                break;
            case R.id.WelcomeSignInButton:
                fragment = new LoginFragment();
                break;
            default:
                fragment = null;
                break;
        }
        if (fragment == null) {
            LOG.w("onClick(): fragment is null, receive click event from view - " + view);
        } else {
            // show register/sign in fragment if possible
            if (NetworkUtils.hasNetworkConnection(this)) {
                LOG.d("onClick(): show fragment");
                initWithFragment(this, fragment);
            } else {
                LOG.d("onClick(): show no connection dialog");
                JMAlertDialog.showNoConnectionAlertDialog(this);
            }
            view.setEnabled(true);
        }
    }
    
    /**
     * Listener to receive callbacks when a new radio button is selected or unselected in WelcomeViewPager indicator
     */
	private final RadioGroup.OnCheckedChangeListener checkedListener =
				    new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// The checked id becomes a child index, e.g. the third radio button gives
					// position 2, which becomes the pager's page.
					int position = pagerIndicator.indexOfChild(findViewById(checkedId));
					viewPager.setCurrentItem(position);
				}

    };
    
    /**
     * Helper method that determines matching element id based on the order of elements in WelcomeViewPager
     * indicator and selected page of WelcomeViewPager
     */
    private int getIdFromPosition(int position) {
        // Walks the indicator's children and returns the id of the one whose index equals
        // position; if none matches, e.g. for a position beyond the child count, welcome_page_1 is
        // returned.
        for (int i = 0; i < pagerIndicator.getChildCount(); i++) {
            View child = pagerIndicator.getChildAt(i);
            int childPosition = pagerIndicator.indexOfChild(findViewById(child.getId()));
            if (childPosition == position) {
                return child.getId();
            }
        }
        return R.id.welcome_page_1;
    }
    
}
