/*
 * Converts journal data in both directions between the sync DTOs and the journal model objects.
 * Incoming journals go through getJournalFromDTO, which finds the user and then maps each
 * journal's food and exercise entries. Foods, meal types and exercises are resolved through a
 * JournalFacade built from the given BaseDBAdapter. Outgoing journals take the reverse path
 * through getJournalFromModel. Custom foods and the exercise catalogue have their own mappers, and
 * two helpers convert between JournalRequestType and JournalSyncDTOAction. The four journal and
 * custom-food mappers print and drop exceptions raised inside their loops, and return whatever was
 * mapped before the failure.
 */
package com.eh.shared.appmanager.user.sync.journal;

import com.eh.android.utils.DateUtil;
import com.eh.android.utils.JSONUtil;
import com.eh.android.utils.database.BaseDBAdapter;
import com.eh.shared.appmanager.journal.ContentType;
import com.eh.shared.appmanager.journal.JournalFacade;
import com.eh.shared.appmanager.journal.JournalRequestType;
import com.eh.shared.appmanager.journal.model.CustomFood;
import com.eh.shared.appmanager.journal.model.Exercise;
import com.eh.shared.appmanager.journal.model.ExerciseJournalEntry;
import com.eh.shared.appmanager.journal.model.FoodHistory;
import com.eh.shared.appmanager.journal.model.Journal;
import com.eh.shared.appmanager.journal.model.JournalEntry;
import com.eh.shared.appmanager.user.User;
import com.eh.shared.appmanager.user.UserDBRepository;
import com.eh.shared.appmanager.user.UserManager;
import com.eh.shared.appmanager.user.sync.journal.dto.Exercises;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class JournalDataMapper 
{
	
	
	public static List<Journal> getJournalFromDTO( SyncJournalResponse response, BaseDBAdapter dbAdapter )
	{
		// The list is sized before the try, so response.syncDto and its journals list must be
		// non-null, or the exception reaches the caller.
		List<Journal> journalsList = new ArrayList<Journal>( response.syncDto.journals.size() );
		
		try
		{
			
			UserDBRepository dbRepository = new UserDBRepository(dbAdapter);
			
			// The user is fetched with getsUser using the response's userId; if no row matches,
			// the loop is skipped and an empty list is returned.
			User user = dbRepository.getsUser(response.syncDto.userId);
			
			if( user != null )
			{
				// Each mapped journal takes mUserId from the stored user rather than the
				// response's userId.
				int mUserId = user.mUserId;
				
				Journal journalModel;
				
				for( com.eh.shared.appmanager.user.sync.journal.dto.Journal journalDTO : response.syncDto.journals )
				{
					journalModel = new Journal();
					journalModel.setmUserId( mUserId );
					journalModel.setmJournalId( journalDTO.mJournalId );
					journalModel.setsJournalId( journalDTO.sJournalId );
					
					// The parsed date is reused as the creation date of every food entry in this
					// journal.
					Date journalDate = JSONUtil.getDateFromJSONString(journalDTO.journalDate);
					
					journalModel.setJournalDate(journalDate);
					
					// The entry mappers get journalModel only after its mJournalId is set, because
					// they copy that id into each entry.
					journalModel.setFoodEntries( getFoodEntriesFromDTO( journalDTO.foodEntries, journalDate, journalModel, dbAdapter) );
					journalModel.setExerciseEntries( getExerciseEntriesFromDTO(journalDTO.exerciseEntries, journalModel, dbAdapter) );
					
					journalsList.add( journalModel );
				}
			}
		}
		catch( Exception ex )
		{
			// A failure in any journal or entry stops the loop, and the journals already added are
			// still returned.
			ex.printStackTrace();
		}
		
		return journalsList;
	}
	
	
	public static List<com.eh.shared.appmanager.user.sync.journal.dto.Journal> getJournalFromModel(List<Journal> journalEntries, BaseDBAdapter dbAdapter)
	{
		List<com.eh.shared.appmanager.user.sync.journal.dto.Journal> journalsList = new ArrayList<com.eh.shared.appmanager.user.sync.journal.dto.Journal>( journalEntries.size() );
		
		try
		{	
			com.eh.shared.appmanager.user.sync.journal.dto.Journal journalDTO;
			
			for( Journal journalModel : journalEntries )
			{
				journalDTO = new com.eh.shared.appmanager.user.sync.journal.dto.Journal();
				journalDTO.mJournalId = journalModel.getmJournalId();
				journalDTO.sJournalId = journalModel.getsJournalId();
				
				// The model date is written into the DTO's string field with
				// DateUtil.getJSONDateString.
				String jsonDate = DateUtil.getJSONDateString( journalModel.getJournalDate() );
				
				journalDTO.journalDate = jsonDate;
				
				// Only the exercise mapper needs the adapter, because each exercise is looked up
				// to fill sExerciseId; food entries read everything from the objects already
				// attached to the model.
				journalDTO.foodEntries = getFoodEntriesFromModel( journalModel.getFoodEntries() );
				journalDTO.exerciseEntries = getExerciseEntriesFromModel(journalModel.getExerciseEntries(), dbAdapter);
				
				journalsList.add( journalDTO );
			}
			
		}
		catch( Exception ex )
		{
			// A failure stops the loop, and the DTOs built before it are returned.
			ex.printStackTrace();
		}
		
		return journalsList;
	}
	
	
	/**
	 * Sets mUserId from the static UserManager.user, so a user must already be loaded there;
	 * unlike getJournalFromDTO, this method does no database lookup for the user.
	 */
	public static List<CustomFood> getCustomFoodFromDTO( SyncJournalResponse response )
	{
		List<CustomFood> customFoodsList = new ArrayList<CustomFood>( response.syncDto.customFoods.size() );
		
		try
		{
			CustomFood customFoodModel;
			
			for( com.eh.shared.appmanager.user.sync.journal.dto.CustomFood customFoodDTO : response.syncDto.customFoods )
			{
				customFoodModel = new CustomFood();
				// sCustomFoodId and the FoodHistory's sFoodId both take sFoodHistoryID, and
				// mFoodHistoryId and mFoodId both take mFoodHistoryID, so the custom food and its
				// FoodHistory carry the same ids.
				customFoodModel.setsCustomFoodId(customFoodDTO.sFoodHistoryID);
				customFoodModel.setmUserId( UserManager.user.mUserId );
				customFoodModel.setmFoodHistoryId( customFoodDTO.mFoodHistoryID );
				
				FoodHistory foodHistory = new FoodHistory();
				// The DTO carries store and restaurant as ints; any value above zero becomes true,
				// so 1 or 2 give true and 0 or a negative gives false.
				foodHistory.setStore( customFoodDTO.isStore > 0 ? true : false );
				foodHistory.setMContentType( customFoodDTO.mContentType );
				foodHistory.setSFoodId( customFoodDTO.sFoodHistoryID );
				foodHistory.setMFoodId( customFoodDTO.mFoodHistoryID );
				foodHistory.setRestaurant( customFoodDTO.isRestaurant > 0 ? true : false );
				foodHistory.setActive( customFoodDTO.isActive );
				foodHistory.setUserFood( customFoodDTO.isUserFood );
				foodHistory.setGeneric( customFoodDTO.isGeneric );
				foodHistory.setCalories(customFoodDTO.calories);
				foodHistory.setCarbs( customFoodDTO.carbohydrate );
				foodHistory.setCholesterol( customFoodDTO.cholesterol );
				foodHistory.setFiber( customFoodDTO.fiber );
				foodHistory.setFoodName(customFoodDTO.foodName);
				foodHistory.setProtein( customFoodDTO.protein );
				foodHistory.setSaturatedFat( customFoodDTO.saturatedFat );
				foodHistory.setServingSize( customFoodDTO.servingSize );
				foodHistory.setServingUnit( customFoodDTO.servingUnit );
				foodHistory.setSodium( customFoodDTO.sodium );
				foodHistory.setSource( customFoodDTO.source );
				foodHistory.setSugar( customFoodDTO.sugar );
				foodHistory.setTotalFat( customFoodDTO.totalFat );
				
				customFoodModel.setFoodHistory(foodHistory);
				
				customFoodsList.add( customFoodModel );
			}
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
		
		
		return customFoodsList;
	}
	
	
	/**
	 * Entries whose food cannot be found are skipped, so the result can be shorter than the input.
	 */
	public static List<com.eh.shared.appmanager.user.sync.journal.dto.CustomFood> getCustomFoodFromModel( List<CustomFood> customFoodEntries, BaseDBAdapter dbAdapter )
	{
		List<com.eh.shared.appmanager.user.sync.journal.dto.CustomFood> customFoodsList = new ArrayList<com.eh.shared.appmanager.user.sync.journal.dto.CustomFood>( customFoodEntries.size() );
		
		try
		{
			com.eh.shared.appmanager.user.sync.journal.dto.CustomFood customFood;
			
			JournalFacade journalFacade = null;
			
			for( CustomFood customFoodModel : customFoodEntries )
			{
				customFood = new com.eh.shared.appmanager.user.sync.journal.dto.CustomFood();
				
				// The facade is created on the first entry and reused after that; an empty input
				// never creates one.
				if( journalFacade == null )
				{
					journalFacade = new JournalFacade( dbAdapter );
				}
				
				FoodHistory foodHistory = customFoodModel.getFoodHistory();
				
				if( foodHistory == null )
				{
					// When the model has no FoodHistory attached, one is looked up by
					// mFoodHistoryId, with 0 passed for the other id.
					foodHistory = journalFacade.getFoodFromId(customFoodModel.getmFoodHistoryId(), 0);
				}
				
				if( foodHistory != null )
				{
				
					// Every outgoing custom food is flagged isMostRecent.
					customFood.isMostRecent = true;
					// The booleans are turned back into the 1 or 0 ints that getCustomFoodFromDTO
					// tests with > 0.
					customFood.isStore = foodHistory.isStore() ? 1 : 0;
					customFood.mContentType = foodHistory.getMContentType();
					customFood.sFoodHistoryID = foodHistory.getSFoodId();
					
					customFood.mFoodHistoryID = foodHistory.getMFoodId();
					customFood.isRestaurant = foodHistory.isRestaurant() ? 1 : 0;
					// the action type follows the food's sync status
					customFood.actionType = foodHistory.getmSyncStatusId();
					customFood.isActive = foodHistory.isActive();
					customFood.isUserFood = foodHistory.isUserFood();
					customFood.isGeneric = foodHistory.isGeneric();
					customFood.sugar = foodHistory.getSugar();
					customFood.calories = foodHistory.getCalories();
					customFood.saturatedFat = foodHistory.getSaturatedFat();
					customFood.cholesterol = foodHistory.getCholesterol();
					customFood.servingUnit = foodHistory.getServingUnit();
					customFood.foodName = foodHistory.getFoodName();
					customFood.sodium = foodHistory.getSodium();
					customFood.source = foodHistory.getSource();
					customFood.carbohydrate = foodHistory.getCarbs();
					customFood.fiber = foodHistory.getFiber();
					customFood.protein = foodHistory.getProtein();
					customFood.totalFat = foodHistory.getTotalFat();
					customFood.servingSize = foodHistory.getServingSize();
					
					customFoodsList.add( customFood );
				}
			}
		}
		catch( Exception ex )
		{
			ex.printStackTrace();
		}
		
		return customFoodsList;
	}
	
	
	/**
	 * Runs inside getJournalFromModel's try; each entry needs a meal type and a food history
	 * attached, or the NullPointerException ends the journal conversion at that entry.
	 */
	private static List<com.eh.shared.appmanager.user.sync.journal.dto.JournalEntry> getFoodEntriesFromModel(List<JournalEntry> journalEntryList)
	{
		List<com.eh.shared.appmanager.user.sync.journal.dto.JournalEntry> journalEntries = new ArrayList<com.eh.shared.appmanager.user.sync.journal.dto.JournalEntry>( journalEntryList.size() );
		
		com.eh.shared.appmanager.user.sync.journal.dto.JournalEntry journalEntryDTO;
		
		for( JournalEntry journalEntryModel : journalEntryList )
		{
			journalEntryDTO = new com.eh.shared.appmanager.user.sync.journal.dto.JournalEntry();
			journalEntryDTO.actionType = journalEntryModel.getmSyncStatusId();
			journalEntryDTO.calories = journalEntryModel.getCalories();
			journalEntryDTO.mContentType = journalEntryModel.getmContentType();
			// Both meal type ids and both food history ids are sent, but incoming entries are
			// resolved only by mealTypeID and sFoodHistoryID.
			journalEntryDTO.mealTypeID = journalEntryModel.getmMealType().getsMealTypeId();
			journalEntryDTO.mFoodHistoryID = journalEntryModel.getmFoodHistory().getMFoodId();
			journalEntryDTO.mFoodJournalEntryID = journalEntryModel.getmJournalEntryId();
			journalEntryDTO.mMealTypeID = journalEntryModel.getmMealType().getmMealTypeId();
			journalEntryDTO.servingSize = journalEntryModel.getServings();
			journalEntryDTO.sFoodHistoryID = journalEntryModel.getmFoodHistory().getSFoodId();
			journalEntryDTO.sFoodJournalEntryID = journalEntryModel.getsJournalEntryId();
			
			journalEntries.add( journalEntryDTO );
		}
		
		return journalEntries;
	}
	
	
	/**
	 * isActive is derived from the sync status: status 3 (delete) sends false, and any other
	 * status sends true.
	 */
	private static List<com.eh.shared.appmanager.user.sync.journal.dto.ExerciseJournalEntry> getExerciseEntriesFromModel(List<ExerciseJournalEntry> exerciseEntryList, BaseDBAdapter dbAdapter)
	{
		List<com.eh.shared.appmanager.user.sync.journal.dto.ExerciseJournalEntry> exerciseEntries = new ArrayList<com.eh.shared.appmanager.user.sync.journal.dto.ExerciseJournalEntry>( exerciseEntryList.size() );
		
		com.eh.shared.appmanager.user.sync.journal.dto.ExerciseJournalEntry exerciseEntryDTO;
		
		JournalFacade journalFacade = null;
		
		for( ExerciseJournalEntry exerciseEntryModel : exerciseEntryList )
		{
			exerciseEntryDTO = new com.eh.shared.appmanager.user.sync.journal.dto.ExerciseJournalEntry();
			
			if( exerciseEntryModel.getmSyncStatusId() == JournalSyncDTOAction.JournalSyncDTOActionDelete.getValue() )
			{
				exerciseEntryDTO.isActive = false;
			}
			else
			{
				exerciseEntryDTO.isActive = true;
			}
			
			exerciseEntryDTO.actionType = exerciseEntryModel.getmSyncStatusId();
			exerciseEntryDTO.currentWeight = exerciseEntryModel.getCurrentWeightLbs();
			exerciseEntryDTO.durationMinutes = exerciseEntryModel.getDurationMins();
			exerciseEntryDTO.mExerciseJournalEntryId = exerciseEntryModel.getmExerciseJournalEntryId();
			exerciseEntryDTO.sExerciseJournalEntryId = exerciseEntryModel.getsExerciseJournalEntryId();
			
			if( journalFacade == null )
			{
				journalFacade = new JournalFacade( dbAdapter );
			}
			
			// The exercise is looked up by mExerciseId, with 0 for the other id, only to copy its
			// sExerciseId; a null result would throw on the next line and end the whole journal
			// conversion.
			Exercise exercise = journalFacade.getExerciseFromId( exerciseEntryModel.getmExerciseId(), 0);
			exerciseEntryDTO.sExerciseId = exercise.getsExerciseId();
			
			exerciseEntries.add(exerciseEntryDTO);
		}
		
		return exerciseEntries;
	}
	
	
	/**
	 * Each entry takes journalDate as its creation date and the journal's mJournalId, so the
	 * caller must set both before calling.
	 */
	private static List<JournalEntry> getFoodEntriesFromDTO(List<com.eh.shared.appmanager.user.sync.journal.dto.JournalEntry> journalEntryList, Date journalDate, Journal journalModel, BaseDBAdapter dbAdapter )
	{
		List<JournalEntry> journalEntries = new ArrayList<JournalEntry>( journalEntryList.size() );
		
		JournalEntry journalEntryModel;
		
		JournalFacade journalFacade = null;
		
		for( com.eh.shared.appmanager.user.sync.journal.dto.JournalEntry journalEntryDTO : journalEntryList )
		{
			journalEntryModel = new JournalEntry();
			
			// A delete action (value 3) marks the entry inactive; every other action, including 0,
			// leaves it active, and the raw actionType is also stored as the sync status.
			if( journalEntryDTO.actionType == JournalSyncDTOAction.JournalSyncDTOActionDelete.getValue() )
			{
				journalEntryModel.setActive(false);
			}
			else
			{
				journalEntryModel.setActive(true);
			}
			
			journalEntryModel.setCalories(journalEntryDTO.calories);
			journalEntryModel.setDateCreated(journalDate);
			journalEntryModel.setmContentType(journalEntryDTO.mContentType);
			journalEntryModel.setmJournalEntryId(journalEntryDTO.mFoodJournalEntryID);
			journalEntryModel.setmJournalId(journalModel.getmJournalId());
			journalEntryModel.setmSyncStatusId(journalEntryDTO.actionType);
			journalEntryModel.setServings(journalEntryDTO.servingSize);
			journalEntryModel.setsJournalEntryId(journalEntryDTO.sFoodJournalEntryID);
			
			if( journalFacade == null )
			{
				journalFacade = new JournalFacade( dbAdapter );
			}
			// The food and the meal type are looked up by sFoodHistoryID and mealTypeID, with 0
			// passed for the other id; whatever the facade returns is stored as it is.
			journalEntryModel.setmFoodHistory( journalFacade.getFoodFromId( 0, journalEntryDTO.sFoodHistoryID ));
			
			journalEntryModel.setmMealType( journalFacade.getMealTypeFromId(0, journalEntryDTO.mealTypeID));
			
			journalEntries.add( journalEntryModel );
		}
		
		return journalEntries;
	}
	
	
	private static List<ExerciseJournalEntry> getExerciseEntriesFromDTO(List<com.eh.shared.appmanager.user.sync.journal.dto.ExerciseJournalEntry> exerciseEntryList, Journal journalModel, BaseDBAdapter dbAdapter )
	{
		List<ExerciseJournalEntry> exerciseEntries = new ArrayList<ExerciseJournalEntry>( exerciseEntryList.size() );
		
		ExerciseJournalEntry exerciseEntryModel;
		
		JournalFacade journalFacade = null;
		
		for( com.eh.shared.appmanager.user.sync.journal.dto.ExerciseJournalEntry exerciseEntryDTO : exerciseEntryList )
		{
			exerciseEntryModel = new ExerciseJournalEntry();
			
			// The content type is set to the exercise type whatever the DTO holds.
			exerciseEntryModel.setmContentType( ContentType.ContentTypeExercise.getValue() );
			exerciseEntryModel.setCurrentWeightLbs(exerciseEntryDTO.currentWeight);
			// The (int) cast narrows the DTO's duration, so any fractional part is dropped.
			exerciseEntryModel.setDurationMins((int) exerciseEntryDTO.durationMinutes);
			exerciseEntryModel.setmExerciseJournalEntryId( exerciseEntryDTO.mExerciseJournalEntryId );
			exerciseEntryModel.setmJournalId( journalModel.getmJournalId() );
			exerciseEntryModel.setmSyncStatusId(exerciseEntryDTO.actionType);
			exerciseEntryModel.setsExerciseJournalEntryId( exerciseEntryDTO.sExerciseJournalEntryId );
			
			if( journalFacade == null )
			{
				journalFacade = new JournalFacade(dbAdapter);
			}
			// The exercise is looked up by sExerciseId, with 0 for the other id; both mExerciseId
			// and the Exercise object are taken from the result.
			Exercise exercise = journalFacade.getExerciseFromId(0, exerciseEntryDTO.sExerciseId);
			
			exerciseEntryModel.setmExerciseId( exercise.getmExerciseId() );
			exerciseEntryModel.setExercise( exercise );
			exerciseEntries.add( exerciseEntryModel );
		}
		
		return exerciseEntries;
	}
	
	
	/**
	 * A null input returns null, not an empty list, while an empty input returns an empty list;
	 * this method has no try, so exceptions reach the caller.
	 */
	public static List<Exercise> getExercisesFromDTO( List<Exercises> exercisesList )
	{
		List<Exercise> exerciseEntries = null;
		
		if( exercisesList == null )
		{
			return null;
		}
		
		exerciseEntries = new ArrayList<Exercise>( exercisesList.size() );
		
		Exercise exerciseModel;
		
		for( Exercises exercisesDTO : exercisesList )
		{
			exerciseModel = new Exercise();
			exerciseModel.setsExerciseId( exercisesDTO.sExerciseID );
			exerciseModel.setActive( exercisesDTO.isActive );
			exerciseModel.setDisplay( exercisesDTO.display );
			exerciseModel.setExerciseDescription( exercisesDTO.exerciseDescription );
			exerciseModel.setExerciseIntesity( exercisesDTO.exerciseIntensity );
			exerciseModel.setExerciseName(exercisesDTO.exerciseName);
			exerciseModel.setImage( exercisesDTO.mediaPath );
			exerciseModel.setMets( exercisesDTO.mets );
			exerciseModel.setmExerciseCategoryId( exercisesDTO.exerciseCategoryID );
			
			exerciseEntries.add( exerciseModel );
		}
		
		return exerciseEntries;
	}
	
	
	/**
	 * Add, Update and Delete map to 1, 2 and 3; JournalRequestTypeNone or any other type returns
	 * -1.
	 */
	public static int getActionTypeFromRequest(JournalRequestType request )
	{
		int actionType = -1;
		
		if( request == JournalRequestType.JournalRequestTypeAdd )
		{
			actionType = JournalSyncDTOAction.JournalSyncDTOActionAdd.getValue();
		}
		else if( request == JournalRequestType.JournalRequestTypeUpdate )
		{
			actionType = JournalSyncDTOAction.JournalSyncDTOActionUpdate.getValue();
		}
		else if( request == JournalRequestType.JournalRequestTypeDelete )
		{
			actionType = JournalSyncDTOAction.JournalSyncDTOActionDelete.getValue();
		}
		
		return actionType;
	}
	
	
	/**
	 * None counts as an add, so None and Add both give JournalRequestTypeAdd, and only a null
	 * action gives JournalRequestTypeNone. For example, Update becomes 2 through
	 * getActionTypeFromRequest, fromValue(2) gives JournalSyncDTOActionUpdate, and this method
	 * returns Update again.
	 */
	public static JournalRequestType getRequestTypeFromAction( JournalSyncDTOAction action )
	{
		JournalRequestType requestType = JournalRequestType.JournalRequestTypeNone;
		
		if( action == JournalSyncDTOAction.JournalSyncDTOActionAdd ||
				action == JournalSyncDTOAction.JournalSyncDTOActionNone )
		{
			requestType = JournalRequestType.JournalRequestTypeAdd;
		}
		
		else if( action == JournalSyncDTOAction.JournalSyncDTOActionUpdate )
		{
			requestType = JournalRequestType.JournalRequestTypeUpdate;
		}
		else if( action == JournalSyncDTOAction.JournalSyncDTOActionDelete )
		{
			requestType = JournalRequestType.JournalRequestTypeDelete;
		}
		
		return requestType;
	}
}
