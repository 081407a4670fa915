package com.eh.jm.journal.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TabHost;

import com.eh.android.utils.DateUtil;
import com.eh.jm.AppTestSupport;
import com.eh.jm.R;
import com.eh.jm.journal.JournalTabActivity;
import com.eh.jm.journal.JournalTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Adding food from a meal's title: the food lists, the food details and saving to the day. */
@RunWith(RobolectricTestRunner.class)
public class AddFoodTest {

    private static void awaitConsumed(final JournalTabActivity journal, final String calories) {
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JournalTestSupport.text(JournalTestSupport.currentDay(journal), R.id.journal_day_consumed_calories)
                        .equals(calories);
            }
        });
    }

    @Test
    public void searchedFoodIsAddedToTheMeal() {
        JournalTestSupport.signIn();
        JournalTabActivity journal = JournalTestSupport.openJournalDirectly();
        final JournalAddFoodActivity addFood = (JournalAddFoodActivity) JournalTestSupport.openAddScreen(journal, "Breakfast");
        assertEquals("Add Breakfast", addFood.getSupportActionBar().getTitle().toString());

        addFood.initSearchFragment("bana");
        JournalTestSupport.tapRow(addFood, SearchFoodFragment.TAG, "Banana");
        final View details = JournalTestSupport.awaitText(addFood, "Breakfast - " + DateUtil.getTodayYesterdayWithDate(DateUtil.getToday())).getRootView();
        ViewGroup servings = (ViewGroup) details.findViewById(R.id.food_details_serving_picker);
        JournalTestSupport.pick((NumberPicker) servings.getChildAt(0), 7);  // 2 servings
        assertEquals("210", JournalTestSupport.text(details, R.id.food_calories_tv));
        assertEquals("0.8g", JournalTestSupport.text(details, R.id.food_details_total_fat_tv));

        shadowOf(addFood).clickMenuItem(R.id.food_details_save);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return addFood.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(addFood).getResultCode());
        JournalTestSupport.Broadcasts broadcasts = new JournalTestSupport.Broadcasts();
        JournalTestSupport.returnResult(journal, addFood);
        broadcasts.awaitSync();  // the day is reloaded and synced
        awaitConsumed(journal, "210");
        assertTrue(JournalTestSupport.rowTexts((ListView) JournalTestSupport.currentDay(journal)
                .findViewById(R.id.journal_entries_view)).containsAll(Arrays.asList("Breakfast", "Banana", "210")));

        // the food is then offered by the frequent and recently added lists
        JournalAddFoodActivity again = (JournalAddFoodActivity) JournalTestSupport.openAddScreen(journal, "Lunch");
        JournalTestSupport.awaitRow(again, R.id.journal_tab_freq_added_food, "Banana");
        ((TabHost) again.findViewById(android.R.id.tabhost)).setCurrentTabByTag(again.getString(R.string.add_food_more_tab));
        again.findViewById(R.id.recently_added_btn).performClick();
        JournalTestSupport.tapRow(again, "RecentlyAddedFoodFragment", "Banana");
        JournalTestSupport.awaitText(again, "Lunch - " + DateUtil.getTodayYesterdayWithDate(DateUtil.getToday()));
        broadcasts.close();
    }
}
