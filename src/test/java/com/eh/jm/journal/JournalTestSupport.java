package com.eh.jm.journal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eh.jm.AppTestSupport;
import com.eh.jm.R;
import com.eh.jm.base.SherlockActionBarHelper;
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

import java.lang.reflect.Method;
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

    /** Starts the app signed in and picks the "Journal" navigation entry: the day pager, showing today once loaded. */
    public static JournalTabActivity openJournal() {
        Activity home = AppTestSupport.launchApp();
        SherlockActionBarHelper.setSelectedIndex(-1);
        SherlockActionBarHelper.onNavigationItemSelected(home, SherlockActionBarHelper.getMenuIndex(home, "Journal"));
        return shown(AppTestSupport.nextStartedActivity(home));
    }

    /** Opens the day pager as its navigation entry does, from the signed-in user's database. */
    public static JournalTabActivity openJournalDirectly() {
        return shown(new Intent(RuntimeEnvironment.getApplication(), JournalTabActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    /** Shows the day pager and waits until the day it opens on is loaded and synced. */
    private static JournalTabActivity shown(Intent intent) {
        Broadcasts broadcasts = new Broadcasts();
        JournalTabActivity journal = (JournalTabActivity) AppTestSupport.show(intent);
        broadcasts.awaitSync();
        broadcasts.close();
        return journal;
    }

    /** The view of the day page the pager shows. */
    public static View currentDay(JournalTabActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.journal_view_pager);
        android.support.v4.app.Fragment page = (android.support.v4.app.Fragment) pager.getAdapter()
                .instantiateItem(pager, pager.getCurrentItem());
        return page.getView();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first shown view under root whose text is the given one, or null. */
    public static View findText(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of the type under root, or null. */
    public static <T extends View> T findView(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = findView(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The texts of every row of the list (the rows off screen too), in order. */
    public static List<String> rowTexts(android.widget.ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            collectTexts(list.getAdapter().getView(i, null, list), texts);
        }
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Waits until a view with the text is shown under the activity's window, and returns it. */
    public static View awaitText(final Activity activity, final String text) {
        return AppTestSupport.waitFor(new Callable<View>() {
            @Override
            public View call() {
                return findText(activity.getWindow().getDecorView(), text);
            }
        });
    }

    /** Taps the title row of the day page (a meal or "Exercise") and shows the add screen it starts for result. */
    public static Activity openAddScreen(JournalTabActivity journal, String title) {
        findText(currentDay(journal), title).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(journal).getNextStartedActivityForResult();
        return AppTestSupport.show(started.intent);
    }

    /** Hands the add screen's result back to the day pager, as Android does when the add screen finishes. */
    public static void returnResult(JournalTabActivity journal, Activity addScreen) {
        org.robolectric.shadows.ShadowActivity add = shadowOf(addScreen);
        shadowOf(journal).receiveResult(addScreen.getIntent(), add.getResultCode(), add.getResultIntent());
    }

    /** Waits for the list of the fragment with the tag (or id) to hold a row with the text, and returns the list. */
    public static android.widget.ListView awaitRow(final android.support.v4.app.FragmentActivity activity, final Object fragmentTagOrId, final String text) {
        return AppTestSupport.waitFor(new Callable<android.widget.ListView>() {
            @Override
            public android.widget.ListView call() {
                android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
                android.support.v4.app.Fragment f = fragmentTagOrId instanceof String ? fm.findFragmentByTag((String) fragmentTagOrId)
                        : fm.findFragmentById((Integer) fragmentTagOrId);
                View view = f == null ? null : f.getView();
                android.widget.ListView list = view == null ? null : (android.widget.ListView) view.findViewById(android.R.id.list);
                return list != null && rowTexts(list).contains(text) ? list : null;
            }
        });
    }

    /** Waits for the row with the text in the list of the fragment with the tag (or id), and taps it. */
    public static void tapRow(android.support.v4.app.FragmentActivity activity, Object fragmentTagOrId, String text) {
        android.widget.ListView list = awaitRow(activity, fragmentTagOrId, text);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            List<String> texts = new ArrayList<String>();
            collectTexts(list.getAdapter().getView(i, null, list), texts);
            if (texts.contains(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    /** Turns a number picker to the value as a user's turn does, telling its listener. */
    public static void pick(android.widget.NumberPicker picker, int value) {
        try {
            Method set = android.widget.NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
            set.setAccessible(true);
            set.invoke(picker, value, true);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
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
