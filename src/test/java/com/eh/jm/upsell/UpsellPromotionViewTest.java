/*
 * Checks the upsell promotion in the fitness-plan and meal-plan screens of a signed-in,
 * unsubscribed user. Each screen must show the promotion. Tapping its button must start
 * UpsellActivity with the location extra of that screen.
 */
package com.eh.jm.upsell;

import static com.eh.jm.AccountTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.eh.jm.AppTestSupport;
import com.eh.jm.R;
import com.eh.jm.fitnessPlan.FitnessPlannerActivity;
import com.eh.jm.mealplan.MealPlannerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The promotion inside the fitness-plan and meal-plan screens of an unsubscribed user. */
@RunWith(RobolectricTestRunner.class)
public class UpsellPromotionViewTest {

    /**
     * Runs queued work once, then requires the promotion to be visible before tapping its button
     * and reading the started intent.
     */
    private static void assertOpensUpsell(Activity screen, int promotionId, String from) {
        AppTestSupport.waitFor(() -> true);
        View promotion = screen.findViewById(promotionId);
        assertEquals(View.VISIBLE, promotion.getVisibility());
        promotion.findViewById(R.id.get_coached_btn).performClick();
        Intent upsell = AppTestSupport.nextStartedActivity(screen);
        assertEquals(UpsellActivity.class.getName(), upsell.getComponent().getClassName());
        // The location extra tells the upsell screen where it was opened from.
        assertEquals(from, upsell.getStringExtra("LOCATION_FROM_KEY"));
    }

    @Test
    public void promotionOpensTheUpsellScreen() throws Exception {
        signedInApp();
        // The fitness plan's promotion reports "UPSELL" and the meal plan's reports "MPLAN".
        assertOpensUpsell(Robolectric.buildActivity(FitnessPlannerActivity.class).setup().get(), R.id.fitness_plan_upsell_view, "UPSELL");
        assertOpensUpsell(Robolectric.buildActivity(MealPlannerActivity.class).setup().get(), R.id.meal_plan_upsell_view, "MPLAN");
    }
}
