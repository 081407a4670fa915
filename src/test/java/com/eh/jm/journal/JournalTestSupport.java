package com.eh.jm.journal;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.eh.jm.AppTestSupport;
import com.eh.jm.database.DBAdapter;
import com.eh.shared.appmanager.journal.JournalFacade;
import com.eh.shared.appmanager.journal.model.FoodHistory;
import com.eh.shared.appmanager.journal.model.Journal;
import com.eh.shared.appmanager.journal.model.JournalEntry;
import com.eh.shared.appmanager.user.User;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.appmanager.user.sync.journal.IJournalRequestListener;
import com.eh.shared.appmanager.user.sync.journal.JournalBroadcastReceiver;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/** What the journal tests share: a signed-in user, the network switch and the journal broadcasts. */
public final class JournalTestSupport {

    /** Server user ids are unique per JVM, since the backend stand-in keeps its journals for the whole run. */
    private static int nextServerUserId = 5000 + (int) (System.nanoTime() % 1000) * 10;

    private JournalTestSupport() {
    }

    /** Opens the app's database and signs a new user in as the login does: the user row and its id kept. */
    public static User signIn() {
        return signIn(nextServerUserId++);
    }

    public static User signIn(int sUserId) {
        AppTestSupport.startBackend();
        AppTestSupport.resetApp();
        Context app = RuntimeEnvironment.getApplication();
        UserManager.initWithDatabaseAdapter(DBAdapter.getDBAdapter(app));
        User user = new User();
        user.sUserId = sUserId;
        user.email = "journal" + sUserId + "@example.com";
        user.isAuthenticated = true;
        user.calorieTarget = 2000;
        UserManager.user = user;
        UserManager.save();
        UserManager.setPreferencesMUserId(UserManager.user.mUserId);
        UserManager.user.currentWeight = 150;
        UserManager.user.fatTarget = 60;
        UserManager.user.proteinTarget = 50;
        return UserManager.user;
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    public static JournalFacade facade() {
        return new JournalFacade(DBAdapter.getDBAdapter(RuntimeEnvironment.getApplication()));
    }

    public static Journal journalFor(Date day) {
        return facade().getJournalForDate(day, false).get(0);
    }

    /** A new food entry of the given seeded food (server id) for the journal's day, as the food details screen builds it. */
    public static JournalEntry foodEntry(Journal journal, int sFoodId, int sMealTypeId, float servings) {
        JournalFacade facade = facade();
        FoodHistory food = facade.getFoodFromId(0, sFoodId);
        JournalEntry entry = new JournalEntry();
        entry.setActive(true);
        entry.setDateCreated(journal.getJournalDate());
        entry.setmFoodHistory(food);
        entry.setmJournalId(journal.getmJournalId());
        entry.setmSyncStatusId(1);
        entry.setmContentType(food.getMContentType());
        entry.setCalories(servings * food.getCalories() / food.getServingSize());
        entry.setServings(servings);
        entry.setmMealType(facade.getMealTypeFromId(0, sMealTypeId));
        return entry;
    }

    /** The names of the day's active food entries in the local database. */
    public static List<String> foodNames(Date day) {
        List<String> names = new ArrayList<String>();
        for (JournalEntry e : journalFor(day).getFoodEntries()) {
            names.add(e.getmFoodHistory().getFoodName());
        }
        return names;
    }

    /** Collects the journal broadcasts. */
    public static class Broadcasts implements IJournalRequestListener {
        public final List<Intent> received = new ArrayList<Intent>();
        private final JournalBroadcastReceiver receiver = new JournalBroadcastReceiver(this);

        public Broadcasts() {
            receiver.registerForBroadcast(receiver, RuntimeEnvironment.getApplication());
        }

        @Override
        public void OnJournalRequestCompleted(Intent intent) {
            received.add(intent);
        }

        /** Waits for a finished sync broadcast and returns it. */
        public Intent awaitSync() {
            return AppTestSupport.waitFor(new Callable<Intent>() {
                @Override
                public Intent call() {
                    for (Intent i : received) {
                        if (JournalBroadcastReceiver.getIsSyncRequest(i) && JournalBroadcastReceiver.getIsFinishedStatus(i)) {
                            received.remove(i);
                            return i;
                        }
                    }
                    return null;
                }
            });
        }

        public void close() {
            receiver.unregisterForBroadcast(receiver, RuntimeEnvironment.getApplication());
        }
    }
}
