/*
 * Binds the circuit day on API 11 and later by attaching a remote adapter to the grid, so the
 * grid's rows come from WidgetAdapter's own workout lookup rather than from the list passed in.
 */
package com.eh.jm.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.eh.jm.R;
import com.eh.shared.appmanager.fitnessplan.Workout;

import java.util.ArrayList;

public class Api11WidgetWorkoutBinder extends BaseWorkoutWidgetBinder {

    public Api11WidgetWorkoutBinder(Context pContext, int appWidgetId) {
        super(pContext, appWidgetId);
    }

    @Override
    protected void bindCirsuitDay(ArrayList<Workout> pWorkouts) {
        setAndUpdateAdapter(R.id.widget_circuit_gridview);
    }

    private void setAndUpdateAdapter(int viewId) {
        PendingIntent openActivityIntent = getPendingIntent(context);
        views.setPendingIntentTemplate(viewId, openActivityIntent);
        Intent intent = new Intent(context, WidgetAdapterUpdateService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Using the intent's own URI as its data keeps the adapter intents for different widget
        // ids distinct, since intents that differ only in extras compare as equal.
        intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
        views.setRemoteAdapter(appWidgetId, viewId, intent);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Makes the factory run onDataSetChanged, so the grid reloads its rows.
        appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, viewId);
        views.setScrollPosition(viewId, 0);
    }
}
