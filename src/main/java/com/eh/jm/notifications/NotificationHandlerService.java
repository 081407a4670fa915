/*
 * Runs on IntentService's worker thread each time the daily alarm fires. It first schedules the
 * next alarm and loads the user if needed. It then builds the planner's workouts for the current
 * day and, on a workout day, sends them to a connected wearable. The Google API client is
 * disconnected in both branches: after the send result arrives, or straight away when nothing is
 * sent.
 */
package com.eh.jm.notifications;

import android.app.IntentService;
import android.content.Intent;

import com.eh.android.utils.logger.Logger;
import com.eh.jm.appwidget.PlannerInfo;
import com.eh.jm.database.DBAdapter;
import com.eh.jm.fitnessPlan.FitnessPlanFacade;
import com.eh.jm.wear.WearableDeviceBridge;
import com.eh.shared.appmanager.fitnessplan.Workout;
import com.eh.shared.appmanager.user.UserManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

public class NotificationHandlerService extends IntentService
{
	private static final String TAG = NotificationHandlerService.class.getSimpleName();
	private static final Logger LOG = Logger.getLogger(TAG);

	public NotificationHandlerService()
	{
		super(TAG);
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		LOG.d("onHandleIntent(): receive new intent - " + intent);

		//Init next notification
		JMNotificationsManager.init(this);

		if (UserManager.user == null)
		{
			// The process may be started by the alarm alone, so the shared user may not be loaded
			// yet; it is read from the database here.
			UserManager.initWithDatabaseAdapter(DBAdapter.getDBAdapter(this.getApplicationContext()));
		}

		// connect() is only requested here. The client is handed to sendWorkout while the
		// connection may still be pending.
		final GoogleApiClient googleApiClient = prepareApiClient();
		List<Workout> workout = prepareWorkout();

		if (isWorkoutDay(workout))
		{
			LOG.d("onHandleIntent(): current day is workout day, send notification to wearable device");

			int currentDay = -1;
			if (UserManager.isSubscribed())
			{
				PlannerInfo plannerInfo = PlannerInfo.getPlannerInfo(this);
				// A flat day number from the planner position: week 2, day 3 gives 17. Users
				// without a subscription send -1.
				currentDay = plannerInfo.fitnessWeek * 7 + plannerInfo.fitnessDayOfWeek;
			}

			WearableDeviceBridge.sendWorkout(this, googleApiClient, new ResultCallback<DataApi.DataItemResult>()
			{
				@Override
				public void onResult(DataApi.DataItemResult result)
				{
					// Logs the outcome first, then releases the client, which has to stay
					// connected until the send completes.
					listener.onResult(result);
					googleApiClient.disconnect();
				}
			}, workout, currentDay, true);

		} else
		{
			googleApiClient.disconnect();
		}
	}

	/**
	 * Null or empty lists are never workout days. Subscribers need more than one entry, while any
	 * non-empty list for other users counts as a sample workout day.
	 */
	private boolean isWorkoutDay(List<Workout> workout)
	{
		LOG.d("isWorkoutDay(): workout - " + workout);

		boolean workoutDay = true;

		if (workout == null || workout.isEmpty())
		{
			LOG.w("isWorkoutDay(): workout is NULL or EMPTY");
			workoutDay = false;
		} else if (UserManager.isSubscribed())
		{
			if (workout.size() <= 1)
			{
				workoutDay = false;
			}
		} else
		{
			LOG.d("isWorkoutDay(): user is not subscribed, it is sample workout");
		}

		return workoutDay;
	}

	private List<Workout> prepareWorkout()
	{
		LOG.d("prepareWorkout()");
		PlannerInfo plannerInfo = PlannerInfo.getPlannerInfo(this);
		FitnessPlanFacade fitnessPlanFacade = new FitnessPlanFacade();
		List<Workout> workout = fitnessPlanFacade.getWorkouts(this, plannerInfo.fitnessLevel, plannerInfo.fitnessSchedule, plannerInfo.fitnessWeek, plannerInfo.fitnessDayOfWeek);

		return workout;
	}

	private GoogleApiClient prepareApiClient()
	{
		LOG.d("prepareApiClient()");
		GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).build();
		googleApiClient.connect();
		return googleApiClient;
	}

	/**
	 * Only logs the send result. A null result is reported as a likely missing wearable.
	 */
	private final ResultCallback<DataApi.DataItemResult> listener = new ResultCallback<DataApi.DataItemResult>()
	{
		@Override
		public void onResult(DataApi.DataItemResult result)
		{
			if (result == null)
			{
				LOG.w("onResult(): result is NULL, probably wearable device is not connected");
			} else
			{
				LOG.d("onResult(): result - " + result.getStatus());
			}
		}
	};
}
