/*
 * Shows one day's food and exercise journal inside a tab. The date and meal types arrive as
 * fragment arguments, are parsed in onCreate, and drive a list whose adapter and footer are built
 * once the view exists. When the fragment becomes visible, it asks the hosting JournalTabActivity
 * to load that day's journal. The answer comes back through a broadcast receiver registered in
 * onResume, which keeps the journal matching this date and calls updateUI to refresh the calorie
 * header, the adapter and the footer, but only once a journal is held. Clicks on list rows go
 * through entryClickListener to detail fragments, add-entry activities or the activity's delete
 * methods.
 */
package com.eh.jm.journal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.eh.android.utils.DateUtil;
import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.jm.base.JMActivity;
import com.eh.jm.base.JMFragment;
import com.eh.jm.journal.exercise.ExerciseDetailsFragment;
import com.eh.jm.journal.exercise.JournalAddExerciseActivity;
import com.eh.jm.journal.food.FoodDetailsFragment;
import com.eh.jm.journal.food.JournalAddFoodActivity;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.journal.model.Exercise;
import com.eh.shared.appmanager.journal.model.ExerciseJournalEntry;
import com.eh.shared.appmanager.journal.model.Journal;
import com.eh.shared.appmanager.journal.model.JournalEntry;
import com.eh.shared.appmanager.journal.model.MealType;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.appmanager.user.sync.journal.IJournalRequestListener;
import com.eh.shared.appmanager.user.sync.journal.JournalBroadcastReceiver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class JournalForDayFragment extends JMFragment implements IJournalRequestListener {
    private static final String TAG = JournalForDayFragment.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger(TAG);

    /**
     * Argument keys are prefixed with the class name so they stay distinct inside the arguments
     * Bundle.
     */
    private static final String DISPLAYED_DATE_KEY = TAG + ".DISPLAYED_DATE_KEY";
    private static final String MEALTYPES_KEY = TAG + ".MEALTYPES_KEY";

    private JournalBroadcastReceiver broadcastReceiver;
    /**
     * Filled by parseArgs in onCreate and then handed to the adapter in initUI, which runs later
     * in onViewCreated.
     */
    private final ArrayList<MealType> mealTypes = new ArrayList<MealType>();

    private ListView journalEntriesList;
    private JournalForDayViewFooter footerView;
    private TextView dateTextView;
    private TextView consumedCaloriesView;
    private TextView burnedCaloriesView;
    private TextView balanceCaloriesView;

    private JournalEntriesAdapter adapter;

    /**
     * Null until parseArgs reads the arguments in onCreate; setUserVisibleHint and the broadcast
     * handler both rely on it.
     */
    private Calendar journalDate = null;
    /**
     * Stays null until a journal for this date arrives in OnJournalRequestCompleted, and updateUI
     * skips all journal-dependent work while it is null.
     */
    private Journal journal;

    /**
     * Routes adapter callbacks. Taps on existing entries open a detail fragment in the journal
     * container, add buttons start an add activity for a result, and delete buttons hand the entry
     * to the host activity, which must be a JournalTabActivity for the cast to hold.
     */
    private JournalEntriesAdapter.OnEntryClickListener entryClickListener = new JournalEntriesAdapter.OnEntryClickListener() {
        @Override
        public void onFoodClick(Journal journal, JournalEntry food) {
            LOG.d("onFoodClick(): journal date - %s, food - %s", journal.getJournalDate(), food.getmFoodHistory().getFoodName());
            // Detail fragments are created in delete/update mode with both the journal and the
            // tapped entry.
            FoodDetailsFragment foodDetailsFragment = FoodDetailsFragment.getDeleteUpdateInstance(journal, food);
            ((JMActivity) getActivity()).showFragment(foodDetailsFragment, R.id.main_journal_screen_fragmet_container);
        }

        @Override
        public void onExerciseClick(Journal journal, ExerciseJournalEntry exerciseEntry) {
            LOG.d("onExerciseClick(): journal date - %s, exercise - %s", journal.getJournalDate(), exerciseEntry.getExercise().getExerciseName());
            Exercise exercise = exerciseEntry.getExercise();
            ExerciseDetailsFragment exerciseDetailsFragment = ExerciseDetailsFragment.getDeleteUpdateInstance(journal, exerciseEntry, exercise);
            ((JMActivity) getActivity()).showFragment(exerciseDetailsFragment, R.id.main_journal_screen_fragmet_container);
        }

        @Override
        public void onAddFoodClick(Journal journal, MealType mealType) {
            LOG.d("onAddFoodClick(): journal date - %s, mealType - %s", journal.getJournalDate(), mealType.getMealType());
            // The tracking event uses the meal type name as its label, so each meal is counted
            // under its own name.
            AppManager.getInstance().logTrackingEvent("Journal", mealType.getMealType());
            JournalAddFoodActivity.startForResult(getActivity(), journal, mealType);

        }

        @Override
        public void onAddExerciseClick(Journal journal) {
            LOG.d("onAddExerciseClick(): journal date - " + journal.getJournalDate());
            AppManager.getInstance().logTrackingEvent("Journal", "Exercise");
            JournalAddExerciseActivity.startForResult(getActivity(), journal);
        }

        @Override
        public void onDeleteExerciseEntryClick(Journal journal, ExerciseJournalEntry entryToDelete) {
            LOG.d("onDeleteExerciseEntryClick(): journal date - %s, exercise - %s", journal.getJournalDate(), entryToDelete.getExercise().getExerciseName());
            JournalTabActivity activity = (JournalTabActivity) getActivity();
            activity.deleteExercise(journal, entryToDelete);
        }

        @Override
        public void onDeleteFoodEntryClick(Journal journal, JournalEntry entryToDelete) {
            LOG.d("onDeleteExerciseEntryClick(): journal date - %s, food - %s", journal.getJournalDate(), entryToDelete.getmFoodHistory().getFoodName());
            JournalTabActivity activity = (JournalTabActivity) getActivity();
            activity.deleteFood(journal, entryToDelete);
        }
    };


    /**
     * The date is stored as epoch milliseconds and the meal types as a parcelable list in the
     * arguments, so both survive the fragment being recreated and are read back by parseArgs.
     */
    public static JournalForDayFragment getInstance(Calendar date, ArrayList<MealType> mealTypes) {
        JournalForDayFragment fragment = new JournalForDayFragment();
        Bundle bundle = new Bundle(2);
        bundle.putLong(DISPLAYED_DATE_KEY, date.getTimeInMillis());
        bundle.putParcelableArrayList(MEALTYPES_KEY, mealTypes);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver calls back OnJournalRequestCompleted on this fragment; it is created once
        // here and registered with the visible lifecycle.
        broadcastReceiver = new JournalBroadcastReceiver(this);
        parseArgs(getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.journal_journal_for_day_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (broadcastReceiver != null) {
            // Registering before updateUI lets results broadcast after resume reach this fragment,
            // while updateUI redraws from whatever journal is already held.
            broadcastReceiver.registerForBroadcast(broadcastReceiver, getActivity());
        }
        updateUI();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (broadcastReceiver != null) {
            broadcastReceiver.unregisterForBroadcast(broadcastReceiver, getActivity());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can be called before onCreate, while journalDate is still null; in that case no
        // load is requested. Loading starts only for the page that becomes visible, and only when
        // the host is a JournalTabActivity.
        if (isVisibleToUser && journalDate != null) {
            LOG.d("setUserVisibleHint(): date - %s, isVISIBLE = %b", journalDate.getTime(), isVisibleToUser);
            FragmentActivity activity = getActivity();
            if (activity instanceof JournalTabActivity) {
                JournalTabActivity tabActivity = (JournalTabActivity) getActivity();
                tabActivity.loadJournalEntryForDate(journalDate);
            }
        }
    }

    /***
     * Impl of {@link IJournalRequestListener}
     ***/
    @Override
    public void OnJournalRequestCompleted(Intent intent) {
        // On a successful result, progress is hidden only when the finished flag is set; on a
        // failed or null result, it is hidden at once.
        boolean isGoodSync = JournalBroadcastReceiver.getRequestStatus(intent);
        boolean isSyncFinished = JournalBroadcastReceiver.getIsFinishedStatus(intent);
        if (getActivity() instanceof JournalTabActivity) {
            JournalTabActivity activity = (JournalTabActivity) getActivity();

            List<Journal> journalList = JournalBroadcastReceiver.getJournalRequestResults(intent);
            if (isGoodSync && journalList != null) {
                // The first journal whose date falls on the same day as journalDate replaces the
                // held one. If none matches, the previous journal is kept and updateUI redraws it
                // unchanged; for example, results for Monday and Tuesday on a Tuesday page keep
                // only Tuesday's.
                for (Journal journalToLoad : journalList) {
                    if (DateUtil.isSameDay(journalDate.getTime(), journalToLoad.getJournalDate())) {
                        LOG.d("OnJournalRequestCompleted(): find journal - " + journalToLoad);
                        this.journal = journalToLoad;
                        break;
                    }
                }
                updateUI();
                if (isSyncFinished) {
                    activity.hideProgress();
                }
            } else {
                LOG.w("OnJournalRequestCompleted(): OnJournalSyncCompleted - success = %b, journal = %s", isGoodSync, journal);
                activity.hideProgress();
            }

        } else {
            LOG.w("OnJournalRequestCompleted(): activity is NULL");
        }
    }
    /***
     * Impl of {@link IJournalRequestListener}
     ***/

    private void parseArgs(Bundle args) {
        if (args == null) {
            LOG.w("parseArgs(): args is NULL");
        } else {
            LOG.d("parseArgs()");
            // A missing key reads as 0, which yields the epoch instant rather than an error.
            long timestamp = args.getLong(DISPLAYED_DATE_KEY);
            journalDate = DateUtil.getCalendar(new Date(timestamp));

            List<MealType> types = args.getParcelableArrayList(MEALTYPES_KEY);
            mealTypes.addAll(types);
        }
    }

    private void initUI(View view) {
        dateTextView = (TextView) view.findViewById(R.id.journal_day_header_date_tv);
        consumedCaloriesView = (TextView) view.findViewById(R.id.journal_day_consumed_calories);
        burnedCaloriesView = (TextView) view.findViewById(R.id.journal_day_burned_calories);
        balanceCaloriesView = (TextView) view.findViewById(R.id.journal_day_balance_calories);
        // Before any journal loads, the balance shows the full calorie target, as if nothing had
        // been eaten or burned.
        balanceCaloriesView.setText(Integer.toString(UserManager.getUser().calorieTarget));

        journalEntriesList = (ListView) view.findViewById(R.id.journal_entries_view);
        // The footer gets the date so it shows the inspirational text. It is added before
        // setAdapter, which older ListView versions require.
        footerView = new JournalForDayViewFooter(getActivity(), journalDate);
        journalEntriesList.addFooterView(footerView);

        adapter = new JournalEntriesAdapter(getActivity(), mealTypes, entryClickListener);
        journalEntriesList.setAdapter(adapter);

        dateTextView.setText(DateUtil.getTodayYesterdayWithFullDate(journalDate));
    }

    private void updateUI() {
        // The sync label is refreshed on every call, even with no journal, so it reflects the
        // latest stored sync time.
        footerView.updateLastSyncDate();
        if (journal != null) {
            LOG.w("updateUI(): journal is OK");
            dateTextView.setText(DateUtil.getTodayYesterdayWithFullDate(journalDate));
            updateHeader();
            adapter.setJournal(journal);
            footerView.updateNutritionalView(journal);
        }
    }

    private void updateHeader() {
        int consumedCalories = 0;
        for (JournalEntry journalEntry : journal.getFoodEntries()) {
            // The cast truncates the running total at each step: entries of 100.7 and 50.6 give
            // (int)100.7 = 100, then (int)150.6 = 150.
            consumedCalories = (int) (consumedCalories + journalEntry.getCalories());
        }

        consumedCaloriesView.setText(Integer.toString(consumedCalories));

        int burnedCalories = 0;
        for (ExerciseJournalEntry exerciseJournalEntry : journal.getExerciseEntries()) {
            int minutes = exerciseJournalEntry.getDurationMins();
            float METS = exerciseJournalEntry.getExercise().getMets();
            // Each exercise's calories come from its minutes, the exercise's METs and the weight
            // stored on the entry itself.
            burnedCalories += UserManager.calculateExerciseCalories(minutes, METS, exerciseJournalEntry.getCurrentWeightLbs());
        }

        // Burned calories are shown negated, so 300 burned reads as -300.
        burnedCaloriesView.setText(Integer.toString(-burnedCalories));

        // Balance is target minus consumed plus burned. Target 2000, consumed 1500 and burned 300
        // give 800, shown green; consumed 2400 and burned 100 give -300, shown red; zero counts as
        // green.
        final int balancedCalories = UserManager.getUser().calorieTarget - consumedCalories + burnedCalories;
        if (balancedCalories < 0) {
            balanceCaloriesView.setTextColor(getResources().getColor(R.color.ColorLightRed));
        } else {
            balanceCaloriesView.setTextColor(getResources().getColor(R.color.ColorLightGreen));
        }
        balanceCaloriesView.setText(Integer.toString(balancedCalories));
    }

}
