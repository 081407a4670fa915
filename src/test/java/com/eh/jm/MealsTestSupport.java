package com.eh.jm;

import com.eh.shared.appmanager.Enums;
import com.eh.shared.appmanager.user.User;
import com.eh.shared.appmanager.user.UserManager;

/** Signs a user in the way the app keeps one: a row in the app's database and its ids in the preferences. */
public final class MealsTestSupport {

    /** Keeps this run's accounts apart from another test JVM's that shares the backend stand-in. */
    private static final int RUN = 1000000 + new java.util.Random().nextInt(1000) * 10000;

    private MealsTestSupport() {
    }

    public static User signIn(int sUserId) {
        User user = AppTestSupport.signIn(RUN + sUserId, "meals" + (RUN + sUserId) + "@example.com");
        user.startingWeight = 185;
        user.goalWeight = 160;
        user.calorieTarget = 1800;
        user.oxidizerLevel = Enums.OxidizerLevel.FastOxidizer;
        UserManager.save();
        return UserManager.user;
    }
}
