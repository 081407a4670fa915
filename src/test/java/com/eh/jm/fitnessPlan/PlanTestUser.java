package com.eh.jm.fitnessPlan;

import com.eh.android.utils.DateUtil;
import com.eh.jm.AppTestSupport;
import com.eh.shared.appmanager.Enums;
import com.eh.shared.appmanager.user.FitnessLevel;
import com.eh.shared.appmanager.user.SubscriptionStatus;
import com.eh.shared.appmanager.user.User;
import com.eh.shared.appmanager.user.UserManager;

/** Test helpers of the fitness area. signIn signs a beginner in through the app's UserManager, with the plan starting today. */
public final class PlanTestUser {

    private static int nextServerId = 9100;

    private PlanTestUser() {
    }

    public static User signIn(boolean paid) {
        User user = AppTestSupport.signIn(nextServerId, "plan" + nextServerId++ + "@example.com");
        user.fitnessLevel = FitnessLevel.Beginner;
        user.workoutSchedule = Enums.WorkoutSchedule.RestOnSundayAndWednesday;
        user.fitnessPlanStartDate = DateUtil.getToday().getTime();
        UserManager.save();
        // Only test code sets the paid state.
        UserManager.setSubscriptionStatus(paid ? SubscriptionStatus.Subscribed : SubscriptionStatus.Unsubscribed);
        return UserManager.user;
    }
}
