/*
 * Collects the four values that select a day's workouts: fitness level, schedule, plan week and
 * weekday. The defaults apply to anyone not subscribed. For subscribers, level and schedule come
 * from the logged-in user when known, and the weekday and week are computed from today and the
 * plan start date.
 */
package com.eh.jm.appwidget;

import android.content.Context;

import com.eh.android.utils.DateUtil;
import com.eh.jm.fitnessPlan.FitnessPlanFacade;
import com.eh.shared.appmanager.Enums.WorkoutSchedule;
import com.eh.shared.appmanager.user.FitnessLevel;
import com.eh.shared.appmanager.user.UserManager;

import java.util.Calendar;

/**
 * This is a POJO bean for the planner information.
 */

public class PlannerInfo {
    /**
     * Defaults are Beginner level, the rest-on-Sunday-and-Wednesday schedule, week 0 and weekday
     * 1.
     */
    public int fitnessLevel = FitnessLevel.Beginner.getIntValue();
    public int fitnessSchedule = WorkoutSchedule.RestOnSundayAndWednesday.getValue();
    public int fitnessWeek = 0;
    public int fitnessDayOfWeek = 1;

    public static PlannerInfo getPlannerInfo(Context pContext) {
        PlannerInfo plannerInfo = new PlannerInfo();
        if (UserManager.isSubscribed()) {
            if(UserManager.isLoggedIn() && UserManager.user != null) {
                if (UserManager.user.fitnessLevel != FitnessLevel.Unknown) {
                    plannerInfo.fitnessLevel = UserManager.user.fitnessLevel.getIntValue();
                }
                if (UserManager.user.workoutSchedule != WorkoutSchedule.Unknown) {
                    plannerInfo.fitnessSchedule = UserManager.user.workoutSchedule.getValue();
                }
            }
            if (UserManager.isSubscribed()) {
                plannerInfo.fitnessDayOfWeek = FitnessPlanFacade
                        .getDayInPlan(DateUtil.getToday());
                // Without a stored start date the start is today, so the week is computed from
                // today to today.
                Calendar startDate = DateUtil.getToday();
                if (UserManager.user != null && UserManager.user.fitnessPlanStartDate != null) {
                    startDate.setTime(UserManager.getUser().fitnessPlanStartDate);
                }
                plannerInfo.fitnessWeek = FitnessPlanFacade
                        .getWeekInPlan(startDate, DateUtil.getToday());
            }
        }
        return plannerInfo;
    }
}
