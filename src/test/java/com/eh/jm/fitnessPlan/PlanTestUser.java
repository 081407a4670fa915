package com.eh.jm.fitnessPlan;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eh.android.utils.DateUtil;
import com.eh.jm.AppTestSupport;
import com.eh.jm.database.DBAdapter;
import com.eh.shared.appmanager.Enums;
import com.eh.shared.appmanager.user.FitnessLevel;
import com.eh.shared.appmanager.user.SubscriptionStatus;
import com.eh.shared.appmanager.user.User;
import com.eh.shared.appmanager.user.UserManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Test helpers of the fitness area. signIn signs a beginner in through the app's UserManager, with the plan starting today. */
public final class PlanTestUser {

    private static int nextServerId = 9100;

    private PlanTestUser() {
    }

    public static User signIn(boolean paid) {
        AppTestSupport.startBackend();
        AppTestSupport.resetApp();
        User user = UserManager.initWithDatabaseAdapter(DBAdapter.getDBAdapter(RuntimeEnvironment.getApplication()));
        user.email = "plan" + nextServerId + "@example.com";
        user.sUserId = nextServerId++;
        user.fitnessLevel = FitnessLevel.Beginner;
        user.workoutSchedule = Enums.WorkoutSchedule.RestOnSundayAndWednesday;
        user.fitnessPlanStartDate = DateUtil.getToday().getTime();
        UserManager.save();
        UserManager.signIn();
        // Only test code sets the paid state.
        UserManager.setSubscriptionStatus(paid ? SubscriptionStatus.Subscribed : SubscriptionStatus.Unsubscribed);
        return UserManager.user;
    }

    /** The texts of the shown text views under view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                texts.add(((TextView) view).getText().toString());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return texts;
    }
}
