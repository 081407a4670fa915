package com.eh.android.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class JSONUtil {
    /**
     * <p>
     * This method is used to extract the date from a JSON date string.
     * </p>
     * 
     * <p>
     * This method reads the digits (with an optional leading '-') after the opening parenthesis as milliseconds. The first
     * character that is not one of 0, 1, 2, 3, 4, 5, 6, 7, 8, or 9 is taken as the timezone
     * indicator for the date.
     * </p>
     * 
     * @param inString String to be parsed into a date object.
     * @return Date representing the passed in JSON date string.
     */
    public static Date getDateFromJSONString(String inString) {
        // Input has the form "/Date(millis)/" with an optional +hhmm or -hhmm suffix, e.g.
        // "/Date(86400000-0500)/".
        if (inString == null)
            return null;

        if (inString.equals("null"))
            return null;

        // Without a '(' indexOf returns -1, and the increment makes parsing start at index 0.
        int index = inString.indexOf("(");
        long millis = 0;
        boolean done = false;
        char sign = '0';

        index++;
        // A leading '-' marks negative millis; the first non-digit after the digits ends the
        // millisecond field and is kept as the sign.
        boolean negative = (index < inString.length()) && (inString.charAt(index) == '-');
        if (negative)
            index++;
        while ((index < inString.length()) && (!done)) {
            char digit = inString.charAt(index);

            // if the character is between 0 - 9
            if ((digit >= 48) && (digit <= 57)) {
                // shift one decimal place and add the digit on the end
                millis *= 10;
                millis += digit - '0';
            } else {
                sign = inString.charAt(index);
                done = true;
            }

            index++;
        }

        millis = negative ? -millis : millis;
        done = false;

        long inOffset = 0;

        if ((sign == '-') || (sign == '+')) {
            boolean positive = sign == '+';
            // do the offset now..
            while ((index < inString.length()) && (!done)) {
                char digit = inString.charAt(index);

                // if the character is between 0 - 9
                if ((digit >= 48) && (digit <= 57)) {
                    // shift one decimal place and add the digit on the end
                    inOffset *= 10;
                    inOffset += digit - '0';
                } else {
                    done = true;
                }

                index++;
            }

            // Hours and minutes are both kept, e.g. "+0530" gives 330 minutes.
            inOffset = (inOffset / 100) * 60 + inOffset % 100; // hhmm to minutes
            inOffset = positive ? inOffset : -inOffset;
            inOffset *= 60000L;
        }

        // The local zone offset at that instant is removed and the inbound offset added; e.g.
        // millis 0 with "+0100" in a UTC+2 zone gives 0 - 7200000 + 3600000 = -3600000.
        int offset = Calendar.getInstance().getTimeZone().getOffset(millis + inOffset);
        return new Date(millis - offset + inOffset);
    }

    /**
     * <p>
     * This method will generate a Json date string from the passed in date.
     * </p>
     * 
     * @param inDate Date to be parsed.
     * @return "/Date(millis)/" string, or null if the date is null
     */
    public static String getJSONStringForDate(Date inDate) {
        if (inDate == null)
            return null;

        // Adds the local zone offset, the inverse of the parse step when no suffix is present; no
        // offset suffix is written, e.g. time 0 in a UTC+2 zone gives "/Date(7200000)/".
        int offset = Calendar.getInstance().getTimeZone().getOffset(inDate.getTime());

        long longDate = inDate.getTime() + offset;
        return "/Date(" + longDate + ")/";
    }

    /** Formatted JSON Date string.
     * 
     * @param date
     * @return the JSON date string, or null if it could not be parsed
     */
    public static String getFormattedJSONDate(final Date date) {
        SimpleDateFormat sdf = DateUtil.getDatabaseDateFormatter();
        String sdfstr = sdf.format(date);

        // Anything the database format does not represent is dropped by the round trip.
        try {
            // round-trip through the database format before building the JSON date string
            return DateUtil.getJSONDateString(DateUtil.getDatabaseDateFormatter().parse(sdfstr));
        } catch (ParseException e) {
            // fall through leaving the string out.
            e.printStackTrace();
        }

        return null;
    }
    
    /**
     * Helper method to get the current date minus the current two-digit year
     * as a JSON string
     * @return JSON date string
     */
    public static String getDistantJSONString() {
        new Date();
        Calendar calendar = Calendar.getInstance();
        Date syncDate = new Date();
        calendar.setTime(syncDate);
        // Subtracting the two-digit year lands in the year ending 00 of the current century, e.g.
        // a year ending 24 moves back 24 years; in a year ending 00 nothing changes.
        calendar.add(Calendar.YEAR, -Integer.parseInt(
          new SimpleDateFormat("yy").format(syncDate).toString()));
       
        return DateUtil.getJSONDateString(calendar.getTime());
    }
    
    /**
     * Helper method for getting a distant date: the current date minus the current
     * two-digit year.
     * @return the distant date
     */
    public static Date getDistantDate() {
        new Date();
        Calendar calendar = Calendar.getInstance();
        Date syncDate = new Date();
        calendar.setTime(syncDate);
        // Same calculation as getDistantJSONString, returned as a Date.
        calendar.add(Calendar.YEAR, -Integer.parseInt(
          new SimpleDateFormat("yy").format(syncDate).toString()));
       
        return calendar.getTime();
    }
}
