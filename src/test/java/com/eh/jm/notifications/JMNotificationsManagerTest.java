/*
 * Robolectric tests of the daily reminder. Init arms a wake-up alarm at the saved time, or at 9:00
 * when no time is saved. When fired, that alarm runs NotificationHandlerService, which posts a
 * notification for the day's workout and arms the next alarm. The notification's action intent
 * opens ExerciseCircuitActivity carrying the workout. The second test saves times just before and
 * just after now, to check whether the trigger falls today or tomorrow.
 */
package com.eh.jm.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.eh.jm.AppTestSupport;
import com.eh.jm.wearable.ExerciseCircuitActivity;
import com.eh.jm.wearable.model.Workout;
import com.eh.jm.wearable.service.WorkoutActionListenerService;
import com.eh.shared.appmanager.sharedpreferences.JMSharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class JMNotificationsManagerTest {

    private static final long MINUTE = 60 * 1000L;

    private Application app;

    @Before
    public void setUp() {
        // Each test starts from a reset app so saved preferences and alarms from earlier tests
        // don't leak in.
        AppTestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void dailyAlarmRunsTheServiceWhichSendsTheDaysWorkoutToTheWatch() {
        // An email and a user id are saved first, so the service has a user to build the
        // notification for.
        JMSharedPreferencesManager.saveUserEmail("reminder@example.com");
        JMSharedPreferencesManager.saveSUserId(8);
        JMNotificationsManager.init(app);
        // getNextScheduledAlarm also removes the alarm from the shadow's list. That is why a
        // non-null alarm at the end of the test proves a new one was armed.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(NotificationHandlerService.class.getName(), fired.getComponent().getClassName());

        ServiceController<WorkoutActionListenerService> watch =
                Robolectric.buildService(WorkoutActionListenerService.class).create();
        try {
            // The service is built with the fired intent, and onHandleIntent is called directly so
            // the work runs in the test thread.
            Robolectric.buildService(NotificationHandlerService.class, fired).create().get().onHandleIntent(fired);
            final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification n = AppTestSupport.waitFor(new Callable<Notification>() {
                @Override
                public Notification call() {
                    return shadowOf(nm).getAllNotifications().isEmpty() ? null : shadowOf(nm).getAllNotifications().get(0);
                }
            });
            // Not subscribed: the sample workout.
            assertEquals("Sample workout", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            // Its action starts the workout on the watch.
            Intent start = shadowOf(n.actions[0].actionIntent).getSavedIntent();
            assertEquals(ExerciseCircuitActivity.class.getName(), start.getComponent().getClassName());
            // The non-subscriber sample workout carries two circuits.
            assertEquals(2, ((Workout) start.getParcelableExtra("WORKOUT_DATA_KEY")).getCircuits().size());
        } finally {
            watch.destroy();
        }
        // The service armed the next day's alarm again.
        assertTrue(alarms().getNextScheduledAlarm() != null);
    }

    @Test
    public void alarmIsAtTheNextOccurrenceOfTheSavedTime() {
        Calendar trigger = armedAt(-1);
        // With no time saved in this test, the alarm lands at 9:00.
        assertEquals(9, trigger.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, trigger.get(Calendar.MINUTE));

        // Current time as minutes since midnight, e.g. 14:30 gives 870.
        int minuteOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE);
        // A minute ago: tomorrow.
        long wait = armedAt((minuteOfDay + 1439) % 1440).getTimeInMillis() - System.currentTimeMillis();
        assertTrue(wait > 23 * 60 * MINUTE && wait <= 24 * 60 * MINUTE);
        // In a few minutes: today.
        trigger = armedAt((minuteOfDay + 3) % 1440);
        wait = trigger.getTimeInMillis() - System.currentTimeMillis();
        assertTrue(wait > 0 && wait <= 3 * MINUTE);
        // The minute of 873 is 873 % 60 = 33, matching (minuteOfDay + 3) % 60.
        assertEquals((minuteOfDay + 3) % 60, trigger.get(Calendar.MINUTE));
    }

    /** Arms the alarm for the saved time (none saved for -1) and gives its trigger time. */
    private Calendar armedAt(int minuteOfDay) {
        if (minuteOfDay >= 0) {
            // Minutes are split into hour and minute for the preference, e.g. 873 gives 14 and 33.
            JMSharedPreferencesManager.saveNotificationTime(minuteOfDay / 60, minuteOfDay % 60);
        }
        // Each call removes one alarm, so the loop empties the list. The alarm read after init is
        // then the one it just armed.
        while (alarms().getNextScheduledAlarm() != null) {
            // Drops the alarms armed before.
        }
        JMNotificationsManager.init(app);
        Calendar trigger = Calendar.getInstance();
        trigger.setTimeInMillis(alarms().getNextScheduledAlarm().getTriggerAtMs());
        return trigger;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }
}
