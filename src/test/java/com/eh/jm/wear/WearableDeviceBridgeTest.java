/*
 * Checks the "start on wear" button of the fitness plan's day header. With no listener service
 * running, a tap shows a not-connected toast. Once WorkoutActionListenerService is created, a tap
 * shows the started toast. It also starts ExerciseCircuitActivity with the day's workout as a
 * parcelable extra. send taps the button and waits until it is enabled again.
 */
package com.eh.jm.wear;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.eh.jm.AppTestSupport;
import com.eh.jm.R;
import com.eh.jm.fitnessPlan.FitnessPlannerActivity;
import com.eh.jm.fitnessPlan.PlanTestUser;
import com.eh.jm.wearable.ExerciseCircuitActivity;
import com.eh.jm.wearable.model.Workout;
import com.eh.jm.wearable.service.WorkoutActionListenerService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** "Start on wear" on the fitness plan's day sends the day's workout to the paired watch. */
@RunWith(RobolectricTestRunner.class)
public class WearableDeviceBridgeTest {

    /**
     * Created partway through the test and destroyed in tearDown so the service does not outlive
     * the test.
     */
    private ServiceController<WorkoutActionListenerService> watch;

    @After
    public void tearDown() {
        if (watch != null) {
            watch.destroy();
        }
    }

    @Test
    public void startOnWearSaysNoWatchIsConnectedOrStartsTheWorkoutOnTheWatch() {
        PlanTestUser.signIn(false);
        FitnessPlannerActivity activity = Robolectric.buildActivity(FitnessPlannerActivity.class).setup().get();
        // Idling lets the plan load, so the start button is visible before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        View button = activity.findViewById(R.id.fitnessPlanDayHeaderStartWorkOut);
        assertEquals(View.VISIBLE, button.getVisibility());

        // No listener service exists yet, so the send ends with the not-connected toast.
        send(button);
        assertEquals(activity.getString(R.string.wearable_device_not_connected_message), ShadowToast.getTextOfLatestToast());

        // Creating the listener service is what lets the second send reach a watch.
        watch = Robolectric.buildService(WorkoutActionListenerService.class).create();
        send(button);
        assertEquals(activity.getString(R.string.started_on_wearable_device_message), ShadowToast.getTextOfLatestToast());
        // The start is read from the application's shadow, where this launch is recorded.
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(ExerciseCircuitActivity.class.getName(), started.getComponent().getClassName());
        Workout workout = started.getParcelableExtra("WORKOUT_DATA_KEY");
        // The sample day 1111 without its warm-up and cool-down: "Circuit 1" has 3, "Circuit 2" 2.
        assertEquals(2, workout.getCircuits().size());
        assertEquals(3, workout.getCircuits().get(0).getExercises().size());
        // The workout sent to the watch carries -1 as its workout day.
        assertEquals(-1, workout.getWorkoutDay());
    }

    /** Taps the button and waits for the send's answer, which enables it again. */
    private static void send(final View button) {
        button.performClick();
        AppTestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return button.isEnabled();
            }
        });
    }
}
