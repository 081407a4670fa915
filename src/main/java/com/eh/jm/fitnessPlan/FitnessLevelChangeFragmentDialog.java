/*
 * Dialog that offers to move the user up one fitness level, reading the current level from
 * UserManager's shared user. The OK button is labelled with the current level number plus one; it
 * asks FitnessPlanFacade for the next level, saves it if it differs, and reports the old and new
 * levels to an optional listener. The cancel button is labelled with the current number, reports
 * the current level as both old and new, and dismisses the dialog.
 */
package com.eh.jm.fitnessPlan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.eh.jm.R;
import com.eh.shared.appmanager.BaseFragmentDialog;
import com.eh.shared.appmanager.user.FitnessLevel;
import com.eh.shared.appmanager.user.UserManager;

public class FitnessLevelChangeFragmentDialog extends BaseFragmentDialog {

	public static final String LOGTAG = FitnessLevelChangeFragmentDialog.class
			.getSimpleName();

	/**
	 * Optional callback; both buttons check it for null, so the dialog works without one.
	 */
	OnFitnessLevelChangeListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fitness_level_change, container,
				false);
		Button okButton = (Button) v.findViewById(R.id.fitnessLevelChangeOKBtn);
		// For example, a current level with int value 2 gives an OK label showing 3.
		okButton.setText(String.format(
				getString(R.string.fitnessplan_next_level_ok_button), UserManager.user.fitnessLevel.getIntValue() + 1));
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setNextFitnessLevel();
			}

		});

		Button cancelButton = (Button) v
				.findViewById(R.id.fitnessLevelChangeCancelBtn);
		cancelButton.setText(String.format(getString(R.string.fitnessplan_next_level_cancel_button), UserManager.user.fitnessLevel.getIntValue()));
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					// The same level is passed as old and new, so the listener sees that the level
					// did not change.
					listener.onFitnessLevelChange(UserManager.getUser().fitnessLevel,
							UserManager.getUser().fitnessLevel);
				}
				FitnessLevelChangeFragmentDialog.this.dismiss();
			}

		});
		return v;
	}

	/**
	 * Returns this so the call can be chained; set it before the buttons are tapped or no callback
	 * is made.
	 */
	public FitnessLevelChangeFragmentDialog setOnFitnessLevelChangeListener(
			OnFitnessLevelChangeListener listener) {
		this.listener = listener;
		return this;
	}

	private void setNextFitnessLevel() {
		FitnessPlanFacade facade = new FitnessPlanFacade();
		FitnessLevel fitnessLevel = UserManager.getUser().fitnessLevel;
		FitnessLevel nextFitnessLevel = FitnessPlanFacade.getNextFitnessLevel(UserManager.getUser().fitnessLevel);
		// The level is saved only when the facade returns a different level, but the listener
		// below is told in either case.
		if (fitnessLevel != nextFitnessLevel) {
			facade.updateFitnessLevel(getActivity(), nextFitnessLevel);
		}

		if (listener != null) {
			listener.onFitnessLevelChange(fitnessLevel, nextFitnessLevel);
		}
	}

}
