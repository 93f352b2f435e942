// Stand-in for the swipe-back activity com.megabox.android.slide.SlideBackActivity (not served by
// any registry): while enabled, a swipe to the right that starts at the left edge closes the page.
package com.megabox.android.slide;

import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

public class SlideBackActivity extends AppCompatActivity {
    private static final float EDGE_DP = 20f;

    private boolean slideBackEnabled = true;
    private boolean tracking;
    private float downX;

    public void setSlideBackEnabled(boolean enabled) {
        slideBackEnabled = enabled;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (slideBackEnabled) {
            int width = getWindow().getDecorView().getWidth();
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    tracking = downX <= EDGE_DP * getResources().getDisplayMetrics().density;
                    break;
                case MotionEvent.ACTION_UP:
                    if (tracking && width > 0 && ev.getX() - downX > width / 3f) {
                        tracking = false;
                        finish();
                        return true;
                    }
                    tracking = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
