package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps a list and turns an over-drag at its ends into a page change: pulling down while the
 * content is at its top asks for the previous page, pushing up while it is at its bottom asks for
 * the next one. A drag counts once it passes {@link #getTriggerDistance()}; the content follows the
 * finger by half the distance and springs back on release.
 */
public class SwipeNextLayout extends FrameLayout {

    public interface OnPreOrNextListener {
        void onPre();

        void onNext();
    }

    private OnPreOrNextListener listener;
    private int touchSlop;
    private int triggerDistance;
    private float downY;
    private boolean dragging;

    public SwipeNextLayout(Context context) {
        this(context, null);
    }

    public SwipeNextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnPreOrNextListener(OnPreOrNextListener listener) {
        this.listener = listener;
    }

    public int getTriggerDistance() {
        return triggerDistance;
    }

    private View getContent() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    private boolean canDrag(float dy) {
        View content = getContent();
        if (content == null) {
            return true;
        }
        // Pulling down needs the content at its top, pushing up needs it at its bottom.
        return dy > 0 ? !content.canScrollVertically(-1) : !content.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && canDrag(dy)) {
                    dragging = true;
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                moveContent(dy / 2);
                return true;
            case MotionEvent.ACTION_UP:
                moveContent(0);
                dragging = false;
                if (listener != null && Math.abs(dy) >= triggerDistance) {
                    if (dy > 0) {
                        listener.onPre();
                    } else {
                        listener.onNext();
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                moveContent(0);
                dragging = false;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void moveContent(float translationY) {
        View content = getContent();
        if (content != null) {
            content.setTranslationY(translationY);
        }
    }
}
