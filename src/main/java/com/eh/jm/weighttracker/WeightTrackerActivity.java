/*
 * Shows the signed-in user's weight history as a list plus either a graph or a coaching message,
 * and lets the user log today's weight from the action bar. Each start syncs user settings first;
 * when the sync callback arrives, the history is read from the local database on a background task
 * and every view is refreshed on the UI thread. Logging a weight stores it locally, marks the
 * user's settings as updated, saves the user and syncs again, so the same refresh path runs after
 * every save. currentWeight, oldWeight and showWeightChangeFragment carry state from the picker
 * through to the refresh that follows it.
 */
package com.eh.jm.weighttracker;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.eh.android.utils.DateUtil;
import com.eh.android.utils.JSONUtil;
import com.eh.android.utils.database.DatabaseAsyncTask;
import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.jm.base.JMActivity;
import com.eh.jm.base.SherlockActionBarHelper;
import com.eh.jm.database.DBAdapter;
import com.eh.jm.usersettings.OnUserSettingsSyncListener;
import com.eh.jm.usersettings.UserSettingFacade;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.appmanager.user.UserSettingsSyncStatus;
import com.eh.shared.appmanager.user.sync.settings.SyncUserSettingsResponse;
import com.eh.shared.appmanager.user.sync.settings.WeightHistory;
import com.eh.shared.weighttracker.WeightTrackerFacade;

import java.util.ArrayList;
import java.util.Calendar;

public class WeightTrackerActivity extends JMActivity implements OnUserSettingsSyncListener {

	private static final Logger LOG = Logger.getLogger(WeightTrackerActivity.class);

	private WeightListAdapter weightAdapter;
	private WeightGraph weightGraph;
	private TextView coachingTextView;
	private ListView weightList;

	private ProgressBar progressBar;
	private WeightTrackerFacade weightTrackerFacade;

	/**
	 * Starts from the user's stored weight and is replaced by the first history entry after each
	 * load; the picker opens with it and the save writes it.
	 */
	private double currentWeight;
	private boolean showWeightChangeFragment;
	/**
	 * Read by onCreateOptionsMenu; updateLogWeightButton sets it and then has the menu rebuilt.
	 */
	private boolean displayLogWeightButton;
	private String currentUnits;
	/**
	 * Weight held before the last pick, used only to size the change passed to
	 * WeightChangeFragment.
	 */
	private double oldWeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LOG.d("onCreate()");
		setContentView(R.layout.weight_tracker_activity);

		weightTrackerFacade = new WeightTrackerFacade(DBAdapter.getDBAdapter(getApplicationContext()));

		currentWeight = UserManager.getUser().currentWeight;
		// Pounds until a loaded history entry supplies its own unit.
		currentUnits = getString(R.string.weight_picker_unit_lbs);
		
		initUI();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.weight_tracker_menu, menu);
		MenuItem item = menu.findItem(R.id.weight_tracker_log_weight_menu_item);
		if (displayLogWeightButton) {
			item.setEnabled(true);
		} else {
			item.setEnabled(false);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.weight_tracker_log_weight_menu_item:
			clearFragmentsBackStack();
			showLogWeightDialog();
			break;
		default:
			LOG.w("onOptionsItemSelected() unknown item: %x", item.getItemId());
		}
		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, not only on creation, so returning to the screen syncs again and
		// then reloads the history.
		syncUserWeightHistory(UserManager.getUser().mUserId);
	}

	@Override
	public void onResume() {
		super.onResume();
		// set action bar navigation params to open down list navigation
		getSupportActionBar().setListNavigationCallbacks(SherlockActionBarHelper.getMenuNavigationAdapter(this), this);
		// -1 means no navigation entry matched this label, in which case the current selection is
		// left alone.
		int index = SherlockActionBarHelper.getMenuIndex(this, "Weight Tracker");
		if (index != -1) {
			getSupportActionBar().setSelectedNavigationItem(index);
		}
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (weightGraph != null)
			weightGraph.refreshGraph();
	}

	private void initUI() {
		LOG.d("initUI()");
		weightGraph = (WeightGraph) findViewById(R.id.weight_graph);
		coachingTextView = (TextView) findViewById(R.id.weight_coaching_text);
		weightList = (ListView) findViewById(R.id.weight_list);
		weightList.setAdapter(weightAdapter = new WeightListAdapter(this));
		progressBar = (ProgressBar) findViewById(R.id.weight_tracker_progressbar);
	}

	private void syncUserWeightHistory(int userId) {
		// The progress bar stays visible until loadLocalWeightHistory finishes, which only happens
		// after the sync callback.
		showProgressBar(true);
		UserSettingFacade userSettings = new UserSettingFacade();
		// This activity is passed as the listener, so onUserSettingsSyncFinished is the only route
		// back to reloading the history.
		userSettings.syncUserSettings(UserManager.user, this, true, this);
	}

	private void saveUserWeightAndSync(final int userId) {

		AppManager.getInstance().logTrackingEvent("Weight Tracker", "Log Weight");

		new DatabaseAsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				// The weight is narrowed to float and recorded against today's date.
				weightTrackerFacade.UpdateUserWeight(userId, (float) currentWeight, DateUtil.getToday());
				return null;
			}

			protected void onPostExecute(Void result) {
				// update user sync status
				UserManager.user.syncStatusId = UserSettingsSyncStatus.UserSettingsSyncUpdate.getValue();
				UserManager.save();
				syncUserWeightHistory(userId);
			}
		}.executeTask();
	}

	private void loadLocalWeightHistory() {

		new DatabaseAsyncTask<Void, Void, ArrayList<WeightHistory>>() {

			@Override
			protected ArrayList<WeightHistory> doInBackground(Void... params) {
				// If no user is loaded, UserManager is initialised from the database before the
				// user id is read.
				if (UserManager.getUser() == null) {
					UserManager.initWithDatabaseAdapter(DBAdapter.getDBAdapter(getApplicationContext()));
				}
				int userId = UserManager.getUser().mUserId;
				ArrayList<WeightHistory> weightHistories = weightTrackerFacade.getFullWeightHistory(userId);
				// A null result becomes an empty list so onPostExecute can call size() and the
				// update methods can test for emptiness.
				if (weightHistories == null) {
					weightHistories = new ArrayList<WeightHistory>();
				}
				return weightHistories;
			}

			@Override
			protected void onPostExecute(ArrayList<WeightHistory> weightHistories) {
				LOG.d("loadLocalWeightHistory(): load %d entities", weightHistories.size());
				showProgressBar(false);
				// currentWeight is refreshed from the history first, and
				// showWeightChangeFragmentIfNeeded runs last so it compares that value with
				// oldWeight.
				updateCurrentWeightValues(weightHistories);
				updateLogWeightButton(weightHistories);
				updateListView(weightHistories);
				updateWeightGraph(weightHistories);
				showWeightChangeFragmentIfNeeded();
			}

		}.executeTask();
	}

	private void showLogWeightDialog() {
		LOG.d("launchLogWeightActivity() launch LogWeightActivity() with weight %.0f %s",
		    currentWeight, currentUnits);
		WeightPickerDialog.displayAsDialog(getSupportFragmentManager(), currentWeight, currentUnits,
		    new WeightPickerDialog.OnWeightSelectedListener() {

			    @Override
			    public void onWeightSelected(double weight, String units) {
				    LOG.d("onWeightSelected(): %.2f %s", currentWeight, currentUnits);
				    // Keeps the weight from before the pick so the change can be shown once the
				    // save, sync and reload have run.
				    oldWeight = currentWeight;
				    currentWeight = weight;
				    currentUnits = units;
				    // Consumed by the next showWeightChangeFragmentIfNeeded call, after the save
				    // and sync round trip.
				    showWeightChangeFragment = true;
				    saveUserWeightAndSync(UserManager.getUser().mUserId);
			    }

		    });
	}

	private void showWeightChangeFragmentIfNeeded() {
		if (UserManager.isSubscribed()) {
			LOG.d("showWeightChangeFragmentIfNeeded(): user already subscribed no need to show fragment");
		} else if (showWeightChangeFragment) {
			showWeightChangeFragment = false;
			float weightDiff = (float)(currentWeight - oldWeight);
			// Example: oldWeight 180 and currentWeight 178.5 give a diff of -1.5, so the fragment
			// is shown; a diff under 0.01 either way, or an oldWeight below 1 such as 0 when no
			// weight was known, shows nothing.
			if (Math.abs(weightDiff) < 0.01f || oldWeight < 1.0) {
				LOG.d("showWeightChangeFragmentIfNeeded() user did not change current weight");
			} else {
				LOG.d("showWeightChangeFragmentIfNeeded(): weight diff - " + weightDiff);
				Fragment fragment = WeightChangeFragment.getInstance(weightDiff, currentUnits);
				initWithFragment(this, fragment);
			}
		}
	}

	private void updateListView(ArrayList<WeightHistory> weightHistories) {
		weightAdapter.setUserWeightHistory(weightHistories);
		weightList.setVisibility(View.VISIBLE);
	}

	private void updateWeightGraph(ArrayList<WeightHistory> weightHistories) {
		// display graph if we have more than one record
		if (weightHistories.size() > 1) {
			weightGraph.setUserWeightHistory(weightHistories, UserManager.getUser().goalWeight);
			coachingTextView.setVisibility(View.GONE);
			weightGraph.setVisibility(View.VISIBLE);
		} else {
			// display text
			updateCoachingText(weightHistories);
		}
	}

	private void updateCoachingText(ArrayList<WeightHistory> weightHistories) {

		weightGraph.setVisibility(View.GONE);
		coachingTextView.setVisibility(View.VISIBLE);

		// Only reached with zero or one entry: an empty history asks the user to log, and a single
		// entry picks its message by whether it was created today.
		if (weightHistories.isEmpty()) {
			coachingTextView.setText(R.string.weight_tracker_tap_log_button);
		} else {
			WeightHistory wh = weightHistories.get(0);
			Calendar today = DateUtil.getToday();
			Calendar weightDate = Calendar.getInstance();
			weightDate.setTime(JSONUtil.getDateFromJSONString(wh.dateCreated));

			if (DateUtil.isSameDay(today, weightDate)) {
				coachingTextView.setText(R.string.weight_tracker_come_back_tomorrow);
			} else {
				coachingTextView.setText(R.string.weight_tracker_tap_log_button);
			}
		}
	}

	protected void showProgressBar(boolean value) {
		if (value) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}
	
	private void updateCurrentWeightValues(ArrayList<WeightHistory> weightHistories) {				
		// An empty history keeps the weight and units already held.
		if (!weightHistories.isEmpty()) {
			WeightHistory lastWeightHistory = weightHistories.get(0);
			currentWeight = lastWeightHistory.value;
			currentUnits = lastWeightHistory.unit;			
		}
	}

	private void updateLogWeightButton(ArrayList<WeightHistory> weightHistories) {
		
		// Only a single entry created today disables the button; an empty history or two or more
		// entries always enable it.
		if (weightHistories.size() == 1) {
			WeightHistory wh = weightHistories.get(0);
			Calendar today = DateUtil.getToday();
			Calendar weightDate = Calendar.getInstance();
			weightDate.setTime(JSONUtil.getDateFromJSONString(wh.dateCreated));
			displayLogWeightButton = DateUtil.isSameDay(today, weightDate)? false:true;
		} else {
			displayLogWeightButton = true;
		}
		// Triggers a new onCreateOptionsMenu call, which reads displayLogWeightButton.
		invalidateOptionsMenu();
	}

	@Override
	public void onUserSettingsSyncFinished(SyncUserSettingsResponse result, boolean success) {		
		// The reload runs whether or not the sync succeeded, so the locally stored history is
		// still shown after a failed sync.
		loadLocalWeightHistory();
	}
	
	
}
