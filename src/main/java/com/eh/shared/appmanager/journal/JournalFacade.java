/*
 * Turns cursors from two repositories that share one database adapter into meal type, food, custom
 * food, exercise and day journal objects, and sends add, update and delete requests for them to
 * those repositories. Every read closes its cursor, either in its own finally block or in the
 * private converter it hands the cursor to. The journal reads create a journal row for each
 * requested day that has none, and buildJournalData folds a joined cursor, grouped by journal id,
 * into journals carrying their food and exercise entry lists. A successful food or exercise entry
 * add or update copies the entry's sync status onto its journal and writes the journal back, and
 * moving an entry to another date marks the old entry for delete and adds it again to the new
 * date's journal. Failure shows as a null result or as an id or count of zero or less from a
 * repository.
 */
package com.eh.shared.appmanager.journal;

import android.database.Cursor;

import com.eh.android.utils.DateUtil;
import com.eh.android.utils.database.BaseDBAdapter;
import com.eh.android.utils.logger.Logger;
import com.eh.shared.appmanager.journal.model.CustomFood;
import com.eh.shared.appmanager.journal.model.Exercise;
import com.eh.shared.appmanager.journal.model.ExerciseJournalEntry;
import com.eh.shared.appmanager.journal.model.FoodHistory;
import com.eh.shared.appmanager.journal.model.Journal;
import com.eh.shared.appmanager.journal.model.JournalEntry;
import com.eh.shared.appmanager.journal.model.MealType;
import com.eh.shared.appmanager.journal.model.RecentlyAddedFood;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.appmanager.user.sync.journal.JournalSyncDTOAction;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class JournalFacade {

	private static final Logger LOG = Logger.getLogger(JournalFacade.class);

	/**
	 * Serves meal types, foods, custom foods, food history and journals, and its
	 * updateJournalForDate also runs after exercise entry changes, so it owns every journal write.
	 */
	private FoodsRepository foodsRepo;
	private ExercisesRepository exercisesRepo;

	/**
	 * Both repositories are built on the same adapter, so journal and exercise reads and writes go
	 * to one database.
	 */
	public JournalFacade(BaseDBAdapter db) {
		foodsRepo = new FoodsRepository(db);
		exercisesRepo = new ExercisesRepository(db);
	}

	/**
	 * Reads each row into a MealType in cursor order; an empty cursor gives an empty list, and the
	 * finally block closes the cursor even if filling a row throws.
	 */
	public ArrayList<MealType> getAllMealTypes() {
		Cursor cursor = null;
		try {
			ArrayList<MealType> mealTypes = new ArrayList<MealType>();
			cursor = foodsRepo.getAllMealTypes();
			while (cursor.moveToNext()) {
				MealType mealType = JournalDBRepositoryHelper
						.fillMealTypeFromCursor(cursor);
				mealTypes.add(mealType);
			}
			return mealTypes;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * Only the first row is read; a null or empty cursor gives null, and the cursor is closed in
	 * both cases.
	 */
	public MealType getMealTypeFromId(int mMealTypeIdOrZero, int sMealTypeIdIdOrZero) {
		Cursor cursor = null;
		try {
			cursor = foodsRepo.getMealTypeFromId(mMealTypeIdOrZero, sMealTypeIdIdOrZero);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					MealType mealType = JournalDBRepositoryHelper
							.fillMealTypeFromCursor(cursor);
					return mealType;
				}
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Only the first matching row is used; null means no row for this user and name.
	 */
	public FoodHistory getFoodByName(int mUserId, String name) {
		LOG.d("getFoodByName(): mUserId - %d, food - %s", mUserId, name);
		Cursor cursor = null;
		try {
			cursor = foodsRepo.getFoodByName(mUserId, name);
			if (cursor.moveToFirst()) {
				FoodHistory foodHistory = new FoodHistory();
				JournalDBRepositoryHelper.fillFoodHistoryEntityFromCursor(cursor, foodHistory);
				LOG.d("getFoodByName(): food already in database");
				return foodHistory;
			}
			LOG.d("getFoodByName(): food not in database");
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * A negative id from the repository gives null, while zero still counts as success here and is
	 * stored on the same object that is returned; for example 42 sets the food id to 42, and -1
	 * returns null.
	 */
	public FoodHistory insertAndGetUserCustomFood(int mUserId, FoodHistory food) {
		LOG.d("insertUserCustomFood(): mUserId - %d, food - %s", mUserId, food);
		int mFoodHistoryId = foodsRepo.insertCustomFood(mUserId, food);
		if (mFoodHistoryId < 0) {
			food = null;
		} else {
			food.setMFoodId(mFoodHistoryId);
		}
		return food;
	}
	
	/**
	 * returns the list of food which are added frequently i.e fave food
	 * @param mUserId	the user id field
	 * @return List of frequently added food
	 */
	public List<FoodHistory> getFrequentlyAddedFood(int mUserId) {
		LOG.d("getFrequentlyAddedFood(): mUserId - " + mUserId);
		// The cursor is handed over, and getFoodHistoryEntitiesFromCursor closes it.
		Cursor cursor = foodsRepo.getFrequentlyAddedFood(mUserId);
		return getFoodHistoryEntitiesFromCursor(cursor);
	}

	/**
	 * returns the list of custom foods of the user
	 * @param mUserId	the user id field
	 * @return List of custom foods
	 */
	public List<CustomFood> getUserCustomFood(int mUserId) {
		LOG.d("getUserCustomFood(): mUserId - " + mUserId);
		Cursor cursor = foodsRepo.getUserCustomFood(mUserId);
		return getCustomFoodEntitiesFromCursor(cursor);
	}
	/**
	 * returns the list of recently added food
	 * i.e foods added to user journal to be used in search module
	 * @param mUserId	the user id for whom to fetch the data
	 * @return List of recently added foods of user
	 */
	public List<RecentlyAddedFood> getRecentlyAddedFood(int mUserId) {
		LOG.d("getRecentlyAddedFood(): mUserId - " + mUserId);
		Cursor cursor = foodsRepo.getRecentlyAddedFood(mUserId);
		return getRecentlyAddedFoodEntitiesFromCursor(cursor);
	}

	/**
	 * returns the list of food items which match the food name with the search query
	 * @param query to match food name with 
	 * @param mUserId	the user id field
	 * @return List of food items having food name same as the query
	 */
	public List<FoodHistory> getFoodMatchedUserQuery(String query, int mUserId) {
		LOG.d("getFoodMatchedUserQuery(): query - %s, mUserId - %d", query, mUserId);
		Cursor cursor = foodsRepo.getFoodMatchedUserQuery(query, mUserId);
		return getFoodHistoryEntitiesFromCursor(cursor);
	}

	/**
	 * @param mFoodHistoryIdOrZero 
	 * @param sFoodHistoryIdOrZero 
	 * @return FoodHistory object, or null if not found
	 */
	public FoodHistory getFoodFromId(int mFoodHistoryIdOrZero, int sFoodHistoryIdOrZero) {
		Cursor cursor = null;
		try {
			cursor = foodsRepo.getFoodFromId(mFoodHistoryIdOrZero, sFoodHistoryIdOrZero);
			// A null or empty cursor gives null, and the finally block still closes a non-null
			// cursor.
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					FoodHistory foodHistory = new FoodHistory();
					JournalDBRepositoryHelper.fillFoodHistoryEntityFromCursor(cursor, foodHistory);
					return foodHistory;
				}
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		} 
	}

	/**
	 * @param mExerciseIdOrZero 
	 * @param sExerciseIdOrZero 
	 * @return Exercise object, or null if not found
	 */
	public Exercise getExerciseFromId(int mExerciseIdOrZero, int sExerciseIdOrZero) {
		Cursor cursor = null;
		try {
			cursor = exercisesRepo.getExerciseFromId(mExerciseIdOrZero, sExerciseIdOrZero);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					Exercise exercise = new Exercise();
					// The exercise is filled from the first row only, even if the query returns
					// more.
					JournalDBRepositoryHelper.fillExerciseFromCursor(cursor, exercise);
					return exercise;
				}
			}
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * returns the list of exercise sorted by their categories
	 * @param mUserId	the user id field
	 * @return List of categorized exercise items
	 */
	public List<Exercise> getCategorizedExercises(int mUserId){
		LOG.d("getCategorizedExercises(): mUserId - " + mUserId);
		// Ownership of the cursor passes to getExercisesFromCursor, which closes it after copying
		// the rows.
		Cursor cursor = exercisesRepo.getCategorizedExercises(mUserId);
		return getExercisesFromCursor(cursor);

	}

	/**
	 * returns the list of exercise sorted alphabetically
	 * @param mUserId	the user id field
	 * @return List of exercise items sorted alphabetically
	 */
	public List<Exercise> getAtoZExercises(int mUserId) {
		LOG.d("getFrequentlyAddedExercises(): mUserId - " + mUserId);
		Cursor cursor = exercisesRepo.getAtoZExercises(mUserId);
		return getExercisesFromCursor(cursor);
	}

	/**
	 * returns the list of frequently added exercise
	 * @param mUserId	the user id field
	 * @return List of frequently added exercises
	 */
	public List<Exercise> getFrequentlyAddedExercises(int mUserId) {
		LOG.d("getFrequentlyAddedExercises(): mUserId - " + mUserId);
		Cursor cursor = exercisesRepo.getFrequentlyAddedExercises(mUserId);
		return getExercisesFromCursor(cursor);
	}

	/**
	 * returns the list of exercises matching the user query
	 * @param query	the user query
	 * @param mUserId	the user id field
	 * @return List of exercises matching user query
	 */
	public List<Exercise> getExerciseMatchedUserQuery(String query, int mUserId) {
		LOG.d("getExerciseMatchedUserQuery(): query - %s, mUserId - %d", query, mUserId);
		Cursor cursor = exercisesRepo.getExercisesMatchedUserQuery(query, mUserId);
		return getExercisesFromCursor(cursor);
	}

	/**
	 * @param requestType add, update or delete
	 * @param exercise
	 * @return the exercise, or null if the request failed
	 */
	public Exercise exerciseRequest(JournalRequestType requestType, Exercise exercise) {
		// Starting from 0 means a request type matching none of the three branches returns null.
		// For an add the id is stored on the exercise before the check, so a failed add still
		// leaves that value on the object even though null is returned.
		int mExerciseId = 0;
		if(requestType == JournalRequestType.JournalRequestTypeAdd){
			mExerciseId = exercisesRepo.addExercise(exercise);
			exercise.setmExerciseId(mExerciseId);
		}else if (requestType == JournalRequestType.JournalRequestTypeUpdate){
			mExerciseId = exercisesRepo.updateExercise(exercise);
		}else if(requestType == JournalRequestType.JournalRequestTypeDelete){
			mExerciseId = exercisesRepo.deleteExercise(exercise);
		}
		// Update and delete results are checked against the same bound, so a repository result of
		// 0 counts as failure for them too.
		return (mExerciseId <= 0) ? null : exercise;
	}

	/**
	 * @param date
	 * @param showDeleted 
	 * @return List of Journal
	 */
	public List<Journal> getJournalForDate(Date date, boolean showDeleted) {
		// A non-empty cursor goes to buildJournalData, which closes it and may return null. An
		// empty cursor makes a new journal for the current user from UserManager.user, and if the
		// create returns an id of zero or less the list comes back empty. Any exception returns
		// null.
		List<Journal> journalEntries;
		try {
			Cursor journalCursor = foodsRepo.getJournalForDate(date, showDeleted);
			journalEntries = new ArrayList<Journal>(journalCursor.getCount());
			if (journalCursor.getCount() > 0) {				
				journalEntries = buildJournalData(journalCursor, journalEntries);
			} else {
				// Closed here because this branch never reaches buildJournalData, which closes the
				// cursor in the other branch.
				journalCursor.close();
				Journal journal = new Journal();
				journal.setJournalDate(date);
				journal.setmUserId(UserManager.user.mUserId);
				int mJournalId = foodsRepo.createJournal(journal);
				if (mJournalId > 0) {
					journal.setmJournalId(mJournalId);
					journalEntries.add(journal);
				}
			}
		} catch (Exception e) {
			journalEntries = null;
			LOG.d("getJournalForDate Exception" + e.toString());
		}

		return journalEntries;
	}

	/**
	 * @param startDate
	 * @param endDate
	 * @param showDeleted 
	 * @return List of Journal
	 */
	public List<Journal> getJournalForDateRange(Date startDate, Date endDate, boolean showDeleted) {
		// Returns the journals read for the range followed by the ones created for the days that
		// had none, so the list is not in date order. An exception anywhere, including a null from
		// buildJournalData reaching journalListContainsDate, returns null.
		List<Journal> journalEntries;

		try {
			Cursor journalCursor = foodsRepo.getJournalForDateRange(startDate,
					endDate, showDeleted);
			journalEntries = new ArrayList<Journal>(journalCursor.getCount());
			if (journalCursor.getCount() > 0) {
				journalEntries = buildJournalData(journalCursor, journalEntries);
			} else {
				journalCursor.close();
			}
			// Formatting and parsing back drops every part of the dates that the database
			// formatter does not print, so the days stepped through below carry only what that
			// formatter keeps before journalListContainsDate compares them exactly.
			String startDateString = DateUtil.getDatabaseDateFormatter().format(startDate);
			String endDateString = DateUtil.getDatabaseDateFormatter().format(endDate);
			Calendar begin = Calendar.getInstance();
			Calendar end = Calendar.getInstance();
			try {
				begin.setTime(DateUtil.getDatabaseDateFormatter().parse(startDateString));
				end.setTime(DateUtil.getDatabaseDateFormatter().parse(endDateString));
			} catch (ParseException e) {
				LOG.d("ParseException" + e.toString());
				// A parse failure returns null and drops the journals already read, though any
				// journal rows created so far remain in the database.
				return null;
			}

			Date processingDate = begin.getTime();
			// The bounds are inclusive: a range from the 1st to the 3rd visits the 1st, 2nd and
			// 3rd, and if only the 2nd has a journal, journals are created for the 1st and 3rd. A
			// start after the end visits no day.
			while (!begin.after(end)) {
				// create a journal for every day in the range that has none yet
				if (!journalListContainsDate(journalEntries, processingDate)) {
					Journal journal = new Journal();
					journal.setJournalDate(processingDate);
					journal.setmUserId(UserManager.user.mUserId);
					int mJournalId = foodsRepo.createJournal(journal);
					// A failed create, with an id of zero or less, leaves that day out of the
					// result rather than failing the whole range.
					if (mJournalId > 0) {
						journal.setmJournalId(mJournalId);
						journalEntries.add(journal);
					}
				}
				// Adding to DAY_OF_MONTH rolls over into the next month and year, and
				// processingDate is taken again from the calendar so the next check sees the new
				// day.
				begin.add(Calendar.DAY_OF_MONTH, 1);
				processingDate = begin.getTime();
			}
		} catch (Exception e) {
			journalEntries = null;
			LOG.d("getJournalForDate Exception" + e.toString());
		}
		return journalEntries;
	}

	/**
	 * @param journalEntries
	 * @param processingDate
	 * @return boolean 
	 */
	public static boolean journalListContainsDate(List<Journal> journalEntries, Date processingDate) {
		for(Journal journal : journalEntries) 
		{
			if (journal.getJournalDate().compareTo(processingDate) == 0)
				return true;
		}
		return false;
	}

	/**
	 * @param journal
	 * @return Journal object
	 */
	public Journal createOrUpdateJournal(Journal journal) {
		// Returns null when the user id is zero or less or when anything throws. Otherwise it
		// updates the journal row found for the formatted date, or creates one and returns the
		// journal with whatever id createJournal gave it.
		try {
			String journalDateString = DateUtil.getDatabaseDateFormatter().format(journal.getJournalDate()).toString();
			if (journal.getJournalDate() != null && journal.getmUserId() > 0) {
				// The lookup is by date string alone, and the found row's id is copied into the
				// journal so that updateJournalForDate targets that row.
				Cursor cursor = this.foodsRepo.journalForDateExists(journalDateString);
				if (cursor.moveToFirst()) {
					journal.setmJournalId(cursor.getInt(cursor.getColumnIndex("mJournalId")));
					cursor.close();
					int count = this.foodsRepo.updateJournalForDate(journal);
					// An update touching no rows gives null, while a create is not checked this
					// way.
					if (count <= 0) {
						journal = null;
					}
				} else {
					cursor.close();
					int mJournalId = this.foodsRepo.createJournal(journal);
					journal.setmJournalId(mJournalId);
				}

				return journal;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * deletes all synced food and exercise entries associated with the given date
	 * @param journalDate date to delete data
	 */
	public void deleteSyncedFoodAndExerciseEntriesForDate(Date journalDate) {
		foodsRepo.deleteSyncedFoodAndExerciseEntriesForDate(journalDate);
	}

	/**
	 * @return List of Journal object
	 */
	public List<Journal> getJournalEntriesForSync() {
		List<Journal> journalEntries;
		// buildJournalData closes this cursor and returns null if building fails; an empty cursor
		// gives an empty list.
		Cursor journalCursor = foodsRepo.getCursorForJournalToSync();
		journalEntries = new ArrayList<Journal>(journalCursor.getCount());
		journalEntries = buildJournalData(journalCursor, journalEntries);
		return journalEntries;
	}

	/**
	 * @param requestType
	 * @param customFood
	 * @return CustomFood Object
	 */
	public CustomFood customFoodRequest(JournalRequestType requestType, CustomFood customFood) {
		// Follows the same pattern as exerciseRequest: the id is the new row id for an add and the
		// repository result otherwise, and any value of zero or less returns null.
		int mCustomFoodId = 0;
		LOG.d("customFoodRequest : requestType" + requestType.getValue());
		if (requestType == JournalRequestType.JournalRequestTypeAdd){
			mCustomFoodId = foodsRepo.addCustomFood(customFood);
			customFood.setmCustomFoodId(mCustomFoodId);
		}else if (requestType == JournalRequestType.JournalRequestTypeUpdate){
			mCustomFoodId = foodsRepo.updateCustomFood(customFood);
		}else if(requestType == JournalRequestType.JournalRequestTypeDelete){
			mCustomFoodId =foodsRepo.deleteCustomFood(customFood);
		}
		if (mCustomFoodId <= 0) {
			LOG.d("journalEntryRequest Failed");
			customFood = null;
		} else {
			LOG.d("journalEntryRequest Successful id :" + mCustomFoodId);
		}

		return customFood;
	}

	/**
	 * @return List of CustomFood object
	 */
	public List<CustomFood> getCustomFoodsForSync() {
		// Returns null if the repository call itself throws, but if a later row fails, the foods
		// already read are returned and the exception is only logged.
		List<CustomFood> customFoods = null;
		Cursor cursor = null;
		try {
			cursor = foodsRepo.getCursorForCustomFoodsToSync();
			customFoods = new ArrayList<CustomFood>(cursor.getCount());
			while (cursor.moveToNext()) {
				CustomFood customFood = JournalDBRepositoryHelper.fillCustomFoodsFromCursor(cursor);
				customFoods.add(customFood);
			}
		} catch (Exception e) {
			LOG.d("getCustomFoodsForSync Exception" + e.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return customFoods;
	}

	/**
	 * @param customFoodsToDelete String with commasperated values
	 */
	public void deleteCustomFoods(String customFoodsToDelete) {
		foodsRepo.deleteCustomFoods(customFoodsToDelete);
	}

	/**
	 * Deletes all Custom Foods
	 */
	public void deleteAllCustomFoods() {
		foodsRepo.deleteAllCustomFoods();

	}

	/**
	 * @param requestType
	 * @param journalEntry
	 * @param journal
	 * @return JournalEntry object
	 */
	public JournalEntry journalEntryRequest(JournalRequestType requestType, JournalEntry journalEntry, Journal journal) {
		// The passed entry is returned in every case, so after an add, success shows only in the
		// id set on it. An add succeeds with an id above 0 and an update with any result above -1,
		// so 0 counts as success for an update. A delete never marks success, so its journal is
		// not touched.
		int mJournalEntryId = 0;
		LOG.d("journalEntryRequest : requestType" + requestType.getValue());
		boolean isOK = false;
		if (requestType == JournalRequestType.JournalRequestTypeAdd){
			mJournalEntryId = foodsRepo.addJournalEntry(journalEntry, journal);
			if (mJournalEntryId > 0) {
				isOK = true;
				journalEntry.setmJournalEntryId(mJournalEntryId);
			}
		}else if (requestType == JournalRequestType.JournalRequestTypeUpdate){
			mJournalEntryId = foodsRepo.updateJournalEntry(journalEntry, journal);
			if (mJournalEntryId > -1) {
				isOK = true;
			}
		}else if(requestType == JournalRequestType.JournalRequestTypeDelete){
			mJournalEntryId =foodsRepo.deleteJournalEntry(journalEntry, journal);
		}
		if (isOK) {
			LOG.d("journalEntryRequest Successful id :" + mJournalEntryId);
			// The journal takes the entry's sync status before being written back, so a journal
			// holding a changed entry is itself flagged for the next sync.
			journal.setmSyncStatusId(journalEntry.getmSyncStatusId());
			foodsRepo.updateJournalForDate(journal);
		}
		return journalEntry;
	}

	/**
	 * @param journalEntry 
	 * @param oldJournal 
	 * @param newDate 
	 * @return the entry added to the journal of the new date, or null
	 */
	public JournalEntry updateDateForfoodJournalEntry(JournalEntry journalEntry, Journal oldJournal, Date newDate) {
		// getJournalForDate creates the journal for newDate if it is missing. The order matters:
		// the entry is first deactivated, marked for delete and updated in the old journal, which
		// also passes that delete status to the old journal. It is then reactivated, stripped of
		// both ids so the add writes a new row, marked for add and added to the new journal. Null
		// means no journal could be had for the new date.
		JournalEntry returnvalue = null;
		List<Journal>listJournal = getJournalForDate(newDate, false);
		if(listJournal.size() > 0){
			// Only the first journal for the date is used.
			Journal newJournal = listJournal.get(0);
			journalEntry.setActive(false);
			journalEntry.setmSyncStatusId(JournalSyncDTOAction.JournalSyncDTOActionDelete.getValue());
			journalEntryRequest(JournalRequestType.JournalRequestTypeUpdate, journalEntry, oldJournal);
			journalEntry.setActive(true);
			journalEntry.setmJournalEntryId(0);
			journalEntry.setsJournalEntryId(0);
			journalEntry.setmSyncStatusId(JournalSyncDTOAction.JournalSyncDTOActionAdd.getValue());
			returnvalue = journalEntryRequest(JournalRequestType.JournalRequestTypeAdd, journalEntry, newJournal);
		}
		return returnvalue;		
	}

	/**
	 * @param copyedFoodJournalEntry journalEntry to be copied
	 * @param journalDate date to which journalEntry has to be copied
	 * @return the added entry, or null
	 */
	public JournalEntry addfoodForDate(JournalEntry copyedFoodJournalEntry, Date journalDate) {
		// The passed entry is added as it is; only its sync status is set here and its ids are
		// kept, and null means no journal was found or created for the date.
		JournalEntry returnvalue = null;
		List<Journal>listJournal = getJournalForDate(journalDate, false);
		if(listJournal.size() > 0){
			Journal journal = listJournal.get(0);
			copyedFoodJournalEntry.setmSyncStatusId(JournalSyncDTOAction.JournalSyncDTOActionAdd.getValue());
			returnvalue = journalEntryRequest(JournalRequestType.JournalRequestTypeAdd, copyedFoodJournalEntry, journal);
		}
		return returnvalue;
	}

	/**
	 * @param requestType
	 * @param journalEntry
	 * @param journal
	 * @return ExerciseJournalEntry object
	 */
	public ExerciseJournalEntry exerciseEntryRequest(JournalRequestType requestType, ExerciseJournalEntry journalEntry, Journal journal) {
		// Same success rules as journalEntryRequest. The delete result is discarded, so a delete
		// never updates the journal and cannot be seen as failed.
		int mExerciseJournalEntryId = 0;

		boolean isOK = false;
		if (requestType == JournalRequestType.JournalRequestTypeAdd){
			mExerciseJournalEntryId = exercisesRepo.addExerciseEntry(journalEntry, journal);
			if (mExerciseJournalEntryId > 0) {
				isOK = true;
				journalEntry.setmExerciseJournalEntryId(mExerciseJournalEntryId);
			}
		}else if (requestType == JournalRequestType.JournalRequestTypeUpdate){
			mExerciseJournalEntryId = exercisesRepo.updateExerciseEntry(journalEntry, journal);
			if (mExerciseJournalEntryId > -1) {
				isOK = true;
			}
		}else if(requestType == JournalRequestType.JournalRequestTypeDelete){
			exercisesRepo.deleteExerciseEntry(journalEntry, journal);
		}
		if (isOK) {
			journal.setmSyncStatusId(journalEntry.getmSyncStatusId());
			foodsRepo.updateJournalForDate(journal);
		}
		return journalEntry;
	}

	/**
	 * @param copyedExerciseJournalEntry 
	 * @param oldJournal 
	 * @param newDate 
	 * @return ExerciseJournalEntry object
	 */

	public ExerciseJournalEntry updateDateForExerciseJournalEntry(ExerciseJournalEntry copyedExerciseJournalEntry, Journal oldJournal, Date newDate) {
		// Unlike the food version this never changes the entry's active flag, so the old row is
		// only updated with the delete sync status before the ids are cleared and the entry is
		// added to the new date's journal.
		ExerciseJournalEntry returnvalue = null;
		List<Journal>listJournal = getJournalForDate(newDate, false);
		if(listJournal.size() > 0){
			Journal newJournal = listJournal.get(0);
			copyedExerciseJournalEntry.setmSyncStatusId(JournalSyncDTOAction.JournalSyncDTOActionDelete.getValue());
			exerciseEntryRequest(JournalRequestType.JournalRequestTypeUpdate, copyedExerciseJournalEntry, oldJournal);
			copyedExerciseJournalEntry.setmExerciseJournalEntryId(0);
			copyedExerciseJournalEntry.setsExerciseJournalEntryId(0);
			copyedExerciseJournalEntry.setmSyncStatusId(JournalSyncDTOAction.JournalSyncDTOActionAdd.getValue());
			returnvalue = exerciseEntryRequest(JournalRequestType.JournalRequestTypeAdd, copyedExerciseJournalEntry, newJournal);
		}
		return returnvalue;		
	}

	/**
	 * @param copyedExerciseJournalEntry 
	 * @param journalDate 
	 * @return ExerciseJournalEntry object
	 */
	public ExerciseJournalEntry addExerciseForDate(ExerciseJournalEntry copyedExerciseJournalEntry, Date journalDate) {
		// The entry is added as passed, with only its sync status set; null means no journal was
		// available for the date.
		ExerciseJournalEntry returnvalue = null;
		List<Journal>listJournal = getJournalForDate(journalDate, false);
		if(listJournal.size() > 0){
			Journal journal = listJournal.get(0);
			copyedExerciseJournalEntry.setmSyncStatusId(JournalSyncDTOAction.JournalSyncDTOActionAdd.getValue());
			returnvalue = exerciseEntryRequest(JournalRequestType.JournalRequestTypeAdd, copyedExerciseJournalEntry, journal);
		}
		return returnvalue;
	}

	/**
	 * @param requestType
	 * @param foodHistory
	 * @return FoodHistory object
	 */
	public FoodHistory foodHistoryRequest(JournalRequestType requestType, FoodHistory foodHistory) {
		// Same pattern as exerciseRequest: on an add the new id is set on the object before the
		// check, and any result of zero or less returns null.
		int mFoodHistoryId = 0;
		if (requestType == JournalRequestType.JournalRequestTypeAdd){
			mFoodHistoryId = foodsRepo.addFoodHistory(foodHistory);
			foodHistory.setMFoodId(mFoodHistoryId);
		}else if (requestType == JournalRequestType.JournalRequestTypeUpdate){
			mFoodHistoryId = foodsRepo.updateFoodHistory(foodHistory);
		}else if(requestType == JournalRequestType.JournalRequestTypeDelete){
			mFoodHistoryId = foodsRepo.deleteFoodHistory(foodHistory);
		}
		return mFoodHistoryId <= 0 ? null : foodHistory;
	}

	/**
	 * @private
	 */
	private List<Journal> buildJournalData(Cursor journalCursor, List<Journal> journalEntries) {
		// Expects rows grouped by journalmJournalId. Each change of id finishes the previous
		// journal and starts a new one, and the last row finishes the final one. For rows with
		// journal ids 5, 5, 7: row one starts journal 5, row two adds to it, and row three adds
		// journal 5 to the list and starts journal 7, which the last-row check then adds. If equal
		// ids were not adjacent, one journal would come out as two. Any exception returns null,
		// and the cursor is always closed.
		try {
			if (journalCursor.getCount() > 0) {
				Journal journal = null;
				List<JournalEntry> foodEntries = null;
				List<ExerciseJournalEntry> exerciseEntries = null;
				// Starting at -1 makes the first row start a journal, as long as no stored journal
				// id is -1.
				int mJournalId = -1;
				int size = journalCursor.getCount();
				for (int i = 0; i < size; i++) {
					// Stepping exactly getCount times from before the first row visits every row
					// once, which is what the isFirst and isLast checks rely on.
					journalCursor.moveToNext();
					if (mJournalId != journalCursor.getInt(
							journalCursor.getColumnIndex("journalmJournalId")))
					{
						mJournalId = journalCursor.getInt(
								journalCursor.getColumnIndex("journalmJournalId"));
						// Skipped on the first row because no journal exists yet to finish.
						if (!journalCursor.isFirst()) {
							journal.setFoodEntries(foodEntries);
							journal.setExerciseEntries(exerciseEntries);
							journalEntries.add(journal);
						}
						journal = new Journal();
						foodEntries = new ArrayList<JournalEntry>();
						exerciseEntries = new ArrayList<ExerciseJournalEntry>();
						JournalDBRepositoryHelper
						.fillJournalFromCustomColumnIndex(journal,
								journalCursor);
					}
					//code to process exercise entry
					int mExerciseId = journalCursor.getInt(journalCursor.getColumnIndex("exercisemExerciseId"));
					int sExerciseId = journalCursor.getInt(journalCursor.getColumnIndex("exercisesExerciseId"));
					//code to process food entry
					int mFoodId = journalCursor.getInt(
							journalCursor.getColumnIndex("foodHistorymFoodHistoryId"));
					int sFoodId = journalCursor.getInt(
							journalCursor.getColumnIndex("foodHistorysFoodHistoryId"));
					// A row with both exercise ids above 0 is read as an exercise entry even if it
					// also has food ids. A row with neither pair only contributes its journal, so
					// a day without entries still yields a journal with empty lists.
					if (mExerciseId > 0 && sExerciseId > 0) {
						ExerciseJournalEntry exerciseEntry = new ExerciseJournalEntry();
						JournalDBRepositoryHelper.fillExerciseEntryFromCustomCoulmnIndex(
								exerciseEntry, journalCursor);
						if (exerciseEntries != null) {
							exerciseEntries.add(exerciseEntry);
						}
					} else if (mFoodId > 0 && sFoodId > 0) {
						JournalEntry journalEntry = new JournalEntry();
						JournalDBRepositoryHelper
						.fillJournalEntryFromCustomColumnIndex(journalEntry,
								journalCursor);
						if (foodEntries != null) {
							foodEntries.add(journalEntry);
						}
					}
					// Needed because no later id change will come to add the journal being built
					// on the last row.
					if (journalCursor.isLast()) {

						journal.setFoodEntries(foodEntries);
						journal.setExerciseEntries(exerciseEntries);
						journalEntries.add(journal);

					}

				}
			}
		} catch (Exception e) {
			LOG.d("Build journal Entries failed" + e.getMessage());
			journalEntries = null;
		} finally {
			if (journalCursor != null) {
				journalCursor.close();
			}
		}
		return journalEntries;
	}

	/** @private
	 * @param cursor
	 * @return List of RecentlyAddedFood items
	 */
	private List<RecentlyAddedFood> getRecentlyAddedFoodEntitiesFromCursor(Cursor cursor) {
		// A null cursor gives null rather than an empty list; otherwise each row becomes one
		// RecentlyAddedFood, and the cursor is closed even if filling throws.
		List<RecentlyAddedFood> foods = null;
		if (cursor == null) {
			LOG.d("getFoodHistoryEntitiesFromCursor(): cursor in NULL");
			foods = null;
		}  else {
			try {
				foods = new ArrayList<RecentlyAddedFood>(cursor.getCount());
				while (cursor.moveToNext()) {
					RecentlyAddedFood food = new RecentlyAddedFood();
					JournalDBRepositoryHelper.fillRecentlyAddedFoodEntityFromCursor(cursor, food);
					foods.add(food);
				}
			}finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return foods;
	}

	/** @private
	 * @param cursor
	 * @return LIst of FoodHistory items
	 */
	private List<FoodHistory> getFoodHistoryEntitiesFromCursor(Cursor cursor) {
		// Shared by every food list read: a null cursor gives null, each row becomes one
		// FoodHistory, and the finally block closes the cursor.
		List<FoodHistory> foods = null;
		if (cursor == null) {
			LOG.d("getFoodHistoryEntitiesFromCursor(): cursor in NULL");
			foods = null;
		}  else {
			try {
				foods = new ArrayList<FoodHistory>(cursor.getCount());
				while (cursor.moveToNext()) {
					FoodHistory food = new FoodHistory();
					JournalDBRepositoryHelper.fillFoodHistoryEntityFromCursor(cursor, food);
					foods.add(food);
				}
			}finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return foods;
	}

	/** @private
	 * @param cursor
	 * @return List of Exrcise items
	 */
	private List<Exercise> getExercisesFromCursor(Cursor cursor) {
		// Shared by every exercise list read; a null cursor gives null instead of an empty list,
		// and the cursor is closed after the rows are copied.
		List<Exercise> exercises = null;
		if (cursor == null) {
			LOG.d("getExercisesFromCursor(): cursor in NULL");
			exercises = null;
		}  else {
			try {
				exercises = new ArrayList<Exercise>(cursor.getCount());
				while (cursor.moveToNext()) {
					Exercise exercise = new Exercise();
					JournalDBRepositoryHelper.fillExerciseFromCursor(cursor, exercise);
					exercises.add(exercise);
				}
			}finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return exercises;
	}

	/** @private
	 * @param cursor
	 * @return List of CustomFood items
	 */
	private List<CustomFood> getCustomFoodEntitiesFromCursor(Cursor cursor) {
		// Here the helper builds each CustomFood itself rather than filling a new one; a null
		// cursor gives null, and the cursor is closed in finally.
		List<CustomFood> customFoods = null;
		if (cursor == null) {
			LOG.d("getExercisesFromCursor(): cursor in NULL");
			customFoods = null;
		}  else {
			try {
				customFoods = new ArrayList<CustomFood>(cursor.getCount());
				while (cursor.moveToNext()) {
					CustomFood customFood = JournalDBRepositoryHelper.fillCustomFoodsFromCursor(cursor);
					
					customFoods.add(customFood);
				}
			}finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return customFoods;
	}
}
