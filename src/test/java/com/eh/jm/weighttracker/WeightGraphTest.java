/*
 * Feeds WeightGraph two weight entries, 100 and 300 days old. It then reads the graph's private
 * displayedDates list by reflection to check the range the graph prepares, which runs from the
 * last day of the current month back to the oldest entry.
 */
package com.eh.jm.weighttracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eh.android.utils.DateUtil;
import com.eh.android.utils.JSONUtil;
import com.eh.shared.appmanager.user.sync.settings.WeightHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeightGraphTest {

    /** The dates run from the last day of this month back to the oldest entry, also when a filler "today" point is added. */
    @Test
    public void displayedDatesReachTheOldestEntry() throws Exception {
        ArrayList<WeightHistory> history = new ArrayList<WeightHistory>();
        history.add(entry(100, 175));
        history.add(entry(300, 190));
        WeightGraph graph = new WeightGraph(RuntimeEnvironment.getApplication(), null);

        // Afterwards the caller's list holds three entries, so setUserWeightHistory adds its point
        // to the very list it was given.
        graph.setUserWeightHistory(history, 160);

        List<Calendar> dates = displayedDates(graph);
        Calendar endOfMonth = DateUtil.getToday();
        endOfMonth.set(Calendar.DAY_OF_MONTH, endOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH));
        assertTrue(DateUtil.isSameDay(endOfMonth, dates.get(0)));
        assertTrue(DateUtil.isSameDay(daysAgo(300), dates.get(dates.size() - 1)));
        assertEquals(3, history.size());
    }

    @SuppressWarnings("unchecked")
    private static List<Calendar> displayedDates(WeightGraph graph) throws Exception {
        // The field name must match WeightGraph's private field exactly. Renaming that field makes
        // getDeclaredField throw NoSuchFieldException at run time.
        Field field = WeightGraph.class.getDeclaredField("displayedDates");
        field.setAccessible(true);
        return (List<Calendar>) field.get(graph);
    }

    private static WeightHistory entry(int daysAgo, double weight) {
        WeightHistory wh = new WeightHistory();
        wh.value = weight;
        wh.unit = "lbs.";
        // Stores the date in the JSON date format that WeightHistory holds, counted back from
        // DateUtil.getToday().
        wh.dateCreated = JSONUtil.getJSONStringForDate(daysAgo(daysAgo).getTime());
        return wh;
    }

    private static Calendar daysAgo(int days) {
        Calendar day = DateUtil.getToday();
        day.add(Calendar.DAY_OF_YEAR, -days);
        return day;
    }
}
