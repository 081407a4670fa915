/*
 * Robolectric tests drive adding a food end to end: open the add screen from a meal on the
 * journal, search and tap a food, set servings on its details view, save, and hand the result back
 * so the journal's day shows it. The test then checks that the saved food is offered again for
 * another meal, both in the frequent list and in the recently added list on the "More" tab.
 */
package com.eh.jm.journal.food;

import static com.eh.jm.journal.JournalTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TabHost;

import com.eh.android.utils.DateUtil;
import com.eh.jm.R;
import com.eh.jm.journal.JournalTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Adding food from a meal's title: the food lists, the food details and saving to the day. */
@RunWith(RobolectricTestRunner.class)
public class AddFoodTest {

    /**
     * Builds the details title expected for a meal: the meal name and today's label joined by " -
     * ". Waiting for this text is how the tests know the details view opened for the right meal.
     */
    static String mealToday(String meal) {
        return meal + " - " + DateUtil.getTodayYesterdayWithDate(DateUtil.getToday());
    }

    @Test
    public void searchedFoodIsAddedToTheMeal() {
        signIn();
        JournalTabActivity journal = openJournalDirectly();
        JournalAddFoodActivity addFood = (JournalAddFoodActivity) openAddScreen(journal, "Breakfast");
        assertEquals("Add Breakfast", addFood.getSupportActionBar().getTitle().toString());

        addFood.initSearchFragment("bana");
        tapRow(addFood, SearchFoodFragment.TAG, "Banana");
        View details = awaitText(addFood, mealToday("Breakfast")).getRootView();
        // Index 7 in the first column is two servings. The food has 105 calories a serving, so two
        // servings give the 210 checked next, and 0.8 g of total fat means 0.4 g a serving.
        pick((NumberPicker) ((ViewGroup) details.findViewById(R.id.food_details_serving_picker)).getChildAt(0), 7);  // 2 servings
        assertEquals("210", text(details, R.id.food_calories_tv));
        assertEquals("0.8g", text(details, R.id.food_details_total_fat_tv));

        shadowOf(addFood).clickMenuItem(R.id.food_details_save);
        // Saving finishes the add screen. The journal only sees the new entry once that result is
        // handed back to it, and the day's totals below depend on this.
        returnResult(journal, addFood);
        assertEquals("210", text(currentDay(journal), R.id.journal_day_consumed_calories));
        assertTrue(dayRows(journal).containsAll(Arrays.asList("Breakfast", "Banana", "210")));

        // the food is then offered by the frequent and recently added lists
        JournalAddFoodActivity again = (JournalAddFoodActivity) openAddScreen(journal, "Lunch");
        // The frequent list is on the first tab, so it is checked before switching to the "More"
        // tab for the recently added list.
        awaitRow(again, R.id.journal_tab_freq_added_food, "Banana");
        ((TabHost) again.findViewById(android.R.id.tabhost)).setCurrentTabByTag(again.getString(R.string.add_food_more_tab));
        again.findViewById(R.id.recently_added_btn).performClick();
        tapRow(again, "RecentlyAddedFoodFragment", "Banana");
        // The title names Lunch, so a food picked from the recent list goes to the meal the screen
        // was opened for, not to the meal it was first added to.
        awaitText(again, mealToday("Lunch"));
    }
}
