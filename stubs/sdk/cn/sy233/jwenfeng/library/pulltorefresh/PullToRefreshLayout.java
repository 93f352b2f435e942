// Stand-in for the pull-to-refresh library of jwenfeng (as repackaged in the game SDK, not served):
// a frame around one content view. A drag down while the content is at its top asks the listener
// to refresh, a drag up at its end to load more (no header or footer animation); showView puts a
// loading, empty or error view in place of the content.
package cn.sy233.jwenfeng.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PullToRefreshLayout extends FrameLayout {

    private BaseRefreshListener listener;
    private boolean canLoadMore = true;
    private boolean busy;
    private float downY;
    private final int touchSlop;
    private View loadingView;
    private View emptyView;
    private View errorView;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
    }

    public void setRefreshListener(BaseRefreshListener listener) {
        this.listener = listener;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /** Ends the running refresh (or load); the next pull is heard again. */
    public void finishRefresh() {
        busy = false;
    }

    /** Shows the content (CONTENT_STATUS) or, in its place, the loading, empty or error view. */
    public void showView(int status) {
        View content = getContent();
        View shown = status == ViewStatus.CONTENT_STATUS ? content : getView(status);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == shown ? VISIBLE : GONE);
        }
    }

    /** The view of a state (made on first use), or the content for CONTENT_STATUS. */
    public View getView(int status) {
        switch (status) {
            case ViewStatus.LOADING_STATUS:
                if (loadingView == null) {
                    loadingView = addStateView(new ProgressBar(getContext()));
                }
                return loadingView;
            case ViewStatus.EMPTY_STATUS:
                if (emptyView == null) {
                    emptyView = addStateView(text("暂无数据"));
                }
                return emptyView;
            case ViewStatus.ERROR_STATUS:
                if (errorView == null) {
                    errorView = addStateView(text("加载失败，点击重试"));
                }
                return errorView;
            default:
                return getContent();
        }
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != loadingView && child != emptyView && child != errorView) {
                return child;
            }
        }
        return null;
    }

    private TextView text(String message) {
        TextView view = new TextView(getContext());
        view.setText(message);
        view.setGravity(Gravity.CENTER);
        view.setClickable(true);
        return view;
    }

    private View addStateView(View view) {
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        return view;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && listener != null && !busy) {
            float dy = event.getY() - downY;
            View content = getContent();
            if (dy > touchSlop && content != null && !content.canScrollVertically(-1)) {
                busy = true;
                listener.refresh();
            } else if (dy < -touchSlop && canLoadMore && content != null && !content.canScrollVertically(1)) {
                busy = true;
                listener.loadMore();
            }
        }
        return false;
    }
}
