/*
 * Commands a client issues to the download service, mostly keyed by apkId; every method returns
 * void, so any reply must come back asynchronously through another channel.
 */
package com.drararia.sy233.download;

import android.os.Messenger;

import com.drararia.sy233.download.impl.DownloadInfo;

public interface DownloadCommands {
    void  updateClientMessenger(Messenger messenger);
    void addDownload(DownloadInfo info);
    void pauseDownload(String apkId);
    void resumeDownload(String apkId);
    void resumeAll();
    void deleteDownload(String apkId);
    void getDownloadInfo(String apkId);
}
