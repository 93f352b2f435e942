/*
 * Runs the home screen: a bottom navigation bar and a view pager of tab fragments that are kept on
 * the same position, with a welfare tab present only when ApiUrls.defaultKind is "1" and the
 * channel id starts with "10". On creation it handles jump extras and share links, listens for
 * package changes, creates notification channels and starts the version, theme, game-info, popup
 * and splash-ad requests. Their results come back through CallbackManager to the @CallbackMethad
 * methods named by each id string, and other screens reach this activity the same way to update
 * badges or switch tabs. State is shared through PublicCache keys and preferences, and callbacks
 * work only between register in onCreate and unregister in onDestroy.
 */
package com.drararia.sy233.home;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.ashokvarma.bottomnavigation.ShapeBadgeItem;
import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.datamanager.PackageListener;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.community.CommunityPagerFragment;
import com.drararia.sy233.home.game.GameDetailActivityNew;
import com.drararia.sy233.home.game.GameTabFragment;
import com.drararia.sy233.home.game.HomeRecommendFragment;
import com.drararia.sy233.home.game.model.AppThemeModel;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.game.model.HomeFrameModel;
import com.drararia.sy233.home.game.model.SplashADModel;
import com.drararia.sy233.home.information.InformationDetailActivity;
import com.drararia.sy233.home.information.InformationVideoDetailActivity;
import com.drararia.sy233.home.transaction.buyer.GoodsDetailActivity;
import com.drararia.sy233.home.usercenter.UserCenterFragment;
import com.drararia.sy233.home.usercenter.massage.MessageNoticeDetailActivity;
import com.drararia.sy233.home.usercenter.model.VersionModel;
import com.drararia.sy233.home.usercenter.setting.NewVersionActivity;
import com.drararia.sy233.home.usercenter.wallet.ShowH5Activity;
import com.drararia.sy233.home.welfare.CouponDetailActivity;
import com.drararia.sy233.home.welfare.GameGiftListActivity;
import com.drararia.sy233.utils.AppInfoUtils;
import com.drararia.sy233.utils.DeepLinkRouter;
import com.drararia.sy233.utils.FileUtils;
import com.drararia.sy233.utils.ImageLoader;
import com.drararia.sy233.utils.PreferenceHelper;

import app.util.DensityUtils;
import app.util.Logger;

import app.account.AppInfoFetcher;
import app.account.GameUserApi;
import app.account.ServerApiClient;

import app.config.ApiUrls;

import app.imageload.AppStorage;

import app.http.ApiResponse;
import app.http.ResultListener;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import app.points.ui.PointsPagerFragment;

import trade.TradeFragment;

import analytics.AnalyticsTracker;

import chat.group.ChatPagerFragment;

import popup.HomeFrameDialog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import com.drararia.sy233.jchat.ChatActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页主页。
 */
public class HomeActivity extends BaseActivity implements BottomNavigationBar.OnTabSelectedListener {

    /**
     * Values of the "quickJump" extra read by handleQuickJump; 0 and 2 both open the notice list,
     * and values 3 and 4 are not handled.
     */
    public static final int JUMP_NONE_ZERO = 0;
    public static final int JUMP_GAME_DETAIL = 1;
    public static final int JUMP_NOTICE_TWO = 2;

    public static final int JUMP_GIFT_LIST = 5;
    public static final int JUMP_INFORMATION = 6;

    public static final int JUMP_INFORMATION_VIDEO = 7;

    public static final int JUMP_COUPON = 8;
    public static final int JUMP_GOODS = 9;
    public static final int JUMP_CHAT = 10;


    /**
     * Titles from R.array.hometab, indexed 0 to 4 by tab kind and not by bar position, so with the
     * welfare tab absent the trade title is still tabTitles[3].
     */
    private String[] tabTitles;
    private ViewPager viewPager;
    private BottomNavigationBar bottomNavigationBar;

    /**
     * Small red dots on the me, welfare and chat items; they are created before the bar is built
     * so every menu build can attach the same instances.
     */
    private ShapeBadgeItem meBadge;
    private ShapeBadgeItem welfareBadge;
    private ShapeBadgeItem chatBadge;

    private HomeFragmentAdapter pagerAdapter;

    private GameTabFragment gameTabsFragment;
    private HomeRecommendFragment gameListFragment;
    private PointsPagerFragment welfareFragment;
    private CommunityPagerFragment communityFragment;
    private ChatPagerFragment chatFragment;
    private UserCenterFragment userCenterFragment;
    private TradeFragment tradeFragment;
    /**
     * Bar and pager position of the visible tab; it is used as the first selected position
     * whenever the menu is rebuilt.
     */
    private int currentTab = 0;

    private PackageListener packageReceiver;

    /**
     * Channel id from PublicCache; together with ApiUrls.defaultKind it decides whether the
     * welfare tab exists, so it must be read before the adapter and the menu are built.
     */
    private String channelId;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent is what makes handleQuickJump and handleShareIntent read the
        // new extras and data instead of those of the launch intent.
        setIntent(intent);
        handleQuickJump();
        handleShareIntent();
    }

    private void handleShareIntent() {

        // Only a data URI whose path is exactly "/share" is routed; any other URI or a missing one
        // is ignored.
        Uri uri = getIntent().getData();
        if (uri != null && "/share".equals(uri.getPath())) {
            DeepLinkRouter.routeUri(this, uri);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLoadingVisible(false);
        CallbackManager.getInstance().register(this);
        setContentView(R.layout.activity_home);
        // Jumps run only on a fresh start, so recreating the activity after a configuration change
        // does not open the target screen a second time.
        if (savedInstanceState == null) {
            handleQuickJump();
            handleShareIntent();
        }
        tabTitles = getResources().getStringArray(R.array.hometab);

        // Read before initBottomBar, because both the adapter constructor and the menu builders
        // call channelId.startsWith.
        channelId = (String) PublicCache.getInstance().get("channelId");

        registerPackageReceiver();
        createNotificationChannels();
        // initBottomBar assigns viewPager, which onTabSelected and the delayed posts below use, so
        // this order must hold.
        initBottomBar();
        onTabSelected(currentTab);

        checkAppVersion();

        // Group 505 registered here is removed again in onDestroy; success dispatches to
        // onLocalCheckSuccess and failure to the empty "error" handler.
        DataManager.getInstance(this).checkVersions(this, 505,
                "successLocalCheck", "error");
        AppInfoFetcher.fetchAppTheme(this, "successAppTheme", "errorAppTheme");


        // The game id comes from the channel data packed into the installed package; when present
        // and the query succeeds, jumpToGameDetail opens that game.
        if (!TextUtils.isEmpty(com.meituan.android.walle.WalleChannelReader.get(this, "gameId"))) {
            AppInfoFetcher.queryGameInfo(this, com.meituan.android.walle.WalleChannelReader.get(this, "gameId"), "successJumpDetail", "error");
        }

        // Posted on the pager so the request starts on the main thread one second after creation;
        // the frame popup then appears only once its image is loaded.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                ServerApiClient.getInstance(HomeActivity.this).getShowTop(HomeActivity.this, "successFrame", "error");
            }
        },1000);

        // The splash ad is fetched five seconds after creation and only cached by onSplashAd, not
        // shown here.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                ServerApiClient.getInstance(HomeActivity.this).getSplashAd(HomeActivity.this, "successSplashAD", "error");
            }
        },5000);

        showPrivacyIfNeeded(this);

    }

    /**
     * The dialog is due unless the stored flag is true and the accepted version is exactly 1; for
     * example a user who accepted while privacyVersion was 0 sees it again.
     */
    private void showPrivacyIfNeeded(final Context context) {
        // 判断是否需推送隐私弹窗

        SharedPreferences sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
        int acceptPrivacyVersion = sharedPreferences.getInt("privacyVersion", 0);
        boolean acceptPrivacy = sharedPreferences.getBoolean("acceptPrivacy", false);

        if (!acceptPrivacy || acceptPrivacyVersion != 1) {
            // The dialog is posted 100 ms later rather than shown at once from onCreate.
            CallbackManager.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPrivacyDialog(context);
                }
            }, 100);
        }
    }

    /**
     * Builds the dialog text from two clickable links followed by a fixed paragraph; the agreement
     * link opens H5 position 273 and the privacy link position 274.
     */
    private void showPrivacyDialog(final Context context) {

        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openH5Page(context, 274);
            }

        };
        ClickableSpan agreementClick = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                openH5Page(context, 273);
            }
        };

        SpannableStringBuilder contentSize = new SpannableStringBuilder();
        appendSpan(contentSize, "《用户协议》", agreementClick, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        applySpanToEnd(contentSize, 6, new ForegroundColorSpan(Color.parseColor("")), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentSize.append("");
        appendSpan(contentSize, "", privacyClick, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        applySpanToEnd(contentSize, 6, new ForegroundColorSpan(Color.parseColor("")), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentSize.append("请您在使用之前仔细阅读并了解。若您同意上述用户协议和隐私政策，请点击“同意”并开始使用我们的产品服务，我们必会竭尽全力保护您的隐私和信息安全。");


        DialogUtils.createDialog(this, "", contentSize, "", "", false, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
                // Button 0 records acceptance with privacyVersion 1, which is what
                // showPrivacyIfNeeded checks; commit writes synchronously, so the next check
                // already sees it.
                if (which == 0) {
                    sharedPreferences.edit()
                            .putBoolean("acceptPrivacy",true)
                            .putInt("privacyVersion",1)
                            .commit();
                } else {
                    //不同意
                    sharedPreferences.edit()
                            .putBoolean("acceptPrivacy",false)
                            .commit();
                    // Refusing closes the home screen, and since acceptPrivacy stays false the
                    // dialog returns at the next start.
                    HomeActivity.this.finish();
                }
            }
        }).show();

    }

    /**
     * ShowH5Activity receives only an integer position and picks its page from it; the context
     * argument is used only to build the intent.
     */
    private void openH5Page(Context context, int part) {
        Intent intent = new Intent(context, ShowH5Activity.class);
        intent.putExtra("urlPosition", part);
        intent.putExtra("activityName", "");
        startActivity(intent);
    }

    /**
     * 向段落添加片段
     *
     * @param contentSize 段落
     * @param html        html
     * @param span        片段样式
     * @param flag        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
     */
    public SpannableStringBuilder appendSpan(SpannableStringBuilder contentSize, CharSequence html, Object span, int flag) {
        // The span covers exactly the appended text: with 10 characters already present and 6
        // appended it is set on 10 to 16.
        int start = contentSize.length();
        contentSize.append(html);
        int length = contentSize.length();
        contentSize.setSpan(span, start, length, flag);
        return contentSize;
    }

    /**
     * 向段落添加片段(末尾几位)
     *
     * @param contentSize 段落
     * @param span        片段样式
     * @param flag        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
     */
    public SpannableStringBuilder applySpanToEnd(SpannableStringBuilder contentSize, int numToEnd, Object span, int flag) {
        // Covers the last numToEnd characters; numToEnd must not exceed the current length, or the
        // start index turns negative and setSpan rejects it.
        int length = contentSize.length();
        contentSize.setSpan(span, length - numToEnd, length, flag);
        return contentSize;
    }

    private void handleQuickJump() {

        // A missing extra yields -1, which matches no branch, so a plain launch opens nothing.
        int jump = getIntent().getIntExtra("quickJump", -1);
        if (jump == JUMP_NONE_ZERO || jump == JUMP_NOTICE_TWO) {
            //通知列表
            Intent intent = new Intent(this, MessageNoticeDetailActivity.class);
            // The jump value itself is passed as the title style, "0" or "2".
            intent.putExtra("titleStyle", "" + jump);
            startActivity(intent);
        } else if (jump == JUMP_GAME_DETAIL) {
            Intent intent = new Intent(this, GameDetailActivityNew.class);
            startActivity(intent);
        } else if (jump == JUMP_GIFT_LIST) {
            Intent intent = new Intent(this, GameGiftListActivity.class);
            startActivity(intent);
        } else if (jump == JUMP_INFORMATION) {
            Intent intent = new Intent(this, InformationDetailActivity.class);
            startActivity(intent);
        } else if (jump == JUMP_INFORMATION_VIDEO) {
            Intent intent = new Intent(this, InformationVideoDetailActivity.class);
            startActivity(intent);
        } else if (jump == JUMP_COUPON) {
            Intent intent = new Intent(this, CouponDetailActivity.class);
            startActivity(intent);
        } else if (jump == JUMP_GOODS) {
            Intent intent = new Intent(this, GoodsDetailActivity.class);
            startActivity(intent);
        } else if (jump == JUMP_CHAT) {

            // The chat jump reads the message cached under "NotificationClickEventMsg"; without
            // one nothing happens.
            Message message = (Message) PublicCache.getInstance().get("NotificationClickEventMsg");
            if (message != null) {
                String targetId = message.getTargetID();
                String targetAppKey = message.getFromAppKey();
                ConversationType conversationType = message.getTargetType();
                Intent intent = new Intent(this, ChatActivity.class);
                Conversation conv;
                if (conversationType == ConversationType.single) {
                    conv = JMessageClient.getSingleConversation(targetId, targetAppKey);
                    intent.putExtra(ChatActivity.KEY_TARGET_USER_NAME, targetId);
                    intent.putExtra("targetAppKey", targetAppKey);
                } else {
                    // Group target ids must be numeric, otherwise parseLong throws
                    // NumberFormatException.
                    long groupId = Long.parseLong(targetId);
                    conv = JMessageClient.getGroupConversation(groupId);
                    intent.putExtra(ChatActivity.KEY_GROUP_ID, Long.parseLong(targetId));
                }
                intent.putExtra(ChatActivity.KEY_TITLE, conv.getTitle());
                // The conversation's unread count is reset before the chat screen opens.
                conv.resetUnreadCount();
                intent.putExtra("fromGroup", false);
                // NEW_TASK with CLEAR_TOP brings an existing chat screen to the top instead of
                // stacking another.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }

        }
    }

    private void registerPackageReceiver() {
        packageReceiver = new PackageListener();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a "package:" URI, so without this scheme the filter would match
        // none of the three actions.
        filter.addDataScheme("package");
        // Registered for the activity's lifetime and unregistered in onDestroy.
        registerReceiver(packageReceiver, filter);
    }

    private void createNotificationChannels() {
        // Notification channels exist only from API 26, so older devices skip channel creation
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String interaction = "InteractionNotification";
            String gamesAssistant = "gameNotification";
            String sys = "systemNotification";

            createChannel(interaction, "", NotificationManager.IMPORTANCE_HIGH);
            createChannel(gamesAssistant, "", NotificationManager.IMPORTANCE_DEFAULT);
            createChannel(sys, "", NotificationManager.IMPORTANCE_HIGH);
        }
    }

    /**
     * Callers must gate on API 26 themselves, since NotificationChannel is missing on older
     * releases; creating a channel whose id already exists does not change its importance.
     */
    @TargetApi(26)
    private void createChannel(String id, String name, int importance) {
        NotificationChannel channel;
        channel = new NotificationChannel(id, name, importance);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    private void initBottomBar() {
        pagerAdapter = new HomeFragmentAdapter(getSupportFragmentManager());

        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        // A limit of 5 keeps every page alive, since the adapter holds at most five fragments.
        viewPager.setOffscreenPageLimit(5);
        // A swipe turns the page as a tap on the bar does (the bar then selects its tab).
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The check stops a loop: a tap selects a tab, onTabSelected moves the pager, and
                // this listener then finds the bar already on that position.
                if (bottomNavigationBar.getCurrentSelectedPosition() != position) {
                    bottomNavigationBar.selectTab(position);
                }
            }
        });
        meBadge = new ShapeBadgeItem()
                .setShape(ShapeBadgeItem.SHAPE_OVAL)
                .setShapeColorResource(R.color.remind_red)
                .setGravity(Gravity.TOP | Gravity.END)
                .setSizeInPixels(DensityUtils.dpToPx(this, 8.0F), DensityUtils.dpToPx(this, 8.0F))
                .setHideOnSelect(false)
                .hide(false);
        welfareBadge = new ShapeBadgeItem()
                .setShape(ShapeBadgeItem.SHAPE_OVAL)
                .setShapeColorResource(R.color.remind_red)
                .setGravity(Gravity.TOP | Gravity.END)
                .setSizeInPixels(DensityUtils.dpToPx(this, 8.0F), DensityUtils.dpToPx(this, 8.0F))
                .setHideOnSelect(false)
                .hide(false);
        chatBadge = new ShapeBadgeItem()
                .setShape(ShapeBadgeItem.SHAPE_OVAL)
                .setShapeColorResource(R.color.remind_red)
                .setGravity(Gravity.TOP | Gravity.END)
                .setSizeInPixels(DensityUtils.dpToPx(this, 8.0F), DensityUtils.dpToPx(this, 8.0F))
                .setHideOnSelect(false)
                .hide(false);

        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);
        bottomNavigationBar.setAnimationDuration(100);
        bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);

        //优先应用本地缓存
        AppThemeModel appTheme = (AppThemeModel) PublicCache.getInstance().getOrDefault(
                "AppTheme", new AppThemeModel());
        applyAppTheme(appTheme);

        // The listener is set after the items exist, so building the menu does not fire it;
        // onCreate calls onTabSelected itself.
        bottomNavigationBar.setTabSelectedListener(this);

    }

    /**
     * Builds the bundled-icon menu with four or five items, mirroring the adapter's page order so
     * bar position and pager page agree.
     */
    private void setDefaultMenuItems() {
        bottomNavigationBar.clearAll();
        bottomNavigationBar.setBackground((Drawable) null);
        bottomNavigationBar
                .addItem(new BottomNavigationItem(R.mipmap.game_active, tabTitles[0])
                        .setInactiveIconResource(R.mipmap.game)
                        .setActiveColorResource(R.color.bottomItemColor))
                .addItem(new BottomNavigationItem(R.mipmap.group_chat_active, tabTitles[1])
                        .setInactiveIconResource(R.mipmap.group_chat)
                        .setBadgeItem(chatBadge)
                        .setActiveColorResource(R.color.bottomItemColor));
        // Same condition as in the adapter and in onRestoreInstanceState; all must match, or the
        // bar and the pager count differently.
        if (ApiUrls.defaultKind.equals("1") && channelId.startsWith("10")) {
            bottomNavigationBar
                    .addItem(new BottomNavigationItem(R.mipmap.welfare_active, tabTitles[2])
                            .setInactiveIconResource(R.mipmap.welfare)
                            .setBadgeItem(welfareBadge)
                            .setActiveColorResource(R.color.bottomItemColor));
        }
        bottomNavigationBar
                .addItem(new BottomNavigationItem(R.mipmap.trans_active, tabTitles[3])
                        .setInactiveIconResource(R.mipmap.trans)
                        .setActiveColorResource(R.color.bottomItemColor))
                .addItem(new BottomNavigationItem(R.mipmap.me_active, tabTitles[4])
                        .setInactiveIconResource(R.mipmap.me)
                        .setBadgeItem(meBadge)
                        .setActiveColorResource(R.color.bottomItemColor))
                .setFirstSelectedPosition(currentTab);
        bottomNavigationBar.initialise();
    }

    /**
     * Expects drawables in the order applyAppTheme loads them: 0 to 4 active icons, 5 to 9
     * inactive icons and an optional background at 10; fewer than 10 falls back to the default
     * menu.
     */
    private void buildBottomMenu(AppThemeModel appTheme, Drawable[] resources) {
        bottomNavigationBar.clearAll();
        if (resources.length < 10) {
            setDefaultMenuItems();
        } else {
            // Exactly 10 images means the theme carried no PNG background, so the bar background
            // is cleared.
            if (resources.length == 10) {
                bottomNavigationBar.setBackground(null);
            } else {
                bottomNavigationBar.setBackground(resources[10]);
            }
            bottomNavigationBar
                    .addItem(new BottomNavigationItem(resources[0], tabTitles[0])
                            .setInactiveIcon(resources[5])
                            .setActiveColor(appTheme.menuFontColor)
                            .setInActiveColor(appTheme.menuFontColorGray))
                    .addItem(new BottomNavigationItem(resources[1], tabTitles[1])
                            .setInactiveIcon(resources[6])
                            .setActiveColor(appTheme.menuFontColor)
                            .setInActiveColor(appTheme.menuFontColorGray)
                            .setBadgeItem(chatBadge));
            // Without the welfare tab, images 2 and 7 stay unused while the later indices still
            // address trade and me.
            if (ApiUrls.defaultKind.equals("1") && channelId.startsWith("10")) {
                bottomNavigationBar
                        .addItem(new BottomNavigationItem(resources[2], tabTitles[2])
                                .setInactiveIcon(resources[7])
                                .setActiveColor(appTheme.menuFontColor)
                                .setInActiveColor(appTheme.menuFontColorGray)
                                .setBadgeItem(welfareBadge));
            }
            bottomNavigationBar
                    .addItem(new BottomNavigationItem(resources[3], tabTitles[3])
                            .setInactiveIcon(resources[8])
                            .setActiveColor(appTheme.menuFontColor)
                            .setInActiveColor(appTheme.menuFontColorGray))
                    .addItem(new BottomNavigationItem(resources[4], tabTitles[4])
                            .setInactiveIcon(resources[9])
                            .setActiveColor(appTheme.menuFontColor)
                            .setInActiveColor(appTheme.menuFontColorGray)
                            .setBadgeItem(meBadge))
                    .setFirstSelectedPosition(currentTab);
            bottomNavigationBar.initialise();
        }
    }

    /**
     * Identifies the newest image batch; callbacks from an older batch compare unequal and are
     * ignored, so a late load cannot rebuild a stale theme.
     */
    private Drawable[] pendingThemeImages; // the images of the theme applied last

    /**
     * Payload passed through "setCurrentPager" and "smoothToStart"; index is a bar position.
     */
    public static class TabSelection {
        public int index;
        public int extra;
    }

    private void applyAppTheme(AppThemeModel appTheme) {
        // A theme outside its start and end times counts as no theme and gives the default menu.
        if (appTheme != null && isWithinPeriod(appTheme.startDate, appTheme.endDate)) {
            // Active images come first, then inactive ones, then the background, which is the
            // order buildBottomMenu reads; for example 5 + 5 URLs plus a PNG give 11 entries with
            // the background at 10.
            List<String> images = new LinkedList<>();
            images.addAll(images.size(), appTheme.picList);
            images.addAll(images.size(), appTheme.picListGray);
            if (!TextUtils.isEmpty(appTheme.backgroundIcon) && appTheme.backgroundIcon.endsWith(".png")) {
                images.add(appTheme.backgroundIcon);
            }
            final Drawable[] resources = new Drawable[images.size()];
            // The countdown is boxed in an array so the anonymous callbacks can decrement it; the
            // menu is built only when the last image arrives.
            final int[] pending = {images.size()};
            pendingThemeImages = resources;
            for (int i = 0; i < images.size(); i++) {
                final int index = i;
                ImageLoader.getColorPlaceholderRequest(this)
                        .load(images.get(i))
                        .into(new SimpleTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                resources[index] = resource;
                                pending[0]--;
                                if (pending[0] == 0 && pendingThemeImages == resources) {
                                    buildBottomMenu(appTheme, resources);
                                }
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                // the theme cannot be shown whole: the default menu
                                if (pendingThemeImages == resources) {
                                    // The first failure clears the marker, so the remaining loads
                                    // of that batch neither build a theme nor fall back again.
                                    pendingThemeImages = null;
                                    setDefaultMenuItems();
                                }
                            }
                        });
            }
        } else {
            setDefaultMenuItems();
        }
    }

    @CallbackMethad(id = "successJumpDetail")
    private void jumpToGameDetail() {
        // The game id is read from the channel data again and passed to GameDetailActivityNew
        // through PublicCache under "DetailGameInfo".
        String gameId = com.meituan.android.walle.WalleChannelReader.get(HomeActivity.this, "gameId");
        GameInfo gameinfo = new GameInfo();
        gameinfo.gameId = gameId;
        PublicCache.getInstance().put("DetailGameInfo", gameinfo);
        Intent intent = new Intent(HomeActivity.this, GameDetailActivityNew.class);
        startActivity(intent);
    }

    @CallbackMethad(id = "successAppTheme")
    private void onAppThemeSuccess(AppThemeModel appTheme) {
        AppThemeModel orig = (AppThemeModel) PublicCache.getInstance().getOrDefault(
                "AppTheme", new AppThemeModel());
        // An equal theme leaves the bar untouched; a different one is cached, applied and then
        // used to redraw the recommend list.
        if (!orig.equals(appTheme)) {
            PublicCache.getInstance().put("AppTheme", appTheme);
            applyAppTheme(appTheme);
            if (gameTabsFragment != null && gameTabsFragment.pages != null && gameTabsFragment.pages.size() > 0) {
                // The game tab's first page is taken to be the recommend list and its adapter is
                // refreshed so it draws with the new theme.
                HomeRecommendFragment recommended = (HomeRecommendFragment) gameTabsFragment.pages.get(0);
                if (recommended != null && recommended.adapter != null) {
                    recommended.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @CallbackMethad(id = "errorAppTheme")
    private void onAppThemeError(Object... params) {
        // Passing null makes applyAppTheme build the default menu.
        applyAppTheme(null);
    }

    /**
     * Builds its page list once in the constructor in bar order, reusing fragments already held in
     * the activity's fields; the welfare page is added under the same condition as the welfare
     * tab.
     */
    public class HomeFragmentAdapter extends FragmentPagerAdapter {

        public List<Fragment> fragments = new ArrayList<>();

        public HomeFragmentAdapter(FragmentManager fm) {
            super(fm);
            if (gameTabsFragment == null) {
                gameTabsFragment = GameTabFragment.newInstance(0, "");
            }
            fragments.add(gameTabsFragment);
            if (chatFragment == null) {
                chatFragment = ChatPagerFragment.newInstance(1, "");
            }
            fragments.add(chatFragment);
            if (ApiUrls.defaultKind.equals("1") && channelId.startsWith("10")) {
                if (welfareFragment == null) {
                    welfareFragment = PointsPagerFragment.newInstance(2, "");
                }
                fragments.add(welfareFragment);
            }
            if (tradeFragment == null) {
                tradeFragment = TradeFragment.newInstance(3, "");
            }
            fragments.add(tradeFragment);

            if (userCenterFragment == null) {
                userCenterFragment = UserCenterFragment.newInstance(4, "");
            }
            fragments.add(userCenterFragment);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter tags each page by this position, which onRestoreInstanceState
            // relies on to find the pages again.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    private boolean isWithinPeriod(long startLong, long endLong) {
        final long now = System.currentTimeMillis();
        // Both ends are inclusive: with start 1000 and end 2000, now = 2000 is still inside.
        return now >= startLong && now <= endLong;
    }


    @CallbackMethad(id = "successFrame")
    private void showFrameAd(final HomeFrameModel model) {

        // A null model shows nothing; otherwise the dialog opens only after its image has loaded.
        if (model!=null) {
            ImageLoader.getColorPlaceholderRequest(this)
                    .load(model.imgPath)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                            HomeFrameDialog frameDialog = new HomeFrameDialog(HomeActivity.this, model);
                            frameDialog.show();
                        }
                    });
        }

    }

    @CallbackMethad(id = "successSplashAD")
    private void onSplashAd(final SplashADModel model){
        if (model!=null){
            // The splash ad is only stored under "SplashAD" for later use, and a null result
            // removes any older one.
            PublicCache.getInstance().put("SplashAD",model);
        }else {
            PublicCache.getInstance().remove("SplashAD");
        }

    }

    @CallbackMethad(id = "successLocalCheck")
    private void onLocalCheckSuccess(Object... params) {
        // Forwards the download count to whatever is registered for "setDownCount".
        int count = DataManager.getInstance(this).getDownloadCount();
        CallbackManager.getInstance().dispatch("setDownCount", true, count);
    }

    /**
     * Shared failure target of several requests in this class; it does nothing, so those failures
     * leave the screen unchanged.
     */
    @CallbackMethad(id = "error")
    private void onGenericCallback(Object... params) {
    }


    long lastBackPressTime;
    /**
     * Two back presses within 1500 ms leave the screen.
     */
    long exitIntervalMs = 1500;

    @Override
    public void onBackPressed() {
        // A playing video consumes the back press first, and a hidden bar is shown again before
        // any exit handling.
        if (com.xiao.nicevideoplayer.NiceVideoPlayerManager.instance().onBackPressd()) {
            return;
        }

        if (bottomNavigationBar.isHidden()) {
            bottomNavigationBar.show();
            return;
        }
        final long now = System.currentTimeMillis();
        // For example, a press at 0 ms only shows the hint; a second at 1200 ms exits, while one
        // at 1600 ms shows the hint again and restarts the window.
        if (now - lastBackPressTime < exitIntervalMs) {

            // Downloads are released and analytics flushed before the activity is finished.
            DataManager.getInstance(this).release();
            AnalyticsTracker.flushReports(this);
            super.onBackPressed();
        } else {
            showSnackbar(R.string.again_exit);
            lastBackPressTime = now;
        }
    }

    /*
     * 请求更新版本信息
     */
    private void checkAppVersion() {
        int versionCode = AppInfoUtils.getVersionCode(this);
        String channel = AppInfoUtils.getMarketChannel(this);
        AppInfoFetcher.getInstance(this);
        // The request sends the market channel, the constant "2" and the current version code; the
        // result lands in onVersionCheckSuccess or onVersionCheckError.
        AppInfoFetcher.checkVersion(this, channel, "2", String.valueOf(versionCode), "successCheck", "errorCheck");
    }

    @CallbackMethad(id = "successCheck")
    private void onVersionCheckSuccess(Object... params) {
        // The flag is stored before onDragStart so the me badge reflects it; onDestroy resets it
        // to false.
        PreferenceHelper.getInstance(this).putBoolean("versionUpdate", true);
        onDragStart();
        // 检查到新版本
        VersionModel versionModel = (VersionModel) params[0];
        Intent intent = new Intent(this, NewVersionActivity.class);
        intent.putExtra("versionModel", versionModel);
        startActivity(intent);
    }

    @CallbackMethad(id = "errorCheck")
    private void onVersionCheckError(Object... params) {
        PreferenceHelper.getInstance(this).putBoolean("versionUpdate", false);
        onDragStart();
    }


    /**
     * Shows the me badge when the "versionUpdate" preference is true and hides it otherwise;
     * before initBottomBar the badge is null and nothing happens.
     */
    public void onDragStart() {
        boolean versionUpdate = PreferenceHelper.getInstance(this).getBoolean("versionUpdate", false);
        if (meBadge!=null){
            if (!versionUpdate) {
                meBadge.hide(false);
            }else {
                meBadge.show();
            }
        }


    }

    @CallbackMethad(id = "showMsgShapeBadge")
    public void onDragEnd() {
        // The chat badge is shown when either the notice count or the chat count is above zero;
        // both default to 0 when not cached.
        int msgCount = (int) PublicCache.getInstance().getOrDefault("msgCount", 0);
        int chatMsgCount = (int) PublicCache.getInstance().getOrDefault("chatMsgCount", 0);
        if (chatBadge!=null){
            if (msgCount > 0 || chatMsgCount > 0) {
                chatBadge.show(false);
            } else {
                chatBadge.hide(false);
            }
        }

    }

    @CallbackMethad(id = "showTaskShapeBadge")
    public void refreshTaskBadge() {
        // The welfare badge follows the cached "taskRemain" flag, defaulting to hidden.
        boolean taskRemain = (boolean) PublicCache.getInstance().getOrDefault("taskRemain", false);
        if (welfareBadge!=null){
            if (taskRemain) {
                welfareBadge.show(false);
            } else {
                welfareBadge.hide(false);
            }
        }

    }

    @CallbackMethad(id = "MessageNotice")
    public void requestMessageNotice() {
        // The condition guards only the request; when it is false no count is fetched and the
        // badge keeps its state.
        if (isStateShown())
        GameUserApi.getInstance(this).getUnreadMessageAmount(new ResultListener() {
            @Override
            public void onResult(int code, String message) {
            }

            @Override
            public void onResult(int code, ApiResponse response) {
                // Only the response with data is handled; the code-and-message result does
                // nothing.
                parseMessageCount(response.data);
            }
        });
    }

    public void parseMessageCount(String data){

        try {
            JSONObject obj = new JSONObject(data);
            // Missing keys count as 0 through optInt: {"type0":2,"type2":1} gives a total of 3.
            int sysDate = obj.optInt("type0");
            int interactionData = obj.optInt("type1");
            int gameDate = obj.optInt("type2");
            int dataNum = sysDate + interactionData + gameDate;
            PublicCache.getInstance().put("msgCount", dataNum);
            onDragEnd();

        } catch (JSONException e) {
            e.printStackTrace();
            // Unparsable data resets the notice count to 0, so the badge then depends on the chat
            // count alone.
            PublicCache.getInstance().put("msgCount", 0);
            onDragEnd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action bar's home button is consumed without any action.
        if (id == android.R.id.home) {//ActionBar左侧按钮
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onTabSelected(int position) {
        Logger.debug("onTabSelected:" + position);
        // Any playing video is released on every tab change.
        com.xiao.nicevideoplayer.NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        if (currentTab != position) {
            // Analytics page tracking is stopped when leaving position 4 and opened when entering
            // it; without the welfare tab no bar position is 4.
            switch (currentTab) {
                case 4: // 我的
                    AnalyticsTracker.trackPageStop(this, "");
                    break;
            }
        }
        switch (position) {
            case 4: // 我的
                AnalyticsTracker.trackPageOpen(this, "");
                break;
        }
        currentTab = position;
        // The pager moves without animation; its page listener then finds the bar already on this
        // position.
        viewPager.setCurrentItem(position, false);
        AnalyticsTracker.trackPageStart(this);
    }

    @Override
    public void onTabUnselected(int position) {
        Logger.debug("onTabUnselected:" + position);
    }

    @Override
    public void onTabReselected(final int position) {
        Logger.debug("onTabReselected:" + position);
        new TabSelection().index = position;
        // The reselected page fragment is sent to "smoothToStart" together with a TabSelection.
        CallbackManager.getInstance().dispatch("smoothToStart", pagerAdapter.getItem(position), true, new TabSelection());
    }

    @Override
    @CallbackMethad(id = "checkPackageInstalls")
    public void installApk(String path) {
        // Exposes the base install as the "checkPackageInstalls" callback target.
        super.installApk(path);
    }

    @Override
    public String getPageTitle() {
        return "";
    }

    @CallbackMethad(id = "setCurrentPager")
    private void onSetCurrentPager(Object... params) {
        TabSelection t = (TabSelection) params[0];
        // Selecting with callback true runs onTabSelected, so the pager and tracking follow; the
        // bar is also shown in case it was hidden.
        bottomNavigationBar.selectTab(t.index, true);
        bottomNavigationBar.show(true);
    }

    @CallbackMethad(id = "resumeAllAndAlert")
    private void onResumeAndAlert(Object... params) {
        DialogUtils.createDialog(this,
                "",
                true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Button 0 resumes all downloads through DataManager on the application
                        // context.
                        if (which == 0) {

                            DataManager.getInstance(getApplicationContext()).resumeAll();
                        }
                    }
                }).show();
    }

    /**
     * True between onResume and onPause.
     */
    public boolean resumed = true;

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        // The notice count is requested on each return to the screen, so the chat badge stays
        // current.
        requestMessageNotice();

        // Setting the hint to true again while the user center is visible runs its visibility hook
        // on every resume.
        if (userCenterFragment != null && userCenterFragment.getUserVisibleHint()) {
            userCenterFragment.setUserVisibleHint(true);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Leaving the screen stops any video player.
        com.xiao.nicevideoplayer.NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here ends all callbacks into this activity.
        CallbackManager.getInstance().unregister(this);
        unregisterReceiver(packageReceiver);
        // Removes group 505 registered by checkVersions in onCreate.
        DataManager.getInstance(this).removeGameGroup(505);
        // Resetting the flag keeps a stale update badge from showing at the next start before the
        // version check returns.
        PreferenceHelper.getInstance(this).putBoolean("versionUpdate", false);
        PublicCache.getInstance().remove("NewPostList");
        // Temporary files are deleted when the home screen is destroyed.
        FileUtils.deleteFiles(AppStorage.getTempDir(this), false);//清理缓存
        PublicCache.getInstance().remove("isFirstOpen");

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "currentPosition" and read back in onRestoreInstanceState.
        outState.putInt("currentPosition", currentTab);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The FragmentManager recreates the pages under their pager tags, so the fields are
        // pointed at those instances instead of the fresh ones made by the adapter constructor.
        Fragment f0 = getSupportFragmentManager().findFragmentByTag(buildSwitcherTag(viewPager.getId(), 0));
        if (f0 != null) {
            gameTabsFragment = (GameTabFragment) f0;
        }

        Fragment chat = getSupportFragmentManager().findFragmentByTag(buildSwitcherTag(viewPager.getId(), 1));
        if (chat != null) {
            chatFragment = (ChatPagerFragment) chat;
        }

        // Welfare exists only under the same condition used when the adapter was built.
        if (ApiUrls.defaultKind.equals("1") && channelId.startsWith("10")) {
            Fragment f2 = getSupportFragmentManager().findFragmentByTag(buildSwitcherTag(viewPager.getId(), 2));
            if (f2 != null) {
                welfareFragment = (PointsPagerFragment) f2;
            }
        }

        // without the welfare page the trade and me pages stand one place earlier
        int shift = ApiUrls.defaultKind.equals("1") && channelId.startsWith("10") ? 0 : 1;
        // For example, without welfare the trade page is found under tag position 2 and the me
        // page under 3.
        Fragment f3 = getSupportFragmentManager().findFragmentByTag(buildSwitcherTag(viewPager.getId(), 3 - shift));
        if (f3 != null) {
            tradeFragment = (TradeFragment) f3;
        }

        Fragment f4 = getSupportFragmentManager().findFragmentByTag(buildSwitcherTag(viewPager.getId(), 4 - shift));
        if (f4 != null) {
            userCenterFragment = (UserCenterFragment) f4;
        }

        int currentTab = savedInstanceState.getInt("currentPosition", 0);
        // Restores the saved bar position; the menu already selects the field's value at build
        // time.
        bottomNavigationBar.selectTab(currentTab);

    }

    /**
     * Matches the tag format FragmentPagerAdapter gives its fragments: "android:switcher:" + pager
     * view id + ":" + item id, where the item id is the position.
     */
    private String buildSwitcherTag(int resourceId, long id) {
        return "android:switcher:" + resourceId + ":" + id;
    }

}
