/*
 * Mutable record of one user's weight on one date, with a sync status. Every setter returns this,
 * so the facade and repository build rows by chaining calls.
 */
package com.eh.shared.weighttracker;

import java.util.Calendar;

public class UserWeightHistory {
	private int mUserId;
	private float weight;
	private Calendar date;
	/**
	 * The facade sets 1 for local weight edits and 0 for rows written from sync data.
	 */
	private int mSynchStatus;

	public int getMUserId() {
		return mUserId;
	}

	public UserWeightHistory setMUserId(int mUserId) {
		this.mUserId = mUserId;
		return this;
	}

	public float getWeight() {
		return weight;
	}

	public UserWeightHistory setWeight(float weight) {
		this.weight = weight;
		return this;
	}

	public Calendar getDate() {
		return date;
	}

	public UserWeightHistory setDate(Calendar date) {
		this.date = date;
		return this;
	}

	public int getMSynchStatus() {
		return mSynchStatus;
	}

	public UserWeightHistory setMSynchStatus(int mSynchStatus) {
		this.mSynchStatus = mSynchStatus;
		return this;
	}
}
