/*
 * Drives the sign-up on-ramp from the Welcome screen. All steps are found on the same activity:
 * profile, goal weight, fitness level, schedule, metabolic type, calorie level and registration.
 * The first test completes the flow and checks the signed-in user's values after the profile push.
 * The second checks that out-of-range profile and goal values set an error and keep the flow on
 * the current step.
 */
package com.eh.jm.registration;

import static com.eh.jm.AccountTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;

import com.eh.jm.AppTestSupport;
import com.eh.jm.R;
import com.eh.jm.fitnessPlan.FitnessPlannerActivity;
import com.eh.shared.appmanager.Enums;
import com.eh.shared.appmanager.user.Gender;
import com.eh.shared.appmanager.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign up from the Welcome screen through the on-ramp to the registration step. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    /**
     * Every later step is looked up in this same activity, so the whole on-ramp renders inside it.
     */
    private Activity openProfile() {
        Activity welcome = AppTestSupport.launchApp();
        click(welcome, R.id.WelcomeSignUpButton);
        return welcome;
    }

    /**
     * Fills all four profile fields and presses Next. A refused step leaves the fields in place,
     * so this can be called again with new values.
     */
    private void fillProfile(Activity a, String weight, String feet, String inches, String age) {
        type(a, R.id.YourProfileWeight, weight);
        type(a, R.id.YourProfileHeightFeet, feet);
        type(a, R.id.YourProfileHeightInches, inches);
        type(a, R.id.YourProfileAge, age);
        click(a, R.id.YourProfileNext);
    }

    @Test
    public void onRampRegistersSignsInPushesProfileAndOpensPlanner() {
        Activity a = openProfile();
        ((Spinner) a.findViewById(R.id.YourProfileGender)).setSelection(1);
        // 5 ft 10 in is 5 * 12 + 10 = 70 inches, the height asserted below.
        fillProfile(a, "180", "5", "10", "40");
        type(a, R.id.YourGoalWeightGoalWeight, "160");
        click(a, R.id.YourGoalWeightNext);
        // These steps are passed with their default choices.
        click(a, R.id.FitnessLevelNext);
        click(a, R.id.WorkoutScheduleNext);
        click(a, R.id.MetabolicTypeNext);
        TableLayout levels = (TableLayout) a.findViewById(R.id.CalorieLevelTypes);
        // An ACTION_DOWN on the third row (index 2) selects that calorie level; it is asserted as
        // Level3.
        levels.getChildAt(2).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        click(a, R.id.CalorieLevelNext);
        // A fresh email keeps registration from clashing with accounts made by other tests.
        String email = newEmail();
        type(a, R.id.RegistrationFirstName, "Ann");
        type(a, R.id.RegistrationLastName, "Lee");
        type(a, R.id.RegistrationEmail, email);
        type(a, R.id.RegistrationPassword, PASSWORD);
        click(a, R.id.RegistrationDone);

        // next returns the class name of the activity started after Done.
        assertEquals(FitnessPlannerActivity.class.getName(), next(a));
        assertTrue(UserManager.isLoggedIn());
        assertEquals(email, UserManager.getPreferencesEmail());
        // The push came back accepted: the update mark is cleared and the server's targets applied.
        assertEquals(0, UserManager.user.syncStatusId);
        // The goal weight typed earlier comes back as 160.
        assertEquals(160f, UserManager.user.goalWeight, 0.01);
        assertEquals(70, UserManager.user.height);
        assertEquals(Gender.Male, UserManager.user.gender);
        assertEquals(Enums.CalorieLevel.Level3, UserManager.user.calorieLevel);
        // 1900 is the server's calorie target for this profile, not a value typed on screen.
        assertEquals(1900, UserManager.user.calorieTarget);
        assertTrue(UserManager.user.proteinTarget > 0);
        // Registration alone leaves the account unsubscribed.
        assertFalse(UserManager.isSubscribed());
    }

    @Test
    public void outOfRangeProfileValuesAreRefused() {
        Activity a = openProfile();
        // The field is fetched first; the same view is checked for its error after the refused
        // Next.
        EditText weight = (EditText) a.findViewById(R.id.YourProfileWeight);
        // A weight of 98 is out of range, so the weight field gets the mismatch error.
        fillProfile(a, "98", "5", "10", "40");
        assertEquals(a.getString(R.string.YourProfileErrorMessageWeightMismatch), String.valueOf(weight.getError()));

        EditText feet = (EditText) a.findViewById(R.id.YourProfileHeightFeet);
        // 9 feet is refused and the error goes on the feet field.
        fillProfile(a, "180", "9", "10", "40");
        assertEquals(a.getString(R.string.YourProfileErrorMessageHeightMismatch), String.valueOf(feet.getError()));

        EditText age = (EditText) a.findViewById(R.id.YourProfileAge);
        // Age 17 is refused. The goal step must not appear, which is checked by the null lookup
        // below.
        fillProfile(a, "180", "5", "10", "17");
        assertEquals(a.getString(R.string.YourProfileErrorMessageAgeMismatch), String.valueOf(age.getError()));
        assertNull(a.findViewById(R.id.YourGoalWeightGoalWeight));

        // Age 18 is accepted, so the flow moves on to the goal weight step.
        fillProfile(a, "180", "5", "10", "18");
        EditText goal = (EditText) a.findViewById(R.id.YourGoalWeightGoalWeight);
        type(a, R.id.YourGoalWeightGoalWeight, "99");
        click(a, R.id.YourGoalWeightNext);
        // A goal weight of 99 is refused with the same weight mismatch message used for the
        // profile weight.
        assertEquals(a.getString(R.string.YourProfileErrorMessageWeightMismatch), String.valueOf(goal.getError()));
        assertNull(a.findViewById(R.id.FitnessLevelNext));
    }
}
