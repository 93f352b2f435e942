/*
 * Single entry point the host game calls for setup, login, role reporting, the user-center dialog,
 * payment and logout. init caches the game's key and channel and a device id, starts the
 * initializer and controllers, then fetches the menu; a non-empty menu triggers a second request
 * for the news item, whose result is cached and posted as a red-dot flag. The singleton keeps the
 * login and pay callbacks the host supplies, and onLoginSuccess, onLoginError, notifyLogout and
 * onPayResult forward results to them, doing nothing when none is set. logout uses the application
 * context saved by init, so init has to run first.
 */
package usercenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import app.dialog.GameChargeDialog;
import app.dialog.LoginDialog;
import dialog.UserCenterDialog;
import app.net.ApiMonitor;
import app.net.Callback;
import app.net.HttpRequest;
import app.net.HttpResponse;

import init.SdkInitializer;

import util.ClickGuard;

import cn.sy233.sdk.sdkcallback.ILoginCallback;
import cn.sy233.sdk.sdkcallback.IPayResultCallback;
import cn.sy233.sdk.usercenter.controller.PayController;
import cn.sy233.sdk.usercenter.controller.UserController;
import cn.sy233.sdk.usercenter.model.GameInfo;
import cn.sy233.sdk.usercenter.model.GameItem;
import cn.sy233.sdk.usercenter.model.MenuItem;
import cn.sy233.sdk.usercenter.model.MenuParser;
import cn.sy233.sdk.usercenter.model.UserInfo;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.publiccache.PublicCache;
import com.ta.utdid2.device.UTDevice;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterSdk{
    private static UserCenterSdk instance;
    private Context appContext;
    private LoginDialog loginDialog;
    private UserCenterDialog userCenterDialog;
    private LoginDialog dialog;
    private Dialog dialog2;
    private cn.sy233.sdk.sdkcallback.ILoginCallback loginCallback;
    private IPayResultCallback payResultCallback;

    private UserCenterSdk() {
        // Registers this instance with CallbackManager under SdkMainBegsession once, when the
        // singleton is first created.
        com.drararia.custom_library.callback.CallbackManager.getInstance().register("SdkMainBegsession", this);
    }
    
    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized UserCenterSdk getInstance() {
        if (instance == null) {
            instance = new UserCenterSdk();
        }
        return instance;
    }
    
    /**
      * 初始化
      */
    public void init (Context context,String appKey, String channelId) {
        // PublicCache is initialised before any of the puts below.
        PublicCache.init(context);
        GameInfo gameInfo = new GameInfo();
        gameInfo.appKey = appKey;
        gameInfo.channelId = channelId;
        PublicCache.getInstance().put("gameInfo",gameInfo);
        String utdid = UTDevice.getUtdid(context.getApplicationContext());
        PublicCache.getInstance().put("HeaderUUID", utdid);
        //初始化
        SdkInitializer sdkInitializer = SdkInitializer.get(context);
        sdkInitializer.start();
        // The controller singletons are given the application context rather than the caller's
        // context.
        UserController.getInstance(context.getApplicationContext());
        PayController.getInstance(context.getApplicationContext());

        // Saved for logout, which takes no context parameter and depends on this field being set.
        appContext = context.getApplicationContext();
        fetchMenu();
    }

    /**
      * 获取菜单，并检查是否有新菜单项
      */
    private void fetchMenu() {
        // Errors are ignored, so a failed menu request leaves the cache untouched and skips the
        // news request.
        new HttpRequest.Builder().setUrl("https://api.gamesdk.example/sdk/user/sdkmenu").useEncryptedBody().build().enqueue(new Callback() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                List<MenuItem> menu = ((MenuParser) response.data).menu;
                // A null or empty menu also ends here: nothing is cached and fetchNewsUrl is not
                // called.
                if (menu != null && menu.size() > 0) {
                    PublicCache.getInstance().put("menuKey", menu);
                    boolean hasNew = false;
                    Iterator<MenuItem> iterator = menu.iterator();
                    // Stops at the first item flagged isnew; hasNew only records whether any
                    // exists.
                    while (iterator.hasNext()) {
                        if (iterator.next().isnew) {
                            hasNew = true;
                            break;
                        }
                    }
                    fetchNewsUrl(hasNew);
                }
            }
        }, MenuParser.class);
    }

    /**
      * 获取资讯地址，并通知是否显示红点
      */
    private void fetchNewsUrl(final boolean hasNewMenu) {
        // Asks ApiMonitor to cancel any request already made to this endpoint before a new one is
        // sent.
        ApiMonitor.getInstance().cancel("https://api.gamesdk.example/sdk/user3rd/requestgamenewsurl");
        new HttpRequest.Builder().useEncryptedBody().setUrl("https://api.gamesdk.example/sdk/user3rd/requestgamenewsurl")
                .setBody((Object) "https://api.gamesdk.example/sdk/user3rd/requestgamenewsurl").build().enqueue(new Callback() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onSuccess(int code, HttpResponse response) {
                try {
                    JSONObject object = new JSONObject(response.body);
                    String url = object.optString("url");
                    // bUnRead defaults to false when absent, and optString gives an empty url when
                    // that key is missing.
                    boolean unread = object.optBoolean("bUnRead", false);
                    MenuItem item = new MenuItem("资讯", url, true, "sy233_information", "", 1, 0, false);
                    item.isnew = unread;
                    PublicCache.getInstance().put("inform_menuKey", item);
                    String showDot = "false";
                    // The dot shows if either source has something new; for example, hasNewMenu
                    // false with bUnRead true still gives "true".
                    if (unread || hasNewMenu) {
                        showDot = "true";
                    }
                    // Stored and posted as the string "true" or "false", not a boolean; the same
                    // value goes to both the showDot and onNotifyMenu events.
                    PublicCache.getInstance().put("showDot", showDot);
                    CallbackManager.getInstance().post("showDot", true, showDot);
                    CallbackManager.getInstance().post("onNotifyMenu", true, showDot);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    
    /**
      * 登陆
      */
    public void login(Activity activity, cn.sy233.sdk.sdkcallback.ILoginCallback loginCallback) {
        // A null callback keeps the one registered earlier, which pay relies on when it calls
        // login with null.
        if (loginCallback != null) {
            this.loginCallback = loginCallback;
        }
        UserController.getInstance(activity).showLogin(activity, true);
    }

    public void setLoginCallback(cn.sy233.sdk.sdkcallback.ILoginCallback loginCallback) {
        this.loginCallback = loginCallback;
    }
    
    /**
      * 更新角色信息
      */
    public void updateRoleData(Activity activity, String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        // Role data is stored only when a user with a current sub-account exists; it is then
        // saved, and loginGame is called with a callback that ignores its result.
        UserInfo userInfo = UserController.getInstance(activity).getUserInfo();
        UserInfo.SubAccount currentSubAccount = userInfo != null ? userInfo.getCurrentSubAccount() : null;
        if (currentSubAccount != null) {
            currentSubAccount.setRoleData( roleId,  roleName,   roleLevel,  serverId,  serverName);
            UserController.getInstance(activity).saveUserInfo(userInfo);
            UserController.getInstance(activity).loginGame(new Callback(){
                @Override
                public void onError(int code, String message) {
                }
                @Override
                public void onSuccess(int code, HttpResponse response) {

                }
            });
        } else {
            android.widget.Toast.makeText(activity, "角色还没登录", android.widget.Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
      * 打开用户中心
      */
    public void openUserCenter(final Activity activity) {
        // Returns early when ClickGuard.allow() refuses the call, the same gate pay uses.
        if (!ClickGuard.allow()) {
            return;
        }
        UserInfo userInfo = UserController.getInstance(activity).getUserInfo();
        
        // Without a logged-in user the login dialog opens, and the user center follows only after
        // a successful login.
        if (userInfo != null) {
            // 已登录，直接显示用户中心
            showUserCenterDialog(activity, userInfo);
        } else {
            // 未登录，先登录再打开用户中心
            showLoginDialog(activity, new UserController.LoginCallback() {
                @Override
                public void onSuccess(UserInfo userInfo) {
                    showUserCenterDialog(activity, userInfo);
                }
                
                @Override
                public void onError(int code, String message) {
                    // 登录失败，不打开用户中心
                }
            });
        }
    }
    
    /**
      * 显示用户中心弹窗
      */
    private void showUserCenterDialog(Activity activity, UserInfo userInfo) {
        // 取消之前的弹窗
        if (userCenterDialog != null) {
            // Only the most recent dialog is tracked; dismissing it first keeps this class from
            // stacking user-center dialogs.
            userCenterDialog.dismiss();
        }
        
        // 创建并显示用户中心弹窗
        userCenterDialog = new UserCenterDialog();
        userCenterDialog.show(activity.getFragmentManager(), "UserCenterDialog");
    }
    
    /**
      * 获取用户ID
      */
    public String getUid(Activity activity){
        // 获取用户信息
        UserInfo userInfo = UserController.getInstance(activity).getUserInfo();
        // Returns an empty string when no user is logged in.
        String uid = userInfo != null ? userInfo.uid : "";
        return uid;
    }
    
    /**
      * 登出
      */
    public void logout() {
        // 调用用户控制器登出
        UserController.getInstance(appContext).logout();
        // 通知登出
        notifyLogout();
    }
    
    /**
      * 支付
      */
    public void pay(Activity activity, String gameOrderId, int price, String itemCode, String itemName, final IPayResultCallback callback) {
        // Returns early when ClickGuard.allow() refuses the call.
        if (!ClickGuard.allow()) {
            return;
        }
        final GameItem gameItem = new GameItem();
        gameItem.itemCode = itemCode;
        gameItem.itemName = itemName;
        gameItem.gameOrderId = gameOrderId;
        gameItem.price = price;

        // Replaces any earlier pay callback, even with null, so onPayResult reports only to the
        // latest caller.
        this.payResultCallback = callback;
        // Cached before the login check, so the item stays cached even when the user is sent to
        // log in instead.
        PublicCache.getInstance().put("payitem", gameItem);
        UserInfo userInfo = UserController.getInstance(activity).getUserInfo();
        // Payment needs a current sub-account, not just a logged-in user.
        if (userInfo != null && userInfo.getCurrentSubAccount() != null) {
            new GameChargeDialog().show(activity.getFragmentManager(), "GameChargeDialog");
        } else {
            // 如果未登录，引导用户登录
            login(activity, (cn.sy233.sdk.sdkcallback.ILoginCallback) null);
            Toast.makeText(activity, "请登录游戏", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * 显示登录弹窗
     * @param activity 上下文Activity
     * @param loginCallback 登录回调
     */
    public void showLoginDialog(Activity activity, UserController.LoginCallback loginCallback) {
        // 取消之前的弹窗
        if (loginDialog != null) {
            // Dismisses the login dialog this class last opened before showing a new one.
            loginDialog.dismiss();
        }

        // 创建并显示登录弹窗
        loginDialog = new LoginDialog(loginCallback, true);
        loginDialog.show(activity.getFragmentManager(), "LoginDialog");
    }

    // 内部回调方法
    public void onLoginSuccess(String token) {
        // Forwards to the callback kept by login or setLoginCallback; without one the result is
        // dropped.
        if (loginCallback != null) {
            loginCallback.loginSuccess(token);
        }
    }
    
    public void onLoginError(int code, String message) {
        if (loginCallback != null) {
            loginCallback.loginError(code, message);
        }
    }
    
    public void notifyLogout() {
        if (loginCallback != null) {
            loginCallback.onLogout();
        }
    }
    
    /**
     * Reports to the callback stored by the most recent pay call.
     */
    public void onPayResult(int code, String message) {
        if (payResultCallback != null) {
            payResultCallback.payResult(code, message);
        }
    }
}
