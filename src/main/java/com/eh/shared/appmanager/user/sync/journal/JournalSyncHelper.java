/*
 * Bridges the local journal database and the journal sync service in both directions. On the way
 * out, getJournalsToSync and getCustomFoodsToSync read pending records through JournalFacade and
 * map them to DTOs with JournalDataMapper. The custom-food pass also stores the ids of inactive
 * foods in shared preferences as a comma-separated string. On the way back, handleSyncResponse
 * applies the server's custom foods, then its exercises, then each journal with its food and
 * exercise entries, and it runs the stored deletions and clears them. Each incoming record's sync
 * status is turned into a JournalRequestType for the facade and then reset to none.
 */
package com.eh.shared.appmanager.user.sync.journal;

import android.util.Log;

import com.eh.android.utils.database.BaseDBAdapter;
import com.eh.shared.appmanager.journal.JournalFacade;
import com.eh.shared.appmanager.journal.JournalRequestType;
import com.eh.shared.appmanager.journal.model.Exercise;
import com.eh.shared.appmanager.journal.model.ExerciseJournalEntry;
import com.eh.shared.appmanager.journal.model.JournalEntry;
import com.eh.shared.appmanager.sharedpreferences.JMSharedPreferencesManager;
import com.eh.shared.appmanager.user.sync.journal.dto.CustomFood;
import com.eh.shared.appmanager.user.sync.journal.dto.Journal;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JournalSyncHelper {

    /**
     * Class.toString yields "class " followed by the fully qualified name, so log tags carry that
     * prefix.
     */
    private static String TAG = JournalSyncHelper.class.toString();

    /**
     * Returns DTOs for every journal the facade reports as pending sync. It returns null if
     * reading or mapping throws, and the exception is dropped without a log.
     */
    public static List<Journal> getJournalsToSync(BaseDBAdapter adapter) {
        List<Journal> journalListDto = null;
        try {
            JournalFacade journalFacade = new JournalFacade(adapter);
            List<com.eh.shared.appmanager.journal.model.Journal> journalList = journalFacade.getJournalEntriesForSync();
            journalListDto = JournalDataMapper.getJournalFromModel(journalList, adapter);

        } catch (Exception ex) {

        }
        return journalListDto;
    }

    /**
     * Returns DTOs for custom foods pending sync, or null on any exception. As a side effect it
     * queues the food-history ids of inactive foods, and handleCustomFoodEntries deletes them
     * after the server has answered.
     */
    public static List<CustomFood> getCustomFoodsToSync(BaseDBAdapter adapter) {
        List<CustomFood> customFoodListDto = null;
            try {
                JournalFacade journalFacade = new JournalFacade(adapter);
                List<com.eh.shared.appmanager.journal.model.CustomFood> customFoodList = journalFacade.getCustomFoodsForSync();
                customFoodListDto = JournalDataMapper.getCustomFoodFromModel(customFoodList, adapter);
                // For inactive ids 12 and 40 this builds "12,40,". The trim below turns it into
                // "12,40". When no food is inactive nothing is stored, so any list queued earlier
                // stays in place.
                String customFoodsToDeleteLocal = "";
                for (CustomFood customFood : customFoodListDto) {
                    if (customFood.isActive == false) {
                        customFoodsToDeleteLocal += Integer.toString(customFood.mFoodHistoryID) + ",";
                    }
                }
                if (customFoodsToDeleteLocal.length() > 0) {
                    customFoodsToDeleteLocal = customFoodsToDeleteLocal.substring(0, customFoodsToDeleteLocal.length() - 1);
                    JMSharedPreferencesManager.setCustomFoodsToDelete(customFoodsToDeleteLocal);
                }
            } catch (Exception ex) {
                customFoodListDto = null;
        }
        return customFoodListDto;
    }

    /**
     * Writes a successful sync response into the local database and returns the server's journals.
     * After they are written, exercise entries flagged for deletion are removed from the returned
     * objects. So are food entries that are inactive or have no food history. Custom foods and
     * exercises are stored before any journal is processed.
     */
    public static List<com.eh.shared.appmanager.journal.model.Journal> handleSyncResponse(SyncJournalResponse syncJournalResponse, BaseDBAdapter adapter) {
        JournalFacade journalFacade = new JournalFacade(adapter);
        List<com.eh.shared.appmanager.journal.model.CustomFood> customFoodsList = JournalDataMapper.getCustomFoodFromDTO(syncJournalResponse);

        handleCustomFoodEntries(customFoodsList, journalFacade);
        List<Exercise> exercisesList = JournalDataMapper.getExercisesFromDTO(syncJournalResponse.syncDto.exercises);
        handleExerciseEntries(exercisesList, journalFacade);

        List<com.eh.shared.appmanager.journal.model.Journal> journalsList = JournalDataMapper.getJournalFromDTO(syncJournalResponse, adapter);
        for (com.eh.shared.appmanager.journal.model.Journal journalFromSync : journalsList) {
            // Deleted exercise entries are collected first because handleExerciseJournalEntries
            // resets every status to none, after which the delete flag can no longer be read.
            int deleteAction = JournalSyncDTOAction.JournalSyncDTOActionDelete.getValue();
            List<ExerciseJournalEntry> deletedExercises = new ArrayList<>();
            for (ExerciseJournalEntry exerciseJournalEntryFromSync : journalFromSync.getExerciseEntries()) {
                if (exerciseJournalEntryFromSync.getmSyncStatusId() == deleteAction) {
                    deletedExercises.add(exerciseJournalEntryFromSync);
                }
            }
            // The journal row itself is stored with status none, so it is not picked up again as
            // pending.
            journalFromSync.setmSyncStatusId(JournalSyncDTOAction.JournalSyncDTOActionNone.getValue());

            journalFacade.createOrUpdateJournal(journalFromSync);
            // Clears entries already synced for this date before the server's food and exercise
            // entries are replayed below.
            journalFacade.deleteSyncedFoodAndExerciseEntriesForDate(journalFromSync.getJournalDate());

            if (journalFromSync != null) {
                handleFoodJournalEntries(journalFromSync.getFoodEntries(), journalFromSync, journalFacade);
                handleExerciseJournalEntries(journalFromSync.getExerciseEntries(), journalFromSync, journalFacade);
            }

            // The delete requests have already reached the facade at this point; only the returned
            // journal loses these entries.
            journalFromSync.getExerciseEntries().removeAll(deletedExercises);

            // keep only active food entries that have a food history
            for (Iterator<JournalEntry> iter = journalFromSync.getFoodEntries().listIterator(); iter.hasNext(); ) {
                JournalEntry journalEntryFromSync = iter.next();
                if ((journalEntryFromSync.isActive() == false) || (journalEntryFromSync.getmFoodHistory() == null)) {
                    iter.remove();
                }
            }
        }
        return journalsList;
    }

    /**
     * Runs the deletions queued by getCustomFoodsToSync, then clears the queue by storing null so
     * they run once. Each server custom food is then written either as a custom food, when its
     * food history is a user food, or as a plain food-history record.
     */
    private static void handleCustomFoodEntries(List<com.eh.shared.appmanager.journal.model.CustomFood> customFoodsList, JournalFacade journalFacade) {
        Log.d(TAG, "customFoodsList" + customFoodsList.size());
        String customFoodsToDelete = JMSharedPreferencesManager.getCustomFoodsToDelete();
        if (customFoodsToDelete != null && customFoodsToDelete.length() > 0) {
            journalFacade.deleteCustomFoods(customFoodsToDelete);
            JMSharedPreferencesManager.setCustomFoodsToDelete(null);
        }
        for (com.eh.shared.appmanager.journal.model.CustomFood customFoodFromSync : customFoodsList) {
            // The request type has to be read before the status ids are reset to none on the next
            // lines.
            JournalRequestType request = JournalDataMapper.getRequestTypeFromAction(JournalSyncDTOAction.fromValue(customFoodFromSync.getmSyncStatusId()));

            customFoodFromSync.setmSyncStatusId(JournalSyncDTOAction.JournalSyncDTOActionNone.getValue());
            customFoodFromSync.getFoodHistory().setmSyncStatusId(JournalSyncDTOAction.JournalSyncDTOActionNone.getValue());
            if (customFoodFromSync.getFoodHistory().isUserFood()) {
                journalFacade.customFoodRequest(request, customFoodFromSync);
            } else {
                journalFacade.foodHistoryRequest(request, customFoodFromSync.getFoodHistory());
            }
        }
    }

    /**
     * Every server exercise is sent as an add request, whatever its sync status.
     */
    private static void handleExerciseEntries(List<Exercise> exercisesList, JournalFacade journalFacade) {
        Log.d(TAG, "exercisesList" + exercisesList.size());
        for (Exercise exerciseFromSync : exercisesList) {
            journalFacade.exerciseRequest(JournalRequestType.JournalRequestTypeAdd, exerciseFromSync);
        }
    }

    /**
     * For each entry it maps the sync status to a request type, clears the status and passes the
     * entry to the facade with its journal.
     */
    private static void handleFoodJournalEntries(List<JournalEntry> entries, com.eh.shared.appmanager.journal.model.Journal journalFromSync, JournalFacade journalFacade) {
        Log.d(TAG, "entries" + entries.size());
        for (JournalEntry entryFromSync : entries) {
            JournalRequestType request = JournalDataMapper.getRequestTypeFromAction(JournalSyncDTOAction.fromValue(entryFromSync.getmSyncStatusId()));
            entryFromSync.setmSyncStatusId(JournalSyncDTOAction.JournalSyncDTOActionNone.getValue());
            journalFacade.journalEntryRequest(request, entryFromSync, journalFromSync);
        }
    }

    /**
     * Same status-to-request handling as the food entries, through exerciseEntryRequest.
     */
    private static void handleExerciseJournalEntries(List<ExerciseJournalEntry> entries, com.eh.shared.appmanager.journal.model.Journal journalFromSync, JournalFacade journalFacade) {
        for (ExerciseJournalEntry entryFromSync : entries) {
            JournalRequestType request = JournalDataMapper.getRequestTypeFromAction(JournalSyncDTOAction.fromValue(entryFromSync.getmSyncStatusId()));
            entryFromSync.setmSyncStatusId(JournalSyncDTOAction.JournalSyncDTOActionNone.getValue());
            journalFacade.exerciseEntryRequest(request, entryFromSync, journalFromSync);
        }
    }

}
