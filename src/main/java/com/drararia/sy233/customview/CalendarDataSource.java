package com.drararia.sy233.customview;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Builds the cells of a month for a 7-column grid whose weeks start on Sunday: blank cells up to
 * the weekday of the 1st, the days of the month, then blank cells to the end of the last week.
 */
public class CalendarDataSource {

    public static final int COLUMNS = 7;

    private Context context;

    public CalendarDataSource(Context context) {
        this.context = context;
    }

    /**
     * @param month 1-12
     */
    public List<CalendarDay> getMonthDays(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        // SUNDAY is 1, so a month starting on Sunday has no leading blanks.
        int leading = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int dayCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        List<CalendarDay> days = new ArrayList<>();
        for (int i = 0; i < leading; i++) {
            days.add(new CalendarDay(year, month, 0));
        }
        for (int day = 1; day <= dayCount; day++) {
            days.add(new CalendarDay(year, month, day));
        }
        while (days.size() % COLUMNS != 0) {
            days.add(new CalendarDay(year, month, 0));
        }
        return days;
    }
}
