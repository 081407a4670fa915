/*
 * Onboarding step that lists calorie levels as table rows built from two string arrays. Touching a
 * row highlights it and records its 1-based level, and resuming highlights the user's stored
 * level. For a new user, the highlighted level's calorie target is applied immediately. Next saves
 * the level and then either syncs settings for a logged-in user, who returns when the sync reports
 * an update, or opens registration.
 */
package com.eh.jm.onramp;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.eh.android.utils.NetworkUtils;
import com.eh.jm.R;
import com.eh.jm.base.JMAlertDialog;
import com.eh.jm.registration.RegistrationFragment;
import com.eh.jm.usersettings.OnUserSettingsSyncListener;
import com.eh.jm.usersettings.UserSettingFacade;
import com.eh.shared.appmanager.Enums;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.appmanager.user.UserSettingsSyncStatus;
import com.eh.shared.appmanager.user.sync.settings.SyncUserSettingsResponse;

public class CalorieLevelFragment extends OnRampBaseFragment implements View.OnClickListener, View.OnTouchListener, OnUserSettingsSyncListener {
	public static final String TRACKING_ID = "CalorieLevelOnRamp";
	public static final String TRACKING_GROUP = "OnRamp";

	View calorieLevelView;
	/**
	 * 1-based level chosen in the table. It starts at 1 and is used by Next even if no row was
	 * highlighted.
	 */
	int calorieLevelIndex = 1;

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
		calorieLevelView = inflater.inflate(R.layout.calorie_level_fragment, container, false);

		String[] calorieLevelsTitleArray = getResources().getStringArray(R.array.CalorieLevelsTitle);
		String[] calorieLevelsSubTitleArray = getResources().getStringArray(R.array.CalorieLevelsSubtitle);

		TableLayout tableLayout = (TableLayout) calorieLevelView.findViewById(R.id.CalorieLevelTypes);

		TableRow row;
		TextView title;
		TextView subtitle;
		// One row per title; the subtitle array is indexed the same way, so it needs at least as
		// many entries.
		for (int caloriesLevel = 0; caloriesLevel < calorieLevelsTitleArray.length; caloriesLevel++) {
			row = (TableRow) inflater.inflate(R.layout.table_row_title_subtitle, tableLayout, false);

			title = (TextView) row.findViewById(R.id.RowTitleSubtitleTitleView);
			title.setText(calorieLevelsTitleArray[caloriesLevel]);
			title.setTypeface(null, Typeface.BOLD);

			subtitle = (TextView) row.findViewById(R.id.RowTitleSubtitleSubTitleView);
			subtitle.setText(calorieLevelsSubTitleArray[caloriesLevel]);

			tableLayout.addView(row);
			row.setOnTouchListener(this);

			// An unknown level is replaced with Level1. This runs on every row pass, but it only
			// changes the value once.
			if (UserManager.getUser().calorieLevel == Enums.CalorieLevel.Unknown) {
				UserManager.user.calorieLevel = Enums.CalorieLevel.Level1;
			}
		}

		// Setup previous button.
		Button previous = (Button) calorieLevelView.findViewById(R.id.CalorieLevelPrevious);
		previous.setOnClickListener(this);

		// Setup next button.
		Button next = (Button) calorieLevelView.findViewById(R.id.CalorieLevelNext);
		next.setOnClickListener(this);

		// Logged-in users edit an existing setting, so the buttons read Cancel and Save.
		if (UserManager.isLoggedIn()) {
			previous.setText(R.string.SettingsTextCancelButton);
			next.setText(R.string.SettingsTextSaveButton);
		}

		return calorieLevelView;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (UserManager.getUser().calorieLevel != Enums.CalorieLevel.Unknown) {
			// Highlight the row of the user's current calorie level.
			setCalorieLevel(null);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		setCalorieLevel(v);
		// Returning false leaves the event unconsumed. Every touch event on a row, not only the
		// first, calls setCalorieLevel again.
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.CalorieLevelPrevious) {
			popFragment();
		} else if (v.getId() == R.id.CalorieLevelNext) {
			nextOrSaveClickEvent();
		}
	}

	public void setCalorieLevel(View v) {
		TableLayout tableLayout = (TableLayout) calorieLevelView.findViewById(R.id.CalorieLevelTypes);

		int index = 0;
		if (v != null) {
			index = tableLayout.indexOfChild(v);
		} else {
			// Without a view, the stored level maps to a 0-based child position: a level whose
			// getValue() is 3 selects child 2 and sets calorieLevelIndex back to 3.
			index = (UserManager.getUser().calorieLevel.getValue() - 1);
		}
		
		for (int i = 0; i < tableLayout.getChildCount(); i++) {
			View row = tableLayout.getChildAt(i);
			// Only TableRow children are restyled. calorieLevelIndex changes only when the chosen
			// position is such a row.
			if (row instanceof TableRow) {
				if (i == index) {
					row.setBackgroundResource(R.drawable.background_style_four);
					calorieLevelIndex = index + 1;
				} else {
					row.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
			}
		}

		// Users who are not logged in get the calorie target of the highlighted calorie level.
		if (!UserManager.isLoggedIn()) {
			UserManager.setCalorieTarget(Enums.CalorieLevel.fromValue(calorieLevelIndex));
		}
	}

	private void nextOrSaveClickEvent() {
		if (NetworkUtils.hasNetworkConnection(getActivity())) {
			// The highlighted index becomes the user's level before either branch, so registration
			// and sync both see the chosen value.
			UserManager.user.calorieLevel = Enums.CalorieLevel.fromValue(calorieLevelIndex);

			if (UserManager.isLoggedIn()) {
				UserSettingFacade settings = new UserSettingFacade();

				// The pending-update status is saved before the sync call, matching the budget
				// step.
				UserManager.user.syncStatusId = UserSettingsSyncStatus.UserSettingsSyncUpdate.getValue();
				UserManager.save();
				settings.syncUserSettings(UserManager.user, getActivity(), true, this);
			} else {
				RegistrationFragment registrationFragment = new RegistrationFragment();
				pushFragment(registrationFragment);
			}
			
		} else {
			JMAlertDialog.showNoConnectionAlertDialog(getActivity());
		}
	}

	@Override
	public void onUserSettingsSyncFinished(SyncUserSettingsResponse settings, boolean updateUser) {
		if (updateUser) {
			// Returns to the previous screen only when the sync reports the user was updated.
			popFragment();
		}
	}

}
