/*
 * Runs the shared purchase-failure dialog checks against a SubscriptionFacade built on a signed-in
 * app's activity.
 */
package com.eh.jm.subscription;

import static com.eh.jm.AccountTestSupport.*;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionFacadeTest {

    @Test
    public void failedSubscriptionPurchasesShowTheDialogOfTheirResponseCode() throws Exception {
        Activity a = signedInApp();
        assertPurchaseFailureDialogs(a, new SubscriptionFacade(a));
    }
}
