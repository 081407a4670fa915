/*
 * Shared input checks for on-ramp screens. Each helper reads an EditText, strips all whitespace
 * and an optional unit suffix, checks format and range, then writes the value into
 * UserManager.user and clears or sets the field's error. validateAndSetProfileData chains weight,
 * height in feet, height in inches and age, stopping at the first invalid field. getHeightFeet and
 * getHeightInches find their fields through the host activity rather than the passed view, and
 * setUserHeight combines them into total inches. Valid fields are rewritten with their suffix, and
 * suffix stripping lets that text be parsed again later.
 */
package com.eh.jm.onramp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.eh.jm.R;
import com.eh.jm.base.JMFragment;
import com.eh.shared.appmanager.user.UserManager;

public abstract class OnRampBaseFragment extends JMFragment {

	//If the weight post fix is change to kgs the valid ranges have to be changed
	private String weightPostfix = "lbs";
	protected String heightFtPostfix = "ft";
	protected String heightInPostfix = "in";
	private String agePostfix = "yrs";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Returns true only when weight, feet, inches and age are all valid. Fields checked earlier
	 * are already stored in UserManager.user when a later one fails.
	 */
	protected boolean validateAndSetProfileData(View baseView){
		boolean valid = false;
		EditText weight = (EditText) baseView.findViewById(R.id.YourProfileWeight);
		String stringToValidate = weight.getText().toString().replaceAll("\\s", "");
		if (stringToValidate.length() == 0){
			weight.setError(getString(R.string.OnRampErrorMessageMissingField));
		}
		// Everything from the first "lbs" onward is cut, so "150.5 lbs" becomes "150.5lbs" and
		// then "150.5".
		if(stringToValidate.indexOf(weightPostfix) != -1){
			stringToValidate = stringToValidate.substring(0, stringToValidate.indexOf(weightPostfix));
		}
		// At most one decimal digit is accepted, so "150.25" fails. Accepted weights run from 99
		// inclusive up to 1001 exclusive.
		if(stringToValidate.matches("^[0-9]+(\\.[0-9])?$")){
			float number = Float.valueOf(stringToValidate);
			if(number >= 99 && number < 1001)
				valid = true;
			else
				valid = false;
		}
		if(valid){
			// Before sign-in, the entry sets both starting and current weight, creating the user
			// first if none exists; after sign-in only the current weight changes.
			if (!UserManager.isLoggedIn()) {
				if(UserManager.user == null) UserManager.resetUser();
				
				UserManager.user.startingWeight = Float.valueOf(stringToValidate);
				UserManager.user.currentWeight = UserManager.user.startingWeight;
				
			}else{
				UserManager.user.currentWeight = Float.valueOf(stringToValidate);
			}
			
			weight.setText(stringToValidate + " " +weightPostfix);
			weight.setError(null);
			EditText heightFt = (EditText) baseView.findViewById(R.id.YourProfileHeightFeet);
			
			// getHeightFeet returns 0 for anything outside 4 to 8, which fails here. setUserHeight
			// already counts an invalid inches field as 0 and runs again once inches pass.
			if(getHeightFeet() > 0){
				setUserHeight();
				heightFt.setError(null);
				EditText heightInches = (EditText) baseView.findViewById(R.id.YourProfileHeightInches);
				if(getHeightInches() > -1){
					setUserHeight();
					heightInches.setError(null);
					EditText age = (EditText) baseView.findViewById(R.id.YourProfileAge);
					stringToValidate = age.getText().toString().replaceAll("\\s", "");
					if(stringToValidate.indexOf(agePostfix) != -1){
						stringToValidate = stringToValidate.substring(0, stringToValidate.indexOf(agePostfix));
					}
					// Only plain digits pass. A digit string too large for int throws
					// NumberFormatException and counts as invalid. Accepted ages are 18 to 100.
					if(stringToValidate.matches("^[0-9]+$")){
						try {
							int number = Integer.valueOf(stringToValidate);
							if(number > 17 && number < 101)
								valid = true;
							else
								valid = false;
						} catch (NumberFormatException e) {
							valid = false;
						}
					}else{
						valid = false;
					}
					if(valid){
						UserManager.user.age = Integer.valueOf(stringToValidate);
						age.setText(stringToValidate + " " + agePostfix);
						age.setError(null);
					}else{
						age.setError(getString(R.string.YourProfileErrorMessageAgeMismatch));
					}
				}else{
					heightInches.setError(getString(R.string.YourProfileErrorMessageHeightMismatch));
					valid = false;
				}
			}else{
				heightFt.setError(getString(R.string.YourProfileErrorMessageHeightMismatch));
				valid = false;
			}
		}else{
			weight.setError(getString(R.string.YourProfileErrorMessageWeightMismatch));
		}
		return valid;
	}
	
	/**
	 * A null view returns false without setting any error. Unlike profile weight, exactly 99 is
	 * rejected here, and the suffix is not added back to the field.
	 */
	protected boolean validateAndSetGoalWeight(View baseView){
		EditText goalWeight = (EditText) baseView;
		boolean valid = false;
		if(goalWeight != null){
			String stringToValidate = goalWeight.getText().toString().replaceAll("\\s", "");
			if (stringToValidate.length() == 0){
				goalWeight.setError(getString(R.string.OnRampErrorMessageMissingField));
				return false;
			}
			if(stringToValidate.indexOf(weightPostfix) != -1){
				stringToValidate = stringToValidate.substring(0, stringToValidate.indexOf(weightPostfix));
			}
			if(stringToValidate.matches("^[0-9]+(\\.[0-9])?$")){
				float number = Float.valueOf(stringToValidate);
				if(number > 99 && number < 1001)
					valid = true;
			}
			if(valid){
				UserManager.user.goalWeight = Float.valueOf(stringToValidate);
				goalWeight.setError(null);
			}else{
				goalWeight.setError(getString(R.string.YourProfileErrorMessageWeightMismatch));
			}
		}
		
		return valid;
	}
	
	/**
	 * Accepts whole numbers from 1200 to 5000 inclusive. An overlong digit string is caught as
	 * NumberFormatException and treated as invalid.
	 */
	protected boolean validateAndSetCaloriesBudget(View baseView){
		EditText cal = (EditText) baseView;
		String stringToValidate = cal.getText().toString().replaceAll("\\s", "");
		boolean valid = false;
		if (stringToValidate.length() == 0){
			cal.setError(getString(R.string.OnRampErrorMessageMissingField));
			return false;
		}
		if(stringToValidate.matches("^[0-9]+$")){
			try {
				int number = Integer.valueOf(stringToValidate);
				if(number >= 1200 && number <= 5000)
					valid = true;
			} catch (NumberFormatException e) {
				valid = false;
			}
		}
		if(valid){
			UserManager.user.calorieTarget = Integer.valueOf(stringToValidate);
			cal.setError(null);
		}else{
			cal.setError(getString(R.string.YourProfileErrorMessageCalorieBudgetMismatch));
		}
		return valid;
	}
	
	public void setUserHeight(){
		int ft = getHeightFeet();
		int inches = getHeightInches();
		if(ft > 0){
			if(inches == -1) inches = 0;
			// Height is stored in total inches, so 5 ft and 10 in gives 70. When feet are invalid,
			// the stored height is left unchanged.
			UserManager.user.height = (ft*12)+inches;
		}
	}
	
	/**
	 * Uses getActivity(), so the fragment must be attached and the field must exist in the
	 * activity's views. Returns 0 when the text is empty, non-numeric or outside 4 to 8.
	 */
	public int getHeightFeet(){
		EditText heightFt = (EditText) getActivity().findViewById(R.id.YourProfileHeightFeet);
		int ftHeight = 0;
		String stringToValidate = heightFt.getText().toString().replaceAll("\\s", "");
		if(stringToValidate.indexOf(heightFtPostfix) != -1){
			stringToValidate = stringToValidate.substring(0, stringToValidate.indexOf(heightFtPostfix));
		}
		if(stringToValidate.length() > 0 && TextUtils.isDigitsOnly(stringToValidate)){
			double number = Double.valueOf(stringToValidate);
			// A very long digit string still parses as a double, and the cast clamps it to
			// Integer.MAX_VALUE, so it simply fails the range check.
			int ftNum = (int) number;
			if(ftNum > 3 && ftNum < 9){
				ftHeight = ftNum;
				// Writing the suffix back is harmless on the next read, because spaces and the
				// suffix are stripped before parsing.
				heightFt.setText(stringToValidate + " " + heightFtPostfix);
			}
		}
		return ftHeight;
	}
	
	public int getHeightInches(){
		EditText heightInches = (EditText) getActivity().findViewById(R.id.YourProfileHeightInches);
		// -1 marks an empty or invalid inches field, because 0 is a valid entry; accepted values
		// are 0 to 11.
		int inchesHeight = -1;
		String stringToValidate = heightInches.getText().toString().replaceAll("\\s", "");
		if(stringToValidate.indexOf(heightInPostfix) != -1){
			stringToValidate = stringToValidate.substring(0, stringToValidate.indexOf(heightInPostfix));
		}
		if(stringToValidate.length() > 0 && TextUtils.isDigitsOnly(stringToValidate)){
			double number = Double.valueOf(stringToValidate);
			int inNum = (int) number;
			if(inNum >= 0 && inNum < 12){
				heightInches.setText(stringToValidate + " " + heightInPostfix);
				inchesHeight = inNum;
			}
		}
		return inchesHeight;
	}
}
