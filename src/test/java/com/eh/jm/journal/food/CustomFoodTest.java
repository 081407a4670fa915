package com.eh.jm.journal.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.eh.android.utils.DateUtil;
import com.eh.jm.AppTestSupport;
import com.eh.jm.R;
import com.eh.jm.journal.JournalTabActivity;
import com.eh.jm.journal.JournalTestSupport;
import com.eh.shared.appmanager.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** Creating a custom food from the add food screen's "More" tab, then adding it. */
@RunWith(RobolectricTestRunner.class)
public class CustomFoodTest {

    static void showMoreTab(JournalAddFoodActivity addFood) {
        ((TabHost) addFood.findViewById(android.R.id.tabhost)).setCurrentTabByTag(addFood.getString(R.string.add_food_more_tab));
    }

    @Test
    public void customFoodNeedsANameAndCanThenBeAdded() {
        JournalTestSupport.signIn();
        JournalTabActivity journal = JournalTestSupport.openJournalDirectly();
        final JournalAddFoodActivity addFood = (JournalAddFoodActivity) JournalTestSupport.openAddScreen(journal, "Snack");
        showMoreTab(addFood);
        addFood.findViewById(R.id.journal_tab_more_food).findViewById(R.id.create_custom_food_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        EditText name = (EditText) addFood.findViewById(R.id.edi_text_name);
        ((EditText) addFood.findViewById(R.id.edi_text_calories)).setText("190");
        shadowOf(addFood).clickMenuItem(R.id.create_custom_food_save);
        assertEquals(addFood.getString(R.string.custom_food_empty_name_error_message), name.getError().toString());
        assertTrue(JournalTestSupport.facade().getUserCustomFood(UserManager.user.mUserId).isEmpty());

        name.setText("Granola bar");
        shadowOf(addFood).clickMenuItem(R.id.create_custom_food_save);
        JournalTestSupport.awaitText(addFood, "Snack - " + DateUtil.getTodayYesterdayWithDate(DateUtil.getToday()));
        assertEquals("190", JournalTestSupport.text(addFood.getWindow().getDecorView(), R.id.food_calories_tv));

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
        broadcasts.awaitSync();
        broadcasts.close();
        assertTrue(JournalTestSupport.rowTexts((ListView) JournalTestSupport.currentDay(journal)
                .findViewById(R.id.journal_entries_view)).contains("Granola bar"));

        JournalAddFoodActivity again = (JournalAddFoodActivity) JournalTestSupport.openAddScreen(journal, "Lunch");
        showMoreTab(again);
        again.findViewById(R.id.custom_food_btn).performClick();
        JournalTestSupport.awaitRow(again, "CustomFoodFragment", "Granola bar");
    }
}
