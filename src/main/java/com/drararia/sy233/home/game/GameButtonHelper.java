/*
 * Maps a game's numeric state to the label, style and progress widgets of its action button, and
 * turns a click on that button into the matching action. updateStateViews and updateStateText both
 * switch on gameInfo.state and pass the waiting, paused and running cases to updateProgress.
 * onButtonClick switches on the same value to start a download (behind a URL check, a mobile-data
 * confirmation and an analytics event), pause it, install the APK or open the HTML5 game screen.
 * setHolderVisibility and setDiscountText read a bit-flag int built from the FLAG_ constants. The
 * state field of GameInfo is also written here: startDownload sets it to 198, and isApkReady
 * resets it to 0 whenever the APK cannot be used.
 */
package com.drararia.sy233.home.game;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import analytics.EventManager;
import com.drararia.sy233.analytics.model.EventInfo;
import app.goods.GameListAdapter;
import app.util.ApkInstaller;
import app.util.Logger;
import app.util.NetworkUtils;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.download.DownloadPathUtils;
import com.drararia.sy233.download.DownloadProgressInfo;
import com.drararia.sy233.download.impl.DownloadInfo;
import com.drararia.sy233.h5game.H5GameActivity;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import android.support.v4.util.Pair;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.FileUtils;
import com.drararia.sy233.utils.PreferenceHelper;

import java.io.File;
import java.text.DecimalFormat;

public class GameButtonHelper {

    /**
     * Tested only by setDiscountText, where this bit must be set in the flag for the discount tag
     * to show.
     */
    public static final int FLAG_BIT_4 = 4;

    /**
     * Single-bit masks read by setHolderVisibility; callers OR them together, and value 4 in the
     * sequence is taken by FLAG_BIT_4.
     */
    public static final int FLAG_SHOW_N = 1;
    public static final int FLAG_SHOW_F = 2;
    public static final int FLAG_SHOW_M = 8;
    public static final int FLAG_SHOW_L = 16;
    public static final int FLAG_SHOW_K = 32;
    public static final int FLAG_SHOW_R = 64;
    public static final int FLAG_SHOW_O = 128;
    /**
     * Combined mask 1 + 4 = 5: shows the progress layout and allows the discount tag.
     */
    public static final int FLAG_BIT_5 = FLAG_SHOW_N + FLAG_BIT_4;

    /**
     * Used as a value of gameInfo.state beside the download states; it selects the start-game
     * label and, on click, opens the HTML5 game screen.
     */
    public static final int STATE_START_GAME = 20181123;//开始游戏
    
    /**
     * Forwards the list row's button, progress bar, speed view and size view to updateStateViews.
     */
    public static void applyStateToHolder(Context context, GameInfo gameInfo, GameListAdapter.GameItemViewHolder holder) {
        updateStateViews(context, gameInfo, holder.downloadButton, holder.progressBar, holder.speedView, holder.currentSoFarView);
    }

    /**
     * Takes the widgets as separate arguments so screens without the list holder can reuse it.
     * States that are still downloadable or pausable get the primary (outlined) style; install,
     * open and start-game get the solid style.
     */
    public static void updateStateViews(Context context, GameInfo gameInfo,
                                        TextView textView, ProgressBar pbBar, TextView tvSpeed,TextView tvTime) {


        switch (gameInfo.state) {

            case 0:
                textView.setText(context.getString(R.string.download));
                setButtonStyle(context, textView, true);
                break;

            case 198:
                // State 198 resets the bar to 0 of 0 and puts the wait string where the speed
                // normally goes.
                updateProgress(pbBar,tvSpeed,tvTime,0, context.getString(R.string.wait), 0,"");
                textView.setText(context.getString(R.string.pause));
                setButtonStyle(context, textView, true);
                break;

            case 193:
                // Progress is drawn only when the download record carries progress info; otherwise
                // only the button text changes and the bar keeps its earlier values.
                if (gameInfo.downloadInfo != null && gameInfo.downloadInfo.mProgressInfo != null) {
                    DownloadProgressInfo progressInfo = gameInfo.downloadInfo.mProgressInfo;
                    // Byte counts are narrowed to int because ProgressBar takes int max and
                    // progress values.
                    updateProgress(pbBar, tvSpeed,tvTime,(int) progressInfo.overallTotal, context.getString(R.string.pause), (int) progressInfo.overallProgress,
                            DownloadPathUtils.formatProgress(progressInfo.overallProgress,progressInfo.overallTotal));
                }
                textView.setText(context.getString(R.string.resume));
                setButtonStyle(context, textView, true);
                break;

            case 201:
                if (gameInfo.downloadInfo != null && gameInfo.downloadInfo.mProgressInfo != null) {
                    DownloadProgressInfo progressInfo = gameInfo.downloadInfo.mProgressInfo;
                    // currentSpeed is multiplied by 1024 before formatSpeed, and the formatted
                    // speed fills the speed view while the button offers pause.
                    updateProgress(pbBar, tvSpeed,tvTime,(int) progressInfo.overallTotal, DownloadPathUtils.formatSpeed(progressInfo.currentSpeed * 1024.0F) + "", (int) progressInfo.overallProgress,
                            DownloadPathUtils.formatProgress(progressInfo.overallProgress,progressInfo.overallTotal));
                }
                textView.setText(context.getString(R.string.pause));
                setButtonStyle(context, textView, true);
                break;

            case 200:
                textView.setText(context.getString(R.string.install));
                setButtonStyle(context, textView, false);
                break;

            case 202:
                textView.setText(context.getString(R.string.open));
                setButtonStyle(context, textView, false);
                break;

            case STATE_START_GAME:
                textView.setText(context.getString(R.string.start_game));
                setButtonStyle(context, textView, false);
                break;

            case 204:
                textView.setText(context.getString(R.string.update));
                setButtonStyle(context, textView, true);
                break;

            case 206:
                textView.setText(context.getString(R.string.reservation));
                setButtonStyle(context, textView, true);
                break;

            case 207:
                textView.setText(context.getString(R.string.reservationed));
                setButtonStyle(context, textView, true);
                break;

            // Any state not listed here, including 205 which onButtonClick does handle, shows the
            // error label in the primary style.
            default:
                textView.setText(context.getString(R.string.error));
                setButtonStyle(context, textView, true);
                break;
        }
    }//状态处理

    /**
     * List-row variant that writes fixed Chinese labels. State 0 appends the formatted size, and a
     * running download shows its percentage. Only the start-game case restyles the button, so
     * every other state keeps the style the row already had.
     */
    public static void updateStateText(Context context, GameInfo gameInfo,
                                       GameListAdapter.GameItemViewHolder holder) {
        switch (gameInfo.state) {
            case 0:
                // The label is the download text followed by FileUtils.formatSize(gameSize) in
                // parentheses.
                holder.downloadButton.setText("下载游戏" + " (" + FileUtils.formatSize(gameInfo.gameSize) + ")");
                break;

            case 198:
                updateProgress(holder.progressBar,holder.speedView,holder.currentSoFarView,0, context.getString(R.string.wait), 0,"");
                holder.downloadButton.setText("准备下载");
                break;

            case 193:
                if (gameInfo.downloadInfo != null
                        && gameInfo.downloadInfo.mProgressInfo != null) {
                    DownloadProgressInfo progressInfo = gameInfo.downloadInfo.mProgressInfo;
                    updateProgress(holder.progressBar, holder.speedView,holder.currentSoFarView,(int) progressInfo.overallTotal,
                            context.getString(R.string.pause),(int) progressInfo.overallProgress,
                            DownloadPathUtils.formatProgress(progressInfo.overallProgress,progressInfo.overallTotal));
                    // The resume label is set inside the null check, so without progress info the
                    // button keeps its previous text.
                    holder.downloadButton.setText("点击继续");
                }
                break;

            case 201:
                if (gameInfo.downloadInfo != null
                        && gameInfo.downloadInfo.mProgressInfo != null) {
                    DownloadProgressInfo progressInfo = gameInfo.downloadInfo.mProgressInfo;
                    updateProgress(holder.progressBar, holder.speedView,holder.currentSoFarView,(int) progressInfo.overallTotal,
                            DownloadPathUtils.formatSpeed(progressInfo.currentSpeed * 1024.0F) + "",
                            (int) progressInfo.overallProgress,
                            DownloadPathUtils.formatProgress(progressInfo.overallProgress,progressInfo.overallTotal));
                    // For example, 512 of 2048 bytes gives the downloaded label plus "25.0%".
                    holder.downloadButton.setText("已下载" +  formatPercent(progressInfo));
                }
                break;

            case 200:
                holder.downloadButton.setText("立即安装");
                break;

            case 202:
                holder.downloadButton.setText("进入游戏");
                break;

            case 204:
                holder.downloadButton.setText("更新游戏");
                break;

            // Both reservation states leave the button text unchanged in this variant.
            case 206:
                break;

            case 207:
                break;

            case STATE_START_GAME:
                holder.downloadButton.setText(context.getString(R.string.start_game));
                setButtonStyle(context, holder.downloadButton, false);
                break;

            default:
                holder.downloadButton.setText(context.getString(R.string.error));
                break;
        }


    }

    /**
     * Percentage to one decimal place. A zero total returns "0.0%" directly, avoiding the NaN or
     * Infinity that the double division would give. For example, 1 of 3 formats as "33.3%".
     */
    private static String formatPercent(DownloadProgressInfo progressInfo) {
        if (progressInfo.overallTotal == 0) {
            return new DecimalFormat("0.0").format(0) + "%";
        }
        return new DecimalFormat("0.0").format(
                progressInfo.overallProgress * 100.0 / progressInfo.overallTotal) + "%";
    }

    /**
     * primary true gives the outlined background with colorPrimaryDark text; false gives the solid
     * background with white text.
     */
    public static void setButtonStyle(Context context, TextView textView,
                                      boolean primary) {
        textView.setBackgroundResource(primary ? R.drawable.bt_detail_down_bg
                : R.drawable.bt_detail_down_solid_bg);
        textView.setTextColor(primary ? context.getResources()
                .getColor(R.color.colorPrimaryDark) : context.getResources()
                .getColor(R.color.white));
    }

    /**
     * Shows the bar and sets max before progress, because ProgressBar clamps progress to the
     * current max. Either text view may be null and is then skipped. Each call logs the speed with
     * the current time.
     */
    private static void updateProgress(ProgressBar progressBar,TextView speedText,TextView timeText,int max,
                                       String speed, int currentProgress,String estimateRemaining) {
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setMax(max);
        progressBar.setProgress(currentProgress);
        Logger.info("速度：" + speed + "，当前时间：" + System.currentTimeMillis());
        if(speedText!=null)speedText.setText(speed);
        if( timeText!=null) timeText.setText(estimateRemaining);
    }//强制更新下载进度

    private static void updateHolderProgress(GameListAdapter.GameItemViewHolder holder,int max,
                                                 String speed,int currentProgress, String estimateRemaining) {
        updateProgress(holder.progressBar,holder.speedView,holder.currentSoFarView,max,speed,currentProgress,estimateRemaining);
    }

    /**
     * Each view is shown only when its bit is set. The optional views are null-checked because not
     * every row layout has them. The progress layout and sort view become INVISIBLE and keep their
     * space, while the others become GONE. For example, flag 1 | 32 = 33 shows the progress layout
     * and the button and hides the rest.
     */
    public static void setHolderVisibility(GameListAdapter.GameItemViewHolder holder, int flag) {
        holder.progressLayout.setVisibility((flag & FLAG_SHOW_N) == FLAG_SHOW_N ? View.VISIBLE : View.INVISIBLE);

        if (holder.discountView != null) {
            holder.discountView.setVisibility((flag & FLAG_SHOW_F) == FLAG_SHOW_F ? View.VISIBLE : View.GONE);
        }

        if (holder.lastLoginView != null) {
            holder.lastLoginView.setVisibility((flag & FLAG_SHOW_L) == FLAG_SHOW_L ? View.VISIBLE : View.GONE);
        }

        if (holder.sortView != null) {
            holder.sortView.setVisibility((flag & FLAG_SHOW_R) == FLAG_SHOW_R ? View.VISIBLE : View.INVISIBLE);
        }

        if (holder.originalDiscountLayout != null) {
            holder.originalDiscountLayout.setVisibility((flag & FLAG_SHOW_O) == FLAG_SHOW_O ? View.VISIBLE : View.GONE);
        }

        holder.downloadButton.setVisibility((flag & FLAG_SHOW_K) == FLAG_SHOW_K ? View.VISIBLE : View.GONE);

    }

    /**
     * Dispatches a click by state. isBottonClick starts true, so DataManager.refreshProgress runs
     * after every branch except install, which clears it.
     */
    public static void onButtonClick(Context context, GameInfo gameInfo, String currentPage) {

        boolean isBottonClick = true;
        switch (gameInfo.state) {

            case 0:
                // State 0, and every unlisted state through default, goes through the URL and
                // network checks before downloading.
                startDownloadWithCheck(context, gameInfo, currentPage);
                break;

            // Both state 198 and state 201 pause; state 193 is not listed, so it falls to default
            // and starts the download again.
            case 198:
                DataManager.getInstance(context).pauseGame(gameInfo);
                break;

            case 201:
                DataManager.getInstance(context).pauseGame(gameInfo);
                break;

            case 200:
                // Installs only when gameName + gameId + ".apk" exists in the download directory;
                // otherwise isApkReady has already reset the state to 0. The context must be a
                // BaseActivity for the cast.
                if (isApkReady(context, gameInfo)) {
                    String downloadFilePath = DownloadPathUtils.getFilePath(context,
                            gameInfo.gameName + gameInfo.gameId + ".apk");
                    ((BaseActivity) context).installApk(downloadFilePath);
                    isBottonClick = false;
                } else {
                    Toast.makeText(context, "文件丢失", Toast.LENGTH_SHORT).show();
                    isBottonClick = false;
                }
                break;

            case 202:
            case 205:
                // Nothing is launched here. When the package is missing a toast shows, and
                // isApkReady runs for its side effect: it resets state 205 to 0, and resets 202 to
                // 0 only when the APK file is gone. refreshProgress then publishes the new state.
                if (!ApkInstaller.isInstalled(context, gameInfo.gamePackage)) {
                    Toast.makeText(context, "游戏未安装", Toast.LENGTH_SHORT).show();
                    isApkReady(context, gameInfo);
                }
                break;

            case STATE_START_GAME:
                // The game reaches H5GameActivity through PublicCache under "DetailGameInfo"
                // rather than intent extras. The context must be an Activity for the
                // scene-transition cast, which pairs a new detached View with the name
                // "shareAnim".
                DataManager.getInstance(context).updateGameLists(gameInfo, true);
                PublicCache.getInstance().put("DetailGameInfo", gameInfo);
                Intent intent = new Intent(context, H5GameActivity.class);
                ContextCompat.startActivity(context, intent, ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) context, Pair.create(new View(context), "shareAnim")).toBundle());
                break;

            default:
                startDownloadWithCheck(context, gameInfo, currentPage);
                break;
        }

        if (isBottonClick) {
            DataManager.getInstance(context).refreshProgress(gameInfo);
        }
    }


    /**
     * Never returns null and always carries the given status and apkId. It copies totals from
     * mProgressInfo when present, falls back to the raw byte counters, and stays at zero when
     * downloadInfo is null.
     */
    @NonNull
    public static DownloadProgressInfo createProgressInfo(DownloadInfo downloadInfo, int status, String apkId) {
        DownloadProgressInfo info = new DownloadProgressInfo(0, 0, 0, 0, status);
        if (downloadInfo != null) {
            if (downloadInfo.mProgressInfo != null) {
                info.overallTotal = downloadInfo.mProgressInfo.overallTotal;
                info.overallProgress = downloadInfo.mProgressInfo.overallProgress;
            } else {
                info.overallTotal = downloadInfo.mTotalBytes;
                info.overallProgress = downloadInfo.mCurrentBytes;
            }
        }
        info.apkId = apkId;
        return info;
    }//new 下载进度信息

    /**
     * A null or empty URL shows a toast and stops. When the wifiDownload preference (default true)
     * is on and the network type is "MOBILE", the download waits for the user to confirm.
     */
    private static void startDownloadWithCheck(final Context context, final GameInfo gameInfo, final String currentPage) {
        if (TextUtils.isEmpty(gameInfo.downloadUrl)) {
            Toast.makeText(context, "暂时无法下载", Toast.LENGTH_LONG).show();
            return;
        }


        boolean isWifiDownload = PreferenceHelper.getInstance(context).getBoolean("wifiDownload",
                true);
        String networkType = NetworkUtils.getNetworkType(context);
        boolean isMobileWork = networkType.equals("MOBILE");
        if (isWifiDownload && isMobileWork) {
            DialogUtils
                    .showConfirm(
                            context,
                            "当前为移动数据流量，继续下载将消耗流量,是否要继续下载?",
                            true, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only which == 0 starts the download. This path calls
                                    // refreshProgress itself because the refresh in onButtonClick
                                    // ran before the user answered.
                                    switch (which) {
                                        case 0:
                                            startDownload(context, gameInfo,
                                                    currentPage);
                                            DataManager.getInstance(context).refreshProgress(gameInfo);
                                            break;
                                    }
                                }
                            }).show();
        } else {
            startDownload(context, gameInfo, currentPage);
        }
    }

    /**
     * Sets state 198 before handing off to DataManager, so the next render shows the waiting
     * state, then records an analytics event.
     */
    private static void startDownload(Context context, GameInfo gameInfo, String currentPage) {
        gameInfo.state = 198;
        DataManager.getInstance(context).startDownload(gameInfo);

        EventInfo eventInfo = new EventInfo();
        eventInfo.activityName = currentPage;
        eventInfo.beginTime = DateUtils.formatDateTime(System.currentTimeMillis());
        eventInfo.gameId = gameInfo.gameId;
        eventInfo.gameSize = gameInfo.gameSize;
        eventInfo.gameVersion = gameInfo.gameVersion;
        eventInfo.packageName = gameInfo.gamePackage;

        String networkType = NetworkUtils.getNetworkType(context);
        // Network codes: "1" for WIFI, "2" for MOBILE, "3" for any other type.
        if (networkType.equals("WIFI")) {
            eventInfo.useNetWork = "1";
        } else if (networkType.equals("MOBILE")) {
            eventInfo.useNetWork = "2";
        } else {
            eventInfo.useNetWork = "3";
        }

        // An event is saved only when none exists for the package, so repeated starts keep the
        // first record and its beginTime.
        EventInfo event = EventManager.getInstance(context).findEvent(gameInfo.gamePackage);
        if (event == null) {
            EventManager.getInstance(context).saveEvent(eventInfo); // 存储当前下载事件
        }
    }

    /**
     * Returns true only when the state is 200, 202 or 203 and the APK file exists. Every other
     * case sets the state to 0, so callers see the game as not downloaded afterwards.
     */
    private static boolean isApkReady(Context context, final GameInfo gameInfo) {
        boolean isReady = false;
        if (gameInfo.state == 200 || gameInfo.state == 202
                || gameInfo.state == 203) {
            String apkName = gameInfo.gameName + gameInfo.gameId + ".apk";
            File apkFile = new File(DownloadPathUtils.getFilePath(context, apkName));
            if (!apkFile.exists()) {
                gameInfo.state = 0;
                isReady = false;
            } else {
                isReady = true;
            }
        } else {
            gameInfo.state = 0;
            isReady = false;
        }

        return isReady;
    }

    /**
     * The limited discount wins only when it is non-empty and startDate is non-zero; otherwise
     * gameDiscount is used, and the text may end up empty. The tag needs non-empty text and
     * FLAG_BIT_4: flag 5 shows it, flag 1 hides it.
     */
    public static void setDiscountText(TextView discountText, View tagView, GameInfo structuredData, int flag) {
        String disCount = "";

        if (!TextUtils.isEmpty(structuredData.limitDiscount)
                && structuredData.startDate != 0) {
            disCount = structuredData.limitDiscount;
        } else if (!TextUtils.isEmpty(structuredData.gameDiscount)) {
            disCount += structuredData.gameDiscount;
        }
        discountText.setText(disCount);
        tagView.setVisibility((!TextUtils.isEmpty(disCount) && (flag & GameButtonHelper.FLAG_BIT_4) == GameButtonHelper.FLAG_BIT_4) ? View.VISIBLE : View.GONE);
    }

    /**
     * If the game is already reserved, a confirm dialog cancels the reservation only when which ==
     * 0; otherwise the game is reserved immediately without asking.
     */
    public static void onReserveClick(final Context context, final GameInfo gameInfo, String currentPage) {
        if (gameInfo.reservation) {
            DialogUtils.showConfirm(context, "确定要放弃预约该游戏吗？", true,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    DataManager.getInstance(context)
                                            .cancelReservation(context, gameInfo);
                                    break;
                            }
                        }
                    }).show();
        } else {
            DataManager.getInstance(context).reserveGame(context, gameInfo);
        }
    }

}
