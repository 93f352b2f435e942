/*
 * Lets a host switch the item list in and out of edit mode and ask how many items it holds.
 */
package com.drararia.sy233.home.usercenter;

public interface EditModeListener {

    void showEditMode();

    void hideEditMode();

    int getItemCount();
}
