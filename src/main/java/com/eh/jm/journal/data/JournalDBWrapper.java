/*
 * Runs journal reads and writes against the local database through a JournalFacade and reports
 * each outcome to the listener given at construction, via onDBRequestFinished. Single-day reads
 * and all food, exercise and custom-food writes finish synchronously inside the calling method. A
 * date-range read runs on a GetJournalsAsyncTask that receives this wrapper as its
 * IDatabaseRequestListener. Write results become either a one-element list with a true status, or
 * a null list with a false status, before being passed on.
 */
package com.eh.jm.journal.data;

import com.eh.jm.database.DBAdapter;
import com.eh.shared.appmanager.AppManager;
import com.eh.shared.appmanager.journal.GetJournalsAsyncTask;
import com.eh.shared.appmanager.journal.IDatabaseRequestListener;
import com.eh.shared.appmanager.journal.JournalFacade;
import com.eh.shared.appmanager.journal.JournalRequestType;
import com.eh.shared.appmanager.journal.model.CustomFood;
import com.eh.shared.appmanager.journal.model.ExerciseJournalEntry;
import com.eh.shared.appmanager.journal.model.Journal;
import com.eh.shared.appmanager.journal.model.JournalEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

//Wrapper for all DB operations related to Journals

public class JournalDBWrapper implements IDatabaseRequestListener {

    /**
     * Holds at most one range task: a new range read cancels the previous one, and
     * cancelGetRequest cancels it on request.
     */
    private GetJournalsAsyncTask journalsAsyncTask = null;
    private JournalFacade journalFacade;
    private OnJournalRequestListener requestListener;

    public JournalDBWrapper(OnJournalRequestListener journalRequestlistener) {
        // The facade is built on the DBAdapter obtained from the AppManager instance, not from the
        // listener.
        journalFacade = new JournalFacade(DBAdapter.getDBAdapter(AppManager.getInstance()));
        requestListener = journalRequestlistener;
    }

    public void cancelGetRequest() {

        // Does nothing when no range read has been started; single-day reads are synchronous and
        // have nothing to cancel.
        if (journalsAsyncTask != null) {
            journalsAsyncTask.cancel(true);
        }
    }

    public void getJournalForDate(Date date, boolean showDeleted) {

        List<Journal> journals = journalFacade.getJournalForDate(date, showDeleted);
        // Status is true only for a non-null, non-empty list, so a date with no journals reports
        // false and reaches the facade's failure branch.
        boolean status = (journals != null && journals.size() > 0) ? true :
         false;

        sendResponse(journals, status);
    }

    public void getJournalForDateRange(Date startDate, Date endDate,
                                       boolean showDeleted) {

        // Any earlier range task is cancelled and dropped before a new one is created, so only one
        // range read is tracked at a time.
        if (journalsAsyncTask != null) {
            journalsAsyncTask.cancel(true);
            journalsAsyncTask = null;
        }

        journalsAsyncTask = new GetJournalsAsyncTask(this, journalFacade,
            startDate, endDate, showDeleted);
        // Returns at once; the list and status arrive later through this wrapper's
        // IDatabaseRequestListener callback.
        journalsAsyncTask.execute();
    }

    /********** FOOD ENTRY METHODS ***********/
    public void foodJournalEntryRequest(JournalRequestType requestType, JournalEntry journalEntry,
                                        Journal journal) {

        JournalEntry entry = journalFacade.journalEntryRequest(requestType,
            journalEntry, journal);
        sendFoodJournalEntryResponse(entry);
    }

    public void addFoodJournalEntryForDate(JournalEntry journalEntry, Date journalDate) {

        JournalEntry addedEntry = journalFacade.addfoodForDate(
            journalEntry, journalDate);
        sendFoodJournalEntryResponse(addedEntry);
    }

    public void updateDateForfoodJournalEntry(JournalEntry journalEntry,
                                              Journal oldJournal, Date newJournalDate) {
        JournalEntry updatedEntry = journalFacade.updateDateForfoodJournalEntry(journalEntry,
            oldJournal, newJournalDate);
        sendFoodJournalEntryResponse(updatedEntry);
    }

    public void sendFoodJournalEntryResponse(JournalEntry journalEntry) {
        boolean status = false;
        List<JournalEntry> entryList = null;
        // An id of 0 or less counts as a failed write: an entry returned with id 0 gives status
        // false and a null list, while id 42 gives true and a one-element list.
        if (journalEntry != null
            && journalEntry.getmJournalEntryId() > 0) {
            status = true;
            entryList = new ArrayList<JournalEntry>(1);
            entryList.add(journalEntry);
        }

        sendResponse(entryList, status);
    }

    /********** EXERCISE METHODS ***********/
    public void exerciseJournalEntryRequest(JournalRequestType requestType, ExerciseJournalEntry journalEntry,
                                            Journal journal) {

        ExerciseJournalEntry entry = journalFacade.exerciseEntryRequest(requestType,
            journalEntry, journal);
        sendExerciseJournalEntryResponse(entry);
    }

    public void addExerciseJournalEntryForDate(ExerciseJournalEntry journalEntry,
                                               Date journalDate) {

        ExerciseJournalEntry addedEntry = journalFacade.addExerciseForDate(journalEntry, journalDate);
        sendExerciseJournalEntryResponse(addedEntry);
    }

    public void updateDateForExerciseJournalEntry(ExerciseJournalEntry JournalEntry,
                                                  Journal oldJournal, Date newJournalDate) {
        ExerciseJournalEntry updatedEntry = journalFacade.updateDateForExerciseJournalEntry(
            JournalEntry, oldJournal, newJournalDate);
        sendExerciseJournalEntryResponse(updatedEntry);
    }

    public void sendExerciseJournalEntryResponse(ExerciseJournalEntry entry) {

        boolean status = false;
        List<ExerciseJournalEntry> entryList = null;
        // Same success rule as for food entries, keyed on the exercise entry id.
        if (entry != null
            && entry.getmExerciseJournalEntryId() > 0) {
            status = true;
            entryList = new ArrayList<ExerciseJournalEntry>(1);
            entryList.add(entry);
        }

        sendResponse(entryList, status);
    }

    public void customFoodRequest(JournalRequestType requestType, CustomFood customFood) {

        CustomFood entry = journalFacade.customFoodRequest(requestType,
            customFood);
        boolean status = false;
        List<CustomFood> entryList = null;
        // Custom foods use the same rule that an id above zero means success, written inline here.
        if (entry != null
            && entry.getmCustomFoodId() > 0) {
            status = true;
            entryList = new ArrayList<CustomFood>(1);
            entryList.add(entry);
        }

        sendResponse(entryList, status);
    }

    /********* Journal Async Call back Method **********/

    @Override
    public void OnDatabaseRequestFinished(List<?> list, boolean success) {

        // Forwards the async range result unchanged; unlike getJournalForDate, no emptiness check
        // is applied.
        sendResponse(list, success);
    }

    private void sendResponse(List<?> list, boolean success) {
        // A null listener drops the result without notice.
        if (requestListener != null) {
            requestListener.onDBRequestFinished(success, list);
        }
    }

}
