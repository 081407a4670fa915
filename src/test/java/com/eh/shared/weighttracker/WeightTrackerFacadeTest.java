/*
 * Logs 182 for yesterday, then 181 and 180.5 for today, through WeightTrackerFacade. The test
 * checks that the second entry for today replaces the first rather than adding a row. Afterwards
 * the history holds two rows, newest first, two entries are returned for sync, and
 * UserManager.user.currentWeight holds the last value saved.
 */
package com.eh.shared.weighttracker;

import static org.junit.Assert.assertEquals;

import com.eh.android.utils.DateUtil;
import com.eh.jm.MealsTestSupport;
import com.eh.jm.database.DBAdapter;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.appmanager.user.sync.settings.WeightHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WeightTrackerFacadeTest {

    @Test
    public void aSecondWeightTheSameDayUpdatesThatDayAndANewDayAddsARow() {
        int mUserId = MealsTestSupport.signIn(9102).mUserId;
        WeightTrackerFacade facade = new WeightTrackerFacade(DBAdapter.getDBAdapter(RuntimeEnvironment.getApplication()));
        Calendar yesterday = DateUtil.getToday();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        facade.UpdateUserWeight(mUserId, 182f, yesterday);
        facade.UpdateUserWeight(mUserId, 181f, DateUtil.getToday());
        facade.UpdateUserWeight(mUserId, 180.5f, DateUtil.getToday());

        ArrayList<WeightHistory> history = facade.getFullWeightHistory(mUserId);
        assertEquals(2, history.size());
        // Today's row keeps 180.5, the later of the two same-day values.
        assertEquals(180.5, history.get(0).value, 0.001);
        assertEquals(182, history.get(1).value, 0.001);
        assertEquals(2, facade.getWeightHistorySyncEntries(mUserId).size());
        assertEquals(180.5f, UserManager.user.currentWeight, 0.001f);
    }
}
