/*
 * Receives package broadcasts, strips the scheme from the intent data to get a package name, and
 * reports it to the DataManager singleton. Added, replaced and restarted packages are marked
 * installed, a removal schedules a delayed uninstall mark, and any other action is ignored.
 */
package com.drararia.sy233.datamanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 该类的功能是监听应用安装和卸载情况
 */
public class PackageListener extends BroadcastReceiver {
    public PackageListener() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The data string "package:com.example.app" becomes "com.example.app" here.
        String packageName = intent.getDataString().replace("package:", "");
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            //安装成功
            DataManager.getInstance(context).markInstalled(packageName);
        } else if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            //卸载成功
            DataManager.getInstance(context).markUninstalledDelayed(packageName);
        } else if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
            //替换应用
            DataManager.getInstance(context).markInstalled(packageName);
        } else if (action.equals(Intent.ACTION_PACKAGE_RESTARTED)) {
            //应用重启
            DataManager.getInstance(context).markInstalled(packageName);
        }
    }
}
