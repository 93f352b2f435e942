package com.drararia.sy233.jchat.view;

/**
 * One entry of a {@link com.drararia.sy233.jchat.view.popup.PopupMenu}: the label shown and handed
 * back to the listener when the entry is clicked.
 */
public class MenuItem {
    private final String title;

    public MenuItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
