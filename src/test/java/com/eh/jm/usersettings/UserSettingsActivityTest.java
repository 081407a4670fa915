/*
 * Tests of the settings screen for a freshly registered and signed-in user. openSettings records
 * the user id so the server-side settings can be read back. clickRow taps a list row by position
 * and lets queued work run. The tests cover the fitness level editor and its push, and the
 * notification time with its alarm. They also cover restoring purchases, the link and rate rows,
 * and signing out.
 */
package com.eh.jm.usersettings;

import static com.eh.jm.AccountTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TableLayout;

import com.eh.jm.AppTestSupport;
import com.eh.jm.R;
import com.eh.jm.app.MainActivity;
import com.eh.jm.iap.IapFacade;
import com.eh.shared.appmanager.inapppurchases.IapSharedPreferencesFacade;
import com.eh.shared.appmanager.sharedpreferences.JMSharedPreferencesManager;
import com.eh.shared.appmanager.user.FitnessLevel;
import com.eh.shared.appmanager.user.UserManager;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The settings screen of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingsActivityTest {

    /**
     * Set by openSettings and later used to read this account's settings back from the server.
     */
    private int userId;

    /**
     * Registers a new account, signs it in from the Welcome screen, then builds the settings
     * activity.
     */
    private UserSettingsActivity openSettings() throws Exception {
        String email = newEmail();
        userId = register(email);
        Activity welcome = AppTestSupport.launchApp();
        signIn(welcome, userId, email);
        return Robolectric.buildActivity(UserSettingsActivity.class).setup().get();
    }

    private static void clickRow(Activity a, int position) {
        ListView list = (ListView) a.findViewById(R.id.SettingsSettingsList);
        // The position is also passed as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        AppTestSupport.waitFor(() -> true);
    }

    @Test
    public void rowOpensItsEditorAndTheChangeIsSavedAndPushed() throws Exception {
        final UserSettingsActivity s = openSettings();
        // Row 2 opens the fitness level editor.
        clickRow(s, 2);
        TableLayout levels = (TableLayout) s.findViewById(R.id.FitnessLevelLevels);
        // A touch on the third level row selects Hardcore, which is stored on the server as "3".
        levels.getChildAt(2).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        click(s, R.id.FitnessLevelNext);

        // The editor closes once the server took the change.
        AppTestSupport.waitFor(() -> s.findViewById(R.id.FitnessLevelLevels) == null);
        assertEquals(FitnessLevel.Hardcore, UserManager.user.fitnessLevel);
        String level = null;
        // The result of storing "{}" is read for its UserProfileAttributes, a list of Key/Value
        // pairs, to find FitnessLevel.
        for (JsonElement e : storeSettings(userId, "{}").getAsJsonArray("UserProfileAttributes")) {
            if ("FitnessLevel".equals(e.getAsJsonObject().get("Key").getAsString())) level = e.getAsJsonObject().get("Value").getAsString();
        }
        assertEquals("3", level);
    }

    @Test
    public void notificationTimeIsSavedAndTheReminderReArmed() throws Exception {
        UserSettingsActivity s = openSettings();
        // Row 6 opens the notification time picker.
        clickRow(s, 6);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The time is saved as an [hour, minute] pair.
        assertArrayEquals(new int[] {7, 45}, JMSharedPreferencesManager.getNotificationsTime(s));
        AlarmManager alarms = (AlarmManager) s.getSystemService(Context.ALARM_SERVICE);
        Calendar at = Calendar.getInstance();
        // The next alarm's trigger time is converted into a local Calendar so its hour and minute
        // can be compared with 7:45.
        at.setTimeInMillis(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
    }

    @Test
    public void restoreLinksRateAndSignOut() throws Exception {
        final UserSettingsActivity s = openSettings();
        click(s, R.id.SettingRestoreButton);
        // The restore shows its progress dialog at once; the test waits until it closes before
        // checking the items.
        final ProgressDialog restoring = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s.getString(R.string.restore_progress_dialog_description), shadowOf(restoring).getMessage());
        AppTestSupport.waitFor(() -> !restoring.isShowing());
        // After restoring, every item key is still unpurchased for this account.
        for (String key : IapSharedPreferencesFacade.ALL_ITEMS_KEYS) {
            assertFalse(key, IapFacade.getItemInfo(s, key).isPurchased());
        }

        // Rows 7 and 9 start ACTION_VIEW intents for the feedback and about pages.
        clickRow(s, 7);
        Intent feedback = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, feedback.getAction());
        assertEquals("http://127.0.0.1:8089/feedback", feedback.getDataString());
        clickRow(s, 9);
        assertEquals("http://127.0.0.1:8089/about", shadowOf(s).getNextStartedActivity().getDataString());
        // Row 8 shows the rate dialog instead of starting an activity.
        clickRow(s, 8);
        assertEquals(s.getString(R.string.app_rater_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Signing out clears the login and goes back to MainActivity.
        click(s, R.id.SettingSignInSignOutButton);
        assertFalse(UserManager.isLoggedIn());
        assertEquals(MainActivity.class.getName(), next(s));
    }
}
