/*
 * Builds the widget shown when no user is logged in: a single button that launches MainActivity.
 */
package com.eh.jm.appwidget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.eh.jm.R;
import com.eh.jm.app.MainActivity;

public class NoUserAccountWidgetBinder extends BaseWidgetBinder {

    public NoUserAccountWidgetBinder(Context pContext, int appWidgetId) {
        // Uses its own layout, so none of the workout view ids exist here.
        super(pContext, new RemoteViews(pContext.getPackageName(),
                R.layout.jm_fitnessplan_widget_no_account_ayout), appWidgetId);
    }

    @Override
    protected RemoteViews bindAndGet() {
        // Create an Intent to launch MainActivity
        Intent launchIntent = new Intent(context, MainActivity.class);
        // Clears any existing task so the click starts the app anew at MainActivity, tagged with
        // ACTION_NOT_REGISTERED_CLICK.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launchIntent.setAction(JMFitnessPlanWidgetProvider.ACTION_NOT_REGISTERED_CLICK);
        PendingIntent intent = PendingIntent.getActivity(context, 0, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.widget_launch_app_button, intent);

        // Hide progressbar and show the launch app button
        views.setViewVisibility(R.id.widget_progressbar, View.GONE);
        views.setViewVisibility(R.id.widget_launch_app_button, View.VISIBLE);

        return views;
    }
}
