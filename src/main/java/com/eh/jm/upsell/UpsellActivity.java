/*
 * Shows a three-page subscription pitch in a ViewPager, with a RadioGroup page indicator above and
 * another below it, plus buy buttons that start a purchase. The caller's LocationFrom, sent as an
 * intent extra by startWithSubscriptionUpsell, picks the page order. onCreate must parse it before
 * initUI so that prepareTopIndicator can reorder the top indicator, and updateUI then builds the
 * adapter and fills in the buttons. The pager and both indicators stay in sync through three
 * listeners, which detach each other during programmatic checks. Each buy button carries its
 * BillingProduct as a view tag, and the click handler reads it back.
 */
package com.eh.jm.upsell;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.jm.base.JMActivity;
import com.eh.jm.subscription.SubscriptionFacade;
import com.eh.shared.appmanager.inapppurchases.LocationFrom;
import com.eh.shared.appmanager.promotions.PromotionCodeFacade;
import com.eh.shared.appmanager.promotions.model.BillingType;
import com.eh.shared.tracking.flurry.FlurryHelper;
import com.prilaria.android.billing.BillingProduct;

public class UpsellActivity extends JMActivity {

	/**
	 * Intent extra holding a LocationFrom constant's name, which parseArgs reads back.
	 */
	private static final String LOCATION_FROM_KEY = "LOCATION_FROM_KEY";
	private static final String TRACKING_ID = "UpsellLanding";
	private static final String TRACKING_GROUP = "Upsell";
	private static final Logger LOG = Logger.getLogger(UpsellActivity.class);	

    private RadioGroup topIndicator;
    private RadioGroup bottomIndicator;
    private ViewPager upsellViewPager;
    private Button buyMonthlySubscription;
    private Button buyYearlySubscription;
    private View chooseAPlanLabel;
    
    /**
     * Created in onCreate, it receives purchase requests and activity results and is disposed in
     * onDestroy.
     */
    public SubscriptionFacade subscriptionFacade;
    
    /**
     * These defaults stand when the intent carries no location: UPSELL maps to the fitness-first
     * page order.
     */
    private LocationFrom locationFrom = LocationFrom.UPSELL;
    private UpsellPagerAdapter.Order order = UpsellPagerAdapter.Order.FITNESS_PLAN;
    
    /**
     * Shared by both buy buttons, so the product to buy comes only from the clicked button's tag.
     */
    private final View.OnClickListener onSubscribeClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// An ineligible user gets no tracking and no purchase; the click is only logged.
			boolean isEligible = SubscriptionFacade.isUserEligibleForSubscription(UpsellActivity.this);
			if(!isEligible) {
				LOG.w("onSubscribeClick.onClick(): user is not eligible for subscription");
				return;
			}
			int pageNumber = upsellViewPager.getCurrentItem();
			FlurryHelper.UpsellEventTracker.trackSubsInterstitialSubsButtonClick(pageNumber);
			// The tag is set in updateUI or updateSubscribeButton. A null product, such as an
			// absent renewal product, fails instanceof and aborts the flow.
			Object tag = v.getTag();
			if(!(tag instanceof BillingProduct)) {
				LOG.e("onSubscribeClick.onClick(): tag is not an instance of BillingProduct class, tag - " + tag);
				LOG.e("onSubscribeClick.onClick(): cancel subscribtion flow");
				return;
			}
			BillingProduct productForSubscribtion = (BillingProduct)tag;
			FlurryHelper.FlurryEventInfo eventInfo = FlurryHelper.UpsellEventTracker.getSuccessEventInfo(locationFrom, pageNumber);
			// Attaches the encoded success-event info for this location and page as the product's
			// developer payload before the purchase starts.
			productForSubscribtion.setDeveloperPayload(eventInfo.asEncodedString());
			LOG.d("onSubscribeClick.onClick(): purchse product - " + productForSubscribtion);
			purchaseSubscription(productForSubscribtion);
		}
	};    
    
    private final RadioGroup.OnCheckedChangeListener topCheckedListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Finds the checked button's index in the top group, which prepareTopIndicator aligned
			// with the page order. It moves the pager there and mirrors the choice on the bottom
			// group.
			View child = findViewById(checkedId);
            int position = topIndicator.indexOfChild(child);
            upsellViewPager.setCurrentItem(position);
            bottomIndicator.check(getBottomIdFromPosition(position));
		}
	};
    
	
	private final RadioGroup.OnCheckedChangeListener bottomCheckedListener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Mirror of topCheckedListener: the bottom group's index drives the pager and the top
			// group.
			View child = findViewById(checkedId);
            int position = bottomIndicator.indexOfChild(child);
            upsellViewPager.setCurrentItem(position);
            topIndicator.check(getTopIdFromPosition(position));			
		}
	};
    
    private final ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Each group's listener is detached while it is checked, so the programmatic check
			// does not fire back into the pager. The listener is restored right after.
			topIndicator.setOnCheckedChangeListener(null);
			topIndicator.check(getTopIdFromPosition(position));
			topIndicator.setOnCheckedChangeListener(topCheckedListener);
			
			bottomIndicator.setOnCheckedChangeListener(null);
			bottomIndicator.check(getBottomIdFromPosition(position));
			bottomIndicator.setOnCheckedChangeListener(bottomCheckedListener);
			FlurryHelper.UpsellEventTracker.trackSubsInterstitialArrowClick(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageScrollStateChanged(int state) {}
	};
    

    /**
     * Sends the enum's name() so that parseArgs can rebuild it with valueOf.
     */
    public static void startWithSubscriptionUpsell(Context context, LocationFrom fromLocation) {
		Intent intent = new Intent(context, UpsellActivity.class);
		intent.putExtra(LOCATION_FROM_KEY, fromLocation.name());
		context.startActivity(intent);
	}
	
	@Override
	public String getTrackingEventId() {
		return TRACKING_ID;
	}

	@Override
	public String getTrackingEventGroup() {
		return TRACKING_GROUP;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upsell_activity);
		showActionBar(false);
		subscriptionFacade = new SubscriptionFacade(this);
		parseArgs(getIntent());
		initUI();
		updateUI();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The facade sees each result first, and only results it does not handle reach the
		// superclass.
		boolean result = subscriptionFacade.handleActivityResult(requestCode, resultCode, data);
		if(!result) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(subscriptionFacade != null) {
			subscriptionFacade.dispose();
		}
	}
	
	private void parseArgs(Intent intent) {
		if(intent == null) {
			LOG.w("parseArgs(): intent is null, use defauls initial params");
		}
		// An empty or absent extra keeps UPSELL. A name that matches no LocationFrom constant
		// makes valueOf throw IllegalArgumentException.
		String name = intent.getStringExtra(LOCATION_FROM_KEY);
		
		if(!TextUtils.isEmpty(name)) {
			locationFrom = LocationFrom.valueOf(name);
		}
		
		// For example, COMMUNITY gives community, fitness, meal and MPLAN gives meal, fitness,
		// community. Every other location, including the default branch, gives fitness first.
		switch (locationFrom) {
		case COMMUNITY:
			order = UpsellPagerAdapter.Order.COMMUNITY;
			break;
		case FLEVEL:
		case MUSCLE:
		case FPLAN:
		case UPSELL:
			order = UpsellPagerAdapter.Order.FITNESS_PLAN;
			break;
		case MPLAN:
			order = UpsellPagerAdapter.Order.MEAL_PLAN;
			break;
		default:
			order = UpsellPagerAdapter.Order.FITNESS_PLAN;
			break;
		}
	}	
	
	private void initUI() {
		LOG.d("initUI()");
        topIndicator = (RadioGroup) findViewById(R.id.upsell_top_indicator);
        bottomIndicator = (RadioGroup) findViewById(R.id.upsell_bottom_indicator);
        upsellViewPager = (ViewPager) findViewById(R.id.upsell_view_pager);
        
        buyMonthlySubscription = (Button) findViewById(R.id.buy_monthly_subscription);
        buyYearlySubscription = (Button) findViewById(R.id.buy_yearly_subscription);
        buyMonthlySubscription.setOnClickListener(onSubscribeClick);
        buyYearlySubscription.setOnClickListener(onSubscribeClick);
        topIndicator.setOnCheckedChangeListener(topCheckedListener);
        bottomIndicator.setOnCheckedChangeListener(bottomCheckedListener);

        // All listeners are registered before prepareTopIndicator, which detaches them briefly
        // around its own check.
        upsellViewPager.setOnPageChangeListener(pageChangeListener);
        
        chooseAPlanLabel = findViewById(R.id.choose_a_plan_label);
        
        prepareTopIndicator();
	}
	
	// Reorders the top indicator so that its first item matches the first page of the pager
	private void prepareTopIndicator() {
		if(order == UpsellPagerAdapter.Order.FITNESS_PLAN) {
			return;
		}
		if(order == UpsellPagerAdapter.Order.MEAL_PLAN) {
			// Swaps the first two children, mirroring how the adapter's MEAL_PLAN order swaps the
			// first two pages of the fitness-first order.
			View child = topIndicator.getChildAt(0);
			topIndicator.removeView(child);
			topIndicator.addView(child, 1);
		} else if(order == UpsellPagerAdapter.Order.COMMUNITY) {
			// Moves the last child to the front, mirroring how the adapter's COMMUNITY order puts
			// community first and shifts fitness and meal one place right.
			int childCount = topIndicator.getChildCount() - 1;
			View child = topIndicator.getChildAt(childCount);
			topIndicator.removeView(child);
			topIndicator.addView(child, 0);
		}
		// Listeners are off while the new first child is checked, so topCheckedListener does not
		// drive the pager, which has no adapter until updateUI runs.
		topIndicator.setOnCheckedChangeListener(null);
		bottomIndicator.setOnCheckedChangeListener(null);
		topIndicator.check(topIndicator.getChildAt(0).getId());
		topIndicator.setOnCheckedChangeListener(topCheckedListener);
        bottomIndicator.setOnCheckedChangeListener(bottomCheckedListener);
	}
	
	private void updateUI() {
		// The adapter gets the same order that prepareTopIndicator used, so indicator index and
		// page position agree.
		UpsellPagerAdapter adapter = new UpsellPagerAdapter(getSupportFragmentManager(), order);
		upsellViewPager.setAdapter(adapter);
		
		boolean isEligibleForRenewal = SubscriptionFacade.isUserEligibleForRenewal(this);
		// In renewal mode a single renew button holds the renewal product, and the yearly button
		// and plan label are hidden. Otherwise both buttons show their active product's price.
		if(isEligibleForRenewal) {
			buyYearlySubscription.setVisibility(View.GONE);
			chooseAPlanLabel.setVisibility(View.INVISIBLE);
			buyMonthlySubscription.setText(R.string.UpsellRenewButtonText);
			BillingProduct productForRenewal = PromotionCodeFacade.getSubscribtionForRenewal(this);
			buyMonthlySubscription.setTag(productForRenewal);
		} else {
			chooseAPlanLabel.setVisibility(View.VISIBLE);
			updateSubscribeButton(buyMonthlySubscription, BillingType.MONTHLY, R.string.UpsellSubscribeButtonMonthlyLabel);
			updateSubscribeButton(buyYearlySubscription, BillingType.YEARLY, R.string.UpsellSubscribeButtonYearlyLabel);
		}		
	}
	
	private void updateSubscribeButton(final Button button, BillingType type, int resId) {
		BillingProduct product = PromotionCodeFacade.getActiveBillingProduct(this, type);
		// The label resource is formatted with the product's price, and preparePrice then shrinks
		// the part from the last slash.
		String origin = getString(resId, product.getPrice());
		CharSequence text = preparePrice(origin);
		button.setText(text);
		button.setTag(product);
	}
	
	private void purchaseSubscription(BillingProduct product) {
        if(subscriptionFacade != null) {
        	subscriptionFacade.makePurchaseForProduct(this, product);
        }
	} 
	
	/**
	 * Walks the top group and returns the id of the child whose index equals position. A position
	 * outside 0 to childCount-1 falls back to the fitness indicator id. Each child's id is
	 * resolved through the activity-wide findViewById before its index is taken.
	 */
	private int getTopIdFromPosition(int position) {
		View child = null;
		for(int index = 0; index < topIndicator.getChildCount(); index++) {
			child = topIndicator.getChildAt(index);
			int currentPosition = topIndicator.indexOfChild(findViewById(child.getId()));
			if(currentPosition == position) {
				return child.getId();
			}
		}
		
		return R.id.upsell_fitness_plan_indicator;
	}
	
	private int getBottomIdFromPosition(int position) {
		View child = null;
		for(int index = 0; index < bottomIndicator.getChildCount(); index++) {
			child = bottomIndicator.getChildAt(index);
			int currentPosition = bottomIndicator.indexOfChild(findViewById(child.getId()));
			if(currentPosition == position) {
				return child.getId();
			}
		}
		// An unmatched position falls back to the first bottom page's id.
		return R.id.upsell_page_1;
	}
	
	// Shrinks the part of the price text starting from the last "/" (e.g. the billing period)
	private CharSequence preparePrice(String originPrice) {
		CharSequence result = originPrice;
		if(TextUtils.isEmpty(originPrice)) {
			return originPrice;
		}
		// For "$9.99/month", lastIndexOf gives 5, so "/month" (characters 5 to 11) is drawn at 75%
		// size. Text with no slash comes back unstyled.
		int startPosition = originPrice.lastIndexOf("/");
		if(startPosition != -1) {
			SpannableString spannableString = new SpannableString(originPrice);
			RelativeSizeSpan relativeSizeSpan = new RelativeSizeSpan(0.75f);
			spannableString.setSpan(relativeSizeSpan, startPosition, originPrice.length(), 0);
			result = spannableString;
		}
		return result;
	}	
	
}
