/*
 * Shows one day of a fitness plan. Fragment arguments, built by the static helpers, give the
 * level, schedule, week and day, and FitnessPlanFacade returns that day's workouts. The day is
 * then drawn as a rest day, as a cardio day listing parsed cardio workouts, or as a list of
 * workouts grouped into sections under a header with the day number, level and days left. A
 * Wearable-API GoogleApiClient is built in onCreate, connected in onStart and disconnected in
 * onStop, and its callbacks decide whether a button that sends the day's workouts to a wearable
 * device is shown. Tapping a row opens exercise details or a cardio description.
 */
package com.eh.jm.fitnessPlan;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.eh.android.utils.DateUtil;
import com.eh.android.utils.logger.Logger;
import com.eh.jm.R;
import com.eh.jm.base.JMListFragment;
import com.eh.jm.exercises.ExerciseDetailActivity;
import com.eh.jm.exercises.SeparatedListAdapter;
import com.eh.jm.fragments.JMAlertDialogFragment;
import com.eh.jm.wear.WearableDeviceBridge;
import com.eh.shared.appmanager.Enums;
import com.eh.shared.appmanager.fitnessplan.CardioWorkout;
import com.eh.shared.appmanager.fitnessplan.Workout;
import com.eh.shared.appmanager.inapppurchases.LocationFrom;
import com.eh.shared.appmanager.user.FitnessLevel;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.tracking.flurry.FlurryHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

/**
 * Fitness plan planner fragment to show list of exercises for provide day
 * 
 */
public class FitnessPlanDayListFragement extends JMListFragment
		implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Argument keys written by the static builders and read by the private getters, which return
     * -1 when a key is missing.
     */
    public static final String BUNDLE_PARAMS_FITNESSPLAN_LEVEL = "fitness_level";
    public static final String BUNDLE_PARAMS_FITNESSPLAN_SCHEDULE = "fitness_schedule";
    public static final String BUNDLE_PARAMS_FITNESSPLAN_DAY = "fitnessplan_day";
    public static final String BUNDLE_PARAMS_FITNESSPLAN_WEEK = "fitnessplan_week";
    public static final String BUNDLE_PARAMS_FITNESSPLAN_START_DATE = "fitness_plan_startdate";
	/**
	 * With the DATE type, week and day come from a calendar date via addPlanDateArguments, and the
	 * pager adapter recomputes them for each page; with the UID type, or any other non-empty
	 * value, the stored week and day are used as given.
	 */
	public static final String BUNDLE_PARAMS_FITNESSPLAN_GENERATION_TYPE = "ftinessplan_generation_type";
	public static final String FITNESSPLAN_GENERATION_TYPE_DATE = "ftinessplan_generation_type_date";
	public static final String FITNESSPLAN_GENERATION_TYPE_UID = "ftinessplan_generation_type_uid";

	/* Fragment statistics */
	public static final String TRACKING_ID = "FitnessPlannerDay";
	public static final String TRACKING_GROUP = "FitnessPlanner";

	public static final String LOGTAG = FitnessPlanDayListFragement.class.getSimpleName();
    private static final Logger LOG = Logger.getLogger(LOGTAG);

	// Google API integration
	private GoogleApiClient googleApiClient;
	/**
	 * Found and cached by updateStartOnWearButton so that workoutSendResultListener can enable it
	 * again; null until then.
	 */
	private View startWorkoutButton;
	/**
	 * Set by onConnected and onConnectionFailed; the wearable button is shown only while this is
	 * true.
	 */
	private boolean isGoogleApiConnected;

	private ArrayList<Workout> workouts;

	/**
	 * Chosen in onCreateView and read later by updateStartOnWearButton, which shows the wearable
	 * button only for WORKOUT_DAY.
	 */
	private WorkoutDisplayType workoutDisplayType;

	private View mView = null;

	public enum WorkoutDisplayType {
		REST_DAY,
		CARDIO_DAY,
		WORKOUT_DAY
	}

	/**
	 * The result of sending a workout may arrive off the UI thread, so the work is posted to the
	 * button's thread. The button, disabled in its click handler, is enabled again here. A null
	 * result shows a not-connected toast; a successful status shows a started toast; a failed
	 * status is only logged.
	 */
	private final ResultCallback<DataApi.DataItemResult> workoutSendResultListener = new ResultCallback<DataApi.DataItemResult>() {
		@Override
		public void onResult(final DataApi.DataItemResult result) {
			if (startWorkoutButton != null) {
				startWorkoutButton.post(new Runnable() {
					@Override
					public void run() {
						startWorkoutButton.setEnabled(true);

						if (result == null) {
							LOG.w("workoutSendResultListener.onResult(): result is NULL, probably exception during workout data preparing process, check the logs");
							Toast.makeText(getActivity(), R.string.wearable_device_not_connected_message, Toast.LENGTH_SHORT).show();
						} else {
							LOG.d("workoutSendResultListener.onResult(): receive result - " + result.getStatus());
							if (result.getStatus().isSuccess()) {
								Toast.makeText(getActivity(), R.string.started_on_wearable_device_message, Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			}
		}
	};

	/**
	 * @return setup bundle with the item data
	 */
	public static Bundle getArguments(int fitnessLevel, int fitnessPlan, int week, int day) {
		// The UID type tells the pager adapter not to replace week and day with values derived
		// from a date.
		Bundle arguments = new Bundle();
		arguments.putString(BUNDLE_PARAMS_FITNESSPLAN_GENERATION_TYPE, FitnessPlanDayListFragement.FITNESSPLAN_GENERATION_TYPE_UID);

        return getArguments(fitnessLevel, fitnessPlan, week, day, arguments);
	}

	/**
	 * @return setup bundle with the item data
	 */
	public static Bundle getArguments(int fitnessLevel, int workoutSchedule, Calendar planDate, Calendar planStartDate) {
		// The start date must be added first: addPlanDateArguments reads it from the bundle to
		// compute the week, and falls back to today if it is absent.
		Bundle bundle = getArguments(
				fitnessLevel,
				workoutSchedule
		);

		bundle = addFitnessStartDateArguments(planStartDate, bundle);
		bundle = addPlanDateArguments(planDate, bundle);

		bundle.putString(BUNDLE_PARAMS_FITNESSPLAN_GENERATION_TYPE, FitnessPlanDayListFragement.FITNESSPLAN_GENERATION_TYPE_DATE);

        return bundle;
	}


	/**
	 * @return setup bundle with the item data
	 */
	public static Bundle getArguments(int fitnessLevel, int workoutSchedule) {
		Bundle arguments = new Bundle();

        arguments.putInt(FitnessPlanDayListFragement.BUNDLE_PARAMS_FITNESSPLAN_LEVEL, fitnessLevel);
        arguments.putInt(FitnessPlanDayListFragement.BUNDLE_PARAMS_FITNESSPLAN_SCHEDULE, workoutSchedule);

        return arguments;
	}

	/**
	 * @return setup bundle with the item data
	 */
	public static Bundle addFitnessStartDateArguments(Calendar planStartDate, Bundle bundle) {
        if (bundle == null) {
            bundle = new Bundle();
        }

		// Stored as epoch milliseconds; planStartDate must be non-null.
		bundle.putLong(FitnessPlanDayListFragement.BUNDLE_PARAMS_FITNESSPLAN_START_DATE, planStartDate.getTime().getTime());

		return bundle;
	}

	/**
	 * @return setup bundle with the item data
	 */
	public static Bundle addPlanDateArguments(Calendar planDate, Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}

		// When no positive start date is stored (a missing key reads as -1), week counting starts
		// from today.
		Calendar planStartDate = DateUtil.getToday();

		long dateLong = bundle.getLong(BUNDLE_PARAMS_FITNESSPLAN_START_DATE, -1);
		if (dateLong > 0) {
			planStartDate.setTime(new Date(dateLong));
		}

		// The week depends on both dates, the day on the plan date alone.
		int week = FitnessPlanFacade.getWeekInPlan(planStartDate, planDate);
		int day = FitnessPlanFacade.getDayInPlan(planDate);

		bundle.putString(BUNDLE_PARAMS_FITNESSPLAN_GENERATION_TYPE, FitnessPlanDayListFragement.FITNESSPLAN_GENERATION_TYPE_DATE);

		// Level and schedule are written back into the same bundle, defaulting to Beginner and
		// RestOnSundayAndWednesday, so the returned bundle always holds all four plan values.
		return getArguments(
                bundle.getInt(BUNDLE_PARAMS_FITNESSPLAN_LEVEL, FitnessLevel.Beginner.getIntValue()),
                bundle.getInt(BUNDLE_PARAMS_FITNESSPLAN_SCHEDULE, Enums.WorkoutSchedule.RestOnSundayAndWednesday.getValue()),
				week,
				day,
				bundle
        );
	}

	/**
	 * @return setup bundle with the item data
	 */
	protected static Bundle getArguments(int fitnessLevel, int workoutSchedule, int week,
                                         int day, Bundle arguments) {
		// Writes into and returns the given bundle, which must be non-null.
		arguments.putInt(FitnessPlanDayListFragement.BUNDLE_PARAMS_FITNESSPLAN_LEVEL, fitnessLevel);
		arguments.putInt(FitnessPlanDayListFragement.BUNDLE_PARAMS_FITNESSPLAN_SCHEDULE, workoutSchedule);
		arguments.putInt(FitnessPlanDayListFragement.BUNDLE_PARAMS_FITNESSPLAN_WEEK, week);
		arguments.putInt(FitnessPlanDayListFragement.BUNDLE_PARAMS_FITNESSPLAN_DAY, day);

		return arguments;
	}

	@Override
	protected boolean getRetainState () {
		return false;
	}

	@Override
	public String getTrackingEventId() {
		return TRACKING_ID;
	}

	@Override
	public String getTrackingEventGroup() {
		return TRACKING_GROUP;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Built once per fragment instance, with this fragment receiving connection success,
		// suspension and failure.
		googleApiClient = new GoogleApiClient.Builder(getActivity()).addApi(Wearable.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Connecting is asynchronous, so onConnected may run after onCreateView has built the view
		// that holds the wearable button.
		googleApiClient.connect();
	}

	@Override
	public void onStop() {
		super.onStop();

		// Balances the connect in onStart; the next onStart reconnects and runs the callbacks
		// again.
		googleApiClient.disconnect();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

        // Reset each time the view is built; only the checks below change it.
        workoutDisplayType = WorkoutDisplayType.WORKOUT_DAY;

		FitnessPlanFacade facade = new FitnessPlanFacade();

		Bundle bundle = getArguments();

		int fitnessLevel = getFitnessLevel(bundle);
		int planDay = getFitnessDay(bundle);

		// Missing arguments reach the facade as -1.
		workouts = facade.getWorkouts(
				getActivity(),
				fitnessLevel,
				getFitnessSchedule(bundle),
				getFitnessWeek(bundle),
				planDay
		);

        // Only a day with exactly one workout can be a rest or cardio day, matched on its group
        // name ignoring case; any other count or name keeps WORKOUT_DAY.
        if (workouts.size() == 1) {
            Workout workout = workouts.get(0);
            if (workout.getGroupName().equalsIgnoreCase("Rest Day")) {
                workoutDisplayType = WorkoutDisplayType.REST_DAY;
            } else if (workout.getGroupName().equalsIgnoreCase("Cardio Day")) {
                workoutDisplayType = WorkoutDisplayType.CARDIO_DAY;
            }
        }

        // Cardio day layout
        if (workoutDisplayType == WorkoutDisplayType.CARDIO_DAY) {
            // The cardio list is built from parsed cardio workouts, not from the day's plan
            // workouts.
            mView = inflater.inflate(R.layout.fitnessplan_cardioday, container, false);

            // Fetch cardio workouts
            ArrayList<CardioWorkout> cardioWorkouts = FitnessPlanFacade.parseCardioWorkouts(getActivity());

            FitnessPlanCardioDayAdapter cardioAdapter = new FitnessPlanCardioDayAdapter(
                    getActivity(),
                    cardioWorkouts,
                    R.layout.table_row_title
            );

            setListAdapter(cardioAdapter);
        }

        else if (workoutDisplayType == WorkoutDisplayType.REST_DAY) {
            // Rest day layout
            mView = inflater.inflate(R.layout.fitnessplan_restday, container, false);

		} else {
			// Regular layout
			mView = inflater.inflate(R.layout.fitnessplan_day_workout_list, container, false);

			// Setup adapter
			attachAdapter(workouts);
		}

		/* Just show details and exit */
		renderHeaderView(
				fitnessLevel,
				getFitnessWeek(bundle),
				planDay
		);

		return mView;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The clicked item comes from whichever adapter onCreateView set, so it can be a
		// CardioWorkout or a plan row.
		Object selectedItem = l.getAdapter().getItem(position);

		if (selectedItem instanceof CardioWorkout) {
			CardioWorkout workout = (CardioWorkout) selectedItem;

			// Show an alert dialog with the description for the workout.
			JMAlertDialogFragment.showAlertDialog(
					getActivity(),
					workout.getTitle(),
					workout.getDescription()
			);

			FlurryHelper.FitnessPlanEventTracker.trackItemClick(workout.getTitle());
		} else {
			// The exercise id is read from a text view in the row; the detail screen opens only
			// when that text is digits and parses to a positive id.
			TextView mExerciseIdView = (TextView) v.findViewById(R.id.fitnessWorkoutMExerciseId);
			if (mExerciseIdView != null && TextUtils.isDigitsOnly(mExerciseIdView.getText().toString())) {
				int mExerciseId = Integer.parseInt(mExerciseIdView.getText().toString());
				if (mExerciseId > 0) {
					Intent intent = new Intent(getActivity(), ExerciseDetailActivity.class);

					intent.putExtras(ExerciseDetailActivity.getArguments(
							mExerciseId,
							LocationFrom.FPLAN
					));

					startActivity(intent);
				}
			}

			// Tracking runs whether or not the detail screen was opened.
			if (selectedItem instanceof Workout) {
				String exercise = ((Workout) selectedItem).getExerciseName();

				FlurryHelper.FitnessPlanEventTracker.trackItemClick(exercise);
			}
		}
	}

	//region - GoogleApiClient implementation

	@Override
	public void onConnected(Bundle bundle) {
		LOG.d("onConnected()");

		// The flag is set before the button update so that the update sees the connection.
		isGoogleApiConnected = true;
		updateStartOnWearButton();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// A suspension leaves the flag and button unchanged.
		LOG.d("onConnectionSuspended(): cause - " + cause);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		LOG.w("onConnectionFailed(): connectionResult - " + connectionResult);
		isGoogleApiConnected = false;
		updateStartOnWearButton();
	}

	//endregion

	private int getFitnessLevel(Bundle bundle) {
		return bundle.getInt(
                FitnessPlanDayListFragement.BUNDLE_PARAMS_FITNESSPLAN_LEVEL,
                -1
        );
	}

	private int getFitnessSchedule(Bundle bundle) {
		return bundle.getInt(
                FitnessPlanDayListFragement.BUNDLE_PARAMS_FITNESSPLAN_SCHEDULE,
                -1
        );
	}

	private int getFitnessWeek(Bundle bundle) {
		return bundle.getInt(BUNDLE_PARAMS_FITNESSPLAN_WEEK, -1);
	}

	private int getFitnessDay(Bundle bundle) {
		return bundle.getInt(BUNDLE_PARAMS_FITNESSPLAN_DAY, -1);
	}

	private void renderHeaderView(int fitnessLevel, int week, int day) {
		// For non-subscribers the header is hidden and nothing else is drawn; if the layout has no
		// header view, the full header is still drawn.
		if (!UserManager.isSubscribed()) {
			View header = mView.findViewById(R.id.fitnessPlanDayHeaderLayout);
			if (header != null) {
				header.setVisibility(View.GONE);
				return;
			}
		}

		Resources resources = mView.getResources();

		// The day number within the whole plan, built from week and day; it is also used for the
		// days-left count below.
		int daysInPlan = FitnessPlanFacade.getDaysInPlan(week, day);

		TextView tv = (TextView) mView.findViewById(R.id.fitnessPlanDayHeaderDay);
		tv.setText(String.format(
				resources.getString(R.string.fitnessplan_planday_header_day),
				daysInPlan
            )
        );

		FitnessLevel level = FitnessLevel.fromInt(fitnessLevel);

		tv = (TextView) mView.findViewById(R.id.fitnessPlanDayHeaderFitnessLevel);
		tv.setText(String.format(
				resources.getString(R.string.fitnessplan_planday_header_fitnesslevel),
				level.toString()
			)
		);

		tv = (TextView) mView.findViewById(R.id.fitnessPlanDayHeaderFitnessDetails);

		// Hardcore is treated as the top level, so there is no next level to describe and no
		// fromInt lookup past it.
		if (level == FitnessLevel.Hardcore) {
			// No next level to describe
			tv.setVisibility(View.GONE);
		} else {
			int totalDaysInPlay = FitnessPlanFacade.getTotalDaysInFitnessPlan();
			// For example, a total of 84 and a day number of 10 give 74 days left; a day number of
			// 90 would give -6, which is shown as 0.
			int daysLeftInPlan = totalDaysInPlay - daysInPlan;

			// Never show a negative number of days left
			daysLeftInPlan = daysLeftInPlan < 0 ? 0 : daysLeftInPlan;

			tv.setText(String.format(
					resources.getString(R.string.fitnessplan_planday_header_description),
					daysLeftInPlan,
					FitnessLevel.fromInt(level.getIntValue() + 1).toString()
				)
			);
		}
	}

	private void updateStartOnWearButton() {
		View view = getView();
		// Connection callbacks can arrive before the view exists or after it is destroyed, so a
		// missing view is skipped.
		if (view == null) {
			LOG.w("updateStartOnWearButton(): fragment view is NULL - do nothing");
			return;
		}

		// Looked up again on every call and cached in the field for the send-result callback.
		startWorkoutButton = getView().findViewById(R.id.fitnessPlanDayHeaderStartWorkOut);

		LOG.d("updateStartOnWearButton(): startWorkoutButton - %s, workoutDisplayType - %s", startWorkoutButton, workoutDisplayType);

		if (startWorkoutButton == null) {
			LOG.w("updateStartOnWearButton(): button is NULL - do nothing");
			return;
		}

		// Converts 8 dp to pixels and truncates; at a display density of 2.0 this gives 16 px.
		int padding = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		LinearLayout startOnWearButtonContainer = (LinearLayout) view.findViewById(R.id.fitnessPlanDayHeaderStartWorkOutContainer);

		// Subscribers get the padded button and an INVISIBLE description, which keeps its space;
		// others see the description and an unpadded container.
		if (UserManager.isSubscribed()) {
			view.findViewById(R.id.fitnessPlanDayHeaderStartWorkOutDescription).setVisibility(View.INVISIBLE);

			startOnWearButtonContainer.setPadding(padding, padding, padding, padding);
		} else {
			view.findViewById(R.id.fitnessPlanDayHeaderStartWorkOutDescription).setVisibility(View.VISIBLE);

			startOnWearButtonContainer.setPadding(0, 0, 0, 0);
		}

        // All three conditions must hold; otherwise the button is hidden with GONE and no click
        // handler is set.
        if ((workoutDisplayType == WorkoutDisplayType.WORKOUT_DAY &&
				isGoogleApiConnected &&
				WearableDeviceBridge.isSupported(getActivity())
        )) {
            startWorkoutButton.setVisibility(View.VISIBLE);
            startWorkoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled until workoutSendResultListener enables it again, so repeated taps
                    // do not send the workout twice.
                    startWorkoutButton.setEnabled(false);
                    LOG.d("startWorkoutButton.onClick()");

                    // Non-subscribers send -1 as the day number; subscribers send the day computed
                    // from the fragment arguments.
                    int daysInPlan = -1;
					if (UserManager.isSubscribed()) {
						Bundle bundle = getArguments();
						int day = getFitnessDay(bundle);
						int week = getFitnessWeek(bundle);

						daysInPlan = FitnessPlanFacade.getDaysInPlan(week, day);
					}

                    WearableDeviceBridge.sendWorkout(
                        getActivity(),
                        googleApiClient,
                        workoutSendResultListener,
                        workouts,
                        daysInPlan,
                        false
                    );
                }
            });
        } else {
			LOG.w("updateStartOnWearButton(): cannot show startOnWear button");
			startWorkoutButton.setVisibility(View.GONE);
		}

	}

	/**
	 * Groups the workouts into sections and binds a sectioned adapter to the list
	 * @param workouts
	 */
	private void attachAdapter(ArrayList<Workout> workouts) {
		// LinkedHashMap keeps groups in the order they first appear, so sections follow the order
		// of the workouts.
		LinkedHashMap<String, ArrayList<Workout>> workoutSections = new LinkedHashMap<>();

		for (Workout item : workouts) {
			ArrayList<Workout> workoutItems = null;
			if (workoutSections.containsKey(item.getGroupName())) {
				workoutItems = workoutSections.get(item.getGroupName());
			}

			if (workoutItems == null) {
				workoutItems = new ArrayList<>();
			}

			// Items that are hidden or have no exercise name are left out, but their group still
			// gets an entry, so a group with only such items becomes an empty section.
			if (item.isShowExercise() && !TextUtils.isEmpty(item.getExerciseName())) {
				workoutItems.add(item);
			}

			workoutSections.put(item.getGroupName(), workoutItems);
		}


		// Each group becomes one section, headed by its group name, with a
		// FitnessPlanWorkoutAdapter for its items.
		SeparatedListAdapter adapter = new SeparatedListAdapter(getActivity(), R.layout.list_header);

		for (String workoutKey : workoutSections.keySet()) {

			FitnessPlanWorkoutAdapter planAdapterSection = new FitnessPlanWorkoutAdapter(
					getActivity(),
					R.layout.fitnessplan_workout_view,
					workoutSections.get(workoutKey)
			);

			adapter.addSection(workoutKey, planAdapterSection);
		}

		setListAdapter(adapter);

	}
}
