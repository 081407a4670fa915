/*
 * Builds the action-bar navigation list from three parallel string-array resources and switches
 * activities when an item is chosen. The chosen position is kept in a static field, so it is
 * shared by every activity in the process and lets a repeated choice of the same position be
 * ignored.
 */
package com.eh.jm.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.eh.jm.R;

import java.util.ArrayList;
import java.util.Arrays;

public class SherlockActionBarHelper {
	//Index into the 'navigation_names' array
	private static int selectedIndex = 0;
	public static final String MENU_EXERCISES_KEY 					= "Exercises";
	public static final String MENU_MEAL_PLANNER_KEY 				= "Meal Plan";
	public static final String MENU_JOURNAL_KEY 					= "Journal";
	public static final String MENU_COMMUNITY_KEY 					= "Community";
	public static final String MENU_RECIPES_KEY      				= "Recipes";
	public static final String MENU_PLANNER_KEY 					= "Planner";
	
	public static final String MENU_FITNESS_PLANNER_KEY 			= "Fitness Plan";
	public static final String MENU_WEIGHT_TRACKER_KEY 				= "Weight Tracker";
	
	public static final String MENU_SETTINGS_KEY     				= "Settings";
	
	public static  int getSelectedIndex() {
		return selectedIndex;
	}

	public static void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	public static  MenuNavigationAdapter getMenuNavigationAdapter(Activity context) {
        ArrayList<NavigationItem> navItems = getMenuNavigationItems(context);
		
        return new MenuNavigationAdapter(context,
                R.layout.navigation_item, navItems);
    }
			
	public static ArrayList<NavigationItem> getMenuNavigationItems(Context context) {
		String[] menuNames = context.getResources().getStringArray(
				R.array.navigation_names);
		String[] menuTargetActivities = context.getResources().getStringArray(
				R.array.navigation_activity_class);
		String[] menuIcons = context.getResources().getStringArray(
				R.array.navigation_icon); 

        ArrayList<NavigationItem> navItems = new ArrayList<NavigationItem>();
        // The arrays are read by the same index, so the class and icon arrays need at least as
        // many entries as the names array, or the loop throws. Only item 0 is marked selected,
        // whatever selectedIndex holds.
        for (int i = 0; i < menuNames.length; i++) {
        	NavigationItem nav = new NavigationItem()
            .setName(menuNames[i])
            .setActivityClassName(menuTargetActivities[i])
            .setIconName(menuIcons[i])
            .setSelected(i == 0);
            		
            navItems.add(nav);
        }
		return navItems;
	}

    public static void onNavigationItemSelected(Activity activity, int itemPosition) {
		//Do nothing if selected position is the same
		if (SherlockActionBarHelper.getSelectedIndex() == itemPosition) {
			return;
		}
		
		JMActivity baseActivity = null;
		JMListActivity baseListActivity = null;
		 
		if (activity instanceof JMActivity) {			
			baseActivity = (JMActivity)activity;
		} else if (activity instanceof JMListActivity) {
			baseListActivity = (JMListActivity)activity;
		}
	
		// The index is recorded before the class check, so choosing the current screen's own entry
		// still updates it.
		SherlockActionBarHelper.setSelectedIndex(itemPosition);

		// Entries are fully qualified class names, compared with the current activity's getName().
		String menuItemClassName = activity.getResources().getStringArray(
				R.array.navigation_activity_class)[itemPosition];

		//Do not start equals Activity
		if (TextUtils.equals(menuItemClassName, activity.getClass().getName())) {
			return;
		}
		
		// For an activity that is neither base type the index changes but nothing is launched.
		if (baseActivity != null) {
			baseActivity.initActivity(activity, menuItemClassName);
		} else if (baseListActivity != null) {
			baseListActivity.initActivity(activity, menuItemClassName);
		}
	}
    
    public static int getMenuIndex(Activity activity, String menuName) {
    	String[] menuNavigationNames = activity.getResources().getStringArray(R.array.navigation_names);
    	// Exact, case-sensitive match; returns -1 when the name is absent.
    	return Arrays.asList(menuNavigationNames).indexOf(menuName);
    }
}
