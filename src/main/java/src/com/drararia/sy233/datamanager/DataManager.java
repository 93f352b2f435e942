/*
 * Tracks the games the user has installed, is downloading, has paused, has finished and can
 * update, and keeps those states in step with a download service and a local database. A
 * process-wide singleton builds these lists from the package manager and stored rows on a
 * background thread, then binds to DownloaderService. Status updates arrive through onProgress and
 * dispatchProgress. updateAllProgress writes each status into every cached copy of the game, saves
 * it and notifies the registered StatusListeners. HTTP loaders refresh the states of the games
 * they return against these lists, cache them in gameGroups by an integer key, and report back by
 * callback name through CallbackManager.
 */
package com.drararia.sy233.datamanager;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Messenger;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import analytics.AnalyticsTracker;
import analytics.EventManager;
import analytics.ReportManager;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.sy233.analytics.model.EventInfo;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.download.DownloadCallback;
import com.drararia.sy233.download.DownloadCommands;
import com.drararia.sy233.download.DownloadErrors;
import com.drararia.sy233.download.DownloadPathUtils;
import com.drararia.sy233.download.DownloadProgressInfo;
import com.drararia.sy233.download.DownloaderClientMarshaller;
import com.drararia.sy233.download.DownloaderMarshaller;
import com.drararia.sy233.download.DownloaderServiceMarshaller;
import com.drararia.sy233.download.impl.DownloadInfo;
import com.drararia.sy233.download.impl.DownloaderService;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.model.BannerParser;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.HomeNoticeParser;
import com.drararia.sy233.home.game.model.HomeStyleParser;
import com.drararia.sy233.home.game.model.RecommendModel;
import com.drararia.sy233.home.search.model.GameListParse;
import com.drararia.sy233.home.usercenter.LoginActivity;

import org.xutils.DbManager;
import app.imageload.AppStorage;
import app.util.Logger;

import app.http.ApiCallback;
import app.http.ApiRequest;
import app.http.ApiResponse;
import app.http.HttpClient2;
import app.http.HttpRequest;
import app.http.ResultListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.db.ex.DbException;

/**
 * Implements DownloadCallback so the download service can reach it through onMessengerBound and
 * onProgress.
 */
public class DataManager implements DownloadCallback {
    /**
     * Command sender to the download service; it stays null until onMessengerBound runs.
     * startDownload checks for null, but addDownload, pauseGame, deleteGame and resumeAll
     * dereference it directly, so they need binding to have happened first.
     */
    DownloadCommands downloader;
    /**
     * Holds only non-system apps from the package manager. checkVersions sends these to the
     * server, and updateStateByPackage edits the list on install and removal.
     */
    public ArrayList<GameInfo> installedGames = new ArrayList<>();
    /**
     * The state lists hold the same GameInfo objects that are moved between them. Callers may also
     * see these objects through the getters and through gameGroups.
     */
    private List<GameInfo> downloadingGames = new ArrayList<>();
    private List<GameInfo> pausedGames = new ArrayList<>();
    private List<GameInfo> updatableGames = new ArrayList<>();
    private List<GameInfo> finishedGames = new ArrayList<>();
    /**
     * Scratch list reused by updateAllProgress and updateStateByPackage; each clears it before
     * use.
     */
    private List<GameInfo> tempGames = new ArrayList<>();
    /**
     * Cached game lists keyed by the cacheKey of a loader. A GameInfo here may be a different
     * object from the managed copy with the same gameId, so progress is applied to both by id.
     */
    private SparseArray<List<GameInfo>> gameGroups = new SparseArray<>();

    private String tag = "";
    private Context context;

    private DbManager database;
    /**
     * Keyed by tag; registering a second listener under the same tag replaces the first.
     */
    private Map<String, StatusListener> callbacks;
    /**
     * A single listener that sees every progress update before any list is changed and before the
     * status remap for failures.
     */
    private ProgressListener listener;
    private Handler handler;
    /**
     * Kept so release stops the same service that the constructor started.
     */
    private Intent serviceIntent;

    private DownloaderMarshaller downloadService;
    /**
     * Three pooled threads do only the asynchronous state writes of saveGameAsync.
     */
    private ThreadPoolExecutor executor;

    /**
     * Registers with CallbackManager, opens the client connection to DownloaderService, starts the
     * database load on its own thread, then starts the service. The command sender arrives later
     * through onMessengerBound.
     */
    private DataManager(Context context) {
        this.context = context;
        CallbackManager.getInstance().register(this);
        downloadService = DownloaderClientMarshaller.createConnection(this, DownloaderService.class);
        downloadService.attach(context);

        executor = new ScheduledThreadPoolExecutor(3);
        // Handler() binds to the Looper of the constructing thread, so the first getInstance call
        // must come from a thread that has a Looper. markUninstalledDelayed posts to this handler.
        handler = new Handler();
        database = AppStorage.getDiskCache(context);

        // The package-manager query and the database read run off the calling thread. The state
        // lists may still be empty when the constructor returns.
        new Thread() {
            @Override
            public void run() {
                loadGamesFromDb();
            }
        }.start();

        callbacks = new HashMap<>();
        serviceIntent = new Intent(context, DownloaderService.class);
        // A failure to start the service is only printed, and construction still completes.
        try {
            context.startService(serviceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static DataManager instance;

    /**
     * Stores the application context rather than the passed one, so the singleton does not keep an
     * Activity alive. The method is synchronized, so concurrent first calls build only one
     * instance.
     */
    public static synchronized DataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataManager(context.getApplicationContext());
        }
        return instance;
    }

    public String getTag() {
        return tag;
    }

    /**
     * Rebuilds the state lists from stored GameInfo rows. State 200: the row goes to finished (set
     * to 202) if its package is installed, otherwise to paused. State 202: the row goes to
     * finished only if still installed, otherwise it is dropped. State 20181123 goes to finished.
     * Any other state goes to downloading. If a DownloadInfo row exists, the state is forced to
     * 193 and progress is rebuilt from the stored bytes; for example, 40 of 100 bytes gives a
     * total of 100, progress 40 and status 193.
     */
    private void loadGamesFromDb() {
        loadInstalledPackages();
        database = AppStorage.getDiskCache(context);
        try {
            List<GameInfo> list = database.findAll(GameInfo.class);
            if (list != null) {
                // Reverses the order findAll returned before the lists are filled.
                Collections.reverse(list);
                if (list != null && list.size() > 0)
                    for (GameInfo gameInfo : list) {
                        if (gameInfo.state == 200) {
                            if (containsPackage(installedGames, gameInfo.gamePackage)) {
                                gameInfo.state = 202;
                                finishedGames.add(gameInfo);
                            } else
                                pausedGames.add(gameInfo);
                        } else if (gameInfo.state == 202) {
                            if (containsPackage(installedGames, gameInfo.gamePackage)) {
                                finishedGames.add(gameInfo);
                            }
                        } else if (gameInfo.state == 20181123) {
                            finishedGames.add(gameInfo);
                        } else {
                            DownloadInfo downloadInfo = database.findById(DownloadInfo.class, gameInfo.gameId);
                            if (downloadInfo != null) {
                                gameInfo.state = 193;
                                DownloadProgressInfo progressInfo = new DownloadProgressInfo(downloadInfo.mTotalBytes, downloadInfo.mCurrentBytes,
                                        0L, 0, gameInfo.state);
                                progressInfo.apkId = gameInfo.gameId;
                                downloadInfo.mProgressInfo = progressInfo;
                                gameInfo.downloadInfo = downloadInfo;
                            }
                            downloadingGames.add(gameInfo);
                        }
                    }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the label, package, version name and version code of every installed package. A
     * package whose label lookup throws is skipped and the loop goes on.
     */
    private void loadInstalledPackages() {
        List<PackageInfo> apps = context.getPackageManager().getInstalledPackages(0);
        for (int i = 0; i < apps.size(); i++) {
            PackageInfo packageInfo = (PackageInfo) apps.get(i);
            GameInfo gameInfo = new GameInfo();
            try {
                gameInfo.gameName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
                gameInfo.gamePackage = packageInfo.packageName;
                gameInfo.gameVersion = packageInfo.versionName;
                gameInfo.versionCode = packageInfo.versionCode;
                // Bit 1 of ApplicationInfo.flags is FLAG_SYSTEM, so only apps without it are kept.
                if ((packageInfo.applicationInfo.flags & 1) == 0) {
                    installedGames.add(gameInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing until the service is bound. Otherwise it builds a fresh DownloadInfo from the
     * game, marks the game 198 and puts it at the head of downloading. It saves the row, pushes
     * the 198 state to all copies and then queues the download with the service.
     */
    public void startDownload(GameInfo gameInfo) {
        if (downloader != null) {
            DownloadInfo downloadInfo = new DownloadInfo(gameInfo.gameId, gameInfo.gameName, gameInfo.gamePackage, gameInfo.md5);
            downloadInfo.name = gameInfo.gameName;
            downloadInfo.mUri = gameInfo.downloadUrl;
            downloadInfo.mTotalBytes = gameInfo.gameSize;
            gameInfo.downloadInfo = downloadInfo;
            gameInfo.state = 198;
            DownloadProgressInfo progressInfo = new DownloadProgressInfo(gameInfo.gameSize, 0, 0, 0, gameInfo.state);
            if (gameInfo.downloadInfo != null)
                progressInfo.overallProgress = gameInfo.downloadInfo.mCurrentBytes;
            progressInfo.apkId = gameInfo.gameId;
            // contains uses equals, so a game already in the list is not added twice.
            if (!downloadingGames.contains(gameInfo))
                downloadingGames.add(0, gameInfo);
            // Drops the game from paused, finished and updatable and saves the full row before the
            // service is told, so a restart finds the row.
            updateGameLists(gameInfo, false);
            // Only updates the lists and copies. The listener and StatusListeners are not told on
            // this path.
            notifyProgress(progressInfo);
            downloader.addDownload(downloadInfo);
        }
    }

    /**
     * With finished true, the game is added to finished if it is absent, and its other lists are
     * left as they are. With false, it is removed from paused, finished and updatable but kept in
     * downloading. Either way the whole row is saved, and a save failure is only printed.
     */
    public void updateGameLists(GameInfo gameInfo, boolean finished) {
        if (finished) {
            if (!finishedGames.contains(gameInfo)) {
                finishedGames.add(gameInfo);
            }
        } else {
            pausedGames.remove(gameInfo);
            finishedGames.remove(gameInfo);
            updatableGames.remove(gameInfo);
        }
        try {
            database.saveOrUpdate(gameInfo);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public void addDownload(DownloadInfo downloadInfo) {
        downloader.addDownload(downloadInfo);
    }

    /**
     * Only states 198 and 201 become 193; any other state is sent unchanged. The update goes
     * through notifyProgress and then through onProgress. The second path also reaches the
     * listener, the download count and the StatusListeners.
     */
    public void pauseGame(GameInfo gameInfo) {
        if (gameInfo.state == 198 || gameInfo.state == 201) {
            gameInfo.state = 193;
        }
        downloader.pauseDownload(gameInfo.gameId);
        DownloadProgressInfo progressInfo = new DownloadProgressInfo(gameInfo.gameSize, 0, 0, 0, gameInfo.state);
        if (gameInfo.downloadInfo != null) {
            progressInfo.overallTotal = gameInfo.downloadInfo.mTotalBytes;
            progressInfo.overallProgress = gameInfo.downloadInfo.mCurrentBytes;
        }
        progressInfo.apkId = gameInfo.gameId;
        notifyProgress(progressInfo);
        onProgress(progressInfo);
    }

    /**
     * Removes the game from downloading and paused, cancels it in the service, and deletes its
     * GameInfo row by gameId and its EventInfo row by package. An installed game (202) keeps that
     * state so views still show it as installed; every other state drops to 0. Finished and
     * updatable lists are not touched here; batchOperate removes the game from the list it was
     * iterating.
     */
    public void deleteGame(GameInfo gameInfo) {
        downloadingGames.remove(gameInfo);
        pausedGames.remove(gameInfo);
        downloader.deleteDownload(gameInfo.gameId);
        try {
            database.deleteById(GameInfo.class, gameInfo.gameId);
            database.deleteById(EventInfo.class, gameInfo.gamePackage);
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (gameInfo.state != 202) {
            gameInfo.state = 0;
        }
        DownloadProgressInfo progressInfo = new DownloadProgressInfo(0, 0, 0, 0, gameInfo.state);
        if (gameInfo.downloadInfo != null) {
            progressInfo.overallTotal = gameInfo.downloadInfo.mTotalBytes;
            progressInfo.overallProgress = gameInfo.downloadInfo.mCurrentBytes;
        }
        progressInfo.apkId = gameInfo.gameId;
        notifyProgress(progressInfo);
        onProgress(progressInfo);
    }

    public void resumeAll() {
        downloader.resumeAll();
    }

    /**
     * Action codes for batchOperate; no other value does anything there.
     */
    public static int ACTION_DELETE = 2;
    public static int ACTION_PAUSE = 3;

    /**
     * Iterates a copy because deleteGame and the remove below change lists that may be originList
     * itself. A delete skips unselected games unless isAll is true, and clears isSelect on the
     * games it deletes. A pause applies to every game in the list whatever isSelect says.
     */
    public void batchOperate(List<GameInfo> originList, int action, boolean isAll) {
        List<GameInfo> list = new ArrayList<>();
        list.addAll(originList);
        for (GameInfo gameInfo : list) {
            if (action == ACTION_DELETE) {
                if (!gameInfo.isSelect && !isAll) {
                    continue;
                }
                gameInfo.isSelect = false;
                deleteGame(gameInfo);
                originList.remove(gameInfo);
            } else if (action == ACTION_PAUSE) {
                pauseGame(gameInfo);
            }
        }
        list.clear();
    }

    /**
     * The getters return the live lists, not copies, so changes by callers change the state of the
     * manager.
     */
    public List<GameInfo> getDownloadingGames() {
        return downloadingGames;
    }

    public List<GameInfo> getPausedGames() {
        return pausedGames;
    }

    public List<GameInfo> getFinishedGames() {
        return finishedGames;
    }

    public List<GameInfo> getUpdatableGames() {
        return updatableGames;
    }

    public void registerCallback(String tag, StatusListener callback) {
        callbacks.put(tag, callback);
    }

    public void unregisterCallback(String tag) {
        callbacks.remove(tag);
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Calls every registered StatusListener with the same id and state. With no listeners it does
     * nothing.
     */
    public void notifyCallbacks(String gameId, int state) {
        for (String key : callbacks.keySet()) {
            callbacks.get(key).notifyStatus(gameId, state);
        }
    }

    /**
     * Sets the state of freshly fetched games from the managed copies. standAlone 3 forces
     * 20181123. Otherwise the first copy with the same gameId is searched in downloading, paused,
     * finished and then updatable. A differing versionCode resets the state to 0; otherwise the
     * state and downloadInfo are copied. An installed game still at 0 is then checked by
     * checkVersionState. Example: the server says versionCode 12, nothing is managed, and 10 is
     * installed, so the state becomes 204. A null list is ignored.
     */
    public void refreshGameStates(final List<GameInfo> gameList) {
        if (gameList != null)
            for (GameInfo gameInfo : gameList) {
                if (gameInfo.standAlone == 3) {
                    gameInfo.state = 20181123;
                } else {
                    GameInfo managedGame = findGameById(downloadingGames, gameInfo.gameId);
                    if (managedGame == null) {
                        managedGame = findGameById(pausedGames, gameInfo.gameId);
                    }
                    if (managedGame == null) {
                        managedGame = findGameById(finishedGames, gameInfo.gameId);
                    }
                    if (managedGame == null) {
                        managedGame = findGameById(updatableGames, gameInfo.gameId);
                    }
                    if (managedGame != null) {
                        // A managed download of another version does not carry over: its state
                        // becomes 0 and its downloadInfo is not shared.
                        gameInfo.state = gameInfo.versionCode != managedGame.versionCode ? 0 : managedGame.state;
                        if (gameInfo.state != 0)
                            gameInfo.downloadInfo = managedGame.downloadInfo;
                    }
                    if (containsPackage(installedGames, gameInfo.gamePackage) && gameInfo.state == 0)
                        checkVersionState(gameInfo);
                }
            }
    }

    /**
     * Wraps one game in a list so it takes the same path as a fetched page.
     */
    public void refreshGame(final GameInfo gameInfo) {
        List<GameInfo> list = new ArrayList<>();
        list.add(gameInfo);
        refreshGameStates(list);
    }

    /**
     * Linear search that returns the first entry with an equal gameId, or null when there is none.
     */
    public GameInfo findGameById(List<GameInfo> list, String gameId) {
        for (GameInfo state : list)
            if (state.gameId.equals(gameId))
                return state;
        return null;
    }

    /**
     * Appends to an existing group rather than replacing it; loaders that want to replace call
     * removeGameGroup first. A new key gets its own ArrayList, so the caller's list object is not
     * stored. A null list is ignored. Example: two pages of 10 under one key give a group of 20.
     */
    public void putGameGroup(int groupId, List<GameInfo> gameGroup) {
        if (gameGroup != null) {
            List<GameInfo> oldList = gameGroups.get(groupId);
            if (oldList != null) {
                oldList.addAll(gameGroup);
            } else {
                oldList = new ArrayList<>();
                oldList.addAll(gameGroup);
                gameGroups.put(groupId, oldList);
            }
        }
    }

    /**
     * Adds one game to the group through the same append path.
     */
    public void putGameInGroup(int groupId, GameInfo gameInfo) {
        List<GameInfo> list = new ArrayList<>();
        list.add(gameInfo);
        putGameGroup(groupId, list);
    }

    /**
     * Returns the live cached list, or null if the key was never filled or was removed.
     */
    public List<GameInfo> getGameGroup(int groupId) {
        return gameGroups.get(groupId);
    }

    public void removeGameGroup(int groupId) {
        gameGroups.remove(groupId);
    }

    /**
     * Updates the cached copies only; the listener, the download count and the StatusListeners are
     * not told.
     */
    private void notifyProgress(DownloadProgressInfo info) {
        updateAllProgress(info, null);
    }

    /**
     * Applies one status to every copy whose gameId matches apkId: in each group, then
     * downloading, paused and finished (not updatable). Every group entry that is at 200 after
     * this, matched or not, is then moved out of downloading to the head of paused, unless paused
     * already holds that package.
     */
    private void updateAllProgress(DownloadProgressInfo info, final GameInfoUpdater extra) {
        tempGames.clear();
        for (int i = 0; i < gameGroups.size(); i++) {
            int key = gameGroups.keyAt(i);
            for (GameInfo g : gameGroups.get(key)) {
                applyProgress(info, g, extra);
                if (g.state == 200)
                    tempGames.add(g);
            }
        }
        for (GameInfo g : downloadingGames) {
            applyProgress(info, g, extra);
        }
        for (GameInfo g : pausedGames) {
            applyProgress(info, g, extra);
        }
        for (GameInfo g : finishedGames) {
            applyProgress(info, g, extra);
        }
        for (GameInfo gameInfo : tempGames) {
            downloadingGames.remove(gameInfo);
            if (!containsPackage(pausedGames, gameInfo.gamePackage))
                pausedGames.add(0, gameInfo);
        }
    }

    /**
     * Copies the status, creates a DownloadInfo if the copy has none, and attaches the progress
     * object. The same object is shared by every matching copy. It then runs the optional updater
     * and saves the state.
     */
    private void applyProgress(DownloadProgressInfo info, GameInfo g, GameInfoUpdater extra) {
        if (info.apkId.equals(g.gameId)) {
            g.state = info.status;
            Logger.debug(g.toString());
            if (g.downloadInfo == null) {
                g.downloadInfo = new DownloadInfo(g.gameId, g.gameName, g.gamePackage, g.md5);
                g.downloadInfo.name = g.gameName;
                g.downloadInfo.mUri = g.downloadUrl;
            }
            g.downloadInfo.mProgressInfo = info;
            if (extra != null)
                extra.apply(g);
            saveGameAsync(g);
        }
    }

    /**
     * Writes only the state column, off the calling thread. After release has shut the executor
     * down it returns at once, because execute would then throw RejectedExecutionException.
     */
    public void saveGameAsync(final GameInfo game) {
        if (executor.isShutdown()) return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    database.update(game, "state");
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Form POST through ApiRequest, tagged with its URL but without cancelling earlier calls. On
     * success it can clear the group, but it does not put the parsed items into any group. It
     * parses itemList with fastjson and passes it with isClearList and isMainThread to the done
     * callback.
     */
    public void loadHomeFirstPart(final Object tag, int pageNumber, int pageSize, final int cacheKey, final boolean isClearList, final boolean isMainThread, final String doneCallback, final String failCallback) {
        final String url = "http://api.gamecenter.example/app/home/index/homeFirstPart";
        ApiRequest request = new ApiRequest.Builder()
                .asFormPost()
                .setTag(url)
                .setUrl(url)
                .build();
        request.enqueue(new ApiCallback<JSONObject>(JSONObject.class) {
            @Override
            public void onResult(int code, String errorMsg) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, errorMsg, isMainThread);
            }

            @Override
            public void onResult(int code, JSONObject results) {
                synchronized (this) {
                    if (isClearList)
                        removeGameGroup(cacheKey);
                    List<HomeStyleParser> itemList = JSON.parseArray(results.optString("itemList"), HomeStyleParser.class);
                    CallbackManager.getInstance().invoke(doneCallback, tag, true, itemList, isClearList, isMainThread);
                }
            }
        });
    }

    /**
     * Cancels any in-flight request tagged with this URL first, so only the latest detail response
     * is handled. The refreshed game replaces the whole group, and the done callback gets that
     * same object.
     */
    public void loadGameDetail(final Object tag, String gameId, final int cacheKey, final String doneCallback, final String failCallback) {
        final String url = "http://api.gamecenter.example/app/game/game";
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned()
                .setUrl(url)
                .setBody(url);
        builder.putParam("gameId", gameId);
        HttpRequest request = builder.build();
        request.enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String errorMsg) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, errorMsg);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                GameInfo gameInfo = (GameInfo) response.parsedData;
                List<GameInfo> gameInfos = new ArrayList<>();
                gameInfos.add(gameInfo);
                refreshGameStates(gameInfos);
                removeGameGroup(cacheKey);
                putGameGroup(cacheKey, gameInfos);
                CallbackManager.getInstance().invoke(doneCallback, tag, true, response.parsedData);
            }
        }, GameInfo.class);
    }

    /**
     * Cancels earlier banner requests by URL tag, then passes only the banners field of the parsed
     * response to the done callback.
     */
    public void loadBanners(final Object tag, final String doneCallback, final String failCallback) {
        final String url = "http://api.gamecenter.example/app/game/banner";
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned()
                .setUrl(url)
                .setBody(url);
        HttpRequest request = builder.build();
        request.enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String errorMsg) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, errorMsg);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                BannerParser bannerParser = (BannerParser) response.parsedData;
                CallbackManager.getInstance().invoke(doneCallback, tag, true, bannerParser.banners);
            }
        }, BannerParser.class);
    }

    /**
     * Same pattern as loadBanners; the done callback gets resultList.
     */
    public void loadHomeNotices(final Object tag, final String doneCallback, final String failCallback) {
        final String url = "http://api.gamecenter.example/app/game3rd/appHomeNotice";
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned()
                .setUrl(url)
                .setBody(url);
        HttpRequest request = builder.build();
        request.enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String errorMsg) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, errorMsg);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                HomeNoticeParser homeNoticeParser = (HomeNoticeParser) response.parsedData;
                CallbackManager.getInstance().invoke(doneCallback, tag, true, homeNoticeParser.resultList);
            }
        }, HomeNoticeParser.class);
    }

    /**
     * Unlike loadGameListPaged, earlier requests to the URL are not cancelled, so responses from
     * overlapping pages all land in the group. params must be non-null because it is iterated. The
     * paging values are put after the caller's params.
     */
    public void loadGameListWithParams(final Object tag, int pageSize, int pageNumber, Map<String, Object> params,
                                       final String url, final int cacheKey, final boolean isClearList, final String doneCallback, final String failCallback) {
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned()
                .setUrl(url)
                .setBody(url);
        for (String key : params.keySet()) {
            builder.putParam(key, params.get(key));
        }
        builder.putParam("pageNumber", pageNumber);
        builder.putParam("pageSize", pageSize);
        HttpRequest request = builder.build();
        request.enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String errorMsg) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, errorMsg);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                // Clearing happens only on success, so a failed refresh leaves the old cached page
                // in place.
                if (isClearList)
                    removeGameGroup(cacheKey);
                GameListParse gameList = (GameListParse) response.parsedData;
                refreshGameStates(gameList.getItemList());
                putGameGroup(cacheKey, gameList.getItemList());
                CallbackManager.getInstance().invoke(doneCallback, tag, true, gameList, isClearList);
            }
        }, GameListParse.class);
    }

    public void loadBookingDetail(final Object tag, String gameId, final int cacheKey, final String doneCallback, final String failCallback) {
        final String url = "http://api.gamecenter.example/app/gameFour/bookingGameDetails";
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned()
                .setUrl(url)
                .setBody(url);
        builder.putParam("gameId", gameId);
        HttpRequest request = builder.build();
        request.enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String errorMsg) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, errorMsg);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                GameInfo gameInfo = (GameInfo) response.parsedData;
                List<GameInfo> gameInfos = new ArrayList<>();
                gameInfos.add(gameInfo);
                refreshGameStates(gameInfos);
                removeGameGroup(cacheKey);
                putGameGroup(cacheKey, gameInfos);
                CallbackManager.getInstance().invoke(doneCallback, tag, true, response.parsedData);
            }
        }, GameInfo.class);
    }

    /**
     * Same as loadGameListWithParams, except that an in-flight request to the same URL is
     * cancelled first.
     */
    public void loadGameListPaged(final Object tag, int pageSize, int pageNumber, Map<String, Object> params,
                                  final String url, final int cacheKey, final boolean isClearList, final String doneCallback, final String failCallback) {
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned()
                .setUrl(url)
                .setBody(url);
        for (String key : params.keySet()) {
            builder.putParam(key, params.get(key));
        }
        builder.putParam("pageNumber", pageNumber);
        builder.putParam("pageSize", pageSize);
        HttpRequest request = builder.build();
        request.enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String errorMsg) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, errorMsg);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                if (isClearList)
                    removeGameGroup(cacheKey);
                GameListParse gameList = (GameListParse) response.parsedData;
                refreshGameStates(gameList.getItemList());
                putGameGroup(cacheKey, gameList.getItemList());
                CallbackManager.getInstance().invoke(doneCallback, tag, true, gameList, isClearList);
            }
        }, GameListParse.class);
    }

    /**
     * Sends only paging values. Both returned lists get refreshed states and are cached as one
     * group, itemList first and onlineGames after it.
     */
    public void loadOnlineGameList(final Object tag, int pageSize, int pageNumber,
                                   final String url, final int cacheKey, final boolean isClearList, final String doneCallback, final String failCallback) {
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned()
                .setUrl(url)
                .setBody(url);
        builder.putParam("pageNumber", pageNumber);
        builder.putParam("pageSize", pageSize);
        HttpRequest request = builder.build();
        request.enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String errorMsg) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, errorMsg);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                if (isClearList)
                    removeGameGroup(cacheKey);
                GameListParse gameList = (GameListParse) response.parsedData;
                refreshGameStates(gameList.getItemList());
                refreshGameStates(gameList.onlineGames);
                List<GameInfo> list = new ArrayList<>();
                list.addAll(gameList.getItemList());
                // Adding at index list.size() appends, so the online games follow the regular
                // items.
                list.addAll(list.size(), gameList.onlineGames);
                putGameGroup(cacheKey, list);
                CallbackManager.getInstance().invoke(doneCallback, tag, true, gameList, isClearList);
            }
        }, GameListParse.class);
    }

    /**
     * Works only with a BaseActivity; any other context just logs a warning. If checkLogin fails,
     * a login dialog is shown and no request is sent. On success, every copy with this gameId gets
     * reservation set to true and reservationTotal increased by one (5 becomes 6), with its state
     * unchanged.
     */
    public void reserveGame(final Context context, final GameInfo gameInfo) {
        BaseActivity activity = null;
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
        if (activity != null) {
            if (!checkLogin(activity)) {
                Logger.warn("未登录");
            } else {
                activity.showLoadingDialog("预约中...");
                String url = "http://api.gamecenter.example/app/gameFour/reservationGames";
                HttpClient2.getInstance().cancelByTag(url);
                HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                        .postSigned()
                        .setUrl(url)
                        .setBody(url);
                builder.putParam("gameId", gameInfo.gameId);
                final BaseActivity finalActivity = activity;
                HttpRequest request = builder.build();
                request.enqueue(new ResultListener() {
                    @Override
                    public void onResult(int code, String errorMsg) {
                        finalActivity.showToast(errorMsg);
                        finalActivity.dismissLoadingDialog();
                    }

                    @Override
                    public void onResult(int code, ApiResponse response) {
                        finalActivity.showToast("预约成功，新游上线第一时间提醒您");
                        finalActivity.dismissLoadingDialog();
                        // toProgressInfo may return the progress object already attached to the
                        // game, with its status reset to the current state, so the dispatch keeps
                        // the state and only the updater changes fields.
                        DownloadProgressInfo info = toProgressInfo(gameInfo);
                        dispatchProgress(info, new GameInfoUpdater() {
                            @Override
                            public void apply(GameInfo g) {
                                g.reservationTotal++;
                                g.reservation = true;
                            }
                        });
                    }
                });
            }
        } else {
            Logger.warn("context需要传 BaseActivity");
        }
    }

    /**
     * Mirror of reserveGame: on success every copy with this gameId gets reservation set to false
     * and its total lowered by one. The toast comes after the lists are updated.
     */
    public void cancelReservation(final Context context, final GameInfo gameInfo) {
        BaseActivity activity = null;
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        }
        if (activity != null) {
            if (!checkLogin(activity)) {
                Logger.warn("未登录");
            } else {
                activity.showLoadingDialog("取消预约...");
                String url = "http://api.gamecenter.example/app/gameFour/deleteReservationGames";
                HttpClient2.getInstance().cancelByTag(url);
                HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                        .postSigned()
                        .setUrl(url)
                        .setBody(url);
                builder.putParam("gameId", gameInfo.gameId);
                final BaseActivity finalActivity = activity;
                HttpRequest request = builder.build();
                request.enqueue(new ResultListener() {
                    @Override
                    public void onResult(int code, String errorMsg) {
                        finalActivity.showToast(errorMsg);
                        finalActivity.dismissLoadingDialog();
                    }

                    @Override
                    public void onResult(int code, ApiResponse response) {
                        finalActivity.dismissLoadingDialog();
                        DownloadProgressInfo info = toProgressInfo(gameInfo);
                        dispatchProgress(info, new GameInfoUpdater() {
                            @Override
                            public void apply(GameInfo g) {
                                g.reservation = false;
                                g.reservationTotal--;
                            }
                        });
                        finalActivity.showToast("预约已取消");
                    }
                });
            }
        } else {
            Logger.warn("context需要传 BaseActivity");
        }
    }

    /**
     * Returns true whenever isStateShown holds. Otherwise it shows a dialog and returns false
     * straight away without waiting for a choice. The dialog opens LoginActivity only when its
     * click reports which == 0.
     */
    private boolean checkLogin(final BaseActivity activity) {
        boolean isLogin = true;
        if (!activity.isStateShown()) {
            DialogUtils.createDialog(activity, "需要登录账户才能预约游戏哦",
                    "", "关闭", "立即登录", true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                activity.startActivity(new Intent(activity, LoginActivity.class));
                            }
                        }
                    }).show();
            isLogin = false;
        }
        return isLogin;
    }

    public static class RecommendParse {
        public String specialCode = "";
        public List<RecommendModel> itemList;
        public List<RecommendModel> resultList;
    }

    /**
     * Typed response of checkVersions; a null games field means no update data.
     */
    public static class GameUpdateParse {
        public List<GameInfo> games;
    }

    /**
     * Sends the versionCode and packageName of every installed non-system app as a JSON array. The
     * result rebuilds updatableGames and appends to the group under cacheKey.
     */
    public void checkVersions(final Object tag, final int cacheKey, final String doneCallback, final String failCallback) {
        String url = "http://api.gamecenter.example/app/game/checkversion";
        HttpClient2.getInstance().cancelByTag(url);
        HttpRequest.ParamRequestBuilder builder = new HttpRequest.ParamRequestBuilder()
                .postSigned()
                .setUrl(url)
                .setBody(url);
        JSONArray games = new JSONArray();
        for (GameInfo g : installedGames) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("versionCode", g.versionCode);
                jsonObject.put("packageName", g.gamePackage);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            games.put(jsonObject);
        }
        builder.putParam("games", games);
        HttpRequest request = builder.build();
        request.enqueueTyped(new ResultListener() {
            @Override
            public void onResult(int code, String errorMsg) {
                CallbackManager.getInstance().invoke(failCallback, tag, true, code, errorMsg);
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                // If games is null, neither callback fires.
                GameUpdateParse gameList = (GameUpdateParse) response.parsedData;
                List<GameInfo> tempList = new ArrayList<>();
                if (gameList.games != null) {
                    for (GameInfo gameInfo : gameList.games) {
                        // A remote game with a managed copy at the same or higher version goes
                        // into tempList. An older managed copy is removed from its state list.
                        // Example: the remote version is 12 and finished holds 10, so finished
                        // loses that game and the remote entry stays as a candidate.
                        filterOutdated(tempList, downloadingGames, gameInfo);
                        filterOutdated(tempList, pausedGames, gameInfo);
                        filterOutdated(tempList, finishedGames, gameInfo);
                    }
                    // What is left is remote games with no managed copy in these three lists, or
                    // whose copy was older. Only these become updatable, after duplicates are
                    // dropped. The games that are not newer are cached in the group first.
                    gameList.games.removeAll(tempList);
                    refreshGameStates(gameList.games);
                    putGameGroup(cacheKey, tempList);
                    tempList.clear();
                    for (GameInfo g : gameList.games) {
                        if (!tempList.contains(g)) {
                            tempList.add(g);
                        }
                    }
                    putGameGroup(cacheKey, tempList);
                    updatableGames.clear();
                    updatableGames.addAll(tempList);
                    CallbackManager.getInstance().invoke(doneCallback, tag, true);
                }
            }
        }, GameUpdateParse.class);
    }

    /**
     * Looks up the remote game in one list by gameId. A list with no match is left alone.
     */
    private void filterOutdated(List<GameInfo> result, List<GameInfo> source, GameInfo remoteGame) {
        GameInfo gameInfo = findGameById(source, remoteGame.gameId);
        if (gameInfo != null) {
            if (remoteGame.versionCode > gameInfo.versionCode) {
                source.remove(gameInfo);
            } else {
                result.add(remoteGame);
            }
        }
    }

    /**
     * 202 is also the installed state used elsewhere. 203 only selects the removal branch: a
     * removed game ends up at 0, or 200 if its apk is still on disk.
     */
    final static int APPLICATION_ADDED = 202;
    final static int APPLICATION_REMOVED = 203;

    public void markInstalled(String packageName) {
        updateStateByPackage(packageName, APPLICATION_ADDED);
    }

    /**
     * The removal is applied 2600 ms later on the handler from the constructor, not at once.
     */
    public void markUninstalledDelayed(final String packageName) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateStateByPackage(packageName, APPLICATION_REMOVED);
            }
        }, 2600);
    }

    /**
     * Collects every copy with this package into tempGames and gives it the new state through
     * applyStateToGame. On install, each copy leaves all state lists and is put back in finished
     * if that package is absent there and it has a gameId. On removal, only copies whose package
     * is in finished or updatable are moved: to the head of paused if the apk is still on disk
     * (200), otherwise to the head of downloading.
     */
    private void updateStateByPackage(String packageName, int state) {
        tempGames.clear();
        for (int i = 0; i < gameGroups.size(); i++) {
            int key = gameGroups.keyAt(i);
            for (GameInfo g : gameGroups.get(key)) {
                applyStateToGame(packageName, state, g);
            }
        }
            for (GameInfo g : downloadingGames) {
                applyStateToGame(packageName, state, g);
            }
            for (GameInfo g : pausedGames) {
                applyStateToGame(packageName, state, g);
            }
            for (GameInfo g : finishedGames) {
                applyStateToGame(packageName, state, g);
            }
            for (GameInfo g : tempGames) {
                if (state == APPLICATION_ADDED) {
                    removeGameEverywhere(g);
                    if (!containsPackage(finishedGames, g.gamePackage) && !TextUtils.isEmpty(g.gameId))
                        finishedGames.add(g);
                } else if (state == APPLICATION_REMOVED && (containsPackage(finishedGames, g.gamePackage)
                        || containsPackage(updatableGames, g.gamePackage))) {
                    removeGameEverywhere(g);
                    if (g.state == 200) {
                        if (!containsPackage(pausedGames, g.gamePackage)) {
                            pausedGames.add(0, g);
                        }
                    } else {
                        if (!containsPackage(downloadingGames, g.gamePackage)) {
                            downloadingGames.add(0, g);
                        }
                    }
                }
            }
            // On install, a stored EventInfo for the package is reported as event 30 and then
            // deleted, and the report is flushed at once. On removal, every installed entry with
            // this package is dropped, even one that no game tracks.
            if (state == APPLICATION_ADDED) {
                EventInfo eventInfo = EventManager.getInstance(context).findEvent(packageName);
                if (eventInfo != null) {
                    Map<String, Object> params = EventManager.getInstance(context).buildBasicEventMap(eventInfo);
                    AnalyticsTracker.trackEventWithParams(context, "30", params);
                    EventManager.getInstance(context).deleteEvent(eventInfo.packageName);
                    ReportManager.getInstance(context).flushNow();
                }
            } else {
                removeByPackage(installedGames, packageName);
            }
            // Only the first copy found is added to installedGames and passed to the
            // StatusListeners. A newly installed package that no game tracks is not added to
            // installedGames.
            if (tempGames.size() > 0) {
                GameInfo gameInfo = tempGames.get(0);
                if (state == APPLICATION_ADDED) {
                    installedGames.add(gameInfo);
                } else {
                    installedGames.remove(gameInfo);
                }
                notifyCallbacks(tempGames.get(0).gameId, tempGames.get(0).state);
            }
    }

    /**
     * The iterator is used so entries can be removed during the loop without
     * ConcurrentModificationException.
     */
    private void removeByPackage(List<GameInfo> gameInfos, String packageName) {
        for (Iterator<GameInfo> it = gameInfos.iterator(); it.hasNext(); ) {
            GameInfo gameInfo = it.next();
            if (gameInfo.gamePackage.equals(packageName)) {
                it.remove();
            }
        }
    }

    /**
     * A copy matches only on the exact package name. A removed game starts at 0, and checkApkFile
     * may raise it to 200. applyProgress then persists the state and sets it on the other copies
     * with the same gameId.
     */
    private void applyStateToGame(String packageName, int state, GameInfo g) {
        if (packageName.equals(g.gamePackage)) {
            tempGames.add(g);
            if (state == APPLICATION_ADDED)
                g.state = APPLICATION_ADDED;
            else if (state == APPLICATION_REMOVED) {
                g.state = 0;
                checkApkFile(g, state);
            }
            applyProgress(toProgressInfo(g), g, null);
        }
    }

    // a downloaded apk that is still on disk puts the game back into the downloaded state
    private void checkApkFile(GameInfo g, int state) {
        // The file name is the game name followed by its id, so name Foo and id 77 look for
        // Foo77.apk in the download directory.
        String name = g.gameName + g.gameId + ".apk";
        String filePath = DownloadPathUtils.getFilePath(context, name);
        File file = new File(filePath);
        if (!file.exists()) {
            g.state = 0;
        } else {
            // An empty gameId keeps the state at 0 even when the file exists.
            if (!TextUtils.isEmpty(g.gameId))
                g.state = 200;
        }
    }

    /**
     * Reuses the progress object attached to the game and overwrites its status, so every holder
     * of that object sees the new state. Without one it builds a zero-progress object with the
     * game size as total.
     */
    @NonNull
    private DownloadProgressInfo toProgressInfo(GameInfo g) {
        DownloadProgressInfo info;
        if (g.downloadInfo != null && g.downloadInfo.mProgressInfo != null) {
            info = g.downloadInfo.mProgressInfo;
            info.status = g.state;
        } else {
            info = new DownloadProgressInfo(g.gameSize, 0, 0, 0, g.state);
            info.apkId = g.gameId;
        }
        return info;
    }

    /**
     * Scans the whole list with no early exit and returns false for an empty list.
     */
    private boolean containsPackage(List<GameInfo> list, String packageName) {
        boolean contains = false;
        for (GameInfo installedGame : list) {
            contains = installedGame.gamePackage.equals(packageName) || contains;
        }
        return contains;
    }

    /**
     * Returns 204 only when an installed copy with the same package exists, its versionCode is
     * lower, and the state is 0. Every other case sets 202, including when no installed copy is
     * found. Example: installed 10 and remote 12 give 204; installed 12 and remote 12 give 202.
     */
    private void checkVersionState(GameInfo g) {
        GameInfo installed = null;
        for (GameInfo i : installedGames) {
            if (g.gamePackage.equals(i.gamePackage)) {
                installed = i;
                break;
            }
        }
        if (installed != null && (installed.versionCode < g.versionCode) && g.state == 0) {
            g.state = 204;
        } else {
            g.state = 202;
        }
    }

    /**
     * Returns null both for a missing row and for a database error, which is only printed.
     */
    public DownloadInfo getDownloadInfo(String gameId) {
        DownloadInfo downloadInfo = null;
        try {
            downloadInfo = database.findById(DownloadInfo.class, gameId);
        } catch (DbException e) {
            e.printStackTrace();
        }
        return downloadInfo;
    }

    @Override
    public void setMessenger(Messenger msgr) {
    }

    /**
     * Last count broadcast through setDownCount; it is compared with the current count so that
     * repeats are not sent.
     */
    int downloadCount = 0;

    /**
     * Counts downloading and updatable games; paused and finished are not included.
     */
    public int getDownloadCount() {
        return downloadingGames.size() + updatableGames.size();
    }

    /**
     * Re-sends the current state of one game through the full dispatch, so the listener and
     * StatusListeners hear it too.
     */
    public void refreshProgress(GameInfo gameInfo) {
        onProgress(toProgressInfo(gameInfo));
    }

    @Override
    public void onProgress(DownloadProgressInfo downloadProgressInfo) {
        dispatchProgress(downloadProgressInfo, null);
    }

    public interface GameInfoUpdater {
        void apply(GameInfo g);
    }

    /**
     * Runs in order: the listener, the count broadcast, status handling, updateAllProgress with
     * the optional updater, then the StatusListeners. The updater runs only on copies whose gameId
     * matches apkId.
     */
    public void dispatchProgress(DownloadProgressInfo downloadProgressInfo, GameInfoUpdater extra) {
        if (listener != null)
            listener.onProgress(downloadProgressInfo);

        int count = getDownloadCount();
        if (count != downloadCount) {
            downloadCount = count;
            CallbackManager.getInstance().invokeAll("setDownCount", true, count);
        }

        Logger.debug(downloadProgressInfo.toString());
        switch (downloadProgressInfo.status) {
            case 0://未开始下载时
                break;
            case 193: //下载暂停

                break;
            case 198: //开始下载
                break;
            // Resetting downloadCount to 0 makes the next dispatch broadcast the count again even
            // if it is unchanged. A stored EventInfo for the package is reported as event 20.
            // Auto-install asks for checkPackageInstalls with the absolute apk path, or shows a
            // toast if the file is missing.
            case 200://下载成功
                downloadCount = 0;
                DownloadInfo dInfo = getDownloadInfo(downloadProgressInfo.apkId);
                EventInfo event = dInfo != null ? EventManager.getInstance(context).findEvent(dInfo.packageName) : null;
                if (event != null) {
                    Map<String, Object> params = EventManager.getInstance(context).buildEventMap(event);
                    AnalyticsTracker.trackEventWithParams(context, "20", params);
                    ReportManager.getInstance(context).flushNow();
                }
                if (dInfo != null && dInfo.isAutoInstall == 1) {
                    String name = dInfo.mFileName;
                    File apkFile = new File(DownloadPathUtils.getFilePath(context, name));
                    if (apkFile.exists()) {
                        CallbackManager.getInstance().invokeAll("checkPackageInstalls", true, apkFile.getAbsolutePath());
                    } else {
                        Toast.makeText(context, "安装包不存在", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case 201:
                break;
            case 202://已安装
                break;
            case 204://可升级
                break;
            case 206:
                break;
            case 207:
                break;
            case 20181123:
                break;
            // Any status outside the listed cases is treated as a failed download. A non-empty
            // error message is shown, and the status is rewritten to 193, so the lists and
            // StatusListeners see the game as paused. The listener, notified earlier, already saw
            // the raw status.
            default://下载失败
                String msg = DownloadErrors.getErrorMessage(downloadProgressInfo.status);
                if (!TextUtils.isEmpty(msg)) {
                    Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
                downloadProgressInfo.status = 193;
                break;
        }
        updateAllProgress(downloadProgressInfo, extra);
        notifyCallbacks(downloadProgressInfo.apkId, downloadProgressInfo.status);
    }

    @Override
    public void onDownloadInfo(DownloadInfo downloadInfo) {

    }

    /**
     * Builds the command sender from the service messenger and sends back this client messenger so
     * the service can reply. Download commands work only from this point on.
     */
    @Override
    public void onMessengerBound(Messenger messenger) {
        downloader = DownloaderServiceMarshaller.createCommandSender(messenger);
        downloader.updateClientMessenger(downloadService.getMessenger());
    }

    /**
     * Deletes every game in downloading, paused and finished, whatever isSelect says. Installed
     * games keep state 202 but still leave finished.
     */
    public void deleteAllGames() {
        batchOperate(downloadingGames, ACTION_DELETE, true);
        batchOperate(pausedGames, ACTION_DELETE, true);
        batchOperate(finishedGames, ACTION_DELETE, true);
    }

    /**
     * Touches only the four state lists; gameGroups and installedGames keep the object.
     */
    public void removeGameEverywhere(GameInfo gameInfo) {
        pausedGames.remove(gameInfo);
        downloadingGames.remove(gameInfo);
        finishedGames.remove(gameInfo);
        updatableGames.remove(gameInfo);
    }

    /**
     * Pauses each downloading game while the service is still bound, then clears the cached state
     * and unbinds from and stops the service. It then shuts the write executor down and drops the
     * singleton, so the next getInstance builds a new manager and reloads everything.
     */
    public void release() {
        batchOperate(downloadingGames, ACTION_PAUSE, true);
        gameGroups.clear();
        callbacks.clear();
        installedGames.clear();
        pausedGames.clear();
        downloadingGames.clear();
        finishedGames.clear();
        downloadService.detach(context);
        context.stopService(serviceIntent);
        executor.shutdown();
        instance = null;
    }
}
