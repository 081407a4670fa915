/*
 * Picks a default meal type from the current hour. Fixed hour ranges map the hour to a meal name,
 * and the name is then matched without regard to case against the names of the supplied MealType
 * list.
 */
package com.eh.jm.journal.food;

import com.eh.shared.appmanager.journal.model.MealType;

import java.util.ArrayList;
import java.util.Calendar;

public class FoodHelper {

    private static final String BREAKFAST = "Breakfast";
    private static final String LUNCH = "Lunch";
    private static final String SNACK = "Snack";
    private static final String DINNER = "Dinner";

    private static final int BREAKFAST_START = 1;   // [01:00 - 11:00am)
    private static final int BREAKFAST_END = 11;

    private static final int LUNCH_START = 11;      // [11:00 - 02:00pm)
    private static final int LUNCH_END = 14;

    private static final int SNACK_START = 14;      // [02:00 - 04:00pm) 
    private static final int SNACK_END = 16;

    private static final int DINNER_START = 16;      // [04:00pm -  01:00am)
    private static final int DINNER_END = 1;

    /**
     * Hours 1-10 give Breakfast, 11-13 Lunch, and 14-15 Snack; every other hour, including 0,
     * falls through to Dinner, e.g. 13 picks Lunch and 0 picks Dinner. If no type in the list has
     * that name, the first element is returned, and an empty list makes get(0) throw.
     */
    public static MealType getMealtypeForTheTimeOfDay(ArrayList<MealType> mealTypes) {
        Calendar calendar = Calendar.getInstance();
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        String targetMealType = null;
        
        if (hourOfDay >= BREAKFAST_START && hourOfDay < BREAKFAST_END) { // [01:00 - 11:00am)
            targetMealType = BREAKFAST;
        } else if (hourOfDay >= LUNCH_START && hourOfDay < LUNCH_END) {  // [11:00 - 02:00pm)
            targetMealType = LUNCH;
        } else if (hourOfDay >= SNACK_START && hourOfDay < SNACK_END) { // [02:00 - 04:00pm) 
            targetMealType = SNACK;
        } else { // [04:00pm -  01:00am)
            targetMealType = DINNER;
        }

        // default value for selected meal will be first MealType from list
        MealType actualType = mealTypes.get(0);

        for (MealType type : mealTypes) {
            if (targetMealType.equalsIgnoreCase(type.getMealType())) {
                actualType = type;
                break;
            }
        }

        return actualType;
    }
}
