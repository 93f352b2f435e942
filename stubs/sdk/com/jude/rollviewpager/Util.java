// Stand-in for RollViewPager's Util (com.jude.rollviewpager, not served by any registry).
package com.jude.rollviewpager;

import android.content.Context;

public class Util {

    private Util() {
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
