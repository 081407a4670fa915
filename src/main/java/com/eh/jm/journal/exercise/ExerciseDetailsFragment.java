/*
 * Shows one exercise with a duration picker and a date, displays its calories, and sends an add,
 * update or delete journal request whose result arrives later through a broadcast receiver and
 * closes the screen. getAddInstance starts in ADD mode. getDeleteUpdateInstance starts in DELETE
 * mode, and userChangerValues switches it to UPDATE whenever the chosen date or duration differs
 * from the stored entry. Each switch rebuilds the options menu. The picker and the date dialog
 * write the shared userSelected fields. Building the request and closing the screen both read
 * those fields.
 */
package com.eh.jm.journal.exercise;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.eh.android.utils.DateUtil;
import com.eh.android.utils.logger.Logger;
import com.eh.android.utils.uicomponents.pickers.TimeDurationPicker;
import com.eh.jm.R;
import com.eh.jm.base.JMFragment;
import com.eh.jm.journal.JournalTabActivity;
import com.eh.jm.journal.data.JournalRequestsFacade;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.journal.ContentType;
import com.eh.shared.appmanager.journal.JournalRequestType;
import com.eh.shared.appmanager.journal.model.Exercise;
import com.eh.shared.appmanager.journal.model.ExerciseJournalEntry;
import com.eh.shared.appmanager.journal.model.Journal;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.appmanager.user.sync.journal.IJournalRequestListener;
import com.eh.shared.appmanager.user.sync.journal.JournalBroadcastReceiver;
import com.eh.shared.appmanager.user.sync.journal.JournalDataMapper;

import java.util.Calendar;

public class ExerciseDetailsFragment extends JMFragment implements IJournalRequestListener,
        DatePickerDialogFragment.OnDateSelectListener {

    private static final String TAG = ExerciseDetailsFragment.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger(TAG);

    /**
     * Argument keys carry the class name as a prefix so they do not collide with other keys in the
     * bundle.
     */
    private static final String JOURNAL_KEY = TAG.concat(".JOURNAL_KEY");
    private static final String EXERCISE_JOURNAL_ENTRY_KEY = TAG.concat(".EXERCISE_JOURNAL_ENTRY_KEY");
    private static final String EXERCISE_KEY = TAG.concat(".EXERCISE_KEY");
    private static final String MODE_KEY = TAG.concat(".MODE_KEY");

    private TextView calories;
    private TextView caloriesDescription;
    private TextView title;
    private TextView dateText;
    private View editButton;
    private TimeDurationPicker durationPicker;

    private String caloriesDescriptionPattern;
    private Journal journal;
    private ExerciseJournalEntry exerciseJournalEntry;
    private Exercise exercise;
    private ExerciseDetailsMode mode;

    /**
     * Current user choices. They start from the journal date and the stored entry, or 0 h 1 min
     * for a new entry.
     */
    private Calendar userSelectedDate;
    private int userSelectedHours;
    private int userSelectedMinutes;

    private JournalBroadcastReceiver broadcastReceiver;
    /**
     * Set when a request is sent and cleared on the first completion broadcast, so broadcasts that
     * do not follow our own request are ignored.
     */
    private boolean syncInited;

    private JournalRequestsFacade journalRequestsFacade;

    public static ExerciseDetailsFragment getAddInstance(
            Journal journal,
            Exercise exercise) {
        return getInstance(journal, exercise, ExerciseDetailsMode.ADD);
    }

    public static ExerciseDetailsFragment getDeleteUpdateInstance(
            Journal journal,
            ExerciseJournalEntry exerciseJournalEntry,
            Exercise exercise) {
        // Starts in DELETE mode because nothing has been edited yet; userChangerValues moves it to
        // UPDATE after the first real change.
        ExerciseDetailsFragment fragment = getInstance(journal, exercise, ExerciseDetailsMode.DELETE);
        Bundle args = fragment.getArguments();
        // Adds the entry to the bundle that getInstance already attached, so it is parsed together
        // with the other arguments.
        args.putParcelable(EXERCISE_JOURNAL_ENTRY_KEY, exerciseJournalEntry);
        return fragment;
    }

    private static ExerciseDetailsFragment getInstance(
            Journal journal,
            Exercise exercise,
            ExerciseDetailsMode mode) {
        ExerciseDetailsFragment fragment = new ExerciseDetailsFragment();
        // Capacity 4 covers the journal, the exercise, the mode and the optional entry.
        Bundle args = new Bundle(4);
        args.putParcelable(JOURNAL_KEY, journal);
        args.putParcelable(EXERCISE_KEY, exercise);
        // The mode is stored by enum name and turned back into the enum with valueOf in parseArgs.
        args.putString(MODE_KEY, mode.name());
        fragment.setArguments(args);

        return fragment;
    }

//
// LIFECYCLE
//

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills journal, exercise, entry and mode, which every following line and later callback
        // depends on.
        parseArgs(getArguments());
        setHasOptionsMenu(true);
        journalRequestsFacade = new JournalRequestsFacade(getActivity());
        caloriesDescriptionPattern = getString(R.string.journal_exercises_details_weight_label);
        // The selected date starts as the journal's own date, so by default the request targets
        // the open journal.
        userSelectedDate = DateUtil.getCalendar(journal.getJournalDate());
        userSelectedHours = 0;
        userSelectedMinutes = 1;

        // An existing entry seeds the picker by splitting its minutes, for example 95 minutes
        // gives 1 hour and 35 minutes.
        if (mode != ExerciseDetailsMode.ADD && exerciseJournalEntry != null) {
            userSelectedHours = exerciseJournalEntry.getDurationMins() / 60;
            userSelectedMinutes = exerciseJournalEntry.getDurationMins() % 60;
        }
        // The receiver is created once here but registered only between onResume and onPause.
        broadcastReceiver = new JournalBroadcastReceiver(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (broadcastReceiver != null) {
            broadcastReceiver.registerForBroadcast(broadcastReceiver, getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (broadcastReceiver != null) {
            broadcastReceiver.unregisterForBroadcast(broadcastReceiver, getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.journal_add_exercise_exercise_details_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        LOG.d("onCreateOptionsMenu()");
        // The menu is cleared first because supportInvalidateOptionsMenu calls this again after
        // each mode change, and only the current mode's menu may show.
        menu.clear();
        switch (mode) {
            case ADD:
                inflater.inflate(R.menu.journal_exercise_details_save_menu, menu);
                break;
            case DELETE:
                inflater.inflate(R.menu.journal_exercise_details_delete_menu, menu);
                break;
            case UPDATE:
                inflater.inflate(R.menu.journal_exercise_details_update_menu, menu);
                break;
            default:
                LOG.w("onCreateOptionsMenu(): unhandled mode - " + mode);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.exercise_details_delete:
                AppManager.getInstance().logTrackingEvent("Journal", "Exercise - Delete");
                initJournalSync(JournalRequestType.JournalRequestTypeDelete);
                break;
            case R.id.exercise_details_save:
                AppManager.getInstance().logTrackingEvent("Journal", "Exercise - Add");
                initJournalSync(JournalRequestType.JournalRequestTypeAdd);
                break;
            case R.id.exercise_details_update:
                AppManager.getInstance().logTrackingEvent("Journal", "Exercise - Update");
                initJournalSync(JournalRequestType.JournalRequestTypeUpdate);
                break;
            default:
                LOG.w("Unhandled menu item %x", item.getItemId());
                break;
        }

        // Returns true for every item, unhandled ones included, so the selection is always
        // reported as consumed.
        return true;
    }

    private void initJournalSync(final JournalRequestType requestType) {
        LOG.d("initJournalSync(): JournalRequestType - ");
        // The flag is raised before the request goes out, so the completion broadcast is not
        // ignored.
        syncInited = true;
        // Fills in the entry from the current choices; the same object is also kept in the field.
        ExerciseJournalEntry exerciseJournalEntry = prepareExerciseJournalEntry(requestType);

        // Dates are compared to the exact instant. When the chosen date differs and this is not a
        // delete, the request uses the date-specific calls: ADD creates the entry on the new date
        // and UPDATE moves it. Otherwise the generic request runs against the open journal.
        if (requestType != JournalRequestType.JournalRequestTypeDelete &&
                journal.getJournalDate().compareTo(userSelectedDate.getTime()) != 0) {
            if (mode == ExerciseDetailsMode.ADD) {
                journalRequestsFacade.addExerciseJournalEntryForDate(exerciseJournalEntry, userSelectedDate.getTime());
            } else if (mode == ExerciseDetailsMode.UPDATE) {
                journalRequestsFacade.updateDateForExerciseJournalEntry(exerciseJournalEntry, journal, userSelectedDate.getTime());
            }
        } else {
            journalRequestsFacade.exerciseJournalEntryRequest(requestType, exerciseJournalEntry, journal);
        }
    }

    private static enum ExerciseDetailsMode {
        ADD, UPDATE, DELETE
    }

    private void parseArgs(Bundle args) {
        if (args == null) {
            LOG.w("parseArgs(): args is NULL");
            popFragment();
        } else {
            LOG.d("parseArgs()");
            journal = args.getParcelable(JOURNAL_KEY);
            exerciseJournalEntry = args.getParcelable(EXERCISE_JOURNAL_ENTRY_KEY);
            exercise = args.getParcelable(EXERCISE_KEY);
            // Enum.valueOf throws if the stored name is missing or unknown; the factory methods
            // always write a valid name.
            mode = ExerciseDetailsMode.valueOf(args.getString(MODE_KEY));
        }
    }

    private ExerciseJournalEntry prepareExerciseJournalEntry(JournalRequestType requestType) {
        LOG.w("createExerciseJournalEntry(): create new exercise journal entry with user selected values");
        // In ADD mode no entry was passed, so one is created here and kept in the field. Later
        // calls, and updateCalories, then use that object.
        if (exerciseJournalEntry == null) {
            exerciseJournalEntry = new ExerciseJournalEntry();
        }
        // The duration is stored as total minutes, for example 1 h 35 min becomes 95.
        exerciseJournalEntry.setDurationMins(userSelectedHours * 60 + userSelectedMinutes);
        exerciseJournalEntry.setmExerciseId(exercise.getmExerciseId());
        exerciseJournalEntry.setmJournalId(journal.getmJournalId());
        // Stamps the entry with the user's current weight, which the calorie display reads later
        // for an existing entry.
        exerciseJournalEntry.setCurrentWeightLbs(UserManager.getUser().currentWeight);
        // The sync status comes from the request type through the mapper.
        exerciseJournalEntry.setmSyncStatusId(JournalDataMapper.getActionTypeFromRequest(requestType));
        exerciseJournalEntry.setmContentType(ContentType.ContentTypeExercise.getValue());

        return exerciseJournalEntry;
    }

    private void initUI(View view) {
        LOG.d("initUI()");
        title = (TextView) view.findViewById(R.id.exercise_name_title_tv);
        calories = (TextView) view.findViewById(R.id.exercise_calories);
        caloriesDescription = (TextView) view.findViewById(R.id.exercise_calories_description);
        durationPicker = (TimeDurationPicker) view.findViewById(R.id.exercise_details_time_duration_picker);
        dateText = (TextView) view.findViewById(R.id.exercise_details_date_tv);
        editButton = view.findViewById(R.id.edit_exercise_date_btn);

        // Each picker change stores the new values, refreshes the calorie figure and re-evaluates
        // whether the menu should offer update or delete.
        durationPicker.setOnTimeDurationChangeListener(new TimeDurationPicker.OnTimeChangeListener() {
            @Override
            public void onTimeChange(int hours, int minutes) {
                LOG.d("onTimeChange(): %d hours : %d minutes", hours, minutes);
                userSelectedHours = hours;
                userSelectedMinutes = minutes;
                updateCalories(userSelectedHours, userSelectedMinutes);

                userChangerValues();
            }
        });


        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens on the current selection and returns its choice through
                // onUserDone.
                DatePickerDialogFragment.displayAsDialog(
                        getFragmentManager(),
                        userSelectedDate,
                        ExerciseDetailsFragment.this
                );
            }
        });

        title.setText(exercise.getExerciseName());
        updateCalories(userSelectedHours, userSelectedMinutes);
        // The weight is rounded to a whole number for the label, for example 150.6 shows as 151.
        caloriesDescription.setText(String.format(caloriesDescriptionPattern,
                Math.round(UserManager.user.currentWeight)));
        // Puts the starting duration into the picker so it matches the calorie figure shown above.
        durationPicker.setTimeDuration(userSelectedHours, userSelectedMinutes);

        dateText.setText(DateUtil.getTodayYesterdayWithDate(userSelectedDate));
    }

    @Override
    public void onUserDone(Calendar calendar) {
        // Copies only the instant into the kept calendar, so the dialog's own Calendar object is
        // not stored.
        userSelectedDate.setTimeInMillis(calendar.getTimeInMillis());
        dateText.setText(DateUtil.getTodayYesterdayWithDate(userSelectedDate));
        userChangerValues();
    }

    private void updateCalories(int hours, int minutes) {
        LOG.d("updateCalories(): %d hours : %d minutes", hours, minutes);
        int minutesTotal = hours * 60 + minutes;
        float mets = exercise.getMets();
        final int currentCalories;

        // With no entry the calories use the two-argument calculation. With an entry, the weight
        // saved in that entry is passed instead.
        if (exerciseJournalEntry == null) {
            currentCalories = UserManager.calculateExerciseCalories(minutesTotal, mets);
        } else {
            float weight = exerciseJournalEntry.getCurrentWeightLbs();
            currentCalories = UserManager.calculateExerciseCalories(minutesTotal, mets, weight);
        }

        calories.setText(Integer.toString(currentCalories));
    }

    private void userChangerValues() {
        // ADD mode never switches. The other modes go to UPDATE if the day differs or, on the same
        // day, if the total minutes differ; for example a stored 30 minutes and a choice of 0 h 45
        // min gives UPDATE, and returning to 30 gives DELETE.
        if (mode != ExerciseDetailsMode.ADD) {
            boolean isValuesChanged = false;
            isValuesChanged = !DateUtil.isSameDay(userSelectedDate, DateUtil.getCalendar(journal.getJournalDate()));
            if (!isValuesChanged) {
                isValuesChanged = exerciseJournalEntry.getDurationMins() != userSelectedHours * 60 + userSelectedMinutes;
            }
            mode = isValuesChanged ? ExerciseDetailsMode.UPDATE : ExerciseDetailsMode.DELETE;
            // Rebuilds the menu so onCreateOptionsMenu inflates the menu for the new mode.
            getActivity().supportInvalidateOptionsMenu();
        }
    }

    private void closeScreen(boolean success) {
        Activity activity = getActivity();

        // How the screen closes depends on the host. The add-exercise activity finishes and, on
        // success only, returns the chosen day in millis under DAY_TO_OPEN_KEY. The tab activity
        // clears its back stack and shows the chosen day. Any other host just pops this fragment.
        if (activity instanceof JournalAddExerciseActivity) {
            if (success) {
                Intent data = new Intent();
                data.putExtra("DAY_TO_OPEN_KEY", userSelectedDate.getTimeInMillis());
                activity.setResult(Activity.RESULT_OK, data);
            }

            activity.finish();
        } else if (activity instanceof JournalTabActivity) {
            JournalTabActivity jmActivity = (JournalTabActivity) activity;
            jmActivity.clearFragmentsBackStack();
            jmActivity.showJournalForDay(userSelectedDate);
        } else {
            popFragment();
        }
    }

    @Override
    public void OnJournalRequestCompleted(Intent intent) {
        // Only the first completion after initJournalSync is acted on. The screen closes whether
        // the request succeeded or failed, and success decides only the activity result.
        if (syncInited) {
            syncInited = false;
            boolean success = JournalBroadcastReceiver.getRequestStatus(intent);
            if (success) {
                LOG.d("FOOD ADDED SUCCESSFULLY");
            } else {
                LOG.d("ADDING FOOD FAILED");
            }
            closeScreen(success);
        }
    }
}
