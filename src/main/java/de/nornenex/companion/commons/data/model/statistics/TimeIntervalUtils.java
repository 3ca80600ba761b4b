/*
 * Builds TimeInterval ranges for statistics, in the default time zone. Each range starts at
 * 00:00:00 of some day and ends at 23:59:59 of the current day. Every method starts from a
 * calendar set to now, with the first day of the week taken from preferences, and moves it back to
 * the start day. Except for today's interval, the end is read from a fresh calendar, so moving the
 * start calendar does not affect it.
 */
package de.nornenex.companion.commons.data.model.statistics;

import android.content.Context;

import de.nornenex.companion.commons.preferences.PreferencesUtils;

import java.util.Calendar;
import java.util.Date;

public final class TimeIntervalUtils {

    private static final int SEVEN_DAYS = 7;
    private static final int THIRTY_DAYS = 30;

    private TimeIntervalUtils() {
        // empty because utils class
    }

    public static TimeInterval getTimeIntervalOfToday(Context context) {
        Calendar cal = createCurrentCalendar(context);

        // The start is read into a long before the same calendar is moved to the end of the day;
        // reversing the order would make the start equal to the end of the day.
        long startTime = setHoursMinutesSecondsToStartDay(cal).getTimeInMillis();
        long endTime = setHoursMinutesSecondsToEndDay(cal).getTimeInMillis();

        return new TimeInterval(startTime, endTime);
    }

    public static TimeInterval getTimeIntervalOfCurrentWeek(Context context) {
        Calendar cal = createCurrentCalendar(context);

        // Counts the days since the week began. With Monday as the first day (2) and today Sunday
        // (1), 1 - 2 = -1 becomes 6, which steps back to Monday.
        int currDay = cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek();
        if (currDay < 0) {
            currDay = (currDay + SEVEN_DAYS);
        }
        // Steps back in calendar days, so a daylight-saving change does not move the date.
        cal.add(Calendar.DAY_OF_MONTH, -currDay);

        long startTime = setHoursMinutesSecondsToStartDay(cal).getTimeInMillis();
        long endTime = setHoursMinutesSecondsToEndDay(createCurrentCalendar(context)).getTimeInMillis();

        return new TimeInterval(startTime, endTime);
    }

    public static TimeInterval getTimeIntervalOfLastSevenDays(Context context) {
        return getTimeIntervalOfLastXDays(context, SEVEN_DAYS);
    }

    public static TimeInterval getTimeIntervalOfCurrentMonth(Context context) {
        Calendar cal = createCurrentCalendar(context);

        int currentYear = cal.get(Calendar.YEAR);
        int currentMonth = cal.get(Calendar.MONTH);
        // Only year, month and day change here; the time of day is reset just below.
        cal.set(currentYear, currentMonth, 1);

        long startTime = setHoursMinutesSecondsToStartDay(cal).getTimeInMillis();
        long endTime = setHoursMinutesSecondsToEndDay(createCurrentCalendar(context)).getTimeInMillis();

        return new TimeInterval(startTime, endTime);
    }

    public static TimeInterval getTimeIntervalOfLastThirtyDays(Context context) {
        return getTimeIntervalOfLastXDays(context, THIRTY_DAYS);
    }

    public static TimeInterval getTimeIntervalOfCurrentYear(Context context) {
        Calendar cal = createCurrentCalendar(context);

        int currentYear = cal.get(Calendar.YEAR);
        cal.set(currentYear, Calendar.JANUARY, 1);

        long startTime = setHoursMinutesSecondsToStartDay(cal).getTimeInMillis();
        long endTime = setHoursMinutesSecondsToEndDay(createCurrentCalendar(context)).getTimeInMillis();

        return new TimeInterval(startTime, endTime);
    }

    /**
     * Sets hour, minute and second to zero and keeps the date; the calendar is changed in place
     * and returned for chaining.
     */
    private static Calendar setHoursMinutesSecondsToStartDay(Calendar calendar) {
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        return calendar;
    }

    private static Calendar setHoursMinutesSecondsToEndDay(Calendar calendar) {
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
        return calendar;
    }

    /**
     * The start is today minus the given days, so seven days covers eight calendar days: on the
     * 10th the range runs from the 3rd at 00:00:00 to the 10th at 23:59:59.
     */
    private static TimeInterval getTimeIntervalOfLastXDays(Context context, int days) {
        Calendar cal = createCurrentCalendar(context);
        cal.add(Calendar.DAY_OF_MONTH, -days);

        long startTime = setHoursMinutesSecondsToStartDay(cal).getTimeInMillis();
        long endTime = setHoursMinutesSecondsToEndDay(createCurrentCalendar(context)).getTimeInMillis();

        return new TimeInterval(startTime, endTime);
    }

    private static Calendar createCurrentCalendar(Context context) {
        Calendar cal = Calendar.getInstance();
        // The first day of the week is applied here because getTimeIntervalOfCurrentWeek reads it
        // back through getFirstDayOfWeek.
        cal.setFirstDayOfWeek(PreferencesUtils.getFirstDayOfWeek(context));
        cal.setTime(new Date());
        return cal;
    }
}
