/*
 * Keeps the app's picture of games in memory as four status lists (downloading, downloaded,
 * installed, updatable) plus page caches keyed by an int list id, and keeps each record's numeric
 * state in step with download progress, package installs and removals, and server responses. The
 * singleton's constructor reads installed non-system packages and the saved GameInfo rows, sorts
 * the rows into the lists, and binds a download service. Updates from the service enter through
 * onDownloadProgress, which goes through handleProgress and notifyProgressWithCallback to every
 * record with the same gameId. Each network request first checks fetched games against the local
 * lists with refreshGameStates, then caches them and fires the CallbackManager event it was given.
 */
package com.drararia.sy233.datamanager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Messenger;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.sy233.analytics.model.EventInfo;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.download.DownloadCallback;
import com.drararia.sy233.download.DownloadErrorMessages;
import com.drararia.sy233.download.DownloadPathUtil;
import com.drararia.sy233.download.DownloadProgressInfo;
import com.drararia.sy233.download.DownloadService;
import com.drararia.sy233.download.DownloadServiceConnector;
import com.drararia.sy233.download.DownloadServiceHelper;
import com.drararia.sy233.download.DownloadServiceProxy;
import com.drararia.sy233.download.impl.DownloadInfo;
import com.drararia.sy233.download.impl.DownloaderService;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.RecommendModel;
import com.drararia.sy233.home.search.model.GameListParse;

import analytics.AnalyticsHelper;
import analytics.EventDao;
import analytics.ReportUploader;

import dbhelper.DbHelper;

import app.util.Logger;

import network.HttpCallback;
import network.HttpClient;
import network.HttpRequest;
import network.HttpResponse;

import org.xutils.DbManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.ex.DbException;

/**
 * 此类管理game数据源的产生， 保存，更新和删除
 */

public class DataManager implements DownloadCallback {


    /**
     * Application context taken in getInstance, so the singleton never holds an Activity; it is
     * used for the package manager, services, files and toasts.
     */
    private Context context;

    /**
     * Created lazily by getInstance and set back to null by release, so the next getInstance
     * builds a new manager and reloads everything.
     */
    private static DataManager instance;

    /**
     * 已安装的非系统应用
     */
    public ArrayList<GameInfo> installedPackageGames = new ArrayList<GameInfo>();

    /**
     * Holds saved records whose state was not 200, 202 or 20181123 at load time, plus each game
     * passed to startDownload, which is added at the front.
     */
    private List<GameInfo> downloadingGames = new ArrayList<>();

    /**
     * Holds saved records in state 200 whose package is not installed, plus records that a
     * progress update moved to 200; notifyProgressWithCallback adds at the front and does not add
     * a second record for a package already here.
     */
    private List<GameInfo> downloadedGames = new ArrayList<>();

    /**
     * Replaced as a whole by each successful requestVersionCheck; getActiveCount counts it along
     * with downloadingGames.
     */
    private List<GameInfo> updatableGames = new ArrayList<>();

    /**
     * Holds records whose package is installed, and h5 records in state 20181123, which are kept
     * without a package check.
     */
    private List<GameInfo> installedGames = new ArrayList<>();


    /**
     * Scratch list shared by notifyProgressWithCallback and updatePackageState; each clears it
     * first and then fills it with the records whose list must change, so its contents only mean
     * something during one of those calls.
     */
    private List<GameInfo> pendingGames = new ArrayList<GameInfo>();

    /**
     * Page caches keyed by the listId passed to the request methods; every record in them also
     * receives progress and package-state updates, so screens holding these objects see state
     * changes.
     */
    private SparseArray<List<GameInfo>> gameLists = new SparseArray<List<GameInfo>>();

    /**
     * Keyed by a string the caller picks, so adding a listener under an existing key replaces the
     * old one.
     */
    private Map<String, DataChangeListener> listeners;

    /**
     * A single listener that sees each progress update before any record is changed; setting
     * another replaces it.
     */
    private DownloadListener downloadListener;

    /**
     * Created in the constructor, so it posts to the Looper of the thread that first calls
     * getInstance; that thread must have a Looper.
     */
    private Handler handler;

    /**
     * Taken from the index recommend response; stays empty until such a request succeeds.
     */
    private String specialCode = "";

    /**
     * Kept so release stops the same service the constructor started.
     */
    private Intent serviceIntent;

    public String getSpecialCode() {
        return specialCode;
    }

    /**
     * Null until the bound service hands over its Messenger in bindMessenger; startDownload checks
     * for null, while addDownload, pauseDownload, deleteGame and resumeAllDownloads call it
     * directly and so need the binding done first.
     */
    DownloadService downloadService;

    private DownloadServiceConnector serviceConnector;

    /**
     * Runs saveGameState's database writes off the calling thread; release shuts it down, after
     * which saveGameState skips new saves.
     */
    private ThreadPoolExecutor executor;

    /**
     * The connector is created and bound before local games load, and listeners is created only
     * after loadLocalGames, so nothing during loading may call notifyListeners.
     */
    private DataManager(Context context) {
        this.context = context;

        CallbackManager.getInstance().register(this);

        serviceConnector = DownloadServiceHelper.createConnector(this, DownloaderService.class);
        serviceConnector.bind(context);

        // A ScheduledThreadPoolExecutor keeps three core threads and an unbounded queue, so state
        // saves wait in line instead of being rejected.
        executor = new ScheduledThreadPoolExecutor(3);
        handler = new Handler();

        loadLocalGames();

        listeners = new HashMap<>();

        //启动后台Service
        serviceIntent = new Intent(context,DownloaderService.class);
        // startService can throw, for example IllegalStateException when the app is in the
        // background on newer Android; the exception is printed and construction goes on.
        try {
            context.startService(serviceIntent);
        }catch (Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * Synchronized lazy singleton; only the first caller's context is used, reduced to its
     * application context, and the argument of every later call is ignored.
     */
    public static synchronized DataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Set in loadLocalGames; every database read and write in this class goes through it.
     */
    private DbManager dbManager;

    /**
     * 从本地读取游戏
     */
    private void loadLocalGames() {
        // Installed packages must be known before the loop below, which checks each saved record
        // against them.
        loadInstalledPackages();
        dbManager = DbHelper.getDbManager(context);
        try {
            // 从数据库加载游戏记录
            List<GameInfo> games = dbManager.findAll(GameInfo.class);
            // When findAll returns null the status lists stay empty.
            if (games == null) return;
            // Reversed before sorting, so each status list holds records in the reverse of
            // findAll's order.
            Collections.reverse(games);
            if (games != null && games.size() > 0) {
                for (GameInfo info : games) {
                    // A 200 record whose package is now installed becomes 202 in memory only,
                    // without a save here, and goes to installedGames; otherwise it goes to
                    // downloadedGames.
                    if (info.state == 200) {
                        if (containsPackage(installedPackageGames, info.gamePackage)) {
                            info.state = 202;
                            installedGames.add(info);
                        } else {
                            downloadedGames.add(info);
                        }
                    } else if (info.state == 202) {
                        // A 202 record whose package is no longer installed goes into no list at
                        // all.
                        if (containsPackage(installedPackageGames, info.gamePackage)) {
                            installedGames.add(info);
                        }
                    } else if (info.state == 20181123) {
                        // 20181123 is the state refreshGameStates gives h5 games; such records
                        // count as installed without any package check.
                        installedGames.add(info);
                    } else {
                        //恢复未完成下载的进度
                        DownloadInfo downloadInfo = dbManager.findById(DownloadInfo.class, info.gameId);
                        if (downloadInfo != null) {
                            info.state = 193;
                            DownloadProgressInfo progressInfo = new DownloadProgressInfo(downloadInfo.mTotalBytes, downloadInfo.mCurrentBytes, 0, 0, info.state);
                            progressInfo.id = info.gameId;
                            downloadInfo.mProgressInfo = progressInfo;
                            info.downloadInfo = downloadInfo;
                        }
                        downloadingGames.add(info);
                    }
                }
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载已安装的游戏
     */
    private void loadInstalledPackages() {
        // getInstalledPackages(0) returns every package, system ones included; the loop keeps only
        // those without FLAG_SYSTEM.
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < packageInfos.size(); i++) {
            PackageInfo packageInfo = packageInfos.get(i);
            GameInfo info = new GameInfo();
            // The try covers one package at a time, so a package whose label or fields cannot be
            // read is skipped and the rest still load.
            try {
                info.gameName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                info.gamePackage = packageInfo.packageName;
                info.gameVersion = packageInfo.versionName;
                info.versionCode = packageInfo.versionCode;
                //非系统安装应用，没有这个标签的
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    installedPackageGames.add(info);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Does nothing until bindMessenger has set downloadService. Builds a new DownloadInfo using
     * the h5 url for h5 games and the download url otherwise, marks the game 198, saves it, pushes
     * a zero-progress update to every copy, and only then queues the download.
     */
    public void startDownload(GameInfo gameInfo) {
        if (downloadService != null) {
            DownloadInfo downloadInfo = new DownloadInfo(gameInfo.gameId,
                    gameInfo.gameName, gameInfo.gamePackage, gameInfo.md5);
            downloadInfo.name = gameInfo.gameName;
            if("h5".equals(gameInfo.gamePlatform)){
                downloadInfo.mUri  = gameInfo.microplatformUrl;
            }
            else {
                downloadInfo.mUri = gameInfo.downloadUrl;
            }
            downloadInfo.mTotalBytes = gameInfo.gameSize;

            gameInfo.downloadInfo = downloadInfo;
            gameInfo.state = 198;

            DownloadProgressInfo progressInfo = new DownloadProgressInfo(gameInfo.gameSize, 0, 0, 0, gameInfo.state);
            if (gameInfo.downloadInfo != null)
                progressInfo.currentBytes = gameInfo.downloadInfo.mCurrentBytes;
            progressInfo.id = gameInfo.gameId;

            // contains compares with equals, so starting the same game again does not add a second
            // entry.
            if (!downloadingGames.contains(gameInfo))
                downloadingGames.add(0, gameInfo);

            // With false this drops the game from the downloaded, installed and updatable lists
            // before saving, leaving it only in downloadingGames.
            updateGameStatus(gameInfo, false);
            // Sent before addDownload, so every cached copy with this gameId shows state 198
            // before the service reports anything.
            notifyProgress(progressInfo);


            downloadService.addDownload(downloadInfo);
        }
    }

    /**
     * True adds the game to installedGames once; false removes it from the three non-downloading
     * lists. Either way the whole record is saved on the calling thread, unlike saveGameState,
     * which saves only the state column on the executor.
     */
    public void updateGameStatus(GameInfo gameInfo, boolean toInstalledGames) {
        if (toInstalledGames) {
            if (!installedGames.contains(gameInfo))
                installedGames.add(gameInfo);
        } else {
            downloadedGames.remove(gameInfo);
            installedGames.remove(gameInfo);
            updatableGames.remove(gameInfo);
        }
        try {
            dbManager.saveOrUpdate(gameInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands a prepared DownloadInfo straight to the service without touching any list or record.
     */
    public void addDownload(DownloadInfo downloadInfo) {
        downloadService.addDownload(downloadInfo);
    }


    public void pauseDownload(GameInfo gameInfo) {
        // Only states 198 and 201 turn into 193; any other state is kept, so pausing a finished
        // game sends its current state again.
        if(gameInfo.state == 198
                || gameInfo.state == 201){
            gameInfo.state = 193;
        }
        downloadService.pauseDownload(gameInfo.gameId);
        // Starts with the game's size and zero bytes, then takes the saved byte counts when a
        // DownloadInfo exists, so listeners keep the bar where it stopped.
        DownloadProgressInfo progressInfo = new DownloadProgressInfo(gameInfo.gameSize, 0, 0, 0, gameInfo.state);
        if (gameInfo.downloadInfo != null) {
            progressInfo.totalBytes = gameInfo.downloadInfo.mTotalBytes;
            progressInfo.currentBytes = gameInfo.downloadInfo.mCurrentBytes;
        }
        progressInfo.id = gameInfo.gameId;
        notifyProgress(progressInfo);
        // notifyProgress has already updated the cached copies; onDownloadProgress runs the full
        // handleProgress path, which updates them again and also tells the download listener and
        // the state listeners.
        onDownloadProgress(progressInfo);
    }


    /**
     * Removes the game from the downloading and downloaded lists, has the service delete the
     * download, and removes its database row and the EventInfo row keyed by its package.
     */
    public void deleteGame(GameInfo gameInfo) {
        downloadingGames.remove(gameInfo);
        downloadedGames.remove(gameInfo);
        downloadService.deleteDownload(gameInfo.gameId);
        try {
            dbManager.deleteById(GameInfo.class, gameInfo.gameId);
            dbManager.deleteById(EventInfo.class, gameInfo.gamePackage);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // An installed game keeps 202, so deleting its download does not make it look uninstalled;
        // any other state falls to 0.
        if (gameInfo.state != 202) {
            gameInfo.state = 0;
        }
        // totalBytes starts at 0 here, unlike pauseDownload, and is filled only when the game has
        // a DownloadInfo.
        DownloadProgressInfo progressInfo = new DownloadProgressInfo(0, 0, 0, 0, gameInfo.state);

        if (gameInfo.downloadInfo != null) {
            progressInfo.totalBytes = gameInfo.downloadInfo.mTotalBytes;
            progressInfo.currentBytes = gameInfo.downloadInfo.mCurrentBytes;
        }
        progressInfo.id = gameInfo.gameId;
        notifyProgress(progressInfo);
        onDownloadProgress(progressInfo);
    }

    public void resumeAllDownloads() {
        downloadService.resumeAll();
    }


    /**
     * Loops over a copy, so deleteGame and selectedGames.remove can shrink the very list passed in
     * (deleteAllGames passes the status lists themselves) without breaking the loop.
     */
    public void batchOperate(List<GameInfo> selectedGames,int operateMode,boolean isTop){
        List<GameInfo> tmpInfo = new ArrayList<GameInfo>();
        tmpInfo.addAll(selectedGames);
        for(GameInfo game:tmpInfo){
            if(operateMode == DELETE_MODE){
                // Without isTop, delete only touches games whose isSelect is set; with isTop every
                // game in the list is deleted.
                if(!game.isSelect && !isTop){
                   continue;
                }
                game.isSelect = false;
                deleteGame(game);
                selectedGames.remove(game);
            }
            else if(operateMode == PAUSE_MODE){
                pauseDownload(game);
            }
        }
        tmpInfo.clear();
    }

    /**
     * These getters return the live lists, so a caller that changes one changes the manager's
     * state.
     */
    public List<GameInfo> getDownloadingGames() {
        return downloadingGames;
    }

    public List<GameInfo> getDownloadedGames() {
        return downloadedGames;
    }

    public List<GameInfo> getInstalledGames() {
        return installedGames;
    }

    public List<GameInfo> getUpdatableGames() {
        return updatableGames;
    }

    public void addListener(String key, DataChangeListener listener) {
        listeners.put(key, listener);
    }

    public void removeListener(String key) {
        listeners.remove(key);
    }

    public void setDownloadListener(DownloadListener listener) {
        downloadListener = listener;
    }

    /**
     * Every registered listener gets the same id and state; called after each progress update and
     * after a package install or removal that matched a record.
     */
    public void notifyListeners(String gameId, int state) {
        Set<String> keys = listeners.keySet();
        for (String key : keys) {
            listeners.get(key).onStateChanged(gameId, state);
        }
    }

    /*********************** 游戏状态规则仲裁 ******************************/

    public void refreshGameStates(List<GameInfo> gameInfos) {
        // Null input is ignored. h5 games get 20181123 and are skipped. Otherwise the first local
        // record with the same id, searched in downloading, downloaded, installed and then
        // updatable order, supplies the state; when none matches, the state the object arrived
        // with is kept.
        if (gameInfos == null) return;
        //刷新游戏状态（安装,更新,未安装，打开）
        for (GameInfo gameInfo : gameInfos) {
            //h5游戏使用单独的状态
            if("h5".equals(gameInfo.gamePlatform)){
                gameInfo.state = 20181123;
                continue;
            }
            GameInfo existingGame = findGameById(downloadingGames, gameInfo.gameId);
            if (existingGame == null) existingGame = findGameById(downloadedGames, gameInfo.gameId);
            if (existingGame == null) existingGame = findGameById(installedGames, gameInfo.gameId);
            if (existingGame == null) existingGame = findGameById(updatableGames, gameInfo.gameId);

            if (existingGame != null) {
                // Example: local record at versionCode 5 in state 200, fetched game at versionCode
                // 6 gives state 0 and no copied DownloadInfo, so the newer version is treated as
                // not downloaded.
                gameInfo.state = (gameInfo.versionCode != existingGame.versionCode)? 0 : existingGame.state;
                if (gameInfo.state != 0) {
                    gameInfo.downloadInfo = existingGame.downloadInfo;
                }
            }
            // Only a game still at 0 whose package is installed is judged again; a game that took
            // a local download state keeps it even when its package is installed.
            if (containsPackage(installedPackageGames, gameInfo.gamePackage)
                    && gameInfo.state == 0) {

                resolveInstallState(gameInfo);

            }
        }
    }

    public void refreshGame(GameInfo gameInfo) {
        List<GameInfo> gameInfos = new ArrayList<>();
        gameInfos.add(gameInfo);
        refreshGameStates(gameInfos);
    }

    /**
     * Linear search that returns the first match; every listed record needs a non-null gameId.
     */
    public GameInfo findGameById(List<GameInfo> gameInfos, String gameId) {
        for (GameInfo info : gameInfos) {
            if (info.gameId.equals(gameId))
                return info;
        }
        return null;
    }

    /**
     * Null is ignored. Appends to the list stored under listId or creates one; duplicates are not
     * checked, so adding the same page twice shows it twice.
     */
    public void putGameList(int listId, List<GameInfo> gameInfos) {
        if (gameInfos == null) return;
        List<GameInfo> list = gameLists.get(listId);
        if (list != null) {
            list.addAll(gameInfos);
        } else {
            list = new ArrayList<GameInfo>();
            list.addAll(gameInfos);
            gameLists.put(listId, list);
        }
    }

    public void addGameToList(int listId, GameInfo gamInfo) {
        List<GameInfo> infos = new ArrayList<GameInfo>();
        infos.add(gamInfo);
        putGameList(listId, infos);
    }

    /**
     * Returns null when nothing is stored under listId.
     */
    public List<GameInfo> getGameList(int listId) {
        return gameLists.get(listId);
    }

    public void removeGameList(int listId) {
        gameLists.remove(listId);
    }

    /**
     * 更新进度
     */
    private void notifyProgress(DownloadProgressInfo progressInfo) {
        notifyProgressWithCallback(progressInfo, null);
    }

    /**
     * Applies one update to every record with its id in the page caches and in the downloading,
     * downloaded and installed lists (not updatableGames). Only page-cache records that reach 200
     * are collected as pending, and those are then moved from downloadingGames to downloadedGames.
     */
    private void notifyProgressWithCallback(DownloadProgressInfo progressInfo, GameStateCallback callback) {
        // Cleared first because updatePackageState uses the same list.
        pendingGames.clear();

        for (int i = 0; i < gameLists.size(); i++) {
            // 获得相同key的value
            int key = gameLists.keyAt(i);
            List<GameInfo> gameInfos = gameLists.get(key);
            for (GameInfo gameInfo : gameInfos) {
                updateGameProgress(progressInfo, gameInfo, callback);
                if (gameInfo.state == 200) {
                    pendingGames.add(gameInfo);
                }
            }
        }

        for (GameInfo gameInfo : downloadingGames) {
            updateGameProgress(progressInfo, gameInfo, callback);
        }

        for (GameInfo gameInfo : downloadedGames) {
            updateGameProgress(progressInfo, gameInfo, callback);
        }

        for (GameInfo gameInfo : installedGames) {
            updateGameProgress(progressInfo, gameInfo, callback);
        }

        //下载完成的，移到downloadedGames中
        for (GameInfo gameInfo : pendingGames) {
            downloadingGames.remove(gameInfo);
            // Put at the front only when no downloaded record has the same package, so this path
            // never adds a second record for one package.
            if (!containsPackage(downloadedGames, gameInfo.gamePackage)) {
                downloadedGames.add(0, gameInfo);
            }
        }
    }

    /**
     * Records with another gameId are ignored. A match takes the update's state, gets a
     * DownloadInfo if it has none, keeps the progress object itself, runs the optional callback
     * and queues a state save. The progress object is shared, not copied, so all matching records
     * hold the same instance.
     */
    private void updateGameProgress(DownloadProgressInfo progressInfo, GameInfo gameInfo, GameStateCallback callback) {
        if (progressInfo.id.equals(gameInfo.gameId)) {
            gameInfo.state = progressInfo.state;
            Logger.debug(gameInfo.toString());
            if (gameInfo.downloadInfo == null) {
                gameInfo.downloadInfo = new DownloadInfo(gameInfo.gameId, gameInfo.gameName, gameInfo.gamePackage, gameInfo.md5);
                gameInfo.downloadInfo.name = gameInfo.gameName;
                gameInfo.downloadInfo.mUri = gameInfo.downloadUrl;
            }
            gameInfo.downloadInfo.mProgressInfo = progressInfo;
            if (callback != null) callback.onGameUpdated(gameInfo);
            saveGameState(gameInfo);
        }
    }

    /**
     * Writes only the state column on the executor; the record is read when the task runs, so the
     * state written is whatever it holds at that moment. Once release has shut the executor down,
     * the save is skipped.
     */
    public void saveGameState(final GameInfo gameInfo) {
        if (executor.isShutdown()) return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    dbManager.update(gameInfo, "state");
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /************************** 网络请求 ****************************/


    /**
     * 首页推荐数据
     */
    public static class RecommendParse {
        /**
         * The index endpoint fills resultList and the other one itemList; requestRecommend copies
         * resultList into itemList for the index, so later code reads only itemList.
         */
        public List<RecommendModel> resultList;
        public String specialCode = "";
        public List<RecommendModel> itemList;
    }

    public static class GameUpdateParse {
        /**
         * games may be null; requestVersionCheck then changes nothing and fires no success event.
         */
        public List<GameInfo> games;
    }

    /**
     * 获取推荐界面数据
     *
     * @param target 回调对象
     */
    public void requestRecommend(final Object target, final int pageSize, final int pageNumber, final int listId, final boolean clear, final boolean isIndex, final String callbackEvent, final String error) {
        // isIndex picks both the endpoint and the response field that holds the items.
        String url = isIndex ? "http://app.gamecenter.example/app/home/android/indexFirst" : "http://app.gamecenter.example/app/game/homeStyle";

        HttpRequest httpRequest = new HttpRequest.Builder()
                .init()
                .addParam("pageSize", pageSize)
                .addParam("pageNumber", pageNumber)
                .tag(url)
                .url(url)
                .build();
        httpRequest.executeAndParse(new HttpCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Failure reports the error code, message and isIndex under the error event name.
                CallbackManager.getInstance().invoke(error, target, true, errorCode, errorMessage, isIndex);
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                RecommendParse result = (RecommendParse) response.result;
                // With clear the page cache is emptied before this page is added, so page one
                // replaces the cache and later pages with clear false append to it.
                if (clear) removeGameList(listId);
                if (isIndex) {
                    result.itemList = result.resultList;
                    specialCode = result.specialCode;
                }
                // Only models with a non-null itemList feed games into the cache, each first
                // checked against local state; all models from one response go into the same
                // listId.
                for (RecommendModel model : result.itemList) {
                    if (model.itemList != null) {
                        refreshGameStates(model.itemList);
                        putGameList(listId, model.itemList);
                    }
                    // Index models are shifted by 10, so style 1 from the index becomes 11 and
                    // cannot clash with styles from the other endpoint.
                    if (isIndex) model.style += 10;
                }
                CallbackManager.getInstance().invoke(callbackEvent, target, true, result.itemList, clear, isIndex);
            }
        }, RecommendParse.class);
    }

    /**
     * 获取游戏详情
     *
     * @param gameId        the game's gameId
     * @param callbackEvent callback event
     */
    public void requestGameDetail(final Object target, String gameId, final int listId, final String callbackEvent, final String error) {
        // Any pending detail request with the same tag is cancelled first, so only the newest one
        // delivers.
        HttpClient.getInstance().cancelRequest("http://app.gamecenter.example/app/game/game");
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .init()
                .url("http://app.gamecenter.example/app/game/game");
        builder.tag("http://app.gamecenter.example/app/game/game");
        builder.addParam("gameId", gameId);
        builder.build().executeAndParse(new HttpCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                CallbackManager.getInstance().invoke(error, target, true, errorCode, errorMessage);
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                GameInfo gameInfo = (GameInfo) response.result;
                List<GameInfo> infos = new ArrayList<>();
                infos.add(gameInfo);
                refreshGameStates(infos);
                // The cache for listId always ends up holding just this one game.
                removeGameList(listId);
                putGameList(listId, infos);
                CallbackManager.getInstance().invoke(callbackEvent, target, true, response.result);
            }
        }, GameInfo.class);
    }

    /**
     * Unlike requestPagedGamesByUrl, no earlier request with the same url is cancelled, so
     * overlapping requests can both deliver. params must be non-null; its entries are added first,
     * then pageNumber and pageSize.
     */
    public void requestPagedGames(final Object target, int pageSize, int pageNumber, Map<String, Object> params, String url, final int listId, final boolean clear, final String callbackEvent, final String error) {

        HttpRequest.Builder builder = new HttpRequest.Builder()
                .init()
                .url(url);
        builder.tag(url);
        for (String key : params.keySet()) {
            builder.addParam(key, params.get(key));
        }
        builder.addParam("pageNumber", pageNumber);
        builder.addParam("pageSize", pageSize);
        builder.build().executeAndParse(new HttpCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                CallbackManager.getInstance().invoke(error, target, true, errorCode, errorMessage);
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {

                if (clear) removeGameList(listId);
                GameListParse parse = (GameListParse) response.result;
                // A null item list is ignored by both calls, and the success event still fires
                // with the parse.
                refreshGameStates(parse.getItemList());
                putGameList(listId, parse.getItemList());
                CallbackManager.getInstance().invoke(callbackEvent, target, true, parse, clear);
            }
        }, GameListParse.class);
    }

    /**
     * 获取一个游戏的预约详情
     *
     * @param gameId 游戏id
     * @param listId 缓存的id
     */
    public void requestBookingDetail(final Object target, String gameId, final int listId, final String callbackEvent, final String error) {
        // Cancels a pending request with the same tag so only the newest booking detail arrives;
        // on success the cache for listId holds just this game.
        HttpClient.getInstance().cancelRequest("http://app.gamecenter.example/app/gameFour/bookingGameDetails");
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .init()
                .url("http://app.gamecenter.example/app/gameFour/bookingGameDetails");
        builder.tag("http://app.gamecenter.example/app/gameFour/bookingGameDetails");
        builder.addParam("gameId", gameId);
        builder.build().executeAndParse(new HttpCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                CallbackManager.getInstance().invoke(error, target, true, errorCode, errorMessage);
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                GameInfo gameInfo = (GameInfo) response.result;
                List<GameInfo> infos = new ArrayList<>();
                infos.add(gameInfo);
                refreshGameStates(infos);
                removeGameList(listId);
                putGameList(listId, infos);
                CallbackManager.getInstance().invoke(callbackEvent, target, true, response.result);
            }
        }, GameInfo.class);
    }

    /**
     * Same as requestPagedGames except that an earlier request with this url is cancelled first.
     */
    public void requestPagedGamesByUrl(final Object target, int pageSize, int pageNumber, Map<String, Object> params, String url, final int listId, final boolean clear, final String callbackEvent, final String error) {
        HttpClient.getInstance().cancelRequest(url);
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .init()
                .url(url);
        builder.tag(url);
        for (String key : params.keySet()) {
            builder.addParam(key, params.get(key));
        }
        builder.addParam("pageNumber", pageNumber);
        builder.addParam("pageSize", pageSize);
        builder.build().executeAndParse(new HttpCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                CallbackManager.getInstance().invoke(error, target, true, errorCode, errorMessage);
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {

                if (clear) removeGameList(listId);
                GameListParse parse = (GameListParse) response.result;
                refreshGameStates(parse.getItemList());
                putGameList(listId, parse.getItemList());
                CallbackManager.getInstance().invoke(callbackEvent, target, true, parse, clear);
            }
        }, GameListParse.class);
    }

    public void requestMixedGames(final Object target,int pageSize, int pageNumber,  String url, final int listId, final boolean clear, final String callbackEvent, final String error) {
        HttpClient.getInstance().cancelRequest(url);
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .init()
                .url(url);
        builder.tag(url);
        builder.addParam("pageNumber", pageNumber);
        builder.addParam("pageSize", pageSize);
        builder.build().executeAndParse(new HttpCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                CallbackManager.getInstance().invoke(error, target, true, errorCode, errorMessage);
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {

                if (clear) removeGameList(listId);
                GameListParse parse = (GameListParse) response.result;
                refreshGameStates(parse.getItemList());
                // Online games are checked against local state too and cached after the item list,
                // so the cache holds items first and online games after them.
                refreshGameStates(parse.onlineGames);
                List<GameInfo> games = new ArrayList<GameInfo>();
                games.addAll(parse.getItemList());
                games.addAll(games.size(),parse.onlineGames);
                putGameList(listId, games);
                CallbackManager.getInstance().invoke(callbackEvent, target, true, parse, clear);
            }
        }, GameListParse.class);


    }

    /********************* 预约 *************************/

    /**
     * 预约一个游戏
     *
     * @param context 被点击的widget所处的activity
     * @param game    游戏
     */

    public void reserveGame(final Context context, final GameInfo game) {
        // Only a BaseActivity can show the progress dialog, toasts and login prompt; any other
        // context just logs a warning and nothing is sent.
        final BaseActivity activity = (context instanceof BaseActivity) ? (BaseActivity) context : null;
        if (activity != null) {
            // When checkLoggedIn returns false it has already shown the login dialog, so no
            // request is made.
            if (!checkLoggedIn(activity)) {
                Logger.warn("未登录");
                return;
            }
            activity.showProgressDialog("预约中...");
            HttpClient.getInstance().cancelRequest("http://app.gamecenter.example/app/gameFour/reservationGames");
            HttpRequest.Builder builder = new HttpRequest.Builder()
                    .init()
                    .url("http://app.gamecenter.example/app/gameFour/reservationGames");
            builder.tag("http://app.gamecenter.example/app/gameFour/reservationGames");
            builder.addParam("gameId", game.gameId);
            // Only success or failure matters here, so the response is not parsed into a type.
            builder.build().execute(new HttpCallback() {
                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    activity.showToast(errorMessage);
                    activity.dismissProgressDialog();
                }

                @Override
                public void onSuccess(int code, HttpResponse response) {
                    activity.showToast("预约成功，新游上线第一时间提醒您");
                    activity.dismissProgressDialog();
                    // toProgressInfo gives the game's stored progress with its current state, so
                    // handleProgress keeps the download state and the callback raises the count
                    // and sets the flag on each matching record it visits.
                    DownloadProgressInfo progressInfo = toProgressInfo(game);
                    handleProgress(progressInfo, new GameStateCallback() {
                        @Override
                        public void onGameUpdated(GameInfo gameInfo) {
                            gameInfo.reservationTotal++;
                            gameInfo.reservation = true;
                        }
                    });
                    // Broadcast after the local records are updated, so receivers read the new
                    // reservation values.
                    CallbackManager.getInstance().invokeAll("onHomeDataChange", true);
                }
            });
        } else {
            Logger.warn("context需要传 BaseActivity");
        }
    }

    /**
     * 取消预约
     *
     * @param context 被点击的widget所处的activity
     * @param game    游戏
     */

    public void cancelReservation(final Context context, final GameInfo game) {
        // Mirrors reserveGame: same context and login checks, and on success each matching record
        // loses its reservation flag and one from its count.
        final BaseActivity activity = (context instanceof BaseActivity) ? (BaseActivity) context : null;
        if (activity != null) {
            if (!checkLoggedIn(activity)) {
                Logger.warn("未登录");
                return;
            }
            activity.showProgressDialog("取消预约...");
            HttpClient.getInstance().cancelRequest("http://app.gamecenter.example/app/gameFour/deleteReservationGames");
            HttpRequest.Builder builder = new HttpRequest.Builder()
                    .init()
                    .url("http://app.gamecenter.example/app/gameFour/deleteReservationGames");
            builder.tag("http://app.gamecenter.example/app/gameFour/deleteReservationGames");
            builder.addParam("gameId", game.gameId);
            builder.build().execute(new HttpCallback() {
                @Override
                public void onFailure(int errorCode, String errorMessage) {
                    activity.showToast(errorMessage);
                    activity.dismissProgressDialog();
                }

                @Override
                public void onSuccess(int code, HttpResponse response) {
                    activity.dismissProgressDialog();
                    DownloadProgressInfo progressInfo = toProgressInfo(game);
                    handleProgress(progressInfo, new GameStateCallback() {
                        @Override
                        public void onGameUpdated(GameInfo gameInfo) {
                            gameInfo.reservation = false;
                            gameInfo.reservationTotal--;
                        }
                    });
                    CallbackManager.getInstance().invokeAll("onHomeDataChange", true);
                    // Shown after the records and home data have been updated, unlike reserveGame,
                    // which shows its toast first.
                    activity.showToast("预约已取消");
                }
            });
        } else {
            Logger.warn("context需要传 BaseActivity");
        }
    }

    /**
     * isStateShown counts as logged in. Otherwise a two-button dialog is shown and false is
     * returned at once; the click handler opens the login activity by class name, so no
     * compile-time link to it is needed.
     */
    private boolean checkLoggedIn(final BaseActivity activity) {
        if (activity.isStateShown()) {
            return true;
        }
        DialogUtils.createDialog(activity,
                "需要登录账户才能预约游戏哦",
                "",
                "关闭", "立即登录", true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a click reported with which 0 opens login; which value each button
                        // gives comes from DialogUtils.
                        if (which == 0) {
                            try {
                                Class<?> loginActivityClass
                                        = Class.forName("com.drararia.sy233.home.usercenter.LoginActivity");
                                activity.startActivity(new Intent(activity, loginActivityClass));
                            } catch (ClassNotFoundException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                })
                .show();
        return false;
    }

    /************** 检测更新 ************/

    public void requestVersionCheck(final Object target, final int listId, final String callbackEvent, final String error) {
        // A pending check with the same tag is cancelled first.
        HttpClient.getInstance().cancelRequest("http://app.gamecenter.example/app/game/checkversion");
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .init()
                .url("http://app.gamecenter.example/app/game/checkversion");
        builder.tag("http://app.gamecenter.example/app/game/checkversion");
        // Every installed non-system package is sent as an object with versionCode and
        // packageName, all in one JSON array under games.
        JSONArray jsonArray = new JSONArray();
        for (GameInfo info : installedPackageGames) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("versionCode", info.versionCode);
                jsonObject.put("packageName", info.gamePackage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        builder.addParam("games", jsonArray);
        builder.build().executeAndParse(new HttpCallback() {
            @Override
            public void onFailure(int errorCode, String errorMessage) {
                CallbackManager.getInstance().invoke(error, target, true, errorCode, errorMessage);
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                GameUpdateParse updateGamesInfo = (GameUpdateParse) response.result;
                List<GameInfo> updateList = new ArrayList<>();
                // A null games list ends the handler without firing the success event.
                if (updateGamesInfo.games != null) {
                    //去重,将已下载，下载中，已安装列表中版本号相同的游戏滤除
                    for (GameInfo info : updateGamesInfo.games) {
                        filterUpdatedGames(updateList, downloadingGames, info);
                        filterUpdatedGames(updateList, downloadedGames, info);
                        filterUpdatedGames(updateList, installedGames, info);
                    }
                    // removeAll compares with equals, so every server game collected as not newer
                    // leaves the update set.
                    updateGamesInfo.games.removeAll(updateList);
                    //去完重之后，刷新最新游戏的状态
                    refreshGameStates(updateGamesInfo.games);
                    // putGameList copies the elements into the cache, so clearing updateList next
                    // leaves the cached games in place.
                    putGameList(listId, updateList);

                    // updateList is reused: emptied, filled with the remaining server games
                    // without duplicates, cached after them, and copied into updatableGames.
                    updateList.clear();
                    for (GameInfo info : updateGamesInfo.games) {
                        if (!updateList.contains(info)) {
                            updateList.add(info);
                        }
                    }
                    putGameList(listId, updateList);
                    updatableGames.clear();
                    updatableGames.addAll(updateList);

                    CallbackManager.getInstance().invoke(callbackEvent, target, true);
                }
            }
        }, GameUpdateParse.class);
    }

    /**
     * Called for one server game and one local list. A local record with the same id and a lower
     * versionCode is removed from that list; an equal or higher one puts the server game into
     * updateList; no local record changes nothing.
     */
    private void filterUpdatedGames(List<GameInfo> updateList, List<GameInfo> downloadedGamesList, GameInfo updateInfo) {
        GameInfo downloadedInfo = findGameById(downloadedGamesList, updateInfo.gameId);
        if (downloadedInfo != null) {
            if (updateInfo.versionCode > downloadedInfo.versionCode) {
                //版本号增大，说明有新版，从相应列表中移除
                downloadedGamesList.remove(downloadedInfo);
            } else {
                updateList.add(updateInfo);
            }
        }
    }

    public void onPackageInstalled(String packageName) {
        updatePackageState(packageName, 202);
    }

    /**
     * Removal is handled 2600 ms later on the handler, with state 203.
     */
    public void onPackageUninstalledDelayed(final String packageName) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updatePackageState(packageName, 203);
            }
        }, 2600);
    }

    /**
     * applyPackageState collects every cached and listed record with this package in pendingGames
     * and sets its state; the loop below then moves those records between lists, after which
     * analytics, installedPackageGames and listeners are updated.
     */
    private void updatePackageState(String packageName, int state) {
        pendingGames.clear();
        for (int i = 0; i < gameLists.size(); i++) {
            // 获得相同key的value
            int key = gameLists.keyAt(i);
            List<GameInfo> gameInfos = gameLists.get(key);

            for (GameInfo gameInfo : gameInfos) {
                applyPackageState(packageName, state, gameInfo);
            }
        }

            for (GameInfo gameInfo : downloadingGames) {
                applyPackageState(packageName, state, gameInfo);
            }

            for (GameInfo gameInfo : downloadedGames) {
                applyPackageState(packageName, state, gameInfo);
            }

            for (GameInfo gameInfo : installedGames) {
                applyPackageState(packageName, state, gameInfo);
            }

            //按安装或卸载结果调整游戏所在的列表
            for (GameInfo gameInfo : pendingGames) {
                // On install each record is removed from all four lists and put into
                // installedGames unless a record with that package is already there or its gameId
                // is empty.
                if (state == 202) {
                    removeGameEverywhere(gameInfo);
                    if (!containsPackage(installedGames, gameInfo.gamePackage) && !TextUtils.isEmpty(gameInfo.gameId)) {
                        installedGames.add(gameInfo);
                    }
                } else if (state == 203) {
                    // On removal only records that were installed or updatable move; a record
                    // already in downloading or downloaded stays where it is.
                    if (containsPackage(installedGames, gameInfo.gamePackage)
                            || containsPackage(updatableGames, gameInfo.gamePackage)) {
                        removeGameEverywhere(gameInfo);
                        // checkApkFile set 200 when the apk is still on disk, so the record goes
                        // back to downloadedGames; otherwise it returns to downloadingGames at
                        // state 0.
                        if (gameInfo.state == 200) {
                            if (!containsPackage(downloadedGames, gameInfo.gamePackage)) {
                                downloadedGames.add(0, gameInfo);
                            }
                        } else {
                            if (!containsPackage(downloadingGames, gameInfo.gamePackage)) {
                                downloadingGames.add(0, gameInfo);
                            }
                        }
                    }
                }

            }

            // On install a stored EventInfo for the package is reported under code "30", deleted
            // and uploaded; with no stored EventInfo nothing is reported.
            if (state == 202) {
                EventInfo eventInfo = EventDao.getInstance(context).findByPackage(packageName);
                if (eventInfo != null) {
                    Map<String, Object> extraInfo = EventDao.getInstance(context).buildInstallParams(eventInfo);
                    AnalyticsHelper.report(context, "30", extraInfo);
                    EventDao.getInstance(context).deleteByPackage(eventInfo.packageName);
                    ReportUploader.getInstance(context).upload();
                }
            } else {
                // On removal every record for the package leaves installedPackageGames.
                removeByPackage(installedPackageGames, packageName);
            }

            // Only the first pending record is added to or removed from installedPackageGames and
            // announced to listeners; an installed package that no record mentions is not added.
            if (pendingGames.size() > 0) {
                GameInfo tmp = pendingGames.get(0);
                if (state == 202) {
                    installedPackageGames.add(tmp);
                } else {
                    installedPackageGames.remove(tmp);
                }
                notifyListeners(pendingGames.get(0).gameId, pendingGames.get(0).state);
            }

    }

    /**
     * Removes through the iterator so the list can shrink while it is walked; each record needs a
     * non-null gamePackage.
     */
    private void removeByPackage(List<GameInfo> gameInfoList, String packageName) {
        Iterator<GameInfo> it = gameInfoList.iterator();
        while (it.hasNext()) {
            GameInfo game = it.next();
            if (game.gamePackage.equals(packageName)) {
                it.remove();
            }
        }
    }

    /**
     * A match joins pendingGames once per list it was found in. Install sets 202; removal sets 0
     * and lets checkApkFile raise it to 200; updateGameProgress then spreads the state to every
     * copy with the same id and saves it.
     */
    private void applyPackageState(String packageName, int state, GameInfo gameInfo) {
        if (packageName.equals(gameInfo.gamePackage)) {
            pendingGames.add(gameInfo);
            if (state == 202) {
                gameInfo.state = state;
            } else if (state == 203) {
                gameInfo.state = 0;
                checkApkFile(gameInfo, state);
            }
            updateGameProgress(toProgressInfo(gameInfo), gameInfo, null);
        }
    }

    //检查apk文件是否存在
    private void checkApkFile(GameInfo gameInfo, int state) {
        String fileName = gameInfo.gameName + gameInfo.gameId + ".apk";
        String targetPath = new File(DownloadPathUtil.getFilePath(context, fileName)).getAbsolutePath();
        File apkFile = new File(targetPath);
        if (!apkFile.exists()) {
            gameInfo.state = 0;
        } else {
            if (!TextUtils.isEmpty(gameInfo.gameId)) {
                gameInfo.state = 200;
            }
        }
    }

    /**
     * When the game already holds a progress object, that object itself is returned with its state
     * overwritten, so the byte counts stay and the game's stored progress changes too; otherwise a
     * new zero-progress record sized to gameSize is built.
     */
    @NonNull
    private DownloadProgressInfo toProgressInfo(GameInfo gameInfo) {
        DownloadProgressInfo progressInfo;
        if (gameInfo.downloadInfo == null || gameInfo.downloadInfo.mProgressInfo == null) {
            progressInfo = new DownloadProgressInfo(gameInfo.gameSize, 0, 0, 0, gameInfo.state);
            progressInfo.id = gameInfo.gameId;
        } else {
            progressInfo = gameInfo.downloadInfo.mProgressInfo;
            progressInfo.state = gameInfo.state;
        }
        return progressInfo;
    }

    /**
     * Scans the whole list and reports whether any record has the package; each record needs a
     * non-null gamePackage.
     */
    private boolean containsPackage(List<GameInfo> list, String packageName) {
        boolean contains = false;
        for (GameInfo game : list) {
            if (game.gamePackage.equals(packageName)) {
                contains = true;
            }
        }
        return contains;
    }


    /**
     * 获取游戏当前对应的安装状态
     */
    private void resolveInstallState(GameInfo gameInGameLists) {
        GameInfo gameInstalled = null;
        for (GameInfo game : installedPackageGames) {
            if (gameInGameLists.gamePackage.equals(game.gamePackage)) {
                gameInstalled = game;
                break;
            }
        }
        if (gameInstalled != null &&
                gameInstalled.versionCode < gameInGameLists.versionCode && gameInGameLists.state == 0 ) {
            gameInGameLists.state = 204;
        } else {
            gameInGameLists.state = 202;
        }
    }

    /**
     * Reads the saved download row by id; returns null when there is none or the read fails.
     */
    public DownloadInfo getDownloadInfo(String gameId) {
        try {
            return dbManager.findById(DownloadInfo.class, gameId);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Counts downloading plus updatable games; handleProgress broadcasts this number when it
     * changes.
     */
    public int getActiveCount() {
        return downloadingGames.size() + updatableGames.size();
    }

    // 按游戏当前状态重新分发进度
    public void notifyGameProgress(GameInfo gameInfo) {
        onDownloadProgress(toProgressInfo(gameInfo));
    }

    /**
     * Runs on each record one update matches, after its state and progress are set and before the
     * state save is queued.
     */
    public interface GameStateCallback {
        void onGameUpdated(GameInfo gameInfo);
    }


    @Override
    public void onDownloadProgress(DownloadProgressInfo progressInfo) {
        handleProgress(progressInfo, null);
    }

    /**
     * Order: the download listener sees the raw update first; then the active count is broadcast
     * if it changed; then the state is handled; last every record is updated and the listeners are
     * told.
     */
    public void handleProgress(DownloadProgressInfo progressInfo, GameStateCallback callback) {
        if (downloadListener != null)
            downloadListener.onProgress(progressInfo);
        int count = getActiveCount();
        // downloadCount keeps the last broadcast count. Example: going from 2 active to 1
        // broadcasts 1, and a further update still at 1 broadcasts nothing.
        if (count != downloadCount) {
            downloadCount = count;
            CallbackManager.getInstance().invokeAll("setDownCount", true, count);
        }
        Logger.debug(progressInfo.toString());

        switch (progressInfo.state) {
            case 0:
            case 193:
            case 198:
            case 201:
            case 202:
            case 204:
            case 206:
            case 207:
            case 20181123:
                break;
            case 200: //下载完毕

                // Reset to 0 so the next update broadcasts the count again, even when it has not
                // changed.
                downloadCount = 0;

                DownloadInfo downloadInfo = getDownloadInfo(progressInfo.id);

                //统计下载安装数据start
                EventInfo eventInfo = downloadInfo != null
                        ? EventDao.getInstance(context).findByPackage(downloadInfo.packageName) : null;
                if (eventInfo != null) {
                    Map<String, Object> extraInfo = EventDao.getInstance(context).buildDownloadParams(eventInfo);
                    AnalyticsHelper.report(context, "20", extraInfo);
                    ReportUploader.getInstance(context).upload();
                }
                //结束
                if (downloadInfo != null && downloadInfo.isAutoInstall == 1) {
                    String path = DownloadPathUtil.getFilePath(context,downloadInfo.mFileName);
                    File apkFile = new File(path);
                    if (apkFile.exists()) {
                        CallbackManager.getInstance().invokeAll("checkPackageInstalls", true, apkFile.getAbsolutePath());
                    } else {
                        Toast.makeText(context, "安装包不存在", Toast.LENGTH_SHORT).show();
                    }
                }

                break;
            // Any state not listed above counts as an error: its message, if one exists, is shown,
            // and the update continues as 193, so records and listeners see 193 instead of the
            // error code.
            default:
                String tip = DownloadErrorMessages.getMessage(progressInfo.state);
                if (!TextUtils.isEmpty(tip)) {
                    Toast.makeText(context.getApplicationContext(), tip, Toast.LENGTH_SHORT).show();
                }
                progressInfo.state = 193;
                break;
        }

        // The callback only runs in here, so it sees each record after the state handling above.
        notifyProgressWithCallback(progressInfo, callback);
        notifyListeners(progressInfo.id, progressInfo.state);
    }

    int downloadCount = 0;

    @Override
    public void onDownloadInfoChanged(DownloadInfo downloadInfo) {

    }

    @Override
    public void bindMessenger(Messenger messenger) {
        // From here on downloadService can be used; the service is given the connector's messenger
        // in return.
        downloadService = DownloadServiceProxy.fromMessenger(messenger);
        downloadService.updateClientMessenger(serviceConnector.getMessenger());
    }

    @Override
    public void onMessengerChanged(Messenger messenger) {

    }

    /**
     * Mode values compared in batchOperate.
     */
    public static int DELETE_MODE = 2;
    public static int PAUSE_MODE = 3;

    /**
     * isTop true deletes every record in each list whatever its selection; installedGames entries
     * leave through batchOperate's own remove, because deleteGame does not touch that list.
     */
    public void deleteAllGames() {
        batchOperate(downloadingGames, DELETE_MODE, true);
        batchOperate(downloadedGames, DELETE_MODE, true);
        batchOperate(installedGames, DELETE_MODE, true);
    }


    /**
     * Removes the record from the four status lists, leaving page caches and installedPackageGames
     * as they are.
     */
    public void removeGameEverywhere(GameInfo gameInfo) {
        downloadedGames.remove(gameInfo);
        downloadingGames.remove(gameInfo);
        installedGames.remove(gameInfo);
        updatableGames.remove(gameInfo);
    }

    /**
     * Application exit, should clear all the data.
     */
    public void release() {
        // Runs first because pausing calls downloadService, which must still be bound.
        batchOperate(downloadingGames,PAUSE_MODE,true);
        gameLists.clear();
        listeners.clear();
        installedPackageGames.clear();
        downloadedGames.clear();
        downloadingGames.clear();
        installedGames.clear();
        serviceConnector.unbind(context);
        context.stopService(serviceIntent);
        // Tasks already queued still run after shutdown; saveGameState skips new ones.
        executor.shutdown();
        // Clearing the singleton makes the next getInstance build a new manager that reloads from
        // the database.
        instance = null;
    }
}
