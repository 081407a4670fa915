/*
 * Checks in-app purchase flows through IapFacade on a signed-in app set up by AccountTestSupport.
 * The first test buys the arms group from the exercise tabs screen and expects the general error
 * alert with the item still unpurchased. It then restores purchases asynchronously and waits for
 * an inventory with no purchases. The second test hands a new IapFacade for the signed-in activity
 * to assertPurchaseFailureDialogs.
 */
package com.eh.jm.iap;

import static com.eh.jm.AccountTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.eh.jm.AppTestSupport;
import com.eh.jm.R;
import com.eh.jm.exercises.ExerciseTabsFragmentActivity;
import com.eh.shared.appmanager.inapppurchases.IapSharedPreferencesFacade;
import com.eh.shared.appmanager.inapppurchases.LocationFrom;
import com.eh.shared.tracking.flurry.FlurryHelper;
import com.prilaria.android.billing.google.Inventory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Buying one exercise group, and restoring purchases, against the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IapFacadeTest {

    @Test
    public void buyingAnExerciseGroupEndsUnpaidAndRestoreFindsNothingOwned() throws Exception {
        signedInApp();
        ExerciseTabsFragmentActivity tabs = Robolectric.buildActivity(ExerciseTabsFragmentActivity.class).setup().get();
        tabs.purchaseItem("jm.iap.arms", new FlurryHelper.FlurryEventInfo(LocationFrom.MUSCLE, "Arms", null));
        waitForAlert(tabs.getString(R.string.subscription_progress_dialog_general_error));
        assertFalse(IapFacade.getItemInfo(tabs, IapSharedPreferencesFacade.INAPPPURCHASE_ARMS_KEY).isPurchased());

        final Inventory[] restored = new Inventory[1];
        // The callback stores the inventory in a one-element array that waitFor polls until it is
        // non-null.
        tabs.iapFacade.restorePurchasedItemsAsynk((result, inv) -> restored[0] = inv, false);
        AppTestSupport.waitFor(() -> restored[0]);
        assertTrue(restored[0].getAllPurchases().isEmpty());
    }

    @Test
    public void failedItemPurchasesShowTheDialogOfTheirResponseCode() throws Exception {
        Activity a = signedInApp();
        assertPurchaseFailureDialogs(a, new IapFacade(a));
    }
}
