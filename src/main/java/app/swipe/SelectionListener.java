/*
 * View holder hooks that SwipeDragCallback calls when a gesture starts and ends.
 */
package app.swipe;

public interface SelectionListener {
    void onItemSelected();

    void onItemReleased();
}
