package com.eh.jm.journal.food;

import com.eh.shared.appmanager.journal.model.FoodHistory;
import com.eh.shared.appmanager.journal.model.RecentlyAddedFood;

import java.util.List;

/**
 * This is interface to listen up user food selection
 */
public interface OnUserSelectFoodListener {
	
	/**
	 * Method should be invoked in case user select food from food list
	 * @param selectedFood - instance of selected {@link FoodHistory}
	 */
	public void onUserSelectFood(FoodHistory selectedFood);
	
	/**
	 * Method should be invoked in case user select several foods from food list
	 * @param foodList - list of selected {@link RecentlyAddedFood}
	 */
	public void onUserSelectedFoods(List<RecentlyAddedFood> foodList);

}
