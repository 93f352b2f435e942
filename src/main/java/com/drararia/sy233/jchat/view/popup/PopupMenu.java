/*
 * Shows a horizontal strip of text entries over the screen, built fresh on each show from the
 * items added so far. The strip sits in a full-screen transparent cover that is added to the given
 * root view, so it floats over everything inside root. The cover takes every touch that no entry
 * takes and closes the menu on the first press; an entry click also closes it and then reports the
 * entry to the listener. Items and the listener should be set before show, since the strip is
 * built from them only then.
 */
package com.drararia.sy233.jchat.view.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drararia.sy233.jchat.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of text entries laid over the screen with its top centre at a point (the chat screen puts it
 * under the pressed message). A click on an entry or anywhere outside the row closes it.
 */
public class PopupMenu {
    private final Activity activity;
    private final ViewGroup root;
    private final int x;
    private final int y;
    /**
     * Read only when show builds the strip; items added while the menu is showing appear only on
     * the next show.
     */
    private final List<MenuItem> items = new ArrayList<>();
    private MenuItemListener listener;
    /**
     * The full-screen layer that holds the strip; null before the first show and after each
     * dismiss, which is what isShowing tests.
     */
    private FrameLayout cover;

    /**
     * @param root the view the menu is added to (the screen's content view)
     * @param x    centre of the menu, in window coordinates
     * @param y    top of the menu, in window coordinates
     */
    public PopupMenu(Activity activity, ViewGroup root, int x, int y) {
        this.activity = activity;
        this.root = root;
        this.x = x;
        this.y = y;
    }

    public PopupMenu addItem(MenuItem item) {
        items.add(item);
        return this;
    }

    public PopupMenu setMenuItemListener(MenuItemListener listener) {
        this.listener = listener;
        return this;
    }

    public boolean isShowing() {
        return cover != null && cover.getParent() != null;
    }

    public void show() {
        // A second show while one is on screen, or a show with no items, does nothing.
        if (isShowing() || items.isEmpty()) {
            return;
        }
        cover = new FrameLayout(activity);
        cover.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    dismiss();
                }
                // Returning true consumes every touch on the cover, so views beneath it get none
                // while the menu is up.
                return true;
            }
        });
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xE6333333);
        background.setCornerRadius(dp(4));
        row.setBackground(background);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            final String title = items.get(i).getTitle();
            TextView entry = new TextView(activity);
            entry.setText(title);
            entry.setTextColor(Color.WHITE);
            entry.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            entry.setGravity(Gravity.CENTER);
            entry.setPadding(dp(12), dp(8), dp(12), dp(8));
            entry.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing first means the listener hears onDismiss before onItemClick.
                    dismiss();
                    if (listener != null) {
                        listener.onItemClick(title, position);
                    }
                }
            });
            row.addView(entry);
        }
        int[] origin = new int[2];
        root.getLocationInWindow(origin);
        // Measuring with no limits gives the strip's natural width before it is attached, which
        // the centring below needs.
        row.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Window coordinates become root-relative: with x 540, root at window x 0 and a strip 300
        // px wide, leftMargin is 540 - 0 - 150 = 390; a result below 0 is held at 0 so the strip
        // does not start left of root.
        params.leftMargin = Math.max(0, x - origin[0] - row.getMeasuredWidth() / 2);
        // With y 800 and root's top at window y 75, the strip's top is 725 px into root.
        params.topMargin = Math.max(0, y - origin[1]);
        cover.addView(row, params);
        root.addView(cover, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        root.removeView(cover);
        // Clearing the field makes isShowing false, so the next show builds a new cover.
        cover = null;
        if (listener != null) {
            listener.onDismiss();
        }
    }

    /**
     * Converts dp to whole pixels for this screen's density, dropping any fraction.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                activity.getResources().getDisplayMetrics());
    }
}
