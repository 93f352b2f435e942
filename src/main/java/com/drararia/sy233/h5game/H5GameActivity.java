/*
 * Hosts a web game in a CustomWebView and answers the page's bridge calls (init, login, pay,
 * setRoleData) through methods tagged with CallbackMethad ids, each replying through its Respons.
 * The game URL comes either from a GameInfo parked in PublicCache under DETAIL_GAME_INFO_KEY or
 * from an intent extra written by a desktop shortcut that this activity pins. Login requires a
 * successful init first. It then maps the app's cached UserInfo onto a LoginModel, signs in to the
 * user center and a sub-account, and answers with that sub-account's id. When no app user is
 * cached, the response is parked in pendingLoginResponse until the updateLoginState callback
 * resumes it.
 */
package com.drararia.sy233.h5game;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import app.dialog.GiftPackageDialog;
import app.dialog.SubAccountDialog;
import app.net.Callback;
import app.net.HttpResponse;

import cn.sy233.sdk.SYAPI;
import cn.sy233.sdk.sdkcallback.ILoginCallback;
import cn.sy233.sdk.sdkcallback.IPayResultCallback;
import cn.sy233.sdk.usercenter.controller.UserController;
import cn.sy233.sdk.usercenter.model.LoginModel;
import cn.sy233.sdk.view.DialogFactory;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.CustomWebView;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.game.model.GameInfo;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import app.imageload.ImageLoader;
import com.drararia.sy233.webviewroute.JsBridgeRouter;
import com.drararia.sy233.webviewroute.Request;
import com.drararia.sy233.webviewroute.Respons;

import com.bumptech.glide.request.target.SimpleTarget;

import com.bumptech.glide.request.transition.Transition;

import android.support.v4.graphics.drawable.IconCompat;

import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import usercenter.UserCenterSdk;

public class H5GameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Cache key for the last loaded home URL, written by loadHomeUrl and read back by onDragEnd.
     */
    private static final String PRE_URL_KEY = "pre_url";

    /**
     * Intent extra carrying the game URL; createShortcut writes it into the shortcut intent and
     * onCreate reads it on launch.
     */
    private static final String FROM_INTENT_URL_KEY = "FROM_INTENT_RUL";
    public final static String DETAIL_GAME_INFO_KEY = "DetailGameInfo";

    public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    public static final String GAME_PACKAGE = "cn.drararia.game";

    private CustomWebView webView;

    private ImageView splashView;


    private GameInfo gameInfo;
    /**
     * Window in milliseconds within which a second back press exits.
     */
    long backPressInterval = 1500;
    /**
     * Time of the back press that armed the exit; 0 until the first press.
     */
    long lastBackPressTime;

    /**
     * URL the game was opened with; createShortcut reuses it as both the shortcut id and the URL
     * the shortcut relaunches.
     */
    private String homeUrl;
    private FloatingButtonHelper sdkHelper;

    /**
     * Becomes true on the first init call that carries an appKey and never resets, so login works
     * from then on.
     */
    private boolean sdkInitialized = false;
    /**
     * Login response waiting for the user to sign in through LoginActivity; answerLogin clears it.
     */
    private Respons pendingLoginResponse = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // onDragStart must run before loadHomeUrl, because it is what assigns webView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_game);
        onDragStart();
        // Both registrations are undone in onDestroy; they make the tagged methods below reachable
        // by their ids.
        CallbackManager.getInstance().register("H5GameActivity", this);
        PublicCache.init(this);
        gameInfo = (GameInfo) PublicCache.getInstance().get(DETAIL_GAME_INFO_KEY);
        if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra(FROM_INTENT_URL_KEY))) {
            // a desktop shortcut names its own game; the game page's hand-off may be another's
            gameInfo = null;
        }
        JsBridgeRouter.getInstance().register(JsBridgeRouter.defaultPath, this);
        sdkHelper = new FloatingButtonHelper(this);
        sdkHelper.scheduleShow();
        // A cached GameInfo wins unless a shortcut URL cleared it above; without either, the
        // activity shows a toast and finishes.
        if (gameInfo != null) {
            loadHomeUrl(gameInfo.downloadUrl);
        } else if (getIntent() != null) {
            String gameUrl = getIntent().getStringExtra(FROM_INTENT_URL_KEY);
            if (!TextUtils.isEmpty(gameUrl)) {
                loadHomeUrl(gameUrl);
            } else {
                showToast("游戏丢了???");
                finish();
            }
        } else {
            showToast("游戏丢了???");
            finish();
        }


    }

    private void loadHomeUrl(String homeUrl) {
        // Order matters: the field is set first so shortcuts built later relaunch this same URL.
        this.homeUrl = homeUrl;
        webView.setHomeUlr(homeUrl);
        webView.loadUrl(homeUrl);
        // Remembered so a later page (onDragEnd) can compare it with the host it now shows.
        PublicCache.getInstance().put(PRE_URL_KEY, homeUrl);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A recreated activity skips the three-second splash.
        splashView.setVisibility(View.GONE);
    }

    /**
     * Binds the views, schedules the splash removal and wires the floating menu's four items to
     * onClick.
     */
    private void onDragStart() {

        splashView = (ImageView) findViewById(R.id.iv_splash);
        webView = (CustomWebView) findViewById(R.id.webview);

        webView.setActivity(this);

        // Posted on the web view so it runs on the UI thread after 3000 ms; the splash is hidden
        // and then detached from contentView.
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup contentView = (ViewGroup) findViewById(R.id.contentView);
                splashView.setVisibility(View.GONE);
                contentView.removeView(splashView);
            }
        }, 3 * 1000);

        //悬浮弹窗
        findViewById(R.id.ll_change_account).setOnClickListener(this);
        findViewById(R.id.ll_gift).setOnClickListener(this);
        findViewById(R.id.ll_desktop).setOnClickListener(this);
        findViewById(R.id.ll_exit).setOnClickListener(this);
    }

    private void onDragEnd() {
        // The empty default keeps the URI parsing from running when nothing was cached.
        String preUrl = (String) PublicCache.getInstance().getOrDefault(PRE_URL_KEY, "");
        if (!TextUtils.isEmpty(preUrl)) {
            // Parsing failures and a URI with no host are caught and logged, so the web data is
            // left alone.
            try {
                Uri pre = Uri.parse(preUrl);
                if (!pre.getHost().equals(Uri.parse(preUrl).getHost())) {
                    webView.clearWebData();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    public String getPageTitle() {
        return "h5游戏";
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }


    @Override
    public void onBackPressed() {

        // Worked example: a press at 10000 ms arms and shows the snackbar; a press at 11200 ms is
        // 1200 ms later, under 1500, so it exits; a press at 11600 ms would only re-arm.
        long nowPressedTime = System.currentTimeMillis();
        if ((nowPressedTime - lastBackPressTime) < backPressInterval) {
            super.onBackPressed();
        } else {
            lastBackPressTime = nowPressedTime;
            showSnackbar(R.string.again_exit);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.destroy();
        // The cached game is dropped only on a real finish; a configuration-change recreate still
        // finds it in onCreate.
        if (isFinishing()) PublicCache.getInstance().remove(DETAIL_GAME_INFO_KEY);
        CallbackManager.getInstance().unregister("H5GameActivity");
        JsBridgeRouter.getInstance().unregister(JsBridgeRouter.defaultPath);
    }


    /**
     * Logged in means the user center holds a user, whether or not a sub-account is chosen.
     */
    private boolean isLoggedIn() {
        return UserController.getInstance(this).getUserInfo() != null;
    }

    /**
     * Returns the user only when a sub-account is active; otherwise it shows a toast, returns the
     * response with whatever result it holds, and yields null so the caller stops.
     */
    private cn.sy233.sdk.usercenter.model.UserInfo getLoggedInUser(Respons respons) {
        cn.sy233.sdk.usercenter.model.UserInfo userInfo = UserController.getInstance(this).getUserInfo();
        if (userInfo == null) {
            Toast.makeText(this, "请重新登录游戏", Toast.LENGTH_SHORT).show();
            respons.returnRespons();
            return null;
        }
        if (userInfo.getCurrentSubAccount() == null) {
            Toast.makeText(this, "请重新登录游戏", Toast.LENGTH_SHORT).show();
            respons.returnRespons();
            return null;
        }
        return userInfo;
    }

    //ll_change_account,ll_gift,ll_desktop,ll_exit
    @Override
    public void onClick(View v) {
        // Each menu action except exit collapses the floating menu through toggleExpanded after
        // acting.
        switch (v.getId()) {
            case R.id.ll_change_account:
                if (isLoggedIn()) {
                    SubAccountDialog.newInstance(true).show(getFragmentManager(), "SubAccountDialog");
                } else {
                    Toast.makeText(this, "未登录", Toast.LENGTH_SHORT).show();
                }
                sdkHelper.toggleExpanded();
                break;
            case R.id.ll_desktop:
                // Only a game opened from a GameInfo can be pinned, because onAllow and
                // createShortcut read its name and icon.
                if (gameInfo != null) {
                    addDesktopShortcut();
                } else {
                    showToast("已添加到桌面");
                }
                sdkHelper.toggleExpanded();
                break;
            case R.id.ll_exit:
                finish();
                break;
            case R.id.ll_gift:
                if (isLoggedIn()) {
                    new GiftPackageDialog().show(getFragmentManager(), "GiftPackageDialog");
                } else {
                    Toast.makeText(this, "未登录", Toast.LENGTH_SHORT).show();
                }
                sdkHelper.toggleExpanded();
                break;
        }
    }

    @CallbackMethad(id = "init")
    public void initSdk(Request request, Respons respons) {
        String appKey = request.parameters.get("appKey");
        String orientation = request.parameters.get("orientation");
        sdkInitialized = sdkInitialized || !TextUtils.isEmpty(appKey);
        if ("vertical".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if ("horizontal".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }


        if (TextUtils.isEmpty(appKey)) {
            Toast.makeText(this, "请传入appKey", Toast.LENGTH_SHORT).show();
            respons.result.put("code", -1);
            respons.result.put("msg", "请传入appKey");
            respons.returnRespons();
        } else {
            SYAPI.init(this, appKey, "100000");
            respons.result.put("code", 0);
            respons.result.put("msg", "成功");
            respons.returnRespons();
        }
    }

    @CallbackMethad(id = "login")
    public void login(Request request, Respons respons) {

        // Without a prior successful init, the call is answered with -1 and never reaches the user
        // center.
        if (!sdkInitialized) {
            respons.result.put("code", -1);
            respons.result.put("msg", "未调用初始化方法");
            Toast.makeText(this, "未调用初始化方法", Toast.LENGTH_SHORT).show();
            respons.returnRespons();
        } else {
            // The app-level user cached under "UserInfo" is what gets mapped onto a user-center
            // login.
            UserInfo userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
            if (userInfo != null) {
                loginWithUserInfo(respons, userInfo);
            } else {
                DialogUtils.createConfirmDialog(this, "需要登录才能操作哦", false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Choosing the button with index 0 opens LoginActivity and parks this
                        // response; onLoginStateUpdated picks it up once a user is cached. Any
                        // other button answers -2.
                        if (which == 0) {
                            startActivity(new Intent(H5GameActivity.this, LoginActivity.class));
                            pendingLoginResponse = respons;
                        } else {
                            respons.result.put("code", -2);
                            respons.result.put("msg", "取消登录");
                            respons.returnRespons();
                        }
                    }
                }).show();
            }
        }
    }

    /**
     * Picks the login type by priority: token login (5), then QQ open id (3), then phone with
     * password (1), then user name with password (2). A user with both a phone and a user name
     * therefore signs in by phone. With none of these, the model keeps its default type.
     */
    private void loginWithUserInfo(Respons respons, UserInfo userInfo) {
        LoginModel model = new LoginModel();
        if (userInfo.loginType == 5) {
            model.loginType = 5;
            model.jgToken = userInfo.loginToken;
        } else if (!TextUtils.isEmpty(userInfo.getOpenIdQQ())) {
            model.loginType = 3;
            model.openId = userInfo.getOpenIdQQ();
            model.nickname = userInfo.getNicknameQQ();
        } else if (!TextUtils.isEmpty(userInfo.getPhone())) {
            model.loginType = 1;
            model.uName = userInfo.getPhone();
            model.setPwd(userInfo.getPwd(), false);
        } else if (!TextUtils.isEmpty(userInfo.getuName())) {
            model.loginType = 2;
            model.uName = userInfo.getuName();
            model.setPwd(userInfo.getPwd(), false);
        }
        // Created here but shown only when a sub-account login is started, and dismissed by either
        // outcome of callback.
        Dialog loadingDialog = DialogFactory.createLoadingDialog(this, "登录中...");
        UserController controller = UserController.getInstance(this);
        // the sub-account dialog and the guest login report through the SDK's login callback, once
        UserCenterSdk.getInstance().setLoginCallback(new ILoginCallback() {
            @Override
            public void loginSuccess(String token) {
                answerLogin(respons, token, controller.getUserInfo());
            }

            @Override
            public void loginError(int code, String message) {
                UserCenterSdk.getInstance().setLoginCallback(null);
                respons.result.put("userInfo", "");
                respons.result.put("code", code);
                respons.result.put("msg", message);
                respons.returnRespons();
            }

            @Override
            public void onLogout() {
            }
        });
        // Finishes the sub-account step. Success stores the sub-account on the user, saves the
        // user and answers with the sub-account's id. An error shows a toast and reopens the
        // sub-account picker, so the page's call stays open.
        Callback callback = new Callback() {
            @Override
            public void onError(int method, String error) {
                Toast.makeText(H5GameActivity.this, error, Toast.LENGTH_SHORT).show();
                SubAccountDialog.newInstance(false).show(getFragmentManager(), "SubAccountDialog");
                loadingDialog.dismiss();
            }

            @Override
            public void onSuccess(int method, HttpResponse result) {
                loadingDialog.dismiss();
                cn.sy233.sdk.usercenter.model.UserInfo.SubAccount f =
                        (cn.sy233.sdk.usercenter.model.UserInfo.SubAccount) result.data;
                cn.sy233.sdk.usercenter.model.UserInfo userInfo = controller.getUserInfo();
                userInfo.saveSubAccount(f);
                controller.saveUserInfo(userInfo);
                answerLogin(respons, f.id, userInfo);
            }
        };
        controller.login("", model, "", "", new UserController.LoginCallback() {
            @Override
            public void onSuccess(cn.sy233.sdk.usercenter.model.UserInfo user) {
                cn.sy233.sdk.usercenter.model.UserInfo.SubAccount currentSubAccount = user.getCurrentSubAccount();
                // For type 4 the first sub-account is chosen automatically, and success or error
                // goes through UserCenterSdk instead of answering here. An empty list is reported
                // as error 505.
                if (user.loginType == 4) {
                    if (user.son != null && user.son.size() != 0 && user.son.get(0) != null) {
                        cn.sy233.sdk.usercenter.model.UserInfo.SubAccount subAccount = user.son.get(0);
                        user.saveSubAccount(subAccount);
                        controller.saveUserInfo(user);
                        UserCenterSdk.getInstance().onLoginSuccess(subAccount.id);
                    } else {
                        UserCenterSdk.getInstance().onLoginError(505, "没有可用小号");
                    }
                } else if (currentSubAccount != null && currentSubAccount.isAvailable()) {
                    loadingDialog.show();
                    controller.loginSubAccount(currentSubAccount, callback);
                } else {
                    SubAccountDialog.newInstance(false).show(getFragmentManager(), "SubAccountDialog");
                }
            }

            @Override
            public void onError(int code, String error) {
                Toast.makeText(H5GameActivity.this, error, Toast.LENGTH_SHORT).show();
                // The callback is cleared before answering -1, so no second answer can follow.
                UserCenterSdk.getInstance().setLoginCallback(null);
                respons.result.put("userInfo", "");
                respons.result.put("code", -1);
                respons.result.put("msg", error);
                respons.returnRespons();
            }
        });
    }

    /** The page's login call is answered with the sub-account it plays as. */
    private void answerLogin(Respons respons, String uid, cn.sy233.sdk.usercenter.model.UserInfo userInfo) {
        // answered: a later login of the SDK (a sub-account switch) is not this call's
        UserCenterSdk.getInstance().setLoginCallback(null);
        // The page receives uid (a token or sub-account id), nickName and avatar under "userInfo",
        // with code 0.
        JSONObject userInfoJson = new JSONObject();
        try {
            userInfoJson.put("uid", uid);
            userInfoJson.put("nickName", userInfo.nickname);
            userInfoJson.put("avatar", userInfo.usericon);
            respons.result.put("userInfo", userInfoJson);
            respons.result.put("code", 0);
            respons.result.put("msg", "成功");
            respons.returnRespons();
            pendingLoginResponse = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * After a sub-account switch, web data is cleared and the home URL reloaded, so the game
     * starts again as the new sub-account.
     */
    @CallbackMethad(id = "changeSubAccount")
    private void resetWebView() {
        webView.clearWebData();
        webView.reloadHome();
    }

    @CallbackMethad(id = "updateLoginState")
    private void onLoginStateUpdated(Object... obs) {
        // Acts only when a login call is parked and an app user is now cached; otherwise nothing
        // happens.
        UserInfo userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        if (userInfo != null && pendingLoginResponse != null) {
            loginWithUserInfo(pendingLoginResponse, userInfo);
        }
    }

    @CallbackMethad(id = "pay")
    public void pay(Request request, Respons respons) {
        cn.sy233.sdk.usercenter.model.UserInfo loggedInUser = getLoggedInUser(respons);
        if (loggedInUser == null) {
            return;
        }
        // price must be a decimal integer string; Integer.parseInt throws NumberFormatException on
        // a missing or non-numeric value before any payment starts.
        Map<String, String> parameters = request.parameters;
        SYAPI.pay(this,
                parameters.get("gameOrderId"),
                Integer.parseInt(parameters.get("price")),
                parameters.get("itemCode"),
                parameters.get("itemName"),
                new IPayResultCallback() {
                    @Override
                    public void payResult(int code, String msg) {
                        // The page gets the payment code and message exactly as the SDK reports
                        // them.
                        respons.result.put("code", code);
                        respons.result.put("msg", msg);
                        respons.returnRespons();
                    }
                });

    }


    @CallbackMethad(id = "setRoleData")
    public void setRoleData(Request request, Respons respons) {
        // Missing keys are passed on as null; the page is told success as soon as the data is
        // handed over.
        Map<String, String> parameters = request.parameters;
        SYAPI.setRoleData(this,
                parameters.get("roleId"),
                parameters.get("roleName"),
                parameters.get("roleLevel"),
                parameters.get("zoneId"),
                parameters.get("zoneName"));
        respons.result.put("code", 0);
        respons.result.put("msg", "成功");
        respons.returnRespons();
    }


    @CallbackMethad(id = "onAllow")
    public void onAllow(Object... params) {
        createShortcut(gameInfo.gameName);
    }


    private void addDesktopShortcut() {
        // Only launchers that accept pin requests get the permission prompt; others just see a
        // toast.
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(this)) {
            requestPermission(askPermissions(new String[]{"com.android.launcher.permission.INSTALL_SHORTCUT"}, this));
        } else {
            Toast.makeText(this, "不支持添加桌面", Toast.LENGTH_SHORT).show();
        }
    }

    private void createShortcut(final String label) {
        // The icon is fetched as a Bitmap asynchronously; nothing is pinned until it is ready, and
        // a failed load pins nothing.
        String gameIcon = gameInfo.gameIcon;
        ImageLoader.with(this)
                .asBitmap().load(gameIcon)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        // Create explicit intent
                        Intent intent = new Intent(H5GameActivity.this, H5GameActivity.class);
                        intent.setPackage(getPackageName());
                        // The relaunch URL rides in FROM_INTENT_URL_KEY, which makes onCreate drop
                        // any cached GameInfo and load this game.
                        intent.putExtra(FROM_INTENT_URL_KEY, homeUrl);
                        intent.setAction(Intent.ACTION_VIEW);
                        // Build the pinned shortcut
                        ShortcutInfoCompat dynamicShortcut = new ShortcutInfoCompat.Builder(H5GameActivity.this, homeUrl)
                                .setIcon(IconCompat.createWithBitmap(bitmap))
                                .setShortLabel(label)
                                .setIntent(intent)
                                .build();
                        Intent callbackIntent = new Intent(H5GameActivity.this, MyReceiver.class);
                        // Request code 0 with FLAG_UPDATE_CURRENT means every pin request shares
                        // one PendingIntent, whose extras are updated in place.
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(H5GameActivity.this, 0, callbackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        ShortcutManagerCompat.requestPinShortcut(H5GameActivity.this, dynamicShortcut, pendingIntent.getIntentSender());
                        // The toast and the help dialog appear as soon as the request is made,
                        // before the launcher reports the outcome.
                        Toast.makeText(H5GameActivity.this, "已添加桌面", Toast.LENGTH_SHORT).show();
                        DialogUtils.createDialog(H5GameActivity.this, "提示", "如果添加到桌面失败请在权限管理中把\"显示桌面快捷方式\"打开", "", "确定", true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                    }


                });

    }


    /**
     * Target of the pin request's callback intent; it only logs that it was called.
     */
    public class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Called when the shortcut is added.
            Log.i("MyReceiver", "onReceive: ");
        }
    }

}
