package com.eh.jm.journal.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.eh.android.utils.DateUtil;
import com.eh.jm.database.DBAdapter;
import com.eh.jm.journal.JournalTestSupport;
import com.eh.shared.appmanager.journal.JournalRequestType;
import com.eh.shared.appmanager.journal.model.Journal;
import com.eh.shared.appmanager.journal.model.JournalEntry;
import com.eh.shared.appmanager.sharedpreferences.JMSharedPreferencesManager;
import com.eh.shared.appmanager.user.sync.journal.JournalBroadcastReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/** Journal sync against the backend stand-in, through the journal request pipeline the screens use. */
@RunWith(RobolectricTestRunner.class)
public class JournalSyncTest {

    private JournalTestSupport.Broadcasts broadcasts;

    @After
    public void tearDown() {
        if (broadcasts != null) {
            broadcasts.close();
        }
        JournalTestSupport.setOnline(true);
    }

    private JournalRequestsFacade requests() {
        broadcasts = broadcasts == null ? new JournalTestSupport.Broadcasts() : broadcasts;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        return new JournalRequestsFacade(activity);
    }

    private static List<String> sorted(List<String> names) {
        Collections.sort(names);
        return names;
    }

    /** Adds an entry while connected: it is uploaded and comes back with the server's id. */
    private void addOnline(JournalRequestsFacade requests, Date day, int sFoodId) {
        Journal journal = JournalTestSupport.journalFor(day);
        requests.foodJournalEntryRequest(JournalRequestType.JournalRequestTypeAdd,
                JournalTestSupport.foodEntry(journal, sFoodId, 1, 1), journal);
        assertTrue(JournalBroadcastReceiver.getRequestStatus(broadcasts.awaitSync()));
    }

    @Test
    public void syncMergesOfflineEntryWithTheServersDay() {
        JournalTestSupport.signIn();
        JMSharedPreferencesManager.setJournalHistoryDataSyncedForVersion("1");
        Date today = DateUtil.getToday().getTime();
        JournalRequestsFacade requests = requests();

        addOnline(requests, today, 1002);  // Banana
        JournalEntry uploaded = JournalTestSupport.journalFor(today).getFoodEntries().get(0);
        assertTrue(uploaded.getsJournalEntryId() > 0);
        assertEquals(0, uploaded.getmSyncStatusId());
        assertTrue(JMSharedPreferencesManager.getJournalLastSyncDate() > 0);

        JournalTestSupport.setOnline(false);
        Journal journal = JournalTestSupport.journalFor(today);
        requests.foodJournalEntryRequest(JournalRequestType.JournalRequestTypeAdd,
                JournalTestSupport.foodEntry(journal, 1001, 2, 2), journal);  // Apple, kept locally
        JournalTestSupport.setOnline(true);
        assertEquals(1, JournalTestSupport.journalFor(today).getmSyncStatusId());  // not sent yet

        requests.getJournalForDateRange(DateUtil.getToday().getTime(), DateUtil.getTomorrow().getTime(), false);
        Intent synced = broadcasts.awaitSync();

        List<Journal> days = JournalBroadcastReceiver.getJournalRequestResults(synced);
        assertEquals(1, days.size());
        assertEquals(2, days.get(0).getFoodEntries().size());
        assertEquals(Arrays.asList("Apple", "Banana"), sorted(JournalTestSupport.foodNames(today)));
        for (JournalEntry e : JournalTestSupport.journalFor(today).getFoodEntries()) {
            assertTrue(e.getsJournalEntryId() > 0);
            assertEquals(0, e.getmSyncStatusId());
        }
    }

    @Test
    public void signingInOnAFreshInstallPullsPastEntries() {
        int sUserId = JournalTestSupport.signIn().sUserId;
        JMSharedPreferencesManager.setJournalHistoryDataSyncedForVersion("1");
        Calendar c = DateUtil.getToday();
        c.add(Calendar.DAY_OF_YEAR, -7);
        Date lastWeek = c.getTime();
        addOnline(requests(), lastWeek, 1003);  // Orange, a week ago
        broadcasts.close();
        broadcasts = null;

        // a fresh install: no database, no preferences
        DBAdapter.closeDBAdapter();
        for (File f : RuntimeEnvironment.getApplication().getDatabasePath("x").getParentFile().listFiles()) {
            f.delete();
        }
        JMSharedPreferencesManager.clearAllPrefs(RuntimeEnvironment.getApplication());
        JournalTestSupport.signIn(sUserId);
        assertTrue(JournalTestSupport.foodNames(lastWeek).isEmpty());

        requests().getJournalForDateRange(DateUtil.getToday().getTime(), DateUtil.getTomorrow().getTime(), false);
        broadcasts.awaitSync();

        assertEquals(Arrays.asList("Orange"), JournalTestSupport.foodNames(lastWeek));
        assertTrue(JMSharedPreferencesManager.getJournalHistoryDataSyncedForVersion() != null);
    }
}
