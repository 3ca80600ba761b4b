/*
 * Checks the start and end times of the intervals TimeIntervalUtils builds for today, the current
 * week, month and year, and the last seven days, against calendars computed here from the current
 * time. Times are compared as text holding the year, the day of year and the time to the second,
 * so a failure shows a readable day and clock and milliseconds never matter. The week test writes
 * the first-day-of-week preference before each call, because the expected start depends on it.
 */
package de.nornenex.companion.commons.data.model.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.nornenex.companion.commons.R;

@RunWith(RobolectricTestRunner.class)
public class TimeIntervalUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The calendar day (year * 1000 + day of year) and time of day to the second, of a timestamp. */
    private static String dayAndTime(long millis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        // For example, the 61st day of a year at midnight gives year/61 00:00:00, so two
        // timestamps match when they fall in the same second of the same day, whatever their
        // milliseconds.
        return String.format("%d/%d %02d:%02d:%02d", cal.get(Calendar.YEAR), cal.get(Calendar.DAY_OF_YEAR),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
    }

    private static String midnightOf(Calendar day) {
        // The calendar is cloned so the caller's calendar keeps its time. Only hour, minute and
        // second are cleared; the milliseconds that remain are dropped by dayAndTime.
        Calendar cal = (Calendar) day.clone();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        return dayAndTime(cal.getTimeInMillis());
    }

    @Test
    public void calendarIntervalsRunFromMidnightOfTheirFirstDayToTheEndOfToday() {
        Calendar today = Calendar.getInstance();
        Calendar firstOfMonth = (Calendar) today.clone();
        firstOfMonth.set(Calendar.DAY_OF_MONTH, 1);
        Calendar firstOfYear = (Calendar) today.clone();
        firstOfYear.set(Calendar.DAY_OF_YEAR, 1);
        Calendar endOfToday = (Calendar) today.clone();
        // All three intervals are expected to end at 23:59:59 of the current day, so none reaches
        // past today, even though the month and the year go on.
        endOfToday.set(Calendar.HOUR_OF_DAY, 23);
        endOfToday.set(Calendar.MINUTE, 59);
        endOfToday.set(Calendar.SECOND, 59);

        TimeInterval day = TimeIntervalUtils.getTimeIntervalOfToday(context);
        TimeInterval month = TimeIntervalUtils.getTimeIntervalOfCurrentMonth(context);
        TimeInterval year = TimeIntervalUtils.getTimeIntervalOfCurrentYear(context);

        assertEquals(midnightOf(today), dayAndTime(day.getStartTime()));
        assertEquals(midnightOf(firstOfMonth), dayAndTime(month.getStartTime()));
        assertEquals(midnightOf(firstOfYear), dayAndTime(year.getStartTime()));
        for (TimeInterval interval : new TimeInterval[] {day, month, year}) {
            assertEquals(dayAndTime(endOfToday.getTimeInMillis()), dayAndTime(interval.getEndTime()));
        }
    }

    @Test
    public void lastSevenDaysStartAtMidnightSevenDaysBack() {
        Calendar sevenDaysBack = Calendar.getInstance();
        // add carries across month and year borders, so seven days before the 3rd of a month lands
        // in the previous month.
        sevenDaysBack.add(Calendar.DAY_OF_YEAR, -7);

        assertEquals(midnightOf(sevenDaysBack),
                dayAndTime(TimeIntervalUtils.getTimeIntervalOfLastSevenDays(context).getStartTime()));
    }

    @Test
    public void currentWeekStartsOnTheChosenFirstDayOfWeek() {
        Calendar today = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and the preference stores that number
        // as text.
        int weekday = today.get(Calendar.DAY_OF_WEEK);
        String key = context.getString(R.string.preferences_firstdayofweek_key);

        // The week starts today when today is the first day.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, String.valueOf(weekday)).commit();
        assertEquals(midnightOf(today), dayAndTime(TimeIntervalUtils.getTimeIntervalOfCurrentWeek(context).getStartTime()));

        // When tomorrow's weekday is the first day, the week began six days ago.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, String.valueOf(weekday % 7 + 1)).commit();
        // weekday % 7 + 1 is tomorrow's weekday, with 7 wrapping to 1. For example, if today is
        // Saturday (7), the week starts on Sunday (1), so today is its seventh day and the week
        // began six days back.
        Calendar sixDaysBack = (Calendar) today.clone();
        sixDaysBack.add(Calendar.DAY_OF_YEAR, -6);
        TimeInterval week = TimeIntervalUtils.getTimeIntervalOfCurrentWeek(context);
        assertEquals(midnightOf(sixDaysBack), dayAndTime(week.getStartTime()));
        // Only requires that the week has not ended before now; the exact end is left unchecked.
        assertTrue(week.getEndTime() >= today.getTimeInMillis());
    }
}
