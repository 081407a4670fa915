package com.eh.jm.fitnessPlan;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Log;

import com.eh.android.utils.DateUtil;
import com.eh.android.utils.NetworkUtils;
import com.eh.jm.R;
import com.eh.jm.database.DBAdapter;
import com.eh.jm.usersettings.UserSettingFacade;
import com.eh.shared.appmanager.fitnessplan.CardioWorkout;
import com.eh.shared.appmanager.fitnessplan.FitnessPlanDBRepository;
import com.eh.shared.appmanager.fitnessplan.Workout;
import com.eh.shared.appmanager.user.FitnessLevel;
import com.eh.shared.appmanager.user.User;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.appmanager.user.UserSettingsSyncStatus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class FitnessPlanFacade {

	public static final int WEEKS_IN_PLAN = 8;
	public static final String LOGTAG = FitnessPlanFacade.class.getSimpleName();

	/**
	 * Return the Workouts for an exercise plan 
	 * 
	 * @param activityContext
	 * @param fitnessLevel fitness level
	 * @param fitnessPlan
	 * @param fitnessWeek index relative within the fitness plan (easier for app usage)
	 * @param fitnessDay index relative within fitness plan (easier for app usage)
	 * @return
	 */
	public ArrayList<Workout> getWorkouts(Context activityContext, int fitnessLevel, int fitnessPlan, int fitnessWeek, int fitnessDay) {
		DBAdapter db = DBAdapter.getDBAdapter(activityContext);
		FitnessPlanDBRepository repos = new FitnessPlanDBRepository(db);
		// Callers pass a zero-based week, but workout UIDs use one-based weeks, so week index 0
		// looks up week 1.
		return repos.getWorkouts(getWorkoutUID(fitnessLevel, fitnessPlan, fitnessWeek+1, fitnessDay));
	}
		
	public void updateFitnessLevel(Activity activity, FitnessLevel fitnessLevel) {
		UserManager.getUser().fitnessLevel = fitnessLevel;
		// Resetting the start date to today restarts the week count used by getWeekInPlan and
		// showFitnessLevelChange.
		UserManager.getUser().fitnessPlanStartDate = DateUtil.getToday().getTime();
		// Marked as a local update, so the sync pushes the new level instead of pulling the old one.
		UserManager.getUser().syncStatusId = UserSettingsSyncStatus.UserSettingsSyncUpdate.getValue();
		// The change is saved locally first, so it is kept even when there is no connection for
		// the sync below.
		UserManager.save();

		if (NetworkUtils.hasNetworkConnection(activity)) {
			UserSettingFacade settings = new UserSettingFacade();
			settings.syncUserSettings(UserManager.getUser(), activity, true, null);
		}
	}

	/**
	 * Check if we should show fitness level change window or not
	 * @return
	 */
	public boolean showFitnessLevelChange() {
		// Returns true only for a subscribed user below Hardcore whose plan has run more than 56
		// days, counted from the Monday of its start week, and who has not seen the prompt in the
		// last 56 days. Any exception from getUser gives false.
		boolean shouldShowChange = false;
		User user = null;
		
		try {
			user = UserManager.getUser();
		} catch (Exception ex) {
			return shouldShowChange;
		}
		
		Log.i(LOGTAG, "current level: " + user.fitnessLevel.getIntValue() + " " + UserManager.isSubscribed());

		if (user.fitnessLevel.getIntValue() >= FitnessLevel.Hardcore.getIntValue()) {
			return shouldShowChange;	// no more levels after Hardcore level
		}
		
		if (!UserManager.isSubscribed()) {
			return shouldShowChange;
		}
		
		// check if time to move up in fitness levels.
		// using the start date for plan, find Monday of the week and then see how much time is elapsed
		
		int totalDaysInFitnessPlan = getTotalDaysInFitnessPlan();
		Calendar today = DateUtil.getToday();
		Calendar lastShownDate = UserManager.getFitnessLevelChangeDisplayDate();

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

		if (lastShownDate != null) {
			Log.i(LOGTAG, "lastShownDate: " + dateFormat.format(lastShownDate.getTime()));
			Log.i(LOGTAG, "lastShownDate diff: " + DateUtil.getDaysSinceStartDate(lastShownDate, today));
		}
		
		// if the change was already shown within the length of a plan, do not bother
		if (lastShownDate!=null && DateUtil.getDaysSinceStartDate(lastShownDate, today) < totalDaysInFitnessPlan) {
			return shouldShowChange;
		}
		
		Calendar fitnessStartDate = Calendar.getInstance();
		fitnessStartDate.setTime(user.fitnessPlanStartDate);
		// Counting from Monday keeps this in step with getWeekInPlan, which also aligns to Monday.
		fitnessStartDate = DateUtil.getMondayOfWeek(fitnessStartDate);
		
		
		Log.i(LOGTAG, "fitnessStartDate: " + dateFormat.format(fitnessStartDate.getTime()));
		Log.i(LOGTAG, "fitnessStartDate diff: " + DateUtil.getDaysSinceStartDate(fitnessStartDate, today));
		
		int totalDaysInPlan = DateUtil.getDaysSinceStartDate(fitnessStartDate, today);
		
		// The comparison is strictly greater: day 56 after that Monday is still inside the plan,
		// and day 57 triggers the prompt.
		if (totalDaysInPlan > totalDaysInFitnessPlan) {
			// time to change the level
			shouldShowChange = true;
		}
		
		return shouldShowChange;
	}

	/**
	 * Parse and return cardio workouts
	 * @param context
	 * @return
	 */
	public static ArrayList<CardioWorkout> parseCardioWorkouts(Context context) {
		ArrayList<CardioWorkout> workouts = new ArrayList<CardioWorkout>();
		XmlResourceParser parser = context.getResources().getXml(R.xml.cardio_day_workout);
		try {
			// Every pass must reach parser.next(), or the loop never ends. Workout elements
			// without a non-empty title are skipped. On a parse or IO error, the workouts read so
			// far are still sorted and returned.
			while(parser.getEventType()!=XmlPullParser.END_DOCUMENT){
				if(!TextUtils.isEmpty(parser.getName()) && parser.getName().equalsIgnoreCase("workout")){
					if (!TextUtils.isEmpty(parser.getAttributeValue(null, "title"))) {
						CardioWorkout workout = new CardioWorkout();
						workout.setTitle(parser.getAttributeValue(null, "title"));
						workout.setDescription(parser.getAttributeValue(null, "body"));
						// A missing or non-numeric sortOrder throws NumberFormatException, which
						// neither catch below handles.
						workout.setSortOrder(Integer.parseInt(parser.getAttributeValue(null, "sortOrder")));
						workouts.add(workout);
					}
				}
				parser.next();
			}
		} catch (XmlPullParserException e) {
			Log.e(LOGTAG, "Failed to parse cardio workouts", e);
		} catch (IOException e) {
			Log.e(LOGTAG, "Failed to parse cardio workouts", e);
		} finally {
			parser.close();
		}

		// Sorts ascending by sortOrder. Collections.sort is stable, so workouts with equal values
		// keep their document order.
		Collections.sort(workouts, new Comparator<CardioWorkout>() {
			@Override
			public int compare(CardioWorkout lhs, CardioWorkout rhs) {
				return lhs.getSortOrder() > rhs.getSortOrder() ? 1 : (lhs.getSortOrder() == rhs.getSortOrder() ? 0 : -1);
			}
		});

		return workouts;
	}
	
	/**
	 * Plain concatenation with no separator: level 2, plan 1, week 4, day 5 gives "2145".
	 */
	public static String getWorkoutUID(int fitnessLevel, int fitnessPlan, int fitnessWeek, int fitnessDay) {
		return String.format("%s%s%s%s", fitnessLevel, fitnessPlan, fitnessWeek, fitnessDay);
	}
	
	/**
	 * Return the day index for a given date relative to beginning of the week,
	 * Monday is 1 and Sunday is 7
	 *  
	 * @param planDate
	 * @return
	 */
	public static int getDayInPlan(Calendar planDate) {
		// Unlike Calendar, where Sunday is 1, here Monday is 1 and Sunday is 7.
		int dayInPlan = 0;
		int dayOfWeek = planDate.get(Calendar.DAY_OF_WEEK);
		
		switch(dayOfWeek) {
		case Calendar.SUNDAY:
			dayInPlan = 7;
			break;
		
		case Calendar.MONDAY:
			dayInPlan = 1;
			break;
			
		case Calendar.TUESDAY:
			dayInPlan = 2;
			break;
	
		case Calendar.WEDNESDAY:
			dayInPlan = 3;
			break;
		case Calendar.THURSDAY:
			dayInPlan = 4;
			break;
		case Calendar.FRIDAY:
			dayInPlan = 5;
			break;
		case Calendar.SATURDAY:
			dayInPlan = 6;
			break;
		default:
			dayInPlan = 1;
			break;
		}
		
		return dayInPlan;
		
	}
	
	/**
	 * Return the week in plan for a date from the planner
	 * E.g. a date 17 days after the Monday of the start week
	 * will return week index of 2 
	 * 
	 * @param planStartDate
	 * @param planDate
	 * @return
	 */
	public static int getWeekInPlan(Calendar planStartDate, Calendar planDate) {
		Calendar mondayOfStartDate = DateUtil.getMondayOfWeek(planStartDate);
		int totalDaysInPlan = DateUtil.getDaysSinceStartDate(mondayOfStartDate, planDate);
		return getWeekInPlan(totalDaysInPlan);
	}
	
	/**
	 * Given an integer day number since start of the plan it returns the appropriate
	 * week in the plan.
	 * @param daysInPlan
	 * @return
	 */
	public static int getWeekInPlan(int daysInPlan) {
		// Integer division gives zero-based weeks: day 17 is week 2, and day 60 is week 8, which
		// wraps to 0. A negative day count is not wrapped: -10 gives week -1.
		int week = daysInPlan/7;
		if (week >= WEEKS_IN_PLAN) {
			// repeat plan
			week = week % WEEKS_IN_PLAN;
		}
		return week;		
	}
	
	/**
	 * Return the next fitness level
	 * if current level is Hardcore just return the current one (no other levels after Hardcore)
	 * @param fitnessLevel current level
	 * @return
	 */
	public static FitnessLevel getNextFitnessLevel(FitnessLevel fitnessLevel) {
		FitnessLevel nextFitnessLevel = fitnessLevel;
		// This relies on each next level having the current level's value plus one.
		if (fitnessLevel != FitnessLevel.Hardcore) {
			nextFitnessLevel = FitnessLevel.fromInt(fitnessLevel.getIntValue() + 1);
		}
		return nextFitnessLevel;
	}
	
	/**
	 * Bring day in plan relative to a week in plan
	 * @param weekIndex
	 * @param planDay
	 * @return
	 */
	public static int getDaysInPlan(int weekIndex, int planDay) {
		// Week 2, day 3 gives 17.
		return (weekIndex * 7) + planDay;
	}
	
	public static int getTotalDaysInFitnessPlan() {
		// 8 weeks of 7 days gives 56.
		return WEEKS_IN_PLAN * 7;	// days in weeks
	}

}
