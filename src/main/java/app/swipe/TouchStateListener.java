/*
 * Callbacks for view holder touches, touch state, scroll distance, state changes and drag start
 * and end.
 */
package app.swipe;

import android.support.v7.widget.RecyclerView;

public interface TouchStateListener {
    void onViewHolderTouched(RecyclerView.ViewHolder viewHolder);
    void setTouchState(int type);
    void onScrolled(int dy);
    void onStateChanged(int newState);
    void onDragStart();
    void onDragEnd();
}
