/*
 * Lets one child taller than this frame slide vertically between two limits, its top at the
 * frame's top and its bottom at the frame's bottom, while taking part in nested scrolling as both
 * a child and a parent. Drags in onTouchEvent, scrolls from an inner target and fling frames all
 * move the child through scrollContent. scrollContent clamps the child's y, shifts it with
 * offsetTopAndBottom and adds the distance to offsetY, so onLayout can rebuild the same position.
 * Drags, fling frames and pre-scrolls offer their distance to the outer parent through childHelper
 * before moving the child, then report what is left.
 */
package com.drararia.sy233.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.NestedScrollingParent;
import android.support.v4.view.NestedScrollingParentHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;
import app.util.Logger;

/**
 * Holds one child: onMeasure and onLayout throw IllegalArgumentException when a second one is
 * added, and every scroll path reads the child through getChildAt(0).
 */
public class ScrollLayout extends FrameLayout implements NestedScrollingChild,
        NestedScrollingParent {

    private final String tag = ScrollLayout.class.getSimpleName();
    private NestedScrollingChildHelper childHelper;
    private NestedScrollingParentHelper parentHelper;
    /**
     * Sum of the window shifts the outer parent reported during the current drag; onTouchEvent
     * adds it to each incoming event so coordinates stay steady while this view itself moves, and
     * resets it on down, up and cancel.
     */
    private int nestedYOffset = 0;
    /**
     * Total distance scrollContent has pushed the child up; onLayout places the child at -offsetY
     * so a new layout pass keeps the scrolled position.
     */
    private int offsetY = 0;
    // 将要进行处理的触摸事件点的x坐标
    private int lastTouchX = 0;
    // 将要进行处理的触摸事件点的y坐标
    private int lastTouchY = 0;
    // 第一个触摸事件点的x坐标
    private int downX = 0;
    // 第一个触摸事件点的y坐标
    private int downY = 0;

    /**
     * Buffer the nested-scroll helper fills with this view's shift in the window, shared by the
     * touch, fling and nested paths.
     */
    private int[] scrollOffset = new int[2];
    private Scroller scroller;
    // 通过 ViewConfiguration 获取的最大惯性速度
    private float maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private OnScrollListener scrollListener;
    /**
     * Scroller y seen at the previous fling frame; it is never reset, and fling starts the next
     * scroller from it so the first frame's delta uses the same base.
     */
    private int lastScrollerY = 0;
    private OnStopFlingListener stopFlingListener;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Runs once per animation frame while the scroller is moving, turning the change in scroller y
     * since the last frame into a dy that is handled like a drag move, then posts itself again;
     * once computeScrollOffset returns false it stops posting.
     */
    private Runnable flingRunnable = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                int y = scroller.getCurrY();
                int dy = y - lastScrollerY;
                lastScrollerY = scroller.getCurrY();
                int consumedY = 0;
                int[] consumed = new int[2];

                // The stop and start pair links the outer parent again on every frame, because
                // touch up and cancel stop the nested scroll while the fling keeps running.
                childHelper.stopNestedScroll();
                childHelper.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                if (childHelper.dispatchNestedPreScroll(0, dy, consumed, scrollOffset)) {
                    dy -= consumed[1];
                }
                if (dy != 0) {
                    consumedY = scrollContent(0, dy);
                    // When the outer parent took the leftover and the child could not move at all,
                    // the stop listener receives the scroller.
                    if (childHelper.dispatchNestedScroll(0, consumedY, 0, dy - consumedY, scrollOffset)) {
                        if (consumedY == 0 && stopFlingListener != null) {
                            stopFlingListener.onStopFling(scroller);
                        }
                    }
                }
                ViewCompat.postOnAnimation(ScrollLayout.this, flingRunnable);
            }
        }
    };

    /**
     * Moves the child by up to dy within getMinOffsetY to getMaxOffsetY, with positive dy pushing
     * it up, and returns the distance actually moved; dx is ignored. Example: layout 1000 tall,
     * child 1500, range -500 to 0; with the child at -400 and dy 200 the target -600 clamps to
     * -500, so 100 is consumed and 100 is left for the caller.
     */
    private int scrollContent(int dx, int dy) {
        int consumedY;
        View contentView = getChildAt(0);
        int unConsumedY = (int) contentView.getY() - dy;
        //minY
        if (unConsumedY < getMinOffsetY()) {
            unConsumedY = getHeight() - contentView.getHeight();
        }

        //maxY
        if (unConsumedY > getMaxOffsetY()) {
            unConsumedY = 0;
        }
        // Old y minus new y, so the result is zero or has the same sign as dy.
        consumedY = (int) contentView.getY() - unConsumedY;

        contentView.offsetTopAndBottom(-consumedY);
        // offsetY must follow the child's offset, or the next onLayout would put the child
        // somewhere else.
        offsetY = offsetY + consumedY;
        return consumedY;
    }

    /**
     * setNestedScrollingEnabled goes through childHelper, so the helpers are created first.
     */
    private void initView() {
        childHelper = new NestedScrollingChildHelper(this);
        parentHelper = new NestedScrollingParentHelper(this);
        velocityTracker = VelocityTracker.obtain();

        setNestedScrollingEnabled(true);
        setWillNotDraw(false);

        scroller = new Scroller(getContext());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // 最大惯性滑动速度
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Starts a fling only if the content can still move that way: a negative touch velocity
     * (finger moving up) needs the child above its lowest y, and a positive one needs it below 0.
     * The scroller has no bounds, so scrollContent does the clamping. Returns false in every case,
     * including when a fling was started.
     */
    public boolean fling(float velocityY) {
        boolean fling = false;

        //minY
        if (velocityY < 0 &&
                getChildAt(0).getY() > getMinOffsetY()) {
            fling = true;
        }
        //maxY
        if (velocityY > 0 &&
                getChildAt(0).getY() < getMaxOffsetY()) {
            fling = true;
        }

        if (fling) {
            int minY = Integer.MIN_VALUE;
            int maxY = Integer.MAX_VALUE;
            // Negating makes the scroller's y grow when the finger moved up, so each frame's dy is
            // positive and pushes the child up, as in a drag.
            scroller.fling(0, lastScrollerY, 0, (int) -velocityY, 0, 0, minY, maxY);
            ViewCompat.postOnAnimation(this, flingRunnable);
        }
        return false;
    }


    /**
     * Highest child y, with its top edge at this layout's top.
     */
    private int getMaxOffsetY() {
        return 0;
    }

    /**
     * Lowest child y, where its bottom meets this layout's bottom: a 1000 tall layout and a 1500
     * tall child give -500. It is positive when the child is shorter.
     */
    private int getMinOffsetY() {
        View contentView = getChildAt(0);
        int minOffsetY = getHeight() - contentView.getHeight();
        return minOffsetY;
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
                                        int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                offsetInWindow);
    }

    /**
     * Returns the axes parentHelper recorded in onNestedScrollAccepted.
     */
    @Override
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    /**
     * Works on a copy and only stops the fling and starts or stops this view's own nested scroll;
     * FrameLayout's default decides interception.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        MotionEvent motionEvent = MotionEvent.obtain(ev);
        switch (MotionEventCompat.getActionMasked(motionEvent)) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                childHelper.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                childHelper.stopNestedScroll();
                break;
            default:
                break;
        }
        boolean intercepted = super.onInterceptTouchEvent(motionEvent);
        motionEvent.recycle();
        return intercepted;
    }

    /**
     * Ignores the given bounds and gravity: the child goes at its left and top margins, shifted up
     * by offsetY, at its measured size.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 1) {
            throw new IllegalArgumentException("child count must be 1");
        }
        int currY = -offsetY;
        View childView = getChildAt(0);
        int width = childView.getMeasuredWidth();
        int height = childView.getMeasuredHeight();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) childView
                .getLayoutParams();
        int left = 0;
        int top = 0;
        if (layoutParams != null) {
            if (layoutParams instanceof MarginLayoutParams) {
                top = ((MarginLayoutParams) layoutParams).topMargin;
                left = ((MarginLayoutParams) layoutParams).leftMargin;
            }
        }
        childView.layout(left + 0, top + currY, left + width, top + currY
                + height);
    }

    /**
     * Takes the full spec sizes whatever the modes. Child width -1 gets the full width with
     * exactlyMode, -2 at most the full width, and a positive value is capped at the full width.
     * Child height -1 gets an UNSPECIFIED spec, so the child may grow taller than the layout and
     * scrollContent has room to move; -2 gets AT_MOST with a very large bound; a positive height
     * is capped. Any other value leaves the spec at 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getChildCount() > 1) {
            throw new IllegalArgumentException("child count must be 1");
        }
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthChildSpec = 0;
        int heightChildSpec = 0;
        int exactlyMode = 1073741824;
        View childView = getChildAt(0);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) childView
                .getLayoutParams();
        if (layoutParams.width == -1) {
            widthChildSpec = MeasureSpec.makeMeasureSpec(widthSize, exactlyMode);
        } else if (layoutParams.width == -2) {
            widthChildSpec = MeasureSpec.makeMeasureSpec(widthSize,
                    MeasureSpec.AT_MOST);
        } else if (layoutParams.width > 0) {
            widthChildSpec = MeasureSpec.makeMeasureSpec(
                    Math.min(layoutParams.width, widthSize), exactlyMode);
        }
        if (layoutParams.height == -1) {
            heightChildSpec = MeasureSpec.makeMeasureSpec(heightSize,
                    MeasureSpec.UNSPECIFIED);
        } else if (layoutParams.height == -2) {
            heightChildSpec = MeasureSpec.makeMeasureSpec(
                    1073741823, MeasureSpec.AT_MOST);
        } else if (layoutParams.height > 0) {
            heightChildSpec = MeasureSpec.makeMeasureSpec(
                    Math.min(layoutParams.height, heightSize), exactlyMode);
        }
        childView.measure(widthChildSpec, heightChildSpec);
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Never takes a fling after the target; flings are handled before the target in
     * onNestedPreFling.
     */
    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY,
                                 boolean consumed) {

        return false;
    }

    /**
     * Nested velocity has the opposite sign to touch velocity, hence the negation. The fling is
     * taken from the target unless the child sits at its lowest y; then the target flings its own
     * content.
     */
    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        boolean consumed = false;
        if(getChildAt(0).getY()!=getMinOffsetY()){
            fling(-velocityY);
            consumed = true;
        } else {
            consumed = false;
        }
        return consumed;
    }

    /**
     * Offers dy to the outer parent first, then takes only a positive remainder, so the child is
     * pushed up before the target scrolls. Example: dy 30, parent takes 10, child has room for 15;
     * consumed[1] becomes 25 and the target scrolls 5. A negative dy is left to the target.
     */
    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        childHelper.stopNestedScroll();
        childHelper.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
        int unconsumedDy = dy;
        if (childHelper.dispatchNestedPreScroll(dx, dy, consumed, scrollOffset)) {
            unconsumedDy = dy - consumed[1];
        }
        if (unconsumedDy > 0) {
            int can = scrollContent(dx, unconsumedDy);
            consumed[1] = consumed[1] + can;
        }
        Logger.debug("onNestedPreScroll consumedY=" + consumed[1] + "   dy=" + dy);
        if (scrollListener != null) {
            scrollListener.onScroll();
        }
    }

    /**
     * Moves the child by the distance the target left unscrolled and reports the combined consumed
     * and remaining distances to the outer parent.
     */
    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed,
                               int dxUnconsumed, int dyUnconsumed) {
        int consumedY = 0;
        consumedY = scrollContent(dxUnconsumed, dyUnconsumed);
        childHelper.dispatchNestedScroll(dxConsumed, dyConsumed + consumedY, dxUnconsumed, dyUnconsumed - consumedY, scrollOffset);
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        parentHelper.onNestedScrollAccepted(child, target, axes);
    }

    /**
     * Accepts every nested scroll on any axis and starts its own nested scroll upward on the same
     * axes; whether the outer parent accepts does not change the answer.
     */
    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        if (!childHelper.startNestedScroll(nestedScrollAxes)) {

        }

        return true;
    }

    /**
     * Ends both roles together: clears the recorded axes and stops this view's own nested scroll.
     */
    @Override
    public void onStopNestedScroll(View target) {
        parentHelper.onStopNestedScroll(target);
        childHelper.stopNestedScroll();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * Calls the top listener with the new top when this layout itself is offset; scrollContent
     * offsets the child, so it does not trigger this.
     */
    @Override
    public void offsetTopAndBottom(int offset) {
        super.offsetTopAndBottom(offset);
        if (topChangeListener != null) {
            topChangeListener.onTopChanged(this, getTop());
        }
    }

    private OnTopChangeListener topChangeListener;

    /**
     * Handles the drag on a copy shifted by nestedYOffset, so movement caused by the outer parent
     * is not counted as finger movement. It returns true for every event, keeping the whole
     * gesture once it gets ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        MotionEvent motionEvent = MotionEvent.obtain(e);
        motionEvent.offsetLocation(0, nestedYOffset);
        switch (MotionEventCompat.getActionMasked(motionEvent)) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                childHelper.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                // 记录触碰点x,y坐标
                lastTouchX = (int) (motionEvent.getX() + 0.5f);
                lastTouchY = (int) (motionEvent.getY() + 0.5f);
                downX = lastTouchX;
                downY = lastTouchY;
                nestedYOffset = 0;
                scrollOffset[0] = 0;
                scrollOffset[1] = 0;
                velocityTracker.addMovement(motionEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                // Adding 0.5 before the cast rounds positive coordinates, so 10.6 becomes 11.
                int x = (int) (motionEvent.getX() + 0.5f);
                int y = (int) (motionEvent.getY() + 0.5f);
                int dx = lastTouchX - x;
                // Previous minus current, so a finger moving up gives a positive dy, the sign
                // scrollContent uses to push the child up.
                int dy = lastTouchY - y;
                int consumeY = 0;
                int[] consumed = new int[2];
                if (childHelper.dispatchNestedPreScroll(dx, dy, consumed, scrollOffset)) {
                    // The outer parent moved this view in the window by scrollOffset, so the event
                    // and nestedYOffset shift by it and later deltas stay relative to the view.
                    motionEvent.offsetLocation(scrollOffset[0], scrollOffset[1]);
                    dx -= consumed[0];
                    dy -= consumed[1];
                    nestedYOffset += scrollOffset[1];
                }
                if (dy != 0) {
                    consumeY = scrollContent(dx, dy);
                    if (childHelper.dispatchNestedScroll(0, consumeY, dx, dy - consumeY, scrollOffset)) {
                        motionEvent.offsetLocation(scrollOffset[0], scrollOffset[1]);
                        nestedYOffset += scrollOffset[1];
                    }
                }
                velocityTracker.addMovement(motionEvent);
                lastTouchX = x;
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Pixels per second, capped at maxFlingVelocity. Because fling returns false, the
                // nested scroll is stopped and nestedYOffset reset even when a fling starts;
                // flingRunnable starts the nested scroll again on each frame.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                if (!fling(velocityTracker.getYVelocity())) {
                    nestedYOffset = 0;
                    childHelper.stopNestedScroll();
                }
                velocityTracker.clear();
                break;
            case MotionEvent.ACTION_POINTER_UP:

                break;
        }
        motionEvent.recycle();
        return true;
    }

    /**
     * Gets this layout and its new top from offsetTopAndBottom.
     */
    public interface OnTopChangeListener {
        void onTopChanged(View view, int l);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    /**
     * 滚动的时候回调
     */
    public void setOnScrollListener(OnScrollListener l) {
        this.scrollListener = l;
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    public interface OnScrollListener {
        void onScroll();
    }

    public interface OnFlingListener{
        boolean onFling(float velocityX, float velocityY);
    }

    /**
     * Called from flingRunnable when the outer parent handled leftover fling distance and the
     * child did not move.
     */
    public interface OnStopFlingListener {
        void onStopFling(Scroller scroller);
    }

    public void setOnStopFling(OnStopFlingListener stopFlingListener) {
        this.stopFlingListener = stopFlingListener;
    }

    /**
     * Looks up the platform's status_bar_height dimension by name and returns it in pixels, or 0
     * when no resource id is found.
     */
    public static int getStatusBarHeight(Context context) {
        int result=0;
        int resourceId=context.getResources().getIdentifier("status_bar_height","dimen","android");
        if(resourceId>0){
            result=context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void setOnTopChange(OnTopChangeListener topChangeListener) {
        this.topChangeListener = topChangeListener;
    }
}
