package com.eh.shared.appmanager.mealplanner.service;

/**
 * Called once per task from onPostExecute. It receives false for no connection, an exception, an
 * empty reply, or a status other than 1.
 */
public interface MealPlanServiceListener {
	/**
	 * Calls when service has finished it's work 
	 * @param isSuccess - holds if operation was succeeded
	 */
	public void onFinished(boolean isSuccess);
}
