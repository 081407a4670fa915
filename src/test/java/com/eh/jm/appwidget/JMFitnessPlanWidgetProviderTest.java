/*
 * Drives JMFitnessPlanWidgetProvider through Robolectric's ShadowAppWidgetManager, then reads back
 * the views it renders. setUp resets the app, binds UserManager to the app's DBAdapter and keeps
 * the widget shadow for both tests. The signed-in test follows the grid from
 * WidgetAdapterUpdateService's factory to an item click that starts FitnessPlannerActivity. The
 * signed-out test checks the sign-up button's launch intent, then checks that the static update
 * rebinds the widget after sign-in and again after sign-out. idle drains the main looper so that
 * posted work and started activities become visible.
 */
package com.eh.jm.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.eh.jm.AppTestSupport;
import com.eh.jm.R;
import com.eh.jm.app.MainActivity;
import com.eh.jm.database.DBAdapter;
import com.eh.jm.fitnessPlan.FitnessPlannerActivity;
import com.eh.shared.appmanager.fitnessplan.FitnessPlanDBRepository;
import com.eh.shared.appmanager.sharedpreferences.JMSharedPreferencesManager;
import com.eh.shared.appmanager.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class JMFitnessPlanWidgetProviderTest {

    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        AppTestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
        // UserManager is bound to this run's database before either test signs in or out.
        UserManager.initWithDatabaseAdapter(DBAdapter.getDBAdapter(app));
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @Test
    public void signedInWidgetShowsTodaysWorkoutAndAnExerciseOpensThePlanner() {
        signIn();
        // createWidget instantiates the provider and runs its update for the new id, so getViewFor
        // returns the views the provider produced.
        int id = widgets.createWidget(JMFitnessPlanWidgetProvider.class, R.layout.jm_fitnessplan_widget_no_account_ayout);
        View widget = widgets.getViewFor(id);
        // Without a subscription the widget shows the sample day, 1111.
        assertEquals("DAY 1", text(widget, R.id.widget_day_tv));
        assertEquals(View.VISIBLE, widget.findViewById(R.id.widget_circuit_gridview).getVisibility());

        // The factory is obtained the way a host would, from an intent carrying the widget id.
        // onCreate is called before getCount, matching the factory lifecycle.
        Intent adapterIntent = new Intent(app, WidgetAdapterUpdateService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory grid = Robolectric.buildService(WidgetAdapterUpdateService.class,
                adapterIntent).create().get().onGetViewFactory(adapterIntent);
        grid.onCreate();
        // Eight rows without the warm-up's first and the cool-down.
        assertEquals(6, grid.getCount());
        // Grid position 1 matches list index 2 because the grid drops the first warm-up row:
        // position 0 is index 1 and position 1 is index 2.
        int mExerciseId = new FitnessPlanDBRepository(DBAdapter.getDBAdapter(app)).getWorkouts("1111").get(2).getMExerciseId();

        Intent started = clickGridItem((GridView) widget.findViewById(R.id.widget_circuit_gridview), grid.getViewAt(1));
        assertEquals(FitnessPlannerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("WORKOUT", started.getStringExtra(FitnessPlannerActivity.WIDGET_INTENT_CLICK_TYPE_KEY));
        // The defaults of -1 and false mean a missing extra fails these checks. Only an explicit
        // id and an explicit true pass.
        assertEquals(mExerciseId, started.getIntExtra(FitnessPlannerActivity.FROM_WORKOUT_EXERCISE_ID_KEY, -1));
        assertTrue(started.getBooleanExtra(FitnessPlannerActivity.FROM_WORKOUT_EXERCISE_LOCKED_KEY, false));
    }

    @Test
    public void signedOutShowsSignUpWhichOpensTheAppAndSigningInOrOutRebinds() {
        int id = widgets.createWidget(JMFitnessPlanWidgetProvider.class, R.layout.jm_fitnessplan_widget_no_account_ayout);
        View button = widgets.getViewFor(id).findViewById(R.id.widget_launch_app_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        idle();
        // getNextStartedActivity removes the intent it returns, so later reads see only newer
        // starts.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(JMFitnessPlanWidgetProvider.ACTION_NOT_REGISTERED_CLICK, started.getAction());

        signIn();
        // The static update is called after each change of sign-in state, and idle lets its work
        // reach the views before getViewFor reads them.
        JMFitnessPlanWidgetProvider.update(app);
        idle();
        assertEquals("DAY 1", text(widgets.getViewFor(id), R.id.widget_day_tv));

        UserManager.signOut(app);
        JMFitnessPlanWidgetProvider.update(app);
        idle();
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.widget_launch_app_button).getVisibility());
    }

    /**
     * Only the email and the server user id go into preferences. No user row is written to the
     * database.
     */
    private static void signIn() {
        JMSharedPreferencesManager.saveUserEmail("widget@example.com");
        JMSharedPreferencesManager.saveSUserId(7);
    }

    /** Shows the item in the widget's grid, as the home screen does, and clicks it. */
    private Intent clickGridItem(GridView grid, RemoteViews item) {
        // Marks the item as a collection child so that, once applied, its click fill-in is
        // combined with the template the provider set on the grid.
        item.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        final View itemView = item.apply(app, grid);
        // A one-item adapter whose only view is the applied item, so position 0 is that item.
        grid.setAdapter(new BaseAdapter() {
            public int getCount() {
                return 1;
            }

            public Object getItem(int position) {
                return null;
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                return itemView;
            }
        });
        // The grid has no window to lay it out, so a fixed 600 by 400 measure and layout give it a
        // size and its child before the click.
        grid.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 600, 400);
        grid.performItemClick(itemView, 0, 0);
        idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static String text(View root, int id) {
        // Casts without checking, so an id that names a view other than a TextView throws
        // ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
