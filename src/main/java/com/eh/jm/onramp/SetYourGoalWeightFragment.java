/*
 * Shows an onboarding screen for entering a goal weight, with a subtitle giving the healthy weight
 * range. The field is prefilled from the stored goal, or from UserManager's healthy weight when no
 * goal is set. The weight picker callback rewrites the same field, so that field is what
 * validation reads. The Next button and the keyboard's Done action both run nextOrSaveClickEvent,
 * which needs a network connection and a passing validateAndSetGoalWeight. It then pushes
 * CalorieBudgetFragment for logged-in users and FitnessLevelFragment for others, while Previous
 * pops back.
 */
package com.eh.jm.onramp;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.eh.android.utils.NetworkUtils;
import com.eh.android.utils.uicomponents.pickers.WeightPicker;
import com.eh.jm.R;
import com.eh.jm.base.JMActivity;
import com.eh.jm.base.JMAlertDialog;
import com.eh.jm.usersettings.OnUserSettingsSyncListener;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.appmanager.user.sync.settings.SyncUserSettingsResponse;

public class SetYourGoalWeightFragment extends OnRampBaseFragment implements View.OnClickListener,
    OnUserSettingsSyncListener, WeightPicker.OnWeightChangeListener {

  public final static String TRACKING_GROUP = "OnRamp";
  public final static String TRACKING_ID = "YourGoalWeightOnRamp";

  View yourGoalWeightView;
  /**
   * Assigned in onCreateView; onResume, the picker callback and nextOrSaveClickEvent all read it,
   * so none of them may run before the view is created.
   */
  private EditText goalWeight = null;

  @Override
  public String getTrackingEventId() {
    return SetYourGoalWeightFragment.TRACKING_ID;
  }

  @Override
  public String getTrackingEventGroup() {
    return SetYourGoalWeightFragment.TRACKING_GROUP;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    super.onCreateView(inflater, container, savedInstanceState);

    yourGoalWeightView = inflater.inflate(R.layout.your_goal_weight_fragment, container, false);
    goalWeight = (EditText) yourGoalWeightView.findViewById(R.id.YourGoalWeightGoalWeight);

    goalWeight.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done on the soft keyboard acts like the Next button; returning false lets the editor
        // still run its own Done handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          nextOrSaveClickEvent();
        }
        return false;
      }
    });

    Button previous = (Button) yourGoalWeightView.findViewById(R.id.YourGoalWeightPrevious);
    previous.setOnClickListener(this);

    Button next = (Button) yourGoalWeightView.findViewById(R.id.YourGoalWeightNext);
    next.setOnClickListener(this);

    // Logged-in users get settings button labels instead of the onboarding ones.
    if (UserManager.isLoggedIn()) {

      previous.setText(R.string.SettingsTextPreviousButton);
      next.setText(R.string.SettingsTextNextButton);

    }

    return yourGoalWeightView;
  }

  @Override
  public void onResume() {

    super.onResume();

    TextView healthyWeightRange =
        (TextView) yourGoalWeightView.findViewById(R.id.YourGoalWeightSubTitle);

    String selectGoalWeight =
        getActivity().getResources().getString(R.string.YourGoalWeightTextSubTitle);

    // The subtitle resource carries "[Min]" and "[Max]" placeholders, which are replaced with the
    // healthy range each time the screen resumes.
    selectGoalWeight = selectGoalWeight.replace("[Min]",
        String.valueOf(UserManager.getMinHealthyWeightRange()));
    selectGoalWeight = selectGoalWeight.replace("[Max]",
        String.valueOf(UserManager.getMaxHealthyWeightRange()));

    healthyWeightRange.setText(selectGoalWeight);

    double currentWeight;
    // A stored goal wins, while zero or negative counts as unset. The value goes through
    // String.valueOf of a double, so 150.0 is shown as "150.0" with no unit.
    if (UserManager.user.goalWeight > 0) {
      currentWeight = UserManager.user.goalWeight;
    } else {
      currentWeight = UserManager.getHealthyWeight();
    }

    goalWeight.setText(String.valueOf(currentWeight));
    goalWeight.requestFocus();

  }

  @Override
  public void onWeightChange(int integerWeightPart, double fractionalWeightPart, String units) {

    // Whole-pound text is used when the fraction is below 0.1. For example, 150 and 0.05 gives
    // "150 lbs", dropping the fraction, while 150 and 0.5 gives "150.5 lbs".
    double currentWeight = integerWeightPart + fractionalWeightPart;
    boolean isIntegerWeight = fractionalWeightPart < 0.1;

    String text;
    if (isIntegerWeight) {
      text = String.format("%d %s", (int) currentWeight, "lbs");
    } else {
      text = String.format("%.1f %s", currentWeight, "lbs");
    }
    goalWeight.setText(text);
  }

  @Override
  public void onClick(View v) {

    switch (v.getId()) {

      case R.id.YourGoalWeightPrevious:
        popFragment();
        return;

      case R.id.YourGoalWeightNext:
        nextOrSaveClickEvent();
        break;

      default:
        // do nothing
        break;

    }

  }

  private void nextOrSaveClickEvent() {
    // Focus is moved to the field before the keyboard is forced closed.
    goalWeight.requestFocus();
    JMActivity activity = (JMActivity) getActivity();
    activity.hideKeyboardForce();

    // Without a connection nothing is validated or stored; only the no-connection alert is shown.
    if (NetworkUtils.hasNetworkConnection(getActivity())) {

      boolean valid = validateAndSetGoalWeight(goalWeight);

      if (valid) {

        if (UserManager.isLoggedIn()) {
          pushFragment(new CalorieBudgetFragment());
        } else {
          pushFragment(new FitnessLevelFragment());
        }

      }

    } else {
      JMAlertDialog.showNoConnectionAlertDialog(getActivity());
    }
  }

  @Override
  public void onUserSettingsSyncFinished(SyncUserSettingsResponse response, boolean isSuccessful) {

    // The screen closes only on a successful sync and stays open otherwise.
    if (isSuccessful) {
      popFragment();
    }
  }

}
