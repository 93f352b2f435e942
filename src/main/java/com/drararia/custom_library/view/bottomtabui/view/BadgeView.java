/*
 * A TextView subclass whose three constructors only pass their arguments to TextView, so it
 * behaves exactly like TextView but can be told apart by its type.
 */
package com.drararia.custom_library.view.bottomtabui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The count badge shown on a bottom tab.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
    }

    /**
     * This is the constructor a layout inflater calls for a view declared in XML.
     */
    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
