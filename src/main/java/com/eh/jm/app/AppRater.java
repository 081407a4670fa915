/*
 * Keeps three values in a private preferences file: the launch count, the first launch time and an
 * opt-out flag. app_launched adds one to the count on each call. Once there have been at least
 * seven launches and three days have passed since the first, it shows the rate dialog on every
 * launch until the user picks Rate or Never. showGooglePlayRateDialog shows the same dialog
 * without preferences, so that dialog has no Never button and stores nothing.
 */
package com.eh.jm.app;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.eh.jm.R;

/**
 * Asks the user to rate the app once it has been launched often enough over a few days.
 */
public class AppRater {

    private static final String PREFERENCES_NAME = "apprater";
    private static final String LAUNCH_COUNT_KEY = "launch_count";
    private static final String FIRST_LAUNCH_KEY = "first_launch";
    private static final String DONT_SHOW_KEY = "dont_show_again";

    private static final int LAUNCHES_UNTIL_PROMPT = 7;
    private static final long DAYS_UNTIL_PROMPT = 3;
    /**
     * An elapsed-time day of 86,400,000 ms, not a calendar day.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /** Counts a launch and shows the rate prompt when it is due. */
    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean(DONT_SHOW_KEY, false)) {
            return;
        }
        long launchCount = prefs.getLong(LAUNCH_COUNT_KEY, 0) + 1;
        long firstLaunch = prefs.getLong(FIRST_LAUNCH_KEY, 0);
        // Zero means no launch has been stored yet, so the current launch becomes the first.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        // Both values are written before the check, so a launch is counted whether or not the
        // dialog shows.
        prefs.edit().putLong(LAUNCH_COUNT_KEY, launchCount).putLong(FIRST_LAUNCH_KEY, firstLaunch).commit();

        // Example: with the first launch at time T, the seventh and later launches prompt only at
        // or after T + 3 × 86,400,000 ms; earlier launches just keep counting.
        if (launchCount >= LAUNCHES_UNTIL_PROMPT
                && System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * DAY_MS) {
            showRateDialog(context, prefs);
        }
    }

    /** Offers to open the app's page in Google Play. */
    public static void showGooglePlayRateDialog(Context context) {
        showRateDialog(context, null);
    }

    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.app_rater_title)
                .setMessage(R.string.app_rater_message)
                .setPositiveButton(R.string.app_rater_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dontShowAgain(prefs);
                        openStorePage(context);
                    }
                })
                .setNeutralButton(R.string.app_rater_later, null);
        if (prefs != null) {
            builder.setNegativeButton(R.string.app_rater_never, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dontShowAgain(prefs);
                }
            });
        }
        builder.show();
    }

    private static void dontShowAgain(SharedPreferences prefs) {
        // prefs is null for the dialog shown by showGooglePlayRateDialog, which leaves nothing to
        // record.
        if (prefs != null) {
            prefs.edit().putBoolean(DONT_SHOW_KEY, true).commit();
        }
    }

    private static void openStorePage(Context context) {
        String packageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
