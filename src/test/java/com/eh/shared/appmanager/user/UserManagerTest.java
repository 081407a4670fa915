/*
 * Passes account status codes -1 to 4 through UserAccountStatus into
 * UserManager.setSubscriptionStatus. Code 2 must give Subscribed, code 3 must give Expired, and
 * every other code in that range must give Unsubscribed, with isSubscribed true only for 2.
 */
package com.eh.shared.appmanager.user;

import static org.junit.Assert.*;

import com.eh.shared.appmanager.login.UserAccountStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account status the server reports decides the subscription state. */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @Test
    public void onlyAnActiveSubscriptionSubscribesAndOnlyExpiryOffersRenewal() {
        for (int status = -1; status <= 4; status++) {
            UserManager.setSubscriptionStatus(UserAccountStatus.getUserAccountStatus(status));
            SubscriptionStatus expected = status == 2 ? SubscriptionStatus.Subscribed
                    : status == 3 ? SubscriptionStatus.Expired : SubscriptionStatus.Unsubscribed;
            // The message carries the code, so a failure names the value that broke.
            assertEquals("AccountStatus " + status, expected, UserManager.getSubscriptionStatus());
            assertEquals("AccountStatus " + status, status == 2, UserManager.isSubscribed());
        }
    }
}
