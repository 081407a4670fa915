/*
 * Lets the user pick a weekly workout schedule from a table built at runtime, with one row per
 * entry in the WorkoutTypes string array. Touching a row highlights it and records its 1-based
 * position in workoutScheduleIndex. onResume highlights the stored schedule the same way by
 * mapping the enum value back to a row, so row order must match the enum's values starting at 1.
 * Next or Save converts the index to the enum on the shared user. Logged-in users then get a local
 * save plus a settings sync whose callback pops the screen on success, while others move on to
 * MetabolicTypeFragment.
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
import com.eh.jm.usersettings.OnUserSettingsSyncListener;
import com.eh.jm.usersettings.UserSettingFacade;
import com.eh.shared.appmanager.Enums;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.appmanager.user.UserSettingsSyncStatus;
import com.eh.shared.appmanager.user.sync.settings.SyncUserSettingsResponse;

public class WorkoutScheduleFragment extends OnRampBaseFragment implements View.OnClickListener,
    View.OnTouchListener, OnUserSettingsSyncListener {

  public final static String TRACKING_GROUP = "OnRamp";
  public final static String TRACKING_ID = "WorkoutScheduleOnRamp";

  View workoutScheduleView;
  /**
   * Kept 1-based so it lines up with WorkoutSchedule values; it stays 1 until a row is touched or
   * onResume highlights a stored schedule.
   */
  int workoutScheduleIndex = 1;

  @Override
  public String getTrackingEventId() {
    return WorkoutScheduleFragment.TRACKING_ID;
  }

  @Override
  public String getTrackingEventGroup() {
    return WorkoutScheduleFragment.TRACKING_GROUP;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    super.onCreateView(inflater, container, savedInstanceState);

    workoutScheduleView = inflater.inflate(R.layout.workout_schedule_fragment, container, false);
    String[] schedulesArray = getResources().getStringArray(R.array.WorkoutTypes);

    TableLayout tableLayout = (TableLayout) workoutScheduleView
        .findViewById(R.id.WorkoutScheduleTypes);

    // generate TableRow(s) dynamically
    for (int workoutSchedule = 0; workoutSchedule < schedulesArray.length; workoutSchedule++) {

      // Each row is inflated with the table as parent so it gets the right layout params, but
      // attachToRoot is false because the row is added explicitly below.
      TableRow row = (TableRow) inflater.inflate(R.layout.table_row_title, tableLayout, false);

      TextView content = (TextView) row.findViewById(R.id.RowTitleTitleView);
      content.setText(schedulesArray[workoutSchedule]);
      content.setTypeface(null, Typeface.BOLD);
      tableLayout.addView(row);

      row.setOnTouchListener(this);

      // default schedule when the user has none set
      if (UserManager.user.workoutSchedule == Enums.WorkoutSchedule.Unknown) {
        UserManager.user.workoutSchedule = Enums.WorkoutSchedule.RestOnSundayAndWednesday;
      }

    }

    Button previous = (Button) workoutScheduleView.findViewById(R.id.WorkoutSchedulePrevious);
    previous.setOnClickListener(this);

    Button next = (Button) workoutScheduleView.findViewById(R.id.WorkoutScheduleNext);
    next.setOnClickListener(this);

    // For logged-in users this screen saves directly, hence the Cancel and Save labels.
    if (UserManager.isLoggedIn()) {

      previous.setText(R.string.SettingsTextCancelButton);
      next.setText(R.string.SettingsTextSaveButton);

    }

    return workoutScheduleView;

  }

  @Override
  public void onResume() {

    super.onResume();

    // An Unknown schedule has no row to highlight, so nothing is selected and workoutScheduleIndex
    // keeps its default.
    if (UserManager.user.workoutSchedule != Enums.WorkoutSchedule.Unknown) {
      setWorkoutSchedule(null);
    }

  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {

    // Runs for every touch event on a row, whether down, move or up; returning false leaves the
    // event for the row's other handling.
    setWorkoutSchedule(view);
    return false;

  }

  @Override
  public void onClick(View view) {

    if (view.getId() == R.id.WorkoutSchedulePrevious) {
      popFragment();
    } else if (view.getId() == R.id.WorkoutScheduleNext) {
      nextOrSaveClickEvent();
    }

  }

  public void setWorkoutSchedule(View view) {

    TableLayout tableLayout = (TableLayout) workoutScheduleView
        .findViewById(R.id.WorkoutScheduleTypes);

    // A touched row gives its child position; otherwise the stored enum value is shifted to a
    // 0-based position, so value 3 selects the third row.
    int index;
    if (view != null) {
      index = tableLayout.indexOfChild(view);
    } else {
      index = UserManager.user.workoutSchedule.getValue() - 1;
    }

    for (int row = 0; row < tableLayout.getChildCount(); row++) {
      View currentRow = tableLayout.getChildAt(row);
      // Only TableRow children take part, and every non-selected row is cleared to transparent so
      // a single highlight shows. For example, touching position 2 highlights it and sets
      // workoutScheduleIndex to 3.
      if (currentRow instanceof TableRow) {

        if (row == index) {
          currentRow.setBackgroundResource(R.drawable.background_style_four);
          workoutScheduleIndex = index + 1;
        } else {
          currentRow.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
      }
    }
  }

  private void nextOrSaveClickEvent() {

    if (NetworkUtils.hasNetworkConnection(getActivity())) {

      // The selection is written to the user on both branches, so the onboarding screens that
      // follow see it too.
      UserManager.user.workoutSchedule = Enums.WorkoutSchedule.fromValue(workoutScheduleIndex);

      if (UserManager.isLoggedIn()) {

        UserSettingFacade settings = new UserSettingFacade();

        // The user is marked for a settings update and saved locally before syncUserSettings is
        // called with this fragment as its listener.
        UserManager.user.syncStatusId =
            UserSettingsSyncStatus.UserSettingsSyncUpdate.getValue();
        UserManager.save();
        settings.syncUserSettings(UserManager.user, getActivity(), true, this);
      } else {
        pushFragment(new MetabolicTypeFragment());
      }
    } else {
      JMAlertDialog.showNoConnectionAlertDialog(getActivity());
    }
  }

  @Override
  public void onUserSettingsSyncFinished(SyncUserSettingsResponse response, boolean isSuccessful) {

    // The sync started in nextOrSaveClickEvent reports back here; the screen closes only on
    // success and stays open otherwise.
    if (isSuccessful) {
      popFragment();
    }
  }
}
