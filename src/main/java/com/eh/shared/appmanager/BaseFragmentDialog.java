/*
 * Base for Sherlock dialog fragments that track a screen event when the dialog starts, sending it
 * to Omniture only when a subclass supplies both an event id and a group, and to Flurry when an id
 * alone is set. Tracking runs in onStart rather than onResume, so it repeats each time the dialog
 * becomes visible again.
 */
package com.eh.shared.appmanager;

import android.text.TextUtils;
import android.util.Log;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.flurry.android.FlurryAgent;

public class BaseFragmentDialog extends SherlockDialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        trackOmnitureEvent();
        trackFlurryEvent();
    }

    /************************************ TRACKING ********************************************/
    /**
     * first method need to override it
     * 
     * @return
     */
    public String getTrackingEventId() {
        return null;
    }

    /**
     * Second method need to override it
     * 
     * @return
     */
    public String getTrackingEventGroup() {
        return null;
    }

    public void trackOmnitureEvent(){
        String eventId = this.getTrackingEventId();
        String eventGroup = this.getTrackingEventGroup();
        // Errors, including a null activity once the dialog is detached, are logged instead of
        // thrown.
        if (TextUtils.isEmpty(eventId) == false && TextUtils.isEmpty(eventGroup) == false) {
            try {
                AppManager app = (AppManager) getActivity().getApplication();
                app.omnitureTracking(eventGroup, eventId);
            } catch (Exception e) {
                Log.e("BaseActivity", "Omniture tracking filed", e);
            }
        }
    }

    public void trackFlurryEvent() {
        String eventId = this.getTrackingEventId();
        if (TextUtils.isEmpty(eventId) == false) {
            try {
                FlurryAgent.logEvent(eventId);
            } catch (Exception e) {
                Log.e(BaseActivity.class.getSimpleName(), "Flurry tracking filed", e);
            }
        }
    }

}
