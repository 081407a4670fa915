/*
 * Callback interface with two methods that each receive an Activity, one also receiving an
 * activity class.
 */
package com.eh.shared.appmanager;

import android.app.Activity;

public interface OnActivityNavigationListener {

    void onPushAvtivity(Activity activity);

    void onInitWithActivity(Activity activity, Class<?> activityClass);

}
