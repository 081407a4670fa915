/*
 * Robolectric tests of the meal planner screen for signed-in users, each with its own user id. An
 * unpaid user gets a sample day: a free recipe opens its details fragment, and a locked one starts
 * the upsell screen. A subscriber gets fourteen pages opened on today's position, and can step
 * forward with the next button. The metabolic info panel shows the user's type with its carbs and
 * protein percentages. Starting offline shows the try-again texts, and tapping the button after
 * reconnecting loads the plan and hides the failure layout.
 */
package com.eh.jm.mealplan;

import static com.eh.jm.AppTestSupport.nextStartedActivity;
import static com.eh.jm.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eh.android.utils.DateUtil;
import com.eh.jm.MealsTestSupport;
import com.eh.jm.R;
import com.eh.jm.upsell.UpsellActivity;
import com.eh.shared.appmanager.user.SubscriptionStatus;
import com.eh.shared.appmanager.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MealPlannerActivityTest {

    /**
     * The subscription status is set after signing in and before the activity is built, so the
     * screen starts with that status in force.
     */
    private MealPlannerActivity start(int sUserId, boolean subscribed) {
        MealsTestSupport.signIn(sUserId);
        if (subscribed) {
            UserManager.setSubscriptionStatus(SubscriptionStatus.Subscribed);
        }
        return Robolectric.buildActivity(MealPlannerActivity.class).setup().get();
    }

    @Test
    public void unpaidUserSeesTheSampleDayWhereFreeEntriesOpenTheRecipeAndLockedOnesTheUpsell() {
        final MealPlannerActivity activity = start(9201, false);
        // The list is returned only once it has more than three rows, so rows 1 to 3 used below
        // exist; until then null keeps waitFor polling.
        final ListView list = waitFor(() -> {
            ListView l = (ListView) activity.findViewById(R.id.meal_plan_list);
            return l != null && l.getCount() > 3 ? l : null;
        });
        assertEquals("Sample Plan", text(activity, R.id.meal_plan_date));
        // Row 1 is a section label, while rows 2 and 3 are recipe entries, one free and one
        // locked.
        assertEquals("Breakfast", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

        click(list, 2); // Veggie Egg Scramble, free
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("RecipeDetailsFragment"));
        click(list, 3); // Banana Pancakes, locked
        assertEquals(UpsellActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
    }

    @Test
    public void subscriberGetsTheTwoWeekPlanFromTheServiceOpenOnToday() {
        MealPlannerActivity activity = start(9202, true);
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.meal_plan_pager);
        // Waits for all fourteen pages, one per day of two weeks, before the current page is
        // checked.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 14);

        // The expected page is today's position in the week, taken from the same date helper the
        // screen uses.
        int today = DateUtil.getDayPositionInWeek(DateUtil.getToday());
        assertEquals(today, pager.getCurrentItem());
        assertTrue(text(activity, R.id.meal_plan_date).startsWith("TODAY, "));
        activity.findViewById(R.id.meal_plan_move_next).performClick();
        // One tap of next moves exactly one page forward.
        assertEquals(today + 1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.meal_plan_header_layout).getVisibility());
    }

    @Test
    public void metabolicTypeInfoDrawsTheUsersOxidizerSplit() {
        MealPlannerActivity activity = start(9203, true);
        // The label is awaited because the user's type only arrives after loading.
        waitFor(() -> text(activity, R.id.metabolic_text).equals("Fast Oxidizer"));

        activity.findViewById(R.id.metabolic_type_info).performClick();
        waitFor(() -> activity.findViewById(R.id.oxidizer_diagram));

        assertEquals("30%", text(activity, R.id.metabolic_info_carbs_percents));
        assertEquals("40%", text(activity, R.id.metabolic_info_protein_percents));
        // The subtitle must match the third entry of the MetabolicTypesInfo array, the one shown
        // with "Fast Oxidizer".
        assertEquals(activity.getResources().getStringArray(R.array.MetabolicTypesInfo)[2],
                text(activity, R.id.metabolic_type_desc_subtitle));
    }

    @Test
    public void aFailedLoadShowsTheTryAgainTextsAndTheButtonReloads() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored once the offline start has been
        // checked.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the load fails, which brings up the try-again texts.
        shadowOf(cm).setActiveNetworkInfo(null);
        MealPlannerActivity activity = start(9204, true);
        waitFor(() -> text(activity, R.id.fail_title).equals(activity.getString(R.string.meal_plan_try_again_title)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.meal_plan_fail_layout).getVisibility());

        // If no network was active at the start, a connected Wi-Fi network is made so the retry
        // can go through.
        shadowOf(cm).setActiveNetworkInfo(online != null ? online : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.findViewById(R.id.meal_plan_try_again_btn).performClick();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.meal_plan_pager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 14);
        // A successful reload must hide the failure layout again.
        assertEquals(View.GONE, activity.findViewById(R.id.meal_plan_fail_layout).getVisibility());
    }

    private static String text(MealPlannerActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void click(ListView list, int position) {
        // The row view comes straight from the adapter with no recycled view, so the click works
        // without the list being laid out; the looper is then idled so the fragment or activity
        // the click starts exists before the asserts.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
