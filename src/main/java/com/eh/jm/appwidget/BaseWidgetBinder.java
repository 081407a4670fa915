package com.eh.jm.appwidget;

import android.content.Context;
import android.widget.RemoteViews;

/**
 * Fills one home-screen widget's views for the state it shows.
 */
public abstract class BaseWidgetBinder {

    protected final Context context;
    protected final RemoteViews views;
    protected final int appWidgetId;

    public BaseWidgetBinder(Context context, RemoteViews views, int appWidgetId) {
        this.context = context;
        this.views = views;
        this.appWidgetId = appWidgetId;
    }

    /** Binds the widget's views and returns them. */
    protected abstract RemoteViews bindAndGet();
}
