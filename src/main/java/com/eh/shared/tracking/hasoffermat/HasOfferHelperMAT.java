/*
 * Reports registration, subscription and item-purchase events to the MobileAppTracker singleton.
 * Each public method runs the same steps in order: it allows duplicates, copies the logged-in
 * user's profile onto the tracker, then tracks the action. When the billing receipt has a product,
 * it attaches a one-unit MATEventItem. The item price is read from the product's price string and
 * becomes 0.0 when that string won't parse. All methods are static and share only the tracker
 * instance and the current user.
 */
package com.eh.shared.tracking.hasoffermat;

import com.eh.android.utils.logger.Logger;
import com.eh.shared.appmanager.user.User;
import com.eh.shared.appmanager.user.UserManager;
import com.prilaria.android.billing.BillingReceipt;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;

public class HasOfferHelperMAT {
    
    private static final Logger LOG = Logger.getLogger(HasOfferHelperMAT.class);
    
    private static final String EVENT_REGISTRATION = "registration";
    private static final String EVENT_SUBSCRIBED = "JMSubscribed";
    /**
     * Formatted with the group name, so group "abs" gives "exercise-group-purchased-abs".
     */
    private static final String EVENT_PURCHASED = "exercise-group-purchased-%s";
    
    public static void trackRegistrationEvent() {
        LOG.d( "trackRegistrationEvent()" );
        MobileAppTracker tracker = MobileAppTracker.getInstance();
        tracker.setAllowDuplicates( true );
        fillStandardEventData( tracker );
        tracker.trackAction( EVENT_REGISTRATION );
    }
    
    public static void trackSubscribedEvent( BillingReceipt receipt ) {
        LOG.d( "trackSubscribedEvent()" );
        MobileAppTracker tracker = MobileAppTracker.getInstance();
        tracker.setAllowDuplicates( true );
        fillStandardEventData( tracker );
        MATEventItem evntItem = getMATEventItemForSubscriptionRecipe( receipt );
        if ( evntItem == null ) {
            tracker.trackAction( EVENT_SUBSCRIBED );
        } else {
            tracker.trackAction( EVENT_SUBSCRIBED, evntItem );
        }
    }
    
    public static void trackItemPurchasedEvent( BillingReceipt receipt, String group ) {
        LOG.d( "trackSubscribedEvent(): group - " + group );
        if ( group == null ) {
            LOG.w( "trackSubscribedEvent(): group is NULL use empty string as a group" );
            // Without this substitution String.format would write the word null into the event
            // name; with it a null group gives "exercise-group-purchased-".
            group = "";
        }
        MobileAppTracker tracker = MobileAppTracker.getInstance();
        tracker.setAllowDuplicates( true );
        fillStandardEventData( tracker );
        MATEventItem evntItem = getMATEventItemForSubscriptionRecipe( receipt );
        if ( evntItem == null ) {
            tracker.trackAction( String.format( EVENT_PURCHASED, group ) );
        } else {
            tracker.trackAction( String.format( EVENT_PURCHASED, group ), evntItem );
        }
    }
    
    /**
     * Profile fields are set only when a user is logged in; with no user the event is tracked
     * without setting them. Gender is sent as its enum ordinal and skipped when null.
     */
    private static void fillStandardEventData( MobileAppTracker tracker ) {
        User user = UserManager.getUser();
        LOG.d( "fillStandardEventData(): user - " + user );
        if ( user != null ) {
            LOG.d( "fillStandardEventData(): fill additional fields" );
            tracker.setUserId( String.valueOf( user.sUserId ) );
            tracker.setUserEmail( user.email );
            tracker.setUserName( user.firstName + " " + user.lastName );
            tracker.setAge( user.age );
            if ( user.gender != null ) {
                tracker.setGender( user.gender.ordinal() );
            }
        }
    }
    
    /**
     * Builds an item with quantity 1 and revenue equal to the unit price, so a product priced
     * "9.99" gives unit price 9.99 and revenue 9.99. Returns null when the receipt or its product
     * is missing, and callers then track the action without an item.
     */
    private static MATEventItem getMATEventItemForSubscriptionRecipe( BillingReceipt receipt ) {
        MATEventItem evntItem = null;
        if ( receipt != null && receipt.getProduct() != null ) {
            String itemName = receipt.getProduct().getProductId();
            int quantity = 1;
            double unitPrice = parsePrice( receipt.getProduct().getPrice() );
            double revenue = unitPrice;
            evntItem = new MATEventItem( itemName, quantity, unitPrice, revenue );
        }
        return evntItem;
    }
    
    /**
     * Any parse failure, including a null price, is logged and gives 0.0 instead of throwing, so a
     * bad price never stops the event from being tracked.
     */
    private static double parsePrice( String price ) {
        double result = 0d;
        try {
            result = Double.parseDouble( price );
        } catch ( Exception e ) {
            LOG.e( e, "parsePrice(): failed to parse price " + price );
        }
        return result;
    }
	
}
