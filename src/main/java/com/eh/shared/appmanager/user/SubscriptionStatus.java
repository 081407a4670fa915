/*
 * Subscription states, each with a fixed integer code returned by index().
 */
package com.eh.shared.appmanager.user;

public enum SubscriptionStatus {
	Unsubscribed(0), Subscribed(1), Expired(2);

	private final int index;

	private SubscriptionStatus(int index) {
		this.index = index;
	}

	public int index() {
		return this.index;
	}
}
