/*
 * Checks which meal plan MealPlanFacade returns for a signed-in user. Without a subscription set,
 * it returns a single dateless sample day from the XML. With SubscriptionStatus.Subscribed, it
 * returns the plan saved through saveUserMealPlan, but only once the saved entries cover fourteen
 * days. setUp signs in user 9101 and builds the facade over the app's DBAdapter before each test.
 */
package com.eh.shared.appmanager.mealplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.eh.android.utils.DateUtil;
import com.eh.android.utils.JSONUtil;
import com.eh.jm.MealsTestSupport;
import com.eh.jm.database.DBAdapter;
import com.eh.shared.appmanager.mealplanner.model.MealPlan;
import com.eh.shared.appmanager.mealplanner.model.MealPlanEntry;
import com.eh.shared.appmanager.mealplanner.model.MealPlanEntryDTO;
import com.eh.shared.appmanager.user.SubscriptionStatus;
import com.eh.shared.appmanager.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MealPlanFacadeTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private MealPlanFacade facade;
    private int sUserId;

    @Before
    public void setUp() {
        sUserId = MealsTestSupport.signIn(9101).sUserId;
        facade = new MealPlanFacade(DBAdapter.getDBAdapter(app));
    }

    @Test
    public void unpaidUserGetsTheDatelessSampleDayFromTheXml() {
        // This test sets no subscription status before asking for the plan.
        List<MealPlan> plan = facade.getUserMealPlan(app, sUserId);

        assertEquals(1, plan.size());
        assertNull(plan.get(0).getDate());
        MealPlanEntry first = plan.get(0).getMealPlan().get(0);
        assertEquals("Veggie Egg Scramble", first.getSimpleRecipe().getRecipeName());
        assertEquals("Breakfast", first.getMealType().getMealType());
        // In the sample day the first entry is free and the second is not.
        assertTrue(first.isFree());
        assertFalse(plan.get(0).getMealPlan().get(1).isFree());
    }

    @Test
    public void subscriberGetsTheStoredPlanOnlyWhenItCoversAllFourteenDays() {
        UserManager.setSubscriptionStatus(SubscriptionStatus.Subscribed);

        // Thirteen saved days give an empty list rather than a partial plan. Saving fourteen days
        // then returns every day, starting from this week's Monday.
        facade.saveUserMealPlan(app, days(13), sUserId);
        assertTrue(facade.getUserMealPlan(app, sUserId).isEmpty());

        facade.saveUserMealPlan(app, days(14), sUserId);
        List<MealPlan> plan = facade.getUserMealPlan(app, sUserId);
        assertEquals(14, plan.size());
        assertTrue(DateUtil.isSameDay(DateUtil.getMondayOfWeek(DateUtil.getToday()), plan.get(0).getDate()));
        assertEquals("Grilled Chicken Salad", plan.get(13).getMealPlan().get(0).getSimpleRecipe().getRecipeName());
    }

    /**
     * Builds count entries on consecutive days from this week's Monday, one per day, all with the
     * same food history, meal type and content ids. The day advances in the loop's update clause
     * after each entry is added.
     */
    private static List<MealPlanEntryDTO> days(int count) {
        List<MealPlanEntryDTO> entries = new ArrayList<MealPlanEntryDTO>();
        Calendar day = DateUtil.getMondayOfWeek(DateUtil.getToday());
        for (int i = 0; i < count; i++, day.add(Calendar.DAY_OF_YEAR, 1)) {
            MealPlanEntryDTO entry = new MealPlanEntryDTO();
            entry.sFoodHistoryId = 2004;
            entry.mealTypeId = 2;
            entry.mContentType = 1;
            entry.entryDate = JSONUtil.getJSONStringForDate(day.getTime());
            entries.add(entry);
        }
        return entries;
    }
}
