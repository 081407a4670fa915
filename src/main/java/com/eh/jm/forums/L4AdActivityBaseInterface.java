/*
 * Lets the ad helpers ask an activity whether to show ads and for its ad targeting variables.
 */
package com.eh.jm.forums;

public interface L4AdActivityBaseInterface {
	public boolean showAds();
	public String getAdVariables();
}
