/*
 * Checks how SwipeNextLayout handles vertical drags, using made-up touch streams. The drag helper
 * sends one down, one move and one up event. The listener appends each callback to a string, so
 * the test checks both which callbacks fire and in what order.
 */
package android.support.v4.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A pull past the trigger distance asks for the previous tag, a push for the next; a short drag for neither. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwipeNextLayoutTest {

    private static void drag(SwipeNextLayout layout, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t and x 10, with event times 10 ms apart; only y
        // changes, so the vertical distance alone decides the outcome.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, toY, 0));
    }

    @Test
    public void dragsPastTheTriggerAskForPreviousOrNext() {
        SwipeNextLayout layout = new SwipeNextLayout(RuntimeEnvironment.getApplication());
        final StringBuilder calls = new StringBuilder();
        layout.setOnPreOrNextListener(new SwipeNextLayout.OnPreOrNextListener() {
            @Override
            public void onPre() {
                calls.append("pre ");
            }

            @Override
            public void onNext() {
                calls.append("next ");
            }
        });
        int trigger = layout.getTriggerDistance();
        // The finger moves down by trigger + 5, a pull past the trigger, so onPre is expected.
        drag(layout, 100, 100 + trigger + 5);
        // The finger moves up by trigger + 5, a push past the trigger, so onNext is expected.
        drag(layout, 500, 500 - trigger - 5);
        // Half the trigger distance calls neither callback, so the string must stay "pre next ".
        drag(layout, 100, 100 + trigger / 2);
        assertEquals("pre next ", calls.toString());
    }
}
