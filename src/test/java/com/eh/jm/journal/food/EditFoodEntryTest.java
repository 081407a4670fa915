/*
 * Robolectric tests for changing stored food entries. The first test works through the day view:
 * it seeds one banana entry (105 calories) into today's journal, raises it to two servings, moves
 * it to yesterday through the date dialog, and deletes it. After each step it waits for the day
 * pager to settle and checks the totals and the stored food names. The second test works only
 * through the facade. It adds two food entries and two exercise entries, updates one of each, and
 * checks that the stored journal keeps the untouched entries as they were.
 */
package com.eh.jm.journal.food;

import static com.eh.jm.journal.JournalTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;

import com.eh.android.utils.DateUtil;
import com.eh.jm.AppTestSupport;
import com.eh.jm.R;
import com.eh.jm.journal.JournalTabActivity;
import com.eh.shared.appmanager.journal.JournalRequestType;
import com.eh.shared.appmanager.journal.model.Exercise;
import com.eh.shared.appmanager.journal.model.ExerciseJournalEntry;
import com.eh.shared.appmanager.journal.model.Journal;
import com.eh.shared.appmanager.journal.model.JournalEntry;
import com.eh.shared.appmanager.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Editing a food entry from the day view: servings, moving it to another day, deleting it. */
@RunWith(RobolectricTestRunner.class)
public class EditFoodEntryTest {

    /** Taps the food's row on the shown day and waits for its details. */
    private static View openEntry(JournalTabActivity journal, String food, Calendar day) {
        ((View) findText(currentDay(journal), food).getParent()).performClick();
        // The title always names Breakfast, so this helper only fits entries logged to breakfast.
        // The day passed in must be the entry's own day, or the wait never ends.
        return awaitText(journal, "Breakfast - " + DateUtil.getTodayYesterdayWithDate(day)).getRootView();
    }

    /** Picks the menu item and waits for the day pager to show the day again with its consumed calories. */
    private static void saveAndAwaitDay(JournalTabActivity journal, int menuItem, Calendar day, String consumed) {
        // The click is wrapped in synced before waiting, since the save is what changes the stored
        // day the condition below reads.
        synced(() -> shadowOf(journal).clickMenuItem(menuItem));
        // The condition waits for three things together: the pager is back on the expected day, it
        // shows the expected total, and the back stack is empty, so the details view has closed.
        // Checking only the total could pass too early on the old day.
        AppTestSupport.waitFor(() -> text(currentDay(journal), R.id.journal_day_header_date_tv).equals(DateUtil.getTodayYesterdayWithFullDate(day))
                && text(currentDay(journal), R.id.journal_day_consumed_calories).equals(consumed)
                && journal.getSupportFragmentManager().getBackStackEntryCount() == 0);
    }

    @Test
    public void entryIsEditedMovedAndDeleted() {
        signIn();
        Calendar today = DateUtil.getToday();
        Calendar yesterday = DateUtil.getToday();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        Journal journal = journalFor(today.getTime());
        // The entry is stored before the journal opens, so the day view first shows it with 105
        // calories.
        facade().journalEntryRequest(JournalRequestType.JournalRequestTypeAdd, foodEntry(journal, 1002, 1, 1), journal);  // 105 cal
        JournalTabActivity activity = openJournalDirectly();

        View details = openEntry(activity, "Banana", today);
        pick((NumberPicker) ((ViewGroup) details.findViewById(R.id.food_details_serving_picker)).getChildAt(0), 7);  // 2 servings
        // Two servings of 105 calories make the 210 the day must show once the update is saved.
        saveAndAwaitDay(activity, R.id.food_details_update, today, "210");

        details = openEntry(activity, "Banana", today);
        details.findViewById(R.id.edit_food_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The date indicator opens a picker inside the same dialog window, which is why the
        // DatePicker is searched for in the dialog's views.
        dialog.findViewById(R.id.food_date_indicator).performClick();
        ((DatePicker) find(dialog.getWindow().getDecorView(), v -> v instanceof DatePicker)).updateDate(
                yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitText(activity, "Breakfast - " + DateUtil.getTodayYesterdayWithDate(yesterday));
        // The total for yesterday stays 210 because moving the entry keeps its two servings.
        saveAndAwaitDay(activity, R.id.food_details_update, yesterday, "210");
        // The stored names for both days prove the entry moved rather than being copied.
        assertEquals(Collections.emptyList(), foodNames(today.getTime()));
        assertEquals(Arrays.asList("Banana"), foodNames(yesterday.getTime()));

        openEntry(activity, "Banana", yesterday);
        // Deleting takes the day's consumed calories back to "0" and leaves no food stored for
        // that day.
        saveAndAwaitDay(activity, R.id.food_details_delete, yesterday, "0");
        assertEquals(Collections.emptyList(), foodNames(yesterday.getTime()));
    }

    @Test
    public void editingOneUnsyncedEntryLeavesTheOtherUnsyncedEntries() {
        signIn();
        Journal journal = journalFor(DateUtil.getToday().getTime());
        // The returned entry is kept, so the later update changes the entry that was stored.
        JournalEntry banana = facade().journalEntryRequest(JournalRequestType.JournalRequestTypeAdd, foodEntry(journal, 1002, 1, 1), journal);
        facade().journalEntryRequest(JournalRequestType.JournalRequestTypeAdd, foodEntry(journal, 1001, 1, 1), journal);  // Apple
        // Only the banana changes, from 1 to 2 servings; the apple stays at 1.
        banana.setServings(2);
        facade().journalEntryRequest(JournalRequestType.JournalRequestTypeUpdate, banana, journal);

        Exercise exercise = facade().getAtoZExercises(UserManager.user.mUserId).get(0);
        ExerciseJournalEntry[] entries = new ExerciseJournalEntry[2];
        // The two entries get 10 and 11 minutes (10 + i), so each one can be told apart after the
        // update.
        for (int i = 0; i < 2; i++) {
            entries[i] = new ExerciseJournalEntry();
            entries[i].setmExerciseId(exercise.getmExerciseId());
            entries[i].setmJournalId(journal.getmJournalId());
            entries[i].setDurationMins(10 + i);
            entries[i].setmSyncStatusId(1);
            // Each slot is replaced by what the request returns, so the update below acts on the
            // stored entry.
            entries[i] = facade().exerciseEntryRequest(JournalRequestType.JournalRequestTypeAdd, entries[i], journal);
        }
        entries[0].setDurationMins(45);
        facade().exerciseEntryRequest(JournalRequestType.JournalRequestTypeUpdate, entries[0], journal);

        Journal stored = journalFor(DateUtil.getToday().getTime());
        List<String> names = foodNames(DateUtil.getToday().getTime());
        Collections.sort(names);
        // Names are sorted first, since the stored order is not what is being checked.
        assertEquals(Arrays.asList("Apple", "Banana"), names);
        for (JournalEntry e : stored.getFoodEntries()) {
            assertEquals(e.getmFoodHistory().getFoodName().equals("Banana") ? 2f : 1f, e.getServings(), 0f);
        }
        List<Integer> minutes = new ArrayList<Integer>();
        for (ExerciseJournalEntry e : stored.getExerciseEntries()) {
            minutes.add(e.getDurationMins());
        }
        Collections.sort(minutes);
        // 11 shows the second entry kept its duration, and 45 shows the update reached the first
        // entry; the sorting makes the order of the check fixed.
        assertEquals(Arrays.asList(11, 45), minutes);
    }
}
