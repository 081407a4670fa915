/*
 * Groups one journal date's food and exercise entries under two journal id keys for Gson; a list
 * whose JSON key is absent stays null, not empty.
 */
package com.eh.shared.appmanager.user.sync.journal.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Journal {

    @SerializedName("mJournalEntryID")
    public int mJournalId;

    @SerializedName("JournalEntryID")
    public int sJournalId;

    @SerializedName("JournalEntries")
    public List<JournalEntry> foodEntries;

    @SerializedName("ExerciseJournalEntries")
    public List<ExerciseJournalEntry> exerciseEntries;

    @SerializedName("JournalEntryDate")
    public String journalDate;
}
