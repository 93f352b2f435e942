/*
 * Adapter callbacks that SwipeDragCallback uses to move and remove items.
 */
package app.swipe;

public interface ItemMoveListener {
    void onItemMoved(int position, int target);

    void removeItem(int position);

    void moveItem(int position, int target);
}
