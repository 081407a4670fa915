package com.eh.jm.journal.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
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
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.Callable;

/** Adding exercise from the "Exercise" title: the exercise lists, the details with duration and date, saving. */
@RunWith(RobolectricTestRunner.class)
public class AddExerciseTest {

    private static final String RUNNING = "Running, 6 mph";

    @Test
    public void exerciseIsSavedWithDurationDateAndCalories() {
        JournalTestSupport.signIn();
        final JournalTabActivity journal = JournalTestSupport.openJournalDirectly();
        final JournalAddExerciseActivity add = (JournalAddExerciseActivity) JournalTestSupport.openAddScreen(journal, "Exercise");
        TabHost tabs = (TabHost) add.findViewById(android.R.id.tabhost);

        // categories and search offer the exercise; typing more refines the one search list
        tabs.setCurrentTabByTag(add.getString(R.string.add_exercises_category_tab));
        JournalTestSupport.tapRow(add, R.id.journal_tab_category_exercises, "Cardio");
        JournalTestSupport.awaitRow(add, "ExercisesByCategoryListFragment", RUNNING);
        add.initSearchFragment("ru");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        add.initSearchFragment("run");
        JournalTestSupport.awaitRow(add, SearchExercisesFragment.TAG, RUNNING);
        assertEquals(2, add.getSupportFragmentManager().getBackStackEntryCount());

        tabs.setCurrentTabByTag(add.getString(R.string.add_exercises_from_a_to_z_tab));
        JournalTestSupport.tapRow(add, R.id.journal_tab_more_exercises_from_a_to_z, RUNNING);
        View details = AppTestSupport.waitFor(new Callable<View>() {
            @Override
            public View call() {
                android.support.v4.app.Fragment f = add.getSupportFragmentManager().findFragmentByTag("ExerciseDetailsFragment");
                return f == null ? null : f.getView();
            }
        });
        assertEquals(RUNNING, JournalTestSupport.text(details, R.id.exercise_name_title_tv));
        ViewGroup duration = (ViewGroup) details.findViewById(R.id.exercise_details_time_duration_picker);
        JournalTestSupport.pick((NumberPicker) duration.getChildAt(1), 30);  // 0 h 30 min
        assertEquals("333", JournalTestSupport.text(details, R.id.exercise_calories));  // 150 lb, 9.8 METs
        assertEquals(add.getString(R.string.journal_exercises_details_weight_label, 150),
                JournalTestSupport.text(details, R.id.exercise_calories_description));

        final Calendar yesterday = DateUtil.getToday();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        details.findViewById(R.id.edit_exercise_date_btn).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        JournalTestSupport.findView(dialog.getWindow().getDecorView(), DatePicker.class).updateDate(yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JournalTestSupport.awaitText(add, DateUtil.getTodayYesterdayWithDate(yesterday));

        shadowOf(add).clickMenuItem(R.id.exercise_details_save);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return add.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        JournalTestSupport.returnResult(journal, add);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View day = JournalTestSupport.currentDay(journal);
                return JournalTestSupport.text(day, R.id.journal_day_header_date_tv).equals(DateUtil.getTodayYesterdayWithFullDate(yesterday))
                        && JournalTestSupport.text(day, R.id.journal_day_burned_calories).equals("-333");
            }
        });
        assertTrue(JournalTestSupport.rowTexts((ListView) JournalTestSupport.currentDay(journal)
                .findViewById(R.id.journal_entries_view)).contains(RUNNING));

        JournalAddExerciseActivity again = (JournalAddExerciseActivity) JournalTestSupport.openAddScreen(journal, "Exercise");
        JournalTestSupport.awaitRow(again, R.id.journal_tab_freq_added_exercises, RUNNING);
    }
}
