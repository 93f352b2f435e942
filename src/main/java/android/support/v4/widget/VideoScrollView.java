package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * The page of one short video: the video on top and the comment list below it. Scrolling up
 * past half of the scroll range and letting go expands the comments (the "first expand"); less
 * than half springs back to the video. The "second expand" is the reply panel opened over the
 * comments: while it is open the view does not scroll.
 */
public class VideoScrollView extends NestedScrollView {

    public interface OnExpandListener {
        /**
         * Called when the first expand changes.
         */
        void onExpandChanged(boolean isFirstExpand);
    }

    private OnExpandListener expandListener;
    private boolean firstExpand;
    private boolean secondExpand;
    private final VideoHolder videoHolder = new VideoHolder();

    public VideoScrollView(Context context) {
        super(context);
    }

    public VideoScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnExpandListener(OnExpandListener listener) {
        this.expandListener = listener;
    }

    public VideoHolder getVideoHolder() {
        return videoHolder;
    }

    public boolean isFirstExpand() {
        return firstExpand;
    }

    public boolean isSecondExpand() {
        return secondExpand;
    }

    public void setSecondExpand(boolean secondExpand) {
        this.secondExpand = secondExpand;
    }

    /**
     * Scroll distance of the full expand: the part of the content below the visible height.
     */
    public int getExpandDistance() {
        if (getChildCount() == 0) {
            return 0;
        }
        return Math.max(0, getChildAt(0).getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
    }

    /**
     * Scrolls from fromScrollY to the expanded (true) or the collapsed (false) position.
     */
    public void scrollToExpand(int fromScrollY, boolean expand) {
        int target = expand ? getExpandDistance() : 0;
        smoothScrollBy(0, target - fromScrollY);
        setFirstExpand(expand);
    }

    private void setFirstExpand(boolean expand) {
        if (firstExpand != expand) {
            firstExpand = expand;
            if (expandListener != null) {
                expandListener.onExpandChanged(expand);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !secondExpand && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (secondExpand) {
            return false;
        }
        boolean handled = super.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            int scrollY = getScrollY();
            scrollToExpand(scrollY, scrollY > getExpandDistance() / 2);
        }
        return handled;
    }

    @Override
    public void onStopNestedScroll(View target, int type) {
        super.onStopNestedScroll(target, type);
        // A drag or fling of the comment list moves this view too: its end snaps as a drag of this view does.
        if (!secondExpand) {
            int scrollY = getScrollY();
            scrollToExpand(scrollY, scrollY > getExpandDistance() / 2);
        }
    }

    /**
     * Sizes the video to the width of the page, keeping its aspect ratio, no taller than the
     * page.
     */
    public class VideoHolder {
        public void fitVideo(View player, int videoWidth, int videoHeight) {
            if (player == null || videoWidth <= 0 || videoHeight <= 0 || getWidth() <= 0) {
                return;
            }
            int height = (int) ((long) getWidth() * videoHeight / videoWidth);
            if (getHeight() > 0) {
                height = Math.min(height, getHeight());
            }
            ViewGroup.LayoutParams params = player.getLayoutParams();
            if (params != null && params.height != height) {
                params.height = height;
                player.setLayoutParams(params);
            }
        }
    }
}
