package com.othershe.calendarview.listener;

/** Stand-in for othershe's CalendarView (not served here): date is {year, month, 1}. */
public interface OnPagerChangeListener {
    void onPagerChanged(int[] date);
}
