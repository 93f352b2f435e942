/*
 * Runs app downloads inside a background service. Clients bind with a Messenger and send commands
 * through a marshaller stub that calls back into this service's DownloadCommands methods. Each
 * download is a DownloadThread kept in taskMap under its apkId and run on a three-thread pool,
 * while DownloadInfo records are stored through an xUtils DbManager. Connectivity broadcasts
 * re-run pollNetworkState, which pauses every task when the connection drops and resumes or defers
 * them when it returns. onCreate must run before any command, because it creates the pool, the
 * database handle and the task map.
 */
package com.drararia.sy233.download.impl;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Messenger;
import android.util.Log;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.sy233.download.DownloadCallback;
import com.drararia.sy233.download.DownloadCommands;
import com.drararia.sy233.download.DownloadPathUtils;
import com.drararia.sy233.download.DownloadProgressInfo;
import com.drararia.sy233.download.DownloaderClientMarshaller;
import com.drararia.sy233.download.DownloaderMarshaller;
import com.drararia.sy233.download.DownloaderServiceMarshaller;
import com.drararia.sy233.home.game.GameButtonHelper;
import app.imageload.AppStorage;
import app.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

import org.xutils.DbManager;

import org.xutils.db.ex.DbException;

public class DownloaderService extends CustomIntentService implements DownloadCommands {

    private final DownloaderMarshaller mServiceStub;

    private final Messenger mServiceMessenger;


    public DownloaderService() {
        super("LVLDownloadService");
        // The stub is built around this service, so incoming messages end up in the command
        // methods below; onBind hands out its messenger's binder.
        mServiceStub = DownloaderServiceMarshaller.createServiceReceiver(this);
        mServiceMessenger = mServiceStub.getMessenger();
    }


    public static String LOG_TAG = "DownloaderService";

    @Override
    public IBinder onBind(Intent paramIntent) {
        // The client messenger is optional. Without it the previous client stays in place, and
        // progress is dropped until updateClientMessenger supplies one.
        Messenger localIBinder = paramIntent.getParcelableExtra(EXTRA_MESSAGE_HANDLER);
        if (localIBinder != null) {
            mClientMessenger = localIBinder;
            mClient = DownloaderClientMarshaller.createClientSender(mClientMessenger);
        }
        return mServiceMessenger.getBinder();
    }

    /**
     * Lazily fetches the system managers, then compares the active network with the flags from the
     * previous poll. Tasks are touched only when that comparison shows a change.
     */
    void pollNetworkState() {
        if (mConnectivityManager == null) {
            mConnectivityManager =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        if (mWifiManager == null) {
            mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        }

        if (mConnectivityManager == null) {
            Log.w("LVLDL", "couldn't get connectivity manager to poll network state");

        } else {
            NetworkInfo activeInfo = mConnectivityManager.getActiveNetworkInfo();
            // With no active network, a change is reported only if the last poll saw a connection
            // or wifi.
            if (activeInfo == null) {
                mStateChanged = mIsWifi || mIsConnected;
                mIsConnected = false;
                mIsWifi = false;
            } else {
                String typeName = activeInfo.getTypeName();
                boolean isWifi = mIsWifi;
                boolean isConnected = mIsConnected;
                // Any network type other than "MOBILE" counts as wifi. For example, moving from a
                // connected wifi network to a connected MOBILE one flips mIsWifi from true to
                // false, so mStateChanged becomes true.
                mIsWifi = !typeName.equals("MOBILE");
                mIsConnected = activeInfo.isConnected();
                Logger.debug("isWifi=" + isWifi + "  mIsWifi=" + mIsWifi + "   isConnected=" + isConnected + "   mIsConnected=" + mIsConnected);
                mStateChanged = isWifi != mIsWifi || isConnected != mIsConnected;
            }
            // taskMap is still null during the first poll in onCreate, so this check is what keeps
            // that call safe.
            if (mStateChanged && taskMap != null && taskMap.size() > 0) {//网络状态变化时暂停或恢复任务
                if (!mIsConnected) {
                    for (String apkId :
                            taskMap.keySet()) {
                        taskMap.get(apkId).setPause(true);
                        DownloadInfo info = taskMap.get(apkId).getmInfo();
                        // The 1111 marker records that a task was paused here for loss of
                        // connection, which lets the mobile branch and resumeAll tell these pauses
                        // apart from user pauses.
                        info.mControl = 1111;
                        pauseDownload(info.apkId);
                    }
                } else {
                    // On a mobile connection nothing resumes automatically. If any task carries
                    // the 1111 marker, the decision goes to the "resumeAllAndAlert" callback with
                    // the current flags, which are false for wifi and true for connected.
                    if (!mIsWifi) {
                        boolean isPause = false;
                        for (String apkId :
                                taskMap.keySet()) {
                            if (taskMap.get(apkId).getmInfo().mControl == 1111) {
                                isPause = true;
                                break;
                            }
                        }
                        if (isPause)
                            CallbackManager.getInstance().execute("resumeAllAndAlert",true,mIsWifi,mIsConnected);
                        return;
                    } else resumeAll();
                }
            }
        }
    }


    private static final String TEMP_EXT = ".tmp";
    /**
     * Network flags from the last poll; both start false until onCreate runs the first poll.
     */
    private boolean mIsConnected;
    private boolean mIsWifi;
    private boolean mStateChanged;
    private PendingIntent mAlarmIntent;
    private BroadcastReceiver mConnReceiver;
    private ConnectivityManager mConnectivityManager;
    private WifiManager mWifiManager;
    private ThreadPoolExecutor mThreadPoolExecutor;
    private DbManager mDbManager;
    private Map<String, DownloadThread> taskMap;

    /**
     * Thrown by generateSaveFile and carries one of the STATUS_ codes together with a message.
     */
    public static class GenerateSaveFileError extends Exception {

        private static final long serialVersionUID = 3465966015408936540L;

        int mStatus;
        String mMessage;

        public GenerateSaveFileError(int status, String message) {
            mStatus = status;
            mMessage = message;
        }
    }


    public static final int NETWORK_OK = 1;

    public static final int NETWORK_NO_CONNECTION = 2;

    public static final int NETWORK_MOBILE = 1;

    public static final int NETWORK_WIFI = 2;

    public static final int NETWORK_UNUSABLE_DUE_TO_SIZE = 3;

    public static final int NETWORK_RECOMMENDED_UNUSABLE_DUE_TO_SIZE = 4;

    public static final int NETWORK_CANNOT_USE_ROAMING = 5;

    public static final int NETWORK_TYPE_DISALLOWED_BY_REQUESTOR = 6;

    public static final int STATUS_SUCCESS = 200;

    public static final String EXTRA_MESSAGE_HANDLER = "EMH";

    public static final String EXTRA_PENDING_INTENT = "EPI";

    private static final float SMOOTHING_FACTOR = 0.005f;

    public static final int STATUS_UNHANDLED_REDIRECT = 493;
    public static final int STATUS_CANNOT_RESUME = 489;
    public static final int STATUS_WAITING_FOR_NETWORK = 195;
    public static final int STATUS_WAITING_TO_RETRY = 194;
    public static final int STATUS_DEVICE_NOT_FOUND_ERROR = 190;
    public static final int STATUS_INSUFFICIENT_SPACE_ERROR = 189;
    public static final int STATUS_FILE_DELIVERED_INCORRECTLY = 191;
    public static final int STATUS_PAUSED_BY_APP = 193;
    public static final int STATUS_UNKNOWN_ERROR = 491;
    public static final int STATUS_CANCELED = 490;
    public static final int STATUS_DOWNLOADING = 201;
    public static final int STATUS_FILE_ERROR = 492;
    public static final int STATUS_FILE_MD5_ERROR = 493;
    public static final int STATUS_HTTP_EXCEPTION = 496;
    public static final int STATUS_INSTALL = 202;
    public static final int STATUS_ONLY_OPEN = 205;
    public static final int STATUS_UNINSTALL = 203;
    public static final int STATUS_UPDATE = 204;
    public static final int STATUS_RESERVATION = 207;
    public static final int STATUS_NOT_RESERVATION = 206;

    public static final int CONTROL_PAUSED = 192;

    public static final String MSG_DATA_DOWNLOAD_STATE = "downloadState";
    public static final String MSG_DATA_PROGRESS_INFO = "progressInfo";
    // 等待下载
    public static final int STATUS_WAITING_DOWNLOAD = 198;
    // attribute keys
    public static final String MSG_DATA_DOWNLOAD_INFO = "downloadInfo";
    public static final String MSG_DATA_APK_ID = "apkId";
    public static final String EXTRA_PACKAGE_NAME = "EPN";
    private PendingIntent mPendingIntent;
    private Messenger mClientMessenger;
    private DownloadCallback mClient;

    /**
     * Treats 4xx and 5xx as errors. For example, 490 (canceled) is an error, while 195 (waiting
     * for network) is not.
     */
    public static boolean isStatusError(int statusCode) {
        return (statusCode >= 400 && statusCode < 600);
    }

    public static boolean isStatusCompleted(int statusCode) {
        // Completed means a 2xx or an error code. So 202 (install) counts as completed, but 198
        // (waiting to download) and 195 do not.
        return (statusCode >= 200 && statusCode < 300) || (statusCode >= 400 && statusCode < 600);
    }


    /**
     * 是否开启服务
     */
    private static synchronized boolean isServiceRunning() {
        // Reads and writes of sIsRunning go through these synchronized static methods, so both use
        // the class lock.
        return sIsRunning;
    }

    /**
     * setter
     */
    private static synchronized void setServiceRunning(boolean isServiceRunning) {
        sIsRunning = isServiceRunning;
    }

    private int mControl;

    private static boolean sIsRunning;


    public boolean ismIsConnected() {
        return mIsConnected;
    }


    public String getAlarmReceiverClassName() {
        return "com.drararia.sy233";
    }

    /**
     * Schedule a retry after the given delay.
     *
     * @param retryTime delay in milliseconds
     */
    private void scheduleAlarm(long retryTime) {
        // Schedules a one-shot wake-up broadcast; if no AlarmManager is available, it returns
        // quietly and no retry is scheduled.
        final AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarms == null) {
            return;
        }

        final String className = getAlarmReceiverClassName();

        Log.v("LVLDL", "scheduling retry in " + retryTime + "ms");
        Intent intent = new Intent("android.intent.action.DOWNLOAD_WAKEUP");
        intent.putExtra(EXTRA_PENDING_INTENT, mPendingIntent);
        // Targets an explicit component, using the class name returned by
        // getAlarmReceiverClassName.
        intent.setClassName(getPackageName(), className);
        // The PendingIntent is kept in mAlarmIntent so that cancelAlarms can withdraw it.
        // RTC_WAKEUP uses wall-clock time, so the alarm fires now+retryTime even if the device is
        // asleep.
        mAlarmIntent =
                PendingIntent.getBroadcast(this, 0 /* requestCode */, intent,
                        PendingIntent.FLAG_ONE_SHOT);
        final long now = System.currentTimeMillis();
        alarms.set(AlarmManager.RTC_WAKEUP, now + retryTime, mAlarmIntent);
    }

    private void cancelAlarms() {
        // Does nothing unless an alarm is pending, and clears the field once it has been
        // cancelled.
        if (mAlarmIntent != null) {
            final AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            if (alarms == null) {
                return;
            }
            alarms.cancel(mAlarmIntent);
            mAlarmIntent = null;
        }
    }

    
    /**
     * Commands reach the service through the bound messenger, not through intents, so this handler
     * has nothing to do.
     */
    @Override
    protected void onHandleIntent(Intent paramIntent) {


    }

    @Override
    public void onDestroy() {

        Logger.debug("DownloaderService onDestroy");
        // Each thread is flagged paused before shutdownNow interrupts the pool, so a running
        // thread that checks the flag can stop.
        for (DownloadThread thread : taskMap.values()) {
            thread.setPause(true);
        }
        mThreadPoolExecutor.shutdownNow();
        if (mConnReceiver != null) {
            unregisterReceiver(mConnReceiver);
            mConnReceiver = null;
        }

        NotificationManager nm =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, including the download notifications.
        nm.cancelAll();

        super.onDestroy();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The pool and the DbManager must exist before any command arrives; taskMap is created
        // only after the first poll.
        mThreadPoolExecutor = new ScheduledThreadPoolExecutor(3);
        mDbManager = AppStorage.getDiskCache(this);
        pollNetworkState();
        if (mConnReceiver == null) {
            // receiver for connectivity changes
            mConnReceiver = new InnerBroadcastReceiver(this);
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            registerReceiver(mConnReceiver, filter);
        }
        taskMap = new HashMap<>();
        Logger.info("DownloaderServiceStart");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns without handing the intent on; with START_NOT_STICKY the system does not
        // recreate the service after killing it.
        return START_NOT_STICKY;
    }


    /**
     * Reports NETWORK_OK or NETWORK_NO_CONNECTION from the last poll. When disconnected, it also
     * sets mControl to STATUS_PAUSED_BY_APP, and nothing here resets that value.
     */
    public int getNetworkAvailabilityState() {
        int netState = NETWORK_OK;
        if (!mIsConnected) {
            netState = NETWORK_NO_CONNECTION;
            mControl = STATUS_PAUSED_BY_APP;
        }
        return netState;
    }


    @Override
    public void addDownload(DownloadInfo info) {
        info.isAutoInstall =1;// 当下载完成时自动安装
        // Refreshes the network flags, then looks up any stored record for the apkId. A new record
        // is saved. An existing record with the same md5 is reused with only its URI replaced, so
        // the stored state carries over.
        pollNetworkState();
        DownloadInfo currentInfo = findDownloadInfoById(info.apkId);
        if (currentInfo == null) {
            try {
                mDbManager.save(info);
            } catch (DbException e) {
                e.printStackTrace();
            }
        } else if (currentInfo.md5.equals(info.md5)) {
            currentInfo.mUri = info.mUri;
            info = currentInfo;
        }
        DownloadNotification notification =
                new DownloadNotification(this, info.mFileName, info.name, info.apkId);
        DownloadThread downloadThread = new DownloadThread(info, this, notification);
        // A new thread is always built, but it is queued only if no live, unpaused and unfinished
        // thread exists for this apkId. Otherwise, a paused or finished entry is replaced in the
        // map.
        DownloadThread thread = taskMap.get(info.apkId);
        if (thread != null && !thread.isPause() && !thread.isFinish()) {
            Logger.debug("下载任务已存在");
        } else {
            taskMap.put(info.apkId, downloadThread);
            mThreadPoolExecutor.execute(downloadThread);
        }
    }

    @Override
    public void pauseDownload(String apkId) {
        DownloadThread downloadThread = taskMap.get(apkId);
        if (downloadThread != null) {
            downloadThread.setPause(true);
            // Removes the thread from the executor queue if it has not started yet; a thread that
            // is already running has to notice the pause flag itself.
            mThreadPoolExecutor.remove(downloadThread);
        }
    }

    @Override
    public void resumeDownload(String apkId) {
        DownloadThread downloadThread = taskMap.get(apkId);
        // A task that is not in the map is rebuilt from its database record through addDownload;
        // an unknown apkId is ignored.
        if (downloadThread == null) {
            DownloadInfo info = findDownloadInfoById(apkId);
            if (info != null)
                addDownload(info);
        } else {
            downloadThread.setPause(false);
            // The same runnable is submitted again after its pause flag is cleared.
            mThreadPoolExecutor.execute(downloadThread);
        }
    }

    @Override
    public void resumeAll() {
        // Only runs while connected. Each task loses its network-pause marker and is reported to
        // the client as waiting before it is resumed.
        if (mIsConnected)
            for (String apkId :
                    taskMap.keySet()) {
                DownloadInfo info = taskMap.get(apkId).getmInfo();
                if (info.mControl == 1111) {
                    info.mControl = 0;//由于网络问题暂停状态
                }
                DownloadProgressInfo progressInfo = GameButtonHelper.createProgressInfo(info, STATUS_WAITING_DOWNLOAD, info.apkId);
                progressInfo.status = STATUS_WAITING_DOWNLOAD;
                onUpdateProgress(progressInfo);

                resumeDownload(info.apkId);
            }
    }

    /**
     * Returns null both when no row matches and when the query fails, because the exception is
     * only printed.
     */
    public DownloadInfo findDownloadInfoById(String apkId) {
        DownloadInfo info = null;
        try {
            info = mDbManager.findById(DownloadInfo.class, apkId);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return info;
    }

    private void delDownloadInfo(String apkId) {

        try {
            mDbManager.deleteById(DownloadInfo.class, apkId);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void deleteDownload(String apkId) {
        // Pausing first is meant to stop the thread from writing to files that are about to be
        // deleted.
        pauseDownload(apkId);
        DownloadInfo info = findDownloadInfoById(apkId);
        // Cleanup happens only when a record exists. It removes the map entry, the database row,
        // the finished file and its .tmp partner.
        if (info != null) {
            taskMap.remove(apkId);
            delDownloadInfo(apkId);
            File file = new File(DownloadPathUtils.getFilePath(this, info.mFileName));
            if (file.exists())
                file.delete();
            File tek = new File(generateTempSaveFileName(info.mFileName));
            if (tek.exists())
                tek.delete();

        }
    }

    public void removeDownloadInfo(DownloadInfo info) {
        // Drops only the in-memory task; the database row stays, so resumeDownload can later
        // rebuild the task from it.
        taskMap.remove(info.apkId);
    }


    @Override
    public void getDownloadInfo(String apkId) {
        // This requires a bound client; a task missing from the map is looked up in the database.
        DownloadThread thread = taskMap.get(apkId);
        // A live thread's info is preferred over the stored row, because it can hold state that
        // has not been saved yet.
        DownloadInfo info = thread != null ? thread.getmInfo() : findDownloadInfoById(apkId);
        if (info != null)
            mClient.onDownloadInfo(info);
    }

    public String generateTempSaveFileName(String fileName) {
        // For example, "game.apk" becomes "<download dir>/game.apk.tmp".
        return DownloadPathUtils.getDownloadDir(this) + File.separator + fileName + TEMP_EXT;


    }

    /**
     * Returns the temporary path after checking that external storage is mounted and has room. For
     * example, a file size of 100 MB against 80 MB free throws STATUS_INSUFFICIENT_SPACE_ERROR
     * (189).
     */
    public String generateSaveFile(String filename, long filesize) throws GenerateSaveFileError {
        String saveFilePath = generateTempSaveFileName(filename);
        File diskfile = new File(saveFilePath);

        // make sure there's enough space
        if (!DownloadPathUtils.isExternalStorageMounted()) {
            throw new GenerateSaveFileError(STATUS_DEVICE_NOT_FOUND_ERROR,
                    "external media is not yet mounted");
        }

        if (DownloadPathUtils.getAvailableSpace(DownloadPathUtils.getParentDir(saveFilePath)) < filesize) {
            throw new GenerateSaveFileError(STATUS_INSUFFICIENT_SPACE_ERROR,
                    "insufficient space on external storage");
        }

        return saveFilePath;
    }

    public int getControl() {
        // Holds the value last set by getNetworkAvailabilityState; it is 0 until that method sees
        // no connection.
        return mControl;
    }

    public int getStatus() {
        return 1;
    }

    /**
     * Non-static, so each connectivity or wifi-state broadcast re-polls this service's network
     * state.
     */
    private class InnerBroadcastReceiver extends BroadcastReceiver {

        final Service mService;


        InnerBroadcastReceiver(Service service) {
            mService = service;
        }


        @Override
        public void onReceive(Context context, Intent intent) {
            pollNetworkState();
        }
    }

    @Override
    public void updateClientMessenger(Messenger msg) {
        mClientMessenger = msg;
        if (mClient == null) {
            mClient = DownloaderClientMarshaller.createClientSender(mClientMessenger);
        } else {
            mClient.setMessenger(msg);
        }
    }

    public void onUpdateProgress(DownloadProgressInfo progressInfo) {
        // Updates are silently dropped while no client has bound or registered a messenger.
        if (mClient != null) {
            mClient.onProgress(progressInfo);
        }
    }

    /**
     * Always returns false.
     */
    @Override
    protected boolean shouldStop() {
        return false;
    }
}
