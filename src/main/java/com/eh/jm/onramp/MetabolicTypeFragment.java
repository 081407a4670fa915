/*
 * Lets the user pick a metabolic type from rows that pair a title with a subtitle, taken from two
 * parallel string arrays. Touching a row, or resuming with a stored type, runs setMetabolicType.
 * That method highlights one row and turns its position into a value shifted by
 * OxidizerLevel.OffSet(). The Next or Save button always writes that value into UserManager.user
 * through OxidizerLevel.fromValue. Signed-out users continue to CalorieLevelFragment; signed-in
 * users' settings are saved and synced, and a successful sync closes the fragment.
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

import com.eh.android.utils.NetworkUtils;
import com.eh.jm.R;
import com.eh.jm.base.JMAlertDialog;
import com.eh.jm.usersettings.OnUserSettingsSyncListener;
import com.eh.jm.usersettings.UserSettingFacade;
import com.eh.shared.appmanager.Enums.OxidizerLevel;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.appmanager.user.UserSettingsSyncStatus;
import com.eh.shared.appmanager.user.sync.settings.SyncUserSettingsResponse;

public class MetabolicTypeFragment extends OnRampBaseFragment implements OnClickListener, OnTouchListener, OnUserSettingsSyncListener {
	
	public static final String TRACKING_GROUP = "OnRamp"; 
    public static final String TRACKING_ID = "MetabolicTypeOnRamp";

	@Override
	public String getTrackingEventId() {

		return TRACKING_ID;
	}

	@Override
	public String getTrackingEventGroup() {
		return TRACKING_GROUP;
	}
	
	/**
	 * View for the metabolic type fragment.
	 */
	View metabolicTypeView;

	/**
	 * Stores the metabolic type index.
	 */
	int metabolicTypeIndex = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class result is discarded; only the inflated metabolic type layout is returned.
		super.onCreateView(inflater, container, savedInstanceState);

		metabolicTypeView = inflater.inflate(R.layout.metabolic_type_fragment, container, false);

		String[] metabolicTypesTitleArray = getResources().getStringArray(R.array.MetabolicTypesTitle);
		String[] metabolicTypesSubTitleArray = getResources().getStringArray(R.array.MetabolicTypesSubtitle);

		TableLayout tableLayout = (TableLayout) metabolicTypeView.findViewById(R.id.MetabolicTypeTypes);

		// The loop is bounded by the titles array, so the subtitles array needs at least as many
		// entries or the subtitle lookup throws ArrayIndexOutOfBoundsException.
		for (int metabolicType = 0; metabolicType < metabolicTypesTitleArray.length; metabolicType++) {
			TableRow row = (TableRow) inflater.inflate(R.layout.table_row_title_subtitle, tableLayout, false);
			TextView title = (TextView) row.findViewById(R.id.RowTitleSubtitleTitleView);
			title.setTypeface(null, Typeface.BOLD);
			title.setText(metabolicTypesTitleArray[metabolicType]);

			TextView subtitle = (TextView) row.findViewById(R.id.RowTitleSubtitleSubTitleView);
			subtitle.setText(metabolicTypesSubTitleArray[metabolicType]);

			tableLayout.addView(row);
			row.setOnTouchListener(this);
			
			// Replaces an Unknown type with SlowOxidizer, so onResume afterwards highlights that
			// type whenever at least one row was built.
			if(UserManager.getUser().oxidizerLevel == OxidizerLevel.Unknown) UserManager.user.oxidizerLevel = OxidizerLevel.SlowOxidizer;
		}

		Button previous = (Button) metabolicTypeView.findViewById(R.id.MetabolicTypePrevious);
		previous.setOnClickListener(this);

		Button next = (Button) metabolicTypeView.findViewById(R.id.MetabolicTypeNext);
		next.setOnClickListener(this);
		
		if (UserManager.isLoggedIn()) {
			previous.setText(R.string.SettingsTextCancelButton);
			next.setText(R.string.SettingsTextSaveButton);
		}

		return metabolicTypeView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Passing null tells setMetabolicType to use the stored type instead of a touched row.
		if (UserManager.getUser().oxidizerLevel != OxidizerLevel.Unknown)
			setMetabolicType(null);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		setMetabolicType(v);
		// Returning false lets the touch go on to other handlers, and every touch event on a row
		// reselects it.
		return false;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.MetabolicTypePrevious) {
			popFragment();
		} else if (view.getId() == R.id.MetabolicTypeNext) {
			nextOrSaveClickEvent();
		}
	}

	/**
	 * Sets the metabolic type chosen by the user
	 */
	public void setMetabolicType(View view) {
		int index;
		TableLayout tableLayout = (TableLayout) metabolicTypeView.findViewById(R.id.MetabolicTypeTypes);

		if (view != null) {
			index = tableLayout.indexOfChild(view);
		} else {				
			// Stored values start at OffSet(), so subtracting it gives a child position. With an
			// offset of k, a stored value of k+2 selects position 2.
			index = UserManager.getUser().oxidizerLevel.getValue() - OxidizerLevel.OffSet();
		}
		
		// tableRowIndex counts only TableRow children, starting at the offset. The selected row
		// therefore stores OffSet() plus the number of rows before it. If no row matches,
		// metabolicTypeIndex is left unchanged.
		int tableRowIndex = OxidizerLevel.OffSet();
		for (int row = 0; row < tableLayout.getChildCount(); row++) {
			View currentRow = tableLayout.getChildAt(row);

			if (currentRow instanceof TableRow) {
				if (row == index) {
					currentRow.setBackgroundResource(R.drawable.background_style_four);
					metabolicTypeIndex = tableRowIndex;
				} else {
					currentRow.setBackgroundColor(getResources().getColor(android.R.color.transparent));
				}
				tableRowIndex += 1;
			}
		}
	}
	
	private void nextOrSaveClickEvent() {
		// Without a network connection nothing is written and only the alert is shown.
		if(NetworkUtils.hasNetworkConnection(getActivity())){
			// Unlike the fitness level screen, the type is written on every Next or Save, even
			// when it has not changed.
			UserManager.getUser().oxidizerLevel = OxidizerLevel.fromValue(metabolicTypeIndex);
			
			if (UserManager.isLoggedIn()) {
				UserSettingFacade settings = new UserSettingFacade();
				// Marks the settings as needing an update and persists them locally before
				// syncing; onUserSettingsSyncFinished receives the outcome.
				UserManager.user.syncStatusId = UserSettingsSyncStatus.UserSettingsSyncUpdate.getValue();
				UserManager.save();
				settings.syncUserSettings(UserManager.user,getActivity(), true, this);
			} else {
				pushFragment(new CalorieLevelFragment());	
			}
		}else{
			JMAlertDialog.showNoConnectionAlertDialog(getActivity());
		}
	}

	@Override
	public void onUserSettingsSyncFinished(SyncUserSettingsResponse response,boolean success) {
		 
		// Only a successful sync closes the screen; on failure the user stays here.
		if(success){
			popFragment();
		} 
		
	}
	

}
