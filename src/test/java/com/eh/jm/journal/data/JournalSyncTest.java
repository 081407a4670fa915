package com.eh.jm.journal.data;

import static com.eh.jm.journal.JournalTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.eh.android.utils.DateUtil;
import com.eh.jm.database.DBAdapter;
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

/** Journal sync against the backend stand-in, through the request pipeline the journal screens use. */
@RunWith(RobolectricTestRunner.class)
public class JournalSyncTest {

    /**
     * The first test switches the network off and on again. This leaves it online whatever the
     * test's outcome.
     */
    @After
    public void online() {
        setOnline(true);
    }

    private static JournalRequestsFacade requests() {
        // The facade needs an activity; a bare, fully set-up Activity is enough.
        return new JournalRequestsFacade(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private static void add(JournalRequestsFacade requests, Date day, int sFoodId) {
        Journal journal = journalFor(day);
        // Meal type 1, one serving.
        requests.foodJournalEntryRequest(JournalRequestType.JournalRequestTypeAdd, foodEntry(journal, sFoodId, 1, 1), journal);
    }

    @Test
    public void syncMergesAnOfflineEntryWithTheServersDay() {
        signIn();
        // Marks the history as already synced for version "1". The second test starts without this
        // mark.
        JMSharedPreferencesManager.setJournalHistoryDataSyncedForVersion("1");
        Date today = DateUtil.getToday().getTime();
        JournalRequestsFacade requests = requests();

        synced(() -> {
            add(requests, today, 1002);  // Banana, sent at once
            return null;
        });
        // Once sent, the entry carries the server's id and status 0.
        JournalEntry sent = journalFor(today).getFoodEntries().get(0);
        assertTrue(sent.getsJournalEntryId() > 0);
        assertEquals(0, sent.getmSyncStatusId());
        assertTrue(JMSharedPreferencesManager.getJournalLastSyncDate() > 0);

        setOnline(false);
        add(requests, today, 1001);  // Apple, kept locally
        setOnline(true);
        // The offline add leaves the day's journal at status 1, waiting to be uploaded.
        assertEquals(1, journalFor(today).getmSyncStatusId());

        // Registered before the request, so its finished broadcast cannot be missed.
        Broadcasts broadcasts = new Broadcasts();
        requests.getJournalForDateRange(today, DateUtil.getTomorrow().getTime(), false);
        List<Journal> days = JournalBroadcastReceiver.getJournalRequestResults(broadcasts.awaitSync());
        broadcasts.close();
        // The broadcast's first day holds both entries: the server's Banana and the uploaded
        // Apple.
        assertEquals(2, days.get(0).getFoodEntries().size());  // the day shown after the sync
        List<String> names = foodNames(today);
        Collections.sort(names);
        assertEquals(Arrays.asList("Apple", "Banana"), names);
        // After the merge each entry has a server id and status 0; none is left waiting.
        for (JournalEntry e : journalFor(today).getFoodEntries()) {
            assertTrue(e.getsJournalEntryId() > 0);
            assertEquals(0, e.getmSyncStatusId());
        }
    }

    @Test
    public void signingInOnAFreshInstallPullsPastEntries() {
        int sUserId = signIn().sUserId;
        JMSharedPreferencesManager.setJournalHistoryDataSyncedForVersion("1");
        Calendar c = DateUtil.getToday();
        c.add(Calendar.DAY_OF_YEAR, -7);
        Date lastWeek = c.getTime();
        synced(() -> {
            add(requests(), lastWeek, 1003);  // Orange
            return null;
        });

        // Closed first, so the files below are not held open while deleted.
        DBAdapter.closeDBAdapter();  // a fresh install: no database, no preferences
        // getDatabasePath gives a path in the app's database folder; its parent is that folder,
        // whatever the file name.
        for (File f : RuntimeEnvironment.getApplication().getDatabasePath("x").getParentFile().listFiles()) {
            f.delete();
        }
        JMSharedPreferencesManager.clearAllPrefs(RuntimeEnvironment.getApplication());
        signIn(sUserId);
        assertTrue(foodNames(lastWeek).isEmpty());

        synced(() -> {
            // Only today to tomorrow is asked for, yet last week's entry arrives. The missing
            // history marker is what brings in the past days.
            requests().getJournalForDateRange(DateUtil.getToday().getTime(), DateUtil.getTomorrow().getTime(), false);
            return null;
        });
        assertEquals(Arrays.asList("Orange"), foodNames(lastWeek));
        assertNotNull(JMSharedPreferencesManager.getJournalHistoryDataSyncedForVersion());
    }
}
