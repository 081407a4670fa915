/*
 * Robolectric tests of signing in from the Welcome screen. A successful sign-in registers an
 * account and stores settings for it, then expects the planner to open. It also expects the user's
 * goal weight and height to be taken from those settings, a promo code to be saved, and the user
 * to be unsubscribed. A wrong password must show the incorrect-login alert. A malformed email or
 * an empty password must set a field error with no dialog shown.
 */
package com.eh.jm.login;

import static com.eh.jm.AccountTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.eh.jm.AppTestSupport;
import com.eh.jm.R;
import com.eh.jm.fitnessPlan.FitnessPlannerActivity;
import com.eh.shared.appmanager.sharedpreferences.JMSharedPreferencesManager;
import com.eh.shared.appmanager.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sign in from the Welcome screen's Sign In button. */
@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    /**
     * The login fields live in the Welcome activity itself, so that activity is returned for
     * typing and clicking.
     */
    private Activity openLogin() {
        Activity welcome = AppTestSupport.launchApp();
        click(welcome, R.id.WelcomeSignInButton);
        return welcome;
    }

    @Test
    public void signInPullsSettingsFetchesPromoAndOpensPlanner() throws Exception {
        String email = newEmail();
        int id = register(email);
        // These settings are stored server-side before sign-in; the asserts below check that
        // sign-in pulled them down.
        storeSettings(id, "{\"TargetWeight\":155,\"HeightFt\":5,\"HeightIn\":9,\"Gender\":\"M\"}");
        Activity welcome = openLogin();

        type(welcome, R.id.LoginEmail, email);
        type(welcome, R.id.LoginPassword, PASSWORD);
        click(welcome, R.id.LoginBtnLogin);

        assertEquals(FitnessPlannerActivity.class.getName(), next(welcome));
        assertTrue(UserManager.isLoggedIn());
        assertEquals(id, UserManager.user.sUserId);
        assertEquals(155f, UserManager.user.goalWeight, 0.01);
        // Height arrives as feet and inches and is kept in inches: 5 × 12 + 9 = 69.
        assertEquals(69, UserManager.user.height);
        assertEquals("JM-MONTHLY", JMSharedPreferencesManager.getUserPromoCode());
        assertFalse(UserManager.isSubscribed());
    }

    @Test
    public void wrongPasswordShowsTheErrorDialog() throws Exception {
        String email = newEmail();
        register(email);
        Activity welcome = openLogin();

        type(welcome, R.id.LoginEmail, email);
        type(welcome, R.id.LoginPassword, "wrong");
        click(welcome, R.id.LoginBtnLogin);

        waitForAlert(welcome.getString(R.string.LoginErrorMessageIncorrectLogin));
        // The alert alone isn't enough; the user must also stay signed out.
        assertFalse(UserManager.isLoggedIn());
    }

    @Test
    public void malformedOrEmptyFieldsAreRefusedBeforeAnyCall() {
        Activity welcome = openLogin();
        EditText email = (EditText) welcome.findViewById(R.id.LoginEmail);
        EditText password = (EditText) welcome.findViewById(R.id.LoginPassword);
        // The latest dialog is noted before any click, so a sign-in progress dialog would replace
        // it.
        Dialog before = ShadowDialog.getLatestDialog();

        type(welcome, R.id.LoginEmail, "not-an-email");
        type(welcome, R.id.LoginPassword, PASSWORD);
        click(welcome, R.id.LoginBtnLogin);
        // An invalid email is refused with an error on the email field even though the password is
        // valid.
        assertEquals(welcome.getString(R.string.LoginErrorMessageInValidEmail), String.valueOf(email.getError()));

        type(welcome, R.id.LoginEmail, "a@example.com");
        type(welcome, R.id.LoginPassword, "");
        click(welcome, R.id.LoginBtnLogin);
        // With a valid email, an empty password gets its own missing-field error on the password
        // field.
        assertEquals(welcome.getString(R.string.LoginErrorMessageMissingField), String.valueOf(password.getError()));

        // No request went out: the sign-in progress dialog never showed.
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
