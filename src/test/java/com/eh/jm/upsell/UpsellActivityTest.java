/*
 * Tests of the upsell screen, opened the way a locked fitness-plan feature opens it: from a
 * signed-in app, with the started intent then shown. The first test checks the prices and the
 * audio page's play and stop, the indicators after a swipe, and that a failed monthly purchase
 * leaves the user unpaid with no receipt. The second sets the billing helper's paid flag, buys
 * yearly, and checks that the receipt is stored and the planner opens while the account stays
 * unpaid.
 */
package com.eh.jm.upsell;

import static com.eh.jm.AccountTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.eh.jm.AppTestSupport;
import com.eh.jm.R;
import com.eh.jm.fitnessPlan.FitnessPlannerActivity;
import com.eh.shared.appmanager.inapppurchases.LocationFrom;
import com.eh.shared.appmanager.user.UserManager;
import com.prilaria.android.billing.BillingProduct;
import com.prilaria.android.billing.PaymentReceiptManager;
import com.prilaria.android.billing.google.IabHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The upsell screen, opened the way a locked feature opens it. */
@RunWith(RobolectricTestRunner.class)
public class UpsellActivityTest {

    @After
    public void unpaid() {
        // paidForTests is static, so it is reset after each test to keep a paid purchase from
        // leaking into the next one.
        IabHelper.resetForTests();
    }

    private Activity openUpsell() throws Exception {
        Activity welcome = signedInApp();
        UpsellActivity.startWithSubscriptionUpsell(welcome, LocationFrom.FPLAN);
        // The upsell is only a started intent at this point; show brings that activity up so its
        // views can be used.
        return AppTestSupport.show(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void pagesSwipeAudioPlaysAndStopsAndBuyingEndsUnpaid() throws Exception {
        Activity upsell = openUpsell();
        // Registers a 300 ms clip with no preparation delay for the get_started resource URI, so
        // the shadow player can prepare it when play is pressed.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.eh.jm/" + R.raw.get_started),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        Button monthly = (Button) upsell.findViewById(R.id.buy_monthly_subscription);
        assertEquals("$9.99/month", monthly.getText().toString());
        // The button's tag holds the billing product it buys.
        assertEquals("jm.monthly", ((BillingProduct) monthly.getTag()).getProductId());
        assertEquals("$59.99/year", ((Button) upsell.findViewById(R.id.buy_yearly_subscription)).getText().toString());

        ViewPager pager = (ViewPager) upsell.findViewById(R.id.upsell_view_pager);
        View play = pager.getChildAt(0).findViewById(R.id.upsell_page_play_btn);
        // A one-slot array lets the create listener record the player, since a lambda cannot
        // assign a local variable.
        final MediaPlayer[] sound = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sound[0] = player);
        play.performClick();
        AppTestSupport.waitFor(() -> sound[0] != null && sound[0].isPlaying());
        // The play button stays disabled while the sound is playing.
        assertFalse(play.isEnabled());

        pager.setCurrentItem(1);
        // A wait that is true at once just gives the queued page-change work one pass.
        AppTestSupport.waitFor(() -> true);
        assertFalse(sound[0].isPlaying());
        assertTrue("the sound stops when its page leaves", play.isEnabled());
        // After moving to the second page, both indicators follow: the bottom one to page 2 and
        // the top one to the meal-plan item.
        assertEquals(R.id.upsell_page_2, ((RadioGroup) upsell.findViewById(R.id.upsell_bottom_indicator)).getCheckedRadioButtonId());
        assertEquals(R.id.upsell_meal_plan_indicator, ((RadioGroup) upsell.findViewById(R.id.upsell_top_indicator)).getCheckedRadioButtonId());

        monthly.performClick();
        // The purchase fails with the general error alert, so no receipt is saved afterwards.
        waitForAlert(upsell.getString(R.string.subscription_progress_dialog_general_error));
        assertFalse(UserManager.isSubscribed());
        assertNull(new PaymentReceiptManager(upsell).getPaymentReceipt());
    }

    @Test
    public void paidPurchaseRecordsTheReceiptAndSendsItForValidation() throws Exception {
        Activity upsell = openUpsell();
        // The flag must be set before the click so that this purchase completes as paid.
        IabHelper.paidForTests = true;
        upsell.findViewById(R.id.buy_yearly_subscription).performClick();

        assertEquals(FitnessPlannerActivity.class.getName(), next(upsell));
        // The stored receipt names the yearly product that was bought.
        assertTrue(new PaymentReceiptManager(upsell).getPaymentReceipt().getReceipt().contains("jm.yearly"));
        // The server refused the receipt and still reports the account unpaid.
        assertFalse(UserManager.isSubscribed());
    }
}
