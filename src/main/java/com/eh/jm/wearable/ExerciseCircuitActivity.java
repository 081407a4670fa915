/*
 * Shows a workout on a watch one circuit at a time. A Workout arrives either as a parcelable extra
 * of the start intent or through Data Layer changes, and handleWorkout stores it, points
 * currentCircuit at its first circuit and rebuilds the pager through updateUI. Each circuit fills
 * a ViewPager with one page per exercise plus an action page. Actions from that page come back as
 * local ACTION_EXERCISES broadcasts, and handleAction either moves to the next circuit or closes
 * the activity. The Google API client and data listener live between onStart and onStop, and the
 * broadcast receiver lives between onResume and onPause.
 */
package com.eh.jm.wearable;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.wearable.view.WatchActivity;
import android.view.View;

import com.eh.jm.R;
import com.eh.jm.wearable.datalayer.DataEventUtils;
import com.eh.jm.wearable.fragment.ActionFragment.Action;
import com.eh.jm.wearable.model.Circuit;
import com.eh.jm.wearable.model.Workout;
import com.eh.jm.wearable.utils.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.Wearable;
import com.viewpagerindicator.IconPageIndicator;

public class ExerciseCircuitActivity
        extends WatchActivity
        implements
        ViewPager.OnPageChangeListener,
        DataApi.DataListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Local broadcast action whose intents carry an Action name under Action.ACTION_KEY; it is
     * received only while the activity is resumed.
     */
    public static final String ACTION_EXERCISES = "com.eh.jm.wearable.ACTION_EXERCISES";

    /**
     * Keys for the circuit saved in the instance-state bundle and for the workout carried in the
     * start intent.
     */
    private static final String CURRENT_CIRCUIT_STATE_KEY = "CURRENT_CIRCUIT_STATE_KEY";
    private static final String WORKOUT_DATA_KEY = "WORKOUT_DATA_KEY";

    /**
     * Static, so it holds one flag for the whole process: true from onStart until onStop.
     */
    private static boolean isActivityLaunched;

    private IconPageIndicator pagerIndicator;
    private ViewPager viewPager;

    private ExerciseCircuitAdapter adapter;
    private GoogleApiClient googleApiClient;

    private Circuit currentCircuit;
    private Workout workout;
    /**
     * Workout from the start intent, replayed by each onStart; workout holds whatever
     * handleWorkout last accepted, from the intent or from a data change.
     */
    private Workout workoutFromStartIntent;

    /**
     * Makes the adapter end the current circuit with the finish page instead of the next page.
     */
    private boolean isLastCircuit = false;

    /**
     * Launches the activity with getStartIntent's intent each time it is called.
     */
    public static void startIfNotStarted(Context context, Workout workout) {
        Logger.LOG.d("startIfNotStarted(): start activity in new task, context - " + context);

        context.startActivity(getStartIntent(context, workout));
    }

    public static Intent getStartIntent(Context context, Workout workout) {
        Logger.LOG.d("getStartIntent()");

        Intent intent = new Intent(context, ExerciseCircuitActivity.class);
        intent.putExtra(WORKOUT_DATA_KEY, workout);
        // NEW_TASK lets a non-Activity context, such as a service or receiver, start the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    public static boolean isActivityLaunched() {
        return isActivityLaunched;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.LOG.d("onCreate()");

        // Reads the intent workout and any saved circuit before the UI exists; nothing is shown
        // until onStart.
        restoreState(getIntent(), savedInstanceState);

        setContentView(R.layout.activity_main_wear);

        initUI();

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears all of this app's posted notifications once the workout screen opens.
        notificationManager.cancelAll();

        // The client is built once here but is connected and disconnected in each onStart and
        // onStop pair.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }

    @Override
    protected void onStart() {
        super.onStart();

        Logger.LOG.d("onStart(): update UI with received exercises");

        googleApiClient.connect();

        // Data changes from the phone arrive in onDataChanged while this listener is registered.
        Wearable.DataApi.addListener(googleApiClient, this);

        isActivityLaunched = true;

        // Replaying the intent workout resets currentCircuit to its first circuit, replacing any
        // circuit restored from saved state, and finishes the activity if the intent carried no
        // workout.
        handleWorkout(workoutFromStartIntent);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The listener is removed before disconnecting, the reverse of the order used in onStart.
        Wearable.DataApi.removeListener(googleApiClient, this);

        googleApiClient.disconnect();

        isActivityLaunched = false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        Logger.LOG.d("onResume(): register broadcast receiver");

        IntentFilter intentFilter = new IntentFilter(ACTION_EXERCISES);
        // Registered only while resumed, so actions broadcast while the activity is paused are not
        // delivered here.
        LocalBroadcastManager
                .getInstance(this)
                .registerReceiver(exerciseActionReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        Logger.LOG.d("onPause(): unregister broadcast receiver");

        LocalBroadcastManager
                .getInstance(this)
                .unregisterReceiver(exerciseActionReceiver);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Only the circuit is saved; the workout itself comes back from the intent extra.
        outState.putParcelable(CURRENT_CIRCUIT_STATE_KEY, currentCircuit);

        Logger.LOG.d("onSaveInstanceState(): outState - " + outState);
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents) {
        Logger.LOG.d("onDataChanged(): workout data has been changed, update UI: data size - " + dataEvents.getCount());

        // Only the first event of the batch is parsed; see DataEventUtils.
        final Workout localWorkout = DataEventUtils.getWorkoutFromDataEvents(dataEvents);

        // isNotification defaults to true when the sender omits the flag, so only items that set
        // it to false replace the workout on screen.
        if (!localWorkout.isNotification()) {
            handleWorkout(localWorkout);
        } else {
            Logger.LOG.w("onDataChanged(): workout data has been changed, but it is just notification - ignore it");
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.LOG.d("onConnected()");
    }

    @Override
    public void onConnectionSuspended(int i) {
        Logger.LOG.d("onConnectionSuspended()");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.LOG.d("onConnectionFailed(): connectionResult - " + connectionResult.getErrorCode());
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        Logger.LOG.d("onPageSelected(): position - " + position);

        // The indicator is hidden on the trailing action page
        pagerIndicator.setVisibility(position == adapter.getCount() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The intent extra and the saved bundle are each optional; a missing one leaves its field
     * null.
     */
    private void restoreState(Intent intent, Bundle savedState) {
        Logger.LOG.d("restoreState(): intent - " + intent);
        Logger.LOG.d("restoreState(): savedState - " + savedState);

        if (intent != null) {
            workoutFromStartIntent = intent.getParcelableExtra(WORKOUT_DATA_KEY);
        }

        if (savedState != null) {
            currentCircuit = savedState.getParcelable(CURRENT_CIRCUIT_STATE_KEY);
        }
    }

    private void initUI() {
        Logger.LOG.d("initUI()");

        viewPager = (ViewPager) findViewById(R.id.exercises_pager);
        pagerIndicator = (IconPageIndicator) findViewById(R.id.exercises_pager_indicator);

        // Page changes are heard through the indicator, which forwards them from the pager it is
        // bound to in updateUI.
        pagerIndicator.setOnPageChangeListener(this);
    }

    /**
     * Turns a broadcast into an Action. A missing or unknown name makes valueOf throw, and that is
     * treated as FINISH, which closes the activity.
     */
    private final BroadcastReceiver exerciseActionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.LOG.d("onReceive(): intent - " + intent);

            if (intent != null) {
                String actionAsString = intent.getStringExtra(Action.ACTION_KEY);

                Logger.LOG.d("onReceive(): actionAsString - " + actionAsString);

                Action action;
                try {
                    action = Action.valueOf(actionAsString);
                } catch (Exception e) {
                    Logger.LOG.e(e, "onReceive(): while parse action");

                    action = Action.FINISH;
                }

                handleAction(action);
            }
        }
    };

    /**
     * Any action other than FINISH moves on to the next circuit.
     */
    private void handleAction(Action action) {
        Logger.LOG.d("handleAction(): action - " + action);

        if (action == Action.FINISH) {
            Logger.LOG.d("handleAction(): action is FINISH - close activity");

            finish();

            return;
        } else if (currentCircuit == null) {
            Logger.LOG.d("handleAction(): currentCircuit is NULL - close activity");

            finish();

            return;
        }

        // A circuit's index doubles as its position in the workout list; DataEventUtils numbers
        // circuits in list order, which keeps the two equal.
        int currentCircuitPosition = currentCircuit.getIndex();
        int nextCircuitPosition = currentCircuitPosition + 1;

        boolean validResult = false;
        // Example with three circuits: from index 0, next is 1, which is below 2, so a middle
        // circuit is shown; from index 1, next equals 2, so the last circuit is shown with the
        // finish page; from index 2, next is 3, past the end, so the activity closes.
        if (nextCircuitPosition < workout.getCircuits().size() - 1) {
            currentCircuit = workout.getCircuits().get(nextCircuitPosition);
            isLastCircuit = false;
            validResult = true;

            Logger.LOG.d("handleAction(): show next circuit");
        } else if (nextCircuitPosition == workout.getCircuits().size() - 1) {
            currentCircuit = workout.getCircuits().get(nextCircuitPosition);
            isLastCircuit = true;
            validResult = true;

            Logger.LOG.d("handleAction(): show last circuit");
        } else if (nextCircuitPosition > workout.getCircuits().size() - 1) {
            Logger.LOG.d("handleAction(): next circuit is after last - close activity");

            finish();
        }

        // The UI is rebuilt only when a circuit was chosen; the past-the-end branch leaves
        // validResult false.
        if (validResult) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUI();
                }
            });
        }
    }

    /**
     * Builds a fresh adapter for currentCircuit on each call, so the pager restarts at the
     * circuit's first exercise page.
     */
    private void updateUI() {
        Logger.LOG.d("updateUI()");

        if (currentCircuit == null) {
            Logger.LOG.d("updateUI(): currentCircuit is NULL, app does not know about current workout");
        } else {
            adapter = new ExerciseCircuitAdapter(getFragmentManager(), currentCircuit, workout.getCircuits().size(), isLastCircuit);

            // The adapter swap and indicator binding are tried twice; a second exception closes
            // the activity.
            try {
                viewPager.setAdapter(adapter);
                pagerIndicator.setViewPager(viewPager);
                pagerIndicator.setVisibility(View.VISIBLE);
                // Selecting page 0 and showing the indicator undoes the hidden state
                // onPageSelected sets on the action page.
                pagerIndicator.setCurrentItem(0);
                pagerIndicator.notifyDataSetChanged();
            } catch (Exception e) {
                Logger.LOG.e(e, "updateUI(): while change adapter, try one more time");

                try {
                    viewPager.setAdapter(adapter);
                    pagerIndicator.setViewPager(viewPager);
                    pagerIndicator.setVisibility(View.VISIBLE);
                    pagerIndicator.setCurrentItem(0);
                    pagerIndicator.notifyDataSetChanged();
                } catch (Exception ex) {
                    Logger.LOG.e(ex, "updateUI(): failed again: finish activity");

                    finish();
                }
            }
        }
    }

    /**
     * Entry point for every new workout, whether it comes from onStart or from onDataChanged.
     */
    private void handleWorkout(Workout localWorkout) {
        Logger.LOG.d("handleWorkout(): localWorkout - " + localWorkout);

        // A null workout, or one with no circuits, closes the activity instead of showing an empty
        // pager.
        if (localWorkout == null || localWorkout.getCircuits().isEmpty()) {
            Logger.LOG.w("handleDataUris(): localWorkout is null or empty, finish activity");

            finish();
        } else {
            workout = localWorkout;
            currentCircuit = workout.getCircuits().get(0);
            isLastCircuit = false;

            // runOnUiThread runs at once on the main thread and otherwise posts there, so it works
            // from either caller's thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateUI();
                }
            });
        }
    }
}
