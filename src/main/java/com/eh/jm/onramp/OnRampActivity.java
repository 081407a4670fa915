/*
 * Activity that shows the onramp layout with its action bar hidden and reports itself under the
 * OnRamp tracking group and the OnRampActivity tracking id.
 */
package com.eh.jm.onramp;

import android.os.Bundle;

import com.eh.jm.R;
import com.eh.jm.base.JMActivity;

public class OnRampActivity extends JMActivity {

	public static final String TRACKING_GROUP = "OnRamp"; 
    public static final String TRACKING_ID = "OnRampActivity";

	@Override
	public String getTrackingEventId() {
		return TRACKING_ID;
	}

	@Override
	public String getTrackingEventGroup() {
		return TRACKING_GROUP;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.onramp);
		showActionBar(false);
	}

	
}
