package com.drararia.sy233.home.chatandmsg;

import android.support.v4.app.Fragment;

import chat.group.GroupListFragment;
import chat.list.ChatListFragment;

/**
 * The pages of the group screens: "ALL" the groups one can join, "MY" the groups (and other
 * conversations) the user chats in.
 */
public class GroupFragmentFactory {
    public static final String TYPE_ALL = "ALL";
    public static final String TYPE_MY = "MY";

    private GroupFragmentFactory() {
    }

    public static Fragment newInstance(String type) {
        return TYPE_MY.equals(type) ? new ChatListFragment() : new GroupListFragment();
    }
}
