/*
 * Maps each ViewPager position to one calendar day, with day pages built on demand by
 * JournalForDayFragment from a copy of the meal type list. A fixed count of 10000 lets the user
 * swipe far back, while the last position is tomorrow and the one before it is today.
 * getDateForPosition and getPositionForDate(Calendar) convert between the two directions, and both
 * count from today or tomorrow at call time.
 */
package com.eh.jm.journal;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.eh.android.utils.DateUtil;
import com.eh.shared.appmanager.journal.model.MealType;

import java.util.ArrayList;
import java.util.Calendar;

public class JournalPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Page count, not a real limit of days, so only the 9999 days before tomorrow can be reached.
     */
    private static final int INFINITY = 10000;

    private final ArrayList<MealType> mealTypes = new ArrayList<MealType>();

    public JournalPagerAdapter(FragmentManager fm, ArrayList<MealType> mealTypes) {
        super(fm);
        this.mealTypes.addAll(mealTypes);
    }

    @Override
    public Fragment getItem(int position) {
        return JournalForDayFragment.getInstance(getDateForPosition(position), mealTypes);
    }

    /**
     * Every position's date moves on at midnight, so a data change rebuilds every page.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return INFINITY;
    }

    /**
     * Today sits at position 9998, so position 9995 gives today moved back three days, and 9999
     * gives tomorrow.
     */
    public Calendar getDateForPosition(int position) {
        int todayPosition = getCount() - 2;
        int diff = position - todayPosition;

        Calendar calendar = DateUtil.getToday();
        calendar.add(Calendar.DAY_OF_YEAR, diff);

        return calendar;
    }

    /**
     * Takes a position, not a date, and computes the same result as getDateForPosition.
     */
    public Calendar getPositionForDate(int position) {
        int todayPosition = getCount() - 2;
        int diff = position - todayPosition;

        Calendar calendar = DateUtil.getToday();
        calendar.add(Calendar.DAY_OF_YEAR, diff);

        return calendar;
    }

    public int getPositionForDate(Calendar date) {
        Calendar last = DateUtil.getTomorrow();
        int datesDiff = DateUtil.getDifferenceInDays(date, last);
        // Counts back from the last position, 9999, by the day difference that DateUtil reports
        // between the date and tomorrow, so tomorrow itself, with a difference of zero, maps to
        // 9999.
        return (getCount() - 1) - datesDiff;
    }
}
