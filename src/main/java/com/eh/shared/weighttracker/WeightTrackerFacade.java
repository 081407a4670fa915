/*
 * Keeps a user's weight log in the local database and converts it to and from WeightHistory sync
 * objects. UpdateUserWeight writes rows with sync status 1, and the sync-entry getters select
 * those rows. Rows written by synchWeightHistoryEntries from incoming objects get status 0. Rows
 * are matched by calendar day, so each day is treated as holding one weight. All database access
 * goes through the repository built from the adapter passed to the constructor.
 */
package com.eh.shared.weighttracker;

import com.eh.android.utils.DateUtil;
import com.eh.android.utils.JSONUtil;
import com.eh.android.utils.database.BaseDBAdapter;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.appmanager.user.sync.settings.WeightHistory;

import java.util.ArrayList;
import java.util.Calendar;

public class WeightTrackerFacade {
	public static final String LOGTAG = WeightTrackerFacade.class.getSimpleName();
	WeightTrackerRepository repos = null;

	public WeightTrackerFacade(BaseDBAdapter db) {
		repos = new WeightTrackerRepository(db);
	}

	public ArrayList<WeightHistory> getFullWeightHistory(int mUserId) {
		ArrayList<UserWeightHistory> userEntries = repos.getUserWeightHistoryEntries(mUserId, null);
		return getAllWeightHistoryEntries(userEntries);
	}

	public UserWeightHistory getCurrentWeightEntry(int mUserId) {
		return repos.getLatestWeightEntry(mUserId);
	}

	/**
	 * Tolerance for comparing float weights: 180.0 against 180.0004 differs by 0.0004 and counts
	 * as unchanged.
	 */
	private static final float EPSILON = 0.001f;

	/**
	 * Also writes the weight onto the shared UserManager.user. Only the newest row is compared. If
	 * that row falls on the same day as date, its weight is rewritten with status 1, but only when
	 * it moved by more than EPSILON (for example 180.0 to 180.5). In every other case a new
	 * status-1 row is inserted, even when date matches an older row's day.
	 */
	public void UpdateUserWeight(int mUserId, float currentWeight, Calendar date) {
		UserManager.user.currentWeight = currentWeight;
		UserWeightHistory latestWeightEntry = repos.getLatestWeightEntry(mUserId);

		if (isTheSameWeightEntries(latestWeightEntry, currentWeight, date)) {
			boolean weigthValueWasChanged = Math.abs(currentWeight - latestWeightEntry.getWeight()) > EPSILON;

			if (weigthValueWasChanged) {
				latestWeightEntry.setWeight(currentWeight).setMSynchStatus(1);
				repos.UpdateUserWeightHistory(latestWeightEntry);
			}
		} else {
			latestWeightEntry = new UserWeightHistory().setDate(date).setMUserId(mUserId).setWeight(currentWeight)
				.setMSynchStatus(1);

			repos.InsertUserWeightHistory(latestWeightEntry);
		}
	}

	public ArrayList<UserWeightHistory> GetWeightHistorySyncEntries(int mUserId) {
		return repos.getUserWeightHistoryEntries(mUserId, 1);
	}

	public ArrayList<WeightHistory> getWeightHistorySyncEntries(int mUserId) {
		ArrayList<UserWeightHistory> userEntries = repos.getUserWeightHistoryEntries(mUserId, 1);
		return getWeightHistorySyncEntries(userEntries);
	}

	/**
	 * A null list gives an empty list. Input order is kept, so repository results stay newest
	 * first.
	 */
	public static ArrayList<WeightHistory> getAllWeightHistoryEntries(ArrayList<UserWeightHistory> userWeightEntries) {
		ArrayList<WeightHistory> weightHistory = new ArrayList<WeightHistory>();

		if (userWeightEntries != null) {
			for (UserWeightHistory userEntry : userWeightEntries) {
				weightHistory.add(getWeightHistoryFromUserWeight(userEntry));
			}
		}
		return weightHistory;
	}

	/**
	 * Unlike getAllWeightHistoryEntries, this returns null for a null or empty list. It keeps only
	 * status-1 entries.
	 */
	public static ArrayList<WeightHistory> getWeightHistorySyncEntries(ArrayList<UserWeightHistory> userWeightEntries) {
		ArrayList<WeightHistory> dto = null;
		if (userWeightEntries != null && !userWeightEntries.isEmpty()) {
			dto = new ArrayList<WeightHistory>();

			for (UserWeightHistory userEntry : userWeightEntries) {
				if (userEntry.getMSynchStatus() == 1) {
					dto.add(getWeightHistoryFromUserWeight(userEntry));
				}
			}
		}
		return dto;
	}

	/**
	 * Both dates come from the entry's date, which must be non-null. The unit is the fixed string
	 * "lbs.".
	 */
	private static WeightHistory getWeightHistoryFromUserWeight(UserWeightHistory userEntry) {
		WeightHistory dtoEntry = new WeightHistory();
		dtoEntry.unit = "lbs.";

		dtoEntry.dateCreated = JSONUtil.getJSONStringForDate(userEntry.getDate().getTime());

		dtoEntry.dateModified = dtoEntry.dateCreated;

		dtoEntry.value = userEntry.getWeight();
		return dtoEntry;
	}

	private String getStringWeightValue(float weight) {
		return String.format("%.1f", weight);
	}

	/**
	 * weightEntriesDto must be non-null. Each incoming object is matched to a stored row by day. A
	 * matched row takes the incoming weight and status 0 and is updated. An unmatched object
	 * becomes a new status-0 row dated from dateCreated. New rows aren't added to the lookup list,
	 * so two objects for the same unmatched day both insert. Updates run before inserts.
	 */
	public void synchWeightHistoryEntries(int mUserId, ArrayList<WeightHistory> weightEntriesDto) {
		//Get all data from DB
		ArrayList<UserWeightHistory> userWeightEntries = repos.getUserWeightHistoryEntries(mUserId, null);
		ArrayList<UserWeightHistory> entriesToInsert = new ArrayList<UserWeightHistory>();
		ArrayList<UserWeightHistory> entriesToUpdate = new ArrayList<UserWeightHistory>();

		//Check if the weight value for the days is changed or added
		for (WeightHistory dto : weightEntriesDto) {
			UserWeightHistory userEntry = findWeightHistory(userWeightEntries, dto);

			if (userEntry != null) {
				userEntry.setWeight((float) dto.value);
				userEntry.setMSynchStatus(0);
				entriesToUpdate.add(userEntry);
			} else {
				Calendar date = DateUtil.getToday();
				date.setTime(JSONUtil.getDateFromJSONString(dto.dateCreated));

				userEntry = new UserWeightHistory().setDate(date).setWeight((float) dto.value)
					.setMSynchStatus(0).setMUserId(mUserId);
				entriesToInsert.add(userEntry);
			}
		}
		//TODO: Wrap in the transaction
		//Update existed items
		for (UserWeightHistory userEntry : entriesToUpdate) {
			repos.UpdateUserWeightHistory(userEntry);
		}
		//Insert new items
		for (UserWeightHistory userEntry : entriesToInsert) {
			repos.InsertUserWeightHistory(userEntry);
		}
	}

	/**
	 * Rows arrive newest first, so this returns the newest row on the object's day, or null when
	 * no row matches. setTime replaces the instant from getToday, so only the parsed date matters.
	 */
	private UserWeightHistory findWeightHistory(ArrayList<UserWeightHistory> userEntries, WeightHistory dto) {
		Calendar dtoDate = DateUtil.getToday();
		dtoDate.setTime(JSONUtil.getDateFromJSONString(dto.dateCreated));

		UserWeightHistory entry = null;

		for (UserWeightHistory userEntry : userEntries) {
			if (DateUtil.isSameDay(userEntry.getDate(), dtoDate)) {
				entry = userEntry;
				break;
			}
		}
		return entry;
	}

	private boolean isTheSameWeightEntries(UserWeightHistory latestWeightEntry, float currentWeight,
		Calendar modifiedDate) {
		return latestWeightEntry == null ? false : DateUtil.isSameDay(latestWeightEntry.getDate(), modifiedDate);
	}
}
