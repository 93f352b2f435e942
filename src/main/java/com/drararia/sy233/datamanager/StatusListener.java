/*
 * Callback contract reporting a package name together with an integer state.
 */
package com.drararia.sy233.datamanager;

/**
 * 该监听器用来监听app状态改变，比如安装，卸载，未安装，
 */
public interface StatusListener {
    void notifyStatus(String packageName, int state);
}
