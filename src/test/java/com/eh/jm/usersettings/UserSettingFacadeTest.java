package com.eh.jm.usersettings;

import static com.eh.jm.AccountTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.eh.jm.AppTestSupport;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.appmanager.user.UserSettingsSyncStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The settings sync pushes a user marked for update and pulls otherwise. */
@RunWith(RobolectricTestRunner.class)
public class UserSettingFacadeTest {

    @Test
    public void pushesWhenMarkedForUpdateElsePulls() throws Exception {
        String email = newEmail();
        int id = register(email);
        Activity welcome = AppTestSupport.launchApp();
        signIn(welcome, id, email);

        UserManager.user.goalWeight = 170;
        UserManager.user.syncStatusId = UserSettingsSyncStatus.UserSettingsSyncUpdate.getValue();
        new UserSettingFacade().syncUserSettingsNotAsynk(UserManager.user, welcome, true, null);
        assertEquals(UserSettingsSyncStatus.UserSettingsSyncNone.getValue(), UserManager.user.syncStatusId);

        // Not marked: the local change is not sent, and the server's value comes back.
        UserManager.user.goalWeight = 120;
        new UserSettingFacade().syncUserSettingsNotAsynk(UserManager.user, welcome, true, null);
        assertEquals(170f, UserManager.user.goalWeight, 0.01);
    }
}
