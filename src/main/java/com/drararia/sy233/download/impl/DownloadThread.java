/*
 * run lets only one run go at a time, runOnce turns the status that download returns into the
 * task's state and into service and notification updates, and download does the fetch itself.
 * While it reads, download writes progress into the shared DownloadInfo. report builds a
 * DownloadProgressInfo snapshot from that record, and saveInfo stores only its two byte counts on
 * disk. setPause sets the volatile pause flag from other threads, and run and download read it on
 * the pool thread. When an md5 is known, md5Of decides whether the finished file counts as a
 * success.
 */
package com.drararia.sy233.download.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.drararia.sy233.download.DownloadPathUtils;
import com.drararia.sy233.download.DownloadProgressInfo;

import app.http.HttpClient;
import app.imageload.AppStorage;
import app.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.xutils.db.ex.DbException;

/**
 * One download task run on the service's pool: fetches the package into "<name>.tmp" (going on
 * from the bytes already there with a Range request), reports progress to the service's client,
 * and on completion checks the md5 (when one is given) and renames the file to its final name.
 * setPause(true) stops it after the current block; the bytes so far stay for a later resume.
 */
public class DownloadThread implements Runnable {
    /**
     * Shared by every task. A stalled server ends a run with an IOException, which download
     * reports as an HTTP error unless the task was paused meanwhile.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();
    /**
     * Used for both the copy loop and hashing. Pause is checked after each block, so it takes
     * effect after at most one more read.
     */
    private static final int BUFFER_SIZE = 8192;
    /**
     * Minimum gap between progress reports and count saves; at 1 MB/s about 300 KB lands between
     * two reports.
     */
    private static final long REPORT_INTERVAL_MS = 300;

    /**
     * Changed by download on the pool thread (byte counts, total, progress snapshot) while the
     * service reads it.
     */
    private final DownloadInfo mInfo;
    private final DownloaderService service;
    private final DownloadNotification notification;
    /**
     * Written through setPause from other threads and read in the copy loop, hence volatile.
     */
    private volatile boolean pause;
    /**
     * Set only by runOnce on success; once true, run returns at once.
     */
    private volatile boolean finish;
    /**
     * True while a run is in progress, so a second submission returns instead of writing the same
     * file concurrently.
     */
    private final AtomicBoolean running = new AtomicBoolean();

    public DownloadThread(DownloadInfo info, DownloaderService service, DownloadNotification notification) {
        this.mInfo = info;
        this.service = service;
        this.notification = notification;
    }

    public DownloadInfo getmInfo() {
        return mInfo;
    }

    /**
     * Only raises a flag: the running download sees it after its current block, saves the counts
     * and returns STATUS_PAUSED_BY_APP; setPause(false) lets run start again.
     */
    public void setPause(boolean pause) {
        this.pause = pause;
    }

    public boolean isPause() {
        return pause;
    }

    public boolean isFinish() {
        return finish;
    }

    @Override
    public void run() {
        // resumeDownload submits it again even while it runs or waits in the pool (resumeAll when
        // Wi-Fi comes back): one run at a time, and none once the package is whole
        if (pause || finish || !running.compareAndSet(false, true)) {
            return;
        }
        try {
            runOnce();
        } finally {
            // Released in finally so that an exception out of runOnce cannot leave the task locked
            // against later runs.
            running.set(false);
        }
    }

    /**
     * Pause keeps the record unless it was deleted, success sets finish and drops the record, and
     * any other status marks the task paused so it can be restarted.
     */
    private void runOnce() {
        int status = download();
        if (status == DownloaderService.STATUS_PAUSED_BY_APP) {
            if (service.findDownloadInfoById(mInfo.apkId) == null) {
                // deleted while it ran (deleteDownload pauses it, then drops its record)
                notification.cancel();
                return;
            }
            // Zero speed and remaining time, so the views show the task as stopped.
            report(status, 0, 0);
        } else {
            finish = status == DownloaderService.STATUS_SUCCESS;
            if (finish) {
                // Done: the service keeps no task for it, so resumeAll and a lost network pass it by.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        service.removeDownloadInfo(mInfo);
                    }
                });
            } else {
                // A failed task can be started again by the user; it is not running any more.
                pause = true;
            }
            report(status, 0, 0);
        }
        // Every path but the deleted one, which cancelled the notification, ends with the final
        // status here.
        notification.onStatus(status);
    }

    /**
     * Returns a DownloaderService status. Only the success path renames the file, and once the
     * request is made, the finally block closes the file and the response on every path.
     */
    private int download() {
        String tempPath;
        try {
            // The second argument is the bytes still to fetch, clamped at zero; a total of 10 MB
            // with 4 MB done gives 6 MB. A GenerateSaveFileError carries its own status.
            tempPath = service.generateSaveFile(mInfo.mFileName, Math.max(0, mInfo.mTotalBytes - mInfo.mCurrentBytes));
        } catch (DownloaderService.GenerateSaveFileError e) {
            return e.mStatus;
        }
        File tempFile = new File(tempPath);
        // The resume point is the file's real length, not mCurrentBytes, so bytes written after
        // the last saveInfo are kept.
        long start = tempFile.exists() ? tempFile.length() : 0;
        HttpUrl url = TextUtils.isEmpty(mInfo.mUri) ? null : HttpUrl.parse(mInfo.mUri);
        if (url == null) {
            return DownloaderService.STATUS_UNKNOWN_ERROR;
        }
        Request.Builder request = new Request.Builder().url(HttpClient.redirect(url));
        // With 4096 bytes on disk this sends "Range: bytes=4096-"; a new file sends no Range.
        if (start > 0) {
            request.header("Range", "bytes=" + start + "-");
        }
        report(DownloaderService.STATUS_DOWNLOADING, 0, 0);
        Response response = null;
        RandomAccessFile out = null;
        try {
            response = CLIENT.newCall(request.build()).execute();
            ResponseBody body = response.body();
            // Only 200 and 206 are accepted; any other code, such as 416 for a range past the end,
            // leaves the temp file as it is.
            if (body == null || (response.code() != 200 && response.code() != 206)) {
                Logger.warn("download failed: HTTP " + response.code() + " " + mInfo.mUri);
                return DownloaderService.STATUS_HTTP_EXCEPTION;
            }
            if (response.code() == 200) {
                // The server sent the whole file: start again from its first byte.
                start = 0;
            }
            // contentLength is -1 when unknown, and then the old total stays until the loop ends.
            // A 206 body holds only the rest, so a start of 4096 and a length of 6000 give a total
            // of 10096.
            long length = body.contentLength();
            if (length >= 0) {
                mInfo.mTotalBytes = start + length;
            }
            out = new RandomAccessFile(tempFile, "rw");
            // Truncating to start drops any bytes past the resume point; after a 200 it empties
            // the file before the full body is written.
            out.setLength(start);
            out.seek(start);
            long current = start;
            long lastReport = System.currentTimeMillis();
            long lastBytes = current;
            InputStream in = body.byteStream();
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                current += read;
                mInfo.mCurrentBytes = current;
                // Checked after each write, so the block just read is on disk before the counts
                // are saved.
                if (pause) {
                    saveInfo();
                    return DownloaderService.STATUS_PAUSED_BY_APP;
                }
                long now = System.currentTimeMillis();
                if (now - lastReport >= REPORT_INTERVAL_MS) {
                    // Average rate since the last report: 150000 bytes in 300 ms is 500 bytes/ms,
                    // about 488 KB/s, and 1000000 bytes left gives 2000 ms.
                    float bytesPerMs = (current - lastBytes) / (float) (now - lastReport);
                    // Remaining is 0 when the rate is zero or the total is unknown or already
                    // reached, so no zero rate is divided by.
                    long remaining = bytesPerMs > 0 && mInfo.mTotalBytes > current
                            ? (long) ((mInfo.mTotalBytes - current) / bytesPerMs) : 0;
                    // Speed in KB a second (the views multiply it by 1024 before formatting).
                    report(DownloaderService.STATUS_DOWNLOADING, bytesPerMs * 1000 / 1024, remaining);
                    saveInfo();
                    lastReport = now;
                    lastBytes = current;
                }
            }
            // The bytes actually received become the total, which corrects a missing or wrong
            // Content-Length.
            mInfo.mTotalBytes = current;
            report(DownloaderService.STATUS_DOWNLOADING, 0, 0);
        } catch (IOException e) {
            Logger.warn("download failed: " + e);
            saveInfo();
            // An IOException that comes while pause is set counts as a pause rather than a
            // failure.
            return pause ? DownloaderService.STATUS_PAUSED_BY_APP : DownloaderService.STATUS_HTTP_EXCEPTION;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (response != null) {
                response.close();
            }
        }
        // The check runs only when an md5 is set. On a mismatch the file is deleted and the count
        // zeroed, so the next start fetches from the first byte.
        if (!TextUtils.isEmpty(mInfo.md5) && !mInfo.md5.equalsIgnoreCase(md5Of(tempFile))) {
            tempFile.delete();
            mInfo.mCurrentBytes = 0;
            saveInfo();
            return DownloaderService.STATUS_FILE_MD5_ERROR;
        }
        // The final path is cleared before the rename; a failed rename keeps the temp file and
        // returns STATUS_FILE_ERROR.
        File target = new File(DownloadPathUtils.getFilePath(service, mInfo.mFileName));
        if (target.exists()) {
            target.delete();
        }
        if (!tempFile.renameTo(target)) {
            return DownloaderService.STATUS_FILE_ERROR;
        }
        saveInfo();
        return DownloaderService.STATUS_SUCCESS;
    }

    /**
     * Each call stores a new snapshot on mInfo. Only DOWNLOADING updates the progress
     * notification, but the service hears every status.
     */
    private void report(int status, float speed, long timeRemaining) {
        DownloadProgressInfo info = new DownloadProgressInfo(mInfo.mTotalBytes, mInfo.mCurrentBytes,
                timeRemaining, speed, status);
        info.apkId = mInfo.apkId;
        mInfo.mProgressInfo = info;
        if (status == DownloaderService.STATUS_DOWNLOADING) {
            notification.onProgress(info);
        }
        service.onUpdateProgress(info);
    }

    /**
     * Only the totalBytes and currentBytes columns are written. A DbException is printed and the
     * download goes on, so the stored count can lag behind the file, and download resumes from the
     * file's length.
     */
    private void saveInfo() {
        try {
            AppStorage.getDiskCache(service).update(mInfo, "totalBytes", "currentBytes");
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lowercase hex, compared ignoring case in download. Any failure, such as a missing file,
     * gives an empty string.
     */
    private static String md5Of(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps leading zeros, so each byte becomes two digits and the result has 32
                // characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
