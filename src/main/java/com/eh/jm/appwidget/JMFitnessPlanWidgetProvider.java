/*
 * Receives updates for the fitness-plan widget and pushes a freshly bound view to each of its
 * instances. update() lets app code request a refresh by broadcasting an update to this provider
 * with all current widget ids and a private marker extra, and onReceive runs onUpdate for
 * broadcasts that carry that marker. onUpdate picks a binder for each widget from login state and
 * platform level and hands the resulting RemoteViews to the AppWidgetManager.
 */
package com.eh.jm.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.eh.shared.appmanager.user.UserManager;

/**
 * This receiver used for showing the custom layout on the user screen.
 */
public class JMFitnessPlanWidgetProvider extends AppWidgetProvider {
    /**
     * Click actions for the widget's intents; since the PendingIntents are built with request code
     * 0, distinct action strings are what keep them from replacing one another.
     */
    public static final String ACTION_RESTDAY_CLICK =
            "com.eh.jm.appwidget.ACTION_RESTDAY_CLICK";
    public static final String ACTION_CARDIO_CLICK =
            "com.eh.jm.appwidget.ACTION_CARDION_CLICK";
    public static final String ACTION_EXERCISE_CLICK =
            "com.eh.jm.appwidget.ACTION_EXERCISE_CLICK";
    public static final String ACTION_NOT_REGISTERED_CLICK =
            "com.eh.jm.appwidget.ACTION_NOT_REGISTERED_CLICK";
    public static final String ACTION_GET_MOVED =
            "com.eh.jm.appwidget.ACTION_GET_MOVED";

    /**
     * Extra key that marks broadcasts sent by update() apart from ones the system sends.
     */
    private static final String UPDATE_JM_APP_WIDGET = "UPDATE_JM_APP_WIDGET";

    public static void update(Context context) {
        AppWidgetManager instance = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context, JMFitnessPlanWidgetProvider.class);
        int[] ids = instance.getAppWidgetIds(cn);
        Intent intent = new Intent(context, JMFitnessPlanWidgetProvider.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        intent.putExtra(UPDATE_JM_APP_WIDGET, true);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (intent.getBooleanExtra(UPDATE_JM_APP_WIDGET, false)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = intent
                    .getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS);
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        final int N = appWidgetIds.length;

        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];

            // Get binder and bind the data
            BaseWidgetBinder widgetBinder = getWidgetBinder(context, appWidgetId);

            // A new binder, and with it a new RemoteViews, is built for each widget on every
            // update.
            RemoteViews bindedViews = widgetBinder.bindAndGet();

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager.updateAppWidget(appWidgetId, bindedViews);
        }
    }

    /**
     * A logged-out user gets the no-account layout whatever the platform level; below API 11 the
     * fixed-slot binder is used because remote collection adapters arrived in API 11.
     */
    private BaseWidgetBinder getWidgetBinder(Context context, int appWidgetId) {
        BaseWidgetBinder theBinder = null;
        if (!UserManager.isLoggedIn()) {
            theBinder = new NoUserAccountWidgetBinder(context, appWidgetId);
        } else if (Build.VERSION.SDK_INT < 11) {
            theBinder = new Api8WidgetWorkoutBinder(context, appWidgetId);
        } else {
            theBinder = new Api11WidgetWorkoutBinder(context, appWidgetId);
        }
        return theBinder;
    }
}
