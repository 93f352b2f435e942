/*
 * Client-side callbacks for progress, download info and the service Messenger once it is bound.
 */
package com.drararia.sy233.download;

import android.os.Messenger;

import com.drararia.sy233.download.impl.DownloadInfo;

public interface DownloadCallback {
    void setMessenger(Messenger messenger);
    void  onMessengerBound(Messenger messenger);
    void onProgress(DownloadProgressInfo info);
    void onDownloadInfo(DownloadInfo info);

}
