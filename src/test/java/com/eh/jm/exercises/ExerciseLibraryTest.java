/*
 * Drives the exercise library with an unpaid plan user. It covers the level and muscle tabs with
 * their nested lists, search through the level list's query listener, and lock rules that send the
 * user to UpsellActivity. It also covers saved-state size across repeated recreation, the
 * repository's search SQL, and the detail and video screens. start signs in, builds the activity
 * and idles. shown flushes pending fragment transactions and returns the fragment in
 * realtabcontent. click performs a list item click and idles. startedActivity returns the next
 * started class name or null. Many checks depend on the seeded data's counts and order, such as 4
 * level rows, 14 muscle groups and 5 chest exercises.
 */
package com.eh.jm.exercises;

import static com.eh.jm.journal.JournalTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;

import com.brightcove.player.view.BrightcoveVideoView;
import com.eh.jm.AppTestSupport;
import com.eh.jm.R;
import com.eh.jm.database.DBAdapter;
import com.eh.jm.fitnessPlan.PlanTestUser;
import com.eh.jm.iap.IapFacade;
import com.eh.jm.upsell.UpsellActivity;
import com.eh.shared.appmanager.exercises.ExerciseDBRepository;
import com.eh.shared.appmanager.inapppurchases.FitnessLevelItemType;
import com.eh.shared.appmanager.inapppurchases.IapItemInfo;
import com.eh.shared.appmanager.user.SubscriptionStatus;
import com.eh.shared.appmanager.user.UserManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExerciseLibraryTest {

    private ExerciseTabsFragmentActivity activity;

    private void start() {
        PlanTestUser.signIn(false);
        activity = Robolectric.buildActivity(ExerciseTabsFragmentActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown() {
        // A click's fragment replace is committed later, so pending transactions are run first.
        // Without that, findFragmentById could still return the previous fragment.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    private void click(ListFragment fragment, int position) {
        ListView list = fragment.getListView();
        // The row view is made by the adapter because the list has no laid-out children. The id
        // passed equals the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    private String startedActivity() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns null when nothing was started, which lets a test assert that a click started no
        // activity.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void levelAndMuscleTabsListTheirGroupsAndExercises() {
        start();
        FitnessLevelListFragment levels = (FitnessLevelListFragment) shown();
        assertEquals(4, levels.getListAdapter().getCount());
        click(levels, 1); // Free Videos first, then the locked Beginner
        // 12 is the size of the Beginner list that row 1 opens.
        assertEquals(12, ((ListFragment) shown()).getListAdapter().getCount());

        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("MUSCLE TYPE");
        idle();
        MuscleGroupListFragment muscles = (MuscleGroupListFragment) shown();
        assertEquals(14, muscles.getListAdapter().getCount());
        click(muscles, 5); // Chest
        ExercisesListByMuscleGroupFragment chest = (ExercisesListByMuscleGroupFragment) shown();
        assertEquals(5, chest.getListAdapter().getCount());
    }

    @Test
    public void everyGroupShowsTheNumberOfExercisesItsListHolds() {
        start();
        assertGroupCountsMatchTheirLists();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTabByTag("MUSCLE TYPE");
        idle();
        assertGroupCountsMatchTheirLists();
    }

    /** Each locked group row's count, and its buy panel's, against the list the row opens. */
    private void assertGroupCountsMatchTheirLists() {
        ListAdapter groups = ((ListFragment) shown()).getListAdapter();
        for (int i = 1; i < groups.getCount(); i++) { // row 0 is Free Videos
            // The row is built from the adapter with no parent, so its texts can be read without
            // laying out the list.
            View row = groups.getView(i, null, null);
            String name = text(row, R.id.RowTitleThumbnailTitleView);
            String count = text(row, R.id.RowTitleThumbnailExercisesNumberView);
            // shown() is fetched again on each pass because popBackStackImmediate at the end of
            // the previous pass restored the group list.
            click((ListFragment) shown(), i);
            ListFragment list = (ListFragment) shown();
            int size = list.getListAdapter().getCount();
            // The group name is the failure message, so a mismatch names its group. A list of 12
            // expects the text "12 exercises".
            assertEquals(name, size + " exercises", count);
            // The buy panel's title must begin with the same number, for example "Get all 12 " for
            // a 12-item list.
            assertTrue(name, text(list.getView(), R.id.ExerciseGetAllExercisesTitleView).startsWith("Get all " + size + " "));
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void rotatingAgainAndAgainKeepsTheSavedStateTheSameSize() {
        PlanTestUser.signIn(false);
        ActivityController<ExerciseTabsFragmentActivity> controller = Robolectric.buildActivity(ExerciseTabsFragmentActivity.class).setup();
        // Three rounds each save the state, measure it, and recreate the activity. Equal first and
        // third sizes show that repeated recreation does not grow the saved state.
        int[] sizes = new int[3];
        for (int i = 0; i < sizes.length; i++) {
            Bundle state = new Bundle();
            controller.saveInstanceState(state);
            Parcel parcel = Parcel.obtain();
            // A Bundle has no byte size of its own. Writing it to a Parcel gives dataSize, and
            // recycle returns the parcel to its pool.
            state.writeToParcel(parcel, 0);
            sizes[i] = parcel.dataSize();
            parcel.recycle();
            controller.recreate();
            idle();
        }
        assertEquals(sizes[0], sizes[2]);
        assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof FitnessLevelListFragment);
    }

    @Test
    public void searchListsMatchesInLevelSectionsAndFreeOneOpensDetail() {
        start();
        FitnessLevelListFragment levels = (FitnessLevelListFragment) shown();
        // The query listener is called directly, in place of typing into a search view.
        levels.getSearchTextChangedListener().onQueryTextChange("lunge");
        ListAdapter list = levels.getListAdapter();
        assertEquals(5, list.getCount());
        // Search results mix level section headers with exercises. For "lunge" there are 5 items:
        // a header at 0, exercises below it, and another header at 3.
        assertEquals("Advanced", list.getItem(0));
        assertEquals("Hardcore", list.getItem(3));

        levels.setIsSearchActive(true);
        click(levels, 2); // Side Lunge, locked
        assertEquals(UpsellActivity.class.getName(), startedActivity());
        click(levels, 1); // Walking Lunge, free
        assertTrue(shown() instanceof ExerciseDetailFragment);

        activity.getSupportFragmentManager().popBackStackImmediate();
        // A query with no match leaves an empty adapter, with not even headers.
        levels.getSearchTextChangedListener().onQueryTextChange("zzz");
        assertEquals(0, levels.getListAdapter().getCount());
        // Two words find the exercise that holds both, under its level's section.
        levels.getSearchTextChangedListener().onQueryTextChange("walking lunge");
        // The 2 items are the level's section header and the one exercise that holds both words.
        assertEquals(2, levels.getListAdapter().getCount());
    }

    @Test
    public void searchSqlMatchesEveryWordQuotesTermsAndListsFreeFirstForUnpaid() {
        PlanTestUser.signIn(false);
        ExerciseDBRepository repos = new ExerciseDBRepository(DBAdapter.getDBAdapter(RuntimeEnvironment.getApplication()));
        // Word order does not matter, and every word must match, so "calf single leg" finds only
        // Single-Leg Calf Raise.
        assertEquals("[Single-Leg Calf Raise]", names(repos.smartSearchExercisesWithTerm("calf single leg", false, 500)).toString());
        // A term with an apostrophe runs through the query without error and finds nothing.
        assertEquals(0, names(repos.smartSearchExercisesWithTerm("o'neil", true, 500)).size());
        // For an unpaid user the free Walking Lunge comes first. After subscribing, Side Lunge
        // leads the same search.
        assertEquals("Walking Lunge", names(repos.smartSearchExercisesWithTerm("lunge", false, 500)).get(0));
        UserManager.setSubscriptionStatus(SubscriptionStatus.Subscribed);
        assertEquals("Side Lunge", names(repos.smartSearchExercisesWithTerm("lunge", false, 500)).get(0));
        assertEquals(4, names(repos.smartSearchExercisesWithTerm("bodyweight", true, 500)).size());
    }

    private static List<String> names(Cursor cursor) {
        List<String> names = new ArrayList<String>();
        while (cursor.moveToNext()) {
            // The column index is looked up by name on each row. The cursor is closed once it has
            // been read to the end.
            names.add(cursor.getString(cursor.getColumnIndex("ExerciseName")));
        }
        cursor.close();
        return names;
    }

    @Test
    public void lockedExerciseOpensUpsellUnlessFreeSubscribedOrGroupBought() {
        start();
        // Row 1 of the level list is Beginner.
        click((ListFragment) shown(), 1);
        ExercisesListByFitnessLevelFragment beginner = (ExercisesListByFitnessLevelFragment) shown();
        click(beginner, 11); // Wall Sit, locked
        assertEquals(UpsellActivity.class.getName(), startedActivity());
        click(beginner, 0); // Bodyweight Squat, free
        assertTrue(AppTestSupport.visibleTexts(shown().getView()).contains("Bodyweight Squat"));

        activity.getSupportFragmentManager().popBackStackImmediate();
        // Marking the Beginner group's item available counts as owning the group. The finally
        // block puts it back even when the assertion fails, so the subscribed check below starts
        // from an unowned group.
        IapItemInfo group = IapFacade.getItemInfo(activity, FitnessLevelItemType.BEGINNER.getIapKey());
        group.setAvailable(true);
        try {
            click(beginner, 11);
            assertTrue(shown() instanceof ExerciseDetailFragment);
        } finally {
            group.setAvailable(false);
        }

        activity.getSupportFragmentManager().popBackStackImmediate();
        UserManager.setSubscriptionStatus(SubscriptionStatus.Subscribed);
        click(beginner, 11);
        assertTrue(shown() instanceof ExerciseDetailFragment);
        // Drains the started-activity queue: null means no click since the upsell check started
        // any activity.
        assertEquals(null, startedActivity());
    }

    @Test
    public void detailShowsStepsAndItsVideoPlays() {
        PlanTestUser.signIn(false);
        // The id of the first Jumping Jacks row at fitness level 1 is what the detail screen is
        // opened with.
        int id = new ExerciseDBRepository(DBAdapter.getDBAdapter(RuntimeEnvironment.getApplication()))
                .getBaseExerciseByFitnessLevel(1, "Jumping Jacks", false).get(0).getId();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseDetailActivity.class)
                .putExtras(ExerciseDetailActivity.getArguments(id, null));
        ExerciseDetailActivity detail = Robolectric.buildActivity(ExerciseDetailActivity.class, intent).setup().get();
        idle();
        List<String> texts = AppTestSupport.visibleTexts(detail.getWindow().getDecorView());
        assertTrue(texts.contains("Jumping Jacks"));
        assertTrue(texts.contains("1. Stand tall with feet together and arms at your sides."));

        detail.findViewById(R.id.exerciseDetailVideoButton).performClick();
        Intent videoIntent = shadowOf(detail).getNextStartedActivity();
        // The video intent carries this exercise's id under S_EXERCISE_ID_KEY.
        assertEquals(3001, videoIntent.getIntExtra(ExerciseVideoActivity.S_EXERCISE_ID_KEY, 0));
        ExerciseVideoActivity video = Robolectric.buildActivity(ExerciseVideoActivity.class, videoIntent).setup().get();
        // Window focus is reported by hand before polling. isPlaying is polled because playback
        // begins after setup has returned.
        video.onWindowFocusChanged(true);
        BrightcoveVideoView player = (BrightcoveVideoView) video.findViewById(R.id.exerciseVideoPlayer);
        AppTestSupport.waitFor(() -> player.isPlaying());
        assertEquals(1, player.getList().size());
    }

    @Test
    public void exerciseWithNoVideoInTheCatalogShowsTheErrorAndCloses() {
        PlanTestUser.signIn(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExerciseVideoActivity.class)
                .putExtra(ExerciseVideoActivity.S_EXERCISE_ID_KEY, 3036);
        ExerciseVideoActivity video = Robolectric.buildActivity(ExerciseVideoActivity.class, intent).setup().get();
        video.onWindowFocusChanged(true);
        AppTestSupport.waitFor(() -> video.isFinishing());
        assertEquals("Unable to display video", ShadowToast.getTextOfLatestToast());
    }
}
