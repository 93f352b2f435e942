package com.drararia.sy233.customview;

/**
 * Events of {@link CustomCalenderView}.
 */
public interface OnCalendarListener {

    /**
     * A cell of the grid was clicked; a blank cell has day 0.
     */
    void onDayClick(CalendarDay day);

    /**
     * The shown month changed; month is 1-12.
     */
    void onMonthChanged(int year, int month);
}
