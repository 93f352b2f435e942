/*
 * Tells single from double clicks by counting clicks within 300 ms of each click and reporting the
 * count through DoubleClickCallback once.
 */
package com.drararia.sy233.home.community;

import android.os.Handler;
import android.support.v4.widget.VideoScrollView;
import android.view.View;

public class DoubleClickListener  implements View.OnClickListener {
    private static int DOUBLE_CLICK_DELAY = 300; // 双击事件间隔时间为 300ms
    private Handler handler;
    private int clickCount = 0;
    private DoubleClickCallback callback;
    private VideoScrollView scrollView;
    public DoubleClickListener(DoubleClickCallback callback, VideoScrollView scrollView) {
        this.callback = callback;
        this.scrollView = scrollView;
        this.handler = new Handler();
    }

    @Override
    public void onClick(View v) {
        // While scrollView.isFirstExpand() is true, a click is reported as a single click at once and is not
        // counted.
        if (scrollView!=null&&scrollView.isFirstExpand()){
            callback.onSingleClick();
            return;
        }
        clickCount++;

        // Every click posts its own check; the first one to run decides.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (clickCount == 1) {
                    // 单击事件
                    callback.onSingleClick();
                } else if (clickCount >= 2) {
                    // 双击事件
                    callback.onDoubleClick();
                }
                // Drops the checks posted by later clicks, so two clicks 100 ms apart yield one
                // double click, not a second report.
                handler.removeCallbacksAndMessages(null);
                clickCount = 0;
            }
        }, DOUBLE_CLICK_DELAY);
    }

    public interface DoubleClickCallback {
        void onSingleClick();
        void onDoubleClick();
    }
}
