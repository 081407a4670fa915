package com.eh.jm.journal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eh.android.utils.DateUtil;
import com.eh.jm.AppTestSupport;
import com.eh.jm.R;
import com.eh.shared.appmanager.journal.JournalFacade;
import com.eh.shared.appmanager.journal.JournalRequestType;
import com.eh.shared.appmanager.journal.model.ExerciseJournalEntry;
import com.eh.shared.appmanager.journal.model.Journal;
import com.eh.shared.appmanager.sharedpreferences.JMSharedPreferencesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Date;
import java.util.concurrent.Callable;

/** The day view: rows, calorie header, nutrition panel, weekday message, last-sync line, arrows. */
@RunWith(RobolectricTestRunner.class)
public class JournalDayViewTest {

    @Test
    public void showsTheDaysEntriesAndTotals() {
        JournalTestSupport.signIn();
        Date today = DateUtil.getToday().getTime();
        JournalFacade facade = JournalTestSupport.facade();
        Journal journal = JournalTestSupport.journalFor(today);
        facade.journalEntryRequest(JournalRequestType.JournalRequestTypeAdd,
                JournalTestSupport.foodEntry(journal, 1002, 1, 2), journal);  // 2 bananas: 210 cal, 0.8 g fat
        ExerciseJournalEntry run = new ExerciseJournalEntry();
        run.setmExerciseId(facade.getExerciseFromId(0, 102).getmExerciseId());  // running, 9.8 METs
        run.setDurationMins(30);
        run.setCurrentWeightLbs(150);
        run.setmContentType(2);
        run.setmSyncStatusId(1);
        facade.exerciseEntryRequest(JournalRequestType.JournalRequestTypeAdd, run, journal);

        final JournalTabActivity activity = JournalTestSupport.openJournal();
        final View day = JournalTestSupport.currentDay(activity);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JournalTestSupport.text(day, R.id.journal_day_consumed_calories).equals("210");
            }
        });

        assertEquals(DateUtil.getTodayYesterdayWithFullDate(DateUtil.getToday()),
                JournalTestSupport.text(day, R.id.journal_day_header_date_tv));
        int burned = Math.round(0.45359236f * 150 * 9.8f / 2);  // 333
        assertEquals(Integer.toString(-burned), JournalTestSupport.text(day, R.id.journal_day_burned_calories));
        TextView balance = (TextView) day.findViewById(R.id.journal_day_balance_calories);
        assertEquals(Integer.toString(2000 - 210 + burned), balance.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.ColorLightGreen), balance.getCurrentTextColor());

        List<String> rows = JournalTestSupport.rowTexts((ListView) day.findViewById(R.id.journal_entries_view));
        assertEquals(Arrays.asList("Exercise", "Running, 6 mph", Integer.toString(-burned), "Breakfast", "Banana", "210",
                "Lunch", "Snack", "Dinner"), rows.subList(0, 9));
        assertTrue(rows.contains("Calories: 210"));
        assertTrue(rows.contains("11%"));  // of the 2000 calorie target
        assertTrue(rows.contains("Total Fat: 1g"));
        String[] titles = activity.getResources().getStringArray(R.array.inspirational_titles);
        assertEquals(titles[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1],
                JournalTestSupport.text(day, R.id.journal_day_inspiration_title));
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return JMSharedPreferencesManager.getJournalLastSyncDate() > 0
                        && JournalTestSupport.text(day, R.id.journal_day_sync_date_label).startsWith("Last Sync at ");
            }
        });

        ViewPager pager = (ViewPager) activity.findViewById(R.id.journal_view_pager);
        activity.findViewById(R.id.btn_swipe_left).performClick();
        assertEquals(9997, pager.getCurrentItem());
        Calendar yesterday = DateUtil.getToday();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals(DateUtil.getTodayYesterdayWithFullDate(yesterday),
                JournalTestSupport.text(JournalTestSupport.currentDay(activity), R.id.journal_day_header_date_tv));
        activity.findViewById(R.id.btn_swipe_right).performClick();
        activity.findViewById(R.id.btn_swipe_right).performClick();
        activity.findViewById(R.id.btn_swipe_right).performClick();
        assertEquals(9999, pager.getCurrentItem());  // tomorrow is the last page
    }
}
