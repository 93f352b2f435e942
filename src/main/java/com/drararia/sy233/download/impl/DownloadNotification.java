/*
 * Builds and posts one notification per task, keyed by an id derived from apkId, so each update
 * replaces the last. Progress updates are ongoing, while the final status can be swiped away. The
 * channel is created only on API 26 and up, where posting needs one.
 */
package com.drararia.sy233.download.impl;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.drararia.sy233.R;
import com.drararia.sy233.download.DownloadErrors;
import com.drararia.sy233.download.DownloadPathUtils;
import com.drararia.sy233.download.DownloadProgressInfo;

/**
 * The status-bar notice of one download task: progress while it runs, then done, paused or the
 * error text.
 */
public class DownloadNotification {
    private static final String CHANNEL_ID = "download";

    private final Context context;
    private final String fileName;
    private final String title;
    private final int notifyId;
    private final NotificationManager manager;

    public DownloadNotification(Context context, String fileName, String title, String apkId) {
        this.context = context;
        this.fileName = fileName;
        this.title = title;
        // The same apkId always gives the same id, so progress, status and cancel all act on one
        // notification.
        this.notifyId = ("download" + apkId).hashCode();
        this.manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null && Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载",
                    NotificationManager.IMPORTANCE_LOW));
        }
    }

    public void onProgress(DownloadProgressInfo info) {
        long total = Math.max(info.overallTotal, 0);
        // Progress bars take ints, so large totals are divided down. E.g. 5,000,000,000 bytes
        // gives scale 3 and max 1,666,666,666; totals up to Integer.MAX_VALUE keep scale 1.
        long scale = total / Integer.MAX_VALUE + 1;
        int max = (int) (total / scale);
        // A total of 0, or a negative one clamped to 0 above, gives max 0 and so an indeterminate
        // bar.
        show(new NotificationCompat.Builder(context, CHANNEL_ID)
                .setOngoing(true)
                .setContentText(DownloadPathUtils.formatProgress(info.overallProgress, info.overallTotal))
                .setProgress(max, (int) (info.overallProgress / scale), max == 0));
    }

    public void onStatus(int status) {
        String text;
        if (status == DownloaderService.STATUS_SUCCESS) {
            text = "下载完成";
        } else if (status == DownloaderService.STATUS_PAUSED_BY_APP) {
            text = "已暂停";
        } else {
            // Any other status is treated as an error code and turned into its message.
            text = DownloadErrors.getErrorMessage(status);
        }
        show(new NotificationCompat.Builder(context, CHANNEL_ID)
                .setAutoCancel(true)
                .setContentText(text));
    }

    public void cancel() {
        if (manager != null) {
            manager.cancel(notifyId);
        }
    }

    private void show(NotificationCompat.Builder builder) {
        if (manager == null) {
            return;
        }
        // Without a title, the file name serves as the heading.
        builder.setSmallIcon(R.mipmap.icon_notification)
                .setContentTitle(title == null || title.length() == 0 ? fileName : title);
        manager.notify(notifyId, builder.build());
    }
}
