/*
 * Turns a list of CalendarDay cells into centred TextViews for a grid. setMarkedDays writes the
 * marked flag on the shared cells and asks for a redraw, and getView then styles each cell from
 * that flag. Blank cells show no text and are disabled.
 */
package com.drararia.sy233.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.drararia.sy233.R;

import java.util.List;

/**
 * Cells of {@link CustomCalenderView}: the day number, empty for blank cells. A marked day (one
 * in the list given to {@link #setMarkedDays}) is shown selected, white on the primary colour.
 */
public class CalendarAdapter extends BaseAdapter {

    private Context context;
    /**
     * The list is held as given, not copied, so setMarkedDays changes the marked flag on the
     * caller's own CalendarDay objects.
     */
    private List<CalendarDay> days;

    public CalendarAdapter(Context context, List<CalendarDay> days) {
        this.context = context;
        this.days = days;
    }

    /**
     * Marks the cells whose date is in markedDays and clears the others; null clears all.
     */
    public void setMarkedDays(List<CalendarDay> markedDays) {
        for (CalendarDay day : days) {
            // contains relies on CalendarDay.equals, which compares year, month and day. For
            // example, a list holding 2024-3-5 marks the cell (2024,3,5). A blank cell (day 0) is
            // never marked, even if the list holds a day-0 entry.
            day.marked = !day.isBlank() && markedDays != null && markedDays.contains(day);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows an empty grid, so the grid never asks for an item and getItem is never
        // reached.
        return days == null ? 0 : days.size();
    }

    @Override
    public CalendarDay getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabling blank cells stops the list from treating them as clickable items.
        return !days.get(position).isBlank();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView dayView;
        // Only a recycled TextView is reused; any other view gets a new cell built in its place.
        if (convertView instanceof TextView) {
            dayView = (TextView) convertView;
        } else {
            dayView = new TextView(context);
            // The 36dp height is converted to pixels for the screen, e.g. 72px at a density of
            // 2.0.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36,
                    context.getResources().getDisplayMetrics());
            dayView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            dayView.setGravity(Gravity.CENTER);
        }
        CalendarDay day = days.get(position);
        dayView.setText(day.isBlank() ? "" : String.valueOf(day.day));
        dayView.setSelected(day.marked);
        // Both text and background colours are set on every call, because a recycled view may
        // still carry the marked style from an earlier cell.
        if (day.marked) {
            dayView.setTextColor(Color.WHITE);
            dayView.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            dayView.setTextColor(Color.parseColor("#333333"));
            dayView.setBackgroundColor(Color.TRANSPARENT);
        }
        return dayView;
    }
}
