/*
 * Collects the profile values used by onboarding: weight, height in feet and inches, gender and
 * age. The fields are prefilled from UserManager.user, which is created first if it is absent.
 * Each text field is written either from stored values in onCreateView or by a picker callback,
 * and both add a unit suffix. Next, or Done on the age field, copies the spinner's gender into the
 * user. It then needs a connection and a passing validateAndSetProfileData on the container layout
 * before pushing SetYourGoalWeightFragment, while Previous hides the keyboard and pops back.
 */
package com.eh.jm.onramp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.eh.android.utils.NetworkUtils;
import com.eh.android.utils.uicomponents.pickers.EHNumberPicker;
import com.eh.android.utils.uicomponents.pickers.HeightPicker;
import com.eh.android.utils.uicomponents.pickers.WeightPicker;
import com.eh.jm.R;
import com.eh.jm.base.JMActivity;
import com.eh.jm.base.JMAlertDialog;
import com.eh.jm.usersettings.OnUserSettingsSyncListener;
import com.eh.shared.appmanager.user.Gender;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.appmanager.user.sync.settings.SyncUserSettingsResponse;

public class YourProfileFragment extends OnRampBaseFragment implements View.OnTouchListener,
    View.OnClickListener, OnUserSettingsSyncListener, WeightPicker.OnWeightChangeListener,
    HeightPicker.OnHeightChangeListener, EHNumberPicker.OnNumberChangeListener {

  public final static String TRACKING_GROUP = "OnRamp";
  public final static String TRACKING_ID = "YourProfileOnRamp";

  View yourProfileView;

  private EditText heightFeet = null;
  private EditText heightInches = null;
  private EditText weight = null;
  private EditText age = null;

  @Override
  public String getTrackingEventId() {
    return YourProfileFragment.TRACKING_ID;
  }

  @Override
  public String getTrackingEventGroup() {
    return YourProfileFragment.TRACKING_GROUP;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    super.onCreateView(inflater, container, savedInstanceState);

    // Resetting here gives all the UserManager.user reads below an object to work on.
    if (UserManager.user == null) {
      UserManager.resetUser();
    }

    yourProfileView = inflater.inflate(R.layout.your_profile_fragment, container, false);

    weight = (EditText) yourProfileView.findViewById(R.id.YourProfileWeight);
    weight.setOnTouchListener(this);
    
    // A starting weight stands in for a missing current weight, so a returning user sees it
    // prefilled.
    if (UserManager.user.startingWeight > 0 && UserManager.user.currentWeight <= 0) {
      UserManager.user.currentWeight = UserManager.user.startingWeight;
    }
    
    if (UserManager.user.currentWeight > 0) {
      weight.setText(String.valueOf(UserManager.user.currentWeight) + " lbs");
    }

    heightFeet = (EditText) yourProfileView.findViewById(R.id.YourProfileHeightFeet);
    heightFeet.setOnTouchListener(this);

    heightInches = (EditText) yourProfileView.findViewById(R.id.YourProfileHeightInches);
    heightInches.setOnTouchListener(this);

    // Height is stored in inches and split for display, so an integer height of 70 shows "5 ft"
    // and "10 in".
    if (UserManager.user.height > 0) {
      heightFeet.setText(String.valueOf(UserManager.user.height / 12) + " ft");
      heightInches.setText(String.valueOf(UserManager.user.height % 12) + " in");
    }

    Spinner gender = (Spinner) yourProfileView.findViewById(R.id.YourProfileGender);
    ArrayAdapter<CharSequence> adapter =
        ArrayAdapter.createFromResource(getActivity(), R.array.GenderArray,
            R.layout.simple_spinner_item);

    adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    gender.setAdapter(adapter);

    // Position 0 is treated as female and 1 as everything else, so this relies on the order of
    // GenderArray.
    if (UserManager.user.gender == Gender.Female) {
      gender.setSelection(0);
    } else {
      gender.setSelection(1);
    }

    age = (EditText) yourProfileView.findViewById(R.id.YourProfileAge);
    age.setOnTouchListener(this);

    if (UserManager.user.age > 0) {
      age.setText(String.valueOf(UserManager.user.age) + " yrs");
    }

    // Done on the age keyboard acts as Next; returning false lets the editor finish its own Done
    // handling.
    age.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_DONE) {
          nextOrSaveClickEvent();
        }
        return false;
      }

    });

    Button previous = (Button) yourProfileView.findViewById(R.id.YourProfilePrevious);
    previous.setOnClickListener(this);

    Button next = (Button) yourProfileView.findViewById(R.id.YourProfileNext);
    next.setOnClickListener(this);

    // A logged-in user gets Cancel and Next labels instead of the onboarding ones.
    if (UserManager.isLoggedIn()) {

      previous.setText(R.string.SettingsTextCancelButton);
      next.setText(R.string.SettingsTextNextButton);

    }

    return yourProfileView;
  }

  @Override
  public void onResume() {

    super.onResume();

    this.requestFocus();

  }

  private void requestFocus() {

    // Focus goes to age when it already has text, otherwise to weight. The null checks cover a
    // call made before onCreateView assigns the fields.
    if (age != null && age.getText().length() > 0) {

      age.requestFocus();

    } else if (weight != null) {

      weight.requestFocus();

    }

  }

  public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

    // Acts only when the view passed in carries the spinner's id, and then turns the selected
    // item's text into a Gender.
    if (view.getId() == R.id.YourProfileGender) {
      Object item = parent.getItemAtPosition(pos);
      UserManager.user.gender = Gender.fromString(item.toString());
    }

  }

  public void onNothingSelected(AdapterView<?> parent) {
    // do nothing
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {

    // Returning false lets touches on the fields reach their normal handling.
    return false;

  }

  @Override
  public void onWeightChange(int integerWeightPart, double fractionalWeightPart, String units) {

    // Uses the same formatting as the goal weight screen: fractions under 0.1 are dropped, so 170
    // and 0.05 gives "170 lbs" while 170 and 0.4 gives "170.4 lbs".
    double currentWeight = integerWeightPart + fractionalWeightPart;
    boolean isIntegerWeight = fractionalWeightPart < 0.1;

    String text;
    if (isIntegerWeight) {
      text = String.format("%d %s", (int) currentWeight, "lbs");
    } else {
      text = String.format("%.1f %s", currentWeight, "lbs");
    }
    weight.setText(text);
  }

  @Override
  public void onHeightChange(int feetPart, int inchesPart) {
    // Each part is written with a space before its postfix, so feet 5 and inches 10 become "5 "
    // and "10 " followed by the postfix values.
    this.heightFeet.setText(Integer.toString(feetPart) + " " + heightFtPostfix);
    this.heightInches.setText(Integer.toString(inchesPart) + " " + heightInPostfix);
  }

  @Override
  public void onNumberChange(int _age) {
    // Picker values overwrite the field with the same "yrs" suffix used when prefilling from the
    // stored age.
    age.setText(Integer.toString(_age) + " yrs");
  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {

      case R.id.YourProfilePrevious:
        // Focus is moved to weight before the keyboard is forced closed and the screen is popped.
        weight.requestFocus();
        JMActivity activity = (JMActivity) getActivity();
        activity.hideKeyboardForce();
        popFragment();
        return;

      case R.id.YourProfileNext:
        nextOrSaveClickEvent();
        break;

      default:
        // do nothing;
        break;
    }

  }

  private void nextOrSaveClickEvent() {

    Spinner gender = (Spinner) yourProfileView.findViewById(R.id.YourProfileGender);
    // Gender is copied from the spinner before the network check, so it stays on the user even
    // when the connection alert is shown.
    UserManager.user.gender = Gender.fromString(gender.getSelectedItem().toString());

    if (NetworkUtils.hasNetworkConnection(getActivity())) {

      // The container is looked up through the activity rather than this fragment's view, so it
      // must already be in the activity's view hierarchy.
      LinearLayout layout = (LinearLayout) getActivity().findViewById(R.id.YourProfileContainer);
      boolean valid = validateAndSetProfileData(layout);

      if (valid) {
        pushFragment(new SetYourGoalWeightFragment());
      }

    } else {
      JMAlertDialog.showNoConnectionAlertDialog(getActivity());
    }
  }

  @Override
  public void onUserSettingsSyncFinished(SyncUserSettingsResponse response, boolean isSuccessful) {

    // The screen closes only on a successful sync and stays open on failure.
    if (isSuccessful) {
      popFragment();
    }
  }
}
