/*
 * Builds the settings screen: three switches saved to PreferenceHelper, a cache entry that shows
 * and can wipe the size of the AppStorage root, the version display and update check, About and
 * account entries, and logout. Async results arrive through CallbackManager, which this activity
 * joins in onCreate and leaves in onDestroy. CallbackMethad-annotated methods receive the ids
 * passed to AppInfoFetcher and AccountManager. Cache clearing runs on a worker thread and reports
 * back through a main-thread Handler. PushAgent is toggled in onDestroy only if the stored push
 * value differs from the one read at start.
 */
package com.drararia.sy233.home.usercenter.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.JMessageClient;

import com.drararia.custom_library.callback.CallbackManager;
import com.drararia.custom_library.callback.CallbackMethad;
import com.drararia.custom_library.publiccache.PublicCache;
import com.drararia.sy233.R;
import com.drararia.sy233.customview.DialogUtils;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.usercenter.LoginActivity;
import com.drararia.sy233.home.usercenter.accountmanager.PersonalAccountPagerActivity;
import com.drararia.sy233.home.usercenter.model.VersionModel;
import com.drararia.sy233.utils.AppInfoUtils;
import com.drararia.sy233.utils.ClickUtils;
import com.drararia.sy233.utils.FileUtils;
import com.drararia.sy233.utils.PreferenceHelper;
import com.umeng.message.PushAgent;

import app.util.Logger;

import app.account.AppInfoFetcher;
import app.account.AccountManager;

import app.imageload.AppStorage;

import java.io.File;

/**
 * Description：我的设置界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Both dialogs are built lazily on first use and then reused; the cache-clearing dialog is
     * built anew on each tap.
     */
    private Dialog logoutDialog, loginDialog;
    private TextView logoutButton;
    private TextView versionText;
    private Switch pushSwitch;
    private Switch downloadSwitch;
    private Switch playVideoSwitch;
    private TextView cacheNameText;
    private TextView cacheSizeText;
    private RelativeLayout cleanCacheLayout;
    private ImageView cacheArrow;
    /**
     * Root of AppStorage; its total size drives onDragEnd, and clearCache deletes its contents.
     */
    private File cacheDir;
    private ImageView updateRemindIcon;

    //是否有新版本
    private boolean hasUpdate;
    /**
     * Set by onCheckSuccess from the callback's first parameter. It stays null until a successful
     * check, and the update click does nothing while it is null.
     */
    private VersionModel latestVersion;
    //保存初始化时推送是否可用
    private boolean pushEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // Registered before checkVersion so the successCheck and errorCheck callbacks can reach
        // this instance.
        CallbackManager.getInstance().register(this);

        //获取缓存文件夹
        cacheDir = AppStorage.getRootDir(this);
        Logger.debug("缓存路径：" + cacheDir.getPath());

        showStatusWithSubtitle(getString(R.string.setting), "", 1);
        // initViews attaches the switch listeners before the setChecked calls below. So restoring
        // a state that differs from the layout default fires onCheckedChanged and writes the same
        // stored value back.
        initViews();
        // Kept as the baseline that onDestroy compares against to decide whether PushAgent must be
        // toggled.
        pushEnabled = PreferenceHelper.getInstance(this).getBoolean("switchPushMessages", true);
        pushSwitch.setChecked(pushEnabled);
        downloadSwitch.setChecked(PreferenceHelper.getInstance(this).getBoolean("wifiDownload", true));
        playVideoSwitch.setChecked(PreferenceHelper.getInstance(this).getBoolean("switchPlayVideo", true));
        onDragEnd();

        onDragStart();
        checkVersion();

        // The logout button is shown only when isStateShown() is true, the same check that gates
        // the account entries.
        logoutButton.setVisibility(isStateShown() ? View.VISIBLE : View.GONE);
    }

    @Override
    public String getPageTitle() {
        return "设置页面";
    }

    /**
     * 显示当前版本号
     */
    public void onDragStart() {
        String versionName = AppInfoUtils.getVersionName(this);
        // An empty version name leaves the label blank instead of showing a bare v.
        if (versionName.length() != 0) {
            versionText.setText("v" + versionName);
        } else {
            versionText.setText("");
        }
    }

    /**
     * 刷新缓存
     */
    private void onDragEnd() {
        long size = FileUtils.getFileSize(cacheDir);
        // With an empty cache, the clean entry is greyed and disabled and loses its size and
        // arrow, so the confirm dialog cannot be opened. Any nonzero size re-enables it and shows
        // the FileUtils.formatSize text.
        if (size == 0) {
            cacheNameText.setTextColor(getResources().getColor(R.color.graytextcolor));
            cleanCacheLayout.setEnabled(false);
            cacheSizeText.setVisibility(View.GONE);
            cacheArrow.setVisibility(View.GONE);
        } else {
            cacheNameText.setTextColor(getResources().getColor(R.color.blacktextcolor));
            cleanCacheLayout.setEnabled(true);
            cacheSizeText.setVisibility(View.VISIBLE);
            cacheArrow.setVisibility(View.VISIBLE);
            cacheSizeText.setText(FileUtils.formatSize(size));
        }
    }

    // 初始化布局控件
    private void initViews() {

        //游戏下载
        downloadSwitch = (Switch) findViewById(R.id.switch_download_game);
        downloadSwitch.setOnCheckedChangeListener(this);
        //推送
        pushSwitch = (Switch) findViewById(R.id.switch_push_message);
        pushSwitch.setOnCheckedChangeListener(this);
        //播放视频
        playVideoSwitch = (Switch) findViewById(R.id.switch_play_video);
        playVideoSwitch.setOnCheckedChangeListener(this);

        //清除缓存
        cleanCacheLayout = (RelativeLayout) findViewById(R.id.rl_clean_cache);
        //检查更新
        ConstraintLayout checkUpdateLayout = (ConstraintLayout) findViewById(R.id.cl_check_update);
        //关于
        RelativeLayout aboutLayout = (RelativeLayout) findViewById(R.id.rl_about);
        //账号安全
        RelativeLayout accountSecurityLayout = (RelativeLayout) findViewById(R.id.rl_account_security);
        //用户信息
        RelativeLayout userInfoLayout = (RelativeLayout) findViewById(R.id.rl_user_information);

        cleanCacheLayout.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        accountSecurityLayout.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);

        //缓存
        cacheNameText = (TextView) findViewById(R.id.tv_cache_name);
        cacheSizeText = (TextView) findViewById(R.id.tv_cache_size);
        cacheArrow = (ImageView) findViewById(R.id.iv_cache_arrow);
        //版本号
        versionText = (TextView) findViewById(R.id.tv_version);
        //更新提醒
        updateRemindIcon = (ImageView) findViewById(R.id.civ_update_remind);
        //退出登录
        logoutButton = (TextView) findViewById(R.id.tv_logout);
        logoutButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cl_check_update://检查更新
                if (ClickUtils.canClick()) {
                    // hasUpdate becomes true only in onCheckSuccess; before the check answers, or
                    // after an error, the user is told the app is up to date.
                    if (hasUpdate) {
                        if (latestVersion != null) {
                            Intent intent = new Intent(this, NewVersionActivity.class);
                            intent.putExtra("versionModel", latestVersion);
                            startActivity(intent);
                        }
                    } else {
                        Toast.makeText(this, "已是最新版本，无需更新", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.rl_about://关于
                Intent aboutIntent = new Intent(this, AboutActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.rl_account_security://账号安全
                // When this check fails there is no break, so control falls into the
                // user-information case. Its identical check also fails there and the login prompt
                // is shown.
                if (isStateShown()) {
                    Intent securityIntent = new Intent(this, PersonalAccountPagerActivity.class);
                    securityIntent.putExtra("curPager", 0);
                    startActivity(securityIntent);
                    break;
                }
                //未登录时与用户信息一样提示登录
            case R.id.rl_user_information://用户信息
                if (isStateShown()) {
                    Intent userInfoIntent = new Intent(this, PersonalAccountPagerActivity.class);
                    // Both entries open the same activity and differ only by curPager: 0 above and
                    // 1 here.
                    userInfoIntent.putExtra("curPager", 1);
                    startActivity(userInfoIntent);
                } else {
                    if (loginDialog == null) {
                        loginDialog = DialogUtils.createConfirmDialog(this, "您还没有登录，是否立即去登录？", true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only which == 0 proceeds; after opening LoginActivity, the
                                // settings page closes itself.
                                if (which == 0) {
                                    startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                                    onBackPressed();
                                }
                            }
                        });
                    }
                    loginDialog.show();
                }
                break;
            case R.id.rl_clean_cache://清理缓存
                // Unlike the other dialogs, this one is not cached; a new confirm dialog is
                // created on every tap.
                DialogUtils.createConfirmDialog(this, "确定要删除所有缓存吗？(包括下载安装包)",
                        true, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    clearCache();
                                }
                            }
                        }).show();
                break;
            case R.id.tv_logout://退出登录
                if (logoutDialog == null) {
                    logoutDialog = DialogUtils.createConfirmDialog(this, "确定要退出当前账号吗？",
                            true, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        logout();
                                    }
                                }
                            });
                }
                logoutDialog.show();

                break;
        }
    }


    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views. Message 1 is the only one sent, by clearCache's worker thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                dismissLoadingDialog();
                // After the files are gone, the download records are removed from DataManager and
                // the AppTheme cache entry is dropped. The cache row is then recomputed, which
                // disables it once the size is 0.
                DataManager.getInstance(SettingActivity.this).deleteAllGames();
                PublicCache.getInstance().remove("AppTheme");
                onDragEnd();
            }
            return true;
        }
    });

    /**
     * 清理缓存
     */
    private void clearCache() {
        showLoadingDialog("正在删除，请稍候");
        new Thread(new Runnable() {
            @Override
            public void run() {
                //清理缓存文件
                FileUtils.deleteFiles(cacheDir, false);

                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * 退出登录
     */
    private void logout() {
        showLoadingDialog("正在退出登录");
        // Both callback id arguments are logoutSuccess, so the result is routed to onLogoutSuccess
        // through CallbackManager. The JMessage session is logged out right after, without waiting
        // for that result.
        AccountManager.getInstance(this).logout(this, "logoutSuccess", "logoutSuccess");
        JMessageClient.logout();
    }

    //退出登录成功
    @CallbackMethad(id = "logoutSuccess")
    private void onLogoutSuccess(Object... param) {
        // Closes the loading dialog opened by logout, then leaves the settings page.
        dismissLoadingDialog();
        onBackPressed();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch writes straight to its preference key. Only the push key has a later effect
        // here, applied in onDestroy.
        switch (buttonView.getId()) {
            case R.id.switch_download_game:
                PreferenceHelper.getInstance(this).putBoolean("wifiDownload", isChecked);
                break;
            case R.id.switch_play_video:
                PreferenceHelper.getInstance(this).putBoolean("switchPlayVideo", isChecked);
                break;
            case R.id.switch_push_message:
                PreferenceHelper.getInstance(this).putBoolean("switchPushMessages", isChecked);
                break;
        }
    }

    private void checkVersion() {
        //获取版本Code
        int versionId = AppInfoUtils.getVersionCode(this);
        String channel = AppInfoUtils.getMarketChannel(this);//渠道号
        // The version code is sent as a string together with the market channel; the answer comes
        // back as successCheck or errorCheck.
        AppInfoFetcher.getInstance(this).checkVersion(this, channel, "2", versionId + "", "successCheck", "errorCheck");
    }

    @CallbackMethad(id = "successCheck")
    private void onCheckSuccess(Object... param) {
        // Stores versionUpdate as true, shows the badge and keeps the model for the update click.
        PreferenceHelper.getInstance(this).putBoolean("versionUpdate", true);
        //显示提示图标
        updateRemindIcon.setVisibility(View.VISIBLE);
        hasUpdate = true;
        // param[0] is cast to VersionModel; NewVersionActivity later receives it as the
        // versionModel extra.
        latestVersion = ((VersionModel) param[0]);
    }

    @CallbackMethad(id = "errorCheck")
    private void onCheckError(Object... param) {
        // Any error is treated as no update: the flag is stored as false and the badge hidden,
        // while latestVersion keeps whatever value it had.
        PreferenceHelper.getInstance(this).putBoolean("versionUpdate", false);
        //隐藏提示图标
        updateRemindIcon.setVisibility(View.GONE);
        hasUpdate = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered after super.onDestroy; callbacks arriving later no longer reach this
        // instance.
        CallbackManager.getInstance().unregister(this);

        //进行推送开关比较
        boolean pushEnabledNow = PreferenceHelper.getInstance(this).getBoolean("switchPushMessages", true);
        // The SDK is called only when the stored value changed since onCreate. For example,
        // turning push off and then on again leaves both values true, so nothing is called.
        if (pushEnabledNow != pushEnabled) {
            if (pushEnabledNow) {
                PushAgent.getInstance(this).enable(null);
            } else {
                PushAgent.getInstance(this).disable(null);
            }
        }
    }

}
