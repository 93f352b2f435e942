/*
 * A LinearLayout subclass whose three constructors only pass their arguments to LinearLayout, so
 * it lays out children exactly as LinearLayout does while having its own type.
 */
package com.drararia.custom_library.view.bottomtabui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The row of bottom tabs.
 */
public class BottomTabLayout extends LinearLayout {

    public BottomTabLayout(Context context) {
        super(context);
    }

    /**
     * This is the constructor a layout inflater calls for a view declared in XML.
     */
    public BottomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
