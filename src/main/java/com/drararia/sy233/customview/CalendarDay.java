package com.drararia.sy233.customview;

/**
 * One cell of {@link CustomCalenderView}'s month grid. Month is 1-12. A blank cell before the 1st
 * or after the last day of the month has day 0. Two days are equal when year, month and day are.
 */
public class CalendarDay {

    public int year;
    public int month;
    public int day;
    /**
     * Set by {@link CalendarAdapter#setMarkedDays} for the days in its list (e.g. signed-in days).
     */
    public boolean marked;

    public CalendarDay(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public boolean isBlank() {
        return day <= 0;
    }

    public boolean isSameDay(CalendarDay other) {
        return other != null && year == other.year && month == other.month && day == other.day;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDay && isSameDay((CalendarDay) o);
    }

    @Override
    public int hashCode() {
        return (year * 100 + month) * 100 + day;
    }

    @Override
    public String toString() {
        return year + "-" + month + "-" + day;
    }
}
