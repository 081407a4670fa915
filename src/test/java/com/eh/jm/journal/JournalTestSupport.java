package com.eh.jm.journal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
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

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/** What the journal tests share: a signed-in user, the journal screens, their views and the journal broadcasts. */
public final class JournalTestSupport {

    /** Unique per JVM: the backend stand-in keeps its journals for the whole run. */
    private static int nextServerUserId = 5000 + (int) (System.nanoTime() % 1000) * 10;

    private JournalTestSupport() {
    }

    /** Signs a new user in (the shared sign-in), with a calorie target, a weight and a fat target. */
    public static User signIn() {
        return signIn(nextServerUserId++);
    }

    public static User signIn(int sUserId) {
        AppTestSupport.signIn(sUserId, "journal" + sUserId + "@example.com").calorieTarget = 2000;
        UserManager.save();
        UserManager.user.currentWeight = 150;
        UserManager.user.fatTarget = 60;
        return UserManager.user;
    }

    /** Starts the app signed in and picks the "Journal" navigation entry; returns the day pager once today is synced. */
    public static JournalTabActivity openJournal() {
        Activity home = AppTestSupport.launchApp();
        SherlockActionBarHelper.setSelectedIndex(-1);
        SherlockActionBarHelper.onNavigationItemSelected(home, SherlockActionBarHelper.getMenuIndex(home, "Journal"));
        return synced(() -> AppTestSupport.show(AppTestSupport.nextStartedActivity(home)));
    }

    /** Opens the day pager with the intent its navigation entry sends. */
    public static JournalTabActivity openJournalDirectly() {
        return synced(() -> AppTestSupport.show(new Intent(RuntimeEnvironment.getApplication(), JournalTabActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)));
    }

    /** Runs the action and waits for the journal sync it leads to. */
    @SuppressWarnings("unchecked")
    public static <T> T synced(java.util.concurrent.Callable<?> action) {
        Broadcasts broadcasts = new Broadcasts();
        try {
            return (T) action.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        } finally {
            broadcasts.awaitSync();
            broadcasts.close();
        }
    }

    public static View currentDay(JournalTabActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.journal_view_pager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    public static List<String> dayRows(JournalTabActivity activity) {
        return rowTexts((ListView) currentDay(activity).findViewById(R.id.journal_entries_view));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first shown view under root that passes the test, or null. */
    public static View find(View root, Predicate<View> test) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (test.test(root)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static View findText(View root, String text) {
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** Waits until a view with the text is shown in the activity's window. */
    public static View awaitText(Activity activity, String text) {
        return AppTestSupport.waitFor(() -> findText(activity.getWindow().getDecorView(), text));
    }

    /** The texts of every row of the list, the rows off screen too. */
    public static List<String> rowTexts(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            find(list.getAdapter().getView(i, null, list), v -> v instanceof TextView && !texts.add(((TextView) v).getText().toString()));
        }
        return texts;
    }

    /** Taps a title row of the shown day (a meal or "Exercise") and shows the add screen it starts. */
    public static Activity openAddScreen(JournalTabActivity journal, String title) {
        findText(currentDay(journal), title).performClick();
        return AppTestSupport.show(shadowOf(journal).getNextStartedActivityForResult().intent);
    }

    /** As openAddScreen, but keeps the screen's controller, for a case that rotates or closes it. */
    public static <T extends Activity> ActivityController<T> buildAddScreen(JournalTabActivity journal, String title, Class<T> screen) {
        findText(currentDay(journal), title).performClick();
        return Robolectric.buildActivity(screen, shadowOf(journal).getNextStartedActivityForResult().intent).setup();
    }

    /** Waits for the add screen to finish with RESULT_OK, hands its result to the day pager as Android does, and waits for the day's sync. */
    public static void returnResult(JournalTabActivity journal, Activity addScreen) {
        AppTestSupport.waitFor(addScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(addScreen).getResultCode());
        synced(() -> {
            shadowOf(journal).receiveResult(addScreen.getIntent(), Activity.RESULT_OK, shadowOf(addScreen).getResultIntent());
            return null;
        });
    }

    public static View fragmentView(FragmentActivity activity, Object tagOrId) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment f = tagOrId instanceof String ? fm.findFragmentByTag((String) tagOrId) : fm.findFragmentById((Integer) tagOrId);
        return f == null ? null : f.getView();
    }

    /** Waits for the list of the fragment with the tag (or id) to show a row with the text. */
    public static ListView awaitRow(FragmentActivity activity, Object tagOrId, String text) {
        return AppTestSupport.waitFor(() -> {
            View view = fragmentView(activity, tagOrId);
            ListView list = view == null ? null : (ListView) view.findViewById(android.R.id.list);
            return list != null && rowTexts(list).contains(text) ? list : null;
        });
    }

    public static void tapRow(FragmentActivity activity, Object tagOrId, String text) {
        ListView list = awaitRow(activity, tagOrId, text);
        for (int i = 0; ; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (findText(row, text) != null) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    /** Turns the picker to the value as the user's turn does, telling its listener. */
    public static void pick(NumberPicker picker, int value) {
        try {
            Method set = android.widget.NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
            set.setAccessible(true);
            set.invoke(picker, value, true);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    public static JournalFacade facade() {
        return new JournalFacade(DBAdapter.getDBAdapter(RuntimeEnvironment.getApplication()));
    }

    public static Journal journalFor(Date day) {
        return facade().getJournalForDate(day, false).get(0);
    }

    /** A new entry of the seeded food for the journal's day, built as the food details screen builds it. */
    public static JournalEntry foodEntry(Journal journal, int sFoodId, int sMealTypeId, float servings) {
        FoodHistory food = facade().getFoodFromId(0, sFoodId);
        JournalEntry entry = new JournalEntry();
        entry.setActive(true);
        entry.setDateCreated(journal.getJournalDate());
        entry.setmFoodHistory(food);
        entry.setmJournalId(journal.getmJournalId());
        entry.setmSyncStatusId(1);
        entry.setmContentType(food.getMContentType());
        entry.setCalories(servings * food.getCalories() / food.getServingSize());
        entry.setServings(servings);
        entry.setmMealType(facade().getMealTypeFromId(0, sMealTypeId));
        return entry;
    }

    /** The food names of the day's entries in the database. */
    public static List<String> foodNames(Date day) {
        List<String> names = new ArrayList<String>();
        for (JournalEntry e : journalFor(day).getFoodEntries()) {
            names.add(e.getmFoodHistory().getFoodName());
        }
        return names;
    }

    /** Collects the journal broadcasts. */
    public static class Broadcasts implements IJournalRequestListener {
        private final List<Intent> received = new ArrayList<Intent>();
        private final JournalBroadcastReceiver receiver = new JournalBroadcastReceiver(this);

        public Broadcasts() {
            receiver.registerForBroadcast(receiver, RuntimeEnvironment.getApplication());
        }

        @Override
        public void OnJournalRequestCompleted(Intent intent) {
            received.add(intent);
        }

        /** Waits for a finished sync broadcast and takes it. */
        public Intent awaitSync() {
            return AppTestSupport.waitFor(() -> {
                for (Intent i : received) {
                    if (JournalBroadcastReceiver.getIsSyncRequest(i) && JournalBroadcastReceiver.getIsFinishedStatus(i)) {
                        received.remove(i);
                        return i;
                    }
                }
                return null;
            });
        }

        public void close() {
            receiver.unregisterForBroadcast(receiver, RuntimeEnvironment.getApplication());
        }
    }
}
