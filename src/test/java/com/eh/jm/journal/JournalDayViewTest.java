/*
 * Drives the journal day pager the way a user reaches it and checks what one day shows. The first
 * test seeds today with two bananas and a 30-minute run through the facade. It then opens the
 * journal from the navigation menu and reads the calorie header, the rows, the nutrition panel,
 * the weekday message and the sync label, and walks the pager with its arrow buttons. The second
 * test moves the default time zone across midnight between pause and resume. That shows the pager
 * re-reads "today" when the screen comes back.
 */
package com.eh.jm.journal;

import static com.eh.jm.journal.JournalTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.eh.android.utils.DateUtil;
import com.eh.jm.R;
import com.eh.shared.appmanager.journal.JournalFacade;
import com.eh.shared.appmanager.journal.JournalRequestType;
import com.eh.shared.appmanager.journal.model.ExerciseJournalEntry;
import com.eh.shared.appmanager.journal.model.Journal;
import com.eh.shared.appmanager.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/** The day view from the "Journal" entry: rows, calorie header, nutrition panel, weekday message, last sync, arrows. */
@RunWith(RobolectricTestRunner.class)
public class JournalDayViewTest {

    @Test
    public void showsTheDaysEntriesAndTotals() {
        signIn();
        JournalFacade facade = facade();
        Journal journal = journalFor(DateUtil.getToday().getTime());
        // Meal type 1 with 2 servings; the rows below show it under Breakfast, at 210 calories.
        facade.journalEntryRequest(JournalRequestType.JournalRequestTypeAdd, foodEntry(journal, 1002, 1, 2), journal);  // 2 bananas
        ExerciseJournalEntry run = new ExerciseJournalEntry();
        run.setmExerciseId(facade.getExerciseFromId(0, 102).getmExerciseId());  // running, 9.8 METs
        run.setDurationMins(30);
        run.setCurrentWeightLbs(150);
        run.setmContentType(2);
        run.setmSyncStatusId(1);
        facade.exerciseEntryRequest(JournalRequestType.JournalRequestTypeAdd, run, journal);

        JournalTabActivity activity = openJournal();
        View day = currentDay(activity);
        assertEquals(DateUtil.getTodayYesterdayWithFullDate(DateUtil.getToday()), text(day, R.id.journal_day_header_date_tv));
        assertEquals("210", text(day, R.id.journal_day_consumed_calories));
        // Pounds to kilograms (× 0.45359236), times 9.8 METs, times half an hour: 68.04 × 9.8 / 2
        // ≈ 333.4, rounded to 333.
        int burned = Math.round(0.45359236f * 150 * 9.8f / 2);  // 333
        assertEquals(Integer.toString(-burned), text(day, R.id.journal_day_burned_calories));
        TextView balance = (TextView) day.findViewById(R.id.journal_day_balance_calories);
        // The balance adds burned calories back: 2000 − 210 + 333 = 2123, and it shows in green.
        assertEquals(Integer.toString(UserManager.getUser().calorieTarget - 210 + burned), balance.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.ColorLightGreen), balance.getCurrentTextColor());

        List<String> rows = dayRows(activity);
        // The exercise section comes first, then the four meals; empty meals still show their
        // title.
        assertEquals(Arrays.asList("Exercise", "Running, 6 mph", Integer.toString(-burned), "Breakfast", "Banana", "210",
                "Lunch", "Snack", "Dinner"), rows.subList(0, 9));
        assertTrue(rows.containsAll(Arrays.asList("Calories: 210", "Total Fat: 1g")));
        String[] titles = activity.getResources().getStringArray(R.array.inspirational_titles);
        // DAY_OF_WEEK runs 1 (Sunday) to 7, so subtracting 1 indexes the seven titles.
        assertEquals(titles[Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1], text(day, R.id.journal_day_inspiration_title));
        assertTrue(text(day, R.id.journal_day_sync_date_label).startsWith("Last Sync at "));

        ViewPager pager = (ViewPager) activity.findViewById(R.id.journal_view_pager);
        // The left arrow moves one page back, to yesterday.
        activity.findViewById(R.id.btn_swipe_left).performClick();
        Calendar yesterday = DateUtil.getToday();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals(DateUtil.getTodayYesterdayWithFullDate(yesterday), text(currentDay(activity), R.id.journal_day_header_date_tv));
        // Yesterday plus three steps would pass tomorrow. The assertion shows the third click
        // stays on the last page.
        for (int i = 0; i < 3; i++) {
            activity.findViewById(R.id.btn_swipe_right).performClick();
        }
        assertEquals(pager.getAdapter().getCount() - 1, pager.getCurrentItem());  // tomorrow is the last page
    }

    @Test
    public void resumingAfterMidnightShowsTheNewDay() {
        TimeZone zone = TimeZone.getDefault();
        try {
            int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
            // Same folding into -11..+12 as in setLocalHour, aimed at hour 23.
            int lateEvening = ((23 - utcHour) % 24 + 35) % 24 - 11;  // the offset at which it is 23:xx here
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", lateEvening)));
            signIn();
            ActivityController<JournalTabActivity> screen = synced(() -> Robolectric.buildActivity(JournalTabActivity.class).setup());
            // Paused while the local day is still the earlier one.
            screen.pause();
            // One hour further east the clock reads 00:xx of the next day, with no real time
            // passing.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", lateEvening + 1)));  // past midnight
            synced(screen::resume);
            assertEquals(DateUtil.getTodayYesterdayWithFullDate(DateUtil.getToday()),
                    text(currentDay(screen.get()), R.id.journal_day_header_date_tv));
        } finally {
            // The default zone is JVM-wide, so later tests need it back even if an assertion
            // fails.
            TimeZone.setDefault(zone);
        }
    }
}
