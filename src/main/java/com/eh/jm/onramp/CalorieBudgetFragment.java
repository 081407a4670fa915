/*
 * Onboarding step where the user sets a calorie budget, with an estimate of weekly weight loss
 * shown. Done works only with a network connection and a valid value. A logged-in user's weight is
 * then stored on a background task, and the user settings are synced afterwards. A new user moves
 * on to the fitness level step instead. Previous pops this step.
 */
package com.eh.jm.onramp;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eh.android.utils.NetworkUtils;
import com.eh.android.utils.database.DatabaseAsyncTask;
import com.eh.android.utils.uicomponents.pickers.EHNumberPicker;
import com.eh.jm.R;
import com.eh.jm.base.JMActivity;
import com.eh.jm.base.JMAlertDialog;
import com.eh.jm.database.DBAdapter;
import com.eh.jm.usersettings.OnUserSettingsSyncListener;
import com.eh.jm.usersettings.UserSettingFacade;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.appmanager.user.UserSettingsSyncStatus;
import com.eh.shared.appmanager.user.sync.settings.SyncUserSettingsResponse;
import com.eh.shared.weighttracker.WeightTrackerFacade;

import java.text.DecimalFormat;
import java.util.Calendar;

public class CalorieBudgetFragment extends OnRampBaseFragment implements View.OnClickListener, OnUserSettingsSyncListener, EHNumberPicker.OnNumberChangeListener {

	public static final String TRACKING_ID = "CalorieBudgetOnRamp";
	public static final String TRACKING_GROUP = "OnRamp";
	View calorieBudgetView;
	/**
	 * Held per instance. Each onCreateView points it at the newly inflated
	 * field.
	 */
	private EditText calories = null;

	@Override
	public String getTrackingEventId() {
		return TRACKING_ID;
	}

	@Override
	public String getTrackingEventGroup() {
		return TRACKING_GROUP;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment
		super.onCreateView(inflater, container, savedInstanceState);
		calorieBudgetView = inflater.inflate(R.layout.calorie_budget_fragment, container, false);
		calories = (EditText) calorieBudgetView.findViewById(R.id.CalorieBudgetSetCalories);
		TextView weightLostPerWeek = (TextView) calorieBudgetView.findViewById(R.id.CalorieBudgetWeightLostPerWeek);

		DecimalFormat df = new DecimalFormat("#.##");
		// "#.##" keeps at most two decimals and drops trailing zeros: 0.756 shows as "0.76" and
		// 2.0 as "2".
		String caloriesLoss = df.format(UserManager.calculateWeightLossPerWeek());

		String weightLostPerWeekString = getActivity().getResources().getString(R.string.CalorieBudgetTextWeightLostPerWeek) + caloriesLoss;
		weightLostPerWeek.setText(weightLostPerWeekString);

		// Setup previous button.
		Button previous = (Button) calorieBudgetView.findViewById(R.id.CalorieBudgetPrevious);
		previous.setOnClickListener(this);

		// Setup done button.
		Button done = (Button) calorieBudgetView.findViewById(R.id.CalorieBudgetDone);
		done.setOnClickListener(this);

		return calorieBudgetView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Set the value of our calorie level object.
		int calorieTarget = UserManager.user.calorieTarget;
		// A target of zero or less is treated as unset, and the default target for the user's
		// calorie level is shown instead.
		if (calorieTarget <= 0) {
			calorieTarget = UserManager.getCalorieTarget(UserManager.user.calorieLevel);
		}

		calories.setText(String.valueOf(calorieTarget));
		calories.requestFocus();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.CalorieBudgetPrevious: {
				popFragment();
				break;
			}
			case R.id.CalorieBudgetDone: {
				doneClickEvent();
				break;
			}
		}
	}

	private void doneClickEvent() {
		// Focus is moved back to the field before the keyboard is hidden and its text is
		// validated.
		calories.requestFocus();
		((JMActivity) getActivity()).hideKeyboardForce();
		if (NetworkUtils.hasNetworkConnection(getActivity())) {

			// The user is advanced only when the field passes validation and is applied.
			if (validateAndSetCaloriesBudget(calories)) {
				if (UserManager.isLoggedIn()) {
					saveUserWeightAndSync();
				} else {
					pushFragment(new FitnessLevelFragment());
				}
			}
		} else {
			JMAlertDialog.showNoConnectionAlertDialog(getActivity());
		}
	}

	private void saveUserWeightAndSync() {
		// The application context is taken on the UI thread before the task starts. The background
		// step uses it instead of calling getActivity() from the worker.
		final Context appContext = getActivity().getApplicationContext();
		new DatabaseAsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				WeightTrackerFacade trackerFacade = new WeightTrackerFacade(DBAdapter.getDBAdapter(appContext));
				// Records the user's current weight as of now. The settings sync waits until this
				// write finishes.
				trackerFacade.UpdateUserWeight(UserManager.user.mUserId, UserManager.user.currentWeight, Calendar.getInstance());
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// onPostExecute runs on the UI thread, so the sync starts only after the weight
				// row is written.
				syncUserWeightHistory();
			}
		}.executeTask();
	}

	private void syncUserWeightHistory() {
		UserSettingFacade settings = new UserSettingFacade();

		// Marks the user as having pending updates and persists that before syncing.
		UserManager.user.syncStatusId = UserSettingsSyncStatus.UserSettingsSyncUpdate.getValue();
		UserManager.save();

		settings.syncUserSettings(UserManager.user, getActivity(), true, this);
	}

	@Override
	public void onUserSettingsSyncFinished(SyncUserSettingsResponse settings, boolean updateUser) {
		// The flow leaves the on-ramp screens only when the sync reports the user was updated;
		// otherwise the user stays on this step.
		if (updateUser) {
			popAllFragments();
		}
	}

	@Override
	public void onNumberChange(int number) {
		// Copies a picker's value into the budget field as plain digits.
		calories.setText(Integer.toString(number));
	}
}
