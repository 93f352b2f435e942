package com.drararia.sy233.jchat.view.popup;

/**
 * Told which entry of a {@link PopupMenu} was clicked (its label and position), and when the menu
 * closes.
 */
public interface MenuItemListener {

    void onItemClick(String title, int position);

    void onDismiss();
}
