/*
 * Picks a title and a message for today's weekday from two string-array resources, loading each
 * array once into a static field and reusing it on later calls.
 */
package com.eh.jm.journal;

import android.content.Context;
import android.util.Pair;

import com.eh.android.utils.DateUtil;
import com.eh.jm.R;

import java.util.Calendar;

public class JournalInspirationalTextManager {
    private static String[] inspirationalTitles;
    private static String[] inspirationalDescriptions;


    public static Pair<String, String> getMessageForDate(Context context) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so this gives 0 to 6 and each array
        // needs at least seven items; a Wednesday gives index 3.
        final int zeroBasedDayOfWeek = DateUtil.getToday().get(Calendar.DAY_OF_WEEK) - 1;
        if (inspirationalTitles == null) {
            inspirationalTitles = context.getResources().getStringArray(R.array.inspirational_titles);
        }
        if (inspirationalDescriptions == null) {
            inspirationalDescriptions = context.getResources().getStringArray(R.array.inspirational_descriptions);
        }
        // The pair's first value holds the title entry and its second the description entry, which
        // is the order the footer reads them.
        String msg = inspirationalTitles[zeroBasedDayOfWeek];
        String title = inspirationalDescriptions[zeroBasedDayOfWeek];
        return new Pair<String, String>(msg, title);
    }
}
