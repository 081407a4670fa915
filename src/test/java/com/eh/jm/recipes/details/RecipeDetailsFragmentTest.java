/*
 * Tests of the recipe details fragment, opened from row 3 of the popular tab and reached once its
 * overview page has content. The first test checks that the tab host and the ViewPager stay in
 * step when either one is moved. The second adds the recipe to the journal through the food
 * details save. It then checks the started journal intent and the stored row for today.
 */
package com.eh.jm.recipes.details;

import static com.eh.jm.AppTestSupport.nextStartedActivity;
import static com.eh.jm.AppTestSupport.waitFor;
import static com.eh.jm.recipes.RecipesTabActivityTest.click;
import static com.eh.jm.recipes.RecipesTabActivityTest.list;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.eh.android.utils.DateUtil;
import com.eh.jm.R;
import com.eh.jm.database.DBAdapter;
import com.eh.jm.journal.JournalTabActivity;
import com.eh.jm.recipes.RecipesTabActivity;
import com.eh.jm.recipes.RecipesTabActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecipeDetailsFragmentTest {

    /** Opens Veggie Egg Scramble (a free recipe) from the popular tab and waits for its pages. */
    private static View openDetails(RecipesTabActivity activity) {
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Row 3 is opened only after at least eight popular rows are loaded.
        click(list(activity.findViewById(R.id.recipes_tab_popular), 8), 3);
        // The click has already drained the main looper, so the committed transaction has added
        // the fragment before it is looked up by tag.
        final Fragment details = activity.getSupportFragmentManager().findFragmentByTag("RecipeDetailsFragment");
        // Waiting for the overview name view, not just the fragment's view, makes sure the pages
        // are populated before they are read.
        return waitFor(() -> details.getView().findViewById(R.id.recipe_overview_name) != null ? details.getView() : null);
    }

    @Test
    public void overviewIngredientsAndDirectionsPagesFollowTheirTabs() {
        View details = openDetails(RecipesTabActivityTest.start(9401));
        TabHost tabs = (TabHost) details.findViewById(android.R.id.tabhost);
        ViewPager pager = (ViewPager) details.findViewById(R.id.tabs_view_pager);
        assertEquals("Veggie Egg Scramble", text(details, R.id.recipe_overview_name));

        // Selecting a tab by its tag has to move the pager; idling lets the change reach it before
        // the page index is checked.
        tabs.setCurrentTabByTag("INGREDIENTS");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        ListView ingredients = (ListView) details.findViewById(R.id.recipe_ingredients_list);
        View egg = ingredients.getAdapter().getView(0, null, ingredients);
        // A whole amount is shown with no fraction part.
        assertEquals("4", text(egg, R.id.ingredient_serving_count));
        assertEquals("eggs, large", text(egg, R.id.ingredient_description));

        // This is the reverse direction: moving the pager must select the matching tab.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, tabs.getCurrentTab());
        assertTrue(text(details, R.id.recipe_derections_prep).startsWith("1. Heat the oil"));
    }

    @Test
    public void addingTheRecipeToTheJournalSavesItForTodayAndOpensThatDay() {
        RecipesTabActivity activity = RecipesTabActivityTest.start(9402);
        openDetails(activity);

        // The add-to-journal item is clicked through the activity's options menu.
        shadowOf(activity).clickMenuItem(R.id.recipe_add_to_journal);
        // The save item belongs to FoodDetailsFragment, so the test waits for that fragment before
        // clicking it.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("FoodDetailsFragment"));
        shadowOf(activity).clickMenuItem(R.id.food_details_save);

        // The journal intent carries the day as epoch millis. The default of -1 would fail the
        // same-day check if the extra were missing.
        Intent journal = nextStartedActivity(activity);
        assertEquals(JournalTabActivity.class.getName(), journal.getComponent().getClassName());
        assertTrue(DateUtil.isSameDay(DateUtil.getToday().getTime(), new java.util.Date(journal.getLongExtra("DAY_TO_OPEN_KEY", -1))));
        // Entry, journal and food history are joined to find the saved food's name under today's
        // journal date. The date is formatted with the database formatter so it compares equal to
        // the stored string.
        Cursor c = DBAdapter.getDBAdapter(RuntimeEnvironment.getApplication()).rawQuery("SELECT f.FoodName FROM mJournalEntry e"
                + " JOIN mJournal j ON e.mJournalId = j.mJournalId JOIN mFoodHistory f ON e.mFoodHistoryId = f.mFoodHistoryId"
                + " WHERE j.JournalDate = ?", new String[] {DateUtil.getDatabaseDateFormatter().format(DateUtil.getToday().getTime())});
        // moveToFirst is false when no entry was saved for today.
        assertTrue(c.moveToFirst());
        assertEquals("Veggie Egg Scramble", c.getString(0));
        c.close();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
