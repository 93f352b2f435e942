/*
 * Shows one game's details and download controls. onCreate binds the GameInfo found in PublicCache
 * under GAME_INFO_KEY at once. Every onResume asks DataManager to reload it, passing the ids of
 * the annotated success and error methods below. A successful reload replaces gameInfo and
 * refreshes the download state, and StatusListener updates then move both progress bars for this
 * game only. Scrolling near the header's bottom fades a title bar in or out.
 */
package com.drararia.sy233.home.game;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sy233.homegame.R;

import com.drararia.custom_library.callback.CallbackBus;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.datamanager.StatusListener;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.utils.PreferenceHelper;
import com.qiushui.blurredview.BlurredView;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;

import adapter.GameDetailHolder;

import navigation.Navigator;

import popup.InstallAlertDialog;
import popup.SharePopup;

import app.account.GroupManager;
import app.util.DensityUtils;

/**
 * description: 游戏介绍页
 */
@ContentView(valueStr = "R.layout.activity_game_detail_v14")
public class GameDetailActivityV14 extends BaseActivity implements StatusListener {

    public static String TAG = GameDetailActivityV14.class.getSimpleName();
    /**
     * PublicCache key the GameInfo is read from in onCreate; onDestroy removes the entry.
     */
    public static final String GAME_INFO_KEY = "DetailGameInfo";
    /**
     * Key for this screen's DataManager status callback, registered in onCreate and unregistered
     * in onDestroy.
     */
    private final String dataManagerTag = "GameDetailActivity";
    /**
     * The same code goes to loadGameDetail and to removeGameGroup in onDestroy, tying the load to
     * its cleanup.
     */
    private final int requestCode = 200;
    /**
     * True while the faded title bar is hidden; it flips on each crossing of the trigger line, so
     * scroll events within one zone don't restart the animation.
     */
    private boolean titleBarOpaque = true;
    /**
     * Header height, read lazily on scroll because a view's height is 0 before layout; while it
     * reads 0 it is fetched again on the next scroll.
     */
    private int headerHeight = 0;

    @ViewInject(valueStr = "R.id.scroll_layout")
    private NestedScrollView scrollLayout;

    @ViewInject(valueStr = "R.id.status_bar_space")
    private View statusBarSpace;
    @ViewInject(valueStr = "R.id.cl_header_view")
    private View headerView;
    @ViewInject(valueStr = "R.id.bv_title_blur")
    private BlurredView titleBlurView;
    @ViewInject(valueStr = "R.id.toolbar_back")
    private View backButton;
    @ViewInject(valueStr = "R.id.toolbar_share")
    private View shareButton;
    @ViewInject(valueStr = "R.id.ll_gone_title_bar")
    private View goneTitleBar;
    @ViewInject(valueStr = "R.id.ll_join_group")
    private View joinGroupLayout;

    @ViewInject(valueStr = "R.id.pb_progress")
    private ProgressBar progressBar;
    @ViewInject(valueStr = "R.id.tv_progress_str")
    private TextView progressText;

    @ViewInject(valueStr = "R.id.pb_progress_right")
    private ProgressBar progressBarRight;
    @ViewInject(valueStr = "R.id.tv_progress_str_right")
    private TextView progressTextRight;

    private GameInfo gameInfo;
    private boolean isDataLoaded = false;

    private GameDetailHolder gameDetailHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStateHelper();

        PublicCache.init(this);
        CallbackBus.getInstance().register(TAG, this);
        DataManager.getInstance(this).registerCallback(dataManagerTag, this);

        gameInfo = (GameInfo) PublicCache.getInstance().get(GAME_INFO_KEY);
        gameDetailHelper = new GameDetailHolder(this, findViewById(android.R.id.content));

        initViews();

        /* 初始化界面信息 */
        gameDetailHelper.bind(gameInfo, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so details and download state are refreshed
        // each time the user comes back.
        loadGameDetail();
    }

    @ViewClick(valuesStr = {"R.id.toolbar_back", "R.id.tv_start_play", "R.id.fl_download_full",
            "R.id.pb_progress_right", "R.id.toolbar_share"})
    private void onButtonClick(View view) {
        int id = view.getId();
        // Read on each click; both download buttons use it to show the install dialog once.
        boolean isFirstInstall = PreferenceHelper.getInstance(this).getBoolean("isFirstInstall", true);
        if (id == R.id.toolbar_back) {
            finish();
        }

        /* 大下载按钮 */
        else if (id == R.id.fl_download_full) {
            // The big button skips the first-install dialog for one particular state value, while
            // the floating button shows it regardless; either way the flag is cleared and the
            // download action still runs.
            if (isFirstInstall && gameInfo.state != 20181123) {
                new InstallAlertDialog().show(getFragmentManager(), "InstallAlertPopu");
                PreferenceHelper.getInstance(this).putBoolean("isFirstInstall", false);
            }
            GameButtonHelper.onButtonClick(this, gameInfo, getPageTitle());
        }

        /* 右边悬浮的 pb 点击事件 */
        else if (id == R.id.pb_progress_right) {
            if (isFirstInstall) {
                new InstallAlertDialog().show(getFragmentManager(), "InstallAlertPopu");
                PreferenceHelper.getInstance(this).putBoolean("isFirstInstall", false);
            }
            GameButtonHelper.onButtonClick(this, gameInfo, getPageTitle());
        }

        /* 开始游戏按钮 */
        else if (id == R.id.tv_start_play) {
            Navigator.startGame(this, gameInfo);
        }

        /* 分享 */
        else if (id == R.id.toolbar_share) {
            shareGame();
        }
    }

    private void initViews() {
        goneTitleBar.setAlpha(0);
        titleBlurView.setAlpha(0);

        backButton.setBackgroundResource(R.drawable.bg_round_appbar);
        shareButton.setBackgroundResource(R.drawable.bg_round_appbar);

        ViewGroup.LayoutParams statusBarLP = statusBarSpace.getLayoutParams();
        statusBarLP.height = DensityUtils.getStatusBarHeight(this);
        statusBarSpace.setLayoutParams(statusBarLP);

        scrollLayout.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            int triggerPx = DensityUtils.dp2px(GameDetailActivityV14.this, 60);

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (headerHeight == 0) {
                    headerHeight = headerView.getHeight();
                }

                // Example: header 600px, trigger 60dp = 180px at density 3. At scrollY 430 the gap
                // is 170 < 180 and the bar fades in; back at 400 the gap is 200 > 180 and it fades
                // out; a gap of exactly 180 changes nothing.
                if (headerHeight - scrollY < triggerPx && titleBarOpaque) {
                    titleBarOpaque = false;
                    animateTitleBar(true);
                } else if (headerHeight - scrollY > triggerPx && !titleBarOpaque) {
                    titleBarOpaque = true;
                    animateTitleBar(false);
                }
            }
        });
    }

    /**
     * Pauses any playing video, sets the round button backgrounds, then runs a 300ms alpha
     * animation on the title bar and its blur: 0 to 1 when opaque is true, 1 to 0 otherwise.
     */
    private void animateTitleBar(boolean opaque) {
        if (NiceVideoPlayerManager.instance().getCurrentNiceVideoPlayer() != null) {
            NiceVideoPlayerManager.instance().getCurrentNiceVideoPlayer().pause();
        }

        // ARGB translucent black given to the buttons while the title bar is hidden; once the bar
        // is shown they become transparent.
        int normalColor = 0xA3000000;
        GradientDrawable backButtonBg = (GradientDrawable) backButton.getBackground();
        if (backButtonBg != null) {
            backButtonBg.setColor(opaque ? Color.TRANSPARENT : normalColor);
        }
        GradientDrawable shareButtonBg = (GradientDrawable) shareButton.getBackground();
        if (shareButtonBg != null) {
            shareButtonBg.setColor(opaque ? Color.TRANSPARENT : normalColor);
        }

        int deltaAlpha = joinGroupLayout.getWidth();
        int padding = DensityUtils.dp2px(this, 15);

        ValueAnimator animator = ValueAnimator
                .ofFloat(opaque ? 0.0f : 1.0f, opaque ? 1.0f : 0.0f)
                .setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                goneTitleBar.setAlpha(value);
                titleBlurView.setAlpha(value);
            }
        });
        animator.start();
    }

    private void loadGameDetail() {
        DataManager.getInstance(this)
                .loadGameDetail(this, gameInfo.gameId, requestCode, "success", "error");
    }

    /**
     * 分享
     */
    protected void shareGame() {
        // Share title is the name, plus (充值<discount>) when a discount is set; e.g. name X with
        // discount 0.5 gives X(充值0.5). These locals are captured by the listener, so they must
        // stay effectively final.
        String itemSolt = TextUtils.isEmpty(gameInfo.gameDiscount) ? gameInfo.gameName
                : gameInfo.gameName + "(充值" + gameInfo.gameDiscount + ")";
        String itemUrl = gameInfo.shareUrl;
        // Description is cut to its first 50 characters; an 80-character text keeps characters 0
        // to 49.
        String content = gameInfo.gameDesc.length() > 50 ? gameInfo.gameDesc.substring(0, 50) : gameInfo.gameDesc;
        String itemIcon = gameInfo.gameIcon;
        new SharePopup(
                this,
                new SharePopup.ShareListener() {
                    @Override
                    public void onShareTarget(SharePopup popWindow, int position) {
                        Navigator.share(GameDetailActivityV14.this, position, itemSolt, content, itemUrl, itemIcon);
                    }
                }).show();
    }


    /**
     * Reached through the "success" id given to loadGameDetail; the fresh GameInfo replaces the
     * cached one, so clicks, sharing and notifyStatus use server data from then on.
     */
    @CallbackMethad(id = "success")
    private void onSuccess(GameInfo gameInfo) {
        if (isFinishing()) {
            return;
        }

        /* 隐藏loadingView */
        setSpinnerVisible(false);

        this.gameInfo = gameInfo;

        gameDetailHelper.bind(gameInfo, true);

        /* 更新下载按钮:初始化状态 */
        notifyStatus(this.gameInfo.gameId, this.gameInfo.state);
    }

    @CallbackMethad(id = "error")
    private void onError(int errCode, String errMsg) {
        if (isFinishing()) {
            return;
        }

        /* 隐藏loadingView */
        setSpinnerVisible(false);

        // Code 501 gets a fixed removed-or-missing text plus a contact button whose action id
        // "callService" matches contactCustomerService; any other code shows the server message.
        if (errCode == 501) {
            showStateDetail(R.mipmap.nothing, "该游戏已下架或不存在\n如有疑问，请联系客服咨询。", true,
                    "联系客服", "callService");
        } else {
            showStateMessage(R.mipmap.nothing, errMsg, false);
        }
        // Gives the title bar a solid primary colour over the error page.
        findViewById(R.id.ll_title_bar).setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    @CallbackMethad(id = "callService")
    private void contactCustomerService() {
        if (!isStateShown()) {
            showToast("请先登录");
        } else {
            GroupManager.getInstance(this).openCustomerService(this);
        }
    }

    /* 更新下载按钮:进度更新 */
    @Override
    public void notifyStatus(String pkg, int State) {
        // Ignores updates before gameInfo exists and those for other games. The progress shown is
        // read from gameInfo by GameDownloadHelper, and both the main and the floating progress
        // bar are updated.
        if (gameInfo == null) {
            return;
        }

        if (!pkg.equals(gameInfo.gameId)) {
            return;
        }

        GameDownloadHelper.updateProgress(this, gameInfo, progressBar, progressText);
        GameDownloadHelper.updateProgress(this, gameInfo, progressBarRight, progressTextRight);
    }

    @Override
    public void onBackPressed() {
        // The video player gets the first chance to handle Back; the activity only closes when it
        // declines.
        if (NiceVideoPlayerManager.instance().onBackPressd()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        CallbackBus.getInstance().unregister(TAG);
        // Undoes the registrations from onCreate, then drops the load group tied to requestCode
        // and the shared GameInfo entry.
        DataManager.getInstance(this).unregisterCallback(dataManagerTag);
        DataManager.getInstance(this).removeGameGroup(this.requestCode);
        PublicCache.getInstance().remove(GAME_INFO_KEY);
    }

    @Override
    public String getPageTitle() {
        return "游戏详情";
    }
}
