package android.support.design.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.drararia.sy233.R;

/**
 * The tab strip of the detail pages. Besides what {@link TabLayout} does, it colours the custom
 * tab views (R.layout.item_tab_title and the like) that the pages set on its tabs: the title
 * (R.id.tv_title) takes the tab text colours of {@link #setTabTextColors}, selected or not, and
 * the count badge (R.id.tv_count) takes the colours of {@link #setCountColors}.
 */
public class DetailTabLayout extends TabLayout {

    private boolean countColorsSet;
    private int countBackgroundColor;
    private int countTextColor;

    public DetailTabLayout(Context context) {
        super(context);
    }

    public DetailTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Colours of the count badge of every tab: a rounded background and its text.
     */
    public void setCountColors(int backgroundColor, int textColor) {
        countColorsSet = true;
        countBackgroundColor = backgroundColor;
        countTextColor = textColor;
        applyCustomViewColors();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Custom views can be set on the tabs after the colours, so they are coloured here too.
        applyCustomViewColors();
    }

    private void applyCustomViewColors() {
        ColorStateList textColors = getTabTextColors();
        for (int i = 0; i < getTabCount(); i++) {
            Tab tab = getTabAt(i);
            View customView = tab == null ? null : tab.getCustomView();
            if (customView == null) {
                continue;
            }
            View title = customView.findViewById(R.id.tv_title);
            if (title instanceof TextView && textColors != null
                    && ((TextView) title).getTextColors() != textColors) {
                ((TextView) title).setTextColor(textColors);
            }
            View count = customView.findViewById(R.id.tv_count);
            if (countColorsSet && count instanceof TextView) {
                TextView countView = (TextView) count;
                if (countView.getCurrentTextColor() != countTextColor) {
                    countView.setTextColor(countTextColor);
                }
                if (!(countView.getBackground() instanceof CountBackground)
                        || ((CountBackground) countView.getBackground()).color != countBackgroundColor) {
                    countView.setBackground(new CountBackground(countBackgroundColor,
                            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                                    getResources().getDisplayMetrics())));
                }
            }
        }
    }

    private static class CountBackground extends GradientDrawable {
        final int color;

        CountBackground(int color, float radius) {
            this.color = color;
            setColor(color);
            setCornerRadius(radius);
        }
    }
}
