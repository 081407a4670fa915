package com.eh.jm.journal.food;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.eh.android.utils.DateUtil;
import com.eh.jm.AppTestSupport;
import com.eh.jm.R;
import com.eh.jm.journal.JournalTabActivity;
import com.eh.jm.journal.JournalTestSupport;
import com.eh.shared.appmanager.journal.JournalRequestType;
import com.eh.shared.appmanager.journal.model.Journal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;

/** Editing a food entry from the day view: servings, moving it to another day, deleting it. */
@RunWith(RobolectricTestRunner.class)
public class EditFoodEntryTest {

    /** Taps the food's row on the shown day and waits for its details. */
    private static View openEntry(JournalTabActivity journal, String food, Calendar day) {
        ((View) JournalTestSupport.findText(JournalTestSupport.currentDay(journal), food).getParent()).performClick();  // the row
        return JournalTestSupport.awaitText(journal, "Breakfast - " + DateUtil.getTodayYesterdayWithDate(day)).getRootView();
    }

    /** Picks the menu item and waits for the day pager to show the day again, synced. */
    private static void saveAndAwaitDay(final JournalTabActivity journal, int menuItem, final Calendar day, final String consumed) {
        JournalTestSupport.Broadcasts broadcasts = new JournalTestSupport.Broadcasts();
        shadowOf(journal).clickMenuItem(menuItem);
        broadcasts.awaitSync();
        broadcasts.close();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View page = JournalTestSupport.currentDay(journal);
                return JournalTestSupport.text(page, R.id.journal_day_header_date_tv).equals(DateUtil.getTodayYesterdayWithFullDate(day))
                        && JournalTestSupport.text(page, R.id.journal_day_consumed_calories).equals(consumed)
                        && journal.getSupportFragmentManager().getBackStackEntryCount() == 0;
            }
        });
    }

    @Test
    public void entryIsEditedMovedAndDeleted() {
        JournalTestSupport.signIn();
        Calendar today = DateUtil.getToday();
        Calendar yesterday = DateUtil.getToday();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Journal journal = JournalTestSupport.journalFor(today.getTime());
        JournalTestSupport.facade().journalEntryRequest(JournalRequestType.JournalRequestTypeAdd,
                JournalTestSupport.foodEntry(journal, 1002, 1, 1), journal);  // a banana, 105 cal
        JournalTabActivity activity = JournalTestSupport.openJournalDirectly();

        View details = openEntry(activity, "Banana", today);
        ViewGroup servings = (ViewGroup) details.findViewById(R.id.food_details_serving_picker);
        JournalTestSupport.pick((NumberPicker) servings.getChildAt(0), 7);  // 2 servings
        saveAndAwaitDay(activity, R.id.food_details_update, today, "210");

        details = openEntry(activity, "Banana", today);
        details.findViewById(R.id.edit_food_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.food_date_indicator).performClick();
        DatePicker picker = JournalTestSupport.findView(dialog.getWindow().getDecorView(), DatePicker.class);
        picker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JournalTestSupport.awaitText(activity, "Breakfast - " + DateUtil.getTodayYesterdayWithDate(yesterday));
        saveAndAwaitDay(activity, R.id.food_details_update, yesterday, "210");
        assertEquals(Collections.emptyList(), JournalTestSupport.foodNames(today.getTime()));
        assertEquals(Arrays.asList("Banana"), JournalTestSupport.foodNames(yesterday.getTime()));

        openEntry(activity, "Banana", yesterday);
        saveAndAwaitDay(activity, R.id.food_details_delete, yesterday, "0");
        assertTrue(JournalTestSupport.foodNames(yesterday.getTime()).isEmpty());
    }
}
