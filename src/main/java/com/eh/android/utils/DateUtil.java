package com.eh.android.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Calendar helpers shared by the screens and the database layer. Days are local calendar
 * days; weeks start on Monday.
 */
public class DateUtil {

    /** Date-only text format of the database; it sorts as text. */
    public static final String DATABASE_DATE_FORMAT = "yyyy-MM-dd";

    /** @return a new calendar set to today at 00:00 */
    public static Calendar getToday() {
        return tidyDate(Calendar.getInstance());
    }

    /** @return a new calendar set to tomorrow at 00:00 */
    public static Calendar getTomorrow() {
        Calendar tomorrow = getToday();
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);
        return tomorrow;
    }

    public static Calendar getCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /** Sets the time of day of the given calendar to 00:00:00.000 and returns it. */
    public static Calendar tidyDate(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** @return a new calendar on the Monday (00:00) of the week of the given date */
    public static Calendar getMondayOfWeek(Calendar date) {
        Calendar monday = tidyDate((Calendar) date.clone());
        monday.add(Calendar.DAY_OF_YEAR, -getDayPositionInWeek(date));
        return monday;
    }

    /** @return the day's position in its week, 0 for Monday to 6 for Sunday */
    public static int getDayPositionInWeek(Calendar date) {
        return (date.get(Calendar.DAY_OF_WEEK) + 5) % 7;
    }

    /** @return the number of whole days from start to date (negative when date is earlier) */
    public static int getDaysSinceStartDate(Calendar start, Calendar date) {
        return getDifferenceInDays(start, date);
    }

    /** @return the number of calendar days from date to last */
    public static int getDifferenceInDays(Calendar date, Calendar last) {
        Calendar from = tidyDate((Calendar) date.clone());
        Calendar to = tidyDate((Calendar) last.clone());
        long diff = to.getTimeInMillis() + to.get(Calendar.DST_OFFSET)
                - from.getTimeInMillis() - from.get(Calendar.DST_OFFSET);
        return (int) Math.round(diff / (double) TimeUnit.DAYS.toMillis(1));
    }

    /** @return the number of whole years from birth to now */
    public static int getDifferenceInYears(Date birth, Date now) {
        Calendar from = getCalendar(birth);
        Calendar to = getCalendar(now);
        int years = to.get(Calendar.YEAR) - from.get(Calendar.YEAR);
        if (to.get(Calendar.MONTH) < from.get(Calendar.MONTH)
                || (to.get(Calendar.MONTH) == from.get(Calendar.MONTH)
                && to.get(Calendar.DAY_OF_MONTH) < from.get(Calendar.DAY_OF_MONTH))) {
            years--;
        }
        return years;
    }

    /** @return one calendar per day from start to end, both included */
    public static ArrayList<Calendar> getDates(Calendar start, Calendar end) {
        ArrayList<Calendar> dates = new ArrayList<Calendar>();
        Calendar day = tidyDate((Calendar) start.clone());
        while (!day.after(end)) {
            dates.add((Calendar) day.clone());
            day.add(Calendar.DAY_OF_YEAR, 1);
        }
        return dates;
    }

    public static boolean isToday(Calendar date) {
        return isSameDay(date, Calendar.getInstance());
    }

    public static boolean isSameDay(Calendar first, Calendar second) {
        return first != null && second != null
                && first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isSameDay(Date first, Date second) {
        return first != null && second != null && isSameDay(getCalendar(first), getCalendar(second));
    }

    /** @return "Today", "Yesterday" or the short date, e.g. "Mar 5" */
    public static String getTodayYesterdayOrDate(Calendar date) {
        String label = getTodayOrYesterday(date);
        return label != null ? label : format("MMM d", date);
    }

    /** @return "Today, Mar 5", "Yesterday, Mar 4" or "Mon, Mar 3" */
    public static String getTodayYesterdayWithDate(Calendar date) {
        String label = getTodayOrYesterday(date);
        return (label != null ? label : format("EEE", date)) + ", " + format("MMM d", date);
    }

    /** @return "Today, March 5, 2014", "Yesterday, March 4, 2014" or "Monday, March 3, 2014" */
    public static String getTodayYesterdayWithFullDate(Calendar date) {
        String label = getTodayOrYesterday(date);
        return (label != null ? label : format("EEEE", date)) + ", " + format("MMMM d, yyyy", date);
    }

    private static String getTodayOrYesterday(Calendar date) {
        int diff = getDifferenceInDays(date, Calendar.getInstance());
        if (diff == 0) {
            return "Today";
        }
        return diff == 1 ? "Yesterday" : null;
    }

    private static String format(String pattern, Calendar date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date.getTime());
    }

    /** @return a new formatter of the database's date text */
    public static SimpleDateFormat getDatabaseDateFormatter() {
        return new SimpleDateFormat(DATABASE_DATE_FORMAT, Locale.US);
    }

    /** @return the date in the services' "/Date(millis)/" form */
    public static String getJSONDateString(Date date) {
        return JSONUtil.getJSONStringForDate(date);
    }
}
