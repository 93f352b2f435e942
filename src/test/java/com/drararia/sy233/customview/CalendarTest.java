/*
 * Checks the month data and the adapter of the sign-in calendar under a plain Application, so the
 * app's own start does not run. getMonthDays pads the month with blank cells before the first day,
 * up to its weekday counted from Sunday, and after the last day to finish the week. Marking
 * matches year, month and day, so days of another month or day 0 stay unmarked. A marked cell's
 * view is selected.
 */
package com.drararia.sy233.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

/** The sign-in calendar: its Sunday-first month grid and the marked (signed-in) days. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalendarTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void monthGridStartsOnTheWeekdayOfTheFirstAndFillsWholeWeeks() {
        CalendarDataSource source = new CalendarDataSource(context);
        // 1 February 2024 is a Thursday: 4 blanks, 29 days, 2 blanks.
        List<CalendarDay> february = source.getMonthDays(2024, 2);
        // 4 blanks plus 29 days make 33 cells, which 2 trailing blanks pad to 35, five weeks of 7.
        assertEquals(35, february.size());
        for (int i = 0; i < 4; i++) {
            assertTrue(february.get(i).isBlank());
        }
        assertEquals(1, february.get(4).day);
        // Day 1 sits at index 4, so day 29 sits at 4 + 28 = 32.
        assertEquals(29, february.get(32).day);
        assertTrue(february.get(33).isBlank());
        // 1 October 2023 is a Sunday: no leading blank.
        List<CalendarDay> october = source.getMonthDays(2023, 10);
        assertEquals(1, october.get(0).day);
        // 31 days from index 0 end at index 30, and 4 trailing blanks fill the fifth week to 35.
        assertEquals(35, october.size());
    }

    @Test
    public void markedDaysAreThoseOfTheMonthInTheList() {
        List<CalendarDay> days = new CalendarDataSource(context).getMonthDays(2024, 2);
        CalendarAdapter adapter = new CalendarAdapter(context, days);
        // Only the first two entries belong to February's cells; 1 March and the day-0 entry must
        // mark nothing, blanks included.
        adapter.setMarkedDays(Arrays.asList(new CalendarDay(2024, 2, 1), new CalendarDay(2024, 2, 29),
                new CalendarDay(2024, 3, 1), new CalendarDay(2024, 2, 0)));

        assertTrue(adapter.getItem(4).marked);
        assertTrue(adapter.getItem(32).marked);
        assertFalse(adapter.getItem(5).marked);
        assertFalse("blank cells are never marked", adapter.getItem(0).marked);
        // With no view to reuse and no parent, getView makes a fresh TextView for the cell.
        TextView first = (TextView) adapter.getView(4, null, null);
        assertEquals("1", first.getText().toString());
        assertTrue(first.isSelected());
        assertEquals("", ((TextView) adapter.getView(0, null, null)).getText().toString());

        // A null list clears the marks set before.
        adapter.setMarkedDays(null);
        assertFalse(adapter.getItem(4).marked);
    }
}
