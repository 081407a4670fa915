/*
 * Tests FitnessPlannerActivity and FitnessPlanFacade with PlanTestUser signed in either unpaid or
 * subscribed. Cases: the unpaid single sample page with upsell on paging; the subscriber's 15-page
 * pager starting on today and moved by the day buttons; workout, rest and cardio pages and their
 * clicks; workouts for later weeks; the level-change dialog with its save, restart and server
 * sync; week, day and workout-uid arithmetic; and the rules for offering a level change. start
 * builds the activity and drains the main looper. page makes an index current, idles so its view
 * exists, and fetches its fragment.
 */
package com.eh.jm.fitnessPlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.eh.android.utils.DateUtil;
import com.eh.jm.AppTestSupport;
import com.eh.jm.R;
import com.eh.jm.exercises.ExerciseBundleKeys;
import com.eh.jm.exercises.ExerciseDetailActivity;
import com.eh.jm.upsell.UpsellActivity;
import com.eh.jm.usersettings.UserSettingFacade;
import com.eh.shared.appmanager.fitnessplan.CardioWorkout;
import com.eh.shared.appmanager.fitnessplan.Workout;
import com.eh.shared.appmanager.user.FitnessLevel;
import com.eh.shared.appmanager.user.SubscriptionStatus;
import com.eh.shared.appmanager.user.User;
import com.eh.shared.appmanager.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FitnessPlannerActivityTest {

    private static FitnessPlannerActivity start() {
        FitnessPlannerActivity activity = Robolectric.buildActivity(FitnessPlannerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ViewPager pager(FitnessPlannerActivity activity) {
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    /** The day page at index, with its view created. */
    private static FitnessPlanDayListFragement page(FitnessPlannerActivity activity, int index) {
        ViewPager pager = pager(activity);
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        // Once the page is current and laid out, instantiateItem hands back the fragment already
        // attached for that index.
        return (FitnessPlanDayListFragement) pager.getAdapter().instantiateItem(pager, index);
    }

    @Test
    public void unpaidUserSeesTodaysSampleDayAndPagingOpensUpsell() {
        PlanTestUser.signIn(false);
        // The app's start opens the planner for a signed-in user.
        FitnessPlannerActivity activity = (FitnessPlannerActivity) AppTestSupport.launchApp();

        // An unpaid user gets a single page, the sample day, titled with the simple-plan string
        // rather than a date.
        assertEquals(1, pager(activity).getAdapter().getCount());
        assertEquals(activity.getString(R.string.planner_simple_plan_title),
                ((TextView) activity.findViewById(R.id.textDate)).getText().toString());
        ListAdapter list = page(activity, 0).getListAdapter();
        // Item 0 is a group header string, so the first Workout row is item 1.
        assertTrue(list.getItem(1) instanceof Workout);

        activity.findViewById(R.id.plannerNextDayButton).performClick();
        assertEquals(UpsellActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void subscriberPagesThisWeekAndNextDayByDay() {
        PlanTestUser.signIn(true);
        FitnessPlannerActivity activity = start();
        ViewPager pager = pager(activity);

        assertEquals(15, pager.getAdapter().getCount());
        // Page 0 is Monday and getDayInPlan counts Monday as 1, so today's page is one less. A
        // Wednesday, day 3, is page 2.
        int today = FitnessPlanFacade.getDayInPlan(DateUtil.getToday()) - 1;
        assertEquals(today, pager.getCurrentItem());
        assertTrue(((TextView) activity.findViewById(R.id.textDate)).getText().toString().startsWith("TODAY, "));

        activity.findViewById(R.id.plannerNextDayButton).performClick();
        assertEquals(today + 1, pager.getCurrentItem());
        // For a subscriber the next button only pages the pager; it starts no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        // After a swipe the buttons page on from the day shown.
        pager.setCurrentItem(today + 3);
        activity.findViewById(R.id.plannerPrevDayButton).performClick();
        // From page today + 3, previous goes to today + 2. Even when today is Sunday, page 6,
        // these pages stay inside the 15.
        assertEquals(today + 2, pager.getCurrentItem());
    }

    @Test
    public void workoutRestAndCardioDaysAndExerciseRowOpensDetail() {
        PlanTestUser.signIn(true);
        FitnessPlannerActivity activity = start();

        // Monday of week 1 ("1111"): groups with their exercises, under the day header.
        FitnessPlanDayListFragement monday = page(activity, 0);
        View header = monday.getView();
        assertEquals("Day 1", ((TextView) header.findViewById(R.id.fitnessPlanDayHeaderDay)).getText().toString());
        ListView list = monday.getListView();
        assertEquals("Warm Up/Prep", list.getAdapter().getItem(0));
        Workout first = (Workout) list.getAdapter().getItem(1);
        View row = list.getAdapter().getView(1, null, list);
        list.performItemClick(row, 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExerciseDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The row's click passes that workout's mExerciseId under KEY_M_EXERCISE_ID.
        assertEquals(first.getMExerciseId(), detail.getIntExtra(ExerciseBundleKeys.KEY_M_EXERCISE_ID, -1));

        // Wednesday ("1113") is a rest day: the rest layout and no list.
        FitnessPlanDayListFragement wednesday = page(activity, 2);
        assertNotNull(wednesday.getView().findViewById(R.id.fitnessPlanDayHeaderDay));
        // A rest day keeps the day header but has no list adapter.
        assertEquals(null, wednesday.getListAdapter());
        assertTrue(AppTestSupport.visibleTexts(wednesday.getView()).contains(activity.getString(R.string.fitnessplan_rest_day)));

        // Thursday ("1114") is a cardio day: the workouts of cardio_day_workout.xml; one shows its description.
        FitnessPlanDayListFragement thursday = page(activity, 3);
        list = thursday.getListView();
        assertEquals(5, list.getAdapter().getCount());
        CardioWorkout walk = (CardioWorkout) list.getAdapter().getItem(0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 1);
        // The cardio row opens a dialog, not an activity, and the dialog's texts include the
        // workout's description.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(AppTestSupport.visibleTexts(dialog.getWindow().getDecorView()).contains(walk.getDescription()));
    }

    @Test
    public void workoutDaysOfWeeksThreeAndEightListExercises() {
        User user = PlanTestUser.signIn(true);
        for (int week : new int[] {2, 7}) { // zero-based, as the planner passes it
            List<Workout> monday = new FitnessPlanFacade().getWorkouts(RuntimeEnvironment.getApplication(),
                    user.fitnessLevel.getIntValue(), user.workoutSchedule.getValue(), week, 1);
            assertEquals("Circuit 1", monday.get(2).getGroupName());
            assertTrue(monday.get(2).getMExerciseId() > 0);
        }
    }

    @Test
    public void levelChangeSavesAndSyncsTheNextLevelAndRestarts() {
        User user = PlanTestUser.signIn(true);
        Calendar start = DateUtil.getToday();
        // A start 70 days ago makes the level-change check true, as it is for 63 in the test
        // below, so start() opens the dialog.
        start.add(Calendar.DATE, -70);
        user.fitnessPlanStartDate = start.getTime();
        UserManager.save();
        final FitnessPlannerActivity activity = start();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView ok = (TextView) dialog.findViewById(R.id.fitnessLevelChangeOKBtn);
        // The button names Level 2, and pressing it sets FitnessLevel.Advance.
        assertEquals("Level 2", ok.getText().toString());
        ok.performClick();

        assertEquals(FitnessLevel.Advance, UserManager.user.fitnessLevel);
        // Pressing it also resets the plan start to today, finishes this planner and starts a new
        // one.
        assertTrue(DateUtil.isToday(dateOf(UserManager.user.fitnessPlanStartDate)));
        assertTrue(activity.isFinishing());
        assertEquals(FitnessPlannerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Waits until syncStatusId is 0, the value the test takes as synced with the server.
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return UserManager.user.syncStatusId == 0;
            }
        });

        // The server now holds the new level: a pull brings it back over a local change.
        UserManager.user.fitnessLevel = FitnessLevel.Beginner;
        new UserSettingFacade().syncUserSettings(UserManager.user, activity, true, null);
        AppTestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return UserManager.user.fitnessLevel == FitnessLevel.Advance;
            }
        });
    }

    @Test
    public void weekAndDayOfAPlanDate() {
        Calendar monday = DateUtil.getMondayOfWeek(DateUtil.getToday());
        Calendar date = (Calendar) monday.clone();
        // Monday + 17 days is week 2 zero-based, since weeks 0 and 1 cover days 0 to 13, and it is
        // a Thursday, day 4. Three more days reach Sunday, day 7.
        date.add(Calendar.DATE, 17);
        assertEquals(2, FitnessPlanFacade.getWeekInPlan(monday, date));
        assertEquals(4, FitnessPlanFacade.getDayInPlan(date));
        date.add(Calendar.DATE, 3);
        assertEquals(7, FitnessPlanFacade.getDayInPlan(date));
        assertEquals(0, FitnessPlanFacade.getWeekInPlan(60));
        // The uid is its four arguments' digits joined in order: 2, 1, 4, 5 gives "2145".
        assertEquals("2145", FitnessPlanFacade.getWorkoutUID(2, 1, 4, 5));
    }

    @Test
    public void levelChangeIsOfferedOnlyToSubscribersBelowHardcoreAfterThePlan() {
        User user = PlanTestUser.signIn(true);
        FitnessPlanFacade facade = new FitnessPlanFacade();
        Calendar start = DateUtil.getToday();
        start.add(Calendar.DATE, -49);
        user.fitnessPlanStartDate = start.getTime();
        // A start 49 days ago is not enough for the offer, while 63 days ago is.
        assertFalse(facade.showFitnessLevelChange());
        start.add(Calendar.DATE, -14);
        user.fitnessPlanStartDate = start.getTime();
        assertTrue(facade.showFitnessLevelChange());

        user.fitnessLevel = FitnessLevel.Hardcore;
        assertFalse(facade.showFitnessLevelChange());
        user.fitnessLevel = FitnessLevel.Advance;
        Calendar shown = DateUtil.getToday();
        shown.add(Calendar.DATE, -10);
        // A level-change display date 10 days ago suppresses the offer, and clearing it with null
        // brings the offer back.
        UserManager.setFitnessLevelChangeDisplayDate(shown);
        assertFalse(facade.showFitnessLevelChange());
        UserManager.setFitnessLevelChangeDisplayDate(null);
        assertTrue(facade.showFitnessLevelChange());
        UserManager.setSubscriptionStatus(SubscriptionStatus.Unsubscribed);
        assertFalse(facade.showFitnessLevelChange());
    }

    private static Calendar dateOf(java.util.Date date) {
        // Wraps the stored Date in a Calendar, which DateUtil.isToday takes.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }
}
