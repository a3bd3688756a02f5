package com.brameria.apps.brameria.utils;

import android.content.Context;

import com.brameria.apps.brameria.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Date texts of the app. formatYearMonthDay gives the "yyyy-MM-dd" text that is stored as birthday and
 * record_date, sent by the date picker and read back by getMillisFromYMD2; its text sorts by date.
 */
public class DateUtility {

    private static String format(String pattern, long millis) {
        // A new SimpleDateFormat is made per call because the class is not thread-safe. Locale.US
        // keeps the digits ASCII whatever the device language.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    public static String formatYearMonthDay(long millis) {
        return format("yyyy-MM-dd", millis);
    }

    public static String formatYearMonthDay2(long millis) {
        return format("yyyy/MM/dd", millis);
    }

    public static String formatFullDate(long millis) {
        return format("yyyy-MM-dd HH:mm", millis);
    }

    public static String formatHMTime(long millis) {
        return format("HH:mm", millis);
    }

    /**
     * Midnight of the day a "yyyy-MM-dd" text names ("yyyy/MM/dd" is read too); midnight of today when the
     * text is empty or not a date.
     */
    public static long getMillisFromYMD2(String ymd) {
        Calendar c = new GregorianCalendar();
        // Splitting on runs of non-digits reads both "2024-01-15" and "2024/01/15" as 2024, 1, 15.
        // Null becomes an empty array, which then throws in the try.
        String[] parts = ymd == null ? new String[0] : ymd.trim().split("\\D+");
        try {
            // clear() drops the current time of day, so the result is midnight.
            c.clear();
            // Fewer than three parts, or a part that is not a number, throws and falls back to
            // today. The lenient calendar rolls parts that are out of range, so 2024-13-01 becomes
            // 2025-01-01.
            c.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        } catch (RuntimeException e) {
            c = new GregorianCalendar();
            // set with hours, minutes and seconds leaves the milliseconds of now, hence the next
            // line.
            c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 0, 0, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        return c.getTimeInMillis();
    }

    /** A duration as spoken words, e.g. "1小時30分鐘". */
    public static String formatHMOralTime(Context context, long duration) {
        // Negative durations count as 0. For example, 5400000 ms is 90 minutes, shown as 1 hour
        // and 30 minutes.
        long minutes = Math.max(0, duration) / 60000;
        String text = minutes >= 60 ? context.getString(R.string.utils_hours, minutes / 60) : "";
        // Minutes are shown when not 0 or when there are no hours. So 0 gives "0 minutes" and 120
        // minutes gives only "2 hours".
        return minutes % 60 != 0 || text.isEmpty() ? text + context.getString(R.string.utils_minutes, minutes % 60) : text;
    }

    /** The age today of someone born on birthday, e.g. "1歲2個月3天". */
    public static String formatBabyTime(Context context, String birthday) {
        return formatBabyTime2(context, birthday, formatYearMonthDay(System.currentTimeMillis()));
    }

    /** The age on the day ymd of someone born on birthday. */
    public static String formatBabyTime2(Context context, String birthday, String ymd) {
        int[] age = age(birthday, ymd);
        String text = (age[0] > 0 ? context.getString(R.string.utils_years, age[0]) : "")
                + (age[1] > 0 ? context.getString(R.string.utils_months, age[1]) : "");
        // Days are shown when not 0 or when nothing else is, so a baby born today reads as 0 days.
        return age[2] > 0 || text.isEmpty() ? text + context.getString(R.string.utils_days, age[2]) : text;
    }

    /** Whole years of age today. */
    public static int formatYearAge(String birthday) {
        return age(birthday, formatYearMonthDay(System.currentTimeMillis()))[0];
    }

    /** Years, months and days from birthday to ymd (all 0 when ymd is before birthday). */
    private static int[] age(String birthday, String ymd) {
        Calendar from = new GregorianCalendar();
        from.setTimeInMillis(getMillisFromYMD2(birthday));
        Calendar to = new GregorianCalendar();
        to.setTimeInMillis(getMillisFromYMD2(ymd));
        if (to.before(from)) {
            return new int[]{0, 0, 0};
        }
        // These are calendar months between the two days, one fewer when the day of the month is
        // not yet reached. For example, 2024-01-15 to 2024-03-10 gives 2, then 1.
        int months = (to.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12 + to.get(Calendar.MONTH) - from.get(Calendar.MONTH);
        if (to.get(Calendar.DATE) < from.get(Calendar.DATE)) {
            months--;
        }
        from.add(Calendar.MONTH, months);
        // Days are rounded because a daylight-saving change makes a day 23 or 25 hours long. For
        // example, 2024-02-15 to 2024-03-10 is 24 days.
        int days = Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / 86400000f);
        // Months split into years and the rest, so 14 months gives 1 year and 2 months.
        return new int[]{months / 12, months % 12, days};
    }
}
