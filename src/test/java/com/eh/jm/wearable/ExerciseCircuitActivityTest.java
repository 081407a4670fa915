/*
 * Drives the watch workout screen in Robolectric. start builds a Workout from the given circuits,
 * launches ExerciseCircuitActivity with its start intent and keeps the controller that tearDown
 * destroys. The tests read the ViewPager's attached pages and move to the last page to read the
 * action label. They advance either by clicking the action view or by sending a NEXT local
 * broadcast, and they run the paused main looper after each step so that posted work completes.
 */
package com.eh.jm.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.eh.jm.R;
import com.eh.jm.wearable.model.Circuit;
import com.eh.jm.wearable.model.Exercise;
import com.eh.jm.wearable.model.Workout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** The watch walks through a workout: a circuit's exercise pages, then NEXT or FINISH. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseCircuitActivityTest {

    /**
     * start sets this and tearDown destroys it, so every test must call start. A test that starts
     * a second activity has to destroy the first one itself before reassigning it.
     */
    private ActivityController<ExerciseCircuitActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void pagesThroughCircuitsAndFinishes() {
        ExerciseCircuitActivity activity = start(circuit(0, "Squat", "Lunge"), circuit(1, "Plank"));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.exercises_pager);
        // Three pages here are the two exercises of the first circuit plus the action page. After
        // NEXT the count drops to two: Plank plus its action page.
        assertEquals(3, pager.getAdapter().getCount());

        // The first exercise page cycles its step images, and its steps show with a swipe up and hide with a swipe down.
        View page = pageShowing(pager, "Squat");
        ImageView image = (ImageView) page.findViewById(R.id.exercise_image_bottom_layer);
        Bitmap first = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Advances the paused main looper's clock by 1100 ms so that a timed image change can run.
        // assertNotSame checks object identity, because both step images use the same file name.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertNotSame(first, ((BitmapDrawable) image.getDrawable()).getBitmap());
        View info = page.findViewById(R.id.exercise_description_holder);
        assertEquals(View.GONE, info.getVisibility());
        swipe(page.findViewById(R.id.exercise_image), 300, 40);
        assertEquals(View.VISIBLE, info.getVisibility());
        // The steps text is the description that circuit() gives every exercise.
        assertEquals("2 sets of 10", ((TextView) info.findViewById(R.id.exercise_steps)).getText().toString());
        swipe(info, 40, 300);
        assertEquals(View.GONE, info.getVisibility());

        // The action page: one marker a circuit, NEXT, and no page dots.
        assertEquals("NEXT", actionLabel(activity, pager));
        // actionLabel has left the pager on its last page, which is where the marker count and the
        // hidden indicator are read.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.exercise_action_buttons_holder)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.exercises_pager_indicator).getVisibility());
        // The click is followed by idle so that the work it posts, whether loading the next
        // circuit or finishing, runs before the asserts.
        activity.findViewById(R.id.exercise_action_content).performClick();
        idle();

        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(pageShowing(pager, "Plank") != null);
        assertEquals("FINISH", actionLabel(activity, pager));
        activity.findViewById(R.id.exercise_action_content).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nextGoesToTheFollowingCircuitAndPastTheLastCloses() {
        ExerciseCircuitActivity activity = start(circuit(0, "A"), circuit(1, "B"), circuit(2, "C"));
        ViewPager pager = (ViewPager) activity.findViewById(R.id.exercises_pager);
        // press reaches the activity through a local broadcast rather than a click.
        press(activity, "NEXT");
        assertTrue(pageShowing(pager, "B") != null);
        assertEquals("NEXT", actionLabel(activity, pager));
        press(activity, "NEXT");
        // With three circuits the label turns to FINISH on the third. Reaching that circuit does
        // not by itself finish the activity.
        assertEquals("FINISH", actionLabel(activity, pager));
        assertFalse(activity.isFinishing());
        // Destroys the first activity here, because start overwrites controller and tearDown only
        // destroys the controller it holds last.
        controller.pause().stop().destroy();

        // A one-circuit workout offers NEXT, which closes the screen.
        activity = start(circuit(0, "A"));
        assertEquals("NEXT", actionLabel(activity, (ViewPager) activity.findViewById(R.id.exercises_pager)));
        press(activity, "NEXT");
        assertTrue(activity.isFinishing());
    }

    /**
     * Adds the circuits in the order given. setup() takes the activity through create, start,
     * resume and becoming visible, and idle then runs the work those steps posted.
     */
    private ExerciseCircuitActivity start(Circuit... circuits) {
        Workout workout = new Workout();
        for (Circuit c : circuits) {
            workout.addCircuit(c);
        }
        Intent intent = ExerciseCircuitActivity.getStartIntent(RuntimeEnvironment.getApplication(), workout);
        controller = Robolectric.buildActivity(ExerciseCircuitActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /**
     * Every exercise gets the same steps text and the same image name twice, so each page has two
     * steps to cycle.
     */
    private static Circuit circuit(int index, String... names) {
        ArrayList<Exercise> exercises = new ArrayList<Exercise>();
        for (String name : names) {
            exercises.add(new Exercise(1, 2, name, "2 sets of 10", 2,
                    new ArrayList<String>(Arrays.asList("exercise_step.png", "exercise_step.png"))));
        }
        return new Circuit(index, exercises);
    }

    /**
     * Searches only the pager's attached child views, so a page the pager has not instantiated
     * yields null. Titles must match the text exactly.
     */
    private static View pageShowing(ViewPager pager, String name) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView title = (TextView) pager.getChildAt(i).findViewById(R.id.exercise_name);
            if (title != null && name.equals(title.getText().toString())) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static String actionLabel(ExerciseCircuitActivity activity, ViewPager pager) {
        // Jumps to the last page without smooth scrolling and leaves the pager there for later
        // steps of the test. idle lets the page change settle before the label is read.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idle();
        return ((TextView) activity.findViewById(R.id.exercise_action_label)).getText().toString();
    }

    private static void press(ExerciseCircuitActivity activity, String action) {
        // The action travels in the "ACTION_KEY" extra of an ACTION_EXERCISES intent.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent(ExerciseCircuitActivity.ACTION_EXERCISES).putExtra("ACTION_KEY", action));
        idle();
    }

    private static void swipe(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // Splits the drag into four points at thirds of the distance. For 300 to 40 these are 300,
        // 213.3, 126.7 and 40, sent 10 ms apart at x 50.
        float[] ys = {fromY, fromY + (toY - fromY) / 3, fromY + 2 * (toY - fromY) / 3, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, actions[i], 50, ys[i], 0);
            view.dispatchTouchEvent(e);
            // Returns the event to MotionEvent's pool once the view has handled it.
            e.recycle();
        }
        idle();
    }

    private static void idle() {
        // Runs the tasks already due on the paused main looper without moving its clock forward,
        // unlike idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
