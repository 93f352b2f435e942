package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The scrolling body of the detail pages (game, reservation, personal centre). It is a
 * {@link NestedScrollView} whose scroll listener is told the view as a DetailScrollView, so the
 * pages can fade their header by the scroll position.
 */
public class DetailScrollView extends NestedScrollView {

    public interface OnScrollChangeListener {
        void onScrollChange(DetailScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }

    private OnScrollChangeListener scrollListener;

    public DetailScrollView(Context context) {
        super(context);
    }

    public DetailScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetailScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }
}
