/*
 * Robolectric tests of the recipes screen, with static helpers that the details tests reuse. start
 * signs a user in and builds the activity. list polls until a ListView has enough rows. click
 * builds a row through the adapter, clicks it and drains the main looper. The three tests cover
 * the mealtime tab, the ordering and locking of the popular tab, and search results grouped under
 * meal-type headers.
 */
package com.eh.jm.recipes;

import static com.eh.jm.AppTestSupport.nextStartedActivity;
import static com.eh.jm.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.eh.jm.MealsTestSupport;
import com.eh.jm.R;
import com.eh.jm.upsell.UpsellActivity;
import com.eh.shared.appmanager.recipes.model.SimpleRecipe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecipesTabActivityTest {

    /** Opens the Recipes screen for an unpaid user. */
    public static RecipesTabActivity start(int sUserId) {
        // Sign-in comes before the activity is built, so setup() (create, start, resume) already
        // runs with this user in place.
        MealsTestSupport.signIn(sUserId);
        return Robolectric.buildActivity(RecipesTabActivity.class).setup().get();
    }

    /** The list inside the given view, once it holds at least the given number of rows. */
    public static ListView list(final View root, final int rows) {
        // The lambda yields null while the list is absent or still short, so the wait goes on. For
        // example, with rows 5 and four rows loaded it yields null.
        return waitFor(() -> {
            ListView list = (ListView) root.findViewById(android.R.id.list);
            return list != null && list.getCount() >= rows ? list : null;
        });
    }

    public static View click(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, so callers check what the
        // adapter produces for that position, not an on-screen child.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        // Draining the main looper runs the work the click posted, such as fragment transactions
        // or activity starts, so callers can assert on them at once.
        shadowOf(Looper.getMainLooper()).idle();
        return row;
    }

    @Test
    public void mealtimeTabListsMealTimesWithCountsAndOpensTheRecipesOfOne() {
        RecipesTabActivity activity = start(9301);
        // Five mealtime rows are needed before the first one is clicked.
        ListView mealtimes = list(activity.findViewById(R.id.recipes_tab_mealtime), 5);

        // The clicked row is returned so its name and count labels can be checked, and the click
        // also loads that mealtime's recipes into the container.
        View breakfast = click(mealtimes, 0);
        assertEquals("Breakfast", ((TextView) breakfast.findViewById(R.id.recipe_mealtime_name)).getText().toString());
        assertEquals("4 recipes", ((TextView) breakfast.findViewById(R.id.recipe_mealtime_count)).getText().toString());

        // The wait only asks for at least four rows, so the exact count is asserted next; it
        // matches the "4 recipes" label.
        ListView recipes = list(activity.findViewById(R.id.tab_fargment_container), 4);
        assertEquals(4, recipes.getCount());
        assertEquals("Overnight Oats with Berries", ((SimpleRecipe) recipes.getItemAtPosition(0)).getRecipeName());
    }

    @Test
    public void popularTabPutsFreeRecipesFirstAndALockedOneOpensTheUpsell() {
        RecipesTabActivity activity = start(9302);
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        ListView popular = list(activity.findViewById(R.id.recipes_tab_popular), 8);

        TextView first = (TextView) click(popular, 0);
        assertEquals("Grilled Chicken Salad", first.getText().toString());
        // Index 2 of getCompoundDrawables is the right-hand drawable (left, top, right, bottom). A
        // free row has none there, and clicking it opens the details fragment.
        assertNull(first.getCompoundDrawables()[2]);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("RecipeDetailsFragment"));

        // Position 5 comes after the free rows. It carries a right-hand drawable, and clicking it
        // starts UpsellActivity instead of opening details.
        TextView locked = (TextView) click(popular, 5);
        assertEquals("Chicken Stir-Fry", locked.getText().toString());
        assertNotNull(locked.getCompoundDrawables()[2]);
        assertEquals(UpsellActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
    }

    @Test
    public void searchListsTheMatchesByMealType() {
        RecipesTabActivity activity = start(9303);
        // The search item exists only once the options menu has been created, so the test waits
        // for the field before expanding it.
        waitFor(() -> activity.searchMenuItem);
        activity.searchMenuItem.expandActionView();
        ((SearchView) activity.searchMenuItem.getActionView()).setQuery("chicken", true);

        // The results fragment is found by its TAG, and its view is then waited on until five rows
        // exist.
        ListView results = list(waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(RecipesSearchFragment.TAG).getView()), 5);
        String[] rows = new String[5];
        for (int i = 0; i < 5; i++) {
            rows[i] = ((TextView) results.getAdapter().getView(i, null, results)).getText().toString();
        }
        // Meal-type headers are interleaved with recipe names, so the same recipe can appear under
        // two headers, as Grilled Chicken Salad does under Lunch and Dinner.
        assertEquals("[Lunch, Grilled Chicken Salad, Dinner, Chicken Stir-Fry, Grilled Chicken Salad]", java.util.Arrays.toString(rows));
        // Header rows are disabled, so clicking one does nothing.
        assertFalse(results.getAdapter().isEnabled(0));
    }
}
