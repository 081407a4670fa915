/*
 * Gives the widget's grid its row factory, a new WidgetAdapter built on this service's context.
 */
package com.eh.jm.appwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class WidgetAdapterUpdateService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetAdapter(this);
    }
}
