/*
 * Application subclass that starts the app's shared services when a process is created. onCreate
 * sets up the local cache, analytics, the static appContext and the HTTP client. It then runs the
 * privacy-gated set-up only if the "config" preferences record acceptance, and the Baidu action
 * set-up when AppConfig enables it. initAfterPrivacy does account, data, task and cache work only
 * in the process named after the package, then starts JVerification and push, delaying push in the
 * main process. The class also holds the JVerification result in initStatus and lazily owns one
 * video cache proxy.
 */
package com.drararia.sy233.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import debug.DebugLog;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.RequestCallback;

import com.baidu.mobads.action.BaiduAction;
import com.danikula.videocache.HttpProxyCacheServer;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.upush.MyPushIntentService;
import com.drararia.sy233.utils.ChannelUtils;
import com.drararia.sy233.utils.DeviceIdUtils;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import app.util.Logger;

import analytics.Analytics;

import network.HttpClient;

import app.account.AccountManager;

import tasks.TaskManager;

import config.AppConfig;

import java.util.List;

public class CustomApplication extends Application {
    /**
     * Null until onCreate reaches its assignment; read later by initUmeng and getAppContext.
     */
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化本地缓存
        PublicCache.init(getApplicationContext());
        Analytics.init(getApplicationContext());
        // This must run before initAfterPrivacy below, because in a non-main process
        // initPushSafely calls initUmeng at once and initUmeng reads this field; PublicCache.init
        // likewise precedes the puts done there.
        appContext = getApplicationContext();

        SharedPreferences config = getSharedPreferences("config", Context.MODE_PRIVATE);
        // The client gets its AccountManager before the privacy check, so it is configured even
        // when the gated set-up is skipped.
        HttpClient.getInstance().init(AccountManager.getInstance(this));

        // A missing key reads as false, so on a first launch nothing in initAfterPrivacy runs from
        // here.
        if (config.getBoolean("acceptPrivacy", false)) {
            // 用户已经同意隐私权限
            initAfterPrivacy();
        }

        // This is not gated by the privacy flag above and runs either way.
        if (AppConfig.baiduActionEnabled) {
            initBaiduAction();
        }
    }

    /**
     * Work behind the name check runs only in the process whose name ends with com.drararia.sy233;
     * JVerification and push are set up in every process that calls this.
     */
    public void initAfterPrivacy() {
        String processName = getProcessName(CustomApplication.this, android.os.Process.myPid());
        // A secondary process such as "com.drararia.sy233:remote" fails this suffix check, and a
        // null name, returned when the process list is unavailable, skips the block too.
        if (processName != null && processName.endsWith("com.drararia.sy233")) {
            AccountManager.getInstance(this);
            DataManager.getInstance(this);
            Analytics.init(getApplicationContext());
            TaskManager.getInstance().start();
            //添加到公共存储
            PublicCache.getInstance().put("HeaderUUID", DeviceIdUtils.getDeviceId(this));
            PublicCache.getInstance().put("channelId", ChannelUtils.getChannelId(this));
            AppConfig.channelType = ChannelUtils.getChannelType(this);
            PublicCache.getInstance().put("channelType", AppConfig.channelType);
        }

        JVerificationInterface.setDebugMode(true);
        JVerificationInterface.init(this, new RequestCallback<String>() {
            @Override
            public void onResult(int code, String content) {
                handleResult(code, content);
            }

            public void handleResult(int code, String content) {
                DebugLog.print("JVerificationInterfaceonResult");
                // Only result code 8000 sets INIT_SUCCESS and every other code sets INIT_ERROR;
                // until the callback runs, getInitStatus reports INITING.
                if (code == 8000) {
                    CustomApplication.this.initStatus = InitStatus.INIT_SUCCESS;
                } else {
                    CustomApplication.this.initStatus = InitStatus.INIT_ERROR;
                }
            }
        });

        initPushSafely();
    }

    private void initBaiduAction() {
        // 初始化 BaiduAction SDK
        String processName = getProcessName(this, android.os.Process.myPid());
        // Same suffix check as initAfterPrivacy, so the native library load and SDK init happen
        // only in the matching process.
        if (processName != null && processName.endsWith("com.drararia.sy233")) {
            System.loadLibrary("msaoaidsec");
            BaiduAction.setPrintLog(false);
            BaiduAction.enableClip(false);
            BaiduAction.init(this, 0L, "YOUR_BAIDU_ACTION_SECRET_KEY");
            BaiduAction.setActivateInterval(this, 7);
        }
    }

    //初始化友盟推送
    private void initUmeng() {
        Context context = appContext;
        UMConfigure.init(context, "YOUR_UMENG_APPKEY", ChannelUtils.getChannelId(context), 1, "YOUR_UMENG_MESSAGE_SECRET");
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.setNotificationPlaySound(1);

        // On success the device token is stored in PublicCache under "deviceToken"; on failure the
        // two strings are only logged and nothing is cached.
        mPushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Logger.info("device token: " + deviceToken);
                PublicCache.getInstance().put("deviceToken", deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Logger.info("register failed: " + s + " " + s1);
            }
        });

        mPushAgent.setPushIntentServiceClass(MyPushIntentService.class);
    }

    private void initPushSafely() {
        // getCurrentProcessName returns "" when the process list is null, which never equals the
        // package name, so that case takes the immediate branch.
        if (getApplicationContext().getPackageName().equals(getCurrentProcessName())) {
            // new Handler() binds to the calling thread's Looper; called from onCreate that is the
            // main thread, so initUmeng runs there about 2000 ms later.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initUmeng();
                }
            }, 2000);
        } else {
            // 当前进程不是主进程
            initUmeng();
        }
    }

    /**
     * Returns "" when the list is null or has no entry with this pid; if several entries shared
     * the pid, the last one would win.
     */
    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if (manager.getRunningAppProcesses() == null) {
            return processName;
        }
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Unlike getCurrentProcessName, this returns null rather than "" when nothing matches, and
     * stops at the first match.
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    public enum InitStatus {
        INITING,
        INIT_SUCCESS,
        INIT_ERROR
    }

    private InitStatus initStatus = InitStatus.INITING;

    public InitStatus getInitStatus() {
        return initStatus;
    }

    private HttpProxyCacheServer proxyServer;

    /**
     * The first call creates the proxy and later calls return the same instance; the context's
     * application context must be a CustomApplication or the cast throws ClassCastException.
     */
    public static HttpProxyCacheServer getProxy(Context context) {
        CustomApplication app = (CustomApplication) context.getApplicationContext();
        return (app.proxyServer == null) ? (app.proxyServer = app.createProxy()) : app.proxyServer;
    }

    private HttpProxyCacheServer createProxy() {
        return new HttpProxyCacheServer(this);
    }
}
