package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A {@link ViewPager} whose pages follow each other top to bottom (the short-video pager): an
 * upward swipe goes to the next page. While frozen ({@link #setLayoutFrozen}) it takes no swipes,
 * so a page can use vertical drags itself.
 */
public class VerticalViewPager extends ViewPager {

    private boolean layoutFrozen;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    public void setLayoutFrozen(boolean frozen) {
        this.layoutFrozen = frozen;
    }

    /**
     * Swaps the axes of a touch event relative to the view, turning a vertical drag into the
     * horizontal one that ViewPager understands.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (layoutFrozen) {
            return false;
        }
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (layoutFrozen) {
            return false;
        }
        return super.onTouchEvent(swapXY(ev));
    }

    /**
     * Lays the pages out vertically: each page is moved back across by its horizontal offset and
     * down by the same fraction of the height.
     */
    private static class VerticalPageTransformer implements PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            if (position < -1 || position > 1) {
                view.setAlpha(0);
            } else {
                view.setAlpha(1);
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(position * view.getHeight());
            }
        }
    }
}
