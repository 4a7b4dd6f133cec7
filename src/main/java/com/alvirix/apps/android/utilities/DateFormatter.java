package com.alvirix.apps.android.utilities;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Dates as the server writes them ("yyyy-MM-dd HH:mm:ss" in UTC, days as "yyyy-MM-dd") and as
 * the screens show them. Nothing here throws a checked exception: a text that does not parse
 * gives null.
 */
public class DateFormatter {

    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * The current time in the server form, in UTC, so getDateUTC reads it back.
     */
    public static String now() {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date());
    }

    /**
     * The current time in the device's zone, "yyyy-MM-dd HH:mm:ss", as stringToDate(null, ...)
     * reads it.
     */
    public static String getTodaysDate() {
        return new SimpleDateFormat(DATE_TIME).format(new Date());
    }

    /**
     * The day 30 days before today as "yyyy/MM/dd".
     */
    public static String getlast30days() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_MONTH, -30);
        return new SimpleDateFormat("yyyy/MM/dd").format(cal.getTime());
    }

    /**
     * Reads a server time, "yyyy-MM-dd HH:mm:ss" in UTC.
     */
    public static Date getDateUTC(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return sdf.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A day "yyyy-MM-dd" when date is given (any text after the day is ignored), else a time
     * "yyyy-MM-dd HH:mm:ss"; both in the device's zone.
     */
    public static Date stringToDate(String date, String dateTime) {
        try {
            if (date != null) {
                return new SimpleDateFormat(DATE).parse(date);
            }
            return new SimpleDateFormat(DATE_TIME).parse(dateTime);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * A server time shown in the device's zone: the clock time "h.mm a" when time is true, else
     * the day "yyyy-MM-dd".
     */
    public static String getTimeUTC(String date, boolean time) {
        return new SimpleDateFormat(time ? "h.mm a" : DATE).format(getDateUTC(date));
    }

    /**
     * Milliseconds from start to end, negative when end is earlier.
     */
    public static long getDifferenceinMilis(Date start, Date end) {
        return end.getTime() - start.getTime();
    }

    /**
     * Whole days from the day of the second to the day of the first; only the leading
     * "yyyy-MM-dd" of each is read.
     */
    public static int daysDifferent(String date, String earlier) {
        return Days.daysBetween(LocalDate.parse(earlier.substring(0, 10)),
                LocalDate.parse(date.substring(0, 10))).getDays();
    }

    /**
     * How long ago lastUpdate was, in its largest whole unit, e.g. "Last update 5 minutes ago".
     */
    public static String getLastUpdate(Date lastUpdate, Date now) {
        long seconds = Math.max(0, TimeUnit.MILLISECONDS.toSeconds(getDifferenceinMilis(lastUpdate, now)));
        String ago;
        if (seconds < 60) {
            ago = plural(seconds, "second");
        } else if (seconds < 3600) {
            ago = plural(seconds / 60, "minute");
        } else if (seconds < 86400) {
            ago = plural(seconds / 3600, "hour");
        } else {
            ago = plural(seconds / 86400, "day");
        }
        return "Last update " + ago + " ago";
    }

    /**
     * A span in days, hours and minutes, leading zero units left out, e.g. "1 day 2 hours 30
     * minutes".
     */
    public static String getTotalDay(long milis) {
        long minutes = TimeUnit.MILLISECONDS.toMinutes(milis);
        String total = plural(minutes % 60, "minute");
        if (minutes >= 60) total = plural(minutes / 60 % 24, "hour") + " " + total;
        if (minutes >= 1440) total = plural(minutes / 1440, "day") + " " + total;
        return total;
    }

    private static String plural(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s");
    }

    /**
     * The day of dateTime in its own zone, "yyyy-MM-dd".
     */
    public static String toServerDate(DateTime dateTime) {
        return dateTime.toString(DATE);
    }

    /**
     * dateTime in its own zone as "yyyy-MM-dd HH:mm:ss".
     */
    public static String toServerDateTime(DateTime dateTime) {
        return dateTime.toString(DATE_TIME);
    }

    /**
     * Strict: a text that does not match the whole pattern throws IllegalArgumentException.
     */
    public static DateTime parse(String date, String pattern) {
        // A vehicle never insured has no expiry: null in, null out.
        return date == null ? null : DateTimeFormat.forPattern(pattern).parseDateTime(date);
    }

    public static String format(DateTime dateTime, String pattern) {
        return dateTime == null ? null : dateTime.toString(pattern);
    }

    /**
     * Reads the leading "yyyy-MM-dd" of a birth or expiry date, with or without a time after it.
     */
    public static DateTime getBirthdayInDateTime(String date) {
        return parse(date.substring(0, 10), DATE);
    }

    /**
     * A policy date as "d MMM yyyy " (the trailing space sits before the caller's "- ").
     */
    public static String toCoverageFormat(String date) {
        return format(getBirthdayInDateTime(date), "d MMM yyyy ");
    }
}
