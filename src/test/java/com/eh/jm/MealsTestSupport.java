package com.eh.jm;

import com.eh.jm.database.DBAdapter;
import com.eh.shared.appmanager.Enums;
import com.eh.shared.appmanager.user.User;
import com.eh.shared.appmanager.user.UserManager;

import org.robolectric.RuntimeEnvironment;

/** Signs a user in the way the app keeps one: a row in the app's database and its ids in the preferences. */
public final class MealsTestSupport {

    /** Keeps this run's accounts apart from another test JVM's that shares the backend stand-in. */
    private static final int RUN = 1000000 + new java.util.Random().nextInt(1000) * 10000;

    private MealsTestSupport() {
    }

    public static User signIn(int sUserId) {
        AppTestSupport.startBackend();
        AppTestSupport.resetApp();
        User user = UserManager.initWithDatabaseAdapter(DBAdapter.getDBAdapter(RuntimeEnvironment.getApplication()));
        user.sUserId = RUN + sUserId;
        user.email = "meals" + user.sUserId + "@example.com";
        user.startingWeight = 185;
        user.goalWeight = 160;
        user.calorieTarget = 1800;
        user.oxidizerLevel = Enums.OxidizerLevel.FastOxidizer;
        UserManager.save();
        UserManager.signIn();
        return UserManager.user;
    }
}
