/*
 * Checks WrapLinearLayout's wrapping arithmetic. Four fixed-size children in a 1000 px wide box,
 * with 10 px between children and 20 px between lines, are measured and laid out. The line count,
 * total height and each child's position are compared with values worked by hand, and then an
 * emptied layout is measured again.
 */
package com.drararia.sy233.customview;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Children go left to right and a child that does not fit starts the next line. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WrapLinearLayoutTest {

    @Test
    public void childrenWrapOntoNewLines() {
        WrapLinearLayout layout = new WrapLinearLayout(RuntimeEnvironment.getApplication());
        // The first argument is the gap between children on a line and the second the gap between
        // lines, as the asserted left of 410 and top of 120 show.
        layout.setSpacing(10, 20);
        View[] children = new View[4];
        int[] widths = {400, 400, 400, 900};
        for (int i = 0; i < children.length; i++) {
            children[i] = new View(RuntimeEnvironment.getApplication());
            layout.addView(children[i], new ViewGroup.LayoutParams(widths[i], 100));
        }
        layout.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        layout.layout(0, 0, layout.getMeasuredWidth(), layout.getMeasuredHeight());

        // 400 + 10 + 400 fits in 1000; a third 400 does not, nor does 900 after it.
        assertEquals(3, layout.getLine());
        // Three 100 px lines and two 20 px gaps give 340, so no gap is added above the first line
        // or below the last.
        assertEquals(3 * 100 + 2 * 20, layout.getMeasuredHeight());
        assertEquals(410, children[1].getLeft());
        assertEquals(0, children[1].getTop());
        assertEquals(0, children[2].getLeft());
        assertEquals(120, children[2].getTop());
        assertEquals(0, children[3].getLeft());
        assertEquals(240, children[3].getTop());

        // Once all children are gone, a new measure must bring the line count back to zero rather
        // than keep the old three.
        layout.removeAllViews();
        layout.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        assertEquals(0, layout.getLine());
    }
}
