/*
 * Signs in an unpaid plan user, builds FitnessPlannerActivity as the home screen and calls its
 * navigation callbacks directly instead of touching views. entryStarts turns a menu key into its
 * list index through SherlockActionBarHelper.getMenuIndex, selects that index, and returns the
 * class name of the next started activity. The settings test passes a hand-built ActionMenuItem
 * that carries the settings id.
 */
package com.eh.jm.base;

import static org.junit.Assert.assertEquals;

import com.eh.jm.AppTestSupport;
import com.eh.jm.R;
import com.eh.jm.exercises.ExerciseTabsFragmentActivity;
import com.eh.jm.fitnessPlan.FitnessPlannerActivity;
import com.eh.jm.fitnessPlan.PlanTestUser;
import com.eh.jm.journal.JournalTabActivity;
import com.eh.jm.usersettings.UserSettingsActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The action bar's navigation list and settings item, from the signed-in user's home screen. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private FitnessPlannerActivity home;

    @Before
    public void showHome() {
        PlanTestUser.signIn(false);
        home = Robolectric.buildActivity(FitnessPlannerActivity.class).setup().get();
    }

    /**
     * Looking the index up by key keeps the test independent of where each entry sits in the
     * navigation list.
     */
    private String entryStarts(String name) {
        home.onNavigationItemSelected(SherlockActionBarHelper.getMenuIndex(home, name), 0);
        return AppTestSupport.nextStartedActivity(home).getComponent().getClassName();
    }

    @Test
    public void navigationEntriesStartTheirScreens() {
        assertEquals(JournalTabActivity.class.getName(), entryStarts(SherlockActionBarHelper.MENU_JOURNAL_KEY));
        assertEquals(ExerciseTabsFragmentActivity.class.getName(), entryStarts(SherlockActionBarHelper.MENU_EXERCISES_KEY));
    }

    @Test
    public void settingsItemOpensSettings() {
        // The item carries R.id.menuitemUserSettings. Its group, order and category are 0, and the
        // title is only a label.
        home.onOptionsItemSelected(new ActionMenuItem(home, 0, R.id.menuitemUserSettings, 0, 0, "Settings"));
        assertEquals(UserSettingsActivity.class.getName(),
                AppTestSupport.nextStartedActivity(home).getComponent().getClassName());
    }
}
