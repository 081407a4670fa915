/*
 * Robolectric test of creating a custom food from the add screen's "More" tab. Saving without a
 * name must set an error on the name field and store nothing. With a name, saving opens the new
 * food's details, from where it is added to the day. The test then checks that the food is listed
 * under custom foods when another meal's add screen is opened.
 */
package com.eh.jm.journal.food;

import static com.eh.jm.journal.JournalTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TabHost;

import com.eh.jm.R;
import com.eh.jm.journal.JournalTabActivity;
import com.eh.shared.appmanager.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Creating a custom food from the add food screen's "More" tab, then adding it. */
@RunWith(RobolectricTestRunner.class)
public class CustomFoodTest {

    /**
     * Both tests reach their buttons on the "More" tab, so this switches to it first; the tab is
     * looked up by its string resource tag.
     */
    static void showMoreTab(JournalAddFoodActivity addFood) {
        ((TabHost) addFood.findViewById(android.R.id.tabhost)).setCurrentTabByTag(addFood.getString(R.string.add_food_more_tab));
    }

    @Test
    public void customFoodNeedsANameAndCanThenBeAdded() {
        signIn();
        JournalTabActivity journal = openJournalDirectly();
        JournalAddFoodActivity addFood = (JournalAddFoodActivity) openAddScreen(journal, "Snack");
        showMoreTab(addFood);
        addFood.findViewById(R.id.journal_tab_more_food).findViewById(R.id.create_custom_food_btn).performClick();
        // Runs the main looper's queued work so the create form is shown before its fields are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();

        EditText name = (EditText) addFood.findViewById(R.id.edi_text_name);
        ((EditText) addFood.findViewById(R.id.edi_text_calories)).setText("190");
        shadowOf(addFood).clickMenuItem(R.id.create_custom_food_save);
        assertEquals(addFood.getString(R.string.custom_food_empty_name_error_message), name.getError().toString());
        // The user's custom foods are read straight from the store to prove the refused save wrote
        // nothing.
        assertTrue(facade().getUserCustomFood(UserManager.user.mUserId).isEmpty());

        name.setText("Granola bar");
        shadowOf(addFood).clickMenuItem(R.id.create_custom_food_save);
        // A named save leads straight to the details view for the meal the screen was opened for,
        // with the typed 190 calories.
        awaitText(addFood, AddFoodTest.mealToday("Snack"));
        assertEquals("190", text(addFood.getWindow().getDecorView(), R.id.food_calories_tv));
        shadowOf(addFood).clickMenuItem(R.id.food_details_save);
        returnResult(journal, addFood);
        assertTrue(dayRows(journal).contains("Granola bar"));

        JournalAddFoodActivity again = (JournalAddFoodActivity) openAddScreen(journal, "Lunch");
        showMoreTab(again);
        again.findViewById(R.id.custom_food_btn).performClick();
        // The custom food list is reached from the "More" tab of a fresh add screen for a
        // different meal.
        awaitRow(again, "CustomFoodFragment", "Granola bar");
    }
}
