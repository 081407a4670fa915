package com.eh.jm.wear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.eh.jm.database.DBAdapter;
import com.eh.jm.wearable.ExerciseCircuitActivity;
import com.eh.jm.wearable.model.Workout;
import com.eh.jm.wearable.service.WorkoutActionListenerService;
import com.eh.shared.appmanager.fitnessplan.FitnessPlanDBRepository;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.concurrent.atomic.AtomicReference;

/** The phone sends a plan day's workout on /workout_data and the paired watch's listener takes it. */
@RunWith(RobolectricTestRunner.class)
public class WearableDeviceBridgeTest {

    private Application app;
    private ServiceController<WorkoutActionListenerService> watch;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        watch = Robolectric.buildService(WorkoutActionListenerService.class).create();
    }

    @After
    public void tearDown() {
        watch.destroy();
    }

    @Test
    public void directSendStartsTheCircuitScreenAndReminderPostsNotification() throws Exception {
        assertNotNull(send(false, 5));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ExerciseCircuitActivity.class.getName(), started.getComponent().getClassName());
        Workout workout = started.getParcelableExtra("WORKOUT_DATA_KEY");
        // Sample day 1111: warm-up and cool-down are not sent; "Circuit 1" has 3, "Circuit 2" 2.
        assertEquals(2, workout.getCircuits().size());
        assertEquals(3, workout.getCircuits().get(0).getExercises().size());

        assertNotNull(send(true, 5));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Day 5", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent action = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        assertEquals(ExerciseCircuitActivity.class.getName(), action.getComponent().getClassName());
        assertTrue(((Workout) action.getParcelableExtra("WORKOUT_DATA_KEY")).isNotification());
    }

    private DataApi.DataItemResult send(boolean notification, int day) throws InterruptedException {
        GoogleApiClient client = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        client.connect();
        final AtomicReference<Object> result = new AtomicReference<Object>();
        WearableDeviceBridge.sendWorkout(app, client, new ResultCallback<DataApi.DataItemResult>() {
            @Override
            public void onResult(DataApi.DataItemResult r) {
                result.set(r == null ? "none" : r);
            }
        }, new FitnessPlanDBRepository(DBAdapter.getDBAdapter(app)).getWorkouts("1111"), day, notification);
        for (int i = 0; i < 500 && result.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return result.get() instanceof DataApi.DataItemResult ? (DataApi.DataItemResult) result.get() : null;
    }
}
