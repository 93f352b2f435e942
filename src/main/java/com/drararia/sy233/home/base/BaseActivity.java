/*
 * Common base for the app's activities. It creates a PageViewHelper in onCreate and sends toolbar,
 * loading, error, empty-state and counter calls to it. It shows a loading dialog that becomes
 * cancelable after ten seconds and reports page start and stop to analytics. For permissions, a
 * request is built with askPermissions or buildPermissionRequest and passed to requestPermission,
 * which drops granted permissions and parks the rest in pendingRequests under a free request code.
 * onRequestPermissionsResult then reports the outcome to the request's target through
 * CallbackManager. APK installs use a static reference to the last resumed activity and, on API 26
 * and later, the unknown-sources settings screen when install permission is missing.
 */
package com.drararia.sy233.home.base;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatDelegate;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.sy233.R;
import com.drararia.sy233.SplashActivity;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.usercenter.model.UserInfo;
import com.megabox.android.slide.SlideBackActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import analytics.AnalyticsTracker;
import app.util.ApkInstaller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 基础activity,带标题栏
 */
public abstract class BaseActivity extends SlideBackActivity implements PageViewHelper.OnViewClickListener {
    /**
     * Each value is 2 raised to the bit number in its name, so the flags can be OR-ed together
     * into one mask.
     */
    public static final int FLAG_BIT_0 = 1;
    public static final int FLAG_BIT_2 = 4;
    public static final int FLAG_BIT_3 = 8;
    public static final int FLAG_BIT_4 = 16;
    public static final int FLAG_BIT_5 = 32;
    public static final int FLAG_BIT_6 = 64;

    /**
     * Computed per instance from the runtime class, so each subclass gets its own simple name.
     */
    public String className = getClass().getSimpleName();
    /**
     * 页面状态帮助类
     */
    private PageViewHelper stateHelper;
    /**
     * loading对话框
     */
    protected Dialog loadingDialog;
    /** Set by the splash screens (SplashActivityEmpty). */
    protected boolean isSplash;


    /**
     * 当前处于前台的Activity
     */
    private static BaseActivity activeInstance;
    /**
     * Request code for the unknown-sources settings screen; onActivityResult matches on it to
     * resume a pending install.
     */
    private static final int REQUEST_UNKNOWN_SOURCES = 2457;

    //允许从资源中使用vector
    static {
        // Runs once when the class loads and turns on vector drawables from resources for
        // AppCompat across the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The slide-back gesture starts off for every activity; a subclass can turn it on after
        // calling super.onCreate.
        setSlideBackEnabled(false);
        ViewInjector.inject(this);
        // Every method that delegates to stateHelper needs onCreate to have run first, because the
        // helper does not exist before this line.
        stateHelper = new PageViewHelper(this, this);
        //友盟推送
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms after onCreate on the shared static handler; it is not removed in
                // onDestroy.
                PushAgent.getInstance(BaseActivity.this).onAppStart();
            }
        }, 500);

        //10秒允许用户取消Loading
        dismissLoadingRunnable = new Runnable() {
            @Override
            public void run() {
                // The runnable only makes the dialog cancelable and never dismisses it. These
                // checks skip it when the activity is finishing or the dialog was closed during
                // the wait.
                if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.setCancelable(true);
                }
            }
        };
    }

    public PageViewHelper getStateHelper() {
        return stateHelper;
    }

    /**
     * 绑定toolbar
     */
    public void showStatus(String title, int resId) {
        // Goes through showStatusWithSubtitle to showStatusFull, with empty strings for the
        // right-hand text and the error text.
        showStatusWithSubtitle(title, "", resId);
    }

    /**
     * 绑定toolbar
     */
    public void showStatusRes(int resTileId, int resId) {
        showStatusWithSubtitle(getString(resTileId), "", resId);
    }

    /**
     * 绑定toolbar
     */
    public void showStatusWithSubtitle(String title, String rightText, int resId) {
        showStatusFull(title, rightText, "", resId);
    }

    /**
     * 绑定toolbar
     */
    public void showStatusFull(String title, String rightText, String error, int resId) {
        // Every showStatus variant ends here, so toolbar binding changes belong in
        // PageViewHelper.bindToolbar.
        stateHelper.bindToolbar(this, title, rightText, error, resId);
    }


    public void setLoadingVisible(boolean visible) {
        stateHelper.applyStatusBar(this, visible);
    }

    /**
     * 菜单返回键关闭页面
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isDone = false;
        int itemId = item.getItemId();
        // The toolbar's home/up item closes the page; any other item goes to the superclass, and
        // its result is returned.
        if (itemId == android.R.id.home) {
            finish();
            isDone = true;
        }
        if (!isDone) {
            isDone = super.onOptionsItemSelected(item);
        }
        return isDone;
    }


    public void setLightStatusBar(boolean flag) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), so older devices ignore the
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if (flag) {
                    // The OR sets only the light-status-bar bit and the AND with its complement
                    // clears only that bit, so the other visibility flags are kept.
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }

    /**
     * 获取缓存在数据层的userInfo
     */
    public UserInfo getUserInfo() {
        // Reads whatever is stored under "UserInfo" in the shared PublicCache; the cast requires
        // that a UserInfo is stored there.
        UserInfo userInfo = (UserInfo) PublicCache.getInstance().get("UserInfo");
        return userInfo;
    }

    /**
     * 打开键盘
     */
    public void showKeyboard(View view) {
        // getSystemService can return null, so the keyboard call is skipped in that case.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    /**
     * 隐藏软件盘
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Uses the view's window token, so the view must be attached to a window.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 自动获取焦点，打开键盘
     */
    protected void focusAndShowKeyboard(final View view) {
        // Focus is taken first so the delayed showKeyboard acts on a focused view.
        view.requestFocus();
        // showKeyboard runs 300 ms later on the UI thread through the view's handler.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(view);
            }
        }, 300);
    }

    public boolean isStateShown() {
        // Returns PageViewHelper.isUserLoggedIn as it is.
        return stateHelper.isUserLoggedIn();
    }

    /**
     * 处理loading数据
     */
    protected void initStateHelper() {
        stateHelper.bindLoadingView(this);
    }

    @Override
    public void onViewClickListener(View view) {
        // PageViewHelper sends its clicks here: the retry button on the error view calls
        // onRetryClick, and the toolbar back area goes back. Other ids are ignored.
        switch (view.getId()) {
            case R.id.show_error_retry:
                onRetryClick();
                break;

            case R.id.rl_toolbar_back_layout:
                // The keyboard is hidden with the clicked view's window token before leaving.
                hideKeyboard(view);
                onBackPressed();
                break;
            default:
                break;
        }
    }

    protected void showErrorState() {
        stateHelper.showNetError();
    }

    /**
     * 显示错误信息
     */
    protected void showStateMessage(int drawableId, String msg, boolean isInvisible) {
        stateHelper.showError(drawableId, msg, isInvisible);
    }

    /**
     * 显示错误信息，是否显示一个刷新按钮.
     */
    protected void showStateDetail(int drawableId, String msg, boolean isInvisible, String clickText, String desc) {
        stateHelper.showErrorWithRetry(drawableId, msg, isInvisible, clickText, desc);
    }

    protected void setBusyVisible(boolean visible) {
        stateHelper.setLoadingState(visible);
    }

    protected void setSpinnerVisible(boolean visible) {
        stateHelper.setContentState(visible);
    }

    /**
     * 重试
     */
    protected void onRetryClick() {
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }


    //loading弹窗的时间限制
    private static Handler mainHandler = new Handler();
    /**
     * Created in onCreate, so it is null before then. showLoadingDialog posts it and onDestroy
     * removes it from the static main-thread handler.
     */
    private Runnable dismissLoadingRunnable;

    public void showLoadingDialog(String msg) {
        // One dialog is kept for each activity; later calls only swap the text in tipTextView and
        // let DialogUtils refresh it.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(this, msg);
        } else {
            ((TextView) loadingDialog.findViewById(R.id.tipTextView))
                    .setText(msg);
            DialogUtils.updateLoadingDialog(loadingDialog, this);
        }
        // The dialog is locked again on every show, since the runnable may have made it cancelable
        // before. Each call posts another 10-second timer without removing earlier ones, so the
        // dialog unlocks 10 s after the earliest pending call.
        loadingDialog.setCancelable(false);
        //设置取消时间
        mainHandler.postDelayed(dismissLoadingRunnable, 10000);
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        // The pending timer is left in place, but it checks isShowing and so does nothing once the
        // dialog is gone.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public void setStateCode(int translationY) {
        stateHelper.setContentTranslationY(translationY);
    }

    public void showStateCode(int count) {
        stateHelper.setUnreadCount(count);
    }

    /**
     * 显示snackbar
     */
    public void showSnackbar(@StringRes int resId) {
        // android.R.id.content is the root of the activity's content; without it no Snackbar is
        // shown.
        View view = findViewById(android.R.id.content);
        if (view != null) {
            Snackbar.make(view, resId, Snackbar.LENGTH_SHORT).show();
        }
    }


    /**
     * 获取页面名称
     */
    public abstract String getPageTitle();

    /**
     * 页面统计 /友盟统计
     */
    @Override
    protected void onPause() {
        super.onPause();
        // A page titled "主页" is skipped by AnalyticsTracker but still reported to MobclickAgent;
        // onResume applies the same rule.
        if (!"主页".equals(getPageTitle()))
            AnalyticsTracker.trackPageStop(BaseActivity.this, getPageTitle());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is never cleared, so it keeps pointing at the most recently resumed activity;
        // installApk and requestInstallPermission act through it.
        activeInstance = this;
        // The download count from DataManager is pushed to the helper's unread counter on every
        // resume.
        showStateCode(DataManager.getInstance(this).getDownloadCount());
        if (!"主页".equals(getPageTitle())) {
            AnalyticsTracker.trackPageOpen(BaseActivity.this, getPageTitle());
            AnalyticsTracker.trackPageStart(BaseActivity.this);
        }
        MobclickAgent.onResume(this);
    }

    /**
     * 注销时一起注销dialog
     */
    @Override
    protected void onDestroy() {
        // Permission state is released first: the dialog is cancelled and the map of pending
        // requests, with their targets, is dropped.
        if (permissionDialog != null) {
            permissionDialog.cancel();
            permissionDialog = null;
        }

        if (pendingRequests != null) {
            pendingRequests.clear();
            pendingRequests = null;
        }

        // Removing the timer keeps it from touching this activity after destruction. The dialog is
        // dismissed before super.onDestroy because a dialog still showing on a destroyed activity
        // leaks its window.
        mainHandler.removeCallbacks(dismissLoadingRunnable);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }


    /* 请求码对应的权限请求 */
    private SparseArray<PermissionRequest> pendingRequests = new SparseArray<>();
    // 权限名称
    private static final Map<String, String> PERMISSION_DESCRIPTIONS = new HashMap<>();

    static {
        // Display names used in the denial toast and settings dialog; a permission not listed here
        // looks up as null.
        PERMISSION_DESCRIPTIONS.put(Manifest.permission.READ_PHONE_STATE, "读取手机识别码");
        PERMISSION_DESCRIPTIONS.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储");
        PERMISSION_DESCRIPTIONS.put(Manifest.permission.READ_EXTERNAL_STORAGE, "存储");
        PERMISSION_DESCRIPTIONS.put(Manifest.permission.CAMERA, "相机");
    }


    /**
     * 权限点描述
     */
    public class PermissionRequest {
        /**
         * Filtered in place by requestPermission, so after a request it holds only permissions
         * that were not yet granted.
         */
        public String[] permissions;//权限

        /**
         * Parallel to permissions: required[i] belongs to permissions[i]. A denied entry marked
         * false does not block onAllow.
         */
        public Boolean[] required;//必须的

        /**
         * Object that CallbackManager calls with onAllow, onNeedReject or onNotNeedReject.
         */
        public Object target;//权限请求目标

        /**
         * Value handed back to the callbacks; it is separate from the system request code picked
         * in requestPermission. askPermissions leaves it at -1.
         */
        public int requestCode = -1;//请求码
    }

    /**
     * 请求权限
     *
     * @param permissions 请求的权限
     * @param target      请求者
     * @return PermissionRequest 该申请的信息实体
     */
    public PermissionRequest askPermissions(String[] permissions, Object target) {
        // Only builds the request; nothing is asked until it is passed to requestPermission.
        return buildPermissionRequest(permissions, target, -1);
    }

    /**
     * 构建 PermissionRequest
     *
     * @return PermissionRequest 该申请的信息实体
     */
    public PermissionRequest buildPermissionRequest(String[] permissions, Object target, int requestCode) {
        // Returns null for a null or empty array, so callers must check before calling
        // requestPermission.
        if (permissions == null || permissions.length == 0) {
            return null;
        }

        PermissionRequest permissionRequest = new PermissionRequest();
        permissionRequest.permissions = permissions;
        permissionRequest.required = new Boolean[permissions.length];

        // Every permission starts as required; a caller can set entries to false before requesting
        // to make their denial non-blocking.
        for (int i = 0; i < permissionRequest.required.length; i++)
            permissionRequest.required[i] = true;

        permissionRequest.target = target;
        permissionRequest.requestCode = requestCode;
        return permissionRequest;
    }

    /**
     * 通知权限申请成功
     */
    private void grantAll(PermissionRequest permissionRequest) {
        // Asks CallbackManager to call "onAllow" on the target with true and the request's own
        // code.
        CallbackManager.getInstance().invoke("onAllow", permissionRequest.target,
                true, permissionRequest.requestCode);
    }

    /**
     * 通知权限被拒绝
     *
     * @param deniedPermissionName 被拒绝的权限
     * @param permissionRequest    请求的权限描述类
     */
    private void notifyRejected(String deniedPermissionName, PermissionRequest permissionRequest) {
        // The user sees a toast naming the denied permission before the target gets onNeedReject.
        showToast(deniedPermissionName + "权限被拒绝，请先赋予权限");
        CallbackManager.getInstance().invoke("onNeedReject", permissionRequest.target,
                true, permissionRequest.requestCode);
    }

    /**
     * 返回不被执意拒绝的权限
     *
     * @param notNeedDenied 不需要执意被拒绝的权限
     */
    private void notifyNotNeedReject(PermissionRequest permissionRequest, String notNeedDenied) {
        // Unlike the other callbacks, this one also passes the name of the denied optional
        // permission.
        CallbackManager.getInstance().invoke("onNotNeedReject", permissionRequest.target,
                true, permissionRequest.requestCode, notNeedDenied);
    }

    /**
     * 请求权限执行动作
     *
     * @param permissionRequest 权限描述类
     */
    public void requestPermission(PermissionRequest permissionRequest) {
        // An empty request returns here with no callback at all.
        if (permissionRequest.permissions == null || permissionRequest.permissions.length == 0) {
            return;
        }

        // 6.0才引入运行时权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {// 默认赋权
            grantAll(permissionRequest);
            return;
        }

        // This changes the caller's object: granted permissions and their required flags are
        // removed from it.
        PermissionRequest request = filterDeniedPermissions(permissionRequest);

        if (request.permissions.length > 0) {
            // Codes start at 0; the lowest code not held by a request still awaiting a result is used.
            int requestCode = 0;
            // For example, with requests pending under codes 0 and 2, the loop stops at 1.
            while (pendingRequests.indexOfKey(requestCode) >= 0) {
                requestCode++;
            }
            // The request is stored before the system prompt so that onRequestPermissionsResult
            // can find it by code.
            pendingRequests.put(requestCode, request);
            ActivityCompat.requestPermissions(this, request.permissions, requestCode);
        } else {
            // When everything was already granted, onAllow fires without a system prompt.
            grantAll(request);
        }
    }

    /**
     * 只保留尚未授予的权限
     */
    private PermissionRequest filterDeniedPermissions(PermissionRequest permissionRequest) {
        // Both lists are filled in the same step so that required[i] still matches permissions[i]
        // after filtering.
        List<String> permissionsFiltered = new ArrayList<>();
        List<Boolean> requiredFiltered = new ArrayList<>();
        for (int i = 0; i < permissionRequest.permissions.length; i++) {
            String permission = permissionRequest.permissions[i];
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsFiltered.add(permission);
                requiredFiltered.add(permissionRequest.required[i]);
            }
        }
        permissionRequest.permissions = permissionsFiltered.toArray(new String[permissionsFiltered.size()]);
        permissionRequest.required = requiredFiltered.toArray(new Boolean[requiredFiltered.size()]);
        return permissionRequest;
    }

    private Dialog permissionDialog;

    private void showPermissionRationale(final String deniedPermissionName, final PermissionRequest permissionRequest) {
        // On the splash screen only its tip view is shown; no dialog appears and the target gets
        // no callback.
        if (this instanceof SplashActivity) {//初次打开app  显示tip
            ((SplashActivity) this).tipDialog.setVisibility(View.VISIBLE);
        } else {
            // Both buttons end in onNeedReject; button index 0 first opens the app's settings
            // page.
            permissionDialog = DialogUtils.createConfirmDialog(this,
                    "为了应用正常使用，请您前往设置赋予" + deniedPermissionName + "权限"
                    , "", "取消", "去设置", false,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == 0) {  // 去设置
                                openAppSettings();
                                notifyRejected(deniedPermissionName, permissionRequest);
                            } else {
                                notifyRejected(deniedPermissionName, permissionRequest);
                            }
                        }
                    });
            permissionDialog.show();
        }
    }

    /**
     * 打开应用权限设置界面
     */
    protected void openAppSettings() {
        // NEW_TASK is added and the package URI targets this app's details page, where the user
        // can grant permissions.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }


    /**
     * 授权结果调用
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for codes not in pendingRequests are ignored.
        PermissionRequest permissionRequest = pendingRequests.get(requestCode);

        if (permissionRequest != null) {
            // The entry is removed before the results are handled, so its code can be used again.
            pendingRequests.remove(requestCode);
            // Denials are checked in order. An optional denial triggers onNotNeedReject and the
            // loop goes on, while the first required denial ends handling. With CAMERA required
            // and storage optional, results (granted, denied) give onNotNeedReject for storage and
            // then onAllow.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    if (permissionRequest.required[i]) {
                        // A false result after a denial means the system will no longer show the
                        // prompt, so the user is sent toward settings; otherwise the request is
                        // only reported as rejected.
                        if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                                permissions[i])) {
                            //已经禁止提示了
                            showPermissionRationale(PERMISSION_DESCRIPTIONS.get(permissions[i]), permissionRequest);
                            return;
                        } else {
                            notifyRejected(PERMISSION_DESCRIPTIONS.get(permissions[i]), permissionRequest);
                            return;
                        }
                    } else {
                        notifyNotNeedReject(permissionRequest, permissions[i]);
                    }
                }
            }
            grantAll(permissionRequest);
        }
    }


    /**
     * Static, so the path survives until the settings screen returns and onActivityResult installs
     * it.
     */
    private static String pendingApkPath = "";

    public void installApk(String apkPath) {
        pendingApkPath = apkPath;
        // Since API 26 (O) each app needs its own permission to install packages; earlier versions
        // install directly.
        if (Build.VERSION.SDK_INT >= 26) {  //根据包管理器是否有安装包的权限判断是否具备安装权限
            if (getPackageManager().canRequestPackageInstalls()) {
                // The install runs through the last resumed activity, not necessarily this one.
                ApkInstaller.install(activeInstance, apkPath);
            } else {
                requestInstallPermission();
            }
        } else {
            ApkInstaller.install(activeInstance, apkPath);
        }
    }

    private void requestInstallPermission() {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        // The settings screen is started from the active activity, so its result reaches that
        // activity's onActivityResult.
        activeInstance.startActivityForResult(intent, REQUEST_UNKNOWN_SOURCES);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the settings screen on API 26 or later resumes the install; in any
        // other case the stored path is not installed.
        if (resultCode == RESULT_OK && requestCode == REQUEST_UNKNOWN_SOURCES && Build.VERSION.SDK_INT >= 26) {
            if (getPackageManager().canRequestPackageInstalls()) {
                ApkInstaller.install(activeInstance, pendingApkPath);
            }
        }
    }
}
