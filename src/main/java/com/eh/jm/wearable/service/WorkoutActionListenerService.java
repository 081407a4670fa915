/*
 * Reacts to data layer changes by turning them into a Workout and then either posting a
 * notification or opening the exercise screen directly. When
 * ExerciseCircuitActivity.isActivityLaunched reports true, onDataChanged only logs a warning.
 * Otherwise the workout's isNotification flag chooses between showWorkoutNotification and
 * startIfNotStarted. The notification's action carries a PendingIntent built from getStartIntent,
 * so tapping it starts that activity with the same workout.
 */
package com.eh.jm.wearable.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.eh.jm.R;
import com.eh.jm.wearable.ExerciseCircuitActivity;
import com.eh.jm.wearable.datalayer.DataEventUtils;
import com.eh.jm.wearable.model.Workout;
import com.eh.jm.wearable.utils.Logger;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * Handling workout data changes
 */
public class WorkoutActionListenerService extends WearableListenerService {

    /**
     * Fixed id taken from the string's hash, the same on every call, so each notify replaces the
     * previous workout notification rather than adding another.
     */
    private static final int JM_NOTIFICATION_ID = "com.eh.jm".hashCode();

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        super.onDataChanged(dataEvents);
        Logger.LOG.d("onDataChanged(): dataEvents - " + dataEvents);

        if (!ExerciseCircuitActivity.isActivityLaunched()) {
            Logger.LOG.d("onDataChanged(): launch ExerciseCircuitActivity");
            final Workout workout = DataEventUtils.getWorkoutFromDataEvents(dataEvents);
            if (workout.isNotification()) {
                Logger.LOG.d("onDataChanged(): show notification first");
                showWorkoutNotification(workout);
            } else {
                Logger.LOG.d("onDataChanged(): start exercises activity");
                ExerciseCircuitActivity.startIfNotStarted(this, workout);
            }
        } else {
            Logger.LOG.w("onDataChanged(): ExerciseCircuitActivity has been launched");
        }
    }

    private void showWorkoutNotification(Workout workout) {
        Logger.LOG.d("showWorkoutNotification()");

        final NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
        notiStyle.bigPicture(BitmapFactory.decodeResource(getResources(), R.drawable.notification_background));

        // FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent, so the action carries this
        // workout's intent instead of one from an earlier notification.
        PendingIntent notificationIntent = PendingIntent.getActivity(this, 0,
                ExerciseCircuitActivity.getStartIntent(this, workout), PendingIntent.FLAG_CANCEL_CURRENT);

        // A positive day number picks the per-day title; for example, day 3 formats
        // notification_title_day with 3. Zero or a negative day falls back to the sample plan
        // title.
        final String title = workout.getWorkoutDay() > 0
                ? getString(R.string.notification_title_day, workout.getWorkoutDay())
                : getString(R.string.notification_title_sample_plan);

        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(title)
                        .addAction(R.drawable.notification_action_triangle,
                                getString(R.string.notification_start_workout), notificationIntent)
                        .setContentText(getString(R.string.notification_start_workout))
                        .setStyle(notiStyle);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has shown before posting the new one.
        notificationManager.cancelAll();
        notificationManager.notify(JM_NOTIFICATION_ID, mBuilder.build());
    }
}
