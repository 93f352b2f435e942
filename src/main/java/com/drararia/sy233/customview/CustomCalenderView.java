/*
 * A calendar widget for the current month: it inflates a header text and a grid, asks
 * CalendarDataSource for the month's days and shows them through a CalendarAdapter. Marked days
 * given by setData are kept in a field, so they are applied whenever an adapter exists. Grid taps
 * are turned back into CalendarDay items and passed to an optional listener. Only the
 * attribute-taking constructors inflate the layout.
 */
package com.drararia.sy233.customview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararia.sy233.R;

import java.util.Calendar;
import java.util.List;

public class CustomCalenderView extends LinearLayout {

    /**
     * Captured when the view is created, so the displayed month is the month at construction time.
     */
    private Calendar calendar = Calendar.getInstance();

    private TextView dateText;

    private GridView calendarGrid;

    private CalendarAdapter calendarAdapter;

    private CalendarDataSource dataSource;

    private OnCalendarListener calenderListener;

    /**
     * This same list is handed to the adapter, so a grid position indexes straight into it in the
     * click handler.
     */
    private List<CalendarDay> monthDays;

    /**
     * Kept so that a later adapter rebuild in refreshCalendar can reapply the marks.
     */
    private List<CalendarDay> markedDays;

    public CustomCalenderView(Context context) {
        super(context);
    }

    public CustomCalenderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public CustomCalenderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Passing this as the root attaches the inflated children to this LinearLayout, which is
        // why the findViewById calls below succeed.
        LayoutInflater.from(context).inflate(R.layout.customer_view_layout, this);
        dateText = findViewById(R.id.tv_date);
        calendarGrid = findViewById(R.id.calender_grid);

        dataSource = new CalendarDataSource(context);

        setupItemClick();
        refreshCalendar();
    }

    private void setupItemClick() {
        calendarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards taps that arrive before any month data has been loaded.
                if (monthDays != null) {
                    CalendarDay item = monthDays.get(position);
                    if (calenderListener != null) {
                        calenderListener.onDayClick(item);
                    }
                }
            }
        });
    }

    private void refreshCalendar() {
        int currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so for example March comes back as 2 and is shifted to 3
        // to get a 1 to 12 month.
        int currentMonth = calendar.get(Calendar.MONTH) + 1;

        // The header is year, dash, month with no zero padding, so month 3 prints as "3", not
        // "03".
        dateText.setText(currentYear + "-" + currentMonth);

        // A fresh adapter is built around the new list on each refresh instead of updating the old
        // one in place.
        monthDays = dataSource.getMonthDays(currentYear, currentMonth);
        calendarAdapter = new CalendarAdapter(getContext(), monthDays);
        calendarGrid.setAdapter(calendarAdapter);

        if (calendarAdapter != null) {
            calendarAdapter.setMarkedDays(markedDays);
        }

        if (calenderListener != null) {
            calenderListener.onMonthChanged(currentYear, currentMonth);
        }
    }

    /**
     * Before initView has run there is no adapter, and the list is only stored; refreshCalendar
     * applies it when it builds one.
     */
    public void setData(@NonNull List<CalendarDay> markedDays) {
        this.markedDays = markedDays;
        if (calendarAdapter != null) {
            calendarAdapter.setMarkedDays(this.markedDays);
        }
    }

    public void setCalenderListener(OnCalendarListener calenderListener) {
        this.calenderListener = calenderListener;
    }
}
