/*
 * Lets the user pick a fitness level from touchable rows built from a string array, highlighting
 * the touched row and remembering its one-based position. Touching a row, or resuming with a level
 * already stored, runs setFitnessLevel, which repaints every row and updates fitnessLevelIndex.
 * The Next or Save button turns that index into a FitnessLevel with FitnessLevel.fromInt and
 * writes it into the shared UserManager.user. A signed-out user then moves on to
 * WorkoutScheduleFragment. A signed-in user's settings are saved and synced, and the fragment
 * closes once the sync reports success.
 */
package com.eh.jm.onramp;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.eh.android.utils.DateUtil;
import com.eh.android.utils.NetworkUtils;
import com.eh.jm.R;
import com.eh.jm.base.JMAlertDialog;
import com.eh.jm.usersettings.OnUserSettingsSyncListener;
import com.eh.jm.usersettings.UserSettingFacade;
import com.eh.shared.appmanager.user.FitnessLevel;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.appmanager.user.UserSettingsSyncStatus;
import com.eh.shared.appmanager.user.sync.settings.SyncUserSettingsResponse;

public class FitnessLevelFragment extends OnRampBaseFragment  implements OnClickListener,OnTouchListener, OnUserSettingsSyncListener  {

	public static final String TRACKING_GROUP = "OnRamp"; 
    public static final String TRACKING_ID = "FitnessLevelOnRamp";

	@Override
	public String getTrackingEventId() {
		return TRACKING_ID;
	}

	@Override
	public String getTrackingEventGroup() {
		return TRACKING_GROUP;
	}
	
	/**
	 * Fitness level fragment view.
	 */
	View fitnessLevelView;

	/**
	 * Stores fitness level index.
	 */
	int fitnessLevelIndex = 1;

	/**
	 * Rows are added in string-array order, so the row at child position n later maps to fitness
	 * level value n+1 in setFitnessLevel.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String[] levelsArray;
		fitnessLevelView = inflater.inflate(R.layout.fitness_level_fragment, container, false);

		levelsArray = getResources().getStringArray(R.array.FitnessLevels);
		TableLayout tableLayout = (TableLayout) fitnessLevelView.findViewById(R.id.FitnessLevelLevels);
		for (int fitnessLevel = 0; fitnessLevel < levelsArray.length; fitnessLevel++) {
			TableRow row = (TableRow) inflater.inflate(R.layout.table_row_title, tableLayout, false);
			row.setBackgroundResource(R.drawable.background_style_four);

			TextView content = (TextView) row.findViewById(R.id.RowTitleTitleView);
			content.setText(levelsArray[fitnessLevel]);
			content.setTypeface(null, Typeface.BOLD);

			tableLayout.addView(row);

			row.setOnTouchListener(this);
			
			// This runs on every pass but only changes an Unknown level. As a result, onResume
			// finds a known level and highlights a row whenever the array has at least one entry.
			if(UserManager.getUser().fitnessLevel == FitnessLevel.Unknown) UserManager.user.fitnessLevel = FitnessLevel.Beginner;
		}

		Button previous = (Button) fitnessLevelView.findViewById(R.id.FitnessLevelPrevious);
		previous.setOnClickListener(this);

		Button next = (Button) fitnessLevelView.findViewById(R.id.FitnessLevelNext);
		next.setOnClickListener(this);
		
		// Signed-in users reach this screen to edit an existing setting, so the buttons become
		// Cancel and Save; nextOrSaveClickEvent branches on the same check.
		if (UserManager.isLoggedIn()) {
			previous.setText(R.string.SettingsTextCancelButton);
			next.setText(R.string.SettingsTextSaveButton);
		}
		
		return fitnessLevelView;
	}

	/**
	 * Restores the highlight from the stored level by passing null, because no row has been
	 * touched yet.
	 */
	@Override
	public void onResume() {
		super.onResume();
		//indicate that the level was previously selected
		if (UserManager.getUser().fitnessLevel != FitnessLevel.Unknown)
			setFitnessLevel(null);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		setFitnessLevel(view);
		// Returning false leaves the touch unconsumed, and setFitnessLevel runs for every touch
		// event the row receives, not only the first.
		return false;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.FitnessLevelPrevious) {
			popFragment();
		} else if (view.getId() == R.id.FitnessLevelNext) {
			nextOrSaveClickEvent();
		} 
	}

	/**
	 * Sets the fitness level chosen by the user.
	 */
	public void setFitnessLevel(View view) {
		int index;
		TableLayout tableLayout = (TableLayout) fitnessLevelView.findViewById(R.id.FitnessLevelLevels);
		// A touched row gives its child position directly. With no view, the stored one-based
		// level is shifted back, so a stored value of 3 highlights position 2.
		if (view != null){
			index = tableLayout.indexOfChild(view);
		}else{
			 index = UserManager.getUser().fitnessLevel.getIntValue() - 1;
		}
		// When index matches no row, every row is cleared and fitnessLevelIndex keeps its previous
		// value, initially 1.
		for (int row = 0; row < tableLayout.getChildCount(); row++) {
			View currentRow = tableLayout.getChildAt(row);

			// Only TableRow children are repainted, but positions still count every child, which
			// matches what indexOfChild returns.
			if (currentRow instanceof TableRow) {
				if (row == index) {
					currentRow.setBackgroundResource(R.drawable.background_style_four);
					// Converts back to the one-based value: position 2 stores 3.
					fitnessLevelIndex = index + 1;
				} else {
					currentRow.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
			}
		}
	}
	
	private void nextOrSaveClickEvent() {
		// Without a network connection nothing is stored and only the no-connection alert is
		// shown.
		if(NetworkUtils.hasNetworkConnection(getActivity())){
			// A signed-out user always gets the level and a plan start date of today. A signed-in
			// user gets them only when the chosen level differs, so saving an unchanged level
			// keeps the existing start date.
			if((!UserManager.isLoggedIn()) || FitnessLevel.fromInt(fitnessLevelIndex) != UserManager.getUser().fitnessLevel){
				UserManager.user.fitnessLevel = FitnessLevel.fromInt(fitnessLevelIndex);
				UserManager.user.fitnessPlanStartDate = DateUtil.getToday().getTime();
			}
			
			if (UserManager.isLoggedIn()) {
				UserSettingFacade settings = new UserSettingFacade();
				// The sync status is set and the user persisted before the sync call; the result
				// comes back through onUserSettingsSyncFinished.
				UserManager.user.syncStatusId = UserSettingsSyncStatus.UserSettingsSyncUpdate.getValue();
				UserManager.save();
				settings.syncUserSettings(UserManager.user,getActivity(), true, this);
			} else {
				pushFragment(new WorkoutScheduleFragment());
			}
		}else{
			JMAlertDialog.showNoConnectionAlertDialog(getActivity());
		}
	}
	
	@Override
	public void onUserSettingsSyncFinished(
			SyncUserSettingsResponse response, boolean success) {
		 
		// A failed sync leaves the screen open, so the user can press Save again or cancel.
		if(success){
			popFragment();
		} 
	}

}
