/*
 * Drives an ExpandableTextView through collapse, expand, reset and short text, with child 0 read
 * as the text and child 1 as the toggle. It measures again after each change, because the line
 * count and the toggle state are only checked after a measure pass.
 */
package com.drararia.sy233.customview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Text of more than four lines starts cut to four lines with a 全文/收起 toggle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpandableTextViewTest {

    /**
     * Measures at a fixed 1000 px width with unbounded height, so the lines come from the newlines
     * in the text.
     */
    private static void measure(View view) {
        view.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Test
    public void longTextCollapsesAndTogglesShortTextShowsWhole() {
        ExpandableTextView view = new ExpandableTextView(RuntimeEnvironment.getApplication());
        view.setText("1\n2\n3\n4\n5\n6");
        measure(view);
        assertEquals(View.VISIBLE, ((TextView) view.getChildAt(1)).getVisibility());
        assertEquals("全文", ((TextView) view.getChildAt(1)).getText().toString());
        assertEquals(ExpandableTextView.MAX_COLLAPSED_LINES, ((TextView) view.getChildAt(0)).getMaxLines());

        ((TextView) view.getChildAt(1)).performClick();
        // The click alone is not asserted. A new measure is needed before the expanded state shows
        // in the max lines.
        measure(view);
        assertEquals("收起", ((TextView) view.getChildAt(1)).getText().toString());
        assertEquals(Integer.MAX_VALUE, ((TextView) view.getChildAt(0)).getMaxLines());

        // A reused row: reset before new text starts collapsed again.
        view.reset();
        view.setText("1\n2\n3\n4\n5");
        measure(view);
        assertEquals("全文", ((TextView) view.getChildAt(1)).getText().toString());
        assertEquals(ExpandableTextView.MAX_COLLAPSED_LINES, ((TextView) view.getChildAt(0)).getMaxLines());

        // Four lines do not exceed the collapsed limit, so the toggle is gone and no line limit
        // stays set, even though no reset came after the five-line text.
        view.setText("1\n2\n3\n4");
        measure(view);
        assertEquals(View.GONE, ((TextView) view.getChildAt(1)).getVisibility());
        assertEquals(Integer.MAX_VALUE, ((TextView) view.getChildAt(0)).getMaxLines());
    }
}
