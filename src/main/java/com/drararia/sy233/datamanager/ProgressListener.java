/*
 * Callback contract for receiving download progress snapshots as DownloadProgressInfo.
 */
package com.drararia.sy233.datamanager;

import com.drararia.sy233.download.DownloadProgressInfo;

/**
 * 该监听器用于监听app下载进度变化
 */
public interface ProgressListener {
    void onProgress(DownloadProgressInfo info);
}
