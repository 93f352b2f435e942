/*
 * Shows an available app version from a VersionModel passed in the intent and lets the user
 * download and install it. Tapping confirm queues a download through the DataManager singleton.
 * For a forced update, the activity registers itself as the progress listener, swaps the buttons
 * for a progress bar and ignores back navigation. The status-200 callback then switches the
 * confirm button into install mode. The downloading flag records whether the listener is still
 * registered, so onDestroy knows to clear it.
 */
package com.drararia.sy233.home.usercenter.setting;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drararia.custom_library.view.ViewUtils.ContentView;
import com.drararia.custom_library.view.ViewUtils.ViewClick;
import com.drararia.custom_library.view.ViewUtils.ViewInject;
import com.drararia.custom_library.view.ViewUtils.ViewInjector;
import com.drararia.sy233.R;
import com.drararia.sy233.datamanager.DataManager;
import com.drararia.sy233.datamanager.ProgressListener;
import com.drararia.sy233.download.DownloadPathUtils;
import com.drararia.sy233.download.DownloadProgressInfo;
import com.drararia.sy233.download.impl.DownloadInfo;
import com.drararia.sy233.home.base.BaseActivity;
import com.drararia.sy233.home.usercenter.model.VersionModel;

import app.util.Logger;

import java.io.File;

@ContentView(R.layout.activity_new_version)
public class NewVersionActivity extends BaseActivity implements ProgressListener {
    @ViewInject(R.id.tv_version_name) private TextView tvVersionName;//版本名称
    @ViewInject(R.id.tv_version_desc) private TextView tvVersionDesc;//版本描述
    @ViewInject(R.id.tv_cancel) private TextView tvCancel;//取消按钮
    @ViewInject(R.id.tv_sure) private TextView tvSure;//确认按钮
    @ViewInject(R.id.ll_progress) private LinearLayout llProgress;//进度部分
    @ViewInject(R.id.rl_button) private RelativeLayout rlButton;//按钮部分
    @ViewInject(R.id.pb_progress) private ProgressBar pbProgress;//进度条
    @ViewInject(R.id.tv_remain_time) private TextView tvRemainTime;//剩余时间
    @ViewInject(R.id.tv_current_and_all) private TextView tvCurrentAndAll;//当前总的

    private VersionModel versionModel;//版本信息
    /**
     * Copied from the model in onDragStart. When true, the cancel button is hidden and
     * onBackPressed does nothing, so neither back nor the buttons close the page.
     */
    private boolean forceUpdate;//是否强制更新
    /**
     * Set only by the status-200 progress callback; it switches the confirm button from starting a
     * download to installing the saved APK.
     */
    private boolean downloadComplete = false;//下载是否完成
    /**
     * True from registering this activity as DataManager's listener until completion; onDestroy
     * uses it to decide whether to unregister.
     */
    private boolean downloading = false;//是否正在监听下载进度


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onDragStart, which reads the injected view fields.
        ViewInjector.inject(this);

        //获取版本信息
        versionModel = (VersionModel) getIntent().getSerializableExtra("versionModel");

        onDragStart();
    }

    @Override
    public String getPageTitle() {
        return "升级页面";
    }

    //显示版本信息
    private void onDragStart() {
        // For a versionNo of 2.1 the title reads 【2.1】  全面升级.
        tvVersionName.setText("【" + versionModel.getVersionNo() + "】  全面升级");
        tvVersionDesc.setText(versionModel.getVersionDesc());
        forceUpdate = versionModel.isForceUpdate();

        if (forceUpdate) {
            tvCancel.setVisibility(View.GONE);
        } else {
            tvCancel.setVisibility(View.VISIBLE);
        }
    }

    @ViewClick(values = {2131298516, 2131298067, 2131296368, 2131296583})
    private void onButtonClick(View v) {
        // Unmatched ids return early without closing the page. bg and tv_cancel do nothing
        // themselves and drop to the onBackPressed below, which closes the page only for a
        // non-forced update.
        switch (v.getId()) {
            case R.id.bg:
                break;
            case R.id.tv_cancel:
                break;
            case R.id.tv_sure:
                if (downloadComplete) {
                    //下载成功，安装
                    File file = new File(DownloadPathUtils.getFilePath(this, "233游戏233sy.apk"));
                    if (file.exists()) {
                        installApk(file.getAbsolutePath());
                    } else {
                        Toast.makeText(this, "安装包不存在", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //下载
                    String packageName = getPackageName();//包名
                    Logger.debug("应用包名：" + packageName);

                    // onProgress reacts only to the apkId "233sy", the same string as the first
                    // argument here, so progress for other downloads is ignored.
                    DownloadInfo object = new DownloadInfo("233sy", "233游戏", packageName, "");
                    object.mUri = versionModel.getDownloadUrl();
                    object.name = "233游戏";
                    DataManager.getInstance(this).addDownload(object);

                    // Without force update no listener is registered, and the onBackPressed below
                    // closes the page right after the download is queued.
                    if (forceUpdate) {
                        //强制更新，设置进度监听
                        downloading = true;
                        DataManager.getInstance(this).setListener(this);
                        llProgress.setVisibility(View.VISIBLE);
                        rlButton.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                return;
        }
        // Reached by bg, tv_cancel and tv_sure; with forceUpdate set this call is a no-op and the
        // page stays open.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored entirely while forceUpdate is true.
        if (!forceUpdate) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // DataManager is a singleton holding this activity as its listener; clearing it stops
        // callbacks into a destroyed activity.
        if (downloading) {
            DataManager.getInstance(this).setListener(null);
        }
        super.onDestroy();
    }

    @Override
    public void onProgress(DownloadProgressInfo downloadProgressInfo) {
        // Statuses other than 200 and 201 are ignored.
        if ("233sy".equals(downloadProgressInfo.apkId)) {
            switch (downloadProgressInfo.status) {
                case 200://下载完成
                    downloadComplete = true;
                    downloading = false;
                    llProgress.setVisibility(View.GONE);
                    rlButton.setVisibility(View.VISIBLE);
                    // The listener is dropped here and downloading is already false, so onDestroy
                    // skips a second clear. The next tap on tv_sure takes the install branch.
                    DataManager.getInstance(this).setListener(null);
                    tvSure.setText("开始安装");
                    break;
                case 201://下载中
                    // The long byte counts are narrowed to int for the ProgressBar; the
                    // remaining-time and current/total labels come from DownloadPathUtils
                    // formatters.
                    updateProgress((int) downloadProgressInfo.overallTotal, "" + DownloadPathUtils.formatTime(downloadProgressInfo.timeRemaining),
                            (int) downloadProgressInfo.overallProgress, DownloadPathUtils.formatProgress(downloadProgressInfo.overallProgress, downloadProgressInfo.overallTotal));
                    break;
            }
        }
    }

    //更新进度
    private void updateProgress(int total, String remainTime, int progress, String currentAndAll) {
        // Max is set before progress because ProgressBar clamps progress to its current max. With
        // an old max of 100 and a new progress of 5000 of 8000, setting progress first would clamp
        // it to 100.
        pbProgress.setMax(total);
        pbProgress.setProgress(progress);
        tvRemainTime.setText(remainTime);
        tvCurrentAndAll.setText(currentAndAll);
    }
}
