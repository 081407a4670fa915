/*
 * Hosts the journal as a day-by-day ViewPager, opening on the day given in the launch intent or
 * else on today. onCreate reads that day, then loads meal types in the background; only once they
 * arrive is the pager adapter built and the day shown, so adapter stays null until then and every
 * caller checks for that. Showing a day or resuming asks JournalRequestsFacade for entries in a
 * short date window around it, and onPause cancels those requests. A progress action view in the
 * menu follows the showProgress flag.
 */
package com.eh.jm.journal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.eh.android.utils.DateUtil;
import com.eh.android.utils.database.DatabaseAsyncTask;
import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.jm.base.JMActivity;
import com.eh.jm.base.SherlockActionBarHelper;
import com.eh.jm.database.DBAdapter;
import com.eh.jm.journal.data.JournalRequestsFacade;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.journal.JournalFacade;
import com.eh.shared.appmanager.journal.JournalRequestType;
import com.eh.shared.appmanager.journal.model.ExerciseJournalEntry;
import com.eh.shared.appmanager.journal.model.Journal;
import com.eh.shared.appmanager.journal.model.JournalEntry;
import com.eh.shared.appmanager.journal.model.MealType;
import com.eh.shared.appmanager.user.sync.journal.JournalSyncDTOAction;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class JournalTabActivity extends JMActivity{
    private static final Logger LOG = Logger.getLogger(JournalTabActivity.class);

    public static final String DAY_TO_OPEN_KEY = "DAY_TO_OPEN_KEY";
    /**
     * Width of the fetched window, counted back from the day after the shown date.
     */
    private static final int DATE_RANGE_IN_DAYS = 3;

    private ViewPager journalViewPager;
    private JournalPagerAdapter adapter;
    /** The last page's date when the pages were built; onResume rebuilds them once it is no longer tomorrow. */
    private Calendar lastPageDate;
    private View leftArrowBtn;
    private View rightArrowBtn;
    private View progressBar;
    /**
     * Read by onCreateOptionsMenu; set only through showProgress() and hideProgress(), which
     * rebuild the menu when it changes.
     */
    private boolean showProgress;
    /**
     * A requested day waiting to be shown; showJournalForDay clears it once used, so a later
     * intent without a day does not bring back an old one.
     */
    private Calendar dayToDisplay;
    private JournalRequestsFacade journalRequestsFacade;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.journal_tab_activity);

        // Reads the day before loading meal types, so onPostExecute can show the requested day.
        parseArgs(getIntent());

        initUI();

        loadMealTypes();

        // Created after the background load starts but still before its onPostExecute can run on
        // the main thread, where showJournalForDay may already use this facade.
        journalRequestsFacade = new JournalRequestsFacade(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        parseArgs(intent);
        // Until meal types are loaded, the requested day is shown by loadMealTypes()
        if (adapter != null) {
            showJournalForDay(dayToDisplay);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The result intent carries its day under DAY_TO_OPEN_KEY, just as a launch intent does.
        if (resultCode == RESULT_OK && requestCode == 65280) {
            LOG.d("onActivityResult(): from JournalAddBaseActivity - init sync");

            parseArgs(data);
            if (adapter != null) {
                showJournalForDay(dayToDisplay);
            }
        }
    }

    public static void start(final Context context, long timeInTics) {
        Intent intent = new Intent(context, JournalTabActivity.class);
        // Brings an existing instance to the front instead of stacking a new one, so the new day
        // arrives through onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Milliseconds since the epoch, read back by parseArgs.
        intent.putExtra(DAY_TO_OPEN_KEY, timeInTics);
        context.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Rebuilt from scratch on each invalidation, so the progress item appears at most once.
        menu.clear();

        if (showProgress) {
            menu.add("").setActionView(getSyncProgressBar(this)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        getSupportActionBar().setListNavigationCallbacks(SherlockActionBarHelper.getMenuNavigationAdapter(this),
                this);
        int index = SherlockActionBarHelper.getMenuIndex(this, "Journal");
        if (index != -1) {
            getSupportActionBar().setSelectedNavigationItem(index);
        }

        // Pages are built only after meal types load; before that there is nothing to refresh or
        // fetch.
        if (adapter != null) {
            Calendar tomorrow = DateUtil.getTomorrow();
            // If tomorrow has moved since the pages were built, say after midnight, every page's
            // date is out of date; notifyDataSetChanged then recreates all pages, since
            // getItemPosition returns POSITION_NONE.
            if (!DateUtil.isSameDay(lastPageDate, tomorrow)) {
                lastPageDate = tomorrow;
                adapter.notifyDataSetChanged();
            }

            // Fetches entries again for the page already open, because data may have changed while
            // paused.
            Calendar syncDate = adapter.getDateForPosition(journalViewPager.getCurrentItem());
            loadJournalEntryForDate(syncDate);

            AppManager.getInstance().logTrackingEvent("Journal", "Journal");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Drops pending loads so no result arrives while paused; the spinner is hidden to match.
        journalRequestsFacade.cancelExistingRequests();
        LOG.d("onPause(): UNREGISTER BROADCAST RECEIVER");
        hideProgress();
    }

    private void initUI() {
        journalViewPager = (ViewPager) findViewById(R.id.journal_view_pager);
        leftArrowBtn = findViewById(R.id.btn_swipe_left);
        rightArrowBtn = findViewById(R.id.btn_swipe_right);
        progressBar = findViewById(R.id.journal_main_progress_bar);

        leftArrowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.d("ArrowBtn.onClick(): userClick LEFT");
                final int minPosition = journalViewPager.getCurrentItem();
                int nextPosition = minPosition;
                // Stops at position zero, the oldest day.
                if (nextPosition > 0) {
                    nextPosition--;
                }
                journalViewPager.setCurrentItem(nextPosition);
            }
        });

        rightArrowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LOG.d("ArrowBtn.onClick(): userClick RIGHT");
                if (adapter == null) {
                    return;
                }

                final int maxPosition = journalViewPager.getCurrentItem();
                int nextPosition = maxPosition;
                // Stops at the last position, tomorrow.
                if (nextPosition < (adapter.getCount() - 1)) {
                    nextPosition++;
                }
                journalViewPager.setCurrentItem(nextPosition);
            }
        });
    }

    private void loadMealTypes() {
        new DatabaseAsyncTask<Void, Void, ArrayList<MealType>>() {
            @Override
            protected ArrayList<MealType> doInBackground(Void... params) {
                JournalFacade journalFacade = new JournalFacade(DBAdapter.getDBAdapter(getApplicationContext()));
                return journalFacade.getAllMealTypes();
            }

            @Override
            protected void onPostExecute(ArrayList<MealType> result) {
                progressBar.setVisibility(View.GONE);

                adapter = new JournalPagerAdapter(getSupportFragmentManager(), result);
                journalViewPager.setAdapter(adapter);
                // Position 9999, that is, tomorrow at build time, used as the baseline for the
                // onResume check.
                lastPageDate = adapter.getDateForPosition(adapter.getCount() - 1);

                // A null day here means today.
                showJournalForDay(dayToDisplay);
            }
        }.executeTask();
    }

    public void deleteFood(final Journal journal, final JournalEntry journalEntry) {
        // Marks the entry inactive and flagged for a delete sync before handing it to the facade
        // request.
        journalEntry.setActive(false);
        journalEntry.setmSyncStatusId(JournalSyncDTOAction.JournalSyncDTOActionDelete.getValue());

        journalRequestsFacade.foodJournalEntryRequest(JournalRequestType.JournalRequestTypeDelete, journalEntry,
                journal);
    }

    public void deleteExercise(final Journal journal, final ExerciseJournalEntry journalEntry) {
        // Unlike deleteFood, this leaves the entry's active flag as it is.
        journalEntry.setmSyncStatusId(JournalSyncDTOAction.JournalSyncDTOActionDelete.getValue());
        journalRequestsFacade.exerciseJournalEntryRequest(JournalRequestType.JournalRequestTypeDelete, journalEntry,
                journal);
    }

    public void loadJournalEntryForDate(final Calendar journalDate) {
        // The spinner is shown here and hidden in onPause.
        showProgress();

        LOG.d("loadJournalEntry(): date - " + journalDate.getTime());

        final Pair<Date, Date> dateRange = getDatesRange(journalDate);
        final Date start = dateRange.first;
        final Date end = dateRange.second;
        LOG.d("initSyncForDate(): initiate sync for dateRange [%s - %s]", start, end);

        // Only the dates go to the facade; this method receives no result.
        journalRequestsFacade.getJournalForDateRange(start, end, false);
    }

    /**
     * Ends the day after the given date but never later than tomorrow, then starts three days
     * before that end. For today the window runs from tomorrow minus 3 to tomorrow; for a date ten
     * days back it runs from that date minus 2 to that date plus 1.
     */
    private static Pair<Date, Date> getDatesRange(Calendar date) {
        Calendar tomorrow = DateUtil.getTomorrow();

        Calendar endDate = DateUtil.getCalendar(date.getTime());
        endDate.add(Calendar.DAY_OF_YEAR, 1);
        if (endDate.after(tomorrow)) {
            endDate = DateUtil.getCalendar(tomorrow.getTime());
        }

        Calendar startDate = DateUtil.getCalendar(endDate.getTime());
        startDate.add(Calendar.DAY_OF_YEAR, -DATE_RANGE_IN_DAYS);

        return new Pair<Date, Date>(startDate.getTime(), endDate.getTime());
    }

    public void showProgress() {
        LOG.d("showProgress()");
        // Repeated calls do nothing, so the menu is invalidated only when the flag changes.
        if (!showProgress) {
            showProgress = true;
            invalidateOptionsMenu();
        }
    }

    public void hideProgress() {
        LOG.d("hideProgress()");
        if (showProgress) {
            showProgress = false;
            invalidateOptionsMenu();
        }
    }

    /**
     * Needs adapter to be set; callers call it only from onPostExecute or after a null check.
     */
    public void showJournalForDay(Calendar date) {
        dayToDisplay = date;
        if (dayToDisplay == null) {
            dayToDisplay = DateUtil.getToday();
        }

        final int dayPosition = adapter.getPositionForDate(dayToDisplay);
        int currentPosition = journalViewPager.getCurrentItem();

        journalViewPager.setCurrentItem(dayPosition);

        // The page does not change, so the entries have to be loaded here
        if (dayPosition == currentPosition) {
            loadJournalEntryForDate(dayToDisplay);
        }
        dayToDisplay = null;
    }

    private void parseArgs(Intent intent) {
        if (intent == null) {
            return;
        }

        // -1 means no day was passed, and any day already pending is kept.
        long timeInTics = intent.getLongExtra(DAY_TO_OPEN_KEY, -1);
        if (timeInTics != -1) {
            this.dayToDisplay = Calendar.getInstance();
            this.dayToDisplay.setTimeInMillis(timeInTics);
        }
    }

    private static View getSyncProgressBar(Context context) {
        // Inflated with no parent because the menu item takes it as its action view.
        return LayoutInflater.from(context).inflate(R.layout.action_bar_progress_bar, null);
    }

    /**
     * Callback for handing a loaded Journal to a listener.
     */
    public interface OnJournalEntryLoadedListener {
        void onJournalEntryLoaded(Journal journal);
    }
}
