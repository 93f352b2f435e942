/*
 * A RecyclerView that triggers paged loading as the user scrolls, sizes itself from a view three
 * levels up, and can clip its top corners round. A scroll listener, active while dragging or
 * settling, reports visible-position changes to a SectionAdapter. When the network is up, it also
 * schedules checkLoadMore(), which calls the LoadingListener once few rows remain. loadingMore
 * stays true until the caller resets it with setLoadingMore(false), and canLoadMore or enableLoad
 * can stop requests entirely. Child focus requests are ignored, and vertical scroll limits are
 * computed from the scroll offset and range.
 */
package com.drararia.custom_library.view.recyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drararia.custom_library.R;

import app.util.DensityUtils;
import app.util.Logger;
import app.util.NetworkUtils;

public class CustomRecycler extends RecyclerView {
    /**
     * canLoadMore false stops requests in checkLoadMore(); enableLoad false makes the scroll
     * listener skip everything, position reports included.
     */
    protected boolean loadingMore = false;
    protected boolean canLoadMore = true;
    protected boolean enableLoad = true;
    private LoadingListener loadingListener;
    private LinearLayoutManager layoutManager;
    /**
     * A load is requested when the number of rows after the last visible one is at or below this
     * value.
     */
    private int loadMoreThreshold = 6;
    /**
     * Progress row inflated from progressLayoutId in initAttributes(); it is not attached here,
     * and checkLoadMore() only makes it visible.
     */
    private ProgressViewHolder progressHolder;
    private int progressLayoutId;
    /**
     * Fraction of the ancestor's width taken off the ancestor's height in onMeasure(); 0 or below
     * turns that sizing off.
     */
    private float heightPercentage;
    private int parentHeight = 0;
    private boolean clipRound;
    /**
     * Rounded clip, rebuilt on each measure while clipRound is set.
     */
    private Path clipPath;
    /**
     * When set, an UNSPECIFIED height is replaced by the ancestor's height.
     */
    private boolean reMeasure = false;

    public CustomRecycler(Context context) {
        this(context, null);
    }

    /**
     * Empty, so a child taking focus does not make the RecyclerView scroll it into view.
     */
    @Override
    public void requestChildFocus(View child, View focused) {
        //disable focus
    }

    public CustomRecycler(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomRecycler.ProgressViewHolder getOnProgressHolder() {
        return progressHolder;
    }

    public CustomRecycler(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(final Context context, AttributeSet attrs, int defStyleAttr) {
        // Starts from the default progress layout, and overrides it and the two other settings
        // only when each attribute is present.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CustomRecycler);
        progressLayoutId = R.layout.recycler_def_progress;
        if (array.hasValue(R.styleable.CustomRecycler_progressLayout)) {
            progressLayoutId = array.getResourceId(R.styleable.CustomRecycler_progressLayout, R.layout.recycler_def_progress);
        }


        if (array.hasValue(R.styleable.CustomRecycler_isReMeasure)) {
            reMeasure = array.getBoolean(R.styleable.CustomRecycler_isReMeasure, false);
        }
        if (array.hasValue(R.styleable.CustomRecycler_videoHeightPercentage)) {
            heightPercentage = array.getFloat(R.styleable.CustomRecycler_videoHeightPercentage, 0);
        }
        // Values needed later were already copied to fields, so the array can be recycled before
        // inflating.
        array.recycle();

        View view = View.inflate(context, progressLayoutId, null);
        progressHolder = new ProgressViewHolder(view);

        addOnScrollListener(new OnScrollListener() {
            // Last scroll state, so onScrolled() can ignore the callbacks RecyclerView sends after
            // a layout while idle.
            private int scrollState = 0;
            // Visible range from the previous callback, compared against the new one to spot a
            // change of first or last row.
            int firstVisible;
            int lastVisible;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                this.scrollState = newState;

            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //1. check scrollstate

                if (enableLoad && (this.scrollState == SCROLL_STATE_SETTLING || this.scrollState == SCROLL_STATE_DRAGGING)) {
                    // Looked up lazily and cached. Any LinearLayoutManager subclass, grid
                    // included, qualifies; otherwise position tracking is skipped.
                    if (layoutManager == null && getLayoutManager() instanceof LinearLayoutManager) {
                        layoutManager = (LinearLayoutManager) getLayoutManager();
                    }

                    if (layoutManager != null) {
                        //the last visible item
                        int newfirstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                        int newlastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                        // Both fields start at 0, so the first callback, and any callback while
                        // the recorded first row is position 0, only records positions and reports
                        // nothing.
                        if (firstVisible == 0) {
                            firstVisible = newfirstVisibleItemPosition;
                            lastVisible = newlastVisibleItemPosition;
                        }
                        //check with the current
                        boolean scrollingUp = dy > 0;
                        // dy > 0 means the content moves toward later rows. In that case a change
                        // of the first visible row is reported with its old position; when moving
                        // back, a change of the last visible row is reported instead. Both cases
                        // also pass the new first visible position to the adapter's onItemClick().
                        if (scrollingUp) {
                            if (firstVisible != newfirstVisibleItemPosition) {
                                updateLoadMore(true, firstVisible);
                                notifyFooterChanged(newfirstVisibleItemPosition);
                            }
                        } else {
                            if (lastVisible != newlastVisibleItemPosition) {
                                updateLoadMore(false, lastVisible);
                                notifyFooterChanged(newfirstVisibleItemPosition);
                            }
                        }
                        firstVisible = newfirstVisibleItemPosition;
                        lastVisible = newlastVisibleItemPosition;

                    }


                    // Each qualifying scroll event posts its own check 60 ms later, so several
                    // checks can be pending during a fling; loadingMore keeps all but the first
                    // from calling the listener.
                    if (NetworkUtils.isNetworkConnected(context)) {
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                checkLoadMore();
                            }
                        }, 60);
                    }


                }
            }

            // Only a SectionAdapter receives these reports; other adapters get nothing.
            private void updateLoadMore(boolean isScrollUp, int position) {

                if (getAdapter() instanceof SectionAdapter) {
                    ((SectionAdapter) getAdapter())
                            .onLoadStateChanged(isScrollUp, position);
                }

            }

            private void notifyFooterChanged(int position) {
                if (getAdapter() instanceof SectionAdapter) {
                    ((SectionAdapter) getAdapter())
                            .onItemClick(position);
                }
            }


        });
        // With clipping to padding off, rows draw into the padding, so bottom padding from
        // setBottomPadding() or setPaddingDp() lets the last row scroll clear of the edge.
        setClipToPadding(false);
    }

    /**
     * Replaces all padding: left, top and right become 0 and bottom becomes 50 dp.
     */
    public void setBottomPadding() {
        int bottomPadding = DensityUtils.dp2px(getContext(), 50);
        setPadding(0, 0, 0, bottomPadding);
    }

    /**
     * Left and right padding become 0.
     */
    public void setPaddingDp(int topDp, int bottomDp) {
        int bottomPadding = DensityUtils.dp2px(getContext(), bottomDp);
        int topPapdding = DensityUtils.dp2px(getContext(), topDp);
        setPadding(0, topPapdding, 0, bottomPadding);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setClipRound(boolean clipRound) {
        this.clipRound = clipRound;
    }

    @Override
    public void onDraw(Canvas c) {
        // Clipping needs a path, which exists only after a measure pass with clipRound set.
        if (clipRound) {
            if (clipPath != null) {
                c.clipPath(clipPath);
            }
        }
        super.onDraw(c);
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        //1. 给自己设置一个固定高度

        ViewGroup parentGroup = (ViewGroup) getParent().getParent().getParent();
        // Reads the size of the view three parents up, so this view needs three ViewGroup
        // ancestors when measured; the values come from that ancestor's latest measure.
        parentHeight = parentGroup.getMeasuredHeight();
        int mWidth = parentGroup.getMeasuredWidth();
        Logger.info("recycler:" + widthSpec + "," + heightSpec);
        // Example: an ancestor 1920 high and 1080 wide with a percentage of 0.5 gives an exact
        // height of 1920 - 540 = 1380.
        if (heightPercentage > 0) {
            parentHeight = ((ViewGroup) getParent().getParent().getParent()).getMeasuredHeight();
            heightSpec = MeasureSpec.makeMeasureSpec((int) (parentHeight - mWidth * heightPercentage), MeasureSpec.EXACTLY);
            super.onMeasure(widthSpec, heightSpec);
        } else if (MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED && reMeasure) {
            // With reMeasure set, an unbounded height is fixed to the ancestor's height.
            int newHeight = MeasureSpec.makeMeasureSpec(parentHeight, MeasureSpec.EXACTLY);
            super.onMeasure(widthSpec, newHeight);
        } else {
            super.onMeasure(widthSpec, heightSpec);
        }


        // The clip rectangle covers the measured size, with 10 dp radii set through the first four
        // values of the radii array.
        if (clipRound) {
            int radius = DensityUtils.dp2px(getContext(), 10);
            RectF rectF = new RectF(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
            // 上面两个圆角，下面两个方角
            clipPath = new Path();
            clipPath.addRoundRect(rectF, new float[]{radius, radius, radius, radius, //左上、右上
                    0, 0, 0, 0//右下、左下
            }, Path.Direction.CCW);
        }

    }


    public boolean isCanLoadMore() {
        return canLoadMore;
    }

    /**
     * Rebinds the last adapter row so it can show the new state.
     */
    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        if (getAdapter() != null) {
            getAdapter().notifyItemChanged(getAdapter().getItemCount() - 1);
        }
    }

    /**
     * Treats the layout manager as a LinearLayoutManager, so another manager type makes the cast
     * throw. Here firstVisible holds the number of attached child views.
     */
    private void checkLoadMore() {
        //        1. check the loadmore flag
        //        2. check the visible count
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        int lastVisible = manager.findLastVisibleItemPosition();
        int firstVisible = manager.getChildCount();
        int mTotalItemCount = manager.getItemCount();

        // Example: 40 rows with the last visible at 35 leaves 5, which is at most 6, so a load may
        // start.
        if (mTotalItemCount - lastVisible <= loadMoreThreshold || (mTotalItemCount - lastVisible == 0 && mTotalItemCount > firstVisible)) {
            if (!loadingMore) {
                //               do load more
                if (canLoadMore && mTotalItemCount != 1 && lastVisible > 1 && loadingListener != null) {
                    // A list of one row, a last visible position of 1 or less (including -1 when
                    // nothing is visible), or a missing listener blocks the load. loadingMore is
                    // set before the call, so checks still queued skip it.
                    loadingMore = true;
                    progressHolder.itemView.setVisibility(VISIBLE);
                    loadingListener.onLoadMore(CustomRecycler.this);
                }
            }
        }

    }


    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Callers reset this to false after a load so that the next scroll can request again; the last
     * adapter row is rebound.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        if (getAdapter() != null) {
            getAdapter().notifyItemChanged(getAdapter().getItemCount() - 1);
        }
    }

    /**
     * Based only on offset and range: a range of 0 allows neither direction, and downward
     * scrolling stops one pixel early. Example: a range of 500 and an offset of 499 return false
     * for down.
     */
    @Override
    public boolean canScrollVertically(int direction) {
        final int offset = computeVerticalScrollOffset();
        final int range = computeVerticalScrollRange() - computeVerticalScrollExtent();
        if (range == 0) {
            return false;
        }
        // check if scrolling up
        if (direction < 0) {
            return offset > 0;
        } else {
            return offset < range - 1;
        }
    }

    public void setEnableLoad(boolean enableLoad) {
        this.enableLoad = enableLoad;
    }

    public boolean isEnableLoad() {
        return enableLoad;
    }

    private int findMax(int[] lastPositions) {
        int max = Integer.MIN_VALUE;
        for (int value : lastPositions) {
            if (value > max) {
                max = value;
            }
        }
        return max;
    }

    /**
     * Holder for the progress layout, with its views found by the pb_progress and tv_alert ids.
     */
    public static class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;
        public TextView alertView;

        public ProgressViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.pb_progress);
            alertView = (TextView) view.findViewById(R.id.tv_alert);
        }

        /**
         * Collapses to GONE and 0 by 0 when hidden, and restores WRAP_CONTENT when shown; params
         * are created if the view has none.
         */
        public void setItemVisible(boolean visible) {
            RecyclerView.LayoutParams param = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            if (param == null) {
                param = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
            }
            if (visible) {
                param.height = RecyclerView.LayoutParams.WRAP_CONTENT;
                param.width = RecyclerView.LayoutParams.WRAP_CONTENT;
                itemView.setVisibility(VISIBLE);
            } else {
                itemView.setVisibility(GONE);
                param.height = 0;
                param.width = 0;
            }
            itemView.setLayoutParams(param);
        }
    }

    /**
     * Called from checkLoadMore() with loadingMore already true.
     */
    public interface LoadingListener {
        void onLoadMore(CustomRecycler recycler);
    }
}
