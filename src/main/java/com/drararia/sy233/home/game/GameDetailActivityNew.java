/*
 * Shows the detail screen for one game. It starts from a GameInfo that the caller left in
 * PublicCache under GAME_INFO_KEY, asks DataManager for the full details, and rebinds everything
 * when the "success" callback arrives. That rebind covers the header, theme colors, rating,
 * limited-time sale, tags, download button, and the data handed to the five ViewPager pages.
 * Callbacks arrive by string id through CallbackManager, which the activity joins in onCreate and
 * leaves in onDestroy; DataManager also pushes download state through notifyStatus under pageTag.
 * initViews must run before bindGameInfo, because the pager, tab views and page fragments it
 * creates are used there. Scrolling fades the header and drives the blur view, and the selected
 * page switches the bottom bar among download, publish-comment and all-posts modes.
 */
package com.drararia.sy233.home.game;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.DetailTabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DetailScrollView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DetailBlurView;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.customview.MyRatingBar;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.datamanager.StatusListener;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.base.BaseFragment;
import com.drararia.sy233.home.community.CommunityListFragment;
import com.drararia.sy233.home.community.ModuleDetailActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.PublishOrgModel;
import com.drararia.sy233.home.game.model.ThemeConfig;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.welfare.GiftReceiver;
import com.drararia.sy233.utils.DateUtils;
import com.drararia.sy233.utils.FileUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.NumberFormatter;
import com.drararia.sy233.utils.ShareHelper;
import com.drararia.sy233.utils.ShareType;
import com.xiao.nicevideoplayer.NiceVideoPlayer;

import app.account.GameService;
import app.account.GameUserApi;
import app.account.ServerApiClient;
import app.goods.GameListAdapter;
import app.util.DensityUtils;
import analytics.AnalyticsTracker;
import dialogs.WebPopupDialog;
import app.graphics.DrawableTintUtils;
import popup.SharePopup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The layout comes from the ContentView annotation, and fields marked ViewInject are bound from it
 * by id. Implementing StatusListener lets DataManager report download state changes for the shown
 * game.
 */
@ContentView(R.layout.activity_game_detail_new)
public class GameDetailActivityNew extends BaseActivity implements MediaPlayer.OnCompletionListener, StatusListener {

    /**
     * Callers store the GameInfo under this key before opening the screen. It is read in onCreate
     * and onNewIntent and removed in onDestroy only when the activity is finishing.
     */
    public static final String GAME_INFO_KEY = "DetailGameInfo";
    /**
     * Optional int extra choosing the first visible page, from 0 (details) to 4 (community); 0
     * when absent.
     */
    public static final String DEFAULT_PAGER_KEY = "defaultPager";
    @ViewInject(R.id.video_player)
    private NiceVideoPlayer videoPlayer;

    @ViewInject(R.id.ll_header_layout)
    private ViewGroup headerLayout;

    @ViewInject(R.id.fl_header_layout)
    private ViewGroup frameHeaderLayout;

    @ViewInject(R.id.iv_game_icon)
    private ImageView gameIcon;

    @ViewInject(R.id.tv_game_name)
    private TextView gameNameText;

    @ViewInject(R.id.tv_size_and_downcount)
    private TextView sizeAndDownCountText;

    @ViewInject(R.id.rb_star)
    private MyRatingBar ratingBar;

    @ViewInject(R.id.fl_discount)
    private View discountLayout;

    @ViewInject(R.id.tv_discount)
    private TextView discountText;

    @ViewInject(R.id.scroll_layout)
    private DetailScrollView scrollLayout;

    @ViewInject(R.id.bv_blur)
    private DetailBlurView blurView;

    @ViewInject(R.id.fl_tag)
    private View tagLayout;

    @ViewInject(R.id.ll_header_limit)
    private View limitHeaderLayout;

    @ViewInject(R.id.tv_limit_discount)
    private TextView limitDiscountText;

    @ViewInject(R.id.tv_original_discount)
    private TextView originalDiscountText;

    /**
     * The five page fragments are created by DetailPagerAdapter only when still null, and
     * onRestoreInstanceState points them at restored instances.
     */
    private CommunityListFragment communityFragment;
    private CommentFragment commentFragment;
    /**
     * Only the newest timer may update the sale label, so bindGameInfo cancels the previous one
     * before starting another and onDestroy cancels the last.
     */
    private SaleCountDownTimer countDownTimer;
    /**
     * Created on the main thread in onCreate; the background thread in bindGameInfo uses it to
     * hand fragment data back to the UI thread.
     */
    private Handler handler;
    private Context context;
    /**
     * Kept so the comment-total callback can update the count badge of page 1 after the tabs are
     * built.
     */
    private TabTitleHolder commentTab;
    /**
     * Both confirm dialogs are built on first use and reused afterwards.
     */
    private Dialog loginDialog,cancelFollowDialog;

    @ViewInject(R.id.tv_event_time)
    private TextView eventTimeText;

    @ViewInject(R.id.civ_limit_img)
    private ImageView limitImage;

    @ViewInject(R.id.original_discount_line)
    private View originalDiscountLine;

    @ViewInject(R.id.ll_download)
    private View downloadLayout;

    @ViewInject(R.id.ll_progress)
    private LinearLayout progressLayout;

    @ViewInject(R.id.tv_speed)
    private TextView speedText;

    @ViewInject(R.id.tv_current_so_far)
    private TextView currentSoFarText;

    @ViewInject(R.id.pb_progress)
    private ProgressBar downloadProgressBar;

    @ViewInject(R.id.bt_download)
    private TextView downloadButton;

    @ViewInject(R.id.ll_go_all_post)
    private LinearLayout goAllPostLayout;

    @ViewInject(R.id.tv_all_post)
    private TextView allPostText;

    @ViewInject(R.id.tv_publish)
    private TextView publishText;

    @ViewInject(R.id.publish_comment)
    private LinearLayout publishCommentLayout;

    @ViewInject(R.id.v_down_line)
    private View downLine;

    @ViewInject(R.id.iv_publishComment)
    private ImageView publishCommentIcon;

    @ViewInject(R.id.iv_share)
    private ImageView shareIcon;

    @ViewInject(R.id.tv_share)
    private TextView shareText;
    @ViewInject(R.id.iv_focus)
    private ImageView focusIcon;

    @ViewInject(R.id.tv_focus)
    private TextView focusText;

    private GameInfo gameInfo;
    /**
     * Null means the default light styling; a non-null value switches applyThemeColors,
     * updateFollowState, updateProgressStyle and the scroll listener to themed colors.
     */
    private ThemeConfig themeConfig;
    private DetailTabLayout tabLayout;
    /**
     * Wraps main_content with the list-item holder so the shared download-button logic in
     * GameButtonHelper can drive this screen too.
     */
    private GameListAdapter.GameItemViewHolder mainContentHolder;
    private GameDetailSummaryFragment detailFragment;
    private GameGiftListFragment giftFragment;
    private InformationListFragment tradeFragment;
    @ViewInject(R.id.ll_tags)
    public LinearLayout tagsLayout;

    @ViewInject(R.id.tv_desc_short)
    public TextView descShortText;

    ViewPager viewPager;
    /**
     * Built once by updateProgressStyle; the ClipDrawable clips the rounded shape from the left in
     * proportion to the progress level, so only the filled part shows.
     */
    GradientDrawable progressDrawable;
    ClipDrawable clipProgressDrawable;
    /**
     * Rounded-icon image request created in onCreate before the first bindGameInfo call, which
     * loads the game icon through it.
     */
    private app.imageload.RequestBuilder<Drawable> iconRequest;

    /**
     * Key under which DataManager keeps this screen as a status listener; the same key is used to
     * unregister in onDestroy.
     */
    private final String pageTag = "GameDetailActivity";
    /**
     * Used as the load request code, as the analytics event id ("200"), and as the game group
     * removed from DataManager in onDestroy.
     */
    private final int requestCode = 200;
    private int defaultPageIndex = 0;
    private boolean isFirstLoad = true;


    /**
     * Reuses this instance for another game. It stops any playing video, reads the new GameInfo
     * from the cache, scrolls back to the top, rebuilds the pager and tabs, reloads details, and
     * returns the summary page to its top. Because the fragment fields are already set, the new
     * adapter keeps the same fragment instances.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        com.xiao.nicevideoplayer.NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        gameInfo = (GameInfo) PublicCache.getInstance().get(GAME_INFO_KEY);
        defaultPageIndex = getIntent().getIntExtra(DEFAULT_PAGER_KEY, 0);
        scrollLayout.scrollTo(0,0);
        initViews();
        onDragStart();
        detailFragment.scrollToTop();
        reportPageView();
    }



    /**
     * The order matters. gameInfo is read first because initViews, onDragStart and reportPageView
     * use it. Registering with CallbackManager comes before the load so the "success" and "error"
     * replies reach this object. iconRequest and handler are set before onDragStart, since
     * bindGameInfo uses both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameInfo = (GameInfo) PublicCache.getInstance().get(GAME_INFO_KEY);
        CallbackManager.getInstance().register(this);
        iconRequest = ImageLoader.getRoundedRequest(this, true);
        defaultPageIndex = getIntent().getIntExtra(DEFAULT_PAGER_KEY, 0);
        // Runs before initViews and onDragStart, which use the state helper through showStatus,
        // setLoadingVisible and getStateHelper.
        initStateHelper();
        setLightStatusBar(true);
        handler = new Handler();
        initViews();
        onDragStart();
        context = this;
        reportPageView();
    }

    /**
     * 状态更新监听
     */
    private void registerForData() {
        // Binds the cached GameInfo at once, so the header shows before the network reply, then
        // registers for download state updates under pageTag.
        bindGameInfo();
        DataManager.getInstance(this).registerCallback(pageTag, this);
    }

    private void reportPageView() {
        // Sends an analytics event named by requestCode with the game id; gameInfo must be
        // non-null here.
        Map<String, Object> params = new HashMap<>();
        params.put("gameId", gameInfo.gameId);
        AnalyticsTracker.trackEventWithParams(this, requestCode + "", params);
    }

    public boolean onDragStart() {
        // Starts a detail load despite the name and always returns false. The reply arrives at
        // onGameInfoLoaded or onLoadError through the "success" and "error" ids passed below.
        registerForData();
        DataManager.getInstance(this).loadGameDetail(this, gameInfo.gameId, requestCode, "success", "error");
        return false;
    }

    @CallbackMethad(id = "refreshData")
    private void onRefreshData() {
        onDragStart();
    }

    public void onDragEnd() {
        // Installs two listeners and is called from every bindGameInfo. The layout listener passes
        // the toolbar, tab and header heights to blurView once all three are measured. The scroll
        // listener turns the scroll offset into a fade factor for the header and title.
        getStateHelper().toolbar.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int headHeight = headerLayout.getBottom();
                        int tabHeight = tabLayout.getMeasuredHeight();
                        int titleBarHeight = getStateHelper().toolbar.getMeasuredHeight();
                        // Before the first layout pass these heights are 0; skipping that case
                        // keeps zero sizes away from blurView.
                        if (headHeight != 0 && tabHeight != 0 && titleBarHeight != 0) {
                            blurView.setToolBarHeight(titleBarHeight);
                            blurView.setTabBarHeight(tabHeight);
                            blurView.setmTitleHeight(frameHeaderLayout
                                    .getMeasuredHeight());
                            blurView.setAlphaHeight(tabHeight);
                            blurView.setmTitleLayoutHeight(headHeight);
                        }
                    }
                });

        scrollLayout.setOnScrollChangeListener(new DetailScrollView.OnScrollChangeListener() {

            @Override
            public void onScrollChange(DetailScrollView view, int x, int y, int oldx, int oldy) {
                // The fade factor is scrollY divided by (header height minus toolbar height),
                // clamped to 0..1. For example, with a header of 600 px and a toolbar of 150 px, y
                // = 225 gives 0.5 and the header alpha becomes 0.5; from y = 450 on the factor
                // stays 1 and the header is invisible.
                float a = Math.abs(y / ((float) headerLayout.getMeasuredHeight() - getStateHelper().toolbar.getHeight()));
                if (a > 1) {
                    a = 1;
                }
                if (a < 0) {
                    a = 0;
                }
                blurView.onTopChanged(scrollLayout, y);
                headerLayout.setAlpha(1 - a);

                // Only themed pages change the toolbar. Once the factor passes 0.9 the dark round
                // backgrounds of the back and download buttons turn transparent, and the title
                // alpha follows the factor from 0 up.
                if (themeConfig!=null){
                    GradientDrawable shape= (GradientDrawable) getStateHelper().backLayout.getBackground();
                    if (shape!=null){
                        shape.setColor(a> 0.9?Color.TRANSPARENT:0xa3000000);
                    }
                    shape= (GradientDrawable) getStateHelper().downloadLayout.getBackground();
                    if (shape!=null){
                        shape.setColor(a> 0.9?Color.TRANSPARENT:0xa3000000);
                    }
                    ViewCompat.setAlpha(getStateHelper().titleText, a);
                }
            }
        });
    }

    private void initViews() {
        showStatus("游戏详情", 0x11);
        showStateCode(DataManager.getInstance(this).getDownloadCount());
        setLoadingVisible(true);
        // A new holder is made on every call because onNewIntent runs initViews again.
        mainContentHolder = new GameListAdapter.GameItemViewHolder(findViewById(R.id.main_content));
        Math.round(DensityUtils.getScreenWidth(this)*0.4f);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // With five pages, a limit of 5 keeps every page fragment alive, so the data pushed to all
        // of them in bindGameInfo reaches live fragments.
        viewPager.setOffscreenPageLimit(5);
        // Posted 50 ms later so it runs after the adapter is attached further down; false jumps to
        // the page without animation.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(defaultPageIndex,false);
            }
        },50);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions must match the fragment order in DetailPagerAdapter: 1 is the comment
                // page and 4 the community page, and every other page shows the download controls.
                if (position==1){  // 评论模式
                    progressLayout.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.GONE);
                    goAllPostLayout.setVisibility(View.GONE);
                    publishCommentLayout.setVisibility(View.VISIBLE);
                    if (themeConfig!=null){
                        DrawableTintUtils.tint(publishCommentIcon.getDrawable(),themeConfig.mainTextColor);
                    }
                }else if (position==4){ // 社区模式
                    showAllPostState();
                }else { // 其他模式
                    progressLayout.setVisibility(View.VISIBLE);
                    downloadButton.setVisibility(View.VISIBLE);
                    publishCommentLayout.setVisibility(View.GONE);
                    goAllPostLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Any drag or settle of the pager releases the video player, so a video on one
                // page does not keep playing after the user swipes away.
                com.xiao.nicevideoplayer.NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
            }
        });
        tabLayout = (DetailTabLayout) findViewById(R.id.tabs);

        DetailPagerAdapter adapter = new DetailPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // Each tab gets the item_tab_title view before TabTitleHolder looks up tv_title and
        // tv_count inside it.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(R.layout.item_tab_title);
        }
        // The comment tab starts with count 0, so its badge is hidden until
        // gameCommentTotalCallBack supplies the real total.
        commentTab = new TabTitleHolder(tabLayout.getTabAt(1).getCustomView(), "点评", 0);
        // The other tab titles need counts from gameInfo; bindGameInfo calls createTabTitles again
        // after each load.
        if (gameInfo != null) {
            createTabTitles();
        }
    }

    private void showAllPostState() {
        progressLayout.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
        publishCommentLayout.setVisibility(View.GONE);
        goAllPostLayout.setVisibility(View.VISIBLE);
        // An empty moduleId shows the "coming soon" label and disables the button. Otherwise the
        // button reads "view all posts" and a click opens ModuleDetailActivity for that module.
        allPostText.setText(TextUtils.isEmpty(gameInfo.moduleId)?"即将开放":"查看全部帖子");
        goAllPostLayout.setEnabled(!TextUtils.isEmpty(gameInfo.moduleId));
    }

    public void createTabTitles() {
        // The holders are not kept; only the tab views they fill matter. The welfare badge adds
        // gift, coupon and rebate counts, so 2 + 1 + 0 shows 3. Tab 1 is left out because its
        // count comes from a callback.
        new TabTitleHolder(tabLayout.getTabAt(0).getCustomView(), "详情", 0);
        new TabTitleHolder(tabLayout.getTabAt(2).getCustomView(), "福利", gameInfo.giftAmount + gameInfo.couponAmount + gameInfo.rebateAmount);
        new TabTitleHolder(tabLayout.getTabAt(3).getCustomView(), "交易", gameInfo.transactionAmount);
        new TabTitleHolder(tabLayout.getTabAt(4).getCustomView(), "社区", gameInfo.communityAmount);
    }

    @CallbackMethad(id = "gameCommentTotalCallBack")
    public void onCommentTotalCallBack(Object... object) {
        // object[0] must be an Integer, because the cast to int unboxes it.
        commentTab.bind("点评", (int) object[0]);
    }

    public void setCommentMuted(boolean ismuted) {
        // When muted, the publish button is disabled and shows the muted label; otherwise it is
        // enabled with the normal label.
        if (ismuted) {
            publishCommentLayout.setEnabled(false);
            publishText.setText("禁言");
        } else {
            publishText.setText("发表点评");
            publishCommentLayout.setEnabled(true);
        }
    }

    private void applyThemeColors() {
        // Each branch sets the full set of colors, so switching between themed and default leaves
        // no leftover color from the other style.
        if (themeConfig != null) {
            // The rounded app-bar shape is tinted semi-transparent black so the back and download
            // buttons stay visible over the themed header image; the scroll listener clears this
            // tint later.
            getStateHelper().backLayout.setBackgroundResource(R.drawable.bg_round_appbar);
            getStateHelper().downloadLayout.setBackgroundResource(R.drawable.bg_round_appbar);
            GradientDrawable shape= (GradientDrawable) getStateHelper().backLayout.getBackground();
            if (shape!=null){
                shape.setColor(0xa3000000);
            }
            shape= (GradientDrawable) getStateHelper().downloadLayout.getBackground();
            if (shape!=null){
                shape.setColor(0xa3000000);
            }
            getStateHelper().titleText.setTextColor(Color.WHITE);
            getStateHelper().fadeToolbar(true);
            // The title starts fully transparent and fades in through the scroll listener.
            ViewCompat.setAlpha(getStateHelper().titleText, 0);
            scrollLayout.setBackgroundColor(Color.TRANSPARENT);
            gameNameText.setTextColor(themeConfig.mainTextColor);
            sizeAndDownCountText.setTextColor(themeConfig.mainTextColor);
            tabLayout.setSelectedTabIndicatorColor(themeConfig.tabSelectColor);
            tabLayout.setTabTextColors(Color.parseColor("#FFFFFF"),themeConfig.tabSelectColor);
            tabLayout.setCountColors(themeConfig.otherBtBgColor,themeConfig.tabSelectColor);
            downloadLayout.setBackgroundColor(themeConfig.downloadLayoutColor);
            // Reads themeConfig, so it must run after themeConfig is assigned; updateFollowState
            // below depends on it the same way.
            updateProgressStyle();
            downLine.setBackgroundColor(Color.TRANSPARENT);
            descShortText.setTextColor(themeConfig.mainTextColor);
            limitImage.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
            limitDiscountText.setTextColor(themeConfig.mainTextColor);
            originalDiscountText.setTextColor(themeConfig.mainTextColor);
            eventTimeText.setTextColor(themeConfig.mainTextColor);
            originalDiscountLine.setBackgroundColor(themeConfig.mainTextColor);
            DrawableTintUtils.tint(shareIcon.getDrawable(),themeConfig.mainTextColor);
            shareText.setTextColor(themeConfig.mainTextColor);
            updateFollowState();
            // A single shape with 3 dp corners in the theme's button color serves as the
            // background of both the publish-comment and all-posts buttons.
            GradientDrawable roundShape =new GradientDrawable();
            roundShape.setCornerRadius(DensityUtils.dp2px(this,3));
            roundShape.setColor(themeConfig.downloadBtColor);
            publishCommentLayout.setBackgroundDrawable(roundShape);
            goAllPostLayout.setBackgroundDrawable(roundShape);
        }else {
             blurView.onTopChanged(scrollLayout,blurView.getCurrentScrollY());
             blurView.onTopChanged(scrollLayout,blurView.getCurrentScrollY());

            DrawableTintUtils.tint(shareIcon.getDrawable(),getResources().getColor(R.color.graytextcolor2));
            getStateHelper().titleText.setTextColor(getResources().getColor(R.color.titleBlackColor));
            getStateHelper().fadeToolbar(false);

            // Default styling: a light gray page behind a white scroll area, with primary and gray
            // text colors taken from resources.
            findViewById(R.id.main_content).setBackgroundColor(0xfff2f2f2);
            scrollLayout.setBackgroundColor(Color.WHITE);
            gameNameText.setTextColor(getResources().getColor(R.color.blacktextcolor));
            sizeAndDownCountText.setTextColor(getResources().getColor(R.color.graytextcolor));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.colorPrimary));
            tabLayout.setTabTextColors(getResources().getColor(R.color.titleBlackColor),getResources().getColor(R.color.colorPrimary));
            tabLayout.setCountColors(0xffe0f6f7,0xff21c3cc);
            downloadLayout.setBackgroundColor(Color.WHITE);
            updateProgressStyle();
            downLine.setBackgroundColor(getResources().getColor(R.color.line));
            descShortText.setTextColor(getResources().getColor(R.color.graytextcolor2));
            limitImage.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.yellow)));
            limitDiscountText.setTextColor(getResources().getColor(R.color.yellow));
            originalDiscountText.setTextColor(getResources().getColor(R.color.yellow));
            eventTimeText.setTextColor(getResources().getColor(R.color.yellow));
            originalDiscountLine.setBackgroundColor(getResources().getColor(R.color.yellow));
            shareText.setTextColor(getResources().getColor(R.color.graytextcolor2));
            updateFollowState();
            // Same shared rounded background as the themed branch, using the primary color.
            GradientDrawable roundShape =new GradientDrawable();
            roundShape.setCornerRadius(DensityUtils.dp2px(this,3));
            roundShape.setColor(getResources().getColor(R.color.colorPrimary));
            publishCommentLayout.setBackgroundDrawable(roundShape);
            goAllPostLayout.setBackgroundDrawable(roundShape);
        }
    }

    private void updateProgressStyle() {
        // The shape and its ClipDrawable are made once and reused. Only the fill color is set on
        // each call: the theme's download color, or the primary color when there is no theme.
        if (progressDrawable == null) {
            progressDrawable = new GradientDrawable();
            progressDrawable.setCornerRadius(DensityUtils.dp2px(GameDetailActivityNew.this, 3));
            clipProgressDrawable = new ClipDrawable(progressDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
            downloadProgressBar.setProgressDrawable(clipProgressDrawable);
        }
        progressDrawable.setColor(themeConfig==null?getResources().getColor(R.color.colorPrimary):themeConfig.downloadBtColor);

        // The track behind the fill is rebuilt on every call as a translucent gray shape with 3 dp
        // corners.
        GradientDrawable progress = new GradientDrawable();
        progress.setCornerRadius(DensityUtils.dp2px(this,3));
        progress.setColor(Color.parseColor("#a0dadada"));
        downloadProgressBar.setBackground(progress);
    }

    private  void bindGameInfo(){
        // Does nothing without a GameInfo, so each later step may use gameInfo freely.
        if (gameInfo != null) {
            // If the community page is already showing, the all-posts button is refreshed because
            // the reloaded moduleId may differ.
            if (viewPager.getCurrentItem()==4){
                showAllPostState();
            }
            showStatus(gameInfo.gameName, 0x11);
            showStateCode(DataManager.getInstance(this).getDownloadCount());
            // The theme is rebuilt when the game has no theme or none is cached yet; otherwise the
            // earlier themeConfig is kept.
            if (gameInfo.themeConfig==null||themeConfig==null){
                themeConfig = gameInfo.convertTheme();
            }
            applyThemeColors();
            // Installs the scroll and layout listeners now that the header content is being bound.
            onDragEnd();
            // Requests the icon at 160 by 160 through the size query appended to its URL, and sets
            // the drawable when it is ready.
            iconRequest.load(gameInfo.gameIcon + "?imageView2/2/w/160/h/160").into(new com.bumptech.glide.request.target.SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable bitmap, com.bumptech.glide.request.transition.Transition<? super Drawable> anim) {
                    gameIcon.setImageDrawable(bitmap);
                }
            });

            gameNameText.setText(gameInfo.gameName);
            // A score of exactly 0 hides the stars and shows the no-score label. In both branches
            // the size suffix is dropped when gameSize is 0.
            if (Double.compare(gameInfo.gameScore,0)==0){
                ratingBar.setVisibility(View.GONE);
                sizeAndDownCountText.setText("暂无评分 " + (gameInfo.gameSize == 0 ? "" : " | " + FileUtils.formatSize(gameInfo.gameSize)));
            }else {
                ratingBar.setVisibility(View.VISIBLE);
                // The score is halved for the star bar, so 8.6 shows 4.3 stars and the text reads
                // "8.6分 | <formatted size>".
                ratingBar.setStarRating((float) gameInfo.gameScore * 0.5f);
                sizeAndDownCountText.setText("" + gameInfo.gameScore + "分" + (gameInfo.gameSize == 0 ? "" : " | " + FileUtils.formatSize(gameInfo.gameSize)));
            }
            // The sale header shows only if limitDiscount is non-empty, both dates are non-zero,
            // and the current epoch-millisecond time lies within start..end inclusive. Otherwise
            // the normal tag area shows.
            long time = System.currentTimeMillis();
            if (!TextUtils.isEmpty(gameInfo.limitDiscount)&&gameInfo.startDate!=0&&gameInfo.endDate!=0&&
                    time >= gameInfo.startDate && time <= gameInfo.endDate) {
                limitHeaderLayout.setVisibility(View.VISIBLE);
                tagLayout.setVisibility(View.GONE);
                limitDiscountText.setText("限时" + gameInfo.limitDiscount);
                originalDiscountText.setText("("+ "原折扣：" + (TextUtils.isEmpty(gameInfo.gameDiscount)?"不打折":gameInfo.gameDiscount) +")");
                // Cancelling first keeps a rebind from leaving two timers writing the same label.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Counts down to endDate in 1 s ticks; with 90 s left, about 90 ticks occur before
                // onFinish.
                countDownTimer = new SaleCountDownTimer(gameInfo.endDate - time, 1000);
                countDownTimer.start();
            } else {
                limitHeaderLayout.setVisibility(View.GONE);
                tagLayout.setVisibility(View.VISIBLE);
            }
            descShortText.setText(gameInfo.gameDescShort);

            // With no top tag only the short description shows; otherwise tag chips replace it.
            if (TextUtils.isEmpty(gameInfo.topTag)){
                tagsLayout.setVisibility(View.GONE);
                descShortText.setVisibility(View.VISIBLE);
            }else {
                tagsLayout.setVisibility(View.VISIBLE);
                descShortText.setVisibility(View.GONE);
                // The tag list is rebuilt from topTag and the container cleared first, so a rebind
                // does not duplicate chips; each chip gets a 5 dp right margin.
                gameInfo.convertTopTags();
                tagsLayout.removeAllViews();
                for (GameInfo.TopTag topTag:gameInfo.topTags){
                    View tagView = GameListAdapter.createTagView(this, tagsLayout,topTag);
                    ((LinearLayout.LayoutParams) tagView.getLayoutParams()).setMargins(0,0, DensityUtils.dp2px(this,5),0);
                }
            }
            GameButtonHelper.setDiscountText(discountText,discountLayout,gameInfo,4);
            updateFollowState();
            setLoadingVisible(true);
            // Called directly with the game's current state so the download button matches it
            // immediately, not only after the next DataManager update.
            notifyStatus(gameInfo.gameId, gameInfo.state);
            createTabTitles();
            // Screenshots are converted before the fragments receive the GameInfo.
            gameInfo.convertScreenshot();

           // 等待详情页准备好后，再把数据填充到各个页签
           new Thread(new Runnable() {
               @Override
               public void run() {
                   // A background thread polls every 20 ms until the summary fragment reports it
                   // is created, so setData is not called on a fragment whose views do not exist
                   // yet.
                   while (!detailFragment.isCreated()){
                       try {
                           Thread.sleep(20);
                       } catch (InterruptedException e) {
                           e.printStackTrace();
                       }
                   }
                   // The fragment calls are posted back through the main-thread handler, 20 ms
                   // later, because they touch views. All five pages receive the same gameInfo and
                   // themeConfig instances.
                   handler.postDelayed(new Runnable() {
                       @Override
                       public void run() {
                           detailFragment.setData(gameInfo,themeConfig);
                           commentFragment.setData(gameInfo,themeConfig);
                           giftFragment.setData(gameInfo,themeConfig);
                           tradeFragment.bindGameInfo(gameInfo,themeConfig);
                           communityFragment.updateGameTheme(gameInfo,themeConfig);
                       }
                   },20);
               }
           }).start();

            // The blurred header background is themed only when a theme exists.
            if (themeConfig!=null){
                blurView.applyTheme(themeConfig, ImageLoader.getBitmapRequest(this));
            }
        }
    }

    @CallbackMethad(id = "popuCallBack")
    private void onPopupCallBack(Object... objects) {
        // Opens the comment rules page in a web popup when the "popuCallBack" id is called.
        WebPopupDialog.newInstance(this, "http://app.gamestore.example/static/homePop/commentRule.html").show(getFragmentManager(), "popup");
    }

    @CallbackMethad(id = "success")
    private void onGameInfoLoaded(GameInfo gameInfo) {
        // Replaces the cached object with the server result, then rebinds every view and page from
        // it.
        this.gameInfo = gameInfo;
        bindGameInfo();
        DataManager.getInstance(this).registerCallback(pageTag, this);
    }

    @CallbackMethad(id = "error")
    private void onLoadError(Object... error) {
        // Clearing downloadUrl makes any later notifyStatus call show the disabled placeholder
        // button. error[1] carries the message shown in the state view and the toast.
        gameInfo.downloadUrl = "";
        showStateMessage(R.mipmap.nothing, error[1].toString(), false);
        setStateCode(DensityUtils.dp2px(this, 100));
        Toast.makeText(this, error[1].toString(), Toast.LENGTH_SHORT).show();
    }

    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateUpdated(Object... error) {
        // Reloads the details when the login state changes. It is also reused by the sale timer's
        // onFinish.
        DataManager.getInstance(this).loadGameDetail(this, gameInfo.gameId, requestCode, "success", "error");
    }

    @Override
    public void onCompletion(MediaPlayer mp) {

    }

    @Override
    public void notifyStatus(String gameId, int state) {
        // Updates for other games are ignored.
        if (gameId.equals(gameInfo.gameId)) {
            GiftReceiver.refreshGiftDialog(this, gameInfo);
            // The shared helper sets the button text and progress from the state, and the lines
            // below restyle it for this screen: transparent background and white text.
            GameButtonHelper.applyStateToHolder(this,gameInfo, mainContentHolder);
            mainContentHolder.downloadButton.setBackgroundResource(android.R.color.transparent);
            mainContentHolder.downloadButton.setTextColor(getResources().getColor(R.color.white));
            if (!TextUtils.isEmpty(gameInfo.downloadUrl)) {
                mainContentHolder.downloadButton.setEnabled(true);
                // With a download URL the button is enabled, and for every state except these
                // three the progress bar is drawn full, 100 of 100.
                if (state != 201 && state != 198 && state != 193) {
                    mainContentHolder.progressBar.setMax(100);
                    mainContentHolder.progressBar.setProgress(100);
                    mainContentHolder.downloadButton.setTextColor(getResources().getColor(R.color.white));
                }
            } else {
                // Without a URL the progress is emptied (max 0) and the button is disabled with
                // the "coming soon" label.
                mainContentHolder.progressBar.setMax(0);
                mainContentHolder.progressBar.setProgress(0);
                mainContentHolder.downloadButton.setEnabled(false);
                mainContentHolder.downloadButton.setText("敬请期待");
            }
        }
    }

    @Override
    protected void onRetryClick() {

    }

    @ViewClick(values = {R.id.fl_share, R.id.fl_focus})
    public void onClick(View v) {
        // Share and follow share one click handler, chosen by view id.
        if (v.getId() == R.id.fl_share) {
            share();
        }
        if (v.getId() == R.id.fl_focus) {
            toggleFollow();
        }
    }

    /**
     * 切换游戏关注状态
     */
    private void toggleFollow() {
        // 未登录
        if (!isStateShown()) {
            // isStateShown() false is the not-logged-in case. Confirming the dialog with button 0
            // opens LoginActivity.
            if (loginDialog == null) {
                loginDialog = DialogUtils.createConfirmDialog(this, "您还没有登录，是否立即去登录？", true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            startActivity(new Intent(GameDetailActivityNew.this, LoginActivity.class));
                        }
                    }
                });
            }
            loginDialog.show();
            // 已登录，关注游戏
        } else if (!gameInfo.followState) {
            // The loading dialog stays until the "successFollow" or "errorFollow" callback
            // dismisses it.
            showLoadingDialog("正在关注");
            ServerApiClient.getInstance(this).attentionGames(this, gameInfo.gameId, "successFollow", "errorFollow");
            // 已经关注了，取消关注
        } else {
            // Confirming with button 0 sends the unsubscribe request, answered through
            // "successCancel" or "errorFollow".
            if (cancelFollowDialog==null){
                cancelFollowDialog = DialogUtils.createConfirmDialog(this, "确定要取消关注游戏吗？", true, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            showLoadingDialog("正在取消关注");
                            GameUserApi.getInstance(GameDetailActivityNew.this).unsubscribeGame(GameDetailActivityNew.this, gameInfo.gameId, "successCancel", "errorFollow");
                        }
                    }
                });
            }
            cancelFollowDialog.show();
        }
    }

    /**
     * 取消关注成功
     */
    @CallbackMethad(id = "successCancel")
    private void onCancelFollowSuccess() {
        dismissLoadingDialog();
        showToast("取消关注成功");
        // Only the local flag changes; the icon and text are then redrawn from it.
        gameInfo.followState = false;
        updateFollowState();
    }

    /**
     * 关注成功
     */
    @CallbackMethad(id = "successFollow")
    private void onFollowSuccess() {
        dismissLoadingDialog();
        showToast("关注成功");
        gameInfo.followState = true;
        updateFollowState();
        // Tells any registered listener of "refreshFollowModule" that the follow list has changed.
        CallbackManager.getInstance().call("refreshFollowModule", true);
    }

    /**
     * 关注失败
     */
    @CallbackMethad(id = "errorFollow")
    private void onFollowError(int code, String reason) {
        dismissLoadingDialog();
        // The error code is ignored; only the server's reason is shown.
        showToast(reason);
    }

    /**
     * 刷新关注状态
     */
    private void updateFollowState() {
        // With a theme, both states use the theme text color, so only the icon shape differs.
        // Without one, followed uses the primary color and unfollowed uses gray.
        if (gameInfo.followState) {
            focusIcon.setImageResource(R.mipmap.ic_focus_sele);
            DrawableTintUtils.tint(focusIcon.getDrawable(),themeConfig!=null?themeConfig.mainTextColor:getResources().getColor(R.color.colorPrimary));
            focusText.setTextColor(themeConfig!=null?themeConfig.mainTextColor:getResources().getColor(R.color.colorPrimary));
        } else {
            focusIcon.setImageResource(R.mipmap.ic_focus);
            DrawableTintUtils.tint(focusIcon.getDrawable(),themeConfig!=null?themeConfig.mainTextColor:getResources().getColor(R.color.graytextcolor2));
            focusText.setTextColor(themeConfig!=null?themeConfig.mainTextColor:getResources().getColor(R.color.graytextcolor2));
        }
    }

    /**
     * 分享
     */
    protected void share() {
        // The title gets the recharge discount appended when one exists. The description is cut to
        // its first 50 characters, so a 120-character description shares only 50.
        final String shareTitle = TextUtils.isEmpty(gameInfo.gameDiscount) ? gameInfo.gameName :
                gameInfo.gameName + "(充值" + gameInfo.gameDiscount + ")";
        final String shareUrl = gameInfo.shareUrl;
        final String shareDescription = gameInfo.gameDesc.length() > 50 ?
                gameInfo.gameDesc.substring(0, 50) : gameInfo.gameDesc;
        final String icon = gameInfo.gameIcon;
        new SharePopup(this, new SharePopup.ShareListener() {
            @Override
            public void onShareTarget(SharePopup popup, int targetType) {
                // Popup targets 1 to 4 map to four ShareType values; any other value shares
                // nothing.
                switch (targetType) {
                    case 1:
                        ShareHelper.startShare(GameDetailActivityNew.this, ShareType.WEIXIN, shareTitle, shareDescription, shareUrl, icon);
                        break;
                    case 2:
                        ShareHelper.startShare(GameDetailActivityNew.this, ShareType.WEIXIN_FRIENDS, shareTitle, shareDescription, shareUrl, icon);
                        break;
                    case 3:
                        ShareHelper.startShare(GameDetailActivityNew.this, ShareType.QQ, shareTitle, shareDescription, shareUrl, icon);
                        break;
                    case 4:
                        ShareHelper.startShare(GameDetailActivityNew.this, ShareType.QQ_ZONE, shareTitle, shareDescription, shareUrl, icon);
                        break;
                    default:
                        break;
                }
            }
        }).show();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // After recreation, FragmentManager restores the page fragments under the pager's tags.
        // Looking them up by the same tags points the fields at those restored instances, so later
        // setData calls reach the visible fragments.
        super.onRestoreInstanceState(savedInstanceState);
        Fragment f0 = getSupportFragmentManager().findFragmentByTag(makeFragmentTag(viewPager.getId(), 0));
        if (f0 != null) {
            detailFragment = (GameDetailSummaryFragment) f0;
        }
        Fragment f1 = getSupportFragmentManager().findFragmentByTag(makeFragmentTag(viewPager.getId(), 1));
        if (f1 != null) {
            commentFragment = (CommentFragment) f1;
        }
        Fragment f2 = getSupportFragmentManager().findFragmentByTag(makeFragmentTag(viewPager.getId(), 2));
        if (f2 != null) {
            giftFragment = (GameGiftListFragment) f2;
        }
        Fragment f3 = getSupportFragmentManager().findFragmentByTag(makeFragmentTag(viewPager.getId(), 3));
        if (f3 != null) {
            tradeFragment = (InformationListFragment) f3;
        }
        Fragment f4 = getSupportFragmentManager().findFragmentByTag(makeFragmentTag(viewPager.getId(), 4));
        if (f4 != null) {
            communityFragment = (CommunityListFragment) f4;
        }
    }

    // FragmentPagerAdapter 给页面 Fragment 设置的标签
    private String makeFragmentTag(int viewPagerId, long id) {
        // Builds the "android:switcher:<pager id>:<item id>" tag that FragmentPagerAdapter gives
        // its fragments; the item id equals the position here because getItemId is not overridden.
        return "android:switcher:" + viewPagerId + ":" + id;
    }

    /**
     * Fills a tab's custom view with a title and a count badge.
     */
    class TabTitleHolder {
        public View rootView;
        public TextView titleView;
        public TextView countView;

        public TabTitleHolder(View root, String title, int count) {
            titleView = (TextView) root.findViewById(R.id.tv_title);
            countView = (TextView) root.findViewById(R.id.tv_count);
            bind(title, count);
        }

        /**
         * Only looks up the views; bind must be called before anything shows.
         */
        public TabTitleHolder(View root) {
            titleView = (TextView) root.findViewById(R.id.tv_title);
            countView = (TextView) root.findViewById(R.id.tv_count);
        }

        public void bind(String title, int count) {
            titleView.setText(title);
            // The count is formatted by formatUnreadCount, and the badge is hidden when the count
            // is 0 or less.
            countView.setText(NumberFormatter.formatUnreadCount(count));
            countView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fixes page order: 0 details, 1 comments, 2 gifts, 3 trade, 4 community. createTabTitles,
     * onPageSelected and onRestoreInstanceState all use these positions by number.
     */
    public class DetailPagerAdapter extends FragmentPagerAdapter {
        public List<BaseFragment> fragments = new ArrayList<>();

        public DetailPagerAdapter(FragmentManager fm) {
            super(fm);
            // Only missing fragments are created, so a second adapter built in onNewIntent reuses
            // the existing or restored instances.
            if (detailFragment == null) {
                detailFragment = GameDetailSummaryFragment.newInstance(0, "详情");
            }
            if (commentFragment == null) {
                commentFragment = CommentFragment.newInstance(1, "点评");
            }
            if (giftFragment == null) {
                giftFragment = GameGiftListFragment.newInstance(2, "礼包");
            }
            if (tradeFragment == null) {
                tradeFragment = InformationListFragment.newPaddedInstance(3, "交易", true);
            }
            if (communityFragment == null) {
                communityFragment = CommunityListFragment.newInstance(4, "社区", 2);
            }
            fragments.add(detailFragment);
            fragments.add(commentFragment);
            fragments.add(giftFragment);
            fragments.add(tradeFragment);
            fragments.add(communityFragment);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    @CallbackMethad(id = "publishCommentSuccess")
    private void onPublishCommentSuccess(PublishOrgModel orgModel){
        // Reached once the server confirms publishing is allowed; opens the publish screen with
        // the game's id and name.
        Intent intent = new Intent(this, PublishCommentActivity.class);
        intent.putExtra("gameId", gameInfo.gameId);
        intent.putExtra("gameName", gameInfo.gameName);
        startActivity(intent);
    }

    @CallbackMethad(id = "publishCommentError")
    private void onPublishCommentError(Object[] objects){
        // objects[0] must be an Integer for the cast, and objects[1] is the message shown.
        if ((int)objects[0]==416){
            showToast((String) objects[1]);
        }else {
            showToast((String) objects[1]);
        }
    }

    @ViewClick(values = {R.id.bt_download,R.id.publish_comment,R.id.ll_go_all_post})
    private void onBottomButtonClick(View view){
        switch (view.getId()){
            case R.id.bt_download:
                // The download button goes through the shared helper, which receives this page's
                // title.
                GameButtonHelper.onButtonClick(this,gameInfo,getPageTitle());
                break;
            case R.id.publish_comment:
                // Logged-in users first get the server permission check; otherwise a dialog offers
                // login, and button 0 opens LoginActivity.
                if (isStateShown()) {
                    GameService.getInstance(this).checkIfPublish(this, gameInfo.gameId, "publishCommentSuccess", "publishCommentError");
                } else {
                    DialogUtils.createDialog(this, "需要登录账户才能发表点评哦", "", "关闭", "立即登录", true, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {
                                startActivity(new Intent(GameDetailActivityNew.this, LoginActivity.class));
                            }
                        }
                    }).show();
                }
                break;
            case R.id.ll_go_all_post:
                // Only reachable while the button is enabled, which showAllPostState allows only
                // when moduleId is non-empty.
                Intent intent = new Intent(this,ModuleDetailActivity.class);
                intent.putExtra("moduleId",gameInfo.moduleId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public String getPageTitle() {
        // Page name passed to GameButtonHelper.onButtonClick.
        return "游戏详情页面";
    }


    @CallbackMethad(id = "setDownCount")
    private void onSetDownCount(Object[] params) {
        // params[0] must be an Integer download count for the toolbar badge.
        super.showStateCode((int) params[0]);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops any playing video when the screen leaves the foreground.
        com.xiao.nicevideoplayer.NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // If the video player consumes the back press, the activity stays. Otherwise the summary
        // page refreshes before the normal back handling.
        if (!com.xiao.nicevideoplayer.NiceVideoPlayerManager.instance().onBackPressd()) {
            if (detailFragment != null) {
                detailFragment.refreshSummary();
            }
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaves both callback registries so no reply reaches a destroyed activity.
        CallbackManager.getInstance().unregister(this);
        DataManager.getInstance(this).unregisterCallback(pageTag);
        DataManager.getInstance(this).removeGameGroup(requestCode);
        // The cached GameInfo is kept across a recreation and dropped only when the activity
        // really ends.
        if (isFinishing()) PublicCache.getInstance().remove(GAME_INFO_KEY);
        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    /**
     * Drives the "remaining time" label of the limited-time sale header.
     */
    public class SaleCountDownTimer extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {//link #start()} until the countdown is done and {//link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {//link #onTick(long)} callbacks.
         */
        public SaleCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick rewrites the label with the remaining time formatted by DateUtils.
            String countDown = DateUtils.formatDuration(millisUntilFinished);
            eventTimeText.setText("剩余" + countDown);
        }

        @Override
        public void onFinish() {
            // Reloads the details. The rebind then finds the current time past endDate and swaps
            // the sale header for the normal tags.
            onLoginStateUpdated();
        }
    }

}
