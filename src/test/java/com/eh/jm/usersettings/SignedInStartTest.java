/*
 * Covers the next start of the app after a sign-in. A stored receipt and a locally set paid status
 * are put in place. The app is reset and MainActivity is built again. The test then expects the
 * planner to open, with the server's settings applied to the user and the subscription status set
 * to unpaid.
 */
package com.eh.jm.usersettings;

import static com.eh.jm.AccountTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.eh.jm.AppTestSupport;
import com.eh.jm.app.MainActivity;
import com.eh.jm.fitnessPlan.FitnessPlannerActivity;
import com.eh.shared.appmanager.user.SubscriptionStatus;
import com.eh.shared.appmanager.user.UserManager;
import com.prilaria.android.billing.Payment;
import com.prilaria.android.billing.PaymentReceiptManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A signed-in user's next start of the app. */
@RunWith(RobolectricTestRunner.class)
public class SignedInStartTest {

    @Test
    public void nextStartValidatesReceiptSyncsSettingsAndStatusThenOpensPlanner() throws Exception {
        String email = newEmail();
        // The account is registered and its settings stored on the server before the app signs in.
        int id = register(email);
        // Target 150 and 6 ft 1 in become goalWeight 150 and height 6 * 12 + 1 = 73 inches after
        // the start.
        storeSettings(id, "{\"TargetWeight\":150,\"HeightFt\":6,\"HeightIn\":1}");
        Activity welcome = AppTestSupport.launchApp();
        signIn(welcome, id, email);
        // A stored receipt and a stale paid state that only the server can confirm.
        new PaymentReceiptManager(welcome).setPaymentReceipt(new Payment().setReceipt("{\"productId\":\"jm.monthly\"}").setSignature("none"));
        UserManager.setSubscriptionStatus(SubscriptionStatus.Subscribed);

        // The reset comes before MainActivity is built, so the values checked below come from this
        // start.
        AppTestSupport.resetApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals(FitnessPlannerActivity.class.getName(), next(main));
        assertEquals(id, UserManager.getUser().sUserId);
        assertEquals(150f, UserManager.user.goalWeight, 0.01);
        // 73 inches comes from the stored 6 ft 1 in.
        assertEquals(73, UserManager.user.height);
        // The receipt was refused and the account status answered unpaid.
        assertEquals(SubscriptionStatus.Unsubscribed, UserManager.getSubscriptionStatus());
    }
}
