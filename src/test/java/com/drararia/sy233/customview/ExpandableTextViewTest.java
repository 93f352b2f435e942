package com.drararia.sy233.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Text of more than four lines starts cut to four lines with a 全文/收起 toggle. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpandableTextViewTest {

    private static void measure(View view) {
        view.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
    }

    @Test
    public void longTextCollapsesAndTogglesShortTextShowsWhole() {
        ExpandableTextView view = new ExpandableTextView(RuntimeEnvironment.getApplication());
        view.setText("1\n2\n3\n4\n5\n6");
        measure(view);
        assertEquals(View.VISIBLE, view.getToggleView().getVisibility());
        assertEquals("全文", view.getToggleView().getText().toString());
        assertEquals(ExpandableTextView.MAX_COLLAPSED_LINES, view.getContentView().getMaxLines());

        view.getToggleView().performClick();
        measure(view);
        assertFalse(view.isCollapsed());
        assertEquals("收起", view.getToggleView().getText().toString());
        assertEquals(Integer.MAX_VALUE, view.getContentView().getMaxLines());

        // A reused row: reset before new text starts collapsed again.
        view.reset();
        view.setText("1\n2\n3\n4\n5");
        measure(view);
        assertTrue(view.isCollapsed());
        assertEquals(ExpandableTextView.MAX_COLLAPSED_LINES, view.getContentView().getMaxLines());

        view.setText("1\n2\n3\n4");
        measure(view);
        assertEquals(View.GONE, view.getToggleView().getVisibility());
        assertEquals(Integer.MAX_VALUE, view.getContentView().getMaxLines());
    }
}
