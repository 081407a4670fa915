/*
 * Holds one exercise journal line as Gson reads or writes it: two entry id keys, the exercise id,
 * duration in minutes, the current weight, action type and active flag.
 */
package com.eh.shared.appmanager.user.sync.journal.dto;

import com.google.gson.annotations.SerializedName;

public class ExerciseJournalEntry {

	@SerializedName("mExerciseJournalEntryId")
	public int mExerciseJournalEntryId;

	@SerializedName("ExerciseJournalEntryId")
	public int sExerciseJournalEntryId;

	@SerializedName("ExerciseId")
	public int sExerciseId;

	/**
	 * Unlike the other numeric fields, the duration is a double, not a float.
	 */
	@SerializedName("DurationMinutes")
	public double durationMinutes;

	@SerializedName("CurrentWeight")
	public float currentWeight;

	@SerializedName("ActionType")
	public int actionType;

	@SerializedName("IsActive")
	public boolean isActive;
}
