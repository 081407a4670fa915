/*
 * Walks the exercise add screen opened from the "Exercise" title on the day pager. The first test
 * browses the category and search lists, then picks an exercise from the A-to-Z tab. It sets 30
 * minutes and checks the calories, moves the date to yesterday, saves, and hands the result back
 * to the pager. There the entry must appear on yesterday's page and later in the frequently added
 * tab. The second test opens the date dialog, recreates the activity, and checks that a date
 * picked in the restored dialog still reaches the details. Each sign-in gives the 150 lb weight
 * used for the calories.
 */
package com.eh.jm.journal.exercise;

import static com.eh.jm.journal.JournalTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TabHost;

import com.eh.android.utils.DateUtil;
import com.eh.jm.AppTestSupport;
import com.eh.jm.R;
import com.eh.jm.journal.JournalTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Adding exercise from the "Exercise" title: the exercise lists, the details with duration and date, saving. */
@RunWith(RobolectricTestRunner.class)
public class AddExerciseTest {

    /**
     * The exercise name as the lists and the day rows show it.
     */
    private static final String RUNNING = "Running, 6 mph";

    @Test
    public void exerciseIsSavedWithDurationDateAndCalories() {
        signIn();
        JournalTabActivity journal = openJournalDirectly();
        JournalAddExerciseActivity add = (JournalAddExerciseActivity) openAddScreen(journal, "Exercise");
        TabHost tabs = (TabHost) add.findViewById(android.R.id.tabhost);

        tabs.setCurrentTabByTag(add.getString(R.string.add_exercises_category_tab));
        // Tapping a category pushes the list of that category's exercises.
        tapRow(add, R.id.journal_tab_category_exercises, "Cardio");
        awaitRow(add, "ExercisesByCategoryListFragment", RUNNING);
        add.initSearchFragment("ru");
        shadowOf(Looper.getMainLooper()).idle();
        add.initSearchFragment("run");  // the next keystroke refines the same search list
        awaitRow(add, SearchExercisesFragment.TAG, RUNNING);
        // One entry for the category list and one for the search list; a second keystroke must not
        // push a third.
        assertEquals(2, add.getSupportFragmentManager().getBackStackEntryCount());

        tabs.setCurrentTabByTag(add.getString(R.string.add_exercises_from_a_to_z_tab));
        tapRow(add, R.id.journal_tab_more_exercises_from_a_to_z, RUNNING);
        View details = AppTestSupport.waitFor(() -> fragmentView(add, "ExerciseDetailsFragment"));
        assertEquals(RUNNING, text(details, R.id.exercise_name_title_tv));
        // The second child of the duration picker takes the minutes; it is turned as a user would,
        // so its listener recomputes the calories.
        pick((NumberPicker) ((ViewGroup) details.findViewById(R.id.exercise_details_time_duration_picker)).getChildAt(1), 30);
        // Same arithmetic as the day view: 0.45359236 × 150 × 9.8 × 0.5 ≈ 333.
        assertEquals("333", text(details, R.id.exercise_calories));  // 30 min at 150 lb, 9.8 METs
        assertEquals(add.getString(R.string.journal_exercises_details_weight_label, 150), text(details, R.id.exercise_calories_description));

        Calendar yesterday = DateUtil.getToday();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        details.findViewById(R.id.edit_exercise_date_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((DatePicker) find(dialog.getWindow().getDecorView(), v -> v instanceof DatePicker)).updateDate(
                yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The date button text changes only after the positive button, so this waits for
        // yesterday's label.
        awaitText(add, DateUtil.getTodayYesterdayWithDate(yesterday));

        shadowOf(add).clickMenuItem(R.id.exercise_details_save);
        // Runs the pager's onActivityResult and waits for the sync it starts.
        returnResult(journal, add);
        // Saving for yesterday moves the pager to that day's page.
        AppTestSupport.waitFor(() -> text(currentDay(journal), R.id.journal_day_header_date_tv).equals(DateUtil.getTodayYesterdayWithFullDate(yesterday)));
        assertEquals("-333", text(currentDay(journal), R.id.journal_day_burned_calories));
        assertTrue(dayRows(journal).contains(RUNNING));

        // A fresh add screen; after the save, Running is listed among the frequently added
        // exercises.
        awaitRow((JournalAddExerciseActivity) openAddScreen(journal, "Exercise"), R.id.journal_tab_freq_added_exercises, RUNNING);
    }

    @Test
    public void dateChosenAfterARotationReachesTheDetails() {
        signIn();
        JournalTabActivity journal = openJournalDirectly();
        // Kept as a controller so that recreate() can simulate the rotation.
        ActivityController<JournalAddExerciseActivity> controller = buildAddScreen(journal, "Exercise", JournalAddExerciseActivity.class);
        JournalAddExerciseActivity add = controller.get();
        ((TabHost) add.findViewById(android.R.id.tabhost)).setCurrentTabByTag(add.getString(R.string.add_exercises_from_a_to_z_tab));
        tapRow(add, R.id.journal_tab_more_exercises_from_a_to_z, RUNNING);
        // Opens the date dialog before the rotation, so the dialog has to survive it.
        AppTestSupport.waitFor(() -> fragmentView(add, "ExerciseDetailsFragment")).findViewById(R.id.edit_exercise_date_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // recreate() tears the activity down and builds a new one from its saved state. The old
        // one is no longer used.
        JournalAddExerciseActivity rotated = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        Calendar yesterday = DateUtil.getToday();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // The dialog fragment is found again by its tag in the new activity's fragment manager.
        AlertDialog dialog = (AlertDialog) ((DatePickerDialogFragment) rotated.getSupportFragmentManager()
                .findFragmentByTag(DatePickerDialogFragment.TAG)).getDialog();
        ((DatePicker) find(dialog.getWindow().getDecorView(), v -> v instanceof DatePicker)).updateDate(
                yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The chosen date shows in the recreated activity's details, not the destroyed one's.
        awaitText(rotated, DateUtil.getTodayYesterdayWithDate(yesterday));
    }
}
