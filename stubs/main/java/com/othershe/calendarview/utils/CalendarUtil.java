package com.othershe.calendarview.utils;

/** Stand-in for othershe's CalendarView (not served here). */
public class CalendarUtil {
    /** The page of a month: months since the calendar's first month. */
    public static int dateToPosition(int year, int month, int startYear, int startMonth) {
        return (year - startYear) * 12 + month - startMonth;
    }
}
