/*
 * Tests the weight tracker screens against a signed-in user. signIn stores the user and seed
 * weights through WeightTrackerFacade, and each test then builds WeightTrackerActivity or
 * UserSettingsActivity. Helpers wait for the list to load, drive the WeightPickerDialog and read
 * row text. mUserId is shared between signIn and the lambdas that poll the facade, so signIn must
 * run first in each test.
 */
package com.eh.jm.weighttracker;

import static com.eh.jm.AppTestSupport.nextStartedActivity;
import static com.eh.jm.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eh.android.utils.DateUtil;
import com.eh.android.utils.JSONUtil;
import com.eh.android.utils.uicomponents.pickers.WeightPicker;
import com.eh.jm.AccountTestSupport;
import com.eh.jm.MealsTestSupport;
import com.eh.jm.R;
import com.eh.jm.database.DBAdapter;
import com.eh.jm.upsell.UpsellActivity;
import com.eh.jm.usersettings.UserSettingsActivity;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.weighttracker.UserWeightHistory;
import com.eh.shared.weighttracker.WeightTrackerFacade;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WeightTrackerActivityTest {

    /**
     * The local user id from the sign-in, read by the lambdas passed to waitFor.
     */
    private int mUserId;

    /**
     * The varargs are (weight, daysAgo) pairs. For example, 190, 40, 186, 20, 183, 3 stores 190
     * forty days ago, 186 twenty days ago and 183 three days ago. An odd count throws
     * ArrayIndexOutOfBoundsException on the missing day.
     */
    private WeightTrackerFacade signIn(int sUserId, int... weightDaysAgo) {
        mUserId = MealsTestSupport.signIn(sUserId).mUserId;
        WeightTrackerFacade facade = new WeightTrackerFacade(DBAdapter.getDBAdapter(RuntimeEnvironment.getApplication()));
        for (int i = 0; i < weightDaysAgo.length; i += 2) {
            Calendar day = DateUtil.getToday();
            day.add(Calendar.DAY_OF_YEAR, -weightDaysAgo[i + 1]);
            facade.UpdateUserWeight(mUserId, weightDaysAgo[i], day);
        }
        return facade;
    }

    private static ListView loadedList(final Activity activity, final int rows) {
        return waitFor(() -> {
            ListView list = (ListView) activity.findViewById(R.id.weight_list);
            // Returns the list only when it has the expected row count and the progress bar is
            // gone, and null otherwise. This means a row count reached while the screen is still
            // loading is not accepted.
            return list.getCount() == rows && activity.findViewById(R.id.weight_tracker_progressbar).getVisibility() == View.GONE ? list : null;
        });
    }

    /** Picks the weight in the open picker dialog and saves it. */
    private static void pickWeight(FragmentActivity activity, double weight) {
        WeightPickerDialog picker = waitFor(() -> (WeightPickerDialog) activity.getSupportFragmentManager().findFragmentByTag("WeightPickerDialog"));
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        ((WeightPicker) dialog.findViewById(R.id.integer_part).getParent()).setWeight(weight, "lbs");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loggingAWeightSavesTodayPushesItAndShowsTheWeightChangeScreen() {
        // With one prior entry of 185 from the day before, the screen first shows the tap-to-log
        // coaching text.
        WeightTrackerFacade facade = signIn(9501, 185, 1);
        WeightTrackerActivity activity = Robolectric.buildActivity(WeightTrackerActivity.class).setup().get();
        loadedList(activity, 1);
        assertEquals(activity.getString(R.string.weight_tracker_tap_log_button), text(activity, R.id.weight_coaching_text));

        shadowOf(activity).clickMenuItem(R.id.weight_tracker_log_weight_menu_item);
        pickWeight(activity, 182.5);

        // There are now two rows, newest first, with the logged weight shown to one decimal
        // followed by "lbs.".
        ListView list = loadedList(activity, 2);
        assertEquals("182.5 lbs.", text(list.getAdapter().getView(0, null, list), R.id.weight_text));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.weight_graph).getVisibility());
        // Polls until the current entry's sync status reads 0, then checks that this entry is
        // dated today.
        UserWeightHistory today = waitFor(() -> { UserWeightHistory w = facade.getCurrentWeightEntry(mUserId); return w.getMSynchStatus() == 0 ? w : null; });
        assertTrue(DateUtil.isToday(today.getDate()));

        // 185 minus 182.5 gives the 2.5 lbs reported as a loss.
        assertEquals("You lost 2.5 lbs.", text(activity, R.id.weight_change_title));
        activity.findViewById(R.id.lose_more_weight_btn).performClick();
        assertEquals(UpsellActivity.class.getName(), nextStartedActivity(activity).getComponent().getClassName());
    }

    @Test
    public void listShowsEachDayAndTheGraphDrawsAndDrags() throws Exception {
        // Seeds three entries at 40, 20 and 3 days back. The row for 3 days ago comes first.
        signIn(9502, 190, 40, 186, 20, 183, 3);
        WeightTrackerActivity activity = Robolectric.buildActivity(WeightTrackerActivity.class).setup().get();
        ListView list = loadedList(activity, 3);
        Calendar threeDaysAgo = DateUtil.getToday();
        threeDaysAgo.add(Calendar.DAY_OF_YEAR, -3);
        View newest = list.getAdapter().getView(0, null, list);
        // The expected date string uses the JVM's default locale for the month name.
        assertEquals(new java.text.SimpleDateFormat("MMMM d, yyyy").format(threeDaysAgo.getTime()), text(newest, R.id.date_text));
        assertEquals("183.0 lbs.", text(newest, R.id.weight_text));
        // With several entries the coaching text is hidden, whereas the one-entry case shows the
        // tap-to-log text.
        assertEquals(View.GONE, activity.findViewById(R.id.weight_coaching_text).getVisibility());

        WeightGraph graph = (WeightGraph) activity.findViewById(R.id.weight_graph);
        assertEquals(View.VISIBLE, graph.getVisibility());
        long t = SystemClock.uptimeMillis();
        // Calls onTouchEvent directly rather than dispatching, dragging right from x 50 to x 250
        // at a constant y. The drag must leave the private offset field non-zero.
        graph.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        graph.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 150, 50, 0));
        graph.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 250, 50, 0));
        Field offset = WeightGraph.class.getDeclaredField("offset");
        offset.setAccessible(true);
        assertNotEquals(0L, offset.get(graph));
    }

    @Test
    public void weightsLoggedElsewhereComeDownWithTheSettingsSync() throws Exception {
        signIn(9503);
        String day = JSONUtil.getJSONStringForDate(DateUtil.getToday().getTime());
        // Stores server settings holding one WeightHistory entry dated today. The activity then
        // lists it, with the whole number 178 shown as "178.0 lbs.".
        AccountTestSupport.storeSettings(UserManager.user.sUserId, "{\"WeightHistory\":[{\"DateCreated\":\"" + day + "\",\"DateModified\":\""
                + day + "\",\"Unit\":\"lbs.\",\"Value\":178}]}");

        WeightTrackerActivity activity = Robolectric.buildActivity(WeightTrackerActivity.class).setup().get();
        ListView list = loadedList(activity, 1);
        assertEquals("178.0 lbs.", text(list.getAdapter().getView(0, null, list), R.id.weight_text));
    }

    @Test
    public void settingsCurrentWeightRowUsesTheSamePicker() {
        WeightTrackerFacade facade = signIn(9504, 185, 2);
        UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
        ListView rows = (ListView) settings.findViewById(R.id.SettingsSettingsList);
        // Row 1 of the settings list is the Current Weight row. performItemClick passes that row's
        // view with position 1 and id 1 to open the picker.
        View current = rows.getAdapter().getView(1, null, rows);
        assertEquals("Current Weight", text(current, R.id.RowTitleTitleView));
        rows.performItemClick(current, 1, 1);

        pickWeight(settings, 181.5);
        // Waits until the current entry is dated today before checking its weight, because the
        // seeded entry is two days old.
        waitFor(() -> DateUtil.isToday(facade.getCurrentWeightEntry(mUserId).getDate()));
        assertEquals(181.5f, facade.getCurrentWeightEntry(mUserId).getWeight(), 0.001f);
    }
}
