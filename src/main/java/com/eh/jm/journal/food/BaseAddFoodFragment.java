package com.eh.jm.journal.food;

import com.eh.jm.base.JMActivity;
import com.eh.jm.base.JMFragment;

/**
 * Base for fragments used to add food.<br/>
 * Its main goal is to keep all logic related to adding food separated from a logic common for all
 * fragments with application screens
 */
public class BaseAddFoodFragment extends JMFragment {

    /**
     * Calls to parent activity to determine the meal type
     * @return String meal type of the parent activity, or an empty string if it is not a {@link JournalAddFoodActivity}
     */
    protected String getMealType() {
        JMActivity activity = (JMActivity) getActivity();
        String mealType = "";
        // The cast lets a null activity through, so a detached fragment also gets the empty string
        // rather than an exception.
        if (activity instanceof JournalAddFoodActivity) {
            JournalAddFoodActivity foodActivity = (JournalAddFoodActivity) activity;
            mealType = foodActivity.getMealType();
        }
        return mealType;
    }
}
